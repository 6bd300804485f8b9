/*
 * Lists the installed applications in a searchable list and copies a chosen app's package file
 * from its install location into a folder the user picks, or hands that copy to a share chooser.
 * refreshList reads the installed apps on a background thread into two sets of parallel lists, one
 * for all apps and one for user apps. changeAdapterValues turns one set into sorted model objects
 * and rebinds the list, and the toolbar menu switches between the two sets. Extraction starts from
 * a single-row confirmation dialog, from the multi-select action mode or from adapter callbacks,
 * and every path goes through extractAppLocally into copyFile. The target folder is stored in
 * TinyDB under EXTRACT_PATH and given a default on first launch.
 */
package com.quanoren.appextractor;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.quanoren.appextractor.adapter.AppsExtractorAdapter;
import com.quanoren.appextractor.helper.TinyDB;
import com.quanoren.appextractor.helper.TinyDbKeys;
import com.quanoren.appextractor.model.AppsExtractorModel;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.enums.SnackbarType;
import com.nispok.snackbar.listeners.ActionClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that owns the list and also acts as the adapter's callback for row actions such as
 * share, extract, open details and uninstall.
 */
public class ActivityMain extends ActionBarActivity implements AppsExtractorAdapter.AppsExtractorAdapterCallback {

    /**
     * Passed to freeStorageAndNotify as the number of bytes to free, so the request is the largest
     * a long can express.
     */
    private static final long FREE_STORAGE_SIZE = Long.MAX_VALUE;
    ListView appsList;
    SearchView mSearchView;
    /**
     * Request code for the uninstall screen; onActivityResult matches on it before reacting to the
     * result.
     */
    private static int REMOVE_PACKAGE = 1;
    Context context;
    Toolbar toolbar;
    ProgressBar am_progress;
    TinyDB tinyDB;
    MenuItem searchItem;
    MenuItem all_appsItem;
    ProgressDialog progressDialog;

    /**
     * Parallel lists in which index i of each list in a set describes the same app.
     * changeAdapterValues depends on all four lists of a set having equal length. They stay null
     * until refreshList's first background pass has run.
     */
    ArrayList<String> allAppsName, userAppsName;
    ArrayList<String> allPackagesName, userPackagesName;
    ArrayList<String> allSourcePath, userSourcePath;
    ArrayList<Drawable> allAppsIcon, userAppsIcon;

    AppsExtractorAdapter appListAdapter;
    private CachePackageDataObserver mClearCacheObserver;
    /**
     * Backing list handed to the adapter; it is cleared and refilled in place rather than
     * replaced.
     */
    ArrayList<AppsExtractorModel> appListModel = new ArrayList<AppsExtractorModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apps_list);

        context = ActivityMain.this;
        tinyDB = new TinyDB(context);

        toolbar = (Toolbar)findViewById(R.id.aal_toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setSubtitle(getString(R.string.action_all_apps));
        toolbar.inflateMenu(R.menu.dd_menu);
        // The toolbar inflates its own menu instead of acting as the action bar, so its clicks are
        // passed to onOptionsItemSelected by hand.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                onOptionsItemSelected(item);
                return true;
            }
        });

        searchItem = toolbar.getMenu().findItem(R.id.action_search);
        all_appsItem = toolbar.getMenu().findItem(R.id.all_apps);
        mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setQueryHint(getString(R.string.action_search_apps_hint));
        // Uses the search view's inner text field so the filter runs on every keystroke, not only
        // when a query is submitted.
        AutoCompleteTextView searchText = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);

        searchText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int start, int before,
                                      int count) {
                // count < before means characters were removed, for example a backspace gives
                // before=1 and count=0. In that case the adapter is reset before the shorter query
                // is filtered.
                if (count < before) {
                    appListAdapter.resetData();
                }
                appListAdapter.getFilter().filter(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
        // All apps is the starting view, which matches the subtitle above and the lists
        // refreshList shows when it finishes.
        toolbar.getMenu().findItem(R.id.all_apps).setChecked(true);
        // The adapter must exist before refreshList runs, because its onPreExecute clears the
        // adapter.
        appListAdapter = new AppsExtractorAdapter(this, R.layout.activity_apps_list, appListModel);

        // Only on first launch, when no folder is saved: a default folder at the external storage
        // root is created and saved. mkdir makes only the last level and its result is ignored;
        // copyFile later calls mkdirs on the saved path anyway.
        if(tinyDB.getString(TinyDbKeys.EXTRACT_PATH).isEmpty()){
            File extractedFiles = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Extracted Apps/");
            if (!extractedFiles.exists()) {
                extractedFiles.mkdir();
            }
            tinyDB.putString(TinyDbKeys.EXTRACT_PATH, extractedFiles.getAbsolutePath());
        }
        am_progress = (ProgressBar)findViewById(R.id.aal_pb_progress);
        appsList = (ListView)findViewById(R.id.aal_lv_appsList);

        // Long-press context menu for the list; onCreateContextMenu fills it with the same
        // contextual menu the action mode uses.
        registerForContextMenu(appsList);
        appsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

                // Assumes the row root is a LinearLayout holding the app_name and app_package_name
                // text views. The tag on the name view carries the source path that extractApp
                // receives as its first argument.
                LinearLayout linearLayout = (LinearLayout) view;
                final TextView app_name = linearLayout.findViewById(R.id.app_name);
                final TextView app_package_name = linearLayout.findViewById(R.id.app_package_name);

                new MaterialDialog.Builder(context)
                        .title(getString(R.string.extract_title))
                        .content(getString(R.string.extract_question)+" "+app_name.getText().toString()+" App?")
                        .positiveColorRes(R.color.material_deep_teal_500)
                        .negativeColorRes(R.color.material_deep_teal_500)
                        .contentColorRes(android.R.color.black)
                        .backgroundColorRes(android.R.color.white)
                        .titleColorRes(R.color.material_deep_teal_500)
                        .positiveText(getString(R.string.extract_answer2))
                        .negativeText(getString(R.string.extract_answer1))
                        .theme(Theme.LIGHT)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // getTag().toString() throws if a row's name view has no tag, so
                                // row binding must always set it.
                                extractApp(app_name.getTag().toString(), app_package_name.getText().toString(), app_name.getText().toString());
                            }
                        }).show();
            }
        });
        // The scan starts last, after the progress bar and list view are found, because the task's
        // callbacks use both.
        refreshList();
    }

    /**
     * Frees storage by looking up freeStorageAndNotify by name on the runtime PackageManager class
     * and invoking it. It returns true as soon as the invoke call returns without throwing, and
     * false on any lookup or invocation error. It does not wait for the observer, so true means
     * the request was sent, not that space was freed.
     */
    boolean clearCache()
    {
        // One observer is created lazily and reused across calls.
        if (mClearCacheObserver == null)
            mClearCacheObserver = new CachePackageDataObserver();

        PackageManager packageManager = getPackageManager();

        Method freeStorageAndNotify;
        try
        {
            // Long.TYPE matches a primitive long parameter. If the runtime class has no such
            // method, NoSuchMethodException leads to false.
            freeStorageAndNotify = packageManager.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
            try
            {
                // invoke boxes FREE_STORAGE_SIZE into a Long, which reflection unboxes to the
                // primitive parameter.
                freeStorageAndNotify.invoke(packageManager, FREE_STORAGE_SIZE, mClearCacheObserver);
                return true;
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume clears and collapses the search, so a filter typed earlier does not stay
        // applied when the user returns.
        if(mSearchView!=null && searchItem!=null){
            mSearchView.setQuery("",false);
            MenuItemCompat.collapseActionView(searchItem);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getMenuInflater().inflate(R.menu.contextual_menu, menu);
        super.onCreateContextMenu(menu, v, menuInfo);
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Cases that return true consume the click. Clear-cache and contact-support break out and
        // fall through to the superclass.
        switch (menuItem.getItemId()) {

            case R.id.action_clear_all_app_cache:

                new MaterialDialog.Builder(this)
                        .title(getString(R.string.cache_title))
                        .content(getString(R.string.cache_detail))
                        .positiveColorRes(R.color.material_deep_teal_500)
                        .negativeColorRes(R.color.material_deep_teal_500)
                        .contentColorRes(android.R.color.black)
                        .backgroundColorRes(android.R.color.white)
                        .titleColorRes(R.color.material_deep_teal_500)
                        .positiveText(getString(R.string.extract_answer2))
                        .negativeText(getString(R.string.extract_answer1))
                        .theme(Theme.LIGHT)
                        .callback(new MaterialDialog.ButtonCallback() {
                            @Override
                            public void onPositive(MaterialDialog dialog) {
                                super.onPositive(dialog);
                                // After the request, the view goes back to all apps and the list
                                // is rescanned. refreshList always finishes on the all-apps lists,
                                // so the subtitle and checked item are set to match.
                                boolean cleared = clearCache();
                                toolbar.setSubtitle(getString(R.string.action_all_apps));
                                all_appsItem.setChecked(true);
                                refreshList();
                                Toast.makeText(context, cleared ? "Phone cache cleared successfully" : "Unable to clear phone cache", Toast.LENGTH_LONG).show();
                            }
                        }).show();
                break;
            case R.id.usr_apps:
                // Switches only if user apps are not already shown and the list holds entries. The
                // size check keeps the user lists from being read before the first scan has filled
                // them, since they are null until then.
                if (!menuItem.isChecked() && !(appListModel.size()<=0)) {
                    menuItem.setChecked(true);

                    // The search is cleared before swapping data so the new set is not shown
                    // through an old query.
                    if(mSearchView!=null && searchItem!=null){
                        mSearchView.setQuery("",false);
                        MenuItemCompat.collapseActionView(searchItem);
                    }
                    changeAdapterValues(userAppsName, userPackagesName, userAppsIcon, userSourcePath);
                    toolbar.setSubtitle(getString(R.string.action_usr_apps));
                }
                return true;
            case R.id.all_apps:
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);

                    if(mSearchView!=null && searchItem!=null){
                        mSearchView.setQuery("",false);
                        MenuItemCompat.collapseActionView(searchItem);
                    }
                    changeAdapterValues(allAppsName, allPackagesName, allAppsIcon, allSourcePath);
                    toolbar.setSubtitle(getString(R.string.action_all_apps));
                }
                return true;
            case R.id.set_path:

                Bundle bundle = new Bundle();
                // The folder picker opens at the current extract folder, and a selection
                // overwrites the saved path used by the next extraction.
                bundle.putString("initialPath", tinyDB.getString(TinyDbKeys.EXTRACT_PATH));
                FolderSelectorDialog folderSelectorDialog = new FolderSelectorDialog();
                folderSelectorDialog.setArguments(bundle);
                folderSelectorDialog.show(ActivityMain.this, new FolderSelectorDialog.Callback() {

                    @Override
                    public void onFolderSelection(File folder) {
                        tinyDB.putString(TinyDbKeys.EXTRACT_PATH, folder.getAbsolutePath());
                    }
                });
                return true;
            case R.id.rate_app:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                try {
                    // The market scheme targets the store app. If no activity handles it, the web
                    // page for the same package is opened instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                return true;
            case R.id.contact_support:
                String versionName = null;
                int versionCode = 0;
                try {
                    // If the lookup fails, versionName stays null and versionCode stays 0, so the
                    // subject reads "vnull (#0)".
                    versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;

                String AndroidVersion = Build.VERSION.RELEASE;
                String AndroidVersion_api = String.valueOf(android.os.Build.VERSION.SDK_INT);
                final Intent Email = new Intent(Intent.ACTION_SEND);
                Email.setType("message/rfc822");
                Email.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@support.example" });
                Email.putExtra(Intent.EXTRA_SUBJECT, "Apps Extractor Feedback, v" + versionName + " (#" + versionCode + ")");
                // The body starts with blank lines for the user's message, followed by the device
                // model and OS version.
                Email.putExtra(Intent.EXTRA_TEXT, "\n\n----\nModel: " + manufacturer + " " + model + "\nOS: Android " + AndroidVersion + " " + "(API Level " + AndroidVersion_api + ")");
                try {
                    startActivity(Intent.createChooser(Email, "Select App"));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(context, getString(R.string.no_email_client), Toast.LENGTH_LONG).show();
                }
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rescans installed apps. onPreExecute empties the adapter and shows the spinner on the UI
     * thread, doInBackground rebuilds all eight lists as new objects, and onPostExecute shows the
     * all-apps set.
     */
    public void refreshList(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {

                PackageManager pm = getPackageManager();
                // Every installed application is returned, system ones included; the user subset
                // is filtered below.
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

                allAppsName = new ArrayList<String>();
                allPackagesName = new ArrayList<String>();
                allSourcePath = new ArrayList<String>();
                allAppsIcon = new ArrayList<Drawable>();

                userAppsName = new ArrayList<String>();
                userPackagesName = new ArrayList<String>();
                userSourcePath = new ArrayList<String>();
                userAppsIcon = new ArrayList<Drawable>();

                for (ApplicationInfo applicationInfo : packages) {

                    allAppsName.add(String.valueOf(applicationInfo.loadLabel(pm)));
                    allPackagesName.add(String.valueOf(applicationInfo.packageName));
                    allSourcePath.add(String.valueOf(applicationInfo.sourceDir));
                    allAppsIcon.add(applicationInfo.loadIcon(pm));

                    // The user set holds non-system apps plus updated system apps. A preinstalled
                    // app that received an update has both FLAG_SYSTEM and FLAG_UPDATED_SYSTEM_APP
                    // and is kept. A preinstalled app that was never updated has only FLAG_SYSTEM
                    // and is left out.
                    if ((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP || ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)) {

                        // The label and icon are loaded a second time for the user set rather than
                        // reused from the all-apps entries above.
                        userAppsName.add(String.valueOf(applicationInfo.loadLabel(pm)));
                        userPackagesName.add(String.valueOf(applicationInfo.packageName));
                        userSourcePath.add(String.valueOf(applicationInfo.sourceDir));
                        userAppsIcon.add(applicationInfo.loadIcon(pm));
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                appListAdapter.clear();
                appListModel.clear();
                am_progress.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                am_progress.setVisibility(View.GONE);
                // Always shows all apps, whatever the menu state. Callers that rescan reset the
                // subtitle and checked item to all apps to match.
                changeAdapterValues(allAppsName, allPackagesName, allAppsIcon, allSourcePath);

            }
        }.execute(null, null, null);
    }
    /**
     * Builds one model per index i from the four lists, sorts them by the model's natural ordering
     * and rebinds the list view. Unequal list lengths would throw IndexOutOfBoundsException.
     */
    private void changeAdapterValues(ArrayList<String> appNameList, ArrayList<String> packageNameList, ArrayList<Drawable> appIconList, ArrayList<String> appPath){
        appListAdapter.clear();
        appListModel.clear();

        for (int i = 0; i < appNameList.size(); i++) {

            AppsExtractorModel appsExtractorModel = new AppsExtractorModel(appNameList.get(i), packageNameList.get(i), appIconList.get(i), appPath.get(i));
            appListModel.add(appsExtractorModel);
        }

        Collections.sort(appListModel);
        // The adapter is reset only after the model list is rebuilt and sorted.
        appListAdapter.resetData();

        // The adapter, choice mode and multi-choice listener are set again on every call.
        appsList.setAdapter(appListAdapter);
        appsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        appsList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int i, long l, boolean b) {
                // The title count comes from the list view, while toggleSelection keeps the
                // adapter's own selection map in step. The extract action reads that map, not the
                // list view's checked state.
                int checkCount = appsList.getCheckedItemCount();
                actionMode.setTitle(checkCount + " Selected");
                appListAdapter.toggleSelection(i);
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {

                actionMode.getMenuInflater().inflate(R.menu.contextual_menu, menu);

                if (toolbar.getVisibility() == View.VISIBLE) {
                    toolbar.setVisibility(View.GONE);
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // false tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                boolean returnvalue = false;

                switch (menuItem.getItemId()) {
                    case R.id.cm_extract:
                        SparseBooleanArray selected = appListAdapter.getSelectedIds();
                        // Walks the adapter's selection map from last entry to first. keyAt gives
                        // the adapter position, and only entries whose value is true are
                        // extracted. Each one starts its own copy task with its own progress
                        // dialog.
                        for (int i = (selected.size() - 1); i >= 0; i--) {
                            if (selected.valueAt(i)) {

                                AppsExtractorModel selecteditem = appListAdapter.getItem(selected.keyAt(i));
                                extractApp(selecteditem.getPath(), selecteditem.getPackageName(), selecteditem.getName());
                            }
                        }
                        // Finishing the mode calls onDestroyActionMode, which brings the toolbar
                        // back and clears the adapter's selection.
                        actionMode.finish();
                        returnvalue = true;
                        break;
                }
                return returnvalue;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                if (toolbar.getVisibility() != View.VISIBLE) {
                    toolbar.setVisibility(View.VISIBLE);
                }
                appListAdapter.removeSelection();
            }
        });
    }

    @Override
    public void shareApp(String pathName, String packageName, String appName) {
        // Share and extract differ only in the share flag passed to the shared copy path.
        extractAppLocally(pathName, packageName, appName, true);
    }

        @Override
    public void extractApp(String pathName, String packageName, String appName) {
        extractAppLocally(pathName, packageName, appName, false);
    }

    void extractAppLocally(String pathName, String packageName, String appName, boolean share){
        // Each extraction gets a new dialog. copyFile receives it as a parameter, so every task
        // dismisses its own dialog even after this field is overwritten by a later extraction.
        progressDialog = new ProgressDialog(context);
        // Builds the output name from the app name with '/' changed to '-', then '_', then the
        // package name with '.' changed to '_', then ".apk". For example, app "Notes/Pro" with
        // package "com.ex.notes" gives "Notes-Pro_com_ex_notes.apk". Extracting the same app again
        // overwrites that file.
        copyFile(pathName, appName.replace("/", "-")+"_"+packageName.replace(".", "_")+".apk", tinyDB.getString(TinyDbKeys.EXTRACT_PATH), share, appName, progressDialog);

    }
    @Override
    public void openDetails(String packageName) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK starts the settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("package:" + packageName));
        startActivity(intent);
    }
    @Override
    public void removeApp(String packageName) {
        Intent uninstall = new Intent(Intent.ACTION_DELETE);
        uninstall.setData(Uri.parse("package:" + packageName));
        // EXTRA_RETURN_RESULT asks the uninstaller to report back, so onActivityResult can tell a
        // completed removal from a cancel.
        uninstall.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        startActivityForResult(uninstall, REMOVE_PACKAGE);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful uninstall triggers a rescan. Cancelling leaves the list and the
        // current view as they were.
        if (requestCode == REMOVE_PACKAGE) {
            if (resultCode == RESULT_OK) {
                toolbar.setSubtitle(getString(R.string.action_all_apps));
                all_appsItem.setChecked(true);
                refreshList();
            }
        }
    }

    /**
     * Copies on a background thread. The execute arguments arrive as params[0]=source path,
     * params[1]=file name and params[2]=output folder. The task returns the full output path, or
     * null on any IOException, and onPostExecute chooses what to show from that value.
     */
    private void copyFile(String inputPath, String inputFile, String outputPath, final boolean share, final String appName, final ProgressDialog progressDialog){

        new AsyncTask<String, Void, String>(){

            @Override
            protected String doInBackground(String... params) {

                InputStream in = null;
                OutputStream out = null;
                String outputFilePath = null;

                try {
                    File dir = new File (params[2]);
                    if(!dir.exists()) {
                        // mkdirs also creates missing parent folders. Its result is not checked,
                        // so a folder that cannot be made shows up later as an IOException from
                        // FileOutputStream.
                        dir.mkdirs();
                    }

                    // Adds a trailing slash so plain concatenation forms a path: "/storage/out"
                    // plus "a.apk" gives "/storage/out/a.apk".
                    if (!params[2].endsWith("/")) {
                        params[2] = params[2]+"/";
                    }
                    outputFilePath =params[2]+params[1];
                    in = new FileInputStream(params[0]);
                    out = new FileOutputStream(outputFilePath);

                    // Copies in 1 KB chunks, writing only the bytes actually read; read returns -1
                    // at end of file.
                    byte[] buffer = new byte[1024];
                    int read;
                    while((read = in.read(buffer)) != -1){
                        out.write(buffer, 0, read);
                    }
                    in.close();

                    out.flush();
                    out.close();

                } catch(IOException e) {
                    e.printStackTrace();
                    outputFilePath = null;
                } finally {
                    // Closes whichever streams were opened, including when an exception cut the
                    // copy short.
                    try {
                        if (in != null) in.close();
                        if (out != null) out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return outputFilePath;
            }

            @Override
            protected void onPreExecute() {
                // The dialog is shown on the UI thread before the copy starts.
                if (progressDialog != null) {
                    progressDialog.show();
                }
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // The dialog is dismissed before any result is reported.
                if(progressDialog != null && progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                // Shares only when the copy succeeded. A failed share request falls to the else
                // branch, where a null result shows the problem message.
                if(share && result != null){
                    File apkFile = new File(result);

                    // The copy is sent as a file URI with type application/zip, since an APK is a
                    // zip archive.
                    Uri apkUri = Uri.fromFile(apkFile);
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, apkUri);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject)+" "+appName);
                    sharingIntent.setType("application/zip");

                    startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_dialog_title)));
                }else {
                    if (result != null) {
                        // On success, an indefinite multi-line snackbar shows the saved path, and
                        // its action opens the file.
                        SnackbarManager.show(
                                Snackbar.with(context)
                                        .text(getString(R.string.extracted_to)+result)
                                        .type (SnackbarType.MULTI_LINE)
                                        .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                                        .swipeToDismiss(true)
                                        .actionLabel(getString(R.string.extracted_show))
                                        .color(getResources().getColor(R.color.material_deep_teal_500))
                                        .attachToAbsListView(appsList)
                                        .actionColor(Color.WHITE)
                                        .actionListener(new ActionClickListener() {
                                            @Override
                                            public void onActionClicked(Snackbar snackbar) {
                                                try {
                                                    openFile(context, result);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }),
                                ActivityMain.this);
                    }else {
                        SnackbarManager.show(
                                Snackbar.with(context)
                                        .text(getString(R.string.extract_problem_occurred)));
                    }
                }
            }
        }.execute(inputPath, inputFile, outputPath);
    }

    /**
     * Opens the given path with a view intent using a wildcard type, letting the system offer any
     * app that accepts the file. NEW_TASK is added because the method starts the activity through
     * the passed context.
     */
    private void openFile(Context context, String url) throws IOException {
        // Create URI
        File file = new File(url);
        Uri uri = Uri.fromFile(file);

        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setDataAndType(uri, "*/*");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Receives the completion callback for clearCache's request. The body is empty, so completion
     * changes nothing in this activity.
     */
    public class CachePackageDataObserver extends IPackageDataObserver.Stub
    {
        @Override
        public void onRemoveCompleted(String packageName, boolean succeeded)
        {
        }
    }
}
