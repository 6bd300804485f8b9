package com.quanoren.appextractor;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Installs apps with APK files of known bytes, and runs the app's tasks and delayed messages. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected PausedExecutorService background;

    @Before
    public void runTasksOnDemand() {
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    /** Installs an app whose APK holds its package name as bytes; returns the APK file. */
    protected File install(String label, String packageName, String version, boolean system) throws IOException {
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
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return apk;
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

    /** Lays a list out and gives the texts of its rows' views with the given id. */
    protected static List<String> texts(ViewGroup list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The rows' app names in the main screen's tab that the given fragment shows. */
    protected static List<String> tab(AppCompatActivity main, Class<? extends Fragment> tabClass) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (tabClass.isInstance(fragment)) {
                return texts((ViewGroup) fragment.getView().findViewById(R.id.faa_rv_list), R.id.ral_tv_app_name);
            }
        }
        throw new AssertionError("no tab " + tabClass);
    }

    /** Moves the clock on, running what falls due, then settles. */
    protected void wait(int millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }
}
