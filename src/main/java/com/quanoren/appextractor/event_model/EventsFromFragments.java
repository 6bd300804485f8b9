/*
 * Carries one-shot signals between fragments over EventBus. A sender creates a fresh instance,
 * sets the flag for the signal it means and posts it. Every flag starts false, so a receiver can
 * test each getter to tell which signal arrived. The folder chooser uses the last flag after
 * saving a new download location.
 */
package com.quanoren.appextractor.event_model;

public class EventsFromFragments {
    private boolean invokePermissionChecker = false;
    private boolean invokeFolderChooser = false;
    private boolean handleBackPress = false;
    /**
     * Set to true by the folder chooser only after it has already stored the new location in
     * settings, so a receiver can read the setting back at once.
     */
    private boolean onNewDownloadLocationSet = false;

    public boolean isInvokePermissionChecker() {
        return invokePermissionChecker;
    }

    public void setInvokePermissionChecker(boolean invokePermissionChecker) {
        this.invokePermissionChecker = invokePermissionChecker;
    }

    public boolean isInvokeFolderChooser() {
        return invokeFolderChooser;
    }

    public void setInvokeFolderChooser(boolean invokeFolderChooser) {
        this.invokeFolderChooser = invokeFolderChooser;
    }

    public boolean isHandleBackPress() {
        return handleBackPress;
    }

    public void setHandleBackPress(boolean handleBackPress) {
        this.handleBackPress = handleBackPress;
    }

    public boolean isOnNewDownloadLocationSet() {
        return onNewDownloadLocationSet;
    }

    public void setOnNewDownloadLocationSet(boolean onNewDownloadLocationSet) {
        this.onNewDownloadLocationSet = onNewDownloadLocationSet;
    }
}
