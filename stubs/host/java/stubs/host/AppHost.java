package stubs.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the app's launcher activity, SplashActivity, started on the Robolectric host as Android's launcher
 * starts it, against the stand-in servers, printing each screen the app reaches once it settles.
 * Run by the README's start command (the "start" profile), not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void start() throws Exception {
        Host.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, launcher).setup().get();
        System.out.println(Host.screen(screen));
        while ((screen = Host.awaitNext(20000)) != null) {
            Host.run(3000);
            System.out.println(Host.screen(screen));
        }
    }
}
