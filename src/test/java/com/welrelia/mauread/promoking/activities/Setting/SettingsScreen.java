package com.welrelia.mauread.promoking.activities.Setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Loader.LoaderEmitter;
import com.koushikdutta.ion.loader.SimpleLoader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrelia.mauread.promoking.R;

import org.robolectric.RuntimeEnvironment;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.host.Host;

/** What the settings tests do as a person would: open the settings from the store, tap rows, share. */
public final class SettingsScreen {

    /** The share banner's address, written in the app. */
    static final String BANNER_HOST = "s14.postimg.org";

    private SettingsScreen() {
    }

    /** Starts the app, waits for the store and taps its settings button; returns the settings screen. */
    public static Activity open() throws Exception {
        Host.launch();
        Activity store = Host.awaitNext(60000);
        store.findViewById(R.id.btnSettings).performClick();
        Activity settings = Host.awaitNext(60000);
        Host.run(500);
        return settings;
    }

    /** A finger down and up on the view, then the main looper runs on. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 80, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.run(300);
    }

    /** The intents the app started since the last call, oldest first. */
    public static List<Intent> started() {
        List<Intent> intents = new ArrayList<Intent>();
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            intents.add(0, intent);
        }
        return intents;
    }

    /** The person is signed in with Facebook: an open Facebook session, as the Facebook login leaves it. */
    static void signInWithFacebook() {
        Session.openActiveSessionWithAccessToken(RuntimeEnvironment.getApplication(),
                AccessToken.createFromExistingAccessToken("facebook-token", null, null,
                        AccessTokenSource.FACEBOOK_APPLICATION_WEB, null), null);
    }

    /** Closes the Facebook session and forgets its token, which the Facebook SDK keeps for the process. */
    static void signOutOfFacebook() {
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation();
        }
        Session.setActiveSession(null);
    }

    /**
     * The banner's host can't be reached from here: a local server plays it, and Ion's requests for
     * its address go there. Returns the banner's bytes.
     */
    static byte[] serveBanner(Context context) throws IOException {
        BufferedImage image = new BufferedImage(60, 20, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(new Color(0xC0, 0x39, 0x2B));
        graphics.fillRect(0, 0, 60, 20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        final byte[] banner = png.toByteArray();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, banner.length);
                exchange.getResponseBody().write(banner);
                exchange.close();
            }
        });
        server.start();
        final String local = "127.0.0.1:" + server.getAddress().getPort();
        Ion.getDefault(context).configure().insertLoader(new SimpleLoader() {
            @Override
            public Future<DataEmitter> load(Ion ion, AsyncHttpRequest request, FutureCallback<LoaderEmitter> callback) {
                Uri uri = request.getUri();
                if (!BANNER_HOST.equals(uri.getHost())) {
                    return null;
                }
                return ion.configure().getHttpLoader().load(ion,
                        new AsyncHttpRequest(uri.buildUpon().encodedAuthority(local).build(), request.getMethod()), callback);
            }
        });
        return banner;
    }
}
