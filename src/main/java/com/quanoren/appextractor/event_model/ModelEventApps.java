/*
 * Carries app-list events over EventBus. An event either holds a whole list tagged with a type,
 * which FragmentAllApps loads when the type is "All", or holds one app plus flags naming the
 * action asked for: a selection change, a refresh, an extract and share, or an uninstall by
 * package name. Senders build a new instance for each event and set only the fields that matter.
 * The defaults (empty type, false flags, position -1 and an empty app) leave the other fields
 * inert.
 */
package com.quanoren.appextractor.event_model;

import com.quanoren.appextractor.model.ModelAppsList;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelEventApps implements Serializable {
    private ArrayList<ModelAppsList> modelAppsListArrayList = new ArrayList<>();
    /**
     * Empty by default, so an event built with the no-arg constructor never matches the "All" test
     * in FragmentAllApps and is handled there only through its flags.
     */
    private String type = "";
    private boolean checkedChange = false;
    /**
     * Starts at -1, which is not a valid list index, until a sender sets it.
     */
    private int changePosition = -1;
    private boolean refreshAll = false;
    private boolean extractApp = false;
    /**
     * Starts as an empty model rather than null, so getModelAppsList returns an object even on
     * events that carry no app.
     */
    private ModelAppsList modelAppsList = new ModelAppsList();
    private boolean shareApk = false;
    private boolean isUninstallRequest = false;
    private String appPackageName = "";

    public ModelEventApps() {
    }

    /**
     * Stores the caller's list reference as is; FragmentAllApps copies its items into its own list
     * with addAll rather than keeping this reference.
     */
    public ModelEventApps(ArrayList<ModelAppsList> modelAppsListArrayList, String type) {
        this.modelAppsListArrayList = modelAppsListArrayList;
        this.type = type;
    }

    public boolean isShareApk() {
        return shareApk;
    }

    public void setShareApk(boolean shareApk) {
        this.shareApk = shareApk;
    }

    public ArrayList<ModelAppsList> getModelAppsListArrayList() {
        return modelAppsListArrayList;
    }

    public String getType() {
        return type;
    }

    public int getChangePosition() {
        return changePosition;
    }

    public void setChangePosition(int changePosition) {
        this.changePosition = changePosition;
    }

    public boolean isCheckedChange() {
        return checkedChange;
    }

    public void setCheckedChange(boolean checkedChange) {
        this.checkedChange = checkedChange;
    }

    public boolean isRefreshAll() {
        return refreshAll;
    }

    public void setRefreshAll(boolean refreshAll) {
        this.refreshAll = refreshAll;
    }

    public ModelAppsList getModelAppsList() {
        return modelAppsList;
    }

    public void setModelAppsList(ModelAppsList modelAppsList) {
        this.modelAppsList = modelAppsList;
    }

    public boolean isExtractApp() {
        return extractApp;
    }

    public void setExtractApp(boolean extractApp) {
        this.extractApp = extractApp;
    }

    public boolean isUninstallRequest() {
        return isUninstallRequest;
    }

    public void setUninstallRequest(boolean uninstallRequest) {
        isUninstallRequest = uninstallRequest;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }
}
