/*
 * Stand-in for the app's reader API server (BaseServerManager.getServerURL(), also used by
 * CommentServerManager), which cannot be had here. It answers every request the app sends, from
 * the JSON files in the data folder (brands, publications, stores, adverts, texts, app info, the
 * seed users and comments); sessions, users, likes, comments and notification preferences then
 * live in memory. It also serves the PDF downloads (signed and token-checked, then redirected to
 * the file), the advert pages and plain placeholder images for covers, thumbnails and adverts.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ReaderServer {

    /** The app's server_base_name: every API path ends with it. */
    private static final String BASE_NAME = "promoking";

    private static final Color COVER_COLOUR = new Color(0xE6, 0x7E, 0x22);
    private static final Color THUMBNAIL_COLOUR = new Color(0x16, 0xA0, 0x85);
    private static final Color ADVERT_COLOUR = new Color(0x8E, 0x44, 0xAD);

    private static final Pattern PDF_PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

    /** How long the file address handed out by a download redirect stays valid. */
    private static final long GRANT_MILLIS = 10 * 60 * 1000L;

    private final HttpServer server;

    private final JsonObject app;
    private final JsonObject texts;
    private final List<JsonObject> brands = new ArrayList<JsonObject>();
    private final List<JsonObject> publications = new ArrayList<JsonObject>();
    private final List<JsonObject> stores = new ArrayList<JsonObject>();
    private final List<JsonObject> adverts = new ArrayList<JsonObject>();
    private final Map<String, byte[]> pdfFiles = new HashMap<String, byte[]>();
    private final String signingKey;
    private final long tokenLifetime;
    private volatile int pageSize;
    private final int commentPageSize;

    private volatile String startMessage;
    private volatile String minimumVersion;

    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    private final Map<Integer, Set<Integer>> likes = new HashMap<Integer, Set<Integer>>();
    private final Map<Integer, Integer> shares = new HashMap<Integer, Integer>();
    private final List<Comment> comments = new ArrayList<Comment>();
    private final Map<String, Set<String>> notificationBrands = new HashMap<String, Set<String>>();
    private final Map<String, Grant> grants = new HashMap<String, Grant>();
    private final Map<String, Integer> refusals = new HashMap<String, Integer>();
    private final Map<String, JsonObject> refusalBodies = new HashMap<String, JsonObject>();
    /** Test hooks: store info leaves out business hours; content/ answers with the file itself. */
    private boolean storesWithoutHours;
    private boolean directDownloads;
    /** The purchase and subscription receipts sent for validation (all refused). */
    private final List<JsonObject> receipts = new ArrayList<JsonObject>();
    /** The path of every request, in the order they came. */
    private final List<String> requestedPaths = Collections.synchronizedList(new ArrayList<String>());
    /** Guards downloadsHeld; file answers wait on it while downloads are held. */
    private final Object downloadHold = new Object();
    private boolean downloadsHeld;
    private int nextUserId;
    private int nextCommentId;

    static class Session {
        String token;
        Integer userId;
        String appVersion;
        long expiresAt;
    }

    /** A user account; seeded from users.json, the rest made by sign-up and Facebook login. */
    static class User {
        int id;
        String email;
        String password;
        String facebookId;
        String firstName;
        String lastName;
        String mobile;
        String address1;
        String address2;
        String town;
        String country;
        String dateOfBirth;
        String gender;
        boolean requireNewPassword;
    }

    /** A comment on a publication; seeded from comments.json. A deleted comment keeps its deletion time. */
    static class Comment {
        int id;
        int publicationId;
        int userId;
        String comment;
        String rating;
        long creationDate;
        Long deletedAt;
        Set<String> reportedBy = new HashSet<String>();
    }

    /** The right to fetch one PDF file, handed out by a valid download request. */
    static class Grant {
        String file;
        long expiresAt;
    }

    private ReaderServer(int port) throws IOException {
        app = Http.readData("app.json").getAsJsonObject();
        texts = Http.readData("texts.json").getAsJsonObject();
        startMessage = Http.str(app, "startMessage");
        minimumVersion = Http.str(app, "minimumVersion");
        signingKey = Http.str(app, "signingKey");
        tokenLifetime = app.get("tokenLifetimeMinutes").getAsLong() * 60 * 1000L;
        pageSize = app.get("pageSize").getAsInt();
        commentPageSize = app.get("commentPageSize").getAsInt();

        addAll(brands, Http.readData("brands.json").getAsJsonArray());
        Collections.sort(brands, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Integer.compare(a.get("listingOrder").getAsInt(), b.get("listingOrder").getAsInt());
            }
        });
        addAll(publications, Http.readData("publications.json").getAsJsonArray());
        // Newest first: the order of every publication list.
        Collections.sort(publications, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("startDate").getAsLong(), a.get("startDate").getAsLong());
            }
        });
        addAll(stores, Http.readData("stores.json").getAsJsonArray());
        addAll(adverts, Http.readData("adverts.json").getAsJsonArray());
        File[] files = new File(Http.dataDir(), "pdf").listFiles();
        if (files != null) {
            for (File file : files) {
                pdfFiles.put(file.getName(), Files.readAllBytes(file.toPath()));
            }
        }

        List<User> seedUsers = Http.GSON.fromJson(Http.readData("users.json"), new TypeToken<List<User>>() {
        }.getType());
        for (User user : seedUsers) {
            users.put(user.id, user);
            nextUserId = Math.max(nextUserId, user.id);
        }
        List<Comment> seedComments = Http.GSON.fromJson(Http.readData("comments.json"), new TypeToken<List<Comment>>() {
        }.getType());
        for (Comment comment : seedComments) {
            comments.add(comment);
            nextCommentId = Math.max(nextCommentId, comment.id);
        }

        server = Http.createServer(port, "reader-api");
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    requestedPaths.add(exchange.getRequestURI().getPath());
                    route(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    Http.sendJson(exchange, 500, error(500, "Server error: " + e));
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1 at the port (0: a free one). */
    public static ReaderServer start(int port) throws IOException {
        return new ReaderServer(port);
    }

    /** The value for the system property promoking.server, e.g. "http://127.0.0.1:PORT/". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        Http.stopServer(server);
    }

    /** Test hook: the start message (HTML) sent with the next session answers; "" for none. */
    public void setStartMessage(String message) {
        startMessage = message;
    }

    /** Test hook: the number of publications on a page of the list (app.json's pageSize at start). */
    public void setPageSize(int size) {
        pageSize = size;
    }

    /** Test hook: apps older than this version get hasUpdate true (forced update). */
    public void setMinimumVersion(String version) {
        minimumVersion = version;
    }

    /** Test hook: every token issued so far is expired, so the next request with it gets 403. */
    public synchronized void expireAllTokens() {
        for (Session session : sessions.values()) {
            session.expiresAt = 0;
        }
    }

    /**
     * Test hook: the next request to the module (e.g. "user/login/") is refused with the status, as
     * 403 for a session the server no longer accepts.
     */
    public synchronized void refuseNext(String module, int status) {
        refusals.put(module + BASE_NAME, status);
    }

    /** Test hook: as refuseNext, with this body instead of the usual meta error. */
    public synchronized void refuseNext(String module, int status, JsonObject body) {
        refuseNext(module, status);
        refusalBodies.put(module + BASE_NAME, body);
    }

    /** Test hook: store info answers leave out each store's business hours. */
    public synchronized void storesWithoutHours(boolean without) {
        storesWithoutHours = without;
    }

    /** Test hook: a download address answers with the file itself instead of a redirect. */
    public synchronized void directDownloads(boolean direct) {
        directDownloads = direct;
    }

    /** Test hook: the account of the email as the app gets it, with its password; null when none. */
    public synchronized JsonObject account(String email) {
        User user = userByEmail(email);
        if (user == null) {
            return null;
        }
        JsonObject account = userJson(user);
        account.addProperty("password", user.password);
        return account;
    }

    private void route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Integer refusal;
        JsonObject refusalBody;
        synchronized (this) {
            refusal = refusals.remove(path);
            refusalBody = refusalBodies.remove(path);
        }
        if (refusal != null) {
            Http.sendJson(exchange, refusal, refusalBody != null ? refusalBody : error(refusal, "The request was refused"));
            return;
        }
        Map<String, String> query = Http.query(exchange);
        String base = Http.origin(exchange) + "/";

        if (path.startsWith("images/")) {
            image(exchange, path);
            return;
        }
        if (path.startsWith("mauread/" + BASE_NAME + "/pages/")) {
            advertPage(exchange, path);
            return;
        }
        if (path.startsWith("text/")) {
            text(exchange, path);
            return;
        }
        if (path.startsWith("files/")) {
            file(exchange, path, query);
            return;
        }
        if (path.startsWith("content/")) {
            synchronized (this) {
                download(exchange, path, query, base);
            }
            return;
        }

        JsonObject body = Http.readJson(exchange);
        if (body == null) {
            Http.sendJson(exchange, 400, error(400, "The request body must be a JSON object"));
            return;
        }
        synchronized (this) {
            if (path.equals("session/init/" + BASE_NAME)) {
                sessionInit(exchange, body);
            } else if (path.equals("session/validate/" + BASE_NAME)) {
                sessionValidate(exchange, body);
            } else if (path.equals("user/login/" + BASE_NAME)) {
                login(exchange, body);
            } else if (path.equals("user/logout/" + BASE_NAME)) {
                logout(exchange, body);
            } else {
                // Everything else needs a live session.
                Session session = session(Http.str(body, "token"));
                if (session == null) {
                    Http.sendJson(exchange, 403, error(403, "The session is unknown or has expired"));
                    return;
                }
                User user = session.userId == null ? null : users.get(session.userId);
                sessionCall(exchange, path, query, base, body, session, user);
            }
        }
    }

    private void sessionCall(HttpExchange exchange, String path, Map<String, String> query, String base,
                             JsonObject body, Session session, User user) throws IOException {
        if (path.equals("brand/list/" + BASE_NAME)) {
            brandList(exchange, base);
        } else if (path.equals("publication/list/" + BASE_NAME)) {
            publicationList(exchange, path, null, query, base, user);
        } else if (path.equals("publication/list/brand/" + BASE_NAME)) {
            String brand = query.get("brand");
            publicationList(exchange, path, brand == null ? "" : brand, query, base, user);
        } else if (path.startsWith("publication/single/" + BASE_NAME + "/")) {
            singlePublication(exchange, path.substring(path.lastIndexOf('/') + 1), base, user);
        } else if (path.equals("store/info/" + BASE_NAME)) {
            storeInfo(exchange, query.get("brand"));
        } else if (path.equals("publication/like/" + BASE_NAME)) {
            like(exchange, body, user);
        } else if (path.equals("publication/share/" + BASE_NAME)) {
            share(exchange, body, session, user);
        } else if (path.equals("advert/list/" + BASE_NAME)) {
            advertList(exchange, base);
        } else if (path.equals("user/register/" + BASE_NAME)) {
            register(exchange, body, session, user);
        } else if (path.equals("user/password/forgot/" + BASE_NAME)) {
            forgotPassword(exchange, body);
        } else if (path.equals("user/password/change/" + BASE_NAME)) {
            changePassword(exchange, body, session, user);
        } else if (path.equals("user/notification/set/" + BASE_NAME)) {
            setNotificationPreferences(exchange, body, session, user);
        } else if (path.equals("user/notification/list/" + BASE_NAME)) {
            Http.sendJson(exchange, 200, ok(notificationPreferences(session, user)));
        } else if (path.equals("purchase/validate/" + BASE_NAME)
                || path.equals("subscription/validate/" + BASE_NAME)) {
            // No store receipt can be verified here, so every purchase and subscription is refused.
            receipts.add(body);
            Http.sendJson(exchange, 400, error(400, "The store receipt could not be verified"));
        } else if (path.equals("publication/comments/" + BASE_NAME)) {
            commentList(exchange, body, query, base, user);
        } else if (path.equals("publication/comment/add/" + BASE_NAME)) {
            addComment(exchange, body, user);
        } else if (path.equals("publication/comment/delete/" + BASE_NAME)) {
            deleteComment(exchange, body, user);
        } else if (path.equals("publication/comment/report/" + BASE_NAME)) {
            reportComment(exchange, body, session, user);
        } else {
            Http.sendJson(exchange, 404, error(404, "No such service: " + path));
        }
    }

    // Sessions

    private Session session(String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiresAt <= System.currentTimeMillis()) {
            return null;
        }
        session.expiresAt = System.currentTimeMillis() + tokenLifetime;
        return session;
    }

    private Session newSession(String appVersion) {
        Session session = new Session();
        session.token = UUID.randomUUID().toString().replace("-", "");
        session.appVersion = appVersion;
        session.expiresAt = System.currentTimeMillis() + tokenLifetime;
        sessions.put(session.token, session);
        return session;
    }

    private void sessionInit(HttpExchange exchange, JsonObject body) throws IOException {
        Session session = newSession(Http.str(body, "appVersion"));
        Http.sendJson(exchange, 200, ok(sessionData(session)));
    }

    private void sessionValidate(HttpExchange exchange, JsonObject body) throws IOException {
        Session session = session(Http.str(body, "token"));
        if (session == null) {
            Http.sendJson(exchange, 403, error(403, "The session is unknown or has expired"));
            return;
        }
        if (Http.str(body, "appVersion") != null) {
            session.appVersion = Http.str(body, "appVersion");
        }
        Http.sendJson(exchange, 200, ok(sessionData(session)));
    }

    private JsonObject sessionData(Session session) {
        boolean hasUpdate = session.appVersion != null && minimumVersion != null
                && compareVersions(session.appVersion, minimumVersion) < 0;
        JsonObject application = Http.json(
                "hasUpdate", hasUpdate,
                "message", startMessage == null ? "" : startMessage,
                "website", Http.str(app, "website"),
                "shareURL", Http.str(app, "shareURL"));
        return Http.json("token", session.token, "application", application);
    }

    /** Compares dotted versions number by number ("1.10" is newer than "1.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] y = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    // Texts, brands, publications, stores, adverts

    private void text(HttpExchange exchange, String path) throws IOException {
        // text/<name>/<base name>
        String[] parts = path.split("/");
        String value = parts.length == 3 && parts[2].equals(BASE_NAME) ? Http.str(texts, parts[1]) : null;
        if (value == null) {
            Http.sendJson(exchange, 404, error(404, "No such text"));
            return;
        }
        Http.sendJson(exchange, 200, ok(Http.json("value", value)));
    }

    private void brandList(HttpExchange exchange, String base) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject brand : brands) {
            String code = Http.str(brand, "code");
            JsonObject at3x = Http.json("url", base + "images/brand/" + code + ".png", "height", 96, "width", 96);
            JsonArray thumbnails = new JsonArray();
            thumbnails.add(Http.json("id", brand.get("brandId").getAsInt(), "type", "thumbnail",
                    "images", Http.json("at3x", at3x)));
            data.add(Http.json("code", code, "name", Http.str(brand, "name"), "thumbnailImages", thumbnails));
        }
        Http.sendJson(exchange, 200, ok(data));
    }

    /** One page of the publications, of one brand when brandCode is non-null. */
    private void publicationList(HttpExchange exchange, String path, String brandCode, Map<String, String> query,
                                 String base, User user) throws IOException {
        List<JsonObject> matching = new ArrayList<JsonObject>();
        for (JsonObject publication : publications) {
            if (brandCode == null || brandCode.equalsIgnoreCase(Http.str(publication, "brand"))) {
                matching.add(publication);
            }
        }
        int page = Math.max(1, parseInt(query.get("page"), 1));
        int from = Math.min((page - 1) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        JsonArray data = new JsonArray();
        for (JsonObject publication : matching.subList(from, to)) {
            data.add(publicationJson(publication, base, user));
        }
        boolean more = to < matching.size();
        String nextUrl = null;
        if (more) {
            nextUrl = base + path + "?" + (brandCode == null ? "" : "brand=" + encode(brandCode) + "&")
                    + "page=" + (page + 1);
        }
        JsonObject meta = Http.json("code", 200, "hasPaging", more, "nextUrl", nextUrl);
        Http.sendJson(exchange, 200, Http.json("meta", meta, "data", data));
    }

    private void singlePublication(HttpExchange exchange, String id, String base, User user) throws IOException {
        JsonObject publication = publication(parseInt(id, -1));
        if (publication == null) {
            Http.sendJson(exchange, 404, error(404, "No such publication"));
            return;
        }
        Http.sendJson(exchange, 200, ok(publicationJson(publication, base, user)));
    }

    private JsonObject publicationJson(JsonObject publication, String base, User user) {
        int id = publication.get("id").getAsInt();
        String file = Http.str(publication, "file");
        String sampleFile = Http.str(publication, "sampleFile");
        boolean canDownload = publication.get("canDownload").getAsBoolean();
        Set<Integer> likers = likers(id);
        String pagesOf = file != null ? file : sampleFile;

        String covers = base + "images/cover/" + id + "/";
        JsonObject images = Http.json(
                "small", Http.json("url", covers + "small.png", "width", 120, "height", 170),
                "medium", Http.json("url", covers + "medium.png", "width", 240, "height", 340),
                "large", Http.json("url", covers + "large.png", "width", 480, "height", 680));

        return Http.json(
                "id", id,
                "title", Http.str(publication, "title"),
                "description", Http.str(publication, "description"),
                "canDownload", canDownload,
                "canLike", user == null || !likers.contains(user.id),
                "requireSubscription", publication.has("requireSubscription")
                        && publication.get("requireSubscription").getAsBoolean(),
                "hasPush", false,
                "startDate", publication.get("startDate").getAsLong(),
                "rank", publications.indexOf(publication) + 1,
                "totalComments", liveComments(id).size(),
                "totalLikes", likers.size(),
                "pages", pagesOf == null ? 0 : pageCount(pagesOf),
                "fileSize", file == null ? null : String.format(Locale.US, "%.1f KB", pdf(file).length / 1024.0),
                "price", Http.str(publication, "price"),
                "brand", brandJson(brand(Http.str(publication, "brand"))),
                "categories", publication.get("categories"),
                "coverImage", Http.json("id", id, "images", images),
                "content", canDownload && file != null ? contentJson(base, "pdf", id, file) : null,
                "sample", sampleFile != null ? contentJson(base, "sample", id, sampleFile) : null);
    }

    private JsonObject brandJson(JsonObject brand) {
        return Http.json("brandId", brand.get("brandId").getAsInt(), "listingOrder", brand.get("listingOrder").getAsInt(),
                "code", Http.str(brand, "code"), "name", Http.str(brand, "name"));
    }

    /** Where a PDF is downloaded from; the app appends "?sig=" + sig and "&token=" + its token. */
    private JsonObject contentJson(String base, String kind, int id, String file) {
        return Http.json("url", base + "content/" + kind + "/" + id, "sig", signature(kind, id, file),
                "size", pdf(file).length);
    }

    private void storeInfo(HttpExchange exchange, String brandCode) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject store : stores) {
            if (brandCode == null || !brandCode.equalsIgnoreCase(Http.str(store, "brand"))) {
                continue;
            }
            JsonArray phones = new JsonArray();
            for (String key : new String[] {"phone1", "phone2"}) {
                if (Http.str(store, key) != null) {
                    phones.add(Http.json("phoneNumber", Http.str(store, key)));
                }
            }
            JsonObject brand = brand(Http.str(store, "brand"));
            JsonObject brandOut = brandJson(brand);
            brandOut.addProperty("id", brand.get("brandId").getAsInt());
            int id = store.get("id").getAsInt();
            data.add(Http.json(
                    "id", id,
                    "storeId", id,
                    "storeName", Http.str(store, "storeName"),
                    "street", Http.str(store, "street"),
                    "town", Http.str(store, "town"),
                    "phone1", Http.str(store, "phone1"),
                    "phone2", Http.str(store, "phone2"),
                    "fax", Http.str(store, "fax"),
                    "locationLatitude", store.get("locationLatitude").getAsDouble(),
                    "locationLongitude", store.get("locationLongitude").getAsDouble(),
                    "storePhones", phones,
                    "storeBusinessHours", storesWithoutHours ? null : store.get("storeBusinessHours"),
                    "brand", brandOut));
        }
        Http.sendJson(exchange, 200, ok(data));
    }

    private void advertList(HttpExchange exchange, String base) throws IOException {
        JsonArray data = new JsonArray();
        for (JsonObject advert : adverts) {
            int id = advert.get("id").getAsInt();
            String images = base + "images/advert/" + id + "/";
            JsonObject coverImage = Http.json("id", id, "images", Http.json(
                    "large", Http.json("url", images + "large.png", "width", 720, "height", 300),
                    "small", Http.json("url", images + "small.png", "width", 360, "height", 150)));
            data.add(Http.json(
                    "id", id,
                    "advertisementUrl", base + "mauread/" + BASE_NAME + "/pages/advert-" + id + ".html",
                    "timeInterval", advert.get("timeInterval").getAsInt(),
                    "coverImage", coverImage));
        }
        Http.sendJson(exchange, 200, ok(data));
    }

    private void advertPage(HttpExchange exchange, String path) throws IOException {
        Matcher m = Pattern.compile(".*/advert-(\\d+)\\.html").matcher(path);
        JsonObject advert = m.matches() ? advert(Integer.parseInt(m.group(1))) : null;
        if (advert == null) {
            Http.send(exchange, 404, "text/plain; charset=utf-8", "No such page".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + Http.str(advert, "title")
                + "</title></head><body>" + Http.str(advert, "pageHtml") + "</body></html>";
        Http.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private void like(HttpExchange exchange, JsonObject body, User user) throws IOException {
        if (user == null) {
            Http.sendJson(exchange, 401, error(401, "Log in to like a publication"));
            return;
        }
        JsonObject publication = publication(parseInt(Http.str(body, "publicationId"), -1));
        String action = Http.str(body, "likeAction");
        if (publication == null) {
            Http.sendJson(exchange, 404, error(404, "No such publication"));
            return;
        }
        if (action == null) {
            Http.sendJson(exchange, 400, error(400, "likeAction is missing"));
            return;
        }
        int id = publication.get("id").getAsInt();
        if (Boolean.parseBoolean(action)) {
            likers(id).add(user.id);
        } else {
            likers(id).remove(user.id);
        }
        Http.sendJson(exchange, 200, ok(Http.json("publicationId", id, "canLike", !likers(id).contains(user.id),
                "totalLikes", likers(id).size())));
    }

    private void share(HttpExchange exchange, JsonObject body, Session session, User user) throws IOException {
        if (user == null) {
            Http.sendJson(exchange, 401, error(401, "Log in to share a publication"));
            return;
        }
        JsonObject publication = publication(parseInt(Http.str(body, "publicationId"), -1));
        if (publication == null) {
            Http.sendJson(exchange, 404, error(404, "No such publication"));
            return;
        }
        int id = publication.get("id").getAsInt();
        shares.put(id, shares.containsKey(id) ? shares.get(id) + 1 : 1);
        Http.sendJson(exchange, 200, ok(Http.json("token", session.token, "user", userJson(user))));
    }

    // Accounts

    /** Email login (body "user") or Facebook login (body "userFacebook"); both bind a user to the session. */
    private void login(HttpExchange exchange, JsonObject body) throws IOException {
        JsonObject facebook = Http.obj(body, "userFacebook");
        JsonObject credentials = Http.obj(body, "user");
        User user;
        if (facebook != null) {
            String facebookId = Http.str(facebook, "facebookId");
            String facebookToken = Http.str(facebook, "facebookToken");
            // No Facebook token can be checked here: any id/token pair is taken, a missing one is refused.
            if (facebookId == null || facebookId.isEmpty() || facebookId.equals("null")
                    || facebookToken == null || facebookToken.isEmpty()) {
                Http.sendJson(exchange, 401, error(401, "Facebook login failed"));
                return;
            }
            user = null;
            for (User u : users.values()) {
                if (facebookId.equals(u.facebookId)) {
                    user = u;
                }
            }
            if (user == null) {
                user = new User();
                user.id = ++nextUserId;
                user.facebookId = facebookId;
                // Facebook's profile can't be read here; the user completes the details later.
                user.firstName = "Facebook user";
                users.put(user.id, user);
            }
        } else if (credentials != null) {
            user = userByEmail(Http.str(credentials, "email"));
            String password = Http.str(credentials, "password");
            if (user == null || user.password == null || !user.password.equals(password)) {
                Http.sendJson(exchange, 400, error(400, "Wrong email or password"));
                return;
            }
        } else {
            Http.sendJson(exchange, 400, error(400, "No credentials given"));
            return;
        }
        // A login opens a session of its own when the app's token is no longer valid.
        Session session = session(Http.str(body, "token"));
        if (session == null) {
            session = newSession(null);
        }
        session.userId = user.id;
        Http.sendJson(exchange, 200, ok(Http.json("token", session.token, "user", userJson(user))));
    }

    /** Ends the user's session and hands out a new anonymous one. */
    private void logout(HttpExchange exchange, JsonObject body) throws IOException {
        String token = Http.str(body, "token");
        Session old = token == null ? null : sessions.remove(token);
        Session session = newSession(old == null ? null : old.appVersion);
        Http.sendJson(exchange, 200, ok(Http.json("token", session.token)));
    }

    /** Sign-up from an anonymous session, profile update from a logged-in one (the app uses one URL). */
    private void register(HttpExchange exchange, JsonObject body, Session session, User user) throws IOException {
        JsonObject details = Http.obj(body, "user");
        if (details == null) {
            Http.sendJson(exchange, 400, error(400, "No user details given"));
            return;
        }
        String email = Http.str(details, "email");
        String password = Http.str(details, "password");
        if (user == null) {
            if (isEmpty(email) || isEmpty(password)) {
                Http.sendJson(exchange, 400, error(400, "Email and password are required"));
                return;
            }
            if (userByEmail(email) != null) {
                Http.sendJson(exchange, 400, error(400, "This email address is already registered"));
                return;
            }
            user = new User();
            user.id = ++nextUserId;
            user.email = email;
            user.password = password;
            users.put(user.id, user);
            session.userId = user.id;
        } else {
            if (!isEmpty(email) && !email.equalsIgnoreCase(user.email)) {
                if (userByEmail(email) != null) {
                    Http.sendJson(exchange, 400, error(400, "This email address is already registered"));
                    return;
                }
                user.email = email;
            }
            if (!isEmpty(password)) {
                user.password = password;
                user.requireNewPassword = false;
            }
        }
        if (!isEmpty(Http.str(details, "firstName"))) {
            user.firstName = Http.str(details, "firstName");
        }
        String mobile = Http.str(details, "mobile");
        if (isEmpty(mobile)) {
            mobile = Http.str(details, "phone");
        }
        if (!isEmpty(mobile)) {
            user.mobile = mobile;
        }
        if (!isEmpty(Http.str(details, "address1"))) {
            user.address1 = Http.str(details, "address1");
        }
        if (!isEmpty(Http.str(details, "address2"))) {
            user.address2 = Http.str(details, "address2");
        }
        if (!isEmpty(Http.str(details, "town"))) {
            user.town = Http.str(details, "town");
        }
        if (!isEmpty(Http.str(details, "country"))) {
            user.country = Http.str(details, "country");
        }
        Http.sendJson(exchange, 200, ok(Http.json("token", session.token, "user", userJson(user))));
    }

    private void forgotPassword(HttpExchange exchange, JsonObject body) throws IOException {
        String email = Http.str(Http.obj(body, "user"), "email");
        if (isEmpty(email)) {
            Http.sendJson(exchange, 400, error(400, "The email address is missing"));
            return;
        }
        if (userByEmail(email) == null) {
            Http.sendJson(exchange, 404, error(404, "No account is registered with this email address"));
            return;
        }
        // No mail goes out from here: the reset mail is logged instead.
        System.out.println("reader-api: password reset instructions mailed to " + email);
        Http.sendJson(exchange, 200, ok(Http.json("message",
                "Instructions to reset your password have been sent to " + email + ".")));
    }

    private void changePassword(HttpExchange exchange, JsonObject body, Session session, User user)
            throws IOException {
        if (user == null) {
            Http.sendJson(exchange, 401, error(401, "Log in to change the password"));
            return;
        }
        String password = Http.str(Http.obj(body, "user"), "password");
        if (isEmpty(password)) {
            Http.sendJson(exchange, 400, error(400, "The new password is missing"));
            return;
        }
        user.password = password;
        user.requireNewPassword = false;
        Http.sendJson(exchange, 200, ok(Http.json("token", session.token, "user", userJson(user))));
    }

    /** The user fields the app stores; absent values are left out (the app fails on JSON nulls). */
    private JsonObject userJson(User user) {
        JsonArray requireDetails = new JsonArray();
        String[][] required = {{"email", user.email}, {"firstName", user.firstName}, {"mobile", user.mobile},
                {"address1", user.address1}, {"town", user.town}};
        for (String[] field : required) {
            if (isEmpty(field[1])) {
                requireDetails.add(field[0]);
            }
        }
        return Http.json(
                "email", user.email,
                "firstName", user.firstName,
                "lastName", user.lastName,
                "mobile", user.mobile,
                "address1", user.address1,
                "address2", user.address2,
                "town", user.town,
                "country", user.country,
                "dateOfBirth", user.dateOfBirth,
                "gender", user.gender,
                "requireDetails", requireDetails,
                "requireNewPassword", user.requireNewPassword);
    }

    // Notification preferences

    /**
     * Stores the brands the user (or this anonymous session) wants notifications for. The app sends
     * "userNotificationPreferences" as a list of {brands: [...]}, or as one such object to clear them.
     */
    private void setNotificationPreferences(HttpExchange exchange, JsonObject body, Session session, User user)
            throws IOException {
        JsonElement preferences = Http.obj(body, "user") == null ? null
                : Http.obj(body, "user").get("userNotificationPreferences");
        if (preferences == null) {
            Http.sendJson(exchange, 400, error(400, "userNotificationPreferences is missing"));
            return;
        }
        JsonArray entries = new JsonArray();
        if (preferences.isJsonArray()) {
            entries = preferences.getAsJsonArray();
        } else if (preferences.isJsonObject()) {
            entries.add(preferences);
        }
        Set<String> brandIds = new LinkedHashSet<String>();
        for (JsonElement entry : entries) {
            JsonElement list = entry.isJsonObject() ? entry.getAsJsonObject().get("brands") : null;
            if (list != null && list.isJsonArray()) {
                for (JsonElement brand : list.getAsJsonArray()) {
                    String brandId = brand.isJsonObject() ? Http.str(brand.getAsJsonObject(), "brandId") : null;
                    if (brandId != null) {
                        brandIds.add(brandId);
                    }
                }
            }
        }
        notificationBrands.put(owner(session, user), brandIds);
        Http.sendJson(exchange, 200, ok(notificationPreferences(session, user)));
    }

    private JsonObject notificationPreferences(Session session, User user) {
        JsonArray brandList = new JsonArray();
        Set<String> brandIds = notificationBrands.get(owner(session, user));
        if (brandIds != null) {
            for (String brandId : brandIds) {
                brandList.add(Http.json("brandId", brandId));
            }
        }
        JsonArray preferences = new JsonArray();
        preferences.add(Http.json("brands", brandList));
        return Http.json("userNotificationPreferences", preferences);
    }

    private static String owner(Session session, User user) {
        return user != null ? "user:" + user.id : "session:" + session.token;
    }

    // Comments

    /**
     * One page of a publication's comments, newest first. Comments made after the client's ts are
     * tagged "insert", older ones "update"; comments deleted since ts come as "delete" on the first
     * page. meta.ts is the time of this answer, which the client sends back next time.
     */
    private void commentList(HttpExchange exchange, JsonObject body, Map<String, String> query, String base,
                             User user) throws IOException {
        String id = Http.str(body, "publicationId");
        JsonObject publication = publication(parseInt(id != null ? id : query.get("publicationId"), -1));
        if (publication == null) {
            Http.sendJson(exchange, 404, error(404, "No such publication"));
            return;
        }
        int publicationId = publication.get("id").getAsInt();
        long now = System.currentTimeMillis();
        long ts = parseLong(query.get("ts"), -1);
        int page = Math.max(1, parseInt(query.get("page"), 1));

        List<Comment> live = liveComments(publicationId);
        int from = Math.min((page - 1) * commentPageSize, live.size());
        int to = Math.min(from + commentPageSize, live.size());
        JsonArray data = new JsonArray();
        for (Comment comment : live.subList(from, to)) {
            data.add(commentJson(comment, user, comment.creationDate > ts ? "insert" : "update"));
        }
        if (page == 1 && ts >= 0) {
            for (Comment comment : comments) {
                if (comment.publicationId == publicationId && comment.deletedAt != null
                        && comment.deletedAt > ts && comment.creationDate <= ts) {
                    data.add(commentJson(comment, user, "delete"));
                }
            }
        }
        boolean more = to < live.size();
        String nextUrl = more ? base + "publication/comments/" + BASE_NAME + "?publicationId=" + publicationId
                + "&page=" + (page + 1) : null;
        JsonObject meta = Http.json("code", 200, "hasPaging", more, "nextUrl", nextUrl, "ts", now);
        Http.sendJson(exchange, 200, Http.json("meta", meta, "data", data));
    }

    private void addComment(HttpExchange exchange, JsonObject body, User user) throws IOException {
        if (user == null) {
            Http.sendJson(exchange, 401, error(401, "Log in to comment"));
            return;
        }
        JsonObject publication = publication(parseInt(Http.str(body, "publicationId"), -1));
        String text = Http.str(body, "comment");
        if (publication == null) {
            Http.sendJson(exchange, 404, error(404, "No such publication"));
            return;
        }
        if (text == null || text.trim().isEmpty()) {
            Http.sendJson(exchange, 400, error(400, "The comment is empty"));
            return;
        }
        Comment comment = new Comment();
        comment.id = ++nextCommentId;
        comment.publicationId = publication.get("id").getAsInt();
        comment.userId = user.id;
        comment.comment = text;
        comment.rating = Http.str(body, "rating") == null ? "" : Http.str(body, "rating");
        comment.creationDate = System.currentTimeMillis();
        comments.add(comment);
        Http.sendJson(exchange, 200, ok(commentJson(comment, user, "insert")));
    }

    /** Deletes one of the user's own comments. */
    private void deleteComment(HttpExchange exchange, JsonObject body, User user) throws IOException {
        if (user == null) {
            Http.sendJson(exchange, 401, error(401, "Log in to delete a comment"));
            return;
        }
        Comment comment = comment(Http.str(body, "publicationCommentId"));
        if (comment == null) {
            Http.sendJson(exchange, 404, error(404, "No such comment"));
            return;
        }
        if (comment.userId != user.id) {
            Http.sendJson(exchange, 400, error(400, "Only your own comments can be deleted"));
            return;
        }
        comment.deletedAt = System.currentTimeMillis();
        Http.sendJson(exchange, 200, ok(commentJson(comment, user, "delete")));
    }

    private void reportComment(HttpExchange exchange, JsonObject body, Session session, User user)
            throws IOException {
        Comment comment = comment(Http.str(body, "publicationCommentId"));
        if (comment == null) {
            Http.sendJson(exchange, 404, error(404, "No such comment"));
            return;
        }
        comment.reportedBy.add(owner(session, user));
        Http.sendJson(exchange, 200, ok(commentJson(comment, user, "update")));
    }

    private JsonObject commentJson(Comment comment, User viewer, String db) {
        User author = users.get(comment.userId);
        return Http.json(
                "commentId", String.valueOf(comment.id),
                "publicationId", String.valueOf(comment.publicationId),
                "comment", comment.comment,
                "rating", comment.rating == null ? "" : comment.rating,
                "creationDate", String.valueOf(comment.creationDate),
                "canDelete", viewer != null && viewer.id == comment.userId,
                "db", db,
                "user", Http.json("firstName", author.firstName, "lastname", author.lastName));
    }

    /** The publication's comments that are not deleted, newest first. */
    private List<Comment> liveComments(int publicationId) {
        List<Comment> live = new ArrayList<Comment>();
        for (int i = comments.size() - 1; i >= 0; i--) {
            Comment comment = comments.get(i);
            if (comment.publicationId == publicationId && comment.deletedAt == null) {
                live.add(comment);
            }
        }
        return live;
    }

    private Comment comment(String id) {
        int commentId = parseInt(id, -1);
        for (Comment comment : comments) {
            if (comment.id == commentId && comment.deletedAt == null) {
                return comment;
            }
        }
        return null;
    }

    /** Test hook: whether the comment is there and not deleted. */
    public synchronized boolean hasComment(int id) {
        return comment(String.valueOf(id)) != null;
    }

    /** Test hook: how many users (or signed-out sessions) have reported the comment. */
    public synchronized int reportCount(int id) {
        Comment comment = comment(String.valueOf(id));
        return comment == null ? 0 : comment.reportedBy.size();
    }

    /** Test hook: the bodies of the purchase and subscription validations received so far. */
    public synchronized List<JsonObject> receipts() {
        return new ArrayList<JsonObject>(receipts);
    }

    // Downloads and images

    /** Test hook: the paths requested so far, e.g. "/images/cover/101/large.png". */
    public List<String> requestedPaths() {
        synchronized (requestedPaths) {
            return new ArrayList<String>(requestedPaths);
        }
    }

    /** Test hook: listings and single answers no longer hold the publication, as when it is withdrawn. */
    public synchronized void withdraw(int publicationId) {
        publications.remove(publication(publicationId));
    }

    /**
     * Test hook: while held, each PDF file answer sends its first half and waits for the release
     * before the rest, so downloads stay in progress.
     */
    public void holdDownloads(boolean hold) {
        synchronized (downloadHold) {
            downloadsHeld = hold;
            downloadHold.notifyAll();
        }
    }

    /**
     * content/pdf/<id> or content/sample/<id> with ?sig= and &token=: both are checked, then the
     * answer redirects to the file under a short-lived grant.
     */
    private void download(HttpExchange exchange, String path, Map<String, String> query, String base)
            throws IOException {
        String[] parts = path.split("/");
        JsonObject publication = parts.length == 3 ? publication(parseInt(parts[2], -1)) : null;
        String file = null;
        if (publication != null && parts[1].equals("pdf") && publication.get("canDownload").getAsBoolean()) {
            file = Http.str(publication, "file");
        } else if (publication != null && parts[1].equals("sample")) {
            file = Http.str(publication, "sampleFile");
        }
        if (file == null) {
            Http.sendJson(exchange, 404, error(404, "No such file"));
            return;
        }
        if (!signature(parts[1], publication.get("id").getAsInt(), file).equals(query.get("sig"))) {
            Http.sendJson(exchange, 403, error(403, "Bad signature"));
            return;
        }
        if (session(query.get("token")) == null) {
            Http.sendJson(exchange, 403, error(403, "The session is unknown or has expired"));
            return;
        }
        if (directDownloads) {
            Http.send(exchange, 200, "application/pdf", pdf(file));
            return;
        }
        Grant grant = new Grant();
        grant.file = file;
        grant.expiresAt = System.currentTimeMillis() + GRANT_MILLIS;
        String key = UUID.randomUUID().toString().replace("-", "");
        grants.put(key, grant);
        Http.redirect(exchange, base + "files/" + file + "?grant=" + key);
    }

    private void file(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        String name = path.substring("files/".length());
        Grant grant;
        synchronized (this) {
            grant = grants.get(query.get("grant"));
        }
        if (grant == null || !grant.file.equals(name) || grant.expiresAt <= System.currentTimeMillis()) {
            Http.sendJson(exchange, 403, error(403, "The download link is not valid"));
            return;
        }
        byte[] pdf = pdf(name);
        synchronized (downloadHold) {
            if (!downloadsHeld) {
                Http.send(exchange, 200, "application/pdf", pdf);
                return;
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/pdf");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(200, pdf.length);
        OutputStream out = exchange.getResponseBody();
        out.write(pdf, 0, pdf.length / 2);
        out.flush();
        synchronized (downloadHold) {
            while (downloadsHeld) {
                try {
                    downloadHold.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        out.write(pdf, pdf.length / 2, pdf.length - pdf.length / 2);
        out.close();
    }

    /** images/cover/<id>/<size>.png, images/brand/<code>.png, images/advert/<id>/<size>.png */
    private void image(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        byte[] png = null;
        if (parts.length == 4 && parts[1].equals("cover") && publication(parseInt(parts[2], -1)) != null) {
            if (parts[3].equals("small.png")) {
                png = Http.png(COVER_COLOUR, 120, 170);
            } else if (parts[3].equals("medium.png")) {
                png = Http.png(COVER_COLOUR, 240, 340);
            } else if (parts[3].equals("large.png")) {
                png = Http.png(COVER_COLOUR, 480, 680);
            }
        } else if (parts.length == 3 && parts[1].equals("brand") && parts[2].endsWith(".png")
                && brand(parts[2].substring(0, parts[2].length() - 4)) != null) {
            png = Http.png(THUMBNAIL_COLOUR, 96, 96);
        } else if (parts.length == 4 && parts[1].equals("advert") && advert(parseInt(parts[2], -1)) != null) {
            if (parts[3].equals("large.png")) {
                png = Http.png(ADVERT_COLOUR, 720, 300);
            } else if (parts[3].equals("small.png")) {
                png = Http.png(ADVERT_COLOUR, 360, 150);
            }
        }
        if (png == null) {
            Http.send(exchange, 404, "text/plain; charset=utf-8", "No such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Http.send(exchange, 200, "image/png", png);
    }

    private byte[] pdf(String name) {
        byte[] bytes = pdfFiles.get(name);
        if (bytes == null) {
            throw new IllegalStateException("Missing PDF data file " + name);
        }
        return bytes;
    }

    /** Pages of a PDF file: its page objects. */
    private int pageCount(String name) {
        Matcher m = PDF_PAGE.matcher(new String(pdf(name), StandardCharsets.ISO_8859_1));
        int pages = 0;
        while (m.find()) {
            pages++;
        }
        return pages;
    }

    /** HMAC of what a download URL gives access to, keyed with the data's signing key. */
    private String signature(String kind, int id, String file) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((kind + "/" + id + "/" + file).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                hex.append(String.format("%02x", digest[i]));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    // Look-ups and small helpers

    private JsonObject publication(int id) {
        for (JsonObject publication : publications) {
            if (publication.get("id").getAsInt() == id) {
                return publication;
            }
        }
        return null;
    }

    private JsonObject brand(String code) {
        for (JsonObject brand : brands) {
            if (Http.str(brand, "code").equalsIgnoreCase(code)) {
                return brand;
            }
        }
        return null;
    }

    private JsonObject advert(int id) {
        for (JsonObject advert : adverts) {
            if (advert.get("id").getAsInt() == id) {
                return advert;
            }
        }
        return null;
    }

    private User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private Set<Integer> likers(int publicationId) {
        Set<Integer> likers = likes.get(publicationId);
        if (likers == null) {
            likers = new HashSet<Integer>();
            likes.put(publicationId, likers);
        }
        return likers;
    }

    /** {"meta":{"code":200},"data":data} */
    private static JsonObject ok(JsonElement data) {
        return Http.json("meta", Http.json("code", 200), "data", data);
    }

    /** {"meta":{"code":code,"errorMessage":message}} */
    private static JsonObject error(int code, String message) {
        return Http.json("meta", Http.json("code", code, "errorMessage", message));
    }

    private static void addAll(List<JsonObject> list, JsonArray array) {
        for (JsonElement element : array) {
            list.add(element.getAsJsonObject());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
