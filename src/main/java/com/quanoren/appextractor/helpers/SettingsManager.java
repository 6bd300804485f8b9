/*
 * Wraps one private SharedPreferences file named "AppsExtractor" as typed get and update methods
 * keyed by the public constants. Each write opens its own editor and applies it.
 */
package com.quanoren.appextractor.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsManager {

    private static final String PREF_NAME = "AppsExtractor";

    private SharedPreferences pref;

    public static final String _DOWNLOAD_LOCATION = "_download_location";
    public static final String _IS_UNINSTALL_CALLED = "_is_uninstall_called";
    public static final String _RATE_DIALOG = "_rate_dialog";


    public SettingsManager(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        pref = context.getSharedPreferences(PREF_NAME, 0);
    }

    /**
     * Overwrites any stored download location and resets the rate-dialog counter to 0.
     */
    public void createDefaultSettings(String download_location) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(_DOWNLOAD_LOCATION, download_location);
        editor.putInt(_RATE_DIALOG, 0);
        editor.apply();
    }

    // Get
    public String getStringField(String fieldName) {
        // Keys never stored read as "", false or 0, so callers can't tell unset from stored
        // defaults.
        return pref.getString(fieldName, "");
    }

    public boolean getBooleanField(String fieldName) {
        return pref.getBoolean(fieldName, false);
    }

    public int getIntField(String fieldName) {
        return pref.getInt(fieldName, 0);
    }


    // Set
    public void updateStringField(String fieldName, String value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(fieldName, value);
        // apply() updates the in-memory values at once and writes to disk in the background.
        editor.apply();
    }

    public void updateBooleanField(String fieldName, boolean value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(fieldName, value);
        editor.apply();
    }

    public void updateIntField(String fieldName, int value) {
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(fieldName, value);
        editor.apply();
    }

    /**
     * Removes every key in this preferences file, including the counter's -1 marker.
     */
    public void destroyData() {
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.apply();
    }

    public void updateRateFrequencyOnDownload() {
        // A counter of -1 is left as is. Any other value goes up by one per call, for example 2
        // becomes 3.
        if (getIntField(_RATE_DIALOG) != -1) {
            updateIntField(_RATE_DIALOG, getIntField(_RATE_DIALOG) + 1);
        }
    }


}
