/*
 * Holds the ad server's base URL and restores per-zone session cookies into Ion before requests.
 * getBaseURL picks the debug or release address and stores it in urlBase, which the other server
 * classes read when building URLs, so it has to run before any of them. setCookieForRequest copies
 * the cookie that ServerGetAds saved for a zone into Ion's cookie middleware for that base URL.
 */
package com.welrelia.adbreakfast.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.cookie.CookieMiddleware;
import com.welrelia.adbreakfast.Banner;
import com.welrelia.adbreakfast.controller.Utils;

import java.net.URI;

public class ServerManager {

    /**
     * Stays null until getBaseURL has run.
     */
    public static String urlBase;
    public static String getBaseURL(){
        // Only the exact string "debug" selects the development server. Null or any other value
        // selects the release server.
        if((Banner.deploymentStatus!=null)&&(Banner.deploymentStatus.equals("debug")))
        {
            if (Utils.showLog) Log.i(Utils.tag, "debug mode");
            // debug
            urlBase = "https://dev.ads-api.example/api/v1/clients";
        }
        else {
            if (Utils.showLog) Log.i(Utils.tag, "release mode");
            // release
            // the adbreakfast.server system property points it at another server (the stand-in in stubs/)
            urlBase = System.getProperty("adbreakfast.server", "https://api.ads-api.example/api/v1/clients");
        }

        return urlBase;
    }

    public static void setCookieForRequest(final Context context, String zoneId) {
        try {

            String cookie = "";

            SharedPreferences sessionPreferences = context.getSharedPreferences("Session", Context.MODE_PRIVATE);
            // The keys are zone ids written by ServerGetAds.RetrieveAllAds. A zone with no saved
            // value leaves cookie as the empty string.
            String restoredCookie = sessionPreferences.getString(zoneId, null);

            if (restoredCookie != null) {
                cookie = restoredCookie;
            }

            if (cookie != null) {
                CookieMiddleware cookieMiddleware = Ion.getDefault(context).getCookieMiddleware();
                Ion ionInstance = Ion.getDefault(context);

                Headers requestHeader = new Headers();
                // The value is passed as a Set-Cookie header, so the middleware stores it as if
                // the server had just sent it for urlBase.
                requestHeader.set("Set-Cookie", cookie);

                URI cookieUri = URI.create(urlBase);
                cookieMiddleware.put(cookieUri, requestHeader);
                ionInstance.getCookieMiddleware().put(cookieUri, requestHeader);

                CookieSyncManager cookieSyncMngr = CookieSyncManager.getInstance();
                // CookieSyncManager.getInstance depends on the createInstance call in
                // ServerGetAds.RetrieveAllAds. Without that call, the exception is caught below
                // and printed.
                cookieSyncMngr.sync();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
