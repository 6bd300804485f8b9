/*
 * Follows the path from the launcher: the splash opens the main screen after a delay, and the main
 * screen fills three tabs, all, user and system apps, from the installed packages. A second test
 * checks that a splash already finishing starts nothing once the delay passes.
 */
package com.quanoren.appextractor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.v4.view.ViewPager;

import com.quanoren.appextractor.fragments.FragmentAllApps;
import com.quanoren.appextractor.fragments.FragmentSystemsApps;
import com.quanoren.appextractor.fragments.FragmentUsersApps;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does: the splash, then the main screen whose tabs hold the
 * installed apps. `mvn -B test -Dtest=AppStartTest` runs this start alone.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void splashOpensMainScreenWithInstalledAppsInTabs() throws Exception {
        install("Zeta Tools", "com.example.zeta", "2.0", 0);
        install("Alpha System", "com.example.alpha", "1.0", ApplicationInfo.FLAG_SYSTEM);

        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        passTime(1400);
        // At 1400 ms nothing has been started, and by 1500 ms the main screen has; so the delay
        // falls between the two.
        assertNull(shadowOf(splash).getNextStartedActivity());
        passTime(100);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivityContainer main = start(MainActivityContainer.class, next);
        ViewPager pager = (ViewPager) main.findViewById(R.id.apl_pager);
        // The pager opens on the User Apps tab.
        assertEquals("User Apps", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
        assertEquals(asList("Alpha System", "Apps Extractor", "Zeta Tools"), tab(main, FragmentAllApps.class));
        // The app under test is itself a user app, so it appears in the all and user tabs but not
        // the system tab.
        assertEquals(asList("Apps Extractor", "Zeta Tools"), tab(main, FragmentUsersApps.class));
        assertEquals(asList("Alpha System"), tab(main, FragmentSystemsApps.class));
    }

    @Test
    public void splashThatIsFinishingOpensNothing() {
        ActivitySplash splash = Robolectric.setupActivity(ActivitySplash.class);
        splash.finish();
        // The full delay passes, yet a splash that was finished before it ends starts no screen.
        passTime(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

}
