/*
 * Stand-in for the content API, which can't be had here: serves a small data set on loopback.
 *
 * Serves the paths the app's loaders build (v12 content, atom feeds, the app's Zapp files,
 * images, preroll pages) from the JSON files in data/, answering each request from its own ids
 * and parameters; unknown ids get HTTP 404 with a JSON error body. A front (LenientFront) takes
 * the requests on the public port. The app reaches it by the
 * setting calletro.host_base_url (ServerUtil) set to the base URL printed on start.
 */
package stubs.contentapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class ContentApiServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String ZAPP_APP = "zapp/accounts/{xd}/apps/{bundle}/{store}/{version}/";

    private final HttpServer server;
    private final LenientFront front;
    private final ExecutorService executor;
    private final String baseUrl;
    private final ContentData data;
    private final boolean verbose;

    private ContentApiServer(int port, Path dataDir, boolean verbose) throws IOException {
        this.verbose = verbose;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "content-api");
            t.setDaemon(true);
            return t;
        });
        LenientFront lenient = null;
        try {
            lenient = new LenientFront(port, server.getAddress().getPort(), executor);
            baseUrl = "http://127.0.0.1:" + lenient.getPort() + "/";
            data = new ContentData(dataDir, baseUrl);
        } catch (IOException | RuntimeException e) {
            if (lenient != null) {
                lenient.stop();
            }
            server.stop(0);
            executor.shutdownNow();
            throw e;
        }
        front = lenient;
        server.setExecutor(executor);
        addRoutes();
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0 = any free port), with the data set found as ContentData says. */
    public static ContentApiServer start(int port) throws IOException {
        return new ContentApiServer(port, null, false);
    }

    /** Starts with the data files read from dataDir. */
    public static ContentApiServer start(int port, Path dataDir) throws IOException {
        return new ContentApiServer(port, dataDir, false);
    }

    /** "http://127.0.0.1:PORT/", the value for the app's calletro.host_base_url. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public int getPort() {
        return front.getPort();
    }

    public void stop() {
        front.stop();
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: ContentApiServer [port] [--data DIR] [--quiet]. Prints the base URL, runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = 0;
        Path dataDir = null;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            if ("--data".equals(args[i]) && i + 1 < args.length) {
                dataDir = Paths.get(args[++i]);
            } else if ("--quiet".equals(args[i])) {
                quiet = true;
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        ContentApiServer s = new ContentApiServer(port, dataDir, !quiet);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("content API stand-in listening on " + s.getBaseUrl());
        System.out.flush();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        int status;
        try {
            Map<String, String> params = parseParams(ex.getRequestURI().getRawQuery());
            if ("POST".equals(method)) {
                params.putAll(bodyParams(ex));
            }
            status = route(ex, method, segments(path), params);
        } catch (ApiError e) {
            status = sendError(ex, e.status, e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = sendError(ex, 500, "server_error", String.valueOf(e));
        }
        if (verbose) {
            System.out.println(method + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private interface Action {
        int run(HttpExchange ex, Map<String, String> path, Map<String, String> query) throws IOException;
    }

    private static final class Route {
        final String method;
        final String pattern;
        final Action action;

        Route(String method, String pattern, Action action) {
            this.method = method;
            this.pattern = pattern;
            this.action = action;
        }
    }

    private final List<Route> routes = new ArrayList<>();

    private void on(String method, String pattern, Action action) {
        routes.add(new Route(method, pattern, action));
    }

    /** The path table; {x} is an id taken from the path. */
    private void addRoutes() {
        on("GET", "", (ex, p, q) -> {
            JsonObject info = new JsonObject();
            info.addProperty("service", "content API stand-in");
            info.addProperty("base_url", baseUrl);
            return sendJson(ex, info);
        });
        on("GET", "v12/accounts/{a}.json", (ex, p, q) ->
                sendJson(ex, data.account(p.get("a"), "true".equals(q.get("include_voucher_templates")))));
        on("GET", "v12/accounts/{a}/broadcasters/{b}.json", (ex, p, q) ->
                sendJson(ex, data.broadcaster(p.get("a"), p.get("b"))));
        on("GET", "v12/accounts/{a}/broadcasters/{b}/categories/{c}.json", (ex, p, q) ->
                sendJson(ex, data.category(p.get("a"), p.get("b"), p.get("c"), true)));
        on("GET", "v12/accounts/{a}/broadcasters/{b}/categories/{c}/items.json", (ex, p, q) ->
                sendJson(ex, data.category(p.get("a"), p.get("b"), p.get("c"), false)));
        on("GET", "v12/accounts/{a}/broadcasters/{b}/collections.json", (ex, p, q) ->
                sendJson(ex, data.collections(p.get("a"), p.get("b"))));
        on("GET", "v12/accounts/{a}/broadcasters/{b}/collections/{c}/items.json", (ex, p, q) -> {
            int page = q.containsKey("page") ? intParam(q, "page", 1, 100000) : 1;
            Integer perPage = q.containsKey("per_page") ? intParam(q, "per_page", 1, 100) : null;
            return sendJson(ex, data.collectionItems(p.get("a"), p.get("b"), p.get("c"), page, perPage));
        });
        on("GET", "v12/accounts/{a}/broadcasters/{b}/vod_items/{v}.json", (ex, p, q) ->
                sendJson(ex, data.vodItem(p.get("a"), p.get("b"), p.get("v"))));
        on("GET", "v12/accounts/{a}/channels/{c}.json", (ex, p, q) ->
                sendJson(ex, data.channel(p.get("a"), p.get("c"))));
        on("GET", "v12/accounts/{a}/channels/{c}/programs.json", (ex, p, q) ->
                sendJson(ex, data.programs(p.get("a"), p.get("c"), q.get("date"))));
        on("GET", "v12/accounts/{a}/voucher_templates.json", (ex, p, q) ->
                sendJson(ex, data.voucherTemplates(p.get("a"))));
        on("GET", "v12/accounts/{a}/end_user_profile.json", (ex, p, q) ->
                sendJson(ex, data.endUserProfile(p.get("a"), userKey(q))));
        on("GET", "v12/accounts/{a}/redeem", (ex, p, q) -> {
            data.voucherTemplates(p.get("a"));
            return send(ex, 200, "text/html; charset=utf-8", redeemPage(userKey(q)).getBytes(StandardCharsets.UTF_8));
        });
        on("POST", "v12/accounts/{a}/redeem.json", (ex, p, q) ->
                sendJson(ex, data.redeem(p.get("a"), userKey(q),
                        q.containsKey("redeem_code") ? q.get("redeem_code") : q.get("code"))));
        on("POST", "v12/accounts/{a}/google_checkout_purchases.json", (ex, p, q) ->
                sendJson(ex, data.checkoutPurchase(p.get("a"), userKey(q), q.get("google_checkout_purchase[inapp_data]"),
                        q.get("google_checkout_purchase[inapp_signature]"), q.get("google_checkout_purchase[voucher_params]"))));
        on("GET", "feeds/{f}.json", (ex, p, q) -> sendJson(ex,
                "search".equals(q.get("type")) ? data.searchFeed(p.get("f"), q.get("q")) : data.feed(p.get("f"))));
        on("GET", ZAPP_APP + "localizations/{lang}.json", (ex, p, q) ->
                sendJson(ex, data.localization(p.get("xd"), p.get("lang"))));
        on("GET", ZAPP_APP + "rivers/{id}.json", (ex, p, q) ->
                sendJson(ex, data.screens(p.get("xd"), p.get("id"))));
        on("GET", ZAPP_APP + "plugin_configurations.json", (ex, p, q) ->
                sendJson(ex, data.pluginConfigurations(p.get("xd"))));
        on("GET", ZAPP_APP + "datasources/index.bundle.js", (ex, p, q) -> send(ex, 200,
                "application/javascript; charset=utf-8", data.pipesBundle(p.get("xd")).getBytes(StandardCharsets.UTF_8)));
        on("GET", ZAPP_APP + "single_bundle/{v}/android.bundle.js", (ex, p, q) -> send(ex, 200,
                "application/javascript; charset=utf-8", data.reactNativeBundle(p.get("xd")).getBytes(StandardCharsets.UTF_8)));
        on("GET", "react_native/{f}", (ex, p, q) -> send(ex, 200,
                "application/javascript; charset=utf-8", data.reactNativeBundle(null).getBytes(StandardCharsets.UTF_8)));
        on("GET", "images/{i}.png", (ex, p, q) -> {
            Color color = Color.decode(data.imageColor(p.get("i")));
            int w = q.containsKey("w") ? intParam(q, "w", 1, 1024) : 160;
            int h = q.containsKey("h") ? intParam(q, "h", 1, 1024) : 90;
            return send(ex, 200, "image/png", png(color, w, h, q.get("word")));
        });
        on("GET", "preroll/{id}", (ex, p, q) -> {
            String page = "<html><head><script type=\"text/javascript\">window.location = \""
                    + data.prerollTarget(p.get("id")) + "\";</script></head><body></body></html>";
            return send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        });
        on("GET", "media/{m}.m3u8", (ex, p, q) -> {
            data.checkMedia(p.get("m"));
            String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-ENDLIST\n";
            return send(ex, 200, "application/vnd.apple.mpegurl", playlist.getBytes(StandardCharsets.UTF_8));
        });
    }

    private int route(HttpExchange ex, String method, List<String> s, Map<String, String> q) throws IOException {
        boolean pathKnown = false;
        for (Route r : routes) {
            Map<String, String> p = match(r.pattern, s);
            if (p != null) {
                if (r.method.equals(method) || ("HEAD".equals(method) && "GET".equals(r.method))) {
                    return r.action.run(ex, p, q);
                }
                pathKnown = true;
            }
        }
        if (pathKnown) {
            throw new ApiError(405, "method_not_allowed", method + " not allowed on /" + String.join("/", s));
        }
        throw ApiError.notFound("no such path: /" + String.join("/", s));
    }

    /**
     * Matches path segments against a pattern whose segments are literals, "{name}" or
     * "{name}.ext"; returns the named values, or null.
     */
    static Map<String, String> match(String pattern, List<String> segments) {
        String[] parts = pattern.isEmpty() ? new String[0] : pattern.split("/");
        if (parts.length != segments.size()) {
            return null;
        }
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            String seg = segments.get(i);
            if (part.startsWith("{")) {
                int close = part.indexOf('}');
                String suffix = part.substring(close + 1);
                if (!seg.endsWith(suffix) || seg.length() == suffix.length()) {
                    return null;
                }
                values.put(part.substring(1, close), seg.substring(0, seg.length() - suffix.length()));
            } else if (!part.equals(seg)) {
                return null;
            }
        }
        return values;
    }

    /** The end user, as the signed request names the device: api[uuid], else uuid, else "anonymous". */
    private static String userKey(Map<String, String> q) {
        for (String key : new String[]{"api[uuid]", "uuid"}) {
            String v = q.get(key);
            if (v != null && !v.trim().isEmpty()) {
                return v.trim();
            }
        }
        return "anonymous";
    }

    private static int intParam(Map<String, String> q, String name, int min, int max) {
        try {
            int v = Integer.parseInt(q.get(name).trim());
            if (v >= min && v <= max) {
                return v;
            }
        } catch (NumberFormatException ignored) {
            // answered below
        }
        throw new ApiError(400, "bad_request", name + " must be a number from " + min + " to " + max);
    }

    private static String redeemPage(String userKey) {
        return "<html><body><h1>Redeem a code</h1><form method=\"post\" action=\"redeem.json\">"
                + "<input type=\"hidden\" name=\"uuid\" value=\"" + userKey.replace("\"", "&quot;").replace("<", "&lt;") + "\">"
                + "<input name=\"redeem_code\"><button type=\"submit\">Redeem</button></form></body></html>";
    }

    /** A solid image with a border; a word, if given, is written across its middle as large as fits. */
    private static byte[] png(Color color, int w, int h, String word) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        if (word != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            // Whole sizes, crisp when small: from half the height down until the word fits inside the border.
            int size = h / 2 + 1;
            do {
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, --size));
            } while (size > 1 && g.getFontMetrics().stringWidth(word) > w - 2);
            FontMetrics m = g.getFontMetrics();
            // Black on a light colour, white on a dark one.
            g.setColor(color.getRed() * 299 + color.getGreen() * 587 + color.getBlue() * 114 > 128000
                    ? Color.BLACK : Color.WHITE);
            g.drawString(word, (w - m.stringWidth(word)) / 2, (h - m.getAscent() - m.getDescent()) / 2 + m.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static List<String> segments(String rawPath) {
        List<String> list = new ArrayList<>();
        for (String seg : rawPath.split("/")) {
            if (!seg.isEmpty()) {
                list.add(decode(seg.replace("+", "%2B")));
            }
        }
        return list;
    }

    /** Query or form parameters; signed requests send values unencoded, so bad escapes stay as they are. */
    private static Map<String, String> parseParams(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = decode(eq < 0 ? pair : pair.substring(0, eq));
                params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    /** Form fields, or the top-level values of a JSON object body. */
    private static Map<String, String> bodyParams(HttpExchange ex) throws IOException {
        String body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            body = new String(bytes.toByteArray(), StandardCharsets.UTF_8).trim();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("application/json") || body.startsWith("{")) {
            Map<String, String> params = new HashMap<>();
            try {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        params.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            } catch (RuntimeException e) {
                throw new ApiError(400, "bad_request", "body is not a JSON object");
            }
            return params;
        }
        return parseParams(body.replace("\r", "").replace("\n", "&"));
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s;
        }
    }

    private static int sendJson(HttpExchange ex, JsonElement body) throws IOException {
        return send(ex, 200, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int sendError(HttpExchange ex, int status, String code, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", code);
        body.addProperty("message", message);
        body.addProperty("status", status);
        return send(ex, status, JSON, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static int send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (!head) {
                out.write(body);
            }
        }
        return status;
    }
}
