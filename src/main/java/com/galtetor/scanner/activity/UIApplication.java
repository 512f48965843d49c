/*
 * Runs once when the app process starts: initializes the Mobile Ads SDK, then reads the saved
 * dark-mode preference and applies it as the app-wide night mode, forcing night mode on or off.
 */
package com.galtetor.scanner.activity;

import app.qrcode.AppPreferences;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.gms.ads.MobileAds;

public class UIApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this.getApplicationContext());
        if (new AppPreferences(this.getApplicationContext()).isDarkMode()) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }
}
