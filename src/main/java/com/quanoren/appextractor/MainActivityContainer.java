/*
 * Lists the installed apps in three tabs, tracks which ones the user selects, copies their APK
 * files into a folder taken from the download-location setting, and can share one copy or start an
 * uninstall. getAppList fills three shared lists on a background thread and posts them as
 * ModelEventApps on the default EventBus; ModelEventApps events received back by this activity
 * drive selection counts, single extraction and uninstall requests. Any storage action goes
 * through permissionChecker, which stores the requested action in selectionType so the permission
 * callback can resume it. Extracting a selection copies one app at a time, each finished task
 * starting the next and sharing extract_index and progressDialog.
 */
package com.quanoren.appextractor;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanoren.appextractor.event_model.ModelEventApps;
import com.quanoren.appextractor.fragments.DialogFragmentADFolderChooser;
import com.quanoren.appextractor.fragments.FlyUpSelectedAppsList;
import com.quanoren.appextractor.fragments.FragmentAllApps;
import com.quanoren.appextractor.fragments.FragmentSearchingAppsList;
import com.quanoren.appextractor.fragments.FragmentSystemsApps;
import com.quanoren.appextractor.fragments.FragmentUsersApps;
import com.quanoren.appextractor.helpers.Constants;
import com.quanoren.appextractor.helpers.SFCallbackDialogs;
import com.quanoren.appextractor.helpers.SFPermissionHelper;
import com.quanoren.appextractor.helpers.SFUtils;
import com.quanoren.appextractor.helpers.SettingsManager;
import com.quanoren.appextractor.model.ModelAppsList;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Holds the app lists and extraction state for the tabbed screen; every list and counter is read
 * and changed on the UI thread except inside the background steps of the AsyncTasks below.
 */
public class MainActivityContainer extends AppCompatActivity {
    Context context;

    TabLayout apl_tab_layout;
    ViewPager mViewPager;
    AppsListPagerAdapter appsListPagerAdapter;
    Toolbar mToolbar;
    NavigationView navigationView;
    DrawerLayout mDrawerLayout;
    LinearLayout ac_ll_below;
    ProgressWheel ac_pw_progress;
    TextView apl_btn_extract, apl_btn_selected;
    ImageView refreshItem, ac_tool_search;

    /**
     * The user and system lists split the same ModelAppsList objects held in the all-apps list, so
     * a selection flag set on one object shows in every list that contains it.
     */
    ArrayList<ModelAppsList> modelUserAppsArrayList = new ArrayList<>();
    ArrayList<ModelAppsList> modelSystemAppsArrayList = new ArrayList<>();
    ArrayList<ModelAppsList> modelAllAppsArrayList = new ArrayList<>();
    /**
     * Rebuilt from the selection flags in the all-apps list each time it is needed; StartExtract
     * reads it by extract_index, so it must not change while a batch extraction runs.
     */
    ArrayList<ModelAppsList> modelSelectedAppsArrayList = new ArrayList<>();
    ModelAppsList modelSingleAppList;
    ProgressDialog progressDialog;
    SettingsManager settingsManager;
    /**
     * Position in modelSelectedAppsArrayList of the app being copied; reset to 0 when a batch
     * starts and raised by one as each copy succeeds.
     */
    int extract_index = 0;
    /**
     * Written by StartExtractSingle with the path of the last successful single copy.
     */
    String shareApk;
    /**
     * Remembered when an uninstall is started so onActivityResult can remove that entry from the
     * lists without reloading everything.
     */
    ModelAppsList lastUninstallRequestModel;
    /**
     * Copied from every received ModelEventApps, so the most recent event decides whether the next
     * single extraction opens a share chooser.
     */
    boolean isShareApk = false;
    /**
     * Which storage action to run once permission is available; -1 until permissionChecker is
     * first called.
     */
    int selectionType = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);

        context = this;
        settingsManager = new SettingsManager(context);

        // An empty download location is taken to mean no settings exist yet, so the defaults are
        // written with Constants.ROOT_FOLDER before anything reads them.
        if (settingsManager.getStringField(SettingsManager._DOWNLOAD_LOCATION).isEmpty()) {
            settingsManager.createDefaultSettings(Constants.ROOT_FOLDER);
        }

        ac_pw_progress = (ProgressWheel) findViewById(R.id.ac_pw_progress);
        mToolbar = (Toolbar) findViewById(R.id.apll_toolbar);
        SFUtils.setCustomFontOnToolbar(context, mToolbar);
        mToolbar.setTitle(getString(R.string.app_name));

        apl_btn_extract = (TextView) findViewById(R.id.apl_btn_extract);
        apl_btn_selected = (TextView) findViewById(R.id.apl_btn_selected);
        refreshItem = (ImageView) findViewById(R.id.ac_tool_refresh);
        ac_tool_search = (ImageView) findViewById(R.id.ac_tool_search);
        ac_ll_below = (LinearLayout) findViewById(R.id.ac_ll_below);
        ac_ll_below.setVisibility(View.GONE);

        apl_tab_layout = (TabLayout) findViewById(R.id.apl_tab_layout);
        mViewPager = (ViewPager) findViewById(R.id.apl_pager);
        appsListPagerAdapter = new AppsListPagerAdapter(getSupportFragmentManager());
        // With three pages, an off-screen limit of 2 keeps every tab's fragment alive whichever
        // tab is shown.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(appsListPagerAdapter);
        apl_tab_layout.setupWithViewPager(mViewPager);
        // Index 1 is the "User Apps" entry in the adapter's TITLES.
        mViewPager.setCurrentItem(1); // User Apps
        // Search stays disabled until getAppList finishes, since it needs the full app list.
        ac_tool_search.setEnabled(false);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.aml_drawer);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar, R.string.drawer_open, R.string.drawer_close);

        mDrawerLayout.addDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.ac_navigation_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {

                switch (menuItem.getItemId()) {
                    case R.id.dm_Extract_location:
                        // Choosing a folder needs storage permission, so it goes through
                        // permissionChecker rather than opening the chooser directly.
                        permissionChecker(Constants.SELECTION_TYPE_INVOKE_FOLDER);
                        break;
                    case R.id.dm_share:
                        SFUtils.shareApp(context);
                        break;
                    case R.id.dm_rate:
                        SFUtils.rateApp(context);
                        break;
                    case R.id.dm_contact:
                        SFUtils.contactUs(context);
                        break;
                }

                // Every drawer item closes the drawer and reports the selection as handled,
                // including ids not matched by the switch.
                mDrawerLayout.closeDrawer(GravityCompat.START);
                return true;
            }
        });

        refreshItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloading clears any selection, because fresh model objects replace the old
                // ones, so the selection bar is hidden.
                getAppList();
                ac_ll_below.setVisibility(View.GONE);
            }
        });

        ac_tool_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentSearchingAppsList fragmentSearchingAppsList = new FragmentSearchingAppsList();
                Bundle bundle = new Bundle();
                // The search dialog receives the whole all-apps list as a serializable argument.
                bundle.putSerializable("searchListApps", modelAllAppsArrayList);
                fragmentSearchingAppsList.setArguments(bundle);

                fragmentSearchingAppsList.show(getSupportFragmentManager(), "fragmentSearchingAppsList");
            }
        });

        apl_btn_extract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionChecker(Constants.SELECTION_TYPE_EXTRACT_SELECTED);
            }
        });

        apl_btn_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new list is built on each click, so apps deselected since the last click are
                // not carried over.
                modelSelectedAppsArrayList = new ArrayList<>();

                // With nothing selected the click does nothing and no dialog is shown.
                if (getSelectedCount() > 0) {
                    for (int i = 0; i < modelAllAppsArrayList.size(); i++) {
                        ModelAppsList modelAppsList = modelAllAppsArrayList.get(i);
                        if (modelAppsList.isSelected()) {
                            modelSelectedAppsArrayList.add(modelAppsList);
                        }
                    }

                    FlyUpSelectedAppsList flyUpSelectedAppsList = new FlyUpSelectedAppsList();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedApps", modelSelectedAppsArrayList);
                    flyUpSelectedAppsList.setArguments(bundle);
                    flyUpSelectedAppsList.show(getSupportFragmentManager(), "flyUpSelectedAppsList");
                }
            }
        });

        // Puts the screen in its loading state before the first load; getAppList's onPreExecute
        // repeats part of this.
        refreshItem.setVisibility(View.GONE);
        ac_pw_progress.spin();
        ac_tool_search.setEnabled(false);
        ac_ll_below.setVisibility(View.GONE);
        getAppList();
    }

    /**
     * Copies every selected app one after another; with nothing selected it returns without
     * showing anything.
     */
    private void extractSelectedApps() {
        modelSelectedAppsArrayList = new ArrayList<>();
        extract_index = 0;

        if (getSelectedCount() > 0) {
            for (int i = 0; i < modelAllAppsArrayList.size(); i++) {
                ModelAppsList modelAppsList = modelAllAppsArrayList.get(i);
                if (modelAppsList.isSelected()) {
                    modelSelectedAppsArrayList.add(modelAppsList);
                }
            }

            // One dialog is created for the whole batch; each StartExtract shows it with a new
            // message and only the last task or a failing task dismisses it.
            progressDialog = new ProgressDialog(context);
            ModelAppsList modelAppsList = modelSelectedAppsArrayList.get(extract_index);
            // Starts the chain with the first selected app; StartExtract.onPostExecute starts each
            // following one.
            new StartExtract(modelAppsList.getName(), modelAppsList.getPath()).execute();
        }
    }

    /**
     * Runs the storage action given by selectionType, first requesting WRITE_EXTERNAL_STORAGE with
     * request code 1 if it is not granted; in that case it returns at once and
     * onRequestPermissionsResult calls it again with the stored type after a grant.
     */
    private void permissionChecker(int selectionType) {
        this.selectionType = selectionType;
        if (!SFPermissionHelper.hasPermissionToAccess(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SFPermissionHelper.requestPermissions(this, "This let's app to store and access information on your phone and it's SD card.",
                    1, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return;
        }

        if (selectionType == Constants.SELECTION_TYPE_INVOKE_FOLDER) {
            // Create the default extraction folder if missing
            if (!new File(Constants.ROOT_FOLDER).exists()) {
                // mkdir creates only the last path element, so this succeeds only when the parent
                // directory already exists.
                if (new File(Constants.ROOT_FOLDER).mkdir()) {
                    SFUtils.log("Default folder created successfully");
                }
            }
            DialogFragmentADFolderChooser dialogFragmentADFolderChooser = new DialogFragmentADFolderChooser();
            dialogFragmentADFolderChooser.show(getSupportFragmentManager(), "dialogFragmentADFolderChooser");
        } else if (selectionType == Constants.SELECTION_TYPE_EXTRACT_SINGLE) {
            // modelSingleAppList must have been set before this point; onEventMainThread sets it
            // just before calling here.
            new StartExtractSingle(modelSingleAppList).execute();
        } else if (selectionType == Constants.SELECTION_TYPE_EXTRACT_SELECTED) {
            extractSelectedApps();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0) {
                    boolean hasUserDeniedAnyOnePermission = false;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            hasUserDeniedAnyOnePermission = true;
                            break;
                        }
                    }

                    if (!hasUserDeniedAnyOnePermission) {
                        // The stored action runs 500 ms later on this thread's looper instead of
                        // inside the permission callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                permissionChecker(selectionType);
                            }
                        }, 500);
                    }
                }
                break;
        }
    }

    /**
     * Reloads all installed applications in the background and publishes the three lists; each run
     * clears the lists first, so repeated calls replace the content rather than appending to it.
     */
    private void getAppList() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                PackageManager pm = getPackageManager();
                List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo applicationInfo : packages) {
                    String app_name = String.valueOf(applicationInfo.loadLabel(pm));
                    String package_name = String.valueOf(applicationInfo.packageName);
                    String source_path = String.valueOf(applicationInfo.sourceDir);
                    // Stays "N/A" only when getPackageInfo throws NameNotFoundException for the
                    // package.
                    String version_name = "N/A";
                    try {
                        PackageInfo packageInfo = pm.getPackageInfo(package_name, PackageManager.GET_META_DATA);
                        version_name = packageInfo.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    String fullPath = Environment.getExternalStorageDirectory() + "/" + app_name;
                    Log.d(app_name, fullPath);
                    File file = new File(applicationInfo.publicSourceDir);
                    // The size shown is the length of the public APK file; File.length returns 0
                    // when the file cannot be read.
                    long size = file.length();
                    Drawable app_icon = applicationInfo.loadIcon(pm);

                    ModelAppsList modelAppsList = new ModelAppsList(app_name, version_name, package_name, source_path, getReadableSize(size), app_icon, size);
                    modelAllAppsArrayList.add(modelAppsList);

                    // An app counts as system only if FLAG_SYSTEM is set and
                    // FLAG_UPDATED_SYSTEM_APP is clear, so updated system apps land in the user
                    // list.
                    if (((applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0) && ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)) {
                        // Only System Apps
                        modelSystemAppsArrayList.add(modelAppsList);
                    } else {
                        modelUserAppsArrayList.add(modelAppsList);
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // Prepare lists before fetching
                ac_tool_search.setEnabled(false);
                refreshItem.setVisibility(View.GONE);
                ac_pw_progress.spin();
                // Clearing and posting the empty lists before loading gives every listener an
                // empty state while the background work runs.
                modelUserAppsArrayList.clear();
                modelSystemAppsArrayList.clear();
                modelAllAppsArrayList.clear();

                EventBus.getDefault().post(new ModelEventApps(modelUserAppsArrayList, "User"));
                EventBus.getDefault().post(new ModelEventApps(modelSystemAppsArrayList, "System"));
                EventBus.getDefault().post(new ModelEventApps(modelAllAppsArrayList, "All"));
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Tell app that fetching is complete

                ac_tool_search.setEnabled(true);

                // Arrange in sequence
                Collections.sort(modelAllAppsArrayList);
                // Collections.sort requires ModelAppsList to be Comparable; the order is whatever
                // its compareTo defines.
                Collections.sort(modelSystemAppsArrayList);
                Collections.sort(modelUserAppsArrayList);
                // The same list objects are posted again, now filled and sorted, each tagged
                // "User", "System" or "All".
                EventBus.getDefault().post(new ModelEventApps(modelUserAppsArrayList, "User"));
                EventBus.getDefault().post(new ModelEventApps(modelSystemAppsArrayList, "System"));
                EventBus.getDefault().post(new ModelEventApps(modelAllAppsArrayList, "All"));

                refreshItem.setVisibility(View.VISIBLE);
                ac_pw_progress.stopSpinning();

                ac_tool_search.setClickable(true);
            }
        }.execute();
    }

    /**
     * Formats a byte count with base 1024, one decimal and an English locale: 1023 gives "1023 B";
     * 1536 gives exp = floor(log 1536 / log 1024) = 1, prefix 'K', 1536 / 1024 = 1.5, so "1.5 KB".
     */
    public String getReadableSize(long size) {
        final int units = 1024;
        if (size < units) {
            return size + " B";
        }
        int exp = (int) (Math.log(size) / Math.log(units));
        // exp - 1 indexes "KMGTPE", so exp 1 is K and exp 6 is E; long values never reach 1024^7,
        // so the index stays within the string.
        String pre = String.valueOf("KMGTPE".charAt(exp - 1));
        return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(units, exp), pre);
    }

    /**
     * Counts selected entries by scanning the whole all-apps list on each call, since no running
     * count is kept.
     */
    public int getSelectedCount() {
        int selected_apps = 0;
        for (int i = 0; i < modelAllAppsArrayList.size(); i++) {
            ModelAppsList modelAppsList = modelAllAppsArrayList.get(i);
            if (modelAppsList.isSelected()) {
                selected_apps += 1;
            }
        }

        return selected_apps;
    }

    @Override
    public void onBackPressed() {

        // Once the rate counter passes 4, Back shows the rating dialog instead of closing the
        // drawer or leaving; "Sure" opens the rating and sets the counter to -1, "Later" finishes
        // the activity.
        if (settingsManager.getIntField(SettingsManager._RATE_DIALOG) > 4) {
            SFCallbackDialogs.showDialog(context, "Appreciate & Rate App", "Please take a moment to review & thanks for appreciating our work.", "Sure", "Later", new SFCallbackDialogs.SFCallbackDialogsIFace() {
                @Override
                public void onPositiveButtonClicked() {
                    SFUtils.rateApp(context);
                    settingsManager.updateIntField(SettingsManager._RATE_DIALOG, -1);
                }

                @Override
                public void onNegativeButtonClicked() {
                    finish();
                }
            });
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    // EventBus registration
    @Override
    public void onStart() {
        super.onStart();
        // Events are delivered to this activity only between onStart and onStop; anything posted
        // while it is stopped is not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onEventMainThread(ModelEventApps modelEventApps) {
        isShareApk = modelEventApps.isShareApk();
        if (modelEventApps.isCheckedChange()) {

            // A checked change that carries a named app deselects that app in the all-apps list,
            // found through ModelAppsList.equals, then posts a refresh-all event so the views
            // redraw.
            if (!modelEventApps.getModelAppsList().getName().isEmpty()) {
                int index = modelAllAppsArrayList.indexOf(modelEventApps.getModelAppsList());
                modelAllAppsArrayList.get(index).setSelected(false);

                ModelEventApps modelEventApps1 = new ModelEventApps();
                modelEventApps1.setRefreshAll(true);
                EventBus.getDefault().post(modelEventApps1);
            }

            // The bottom bar shows only while at least one app is selected, and the "Selected (n)"
            // label is refreshed on both paths.
            if (getSelectedCount() <= 0) {
                ac_ll_below.setVisibility(View.GONE);
                apl_btn_selected.setEnabled(false);
                apl_btn_extract.setEnabled(false);
                apl_btn_selected.setText(String.format(Locale.ENGLISH, "Selected (%d)", getSelectedCount()));
            } else {
                ac_ll_below.setVisibility(View.VISIBLE);
                apl_btn_selected.setEnabled(true);
                apl_btn_extract.setEnabled(true);
                apl_btn_selected.setText(String.format(Locale.ENGLISH, "Selected (%d)", getSelectedCount()));
            }
        } else if (modelEventApps.isExtractApp()) {
            modelSingleAppList = modelEventApps.getModelAppsList();
            // Single extraction is routed through permissionChecker so the copy waits for storage
            // permission.
            permissionChecker(Constants.SELECTION_TYPE_EXTRACT_SINGLE);
        } else if (modelEventApps.isUninstallRequest()) {
            lastUninstallRequestModel = modelEventApps.getModelAppsList();
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
            Uri uri = Uri.parse("package:" + modelEventApps.getAppPackageName());
            uninstallIntent.setData(uri);
            // EXTRA_RETURN_RESULT asks the uninstaller to return its outcome, which arrives in
            // onActivityResult.
            uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
            startActivityForResult(uninstallIntent, 1001);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An install result of 1 means the package was removed
        if (resultCode == android.app.Activity.RESULT_OK && data.hasExtra(Intent.EXTRA_INSTALL_RESULT)
                && data.getIntExtra(Intent.EXTRA_INSTALL_RESULT, 0) == 1) {
            SFUtils.log("Package uninstalled");
            if (lastUninstallRequestModel != null) {
                // indexOf compares with ModelAppsList.equals, and an index of -1 means the app was
                // not in that list, so that list is skipped.
                int index1 = modelAllAppsArrayList.indexOf(lastUninstallRequestModel);
                int index2 = modelSystemAppsArrayList.indexOf(lastUninstallRequestModel);
                int index3 = modelUserAppsArrayList.indexOf(lastUninstallRequestModel);
                int index4 = modelSelectedAppsArrayList.indexOf(lastUninstallRequestModel);

                if (index1 >= 0) {
                    modelAllAppsArrayList.remove(index1);
                }
                if (index2 >= 0) {
                    modelSystemAppsArrayList.remove(index2);
                }
                if (index3 >= 0) {
                    modelUserAppsArrayList.remove(index3);
                }
                if (index4 >= 0) {
                    modelSelectedAppsArrayList.remove(index4);
                }
                // refresh them ;)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Send the updated lists
                        EventBus.getDefault().post(new ModelEventApps(modelUserAppsArrayList, "User"));
                        EventBus.getDefault().post(new ModelEventApps(modelSystemAppsArrayList, "System"));
                        EventBus.getDefault().post(new ModelEventApps(modelAllAppsArrayList, "All"));
                        ModelEventApps modelEventApps = new ModelEventApps();
                        modelEventApps.setCheckedChange(true);
                        EventBus.getDefault().post(modelEventApps);
                    }
                }, 500);
            } else {
                //reset
                ac_tool_search.setEnabled(false);
                ac_ll_below.setVisibility(View.GONE);
                getAppList();
            }
        } else {
            SFUtils.log("Package Not uninstalled");
        }
    }

    /**
     * Supplies the three tabs in the order All, User, System; the titles come from TITLES and the
     * fragment for each position is built in getItem.
     */
    private class AppsListPagerAdapter extends FragmentPagerAdapter {
        private final String[] TITLES = {"All Apps", "User Apps", "System Apps"};

        AppsListPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    fragment = new FragmentAllApps();
                    break;
                case 1:
                    fragment = new FragmentUsersApps();
                    break;
                case 2:
                    fragment = new FragmentSystemsApps();
                    break;
                default:
                    fragment = new FragmentAllApps();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }

    /**
     * Copies one APK of a batch into the download folder, then starts the next task or ends the
     * batch, so the selected apps are copied strictly one at a time.
     */
    private class StartExtract extends AsyncTask<String, Void, String> {


        String app_name, source;

        StartExtract(String app_name, String source) {
            // Slashes and spaces in the label would break the file name, so "My App/Pro" becomes
            // "My_App-Pro".
            this.app_name = app_name.replace("/", "-").replace(" ", "_");
            this.source = source;
        }

        @Override
        protected void onPreExecute() {
            // Update Rate Dialog frequency
            settingsManager.updateRateFrequencyOnDownload();
            // The counter is 1-based: the second of five apps shows "(2/5)".
            progressDialog.setMessage("Extracting " + app_name + " (" + (extract_index + 1) + "/" + modelSelectedAppsArrayList.size() + ")");
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String outputFilePath;
            try {
                String directoryPath = settingsManager.getStringField(SettingsManager._DOWNLOAD_LOCATION);
                File newDir = new File(directoryPath);
                // A missing folder is created with all its parents; if mkdirs fails the copy below
                // throws and the task reports failure.
                if (!newDir.exists() && newDir.mkdirs())
                    SFUtils.log("Directory created successfully");

                if (!directoryPath.endsWith("/")) {
                    directoryPath += "/";
                }
                // The name is folder, app name, "_v" and version, for example folder
                // "/sdcard/Apks" with "My_App-Pro" at version 1.2 gives
                // "/sdcard/Apks/My_App-Pro_v1.2.apk".
                outputFilePath = directoryPath + app_name + "_v" + modelSelectedAppsArrayList.get(extract_index).getVersion() + ".apk";
                // try-with-resources closes both streams even when reading or writing throws; the
                // explicit close calls are extra and harmless.
                try (InputStream in = new FileInputStream(source);
                     OutputStream out = new FileOutputStream(outputFilePath)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();

                    // write the output file
                    out.flush();
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                // An empty path is the failure signal that onPostExecute checks.
                outputFilePath = "";
            }
            return outputFilePath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.isEmpty()) {
                // Only the last index ends the batch with a dismissal and a toast; otherwise the
                // index advances and a new task copies the next app.
                if (extract_index == modelSelectedAppsArrayList.size() - 1) {
                    progressDialog.dismiss();
                    SFUtils.showToast(context, "Extraction completed");
                } else {
                    extract_index += 1;
                    ModelAppsList modelAppsList = modelSelectedAppsArrayList.get(extract_index);
                    new StartExtract(modelAppsList.getName(), modelAppsList.getPath()).execute();
                }
            } else {
                // One failed copy ends the batch: the remaining apps are not attempted.
                SFUtils.showToast(context, "Unable to extract");
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies the APK of one app into the download folder and then either opens a share chooser or
     * shows a toast, depending on isShareApk.
     */
    private class StartExtractSingle extends AsyncTask<String, Void, String> {


        String app_name;
        ModelAppsList modelAppsList;

        StartExtractSingle(ModelAppsList modelAppsList) {
            // Unlike StartExtract, spaces become hyphens here, so "My App" is saved as
            // "My-App_v…".
            app_name = modelAppsList.getName().replace("/", "-").replace(" ", "-");
            this.modelAppsList = modelAppsList;
        }

        @Override
        protected void onPreExecute() {
            // Update Rate Dialog frequency
            settingsManager.updateRateFrequencyOnDownload();
            // A fresh dialog per single extraction, separate from the batch flow's dialog.
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Extracting " + app_name);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String outputFilePath;
            try {
                String directoryPath = settingsManager.getStringField(SettingsManager._DOWNLOAD_LOCATION);
                File newDir = new File(directoryPath);
                if (!newDir.exists() && newDir.mkdirs())
                    SFUtils.log("Directory created successfully");

                if (!directoryPath.endsWith("/")) {
                    directoryPath += "/";
                }
                outputFilePath = directoryPath + app_name + "_v" + modelAppsList.getVersion() + ".apk";
                try (InputStream in = new FileInputStream(modelAppsList.getPath());
                     OutputStream out = new FileOutputStream(outputFilePath)) {

                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    in.close();

                    // write the output file
                    out.flush();
                    out.close();
                }

                // Set only after the copy completes without an exception.
                shareApk = outputFilePath;

            } catch (IOException e) {
                e.printStackTrace();
                outputFilePath = "";
            }
            return outputFilePath;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (!s.isEmpty()) {
                progressDialog.dismiss();

                // isShareApk is read when the copy finishes, so it reflects the last event
                // received, not necessarily the one that started this task.
                if (isShareApk) {
                    // Share apk on socials
                    final File apkFile = new File(s);
                    Uri apkUri = Uri.fromFile(apkFile);

                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("application/zip");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "via " + getString(R.string.app_name));
                    sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, apkUri);
                    startActivity(Intent.createChooser(sharingIntent, "Share File using"));

                } else {
                    SFUtils.showToast(context, "Extraction completed");
                }
            } else {
                SFUtils.showToast(context, "Unable to extract");
                progressDialog.dismiss();
            }
        }
    }

}
