/*
 * Full-screen dialog for browsing storage folders and saving one as the download location. It
 * opens at the saved location, or at Constants.ROOT_FOLDER when none is saved. The list is built
 * in onResume through inflateDirectoryContent, which reads currentFolderPath. Row taps change
 * currentFolderPath and rebuild the list. The choose button stores currentFolderPath in settings
 * and posts an EventsFromFragments event. isValidDirectory controls both navigation and listing.
 */
package com.quanoren.appextractor.fragments;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quanoren.appextractor.R;
import com.quanoren.appextractor.adapters.AdapterFolderChooser;
import com.quanoren.appextractor.event_model.EventsFromFragments;
import com.quanoren.appextractor.helpers.Constants;
import com.quanoren.appextractor.helpers.SFUtils;
import com.quanoren.appextractor.helpers.SettingsManager;
import com.quanoren.appextractor.model.ModelFolderChooser;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class DialogFragmentADFolderChooser extends DialogFragment {
    Toolbar fadfc_toolbar;
    RecyclerView fadfc_rv_listing;
    AdapterFolderChooser adapterFolderChooser;
    SettingsManager settingsManager;
    TextView fadfc_tv_folders, fadfc_tv_root_folders;
    Context context;
    /**
     * The folder being browsed. The choose button saves this path, not a tapped row.
     */
    String currentFolderPath = "";
    /**
     * The location that was saved when the dialog opened. It only marks the matching folder row as
     * selected and does not change while browsing.
     */
    String presentlySelectedPath = "";
    ArrayList<ModelFolderChooser> modelFolderChooserArrayList = new ArrayList<>();

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_ad_folder_chooser, null);
        context = getActivity();
        settingsManager = new SettingsManager(getActivity());
        presentlySelectedPath = settingsManager.getStringField(SettingsManager._DOWNLOAD_LOCATION).isEmpty() ? Constants.ROOT_FOLDER : settingsManager.getStringField(SettingsManager._DOWNLOAD_LOCATION);
        currentFolderPath = presentlySelectedPath;
        fadfc_toolbar = view.findViewById(R.id.fadfc_toolbar);
        SFUtils.setCustomFontOnToolbar(context, fadfc_toolbar);
        fadfc_toolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        fadfc_toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        fadfc_tv_folders = view.findViewById(R.id.fadfc_tv_folders);
        fadfc_tv_root_folders = view.findViewById(R.id.fadfc_tv_root_folders);

        view.findViewById(R.id.fadfc_fab_choose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves first, then posts the event, so any subscriber that reacts by reading the
                // setting sees the new path.
                settingsManager.updateStringField(SettingsManager._DOWNLOAD_LOCATION, currentFolderPath);
                EventsFromFragments eventsFromFragments = new EventsFromFragments();
                eventsFromFragments.setOnNewDownloadLocationSet(true);
                EventBus.getDefault().post(eventsFromFragments);
                dismiss();
            }
        });

        fadfc_rv_listing = view.findViewById(R.id.fadfc_rv_listing);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        fadfc_rv_listing.setLayoutManager(linearLayoutManager);
        adapterFolderChooser = new AdapterFolderChooser(modelFolderChooserArrayList, new AdapterFolderChooser.RecyclerViewClickListener() {
            @Override
            public void onItemClickListener(View view, int position) {
                ModelFolderChooser singleModelFolderChooser = modelFolderChooserArrayList.get(position);
                // The up row moves to the parent only when both the current folder and its parent
                // pass isValidDirectory; otherwise the tap is ignored. For example,
                // "/storage/emulated/0/Download" moves to "/storage/emulated/0" only if that
                // parent is readable and writable.
                if (singleModelFolderChooser.get_view_type() == AdapterFolderChooser.VIEW_TYPE_UP) {
                    File currentFile = new File(currentFolderPath);
                    if (isValidDirectory(currentFile) && isValidDirectory(currentFile.getParentFile())) {
                        currentFolderPath = currentFile.getParentFile().getAbsolutePath();
                        inflateDirectoryContent();
                    }
                } else {
                    // Folder rows store their path with a trailing separator, so currentFolderPath
                    // may end in one. File strips it for the check, but the string is kept as it
                    // is.
                    if (isValidDirectory(new File(singleModelFolderChooser.get_folder_path()))) {
                        currentFolderPath = singleModelFolderChooser.get_folder_path();
                        inflateDirectoryContent();
                    }
                }

            }
        });
        fadfc_rv_listing.setAdapter(adapterFolderChooser);


        // Uses the app theme with no title, a white background and match-parent size, so the
        // chooser covers the whole screen.
        Dialog dialog = new Dialog(getActivity(), R.style.AppTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.app_white)));

        dialog.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Rebuilds the breadcrumb labels and the folder list for currentFolderPath. If that path is
     * not a valid directory or cannot be listed, nothing changes and the previous list and labels
     * stay on screen.
     */
    private void inflateDirectoryContent() {
        SFUtils.log(currentFolderPath);
        File folderPath = new File(currentFolderPath);
        if (isValidDirectory(folderPath) && folderPath.list() != null) {
            String name_folder_path = currentFolderPath;
            fadfc_tv_root_folders.setText(String.format(Locale.ENGLISH, "Internal Storage %s", getString(R.string.dir_next)));
            // The check with the trailing slash must come first, because every path that contains
            // "/storage/emulated/0/" also contains "/storage/emulated/0". The second branch
            // therefore catches only the storage root itself, which shows just "Internal Storage"
            // and an empty path. Paths outside this root keep their full text.
            if (name_folder_path.contains("/storage/emulated/0/")) {
                name_folder_path = name_folder_path.replace("/storage/emulated/0/", "");
                fadfc_tv_root_folders.setText(String.format(Locale.ENGLISH, "Internal Storage %s", getString(R.string.dir_next)));
            } else if (name_folder_path.contains("/storage/emulated/0")) {
                name_folder_path = "";
                fadfc_tv_root_folders.setText(String.format(Locale.ENGLISH, "%s", "Internal Storage"));
            }
            // Turns separators into the dir_next marker. For example,
            // "/storage/emulated/0/Download/Apps" becomes "Download/Apps" above and is shown here
            // as " Download", the marker, then "Apps".
            fadfc_tv_folders.setText(String.format(Locale.ENGLISH, " %s", name_folder_path.replace(File.separator, " " + getString(R.string.dir_next) + " ")));

            // Clears the list and notifies the adapter before adding rows, so the adapter never
            // keeps positions from the previous folder.
            modelFolderChooserArrayList.clear();
            adapterFolderChooser.notifyDataSetChanged();

            // Compares the raw strings ignoring case, so the up row is left out only when
            // currentFolderPath equals the root path text exactly.
            if (!currentFolderPath.equalsIgnoreCase(Constants.getRootFolderPath())) {
                modelFolderChooserArrayList.add(new ModelFolderChooser(getString(R.string.folder_up), "", false, AdapterFolderChooser.VIEW_TYPE_UP));
            }

            // list visible, readable and writable sub-folders only
            for (String fileFolderName : folderPath.list()) {
                // Hidden names (a leading dot) are skipped. Plain files and folders that cannot be
                // read or written fail isValidDirectory and are skipped too.
                if (!fileFolderName.startsWith(".") && isValidDirectory(new File(folderPath.getAbsolutePath() + File.separator + fileFolderName))) {
                    // Compares File objects rather than strings, so a saved path with or without a
                    // trailing separator still marks the matching folder as selected.
                    modelFolderChooserArrayList.add(new ModelFolderChooser(fileFolderName, folderPath.getAbsolutePath() + File.separator + fileFolderName + File.separator, new File(folderPath, fileFolderName).equals(new File(presentlySelectedPath)), AdapterFolderChooser.VIEW_TYPE_FOLDER));
                }
            }
            // Uses a case-sensitive name sort over every row, the up row included, so where the up
            // row lands depends on its label text.
            Collections.sort(modelFolderChooserArrayList, new Comparator<ModelFolderChooser>() {
                @Override
                public int compare(ModelFolderChooser o1, ModelFolderChooser o2) {
                    return o1.get_name().compareTo(o2.get_name());
                }
            });
            adapterFolderChooser.notifyItemInserted(modelFolderChooserArrayList.size() - 1);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is built here rather than in onCreateDialog, so it is rebuilt for
        // currentFolderPath each time the dialog resumes.
        inflateDirectoryContent();
    }

    /**
     * Accepts null (the parent of a top-level path), so callers can pass getParentFile() directly.
     * Only folders that are readable and writable pass.
     */
    private boolean isValidDirectory(File folderPath) {
        return folderPath != null && folderPath.isDirectory() && folderPath.canRead() && folderPath.canWrite();
    }
}
