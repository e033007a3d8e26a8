/*
 * Stand-in for the outside HTTPS services the app names by fixed host, which can't be had here:
 * the audience events collector (https://track.events.example/events/v1/, the "app presented"
 * report) and Google's URL shortener (https://www.googleapis.com/urlshortener/v1/url). It listens
 * on port 443 of a loopback address of its own (127.x.y.z, so that several JVMs can each have one)
 * with a certificate for both names (data/standin.p12, password "changeit"), issued by a CA of
 * its own (data/trust.p12, the CA's certificate alone).
 *
 * The app is pointed at it by JVM settings, not by code: jdk.net.hosts.file = a hosts file that
 * maps the names to that address (read once, when the JVM first resolves a name) and
 * javax.net.ssl.trustStore = data/trust.p12 (type PKCS12, password changeit); useSettings() sets
 * them (and jdk.tls.namedGroups to the curves every provider has) and must run before the JVM
 * resolves a name or makes a TLS connection. Port 443 needs a user allowed to bind it (root, or
 * net.ipv4.ip_unprivileged_port_start <= 443).
 *
 *   POST events/v1/                 {"events": [...]} is kept (events()); 200 {"received": n}
 *   POST urlshortener/v1/url?key=K  {"longUrl": U} gives 200 {"kind", "id": "https://goo.gl/N", "longUrl"};
 *                                   the same URL keeps its id; no key: 400 {"error": ...}
 */
package stubs.https;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class HttpsStandIn {
    public static final String[] HOSTS = {"track.events.example", "www.googleapis.com"};
    private static final String KEYSTORE = "stubs/https/data/standin.p12";
    private static final String TRUSTSTORE = "stubs/https/data/trust.p12";
    private static final char[] PASSWORD = "changeit".toCharArray();

    /** This JVM's loopback address for the stand-in. */
    private static final String ADDRESS = "127." + (1 + (int) (Math.random() * 250)) + "." + (1 + (int) (Math.random() * 250))
            + "." + (2 + (int) (Math.random() * 250));

    private final HttpsServer server;
    private final ExecutorService executor;
    private final List<JsonObject> events = new ArrayList<>();
    private final Map<String, String> shortIds = new LinkedHashMap<>();

    private HttpsStandIn(int port) throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        initialiseWithTheJdksCurves(tls);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(toBytes(ADDRESS)), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "https-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * The JDK's TLS builds its table of curves once, with the first "EC" parameters provider; a
     * provider put first by the host (Robolectric's Conscrypt) lacks some of those curves. The
     * table is built here with the JDK's own provider first.
     */
    private static void initialiseWithTheJdksCurves(SSLContext tls) {
        List<Provider> before = new ArrayList<>();
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals("SunEC") || provider.getName().equals("SUN")) {
                break;
            }
            before.add(provider);
        }
        synchronized (Security.class) {
            for (Provider provider : before) {
                Security.removeProvider(provider.getName());
            }
            try {
                tls.createSSLEngine();
            } finally {
                for (int i = 0; i < before.size(); i++) {
                    Security.insertProviderAt(before.get(i), i + 1);
                }
            }
        }
    }

    private static byte[] toBytes(String address) {
        String[] parts = address.split("\\.");
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }

    /** Starts on port 443 of this JVM's stand-in address. */
    public static HttpsStandIn start() throws IOException, GeneralSecurityException {
        return new HttpsStandIn(443);
    }

    /** The certificate and key. */
    public static Path keystore() {
        return dataFile(KEYSTORE);
    }

    /** The trust store the clients need: the certificate of the CA that issued keystore()'s. */
    public static Path trustStore() {
        return dataFile(TRUSTSTORE);
    }

    private static Path dataFile(String name) {
        Path local = Paths.get("stubs/src/" + name);
        return Files.exists(local) ? local : Paths.get("../stubs/src/" + name);
    }

    /** A hosts file that maps HOSTS to this JVM's stand-in address (and localhost to 127.0.0.1). */
    public static Path hostsFile() throws IOException {
        Path hosts = Files.createTempFile("stand-in-hosts", "");
        hosts.toFile().deleteOnExit();
        Files.write(hosts, ("127.0.0.1 localhost\n" + ADDRESS + " " + String.join(" ", HOSTS) + "\n").getBytes(StandardCharsets.UTF_8));
        return hosts;
    }

    /** Sets the JVM settings that lead the HOSTS to this stand-in (before the JVM resolves a name). */
    public static void useSettings() throws IOException {
        System.setProperty("jdk.net.hosts.file", hostsFile().toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStore", trustStore().toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("jdk.tls.namedGroups", "x25519,secp256r1,secp384r1,ffdhe2048");
    }

    /** The events posted so far, oldest first. */
    public List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: HttpsStandIn. Runs until killed (the clients need the settings of useSettings()). */
    public static void main(String[] args) throws Exception {
        HttpsStandIn s = start();
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("HTTPS stand-in listening on https://" + ADDRESS + ":443/ for " + String.join(", ", HOSTS));
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, error(ex.getRequestMethod() + " not allowed"));
            } else if (HOSTS[0].equals(host) && "/events/v1/".equals(path)) {
                JsonArray batch = JsonParser.parseString(body(ex)).getAsJsonObject().getAsJsonArray("events");
                synchronized (events) {
                    for (JsonElement event : batch) {
                        events.add(event.getAsJsonObject());
                    }
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("received", batch.size());
                send(ex, 200, answer);
            } else if (HOSTS[1].equals(host) && "/urlshortener/v1/url".equals(path)) {
                shorten(ex);
            } else {
                send(ex, 404, error("no such path: " + host + path));
            }
        } catch (RuntimeException e) {
            send(ex, 400, error(String.valueOf(e)));
        }
    }

    private void shorten(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query == null || !query.matches("(.*&)?key=[^&]+.*")) {
            send(ex, 400, error("Required parameter: key"));
            return;
        }
        String longUrl = JsonParser.parseString(body(ex)).getAsJsonObject().get("longUrl").getAsString();
        String id;
        synchronized (shortIds) {
            id = shortIds.computeIfAbsent(longUrl, u -> "https://goo.gl/" + Integer.toString(1000 + shortIds.size(), 36));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("kind", "urlshortener#url");
        answer.addProperty("id", id);
        answer.addProperty("longUrl", longUrl);
        send(ex, 200, answer);
    }

    private static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        InputStream in = ex.getRequestBody();
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
