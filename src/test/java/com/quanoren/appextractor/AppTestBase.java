package com.quanoren.appextractor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Installs apps with APK files of known bytes, starts screens, runs the app's tasks and delayed
 * messages, and reads its lists. Screens are closed after each test, so that none stays
 * registered on the EventBus.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PausedExecutorService background;
    private final List<ActivityController<?>> started = new ArrayList<>();

    /** One storage folder for all tests, emptied before each, as Constants keeps its path. */
    private static Path storage;

    @Before
    public void runTasksOnDemandOnEmptyStorage() throws IOException {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        if (storage == null) {
            storage = Files.createDirectories(Paths.get("target", "storage").toAbsolutePath());
        }
        try (Stream<Path> paths = Files.walk(storage)) {
            paths.sorted(Comparator.reverseOrder()).filter(path -> !path.equals(storage)).forEach(path -> path.toFile().delete());
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    /** Installs an app whose APK holds its package name as bytes; returns the APK file. */
    protected File install(String label, String packageName, String version, int flags) throws IOException {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(packageName.getBytes());
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        settle();
        return controller.get();
    }

    protected static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs background tasks and every looper's due messages until nothing is left to run. */
    protected void settle() {
        for (int round = 0; round < 5; round++) {
            background.runAll();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /** Moves the clock on, running what falls due, then settles. */
    protected void passTime(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Lays a list out and gives its rows. */
    protected static List<View> rows(ViewGroup list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** The texts of the rows' views with the given id, or of the rows themselves. */
    protected static List<String> texts(ViewGroup list, int textId) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(list)) {
            View text = row.findViewById(textId);
            texts.add(((TextView) (text != null ? text : row)).getText().toString());
        }
        return texts;
    }

    /** The list of the main screen's tab that the given fragment shows. */
    protected static RecyclerView tabList(AppCompatActivity main, Class<? extends Fragment> tabClass) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                return (RecyclerView) fragment.getView().findViewById(R.id.faa_rv_list);
            }
        }
        throw new AssertionError("no tab " + tabClass);
    }

    protected static List<String> tab(AppCompatActivity main, Class<? extends Fragment> tabClass) {
        return texts(tabList(main, tabClass), R.id.ral_tv_app_name);
    }
}
