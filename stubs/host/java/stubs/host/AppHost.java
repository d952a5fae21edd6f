package stubs.host;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Activity screen = Host.launch();
        System.out.println(Host.screen(screen));
        while ((screen = Host.awaitNext(20000)) != null) {
            Host.run(3000);
            System.out.println(Host.screen(screen));
        }
    }
}
