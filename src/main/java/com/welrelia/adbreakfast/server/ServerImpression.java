/*
 * Reports ad impressions to the server, either one at a time as they happen or in batches of
 * impressions stored while offline. recordImpressionOnline posts a single zone-to-content pair
 * and, on a 200 reply, hands the list of expired ad ids to an ImpressionResponse; any other
 * outcome increments an offline counter through DatabaseManager. recordImpressionOffline runs on
 * its own thread and sends one request per zone holding that zone's stored impressions, deleting
 * them when the server answers 200 or 400. The Banner.isUploadingOfflineImpressions flag, the
 * static count and allowNewOfflineImpressions keep a second upload pass from starting until the
 * zones of the current one have finished.
 */
package com.welrelia.adbreakfast.server;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.welrelia.adbreakfast.Banner;
import com.welrelia.adbreakfast.controller.Utils;
import com.welrelia.adbreakfast.database.DatabaseManager;
import com.welrelia.adbreakfast.database.entities.Impression;
import com.welrelia.adbreakfast.database.entities.Zone;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ServerImpression {

    public static void recordImpressionOnline(final Context context, final String zoneId, final String contentId, final ImpressionResponse responseEvent) {

        final String URL = ServerManager.urlBase + "/impression";

        JsonObject json = new JsonObject();
        // The zone id is the key, e.g. {"z1":"c9"} for content c9 shown in zone z1.
        json.addProperty(zoneId,contentId);

        // set cookie for request
        ServerManager.setCookieForRequest(context,zoneId);

        Ion.with(context).load(URL).setJsonObjectBody(json).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {

                // exception online record
                if(e!=null)
                {
                    // increment offline impression
                    if (Utils.showLog)Log.i(Utils.tag,"exception record online impression: increment offline impression");
                    // A network error keeps the impression locally, where recordImpressionOffline
                    // can pick it up and send it later.
                    DatabaseManager.incrementOfflineImpression(context, zoneId, contentId);
                    return;
                }

                if(result!=null)
                {
                    // successful record online
                    if(result.getHeaders().code()==200)
                    {
                        if (Utils.showLog)Log.i(Utils.tag, "record impression online successful for zone: " + zoneId + " contentId: " + contentId);
                        // pacing stuff
                        if (Utils.showLog)Log.i(Utils.tag, "server call response pacing: " + result.getResult().toString());

                        ArrayList<String> listAdIds = new ArrayList<String>();

                        // pacing
                        try {
                            Gson gson = new Gson();
                            // Gson fills the expired field from a reply such as
                            // {"expired":["c2","c5"]}. A reply that cannot be read leaves
                            // listAdIds as the empty list created above.
                            ReceiptImpression receiptExpire = gson.fromJson(result.getResult(), ReceiptImpression.class);

                            listAdIds = receiptExpire.expired;
                        } catch (Exception e1) {


                        }

                        // This is the only place responseEvent is called, so a caller gets no
                        // callback when the impression was stored offline instead.
                        responseEvent.getResponse(listAdIds);

                    }

                    else {
                        // failed online record
                        // increment offline impression
                        try {
                            if (Utils.showLog)
                                Log.i(Utils.tag, "record impression online unsuccessful: increment offline impression. Error: " + result.getHeaders().code() + " for zone: " + zoneId + " contentId: " + contentId);
                        }
                        catch (Exception e1){e1.printStackTrace();}

                        // Any status other than 200, including 4xx, keeps the impression for a
                        // later batch upload.
                        DatabaseManager.incrementOfflineImpression(context, zoneId, contentId);
                    }

                }
                else{

                    if (Utils.showLog)Log.i(Utils.tag, "record impression online unsuccessful: increment offline impression");
                    DatabaseManager.incrementOfflineImpression(context, zoneId, contentId);
                }
            }
        });


    }

    /**
     * Shape of the 200 reply body read by Gson. Only the list of expired ad ids is used.
     */
    private class ReceiptImpression{
        private
        ArrayList<String> expired;
    }

    /**
     * Zones finished in the current upload pass. It is compared with the zone count to decide when
     * the upload flag may be cleared.
     */
    static int count = 0;

    public static void recordImpressionOffline(final Context context){

        try {
            // While a pass is running, further calls do nothing. The flag is cleared by
            // allowNewOfflineImpressions, or directly when there is nothing to send.
            if (!Banner.isUploadingOfflineImpressions) {
                Banner.isUploadingOfflineImpressions = true;
                // The loop below reads the database and sleeps one second per zone, so it runs on
                // its own thread.
                new Thread() {
                    public void run() {

                        String URL = ServerManager.urlBase + "/impression/batch";

                        ArrayList<Impression> listImpression = DatabaseManager.getImpresssionToSend(context);
                        DatabaseManager db = Utils.getDatabaseManager(context);
                        db.open();
                        final ArrayList<Zone> listZones = db.getAllZones();
                        db.close();

                        DecimalFormat df = new DecimalFormat("#.000000");

                        // Submit time is in seconds, truncated to six decimals. For example,
                        // 1234500 ms becomes 1234.500000.
                        double time = (System.currentTimeMillis() / 1000.0);
                        BigDecimal bdSubmitTime = new BigDecimal(time);
                        bdSubmitTime = bdSubmitTime.setScale(6, BigDecimal.ROUND_DOWN);


                        // record impression offline
                        if (listImpression.size() > 0) {
                            if (Utils.showLog)
                                Log.i(Utils.tag, "Offline impressions exists: " + listImpression.size());

                            // With impressions but no zones, the loop below does nothing, so the
                            // flag is cleared here.
                            if (listZones.size() == 0)
                                Banner.isUploadingOfflineImpressions = false;

                            // Resets the counter for this pass. allowNewOfflineImpressions counts
                            // up to listZones.size().
                            count = 0;
                            // upload for each zoneId
                            for (final Zone zone : listZones) {

                                // A new object is built per zone, so each request carries one
                                // zone, e.g.
                                // {"z1":[["c9",1234.500000],["c2",1240.000000]],"submitTime":1300.000000}.
                                JsonObject json = new JsonObject();

                                JsonArray jsonContent = new JsonArray();
                                boolean zoneHasImpression = listImpression.size() > 0;
                                // Latest timestamp sent for this zone; rows stored after it stay.
                                double sentUpTo = 0;

                                for (int j = 0; j < listImpression.size(); j++) {

                                    JsonArray jsonArrayAds = new JsonArray();

                                    // Impressions of other zones are skipped here and wait for
                                    // their own zone's turn. Rows whose zone is not in listZones
                                    // are not sent in this pass.
                                    if (listImpression.get(j).getZoneId().equals(zone.getId())) {
                                        jsonArrayAds.add(new JsonPrimitive(listImpression.get(j).getContentId()));

                                        BigDecimal bdImpression = new BigDecimal(listImpression.get(j).getTimestamp());
                                        bdImpression = bdImpression.setScale(6, BigDecimal.ROUND_DOWN);
                                        jsonArrayAds.add(new JsonPrimitive(bdImpression));

                                        jsonContent.add(jsonArrayAds);
                                        // For rows at 1234.5 and 1240.0 this ends at 1240.0, so a
                                        // row stored at 1241.0 while the request is in flight
                                        // survives the delete.
                                        sentUpTo = Math.max(sentUpTo, listImpression.get(j).getTimestamp());
                                    }
                                }

                                zoneHasImpression = jsonContent.size() > 0;
                                // Copied into a final local so the callback below can capture it.
                                final double clearUpTo = sentUpTo;

                                if (zoneHasImpression) {

                                    json.add(zone.getId(), jsonContent);
                                    json.addProperty("submitTime", bdSubmitTime);

                                    try {
                                        // Sleeping on this worker thread spaces the per-zone
                                        // requests about one second apart. An interruption lands
                                        // in the catch below, which counts the zone as finished.
                                        sleep(1000);

                                        // upload impressions
                                        if (Utils.showLog)
                                            Log.i(Utils.tag, "clear all offline impression " + json);
                                        // set cookie for request
                                        ServerManager.setCookieForRequest(context,zone.getId());
                                        // Ion runs the request asynchronously, so the loop moves
                                        // on to the next zone while this one is still in flight.
                                        Ion.with(context).load(URL).setJsonObjectBody(json).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                                            @Override
                                            public void onCompleted(Exception e, Response<String> result) {

                                                if (Utils.showLog)Log.i(Utils.tag, "uploading offline impressions completed ");

                                                if ((e == null) && (result != null)) {
                                                    DatabaseManager db = Utils.getDatabaseManager(context);
                                                    db.open();

                                                    // A 200 or a 400 deletes the sent rows, so a batch
                                                    // the server rejects as a bad request is not sent
                                                    // again. Any other code keeps the rows for a later
                                                    // pass.
                                                    if (result.getHeaders().code() == 200) {
                                                        // clear impressions
                                                        if (Utils.showLog)
                                                            Log.i(Utils.tag, "record impression offline successful");
                                                        db.clearAllImpressionsForZone(zone.getId(), clearUpTo);
                                                    } else if (result.getHeaders().code() == 400) {
                                                        // clear impressions
                                                        if (Utils.showLog)
                                                            Log.i(Utils.tag, "record impression offline unsuccessful but cleared all offline impressions: bad request");
                                                        db.clearAllImpressionsForZone(zone.getId(), clearUpTo);
                                                    } else {
                                                        try {
                                                            if (Utils.showLog)
                                                                Log.i(Utils.tag, "record impression offline unsuccessful: " + result.getHeaders().code());
                                                        }
                                                        catch (Exception e1)
                                                        {
                                                            if (Utils.showLog)Log.i(Utils.tag, "record impression offline unsuccessful. No header code");
                                                        }
                                                    }


                                                    db.close();
                                                    // Every path for a zone ends here, so the flag is
                                                    // cleared once every zone has finished.
                                                    allowNewOfflineImpressions(listZones.size());
                                                } else {

                                                    if (Utils.showLog)
                                                        Log.i(Utils.tag, "record impression offline unsuccessful Exception or Result==null");

                                                    // A network failure keeps the rows but still counts
                                                    // the zone as finished, so the flag can be cleared.
                                                    allowNewOfflineImpressions(listZones.size());
                                                }

                                            }
                                        });
                                    } catch (Exception e) {

                                        allowNewOfflineImpressions(listZones.size());

                                        e.printStackTrace();
                                        if (Utils.showLog)
                                            Log.i(Utils.tag, "record impression offline unsuccessful");
                                    }
                                }
                                else
                                    allowNewOfflineImpressions(listZones.size());

                            }

                        } else {
                            // With nothing stored, the flag is released without sending any
                            // request.
                            Banner.isUploadingOfflineImpressions = false;
                            if (Utils.showLog)
                                Log.i(Utils.tag, "no offline impressions");
                        }
                    }
                }.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts one more zone finished and clears the upload flag when count has reached listSize.
     */
    private static synchronized void allowNewOfflineImpressions(int listSize){
        // Synchronized because the worker thread and the request callbacks may call it from
        // different threads. With three zones, count goes 1, 2, 3 and the flag clears on the third
        // call; because of >=, any later call clears it too.
        if(++count>=listSize)
            Banner.isUploadingOfflineImpressions = false;
    }

    /**
     * Callback for recordImpressionOnline. getResponse receives the expired ad ids from a 200
     * reply, and its return value is not read by this class.
     */
    public static abstract class ImpressionResponse {
        public abstract ArrayList<String> getResponse(ArrayList<String> listAdIds);
    }
}
