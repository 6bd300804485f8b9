/*
 * Fixed values shared across the app: three selection-type codes and the app's output folder under
 * external storage.
 */
package com.quanoren.appextractor.helpers;

import android.os.Environment;

import java.io.File;

public class Constants {
    public static final int SELECTION_TYPE_INVOKE_FOLDER = 0;
    public static final int SELECTION_TYPE_EXTRACT_SELECTED = 1;
    public static final int SELECTION_TYPE_EXTRACT_SINGLE = 2;

    /**
     * Built once when the class loads. If the storage path is "/storage/emulated/0", this becomes
     * "/storage/emulated/0/AppsExtractor/", with a trailing slash.
     */
    public static final String ROOT_FOLDER = getRootFolderPath() + File.separator + "AppsExtractor/";

    public static String getRootFolderPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
