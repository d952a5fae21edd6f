/*
 * Stand-in for Facebook's Graph API server (https://graph.facebook.com), which cannot be had
 * here. Facebook's login hands out an access token for a user (logIn); the Facebook SDK's "me"
 * request with that token is answered with the user (id, name, username), any other token with
 * Facebook's OAuth error. It serves HTTPS, as the SDK only speaks HTTPS to the Graph API, with a
 * self-signed certificate for 127.0.0.1 that keytool makes at start; clientContext() trusts it.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FacebookGraphServer {

    private static final char[] PASSWORD = "stand-in".toCharArray();

    private final HttpsServer server;
    private final SSLContext clientContext;
    private final Map<String, JsonObject> usersByToken = new HashMap<String, JsonObject>();

    private FacebookGraphServer() throws IOException, GeneralSecurityException, InterruptedException {
        KeyStore keys = selfSignedKeyStore();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** Starts the server on 127.0.0.1 at a free port. */
    public static FacebookGraphServer start() throws Exception {
        return new FacebookGraphServer();
    }

    /**
     * The value for the SDK's Settings.setFacebookDomain: the SDK calls "https://graph." + domain,
     * which with this value reaches 127.0.0.1 at this server's port.
     */
    public String domain() {
        return "facebook.com@127.0.0.1:" + server.getAddress().getPort();
    }

    /** A TLS context that trusts this server's certificate, for the SDK's HTTPS connections. */
    public SSLContext clientContext() {
        return clientContext;
    }

    /** The person logs in to Facebook as this user: a new access token for the user. */
    public synchronized String logIn(String id, String name, String username) {
        String token = "EAAB" + UUID.randomUUID().toString().replace("-", "");
        usersByToken.put(token, Http.json("id", id, "name", name, "username", username));
        return token;
    }

    private synchronized void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonObject user = usersByToken.get(Http.query(exchange).get("access_token"));
        if (!path.endsWith("/me")) {
            Http.sendJson(exchange, 404, error("Unknown path components: " + path, "OAuthException", 2500));
        } else if (user == null) {
            Http.sendJson(exchange, 400, error("Invalid OAuth access token.", "OAuthException", 190));
        } else {
            Http.sendJson(exchange, 200, user);
        }
    }

    private static JsonObject error(String message, String type, int code) {
        return Http.json("error", Http.json("message", message, "type", type, "code", code));
    }

    /** A key and self-signed certificate for 127.0.0.1, made by the JDK's keytool. */
    private static KeyStore selfSignedKeyStore() throws IOException, GeneralSecurityException, InterruptedException {
        File file = File.createTempFile("facebook-graph", ".p12");
        file.delete();
        file.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "graph", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", new String(PASSWORD),
                "-keypass", new String(PASSWORD)).redirectErrorStream(true).start();
        Http.readAll(process.getInputStream());
        if (process.waitFor() != 0) {
            throw new IOException("keytool could not make the stand-in's certificate");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(file);
        try {
            keys.load(in, PASSWORD);
        } finally {
            in.close();
        }
        return keys;
    }
}
