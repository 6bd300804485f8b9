/*
 * Holds one installed app's fields; they are set once in the constructor and only read afterwards.
 * Ordering is by name, ignoring case.
 */
package com.quanoren.appextractor.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * One installed app in ActivityMain's list: its name, package, icon and APK path. Sorted by name.
 */
public class AppsExtractorModel implements Comparable<AppsExtractorModel> {

    private String name;
    private String packageName;
    private Drawable icon;
    private String path;

    public AppsExtractorModel(String name, String packageName, Drawable icon, String path) {
        this.name = name;
        this.packageName = packageName;
        this.icon = icon;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int compareTo(@NonNull AppsExtractorModel other) {
        // Case-insensitive: "beta notes" sorts between "Apps Extractor" and "Phone Update", where
        // a plain compareTo would put it after every capitalised name.
        return name.compareToIgnoreCase(other.name);
    }
}
