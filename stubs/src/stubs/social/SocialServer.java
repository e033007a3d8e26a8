/*
 * Stand-in for the social services the app reads, which can't be had here: Twitter's REST API
 * v1.1 (the calls twitter4j makes for the app's loaders) over a small store of tweets, and the
 * social-media aggregator's Instagram feeds. Data: data/social.json.
 *
 * Twitter (twitter4j's setting twitter4j.restBaseURL = getTwitterBaseUrl()):
 *   GET  1.1/search/tweets.json?q=a OR b&count&since_id  tweets whose text holds one of the terms
 *        (case-insensitive) or that retweet the tweet with that id, newest first
 *   GET  1.1/users/show.json?screen_name=NAME            the user (404 code 50 when unknown)
 *   GET  1.1/statuses/user_timeline.json?user_id&count&since_id&max_id
 *   GET  1.1/lists/statuses.json?list_id&count&since_id&max_id   tweets of the list's members
 *   POST 1.1/statuses/update.json status[&in_reply_to_status_id]  adds a tweet of the user of the
 *        request's OAuth token (access_tokens), 401 code 89 for an unknown token
 *   POST 1.1/statuses/destroy/ID.json                     removes the user's own tweet
 * Instagram (setting calletro.social_base_url = getBaseUrl()):
 *   GET social-media-aggregator/{stars_account_id}/{timeline_id}/instagram.json   the feed "id/timeline"
 * Changes live in memory until the server stops.
 */
package stubs.social;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves a few Twitter v1.1 REST calls and the Instagram feed requests from one store loaded at
 * start. All routing runs while holding the lock on the tweets map. Status and user objects carry
 * only a handful of the fields Twitter returns.
 */
public final class SocialServer {
    private static final String DATA_RESOURCE = "stubs/social/data/social.json";
    private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final boolean verbose;
    private final JsonObject data;
    /** id to tweet, in the data set's order */
    private final Map<Long, JsonObject> tweets = new LinkedHashMap<>();
    private final String created;

    private SocialServer(int port, boolean verbose) throws IOException {
        this.verbose = verbose;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data = JsonParser.parseString(readData().replace("{{base}}", baseUrl)).getAsJsonObject();
        // Every tweet and user shares this one created_at, an hour before start, where Twitter
        // gives each its own time.
        created = twitterDate(new Date(System.currentTimeMillis() - 3_600_000L));
        for (JsonElement t : data.getAsJsonArray("tweets")) {
            tweets.put(t.getAsJsonObject().get("id").getAsLong(), t.getAsJsonObject());
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "social-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0 = any free port). */
    public static SocialServer start(int port) throws IOException {
        return new SocialServer(port, false);
    }

    /** "http://127.0.0.1:PORT/", the value for calletro.social_base_url. */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The value for twitter4j.restBaseURL. */
    public String getTwitterBaseUrl() {
        return baseUrl + "1.1/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: SocialServer [port|0] [--quiet]. Prints the base URL, runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = 0;
        boolean quiet = false;
        for (String arg : args) {
            if ("--quiet".equals(arg)) {
                quiet = true;
            } else {
                port = Integer.parseInt(arg);
            }
        }
        SocialServer s = new SocialServer(port, !quiet);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("social stand-in listening on " + s.getBaseUrl());
        System.out.flush();
    }

    private static String readData() throws IOException {
        InputStream in = SocialServer.class.getClassLoader().getResourceAsStream(DATA_RESOURCE);
        if (in == null) {
            Path local = Paths.get("stubs/src/" + DATA_RESOURCE);
            in = Files.newInputStream(Files.exists(local) ? local : Paths.get("../stubs/src/" + DATA_RESOURCE));
        }
        try (InputStream stream = in) {
            return new String(readAll(stream), StandardCharsets.UTF_8);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = query(ex.getRequestURI().getRawQuery());
        if ("POST".equals(ex.getRequestMethod())) {
            params.putAll(query(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        }
        int status;
        try {
            synchronized (tweets) {
                status = route(ex, path, params);
            }
        } catch (RuntimeException e) {
            status = send(ex, 500, twitterError(131, String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private int route(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        Matcher instagram = Pattern.compile("/social-media-aggregator/([^/]+)/([^/]+)/instagram\\.json").matcher(path);
        if (instagram.matches()) {
            JsonElement feed = data.getAsJsonObject("instagram").get(instagram.group(1) + "/" + instagram.group(2));
            return feed != null ? send(ex, 200, feed) : send(ex, 404, twitterError(34, "no such feed"));
        }
        switch (path) {
            case "/1.1/search/tweets.json":
                return search(ex, p);
            case "/1.1/users/show.json": {
                JsonObject user = userByName(p.get("screen_name"));
                return user != null ? send(ex, 200, userJson(user)) : send(ex, 404, twitterError(50, "User not found."));
            }
            case "/1.1/statuses/user_timeline.json": {
                // Only user_id picks the timeline. A screen_name argument, which Twitter accepts,
                // is ignored, so such a request gets an empty array.
                long userId = Long.parseLong(p.getOrDefault("user_id", "0"));
                return send(ex, 200, page(t -> t.get("user").getAsLong() == userId, p));
            }
            case "/1.1/lists/statuses.json": {
                // Only list_id is read. Twitter's way of naming a list by slug and owner is not
                // supported.
                JsonObject list = listById(p.get("list_id"));
                if (list == null) {
                    return send(ex, 404, twitterError(34, "Sorry, that page does not exist."));
                }
                JsonArray members = list.getAsJsonArray("members");
                return send(ex, 200, page(t -> members.contains(t.get("user")), p));
            }
            // Update and destroy are answered for any HTTP method here, where Twitter takes them
            // only by POST.
            case "/1.1/statuses/update.json":
                return update(ex, p);
            default:
                Matcher destroy = Pattern.compile("/1\\.1/statuses/destroy/(\\d+)\\.json").matcher(path);
                if (destroy.matches()) {
                    return destroy(ex, Long.parseLong(destroy.group(1)));
                }
                return send(ex, 404, twitterError(34, "Sorry, that page does not exist."));
        }
    }

    private int search(HttpExchange ex, Map<String, String> p) throws IOException {
        List<String> terms = new ArrayList<>();
        for (String term : p.getOrDefault("q", "").split(" OR ")) {
            if (!term.trim().isEmpty()) {
                terms.add(term.trim().toLowerCase(Locale.ROOT));
            }
        }
        if (terms.isEmpty()) {
            return send(ex, 400, twitterError(25, "Query parameters are missing."));
        }
        // Each term matches as a case-insensitive substring of the text. No other Twitter search
        // operator is understood.
        JsonArray statuses = page(t -> terms.stream().anyMatch(term ->
                t.get("text").getAsString().toLowerCase(Locale.ROOT).contains(term)
                        || (t.has("retweet_of") && t.get("retweet_of").getAsString().equals(term))), p);
        JsonObject result = new JsonObject();
        result.add("statuses", statuses);
        JsonObject meta = new JsonObject();
        meta.addProperty("completed_in", 0.01);
        meta.addProperty("max_id", statuses.size() > 0 ? statuses.get(0).getAsJsonObject().get("id").getAsLong() : 0);
        meta.addProperty("since_id", Long.parseLong(p.getOrDefault("since_id", "0")));
        meta.addProperty("count", statuses.size());
        meta.addProperty("query", p.get("q"));
        meta.addProperty("refresh_url", "?since_id=0&q=" + p.get("q"));
        result.add("search_metadata", meta);
        return send(ex, 200, result);
    }

    private int update(HttpExchange ex, Map<String, String> p) throws IOException {
        JsonObject user = authenticatedUser(ex);
        if (user == null) {
            return send(ex, 401, twitterError(89, "Invalid or expired token."));
        }
        String text = p.get("status");
        // Unlike Twitter, no length limit or duplicate-status check is applied before the tweet is
        // stored.
        if (text == null || text.isEmpty()) {
            return send(ex, 403, twitterError(170, "Missing required parameter: status."));
        }
        long id = tweets.keySet().stream().mapToLong(Long::longValue).max().orElse(1000) + 1;
        JsonObject tweet = new JsonObject();
        tweet.addProperty("id", id);
        tweet.addProperty("user", user.get("id").getAsLong());
        tweet.addProperty("text", text);
        if (p.containsKey("in_reply_to_status_id")) {
            tweet.addProperty("in_reply_to", Long.parseLong(p.get("in_reply_to_status_id")));
        }
        tweets.put(id, tweet);
        return send(ex, 200, statusJson(tweet));
    }

    private int destroy(HttpExchange ex, long id) throws IOException {
        JsonObject user = authenticatedUser(ex);
        if (user == null) {
            return send(ex, 401, twitterError(89, "Invalid or expired token."));
        }
        JsonObject tweet = tweets.get(id);
        if (tweet == null) {
            return send(ex, 404, twitterError(144, "No status found with that ID."));
        }
        if (tweet.get("user").getAsLong() != user.get("id").getAsLong()) {
            return send(ex, 403, twitterError(183, "You may not delete another user's status."));
        }
        tweets.remove(id);
        return send(ex, 200, statusJson(tweet));
    }

    /** The tweets that match, newest first, within since_id, max_id and count. */
    private JsonArray page(Predicate<JsonObject> match, Map<String, String> p) {
        long since = Long.parseLong(p.getOrDefault("since_id", "0"));
        long max = Long.parseLong(p.getOrDefault("max_id", String.valueOf(Long.MAX_VALUE)));
        // No upper bound is put on count, where Twitter caps it for each endpoint.
        int count = Integer.parseInt(p.getOrDefault("count", "20"));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : tweets.values()) {
            long id = t.get("id").getAsLong();
            if (id > since && id <= max && match.test(t)) {
                found.add(t);
            }
        }
        found.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray result = new JsonArray();
        for (JsonObject t : found.subList(0, Math.min(count, found.size()))) {
            result.add(statusJson(t));
        }
        return result;
    }

    private JsonObject statusJson(JsonObject tweet) {
        JsonObject s = new JsonObject();
        s.addProperty("id", tweet.get("id").getAsLong());
        s.addProperty("id_str", tweet.get("id").getAsString());
        s.addProperty("text", tweet.get("text").getAsString());
        s.addProperty("created_at", created);
        s.addProperty("retweet_count", countRetweets(tweet.get("id").getAsLong()));
        if (tweet.has("in_reply_to")) {
            s.addProperty("in_reply_to_status_id", tweet.get("in_reply_to").getAsLong());
        }
        s.add("user", userJson(userById(tweet.get("user").getAsLong())));
        if (tweet.has("retweet_of") && tweets.containsKey(tweet.get("retweet_of").getAsLong())) {
            s.add("retweeted_status", statusJson(tweets.get(tweet.get("retweet_of").getAsLong())));
        }
        return s;
    }

    private int countRetweets(long id) {
        int n = 0;
        for (JsonObject t : tweets.values()) {
            if (t.has("retweet_of") && t.get("retweet_of").getAsLong() == id) {
                n++;
            }
        }
        return n;
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject u = new JsonObject();
        u.addProperty("id", user.get("id").getAsLong());
        u.addProperty("id_str", user.get("id").getAsString());
        u.addProperty("name", user.get("name").getAsString());
        u.addProperty("screen_name", user.get("screen_name").getAsString());
        u.addProperty("created_at", created);
        u.addProperty("profile_image_url_https", baseUrl + "images/" + user.get("screen_name").getAsString() + ".png");
        return u;
    }

    private JsonObject authenticatedUser(HttpExchange ex) {
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        // Only the token is taken from the header. The OAuth signature that Twitter verifies is
        // not checked.
        Matcher token = OAUTH_TOKEN.matcher(authorization == null ? "" : authorization);
        if (!token.find()) {
            return null;
        }
        JsonElement userId = data.getAsJsonObject("access_tokens").get(URLDecoder.decode(token.group(1), StandardCharsets.UTF_8));
        return userId == null ? null : userById(userId.getAsLong());
    }

    private JsonObject userById(long id) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsLong() == id) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByName(String screenName) {
        for (JsonElement u : data.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("screen_name").getAsString().equalsIgnoreCase(screenName)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject listById(String id) {
        for (JsonElement l : data.getAsJsonArray("lists")) {
            if (l.getAsJsonObject().get("id").getAsString().equals(id)) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    private static String twitterDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    private static JsonObject twitterError(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(error);
        JsonObject body = new JsonObject();
        body.add("errors", errors);
        return body;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static int send(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
