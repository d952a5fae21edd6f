package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.okhttp.HttpsHandler;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.Settings;

import org.robolectric.shadows.ShadowActivity;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import stubs.server.FacebookGraphServer;

/**
 * Stand-in for Facebook's side of a Facebook login on the device, which cannot be had here: the login the
 * Facebook SDK's LoginActivity hands over to Facebook, and the Graph API the SDK then asks for the user. The SDK
 * (the real one, 3.23.1) is pointed at the stand-in Graph server, and the host answers the LoginActivity, which
 * the app starts for a result, with the result the SDK's LoginActivity gives when the person has logged in.
 */
public final class Facebook {

    /** The result extra of the SDK's LoginActivity (LoginActivity.RESULT_KEY). */
    private static final String RESULT_KEY = "com.facebook.LoginActivity:Result";

    /** How long Facebook's login lets a token live: 60 days. */
    private static final long TOKEN_LIFETIME = 60L * 24 * 60 * 60 * 1000;

    public static FacebookGraphServer graph;

    private Facebook() {
    }

    /**
     * Points the Facebook SDK at the stand-in Graph server (started once per JVM), trusting its certificate. HTTPS
     * addresses open the device's own connections (Android's okhttp, part of the platform), as on a device: the
     * host JVM's own connections refuse the SDK's GET requests, which it sends in chunked streaming mode.
     */
    public static void start() throws Exception {
        if (graph == null) {
            graph = FacebookGraphServer.start();
            HttpsURLConnection.setDefaultSSLSocketFactory(graph.clientContext().getSocketFactory());
            URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory() {
                @Override
                public URLStreamHandler createURLStreamHandler(String protocol) {
                    return "https".equals(protocol) ? new HttpsHandler() : null;
                }
            });
        }
        Settings.setFacebookDomain(graph.domain());
    }

    /**
     * Forgets the Facebook login the SDK keeps for the whole process: the active session and its token cache (which
     * stays with the first app's context), so that the next app starts logged out of Facebook.
     */
    public static void forget() {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /**
     * The person logs in to Facebook as this user in the LoginActivity the app started from the activity: the
     * activity gets the LoginActivity's result, an access token for the user with the permissions asked for (the
     * SDK's AuthorizationClient.Result, which only the SDK's own classes make). Returns the token.
     */
    @SuppressWarnings("unchecked")
    public static String logIn(Activity activity, String id, String name, String username) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started == null || !LoginActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
            throw new AssertionError("the app did not start Facebook's login");
        }
        // Answered here, so the LoginActivity is no screen for Host.next().
        shadowOf(activity).getNextStartedActivity();
        Object request = started.intent.getSerializableExtra("request");
        Method permissions = request.getClass().getDeclaredMethod("getPermissions");
        permissions.setAccessible(true);
        String token = graph.logIn(id, name, username);
        AccessToken accessToken = AccessToken.createFromExistingAccessToken(token,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME), new Date(), AccessTokenSource.WEB_VIEW,
                (List<String>) permissions.invoke(request));
        Method tokenResult = Class.forName("com.facebook.AuthorizationClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        tokenResult.setAccessible(true);
        Intent result = new Intent().putExtra(RESULT_KEY, (Serializable) tokenResult.invoke(null, request, accessToken));
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        return token;
    }
}
