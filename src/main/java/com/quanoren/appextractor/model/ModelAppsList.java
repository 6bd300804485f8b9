/*
 * Holds one app's display data. The fields default to "" and 0, so an instance from the
 * no-argument constructor has no null strings. Of the shown setters only selected changes after
 * construction.
 */
package com.quanoren.appextractor.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * One installed app as the lists show it. The lists travel in Bundles, so the model is
 * Serializable; the icon is transient, as a Drawable can't be serialized. Sorted by name.
 */
public class ModelAppsList implements Serializable, Comparable<ModelAppsList> {

    private String name = "";
    private String version = "";
    private String packageName = "";
    private String path = "";
    private String sizeInMB = "";
    /**
     * After deserialization the icon is null, so readers of getImage must expect null.
     */
    private transient Drawable image;
    private long size = 0;
    /**
     * The row's check state, which setSelected flips.
     */
    private boolean selected = false;

    public ModelAppsList() {
    }

    public ModelAppsList(String name, String version, String packageName, String path, String sizeInMB, Drawable image, long size) {
        this.name = name;
        this.version = version;
        this.packageName = packageName;
        this.path = path;
        this.sizeInMB = sizeInMB;
        this.image = image;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getPath() {
        return path;
    }

    public String getSizeInMB() {
        return sizeInMB;
    }

    public Drawable getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int compareTo(@NonNull ModelAppsList other) {
        // Ignores case, so "beta" sorts between "Alpha" and "Zeta".
        return name.compareToIgnoreCase(other.name);
    }
}
