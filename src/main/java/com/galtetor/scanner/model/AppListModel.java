/*
 * Immutable record of one installed app, holding its display label, icon drawable and package
 * name. All three are final, are set once in the constructor and are returned as given by the
 * getters.
 */
package com.galtetor.scanner.model;

import android.graphics.drawable.Drawable;

/**
 * One installed app: its label, its icon and its package name.
 */
public class AppListModel {

    private final String appName;
    private final Drawable icon;
    private final String packageName;

    public AppListModel(String appName, Drawable icon, String packageName) {
        this.appName = appName;
        this.icon = icon;
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPackageName() {
        return packageName;
    }
}
