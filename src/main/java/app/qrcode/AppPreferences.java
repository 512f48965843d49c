/*
 * Reads and writes the user's dark mode, sound, vibration, colour and logo choices in one private
 * SharedPreferences file named from the package name plus PREFS_NAME. When a key is absent, the
 * getters fall back to -1 for colour and logo, off for dark mode, and on for sound and vibration.
 * Each setter opens its own editor for a single key, and clear removes every key at once.
 */
package app.qrcode;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    public static final String PREFS_NAME = "SampleDev_QRCodes";
    public static final String KEY_DARK_MODE = "onOffDarkMode";
    public static final String KEY_SOUND = "onOffSound";
    public static final String KEY_VIBRATE = "onOffVibrate";
    public static final String KEY_COLOR = "selectedColor";
    public static final String KEY_LOGO = "selectedLogo";

    public final SharedPreferences prefs;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getColor() {
        // QrBitmapTask treats -1 as no colour chosen and draws in black.
        return prefs.getInt(KEY_COLOR, -1);
    }

    public int getLogo() {
        // QrBitmapTask skips the logo overlay when this returns -1.
        return prefs.getInt(KEY_LOGO, -1);
    }

    public boolean isDarkMode() {
        return prefs.getBoolean(KEY_DARK_MODE, false);
    }

    public boolean isSoundOn() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public boolean isVibrateOn() {
        return prefs.getBoolean(KEY_VIBRATE, true);
    }

    public void setDarkMode(boolean on) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_DARK_MODE, on);
        // apply updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.apply(); // async save
    }

    public void setSoundOn(boolean on) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SOUND, on);
        editor.apply();
    }

    public void setVibrateOn(boolean on) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_VIBRATE, on);
        editor.apply();
    }

    public void setColor(int color) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_COLOR, color);
        editor.apply();
    }

    public void setLogo(int logo) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_LOGO, logo);
        editor.apply();
    }

    public void clear() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
