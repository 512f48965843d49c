/*
 * Holds a single int image value, set in the constructor and readable or replaceable through
 * accessors.
 */
package com.galtetor.scanner.model;

public class LogoListModel {
    int Image;
    public LogoListModel(int Image) {
        this.Image = Image;
    }
    public int getImage() {
        return Image;
    }
    public void setImage(int Image) {
        this.Image = Image;
    }
}
