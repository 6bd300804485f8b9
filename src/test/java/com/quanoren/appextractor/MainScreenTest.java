/*
 * Drives MainActivityContainer under Robolectric to check the app list, tile selection and bottom
 * bar, extraction, the selected-apps and search sheets, uninstall, the folder chooser, drawer
 * actions and the back-button rating prompt. Before each test, installApps puts three apps in
 * place. startMain then opens the activity and keeps it in main, which the view, downloadLocation
 * and tapTile helpers read, so it must run first. Each interaction is a performClick followed by
 * settle or passTime, and results are read back from views, started intents, toasts, written files
 * and SettingsManager fields.
 */
package com.quanoren.appextractor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.quanoren.appextractor.fragments.FragmentAllApps;
import com.quanoren.appextractor.fragments.FragmentUsersApps;
import com.quanoren.appextractor.helpers.Constants;
import com.quanoren.appextractor.helpers.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The main screen, MainActivityContainer, as the splash opens it. */
public class MainScreenTest extends AppTestBase {
    /**
     * Kept so a test can delete Zeta's installed file and make it unreadable.
     */
    private File zetaApk;
    private MainActivityContainer main;

    @Before
    public void installApps() throws Exception {
        // Two user apps and one system app; the extraction checks expect each apk's bytes to read
        // as its package name.
        zetaApk = install("Zeta Tools", "com.example.zeta", "2.0", 0);
        install("beta notes", "com.example.beta", "1.1", 0);
        install("Alpha System", "com.example.alpha", "1.0", ApplicationInfo.FLAG_SYSTEM);
    }

    private MainActivityContainer startMain() {
        main = start(MainActivityContainer.class, new Intent());
        return main;
    }

    private View view(int id) {
        return main.findViewById(id);
    }

    /**
     * Reads the stored setting rather than touching the disk;
     * listsAppsSortedByNameAndStoresDefaultFolder shows it starts as Constants.ROOT_FOLDER.
     */
    private String downloadLocation() {
        return new SettingsManager(main).getStringField(SettingsManager._DOWNLOAD_LOCATION);
    }

    private void tapTile(String name) {
        // Assumes the All Apps name list and its rows share one order, so a name's index is also
        // its row.
        int index = tab(main, FragmentAllApps.class).indexOf(name);
        rows(tabList(main, FragmentAllApps.class)).get(index).performClick();
        settle();
    }

    @Test
    public void listsAppsSortedByNameAndStoresDefaultFolder() {
        startMain();
        // Case is ignored in the ordering: a plain string sort would put "Zeta Tools" before "beta
        // notes". "Apps Extractor" is the app under test, which lists itself.
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes", "Zeta Tools"), tab(main, FragmentAllApps.class));
        assertEquals(Constants.ROOT_FOLDER, downloadLocation());
        // The user tab leaves out the system app, giving Apps Extractor, beta notes, Zeta Tools,
        // so index 2 is Zeta. Its apk holds "com.example.zeta", 16 bytes, and is shown as "16 B".
        assertEquals("16 B", ((TextView) rows(tabList(main, FragmentUsersApps.class)).get(2).findViewById(R.id.ral_tv_app_size)).getText());
    }

    @Test
    public void readableSizeUnits() {
        startMain();
        // Values below 1024 stay in bytes. The next line is 1536 / 1024 = 1.5, shown with one
        // decimal.
        assertEquals("1023 B", main.getReadableSize(1023));
        assertEquals("1.5 KB", main.getReadableSize(1536));
        assertEquals("3.0 MB", main.getReadableSize(3L * 1024 * 1024));
        assertEquals("2.0 GB", main.getReadableSize(2L * 1024 * 1024 * 1024));
    }

    @Test
    public void refreshLoadsTheListAgainAndHidesTheBottomBar() throws Exception {
        startMain();
        tapTile("Zeta Tools");
        install("Gamma Games", "com.example.gamma", "3", 0);
        // Refresh must both pick up Gamma Games, installed after start, and drop the Zeta
        // selection made before it, which hides the bar.
        view(R.id.ac_tool_refresh).performClick();
        settle();
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes", "Gamma Games", "Zeta Tools"), tab(main, FragmentAllApps.class));
        assertEquals(View.GONE, view(R.id.ac_ll_below).getVisibility());
    }

    @Test
    public void tappingTilesTogglesSelectionAndTheBottomBar() {
        startMain();
        tapTile("Zeta Tools");
        tapTile("beta notes");
        assertEquals(View.VISIBLE, view(R.id.ac_ll_below).getVisibility());
        assertEquals("Selected (2)", ((TextView) view(R.id.apl_btn_selected)).getText());
        View zetaTile = rows(tabList(main, FragmentUsersApps.class)).get(2);
        assertEquals(View.VISIBLE, zetaTile.findViewById(R.id.ral_iv_check).getVisibility());

        // A second tap on a selected tile deselects it; once the count reaches zero the bar goes
        // away.
        tapTile("Zeta Tools");
        assertEquals("Selected (1)", ((TextView) view(R.id.apl_btn_selected)).getText());
        tapTile("beta notes");
        assertEquals(View.GONE, view(R.id.ac_ll_below).getVisibility());
    }

    @Test
    public void extractAsksForStorageThenCopiesEachSelectedApk() throws Exception {
        startMain();
        tapTile("Zeta Tools");
        tapTile("beta notes");
        // With storage not yet granted, Extract only requests WRITE_EXTERNAL_STORAGE under request
        // code 1 and copies nothing.
        view(R.id.apl_btn_extract).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);

        // A denied result must leave the folder without the apk.
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        passTime(500);
        assertFalse(new File(downloadLocation(), "Zeta_Tools_v2.0.apk").exists());

        // The permission is granted in the shadow before the callback so the copy that follows can
        // write.
        grantStorage();
        main.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        passTime(500);
        // This path names files with underscores for spaces plus "_v" and the version name; the
        // share and search paths below expect hyphens instead.
        assertEquals("com.example.zeta", new String(Files.readAllBytes(new File(downloadLocation(), "Zeta_Tools_v2.0.apk").toPath())));
        assertEquals("com.example.beta", new String(Files.readAllBytes(new File(downloadLocation(), "beta_notes_v1.1.apk").toPath())));
        assertEquals("Extraction completed", ShadowToast.getTextOfLatestToast());
        // The rate counter ends at 2, one step per app extracted in this run.
        assertEquals(2, new SettingsManager(main).getIntField(SettingsManager._RATE_DIALOG));
    }

    @Test
    public void unreadableApkIsReportedAsUnableToExtract() {
        grantStorage();
        startMain();
        // With the apk file gone the copy fails. Because storage was granted first, no permission
        // request is expected.
        assertTrue(zetaApk.delete());
        tapTile("Zeta Tools");
        view(R.id.apl_btn_extract).performClick();
        settle();
        assertEquals("Unable to extract", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    private RecyclerView openSelectedList() {
        view(R.id.apl_btn_selected).performClick();
        settle();
        // The selected-apps sheet is looked up by its fragment tag; the tag must match the one the
        // activity uses.
        DialogFragment flyUp = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("flyUpSelectedAppsList");
        return flyUp.getDialog().findViewById(R.id.fsal_rv_list);
    }

    @Test
    public void selectedListRemovesRowsAndClosesWhenEmpty() {
        startMain();
        tapTile("Zeta Tools");
        tapTile("beta notes");
        RecyclerView list = openSelectedList();
        // Shown in a different order from the taps, which picked Zeta first.
        assertEquals(asList("beta notes", "Zeta Tools"), texts(list, R.id.rsal_tv_name));

        // Removing a row updates both this sheet and the count on the main screen's button.
        rows(list).get(0).findViewById(R.id.rsal_iv_remove_list).performClick();
        settle();
        assertEquals(asList("Zeta Tools"), texts(list, R.id.rsal_tv_name));
        assertEquals("Selected (1)", ((TextView) view(R.id.apl_btn_selected)).getText());

        rows(list).get(0).findViewById(R.id.rsal_iv_remove_list).performClick();
        settle();
        // Removing the last row dismisses the sheet and hides the bottom bar.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("flyUpSelectedAppsList"));
        assertEquals(View.GONE, view(R.id.ac_ll_below).getVisibility());
    }

    @Test
    public void selectedListRowOpensInfoSharesAndRefusesUninstallingThisApp() throws Exception {
        grantStorage();
        startMain();
        tapTile("Zeta Tools");
        tapTile("Apps Extractor");
        RecyclerView list = openSelectedList();

        // Row 1 is Zeta here; info opens the system details screen with a package: URI.
        rows(list).get(1).findViewById(R.id.rsal_iv_info).performClick();
        Intent info = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:com.example.zeta", info.getDataString());

        // Row 0 is the app itself. Uninstall shows a one-button refusal dialog and starts no
        // activity.
        rows(list).get(0).findViewById(R.id.rsal_iv_uninstall).performClick();
        settle();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("You can not uninstall this app from here!", ((TextView) refusal.findViewById(android.R.id.message)).getText());
        assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Share first writes the apk to the download folder, then offers it through a chooser with
        // EXTRA_STREAM pointing at that file.
        rows(list).get(1).findViewById(R.id.rsal_iv_share).performClick();
        settle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri apk = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.zeta", new String(Files.readAllBytes(new File(apk.getPath()).toPath())));
        assertEquals(new File(downloadLocation(), "Zeta-Tools_v2.0.apk").getAbsolutePath(), apk.getPath());
    }

    private RecyclerView search(String query) {
        view(R.id.ac_tool_search).performClick();
        settle();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("fragmentSearchingAppsList")).getDialog();
        ((TextView) dialog.findViewById(R.id.fsal_et_apps_list)).setText(query);
        settle();
        return dialog.findViewById(R.id.fsal_rv_list);
    }

    @Test
    public void searchFiltersByNamePrefixInAnyCaseAndDownloads() throws Exception {
        grantStorage();
        startMain();
        // The query is matched against the start of each name, ignoring case, so "ZE" finds only
        // Zeta Tools.
        RecyclerView list = search("ZE");
        assertEquals(asList("Zeta Tools"), texts(list, R.id.rseal_tv_name));

        rows(list).get(0).findViewById(R.id.rseal_iv_download).performClick();
        settle();
        assertEquals("Extraction completed", ShadowToast.getTextOfLatestToast());
        assertEquals("com.example.zeta", new String(Files.readAllBytes(new File(downloadLocation(), "Zeta-Tools_v2.0.apk").toPath())));
    }

    @Test
    public void searchResetsAfterADeletedLetterAndShowsNoRowsOnNoMatch() {
        startMain();
        // "Ap" matches Apps Extractor but not Alpha System. Cutting it back to "A" must widen the
        // list again, and "Aq" must leave it empty.
        RecyclerView list = search("Ap");
        assertEquals(asList("Apps Extractor"), texts(list, R.id.rseal_tv_name));
        TextView searchText = (TextView) list.getRootView().findViewById(R.id.fsal_et_apps_list);
        searchText.setText("A");
        settle();
        assertEquals(asList("Alpha System", "Apps Extractor"), texts(list, R.id.rseal_tv_name));
        searchText.setText("Aq");
        settle();
        assertTrue(texts(list, R.id.rseal_tv_name).isEmpty());
    }

    @Test
    public void uninstallSuccessRemovesTheAppFromEveryList() {
        startMain();
        RecyclerView list = search("Zeta");
        // Uninstall from search starts the system uninstall intent; the result delivered below
        // stands in for the user confirming it.
        rows(list).get(0).findViewById(R.id.rseal_iv_uninstall).performClick();
        settle();
        Intent uninstall = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:com.example.zeta", uninstall.getDataString());

        // RESULT_OK with EXTRA_INSTALL_RESULT 1 is taken as success, and Zeta leaves both the All
        // Apps and user tabs.
        shadowOf(main).receiveResult(uninstall, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_INSTALL_RESULT, 1));
        passTime(500);
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes"), tab(main, FragmentAllApps.class));
        assertEquals(asList("Apps Extractor", "beta notes"), tab(main, FragmentUsersApps.class));
    }

    @Test
    public void extractLocationChooserEntersAFolderAndLaterExtractionsUseIt() throws Exception {
        grantStorage();
        startMain();
        File apks = new File(Constants.ROOT_FOLDER, "Apks");
        // mkdirs returns true only when it creates the folder, so this also checks that Apks did
        // not exist yet.
        assertTrue(apks.mkdirs());
        ((NavigationView) view(R.id.ac_navigation_view)).getMenu().performIdentifierAction(R.id.dm_Extract_location, 0);
        settle();
        Dialog chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragmentADFolderChooser")).getDialog();
        RecyclerView folders = chooser.findViewById(R.id.fadfc_rv_listing);
        // The chooser opens at the current download location, ROOT_FOLDER, with a ".." row for
        // going up and its subfolders below.
        assertEquals(asList("..", "Apks"), texts(folders, R.id.rf_tv_folder_name));

        // Entering the empty Apks folder leaves only "..", and the path label shows the new depth.
        // The check follows the click with no settle.
        rows(folders).get(1).performClick();
        assertEquals(asList(".."), texts(folders, R.id.rf_tv_folder_name));
        assertEquals("Internal Storage >", ((TextView) chooser.findViewById(R.id.fadfc_tv_root_folders)).getText());
        assertTrue(((TextView) chooser.findViewById(R.id.fadfc_tv_folders)).getText().toString().endsWith(" > AppsExtractor > Apks > "));
        // The FAB stores the folder being shown, so the extraction below must write into Apks.
        chooser.findViewById(R.id.fadfc_fab_choose).performClick();
        settle();

        tapTile("beta notes");
        view(R.id.apl_btn_extract).performClick();
        settle();
        assertEquals("com.example.beta", new String(Files.readAllBytes(new File(apks, "beta_notes_v1.1.apk").toPath())));
    }

    @Test
    public void folderChooserHasNoUpRowAtTheStorageRoot() {
        grantStorage();
        startMain();
        ((NavigationView) view(R.id.ac_navigation_view)).getMenu().performIdentifierAction(R.id.dm_Extract_location, 0);
        settle();
        Dialog chooser = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogFragmentADFolderChooser")).getDialog();
        RecyclerView folders = chooser.findViewById(R.id.fadfc_rv_listing);
        // ROOT_FOLDER sits directly under the storage root, so going up shows a listing with no
        // ".." row and AppsExtractor at the top.
        rows(folders).get(0).performClick();
        assertEquals("AppsExtractor", texts(folders, R.id.rf_tv_folder_name).get(0));
    }

    /**
     * Runs a drawer menu item and returns the activity it started, or null if none was started.
     */
    private Intent drawerItem(int id) {
        ((NavigationView) view(R.id.ac_navigation_view)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void drawerSharesRatesAndContacts() {
        startMain();
        Intent share = drawerItem(R.id.dm_share).getParcelableExtra(Intent.EXTRA_INTENT);
        // Share and contact send a chooser, so the real intent is in EXTRA_INTENT.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.quanoren.appextractor"));
        assertEquals("market://details?id=com.quanoren.appextractor", drawerItem(R.id.dm_rate).getDataString());
        Intent email = drawerItem(R.id.dm_contact).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("Apps Extractor Feedback, v1.0 (#1)", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void rateOpensTheWebPageWithoutAStoreApp() {
        startMain();
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.quanoren.appextractor"));
        // Only the web URL resolves. With checkActivities on, starting the market intent fails,
        // and rate has to fall back to this page.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        shadowOf(main.getApplication()).checkActivities(true);
        assertEquals(web.getDataString(), drawerItem(R.id.dm_rate).getDataString());
    }

    @Test
    public void backAfterMoreThanFourExtractionsAsksForARating() {
        grantStorage();
        startMain();
        RecyclerView list = search("Zeta");
        // Five downloads from the search sheet push the rate counter past four, which makes back
        // show the prompt.
        for (int extraction = 0; extraction < 5; extraction++) {
            rows(list).get(0).findViewById(R.id.rseal_iv_download).performClick();
            settle();
        }
        main.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.quanoren.appextractor", shadowOf(main).getNextStartedActivity().getDataString());
        // Choosing to rate sets the counter to -1, so the next back finishes the activity with no
        // prompt.
        assertEquals(-1, new SettingsManager(main).getIntField(SettingsManager._RATE_DIALOG));

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLaterClosesAndOtherwiseBackClosesTheDrawerFirst() {
        startMain();
        DrawerLayout drawer = (DrawerLayout) view(R.id.aml_drawer);
        // Opened without animation so back only has to close it.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // 30 frames of 16 ms give the slide about 480 ms.
        for (int frame = 0; frame < 30; frame++) {
            passTime(16);
            drawer.computeScroll(); // Robolectric draws no frames: step the drawer's closing slide
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(main.isFinishing());

        // A counter of 5 makes the next back show the prompt; its negative button then finishes
        // the activity.
        new SettingsManager(main).updateIntField(SettingsManager._RATE_DIALOG, 5);
        main.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(main.isFinishing());
    }
}
