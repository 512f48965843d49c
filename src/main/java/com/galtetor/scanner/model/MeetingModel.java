/*
 * Immutable pair of a drawable resource id and a title for one spinner entry. Both are fixed at
 * construction and are only read afterwards.
 */
package com.galtetor.scanner.model;

/**
 * One meeting type of the spinner: its icon drawable id and its title.
 */
public class MeetingModel {

    private final int image;
    private final String title;

    public MeetingModel(int image, String title) {
        this.image = image;
        this.title = title;
    }

    public int getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
