/*
 * Stand-in for the ad API server of the adbreakfast banner library
 * (com.welrelia.adbreakfast.server.ServerManager), which cannot be had here. It hands out the
 * ads of the requested zones from adzones.json with a session cookie, records impressions and
 * clicks in memory, answers impressions with the zone's expired ads, redirects clicks to the
 * advertiser's page and serves plain placeholder banner images.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AdServer {

    /** Path of the API on this server: the app's urlBase is the origin followed by it. */
    private static final String API = "/api/v1/clients";

    private static final String COOKIE = "adsession";

    private static final Color BANNER_COLOUR = new Color(0x29, 0x80, 0xB9);

    private final HttpServer server;
    private final JsonArray properties;

    private final List<Impression> impressions = new ArrayList<Impression>();
    private final List<Click> clicks = new ArrayList<Click>();

    static class Impression {
        String session;
        String zoneId;
        String contentId;
        long time;
    }

    static class Click {
        String session;
        String zoneId;
        String contentId;
        long time;
    }

    private AdServer(int port) throws IOException {
        properties = Http.readData("adzones.json").getAsJsonArray();
        server = Http.createServer(port, "ad-api");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    Http.sendJson(exchange, 500, Http.json("error", "Server error: " + e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one). */
    public static AdServer start(int port) throws IOException {
        return new AdServer(port);
    }

    /** The value for the system property adbreakfast.server, e.g. "http://127.0.0.1:PORT/api/v1/clients". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + API;
    }

    public void stop() {
        Http.stopServer(server);
    }

    /** Test hook: impressions recorded so far. */
    public synchronized int impressionCount() {
        return impressions.size();
    }

    /** Test hook: the session cookie of the last click counted, or null. */
    public synchronized String lastClickSession() {
        return clicks.isEmpty() ? null : clicks.get(clicks.size() - 1).session;
    }

    /** Test hook: how long (ms) each impression batch waits before it is read and answered. */
    public volatile long batchDelay;

    /** Test hook: clicks counted so far. */
    public synchronized int clickCount() {
        return clicks.size();
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/images/ad/") && path.endsWith(".png")) {
            String id = path.substring("/images/ad/".length(), path.length() - 4);
            if (findAd(id) == null) {
                Http.send(exchange, 404, "text/plain; charset=utf-8", "No such image".getBytes(StandardCharsets.UTF_8));
            } else {
                Http.send(exchange, 200, "image/png", Http.png(BANNER_COLOUR, 640, 100));
            }
            return;
        }
        if (path.startsWith(API + "/click/")) {
            synchronized (this) {
                click(exchange, path.substring((API + "/click/").length()));
            }
            return;
        }
        if (path.equals(API + "/impression/batch") && batchDelay > 0) {
            try {
                Thread.sleep(batchDelay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        JsonObject body = Http.readJson(exchange);
        if (body == null) {
            Http.sendJson(exchange, 400, Http.json("error", "The request body must be a JSON object"));
            return;
        }
        synchronized (this) {
            if (path.equals(API + "/items/batch")) {
                batch(exchange, body);
            } else if (path.equals(API + "/impression")) {
                impression(exchange, body);
            } else if (path.equals(API + "/impression/batch")) {
                impressionBatch(exchange, body);
            } else {
                Http.sendJson(exchange, 404, Http.json("error", "No such service: " + path));
            }
        }
    }

    /**
     * {"propId", "clientVer", "pdm", "zones": [zoneId…]} → the running ads of those zones of the
     * property, with a session cookie.
     */
    private void batch(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject property = find(properties, Http.str(body, "propId"));
        JsonElement zoneIds = body.get("zones");
        if (property == null || zoneIds == null || !zoneIds.isJsonArray()) {
            Http.sendJson(exchange, 404, Http.json("error", "Unknown property or no zones"));
            return;
        }
        String origin = Http.origin(exchange);
        long now = System.currentTimeMillis();
        JsonArray zonesOut = new JsonArray();
        for (JsonElement zoneId : zoneIds.getAsJsonArray()) {
            JsonObject zone = find(property.getAsJsonArray("zones"), zoneId.getAsString());
            if (zone == null) {
                continue;
            }
            JsonArray content = new JsonArray();
            for (JsonElement element : zone.getAsJsonArray("ads")) {
                JsonObject ad = element.getAsJsonObject();
                if (ad.get("startDate").getAsLong() > now || ad.get("endDate").getAsLong() <= now) {
                    continue;
                }
                String id = Http.str(ad, "id");
                content.add(Http.json(
                        "id", id,
                        "content", origin + "/images/ad/" + id + ".png",
                        "contentType", Http.str(ad, "contentType"),
                        "targetURL", origin + API + "/click/" + id + "?zone=" + Http.str(zone, "id"),
                        // The app keeps intervals in milliseconds.
                        "interval", ad.get("intervalSeconds").getAsInt() * 1000));
            }
            zonesOut.add(Http.json("id", Http.str(zone, "id"), "content", content));
        }
        String session = session(exchange);
        if (session == null) {
            session = UUID.randomUUID().toString().replace("-", "");
        }
        exchange.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Path=" + API);
        Http.sendJson(exchange, 200, Http.json("batchId", UUID.randomUUID().toString(), "zones", zonesOut));
    }

    /** {"<zoneId>": "<contentId>"} → records it; answers {"expired": [ids of the zone's ads past their end]}. */
    private void impression(HttpExchange exchange, JsonObject body) throws IOException {
        List<Impression> recorded = new ArrayList<Impression>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            String contentId = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : null;
            if (contentId == null || findAd(entry.getKey(), contentId) == null) {
                Http.sendJson(exchange, 400, Http.json("error", "Unknown zone or ad: " + entry.getKey()));
                return;
            }
            recorded.add(impression(exchange, entry.getKey(), contentId, System.currentTimeMillis()));
        }
        if (recorded.isEmpty()) {
            Http.sendJson(exchange, 400, Http.json("error", "No impression given"));
            return;
        }
        impressions.addAll(recorded);
        Http.sendJson(exchange, 200, Http.json("expired", expired(body)));
    }

    /**
     * {"<zoneId>": [["<contentId>", seconds]…], "submitTime": seconds} → records them all;
     * answers like a single impression.
     */
    private void impressionBatch(HttpExchange exchange, JsonObject body) throws IOException {
        List<Impression> recorded = new ArrayList<Impression>();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (entry.getKey().equals("submitTime")) {
                continue;
            }
            if (!entry.getValue().isJsonArray()) {
                Http.sendJson(exchange, 400, Http.json("error", "Impressions of " + entry.getKey() + " must be a list"));
                return;
            }
            for (JsonElement item : entry.getValue().getAsJsonArray()) {
                JsonArray pair = item.isJsonArray() ? item.getAsJsonArray() : null;
                if (pair == null || pair.size() != 2 || findAd(entry.getKey(), pair.get(0).getAsString()) == null) {
                    Http.sendJson(exchange, 400, Http.json("error", "Bad impression in zone " + entry.getKey()));
                    return;
                }
                long time = (long) (pair.get(1).getAsDouble() * 1000);
                recorded.add(impression(exchange, entry.getKey(), pair.get(0).getAsString(), time));
            }
        }
        impressions.addAll(recorded);
        Http.sendJson(exchange, 200, Http.json("expired", expired(body)));
    }

    private Impression impression(HttpExchange exchange, String zoneId, String contentId, long time) {
        Impression impression = new Impression();
        impression.session = session(exchange);
        impression.zoneId = zoneId;
        impression.contentId = contentId;
        impression.time = time;
        return impression;
    }

    /** click/<contentId>?zone=<zoneId>: counts the click and sends the browser to the advertiser. */
    private void click(HttpExchange exchange, String contentId) throws IOException {
        String zoneId = Http.query(exchange).get("zone");
        JsonObject ad = zoneId == null ? findAd(contentId) : findAd(zoneId, contentId);
        if (ad == null) {
            Http.sendJson(exchange, 404, Http.json("error", "No such ad"));
            return;
        }
        Click click = new Click();
        click.session = session(exchange);
        click.zoneId = zoneId;
        click.contentId = contentId;
        click.time = System.currentTimeMillis();
        clicks.add(click);
        Http.redirect(exchange, Http.str(ad, "advertiserUrl"));
    }

    /** Ids of the ads past their end in the zones named by the request's keys. */
    private JsonArray expired(JsonObject body) {
        JsonArray expired = new JsonArray();
        long now = System.currentTimeMillis();
        for (JsonElement property : properties) {
            for (JsonElement zone : property.getAsJsonObject().getAsJsonArray("zones")) {
                if (!body.has(Http.str(zone.getAsJsonObject(), "id"))) {
                    continue;
                }
                for (JsonElement ad : zone.getAsJsonObject().getAsJsonArray("ads")) {
                    if (ad.getAsJsonObject().get("endDate").getAsLong() <= now) {
                        expired.add(Http.str(ad.getAsJsonObject(), "id"));
                    }
                }
            }
        }
        return expired;
    }

    /** The session from the Cookie request header, as a server reads it. */
    private static String session(HttpExchange exchange) {
        List<String> headers = new ArrayList<String>();
        if (exchange.getRequestHeaders().get("Cookie") != null) {
            headers.addAll(exchange.getRequestHeaders().get("Cookie"));
        }
        for (String header : headers) {
            for (String part : header.split(";")) {
                String[] pair = part.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(COOKIE) && !pair[1].isEmpty()) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    private JsonObject findAd(String zoneId, String contentId) {
        for (JsonElement property : properties) {
            JsonObject zone = find(property.getAsJsonObject().getAsJsonArray("zones"), zoneId);
            JsonObject ad = zone == null ? null : find(zone.getAsJsonArray("ads"), contentId);
            if (ad != null) {
                return ad;
            }
        }
        return null;
    }

    private JsonObject findAd(String contentId) {
        for (JsonElement property : properties) {
            for (JsonElement zone : property.getAsJsonObject().getAsJsonArray("zones")) {
                JsonObject ad = find(zone.getAsJsonObject().getAsJsonArray("ads"), contentId);
                if (ad != null) {
                    return ad;
                }
            }
        }
        return null;
    }

    /** The member of the list whose "id" is the given one. */
    private static JsonObject find(JsonArray list, String id) {
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }
}
