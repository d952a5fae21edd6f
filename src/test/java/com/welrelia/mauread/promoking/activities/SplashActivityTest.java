/*
 * Checks that the package's launch intent resolves to SplashActivity and that starting the
 * activity from that intent inflates its splash layout. Host.start in setUp and
 * Host.forgetDatabase in tearDown bracket the single test under Robolectric.
 */
package com.welrelia.mauread.promoking.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.welrelia.mauread.promoking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.host.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.forgetDatabase();
    }

    @Test
    public void launcherStartsSplashShowingItsLayout() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Class names are compared, so the test fails if the launcher entry resolves to any other
        // activity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        // setup() takes the activity through create, start and resume, so its layout is inflated
        // before findViewById runs.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();

        assertNotNull(splash.findViewById(R.id.layoutSplash));
    }
}
