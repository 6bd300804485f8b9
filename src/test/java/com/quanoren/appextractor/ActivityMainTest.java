/*
 * Drives ActivityMain through its real views. The list, the toolbar menu, search, item taps,
 * long-press multi-select, row buttons and the folder dialog are all exercised. Four apps are
 * installed before each test: two user apps, one system app and one updated system app. Each
 * assertion reads the laid-out rows, extracted files, stored settings, snackbars, toasts or the
 * intents the screen started. Extracted files are checked by their bytes, which hold the source
 * package name.
 */
package com.quanoren.appextractor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.view.menu.ActionMenuItemView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.nispok.snackbar.SnackbarManager;
import com.quanoren.appextractor.helper.TinyDB;
import com.quanoren.appextractor.helper.TinyDbKeys;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The older screen ActivityMain, started by an explicit intent. */
public class ActivityMainTest extends AppTestBase {
    private File zetaApk;
    private ActivityMain screen;
    private ListView list;
    private Toolbar toolbar;

    @Before
    public void installAppsAndStart() throws Exception {
        zetaApk = install("Zeta Tools", "com.example.zeta", "2.0", 0);
        install("beta notes", "com.example.beta", "1.1", 0);
        install("Alpha System", "com.example.alpha", "1.0", ApplicationInfo.FLAG_SYSTEM);
        install("Phone Update", "com.example.phone", "9", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        // start settles, so the app list has finished loading before any test reads it.
        screen = start(ActivityMain.class, new Intent(RuntimeEnvironment.getApplication(), ActivityMain.class));
        list = (ListView) screen.findViewById(R.id.aal_lv_appsList);
        toolbar = (Toolbar) screen.findViewById(R.id.aal_toolbar);
    }

    /**
     * Reads the name text of each laid-out row, top to bottom.
     */
    private List<String> names() {
        return texts(list, R.id.app_name);
    }

    private View row(String name) {
        // Relies on rows and names coming from the same layout pass in the same order.
        return rows(list).get(names().indexOf(name));
    }

    private void menu(int id) {
        // Routes the menu item through the activity's options handling; settle then runs any
        // reload it starts.
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    private void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private String extractPath() {
        return new TinyDB(screen).getString(TinyDbKeys.EXTRACT_PATH);
    }

    private static String read(File file) throws Exception {
        // The installed APKs hold their package name as bytes, so reading a copy shows which app
        // it came from.
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void listsAllOrUserAppsFromTheMenuAndStoresTheExtractPath() {
        // Sorted ignoring case, so "beta notes" falls between "Apps Extractor" and "Phone Update".
        // The list also holds the app under test itself.
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes", "Phone Update", "Zeta Tools"), names());
        assertEquals(View.GONE, screen.findViewById(R.id.aal_pb_progress).getVisibility());
        // The default extract folder is "Extracted Apps" under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Extracted Apps").getAbsolutePath(), extractPath());

        menu(R.id.usr_apps);
        assertEquals("User Apps", toolbar.getSubtitle());
        // The updated system app counts as a user app here; only the plain system app is left out.
        assertEquals(asList("Apps Extractor", "beta notes", "Phone Update", "Zeta Tools"), names());
        menu(R.id.all_apps);
        assertEquals("All Apps", toolbar.getSubtitle());
        assertEquals(5, names().size());
    }

    @Test
    public void searchFiltersByNameAndResetsAfterADeletedLetter() {
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Setting the text on the SearchView's own text field fires its query listener, as typing
        // would.
        TextView query = (TextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        query.setText("al");
        settle();
        assertEquals(asList("Alpha System"), names());
        query.setText("a");
        settle();
        // "al" keeps only Alpha System; deleting back to "a" brings Apps Extractor back, so the
        // list widens again rather than staying narrowed to the "al" result.
        assertEquals(asList("Alpha System", "Apps Extractor"), names());
    }

    @Test
    public void tappingAnAppExtractsItAfterConfirmingAndShowsIt() throws Exception {
        View zeta = row("Zeta Tools");
        list.performItemClick(zeta, names().indexOf("Zeta Tools"), 0);
        confirm();
        // The file name is the label, "_", the package with dots turned into underscores, and
        // ".apk": "Zeta Tools" and com.example.zeta give "Zeta Tools_com_example_zeta.apk".
        File extracted = new File(extractPath(), "Zeta Tools_com_example_zeta.apk");
        assertEquals("com.example.zeta", read(extracted));
        assertEquals("Extracted to " + extracted.getAbsolutePath(), SnackbarManager.getCurrentSnackbar().getText());

        // The snackbar's action opens the extracted file with ACTION_VIEW.
        SnackbarManager.getCurrentSnackbar().findViewById(com.nispok.snackbar.R.id.sb__action).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, show.getAction());
        assertEquals(Uri.fromFile(extracted), show.getData());
    }

    @Test
    public void unreadableApkShowsAProblem() {
        // With the source APK gone the copy fails, which should give the problem snackbar.
        assertTrue(zetaApk.delete());
        list.performItemClick(row("Zeta Tools"), names().indexOf("Zeta Tools"), 0);
        confirm();
        assertEquals("A problem occurred while extracting", SnackbarManager.getCurrentSnackbar().getText());
    }

    @Test
    public void longPressStartsMultiSelectAndExtractsEveryCheckedApp() throws Exception {
        View beta = row("beta notes");
        float x = beta.getLeft() + 10, y = beta.getTop() + 10;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A down event with no up, held longer than the long-press timeout, makes the list treat
        // it as a long press and check beta notes.
        passTime(1000);
        list.performItemClick(row("Zeta Tools"), names().indexOf("Zeta Tools"), 0);
        // Once multi-select is on, a plain tap checks another row instead of extracting, so two
        // rows are checked.
        assertEquals(2, list.getCheckedItemCount());

        // The action mode's menu is not part of the toolbar, so clickAction searches the whole
        // window for its item.
        assertTrue(clickAction(screen.getWindow().getDecorView(), R.id.cm_extract));
        settle();
        assertEquals("com.example.beta", read(new File(extractPath(), "beta notes_com_example_beta.apk")));
        assertEquals("com.example.zeta", read(new File(extractPath(), "Zeta Tools_com_example_zeta.apk")));
        // The toolbar is visible again once extraction of the checked apps has finished.
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    /**
     * Depth-first search for the action item with this id; it clicks the first match and returns
     * false if none is found.
     */
    private static boolean clickAction(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickAction(((ViewGroup) view).getChildAt(i), itemId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowButtonsShareOpenDetailsAndRemoveThenReload() throws Exception {
        row("Zeta Tools").findViewById(R.id.app_share).performClick();
        settle();
        // Sharing goes through a chooser, so the real share intent is in its EXTRA_INTENT. Its
        // stream is a file holding the package's bytes.
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri apk = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.zeta", read(new File(apk.getPath())));

        row("Zeta Tools").findViewById(R.id.app_details).performClick();
        Intent details = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is opened for the URI "package:" plus the package name.
        assertEquals("package:com.example.zeta", details.getDataString());

        row("Zeta Tools").findViewById(R.id.app_remove).performClick();
        Intent remove = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        // Started activities are only recorded here, so the test removes the package itself and
        // then returns RESULT_OK to make the screen reload.
        shadowOf(screen.getPackageManager()).deletePackage("com.example.zeta");
        shadowOf(screen).receiveResult(remove, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes", "Phone Update"), names());
    }

    @Test
    public void clearCacheAsksThenReloadsAndTells() throws Exception {
        menu(R.id.usr_apps);
        // Installed after the list loaded, so Gamma Games can appear only once clearing the cache
        // reloads the list.
        install("Gamma Games", "com.example.gamma", "3", 0);
        menu(R.id.action_clear_all_app_cache);
        confirm();
        assertEquals("Phone cache cleared successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(asList("Alpha System", "Apps Extractor", "beta notes", "Gamma Games", "Phone Update", "Zeta Tools"), names());
        assertEquals("All Apps", toolbar.getSubtitle());
        // Clearing the cache switches the screen back to All Apps and checks that menu item.
        assertTrue(toolbar.getMenu().findItem(R.id.all_apps).isChecked());
        menu(R.id.usr_apps);
        assertEquals("User Apps", toolbar.getSubtitle());
        assertEquals(asList("Apps Extractor", "beta notes", "Gamma Games", "Phone Update", "Zeta Tools"), names());
    }

    @Test
    public void setPathBrowsesFoldersAndStoresTheChosenOne() {
        File mine = new File(extractPath(), "Mine");
        // mkdirs also creates the extract folder, which is empty at the start of each test.
        assertTrue(mine.mkdirs());
        menu(R.id.set_path);
        MaterialDialog selector = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog opens in the stored extract folder: ".." for its parent, then its one
        // sub-folder.
        assertEquals(asList("..", "Mine"), texts(selector.getListView(), com.afollestad.materialdialogs.R.id.title));
        // Row 1 is Mine, because row 0 is ".."; Mine is empty, so only ".." remains after entering
        // it.
        selector.getListView().performItemClick(rows(selector.getListView()).get(1), 1, 1);
        assertEquals(asList(".."), texts(selector.getListView(), com.afollestad.materialdialogs.R.id.title));
        // Choose returns the current folder, Mine, and the screen stores it as the extract path.
        confirm();
        assertEquals(mine.getAbsolutePath(), extractPath());
    }

    @Test
    public void rateAndContactSupport() {
        menu(R.id.rate_app);
        assertEquals("market://details?id=com.quanoren.appextractor", shadowOf(screen).getNextStartedActivity().getDataString());
        menu(R.id.contact_support);
        Intent email = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The version name and code in the subject come from the test package's info.
        assertEquals("Apps Extractor Feedback, v1.0 (#1)", email.getStringExtra(Intent.EXTRA_SUBJECT));

        // With activity checking on, a start that nothing can resolve throws
        // ActivityNotFoundException, so contactUs falls back to its toast.
        shadowOf(screen.getApplication()).checkActivities(true);
        menu(R.id.contact_support);
        assertEquals("There is no e-mail app installed.", ShadowToast.getTextOfLatestToast());
    }
}
