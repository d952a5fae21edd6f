/*
 * Fetches the ad batch for one zone from the server and stores it locally. RetrieveAllAds posts
 * the property id, a client version, a screen size class and the zone id to the batch endpoint. It
 * parses the reply into Batch, Zone and Content objects, then writes zone, content and
 * zone–content rows through DatabaseManager. It also keeps the reply's Set-Cookie value per zone
 * in the "Session" preferences, which later impression calls read. When the request fails,
 * areAdsDownloaded decides from stored content whether the caller is still told to show ads.
 */
package com.welrelia.adbreakfast.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.CookieSyncManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.adbreakfast.controller.Utils;
import com.welrelia.adbreakfast.database.DatabaseManager;
import com.welrelia.adbreakfast.database.entities.Batch;
import com.welrelia.adbreakfast.database.entities.Content;
import com.welrelia.adbreakfast.database.entities.Zone;

/**
 * Sends batch requests for ads and stores the zones and contents of the response.
 */
public class ServerGetAds {
    /**
     * Response keys. The batch is read as {batchId, zones:[{id, content:[{id, content,
     * contentType, targetURL, interval}]}]}, so "content" names both the zone's array and each
     * item's body string.
     */
    static String JSON_KEY_BATCHID = "batchId";
    static String JSON_KEY_ZONES = "zones";
    static String JSON_KEY_ZONESINTERVAL = "interval";
    static String JSON_KEY_CONTENT = "content";
    static String JSON_KEY_CONTENTTYPE = "contentType";
    static String JSON_KEY_ID = "id";
    static String JSON_KEY_targetURL = "targetURL";

    /**
     * Requests the batch for one zone and stores its zones and contents, with the session cookie
     * under each zone. onResponse runs after any non-failed request. After a failed one it runs,
     * on the main thread, only if ads for zoneId are already stored.
     */
    public static void RetrieveAllAds(final Runnable onResponse, String propId, final String zoneId, final Context context) {

        String URL = ServerManager.urlBase + "/items/batch";

        JsonObject json = new JsonObject();
        json.addProperty("propId", propId);
        json.addProperty("clientVer", "1.0a");

        // get size
        String size = "2";
        // The mask keeps only the size class. Large maps to "3", normal to "2" and small to "1";
        // extra large matches none of them and keeps the default "2".
        int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        if(screenSize== Configuration.SCREENLAYOUT_SIZE_LARGE)
        {
            size = "3";
        }
        else if(screenSize== Configuration.SCREENLAYOUT_SIZE_NORMAL)
        {
            size = "2";
        }
        else if(screenSize== Configuration.SCREENLAYOUT_SIZE_SMALL)
        {
            size = "1";
        }

        // Below KitKat the class is forced to "1", so a large tablet on API 18 sends "1" rather
        // than "3".
        if (Build.VERSION.SDK_INT <  Build.VERSION_CODES.KITKAT)
        {
            size = "1";
        }

        json.addProperty("pdm", size);
        if (Utils.showLog)Log.i(Utils.tag, "size used " + size);

        JsonArray jsonArray = new JsonArray();
        jsonArray.add(new JsonPrimitive(zoneId));

        // The finished body looks like {"propId":"p","clientVer":"1.0a","pdm":"2","zones":["z1"]}.
        json.add("zones", jsonArray);

        if (Utils.showLog) Log.i(Utils.tag, "json retrieve " + json.toString());

        try{
            // Creates the CookieSyncManager singleton that ServerManager.setCookieForRequest later
            // fetches with getInstance. getInstance throws if this call has not run first.
            CookieSyncManager.createInstance(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        Ion.with(context).load(URL).setJsonObjectBody(json).asJsonObject().withResponse().setCallback(new FutureCallback<Response<JsonObject>>() {
            @Override
            public void onCompleted(final Exception e, Response<JsonObject> result) {

                if(e!=null)
                {
                    if (Utils.showLog)
                        Log.i(Utils.tag, "retrieve prerequisites unsuccessful");
                    if (Utils.showLog)
                        Log.i(Utils.tag,"are there any availabel ads?");

                    // check if ads available
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            if(areAdsDownloaded(context,zoneId))
                            {
                                // signal banner that retrieve successful
                                if (Utils.showLog)
                                    Log.i(Utils.tag, "there are backup ads to show");
                                onResponse.run();
                            }
                            else
                            {
                                if (Utils.showLog)
                                    Log.i(Utils.tag, "no ads to show");
                            }
                        }
                    });
                    return;
                }
                // The status code is not checked. Any response without an exception counts as
                // success; a body that is not a batch stores nothing and the stored ads are shown.
                try {
                    // The whole reply is parsed into objects before the database is opened, so a
                    // missing key or wrong type throws here and nothing is written.
                    JsonObject body = result.getResult();
                    Batch batch = new Batch(body.get(JSON_KEY_BATCHID).getAsString());
                    for (JsonElement zoneElement : body.getAsJsonArray(JSON_KEY_ZONES)) {
                        JsonObject zoneJson = zoneElement.getAsJsonObject();
                        // The zone table keeps no interval; each content carries its own.
                        Zone zone = new Zone(zoneJson.get(JSON_KEY_ID).getAsString(), 0);
                        for (JsonElement contentElement : zoneJson.getAsJsonArray(JSON_KEY_CONTENT)) {
                            JsonObject c = contentElement.getAsJsonObject();
                            zone.addContent(new Content(c.get(JSON_KEY_ID).getAsString(), c.get(JSON_KEY_CONTENT).getAsString(),
                                    c.get(JSON_KEY_CONTENTTYPE).getAsString(), c.get(JSON_KEY_targetURL).getAsString(),
                                    c.get(JSON_KEY_ZONESINTERVAL).getAsInt()));
                        }
                        batch.addZone(zone);
                    }
                    DatabaseManager db = Utils.getDatabaseManager(context);
                    db.open();
                    // Session cookies are keyed by zone id, so ServerManager.setCookieForRequest
                    // can restore the cookie for the zone an impression belongs to.
                    SharedPreferences.Editor session = context.getSharedPreferences("Session", Context.MODE_PRIVATE).edit();
                    for (Zone zone : batch.getZones()) {
                        db.insertZoneRecord(zone.getId(), batch.getId());
                        for (Content content : zone.getContents()) {
                            db.insertContentRecord(content.getId(), zone.getId(), content.getContent(),
                                    content.getContentType(), content.getTargetURL(), content.getInterval());
                            db.insertRelationZoneContent(zone.getId(), content.getId());
                        }
                        session.putString(zone.getId(), result.getHeaders().getHeaders().get("Set-Cookie"));
                    }
                    db.close();
                    // apply queues the preference write asynchronously, once every zone's cookie
                    // has been put.
                    session.apply();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                onResponse.run();
            }
        });

    }

    /**
     * Returns true only when at least one content row is linked to zoneId. Any database error
     * yields false, so an error reads as "no ads".
     */
    public static Boolean areAdsDownloaded(Context context,String zoneId) {

        boolean areadsdownloaded = false;

        try {
            DatabaseManager db = Utils.getDatabaseManager(context);
            db.open();
            areadsdownloaded = !db.getAllContentsForZone(zoneId).isEmpty();

            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return  areadsdownloaded;
    }
}
