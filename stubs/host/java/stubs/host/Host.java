package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.vending.billing.BillingServiceStandIn;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welrelia.mauread.promoking.database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.AdServer;
import stubs.server.ReaderServer;

/**
 * Stand-in for the device that runs the app, on Robolectric: it points the app at the stand-in servers, starts the
 * activities the app asks for as Android would, binds the billing stand-in where Play's billing service would be,
 * and lets the main looper run so that animations, handlers and network callbacks go on.
 */
public final class Host {

    public static ReaderServer reader;
    public static AdServer ads;

    private Host() {
    }

    /**
     * Readies the device for the app: the stand-in servers, the app's own services bound as Android binds them,
     * and the billing stand-in where Play's billing service would be.
     */
    public static void start() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
        for (ServiceInfo service : info.services) {
            Intent intent = new Intent().setClassName(app, service.name);
            Service running = Robolectric.buildService(Class.forName(service.name).asSubclass(Service.class), intent)
                    .create().get();
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                    running.onBind(intent));
        }
        bindBilling(new BillingServiceStandIn());
    }

    /**
     * Starts the stand-in servers in this JVM on free ports, once, and points the app at them, unless the
     * system properties already point it at running ones (the start command's own servers).
     */
    private static void startServers() throws Exception {
        if (System.getProperty("promoking.server") == null) {
            reader = ReaderServer.start(0);
            System.setProperty("promoking.server", reader.url());
        }
        if (System.getProperty("adbreakfast.server") == null) {
            ads = AdServer.start(0);
            System.setProperty("adbreakfast.server", ads.url());
        }
    }

    /** Binds a billing service to the intent the app binds for Play's billing service. */
    public static void bindBilling(IBinder billing) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
    }

    /** Starts the app's launcher activity as Android's launcher does, and returns it. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launcher).setup().get();
    }

    /** Lets the main looper run for the given wall time, its clock moving on with it. */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    /** Lets the main looper run until the condition holds; false if it did not within the time given. */
    public static boolean runUntil(Callable<Boolean> condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Starts the activity the app asked for last, as Android would (created, started, resumed and shown), or
     * returns null when it asked for none. Intents for other apps are left with the caller: null.
     */
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
        }
        if (!component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Waits until the app asks for an activity, then starts it as {@link #next()} does. */
    public static Activity awaitNext(long millis) throws Exception {
        final Intent[] peeked = new Intent[1];
        runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                peeked[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return peeked[0] != null;
            }
        }, millis);
        return peeked[0] == null ? null : next();
    }

    /** The screen as a person sees it: the activity's name and the texts its shown views hold. */
    public static String screen(Activity activity) {
        StringBuilder text = new StringBuilder("== " + activity.getClass().getSimpleName() + "\n");
        texts(activity.getWindow().getDecorView(), text);
        return text.toString();
    }

    /**
     * For a wait that ran out: the dialog shown, the reader stand-in's last requests and the app's last network
     * and error log lines.
     */
    public static String state() {
        StringBuilder state = new StringBuilder();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), state.append("dialog:\n"));
        } else {
            state.append("no dialog\n");
        }
        List<String> paths = reader.requestedPaths();
        state.append("last requests: ").append(paths.subList(Math.max(0, paths.size() - 3), paths.size()));
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.equals("prK_tag") || item.tag.equals("ErrorHandling") || item.throwable != null) {
                String line = item.tag + ": " + item.msg + (item.throwable == null ? "" : " " + item.throwable);
                lines.add(line.length() > 160 ? line.substring(0, 160) : line);
            }
        }
        state.append("\nlast log: ").append(lines.subList(Math.max(0, lines.size() - 4), lines.size()));
        return state.toString();
    }

    private static void texts(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence shown = ((TextView) view).getText();
            if (shown != null && shown.toString().trim().length() > 0) {
                text.append("  ").append(shown.toString().trim().replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            // A page's text, or its markup when it has none (an ad's linked image)
            String page = shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("\\s+", " ").trim();
            String shown = page.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
            text.append("  [page] ").append(shown.isEmpty() ? page : shown).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), text);
            }
        }
    }

    /** The first view of the given type in the tree under root, depth first; null when there is none. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Forgets the database helper ORMLite's OpenHelperManager keeps for the whole process, so the next app
     * (Robolectric gives each test a new one, with new files) opens its own database.
     */
    public static void forgetDatabase() {
        DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        helper.close();
        OpenHelperManager.setHelper(null);
    }
}
