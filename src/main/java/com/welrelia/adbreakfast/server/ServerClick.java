/*
 * Sends an ad click request to a target URL and opens wherever the server redirects it. The
 * session cookie from the WebView cookie store is attached only when isServerURL finds the target
 * on the same server as ServerManager.urlBase. Redirects are not followed automatically. A 301 or
 * 302 reply becomes an ACTION_VIEW intent for its Location header, while any other reply or a
 * network failure shows a short toast.
 */
package com.welrelia.adbreakfast.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.adbreakfast.controller.Utils;

public class ServerClick {

    public static void sendClick(final Context context, final String targetURL) {

        try {
            String cookie = "";
            // Targets on other hosts get an empty Cookie header, so the session cookie is only
            // sent to the ad server.
            if (isServerURL(targetURL)) {
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookie = cookieManager.getCookie(ServerManager.urlBase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // followRedirect(false) keeps a 301 or 302 reply visible to the callback, so its
            // Location can be handed to another app instead of being fetched here.
            Ion.with(context).load(targetURL).followRedirect(false).addHeader("Cookie",cookie)
                    .asString().withResponse()
                    .setCallback(new FutureCallback<Response<String>>() {
                        @Override
                        public void onCompleted(Exception e, Response<String> result) {

                            if(e==null){
                                // open the redirect target of the click
                                try{
                                    if((result.getHeaders().code()==302)||(result.getHeaders().code()==301))
                                    {
                                        try{
                                            String redirectURL = result.getHeaders().getHeaders().get("Location");
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            // NEW_TASK is needed because context need not be an
                                            // Activity. A missing Location, or no app able to view
                                            // it, ends in the empty catch below.
                                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            i.setData(Uri.parse(redirectURL));
                                            context.startActivity(i);
                                        }
                                        catch (Exception e1)
                                        { }
                                    }
                                    else
                                    {
                                        // Status codes other than 301 and 302, such as 200 or 307,
                                        // land here.
                                        Toast.makeText(context,"Error: Please check your internet connection.",Toast.LENGTH_SHORT).show();
                                    }

                                }catch (Exception e1){
                                    e1.printStackTrace();
                                }

                            }
                            else{
                                Toast.makeText(context,"Error: Please check your internet connection.",Toast.LENGTH_SHORT).show();
                                Log.i(Utils.tag, "exception: " + e);
                            }
                        }
                    });
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    private static boolean isServerURL(String url) {
        if (url == null || ServerManager.urlBase == null) return false;
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(ServerManager.urlBase);
        // Host and scheme compare case-insensitively and ports exactly. Uri.getPort gives -1 when
        // no port is written, so a target with an explicit :443 does not match a base written
        // without a port.
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme())
                && base.getPort() == target.getPort();
    }
}
