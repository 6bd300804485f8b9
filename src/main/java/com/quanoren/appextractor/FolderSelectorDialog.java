/*
 * A folder chooser for ActivityMain. It lists the sub-folders of its current folder, with a ".."
 * row first to go up where there is a parent; tapping a folder enters it, and Choose hands the
 * current folder to the Callback. The folder it starts in is the "initialPath" argument.
 */
package com.quanoren.appextractor;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * subFolders must always match the rows on screen, because onSelection turns a tapped row index
 * back into a File through it.
 */
public class FolderSelectorDialog extends DialogFragment implements MaterialDialog.ListCallback {
    private File currentFolder;
    private List<File> subFolders = new ArrayList<>();
    /**
     * Set only by show(FragmentActivity, Callback), and the Choose button calls it, so that method
     * is the way to open this dialog.
     */
    private Callback callback;

    public interface Callback {
        void onFolderSelection(File folder);
    }

    public void show(FragmentActivity activity, Callback callback) {
        this.callback = callback;
        show(activity.getSupportFragmentManager(), "folderSelectorDialog");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment's arguments must carry "initialPath" before the dialog is built. The folder
        // need not exist: listFiles then gives null, and the dialog shows only the ".." row, if
        // there is a parent.
        currentFolder = new File(getArguments().getString("initialPath"));
        return new MaterialDialog.Builder(getActivity())
                .title(currentFolder.getAbsolutePath())
                .items(listRows())
                .itemsCallback(this)
                .autoDismiss(false)
                .positiveText(R.string.choose_folder)
                .negativeText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        callback.onFolderSelection(currentFolder);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .build();
    }

    @Override
    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
        boolean hasUpRow = currentFolder.getParentFile() != null;
        // Row 0 is ".." only when a parent exists; otherwise rows map straight onto subFolders.
        // Example: in /a with sub-folders [b, c] the rows are "..", "b", "c", so tapping index 2
        // picks subFolders.get(1), which is c. At the root, index 0 picks subFolders.get(0).
        currentFolder = hasUpRow && which == 0 ? currentFolder.getParentFile() : subFolders.get(hasUpRow ? which - 1 : which);
        dialog.setTitle(currentFolder.getAbsolutePath());
        // listRows rebuilds subFolders for the new folder, so the next tap is mapped against the
        // rows shown now.
        dialog.setItems(listRows());
    }

    /** Reads the current folder's sub-folders, sorted, and gives the row labels. */
    private String[] listRows() {
        // A fresh list, so no entries from the previous folder remain.
        subFolders = new ArrayList<>();
        File[] files = currentFolder.listFiles();
        // listFiles returns null for a folder it can't read, and then no sub-folder rows are
        // added.
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    subFolders.add(file);
                }
            }
        }
        // File's natural order compares path names, and these all share one parent path, so this
        // orders them by folder name.
        Collections.sort(subFolders);
        List<String> rows = new ArrayList<>();
        // This is the same parent test that onSelection uses, which keeps row indexes and
        // subFolders aligned.
        if (currentFolder.getParentFile() != null) {
            rows.add("..");
        }
        for (File folder : subFolders) {
            rows.add(folder.getName());
        }
        return rows.toArray(new String[0]);
    }
}
