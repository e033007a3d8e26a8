/*
 * Stand-in for the login plugin's sign-in service (com.calletro.plugin.login.funke), which can't
 * be had here: answers its auth API on loopback from a small user list.
 *
 * POST public/access with the JSON body {"email", "password", "edition", "date"}:
 *   200 {"access": true|false}  e-mail and password match a user (access = premium access)
 *   401 {"error": ...}          the e-mail is known, the password is not its password
 *   403 {"error": ...}          the e-mail is unknown
 *   400 {"error": ...}          no JSON body, or e-mail or password missing
 * The login plugin's API base URL (its plugin configuration's host_url) must be getBaseUrl().
 */
package stubs.authapi;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers POST /public/access on a loopback HttpServer by checking the JSON body's email and
 * password against a user list loaded once at construction, either from a given file or from the
 * bundled users.json resource, falling back to paths relative to the working directory. Users are
 * keyed by trimmed, lower-cased e-mail, so lookups ignore case and surrounding spaces, while
 * passwords must match exactly. Each request runs on a daemon thread from a cached pool: handle
 * routes by path and method, access parses and checks the body, and send writes a JSON reply and
 * returns its status so the handler can log it. Any other path gives 404 and any other method 405,
 * while a RuntimeException during handling becomes a 500 carrying the exception text.
 */
public final class AuthApiServer {
    private static final String JSON = "application/json; charset=utf-8";
    private static final String USERS_RESOURCE = "stubs/authapi/data/users.json";

    private final HttpServer server;
    private final ExecutorService executor;
    private final String baseUrl;
    private final boolean verbose;
    /** e-mail (lower case) to {password, access} */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();

    private AuthApiServer(int port, Path usersFile, boolean verbose) throws IOException {
        this.verbose = verbose;
        loadUsers(usersFile);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "auth-api");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on 127.0.0.1 at port (0 = any free port) with the bundled user list. */
    public static AuthApiServer start(int port) throws IOException {
        return new AuthApiServer(port, null, false);
    }

    /** Starts with the users read from usersFile (same shape as data/users.json). */
    public static AuthApiServer start(int port, Path usersFile) throws IOException {
        return new AuthApiServer(port, usersFile, false);
    }

    /** "http://127.0.0.1:PORT/", the value for the login plugin's host_url. */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Usage: AuthApiServer [port|0] [--users FILE] [--quiet]. Prints the base URL, runs until killed. */
    public static void main(String[] args) throws IOException {
        int port = 0;
        Path usersFile = null;
        boolean quiet = false;
        for (int i = 0; i < args.length; i++) {
            if ("--users".equals(args[i]) && i + 1 < args.length) {
                usersFile = Paths.get(args[++i]);
            } else if ("--quiet".equals(args[i])) {
                quiet = true;
            } else {
                port = Integer.parseInt(args[i]);
            }
        }
        AuthApiServer s = new AuthApiServer(port, usersFile, !quiet);
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("auth API stand-in listening on " + s.getBaseUrl());
        System.out.flush();
    }

    private void loadUsers(Path usersFile) throws IOException {
        JsonObject root;
        if (usersFile != null) {
            try (Reader reader = Files.newBufferedReader(usersFile, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
        } else {
            InputStream in = AuthApiServer.class.getClassLoader().getResourceAsStream(USERS_RESOURCE);
            if (in == null) {
                Path local = Paths.get("stubs/src/" + USERS_RESOURCE);
                if (!Files.exists(local)) {
                    local = Paths.get("../stubs/src/" + USERS_RESOURCE);
                }
                in = Files.newInputStream(local);
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        for (JsonElement user : root.getAsJsonArray("users")) {
            JsonObject u = user.getAsJsonObject();
            users.put(u.get("email").getAsString().trim().toLowerCase(), u);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status;
        try {
            if (!"/public/access".equals(path)) {
                status = send(ex, 404, error("no such path: " + path));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                status = send(ex, 405, error(ex.getRequestMethod() + " not allowed"));
            } else {
                status = access(ex);
            }
        } catch (RuntimeException e) {
            status = send(ex, 500, error(String.valueOf(e)));
        }
        if (verbose) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        }
    }

    private int access(HttpExchange ex) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return send(ex, 400, error("the body must be a JSON object"));
        }
        String email = text(body, "email");
        String password = text(body, "password");
        if (email == null || password == null) {
            return send(ex, 400, error("email and password are required"));
        }
        JsonObject user;
        synchronized (users) {
            user = users.get(email.trim().toLowerCase());
        }
        if (user == null) {
            return send(ex, 403, error("unknown user"));
        }
        if (!user.get("password").getAsString().equals(password)) {
            return send(ex, 401, error("wrong password"));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("access", user.get("access").getAsBoolean());
        return send(ex, 200, answer);
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value != null && value.isJsonPrimitive() && !value.getAsString().isEmpty() ? value.getAsString() : null;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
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

    private static int send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", JSON);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }
}
