/*
 * Immutable pair of a drawable resource id and a display name for one grid tile. Both are fixed at
 * construction and are only read afterwards.
 */
package com.galtetor.scanner.model;

/**
 * One tile of the Generate grid: its icon drawable id and its name from R.array.featureItems.
 */
public class FeatureModel {

    private final int icon;
    private final String name;

    public FeatureModel(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }
}
