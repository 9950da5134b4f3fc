// Stand-in for the launcher's profile API that FLPVProfileApi calls: a local HTTPS server with a self-signed key.
package standin.profileapi;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Answers {@code GET /api/user/profile/<name>} with {@code {"success":true,"user":{"coins":N}}} for the names in
 * {@link #coins()}, 404 otherwise. Listens on 127.0.0.1 on a free port; the key pair is made at start by keytool.
 */
public final class ProfileApiServer {
    private static final String PREFIX = "/api/user/profile/";
    private static final char[] PASSWORD = "standin".toCharArray();

    private final Map<String, Integer> coins = new ConcurrentHashMap<>();
    private final KeyStore keyStore;
    private final HttpsServer server;

    private ProfileApiServer(KeyStore keyStore, HttpsServer server) {
        this.keyStore = keyStore;
        this.server = server;
    }

    /** Makes a key pair for localhost/127.0.0.1 and starts the server. */
    public static ProfileApiServer start() throws Exception {
        Path dir = Files.createTempDirectory("profileapi");
        Path keyStore = dir.resolve("localhost.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "localhost", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                "-storetype", "PKCS12", "-keystore", keyStore.toString(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String out = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) throw new IOException("keytool failed: " + out);

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore)) {
            ks.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ProfileApiServer api = new ProfileApiServer(ks, https);
        https.createContext(PREFIX, api::answer);
        https.start();
        return api;
    }

    /**
     * Makes this JVM trust the server's key: its key store becomes the trust of the JVM's default SSL context, which
     * FLPVProfileApi's client takes when it is built (before the first fetch).
     */
    public ProfileApiServer trustedByThisJvm() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(trusting);
        return this;
    }

    /** Coins by player name, as the launcher's database holds them; the server answers from this map. */
    public Map<String, Integer> coins() {
        return coins;
    }

    /** The value for profile_api_base. */
    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String name = URLDecoder.decode(path.substring(PREFIX.length()), StandardCharsets.UTF_8);
        Integer n = "GET".equals(exchange.getRequestMethod()) ? coins.get(name) : null;
        byte[] body = (n == null ? "{\"success\":false}" : "{\"success\":true,\"user\":{\"coins\":" + n + "}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(n == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
