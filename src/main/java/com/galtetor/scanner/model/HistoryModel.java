/*
 * Serializable record of one history entry. It holds a name, a type label, a drawable resource
 * name, a result string, an int selectedType and an Integer id, with plain accessors and several
 * constructors.
 */
package com.galtetor.scanner.model;

import java.io.Serializable;

public class HistoryModel implements Serializable {

    private String name;
    private String type;
    private String imageName;
    private String result;
    /**
     * Stays 0 unless the five-argument constructor or setSelectedType sets it.
     */
    private int selectedType;
    /**
     * No constructor sets id, so it remains null until setId is called. Being an Integer, null can
     * stand apart from any number.
     */
    private Integer id;

    public HistoryModel(String name, String type, String imageName, String result) {
        this.name = name;
        this.type = type;
        this.imageName = imageName;
        this.result = result;
    }


    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public HistoryModel(String name, String type, String imageName, String result, int selectedType) {
        this.name = name;
        this.type = type;
        this.imageName = imageName;
        this.result = result;
        this.selectedType = selectedType;
    }

    public HistoryModel(String name) {
        this.name = name;
    }

    /**
     * Leaves every field at its default: null strings and id, and 0 for selectedType.
     */
    public HistoryModel() {

    }

    public String getImageName() {
        return imageName;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getSelectedType() {
        return selectedType;
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

}
