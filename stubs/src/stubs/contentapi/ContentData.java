/*
 * Stand-in for the content API, which can't be had here: the data set it serves, loaded from the
 * JSON files in data/ and changed in memory by the POST endpoints.
 */
package stubs.contentapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Answers the content API's questions from the data set. Every lookup checks the ids of the
 * request against their owners (account, broadcaster) and throws {@link ApiError} 404 when one is
 * unknown. Strings "{{base}}" in the files are replaced by the server's base URL, "{{auth}}" by
 * the setting calletro.auth_base_url (the sign-in stand-in's base URL; unset: {{base}}auth/).
 */
final class ContentData {
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneId.systemDefault());

    private final JsonObject account;
    private final JsonObject catalog;
    private final JsonObject feeds;
    private final JsonObject zapp;
    private final String pipesBundle;
    private final String reactNativeBundle;
    /** Program times are fixed at load, around this minute, so that "now" and "next" exist. */
    private final Instant anchor = Instant.now().truncatedTo(ChronoUnit.MINUTES);
    private int nextProfileId = 1;
    private int nextVoucherId = 1;
    /** The store orders verified so far, with the user each was verified for. */
    private final Map<String, String> storeOrders = new HashMap<>();

    ContentData(Path dataDir, String baseUrl) throws IOException {
        account = load(dataDir, "account.json", baseUrl);
        catalog = load(dataDir, "catalog.json", baseUrl);
        feeds = load(dataDir, "feeds.json", baseUrl);
        zapp = load(dataDir, "zapp.json", baseUrl);
        pipesBundle = read(dataDir, "index.bundle.js").replace("{{base}}", baseUrl);
        reactNativeBundle = read(dataDir, "android.bundle.js");
        for (JsonElement channel : catalog.getAsJsonArray("channels")) {
            for (JsonElement p : channel.getAsJsonObject().getAsJsonArray("programs")) {
                JsonObject program = p.getAsJsonObject();
                Instant start = anchor.plus(program.get("offset_minutes").getAsLong(), ChronoUnit.MINUTES);
                program.addProperty("starts_at", TIME.format(start));
                program.addProperty("ends_at", TIME.format(start.plus(program.get("duration_minutes").getAsLong(), ChronoUnit.MINUTES)));
                program.addProperty("channel_id", channel.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    // ---- v12 content ----

    synchronized JsonObject account(String accountId, boolean includeVoucherTemplates) {
        JsonObject acc = model(findAccount(accountId), "voucher_template_ids");
        JsonArray broadcasters = new JsonArray();
        for (JsonObject b : all(account, "broadcasters")) {
            if (accountId.equals(str(b, "account_id"))) {
                broadcasters.add(keyed("broadcaster", model(b)));
            }
        }
        acc.add("broadcasters", broadcasters);
        JsonArray channels = new JsonArray();
        for (JsonObject c : all(catalog, "channels")) {
            if (accountId.equals(str(c, "account_id"))) {
                channels.add(channelModel(c));
            }
        }
        acc.add("channels", channels);
        // Left out when not asked for, so the app can tell "not loaded" from "none".
        if (includeVoucherTemplates) {
            JsonArray templates = new JsonArray();
            for (JsonObject t : templatesOf(accountId)) {
                templates.add(keyed("voucher_template", model(t)));
            }
            acc.add("voucher_templates", templates);
        }
        return keyed("account", acc);
    }

    synchronized JsonObject broadcaster(String accountId, String broadcasterId) {
        return keyed("broadcaster", model(findBroadcaster(accountId, broadcasterId)));
    }

    synchronized JsonObject category(String accountId, String broadcasterId, String categoryId, boolean withChildren) {
        JsonObject cat = findCategory(accountId, broadcasterId, categoryId);
        JsonObject out = categoryModel(cat);
        if (withChildren) {
            JsonArray children = new JsonArray();
            for (JsonElement childId : cat.getAsJsonArray("children_ids")) {
                children.add(categoryModel(byId(catalog, "categories", childId.getAsString())));
            }
            out.add("children", children);
        }
        JsonArray items = new JsonArray();
        for (JsonElement vodId : cat.getAsJsonArray("vod_item_ids")) {
            items.add(model(byId(catalog, "vod_items", vodId.getAsString())));
        }
        out.add("vod_items", items);
        return keyed("category", out);
    }

    synchronized JsonObject collections(String accountId, String broadcasterId) {
        findBroadcaster(accountId, broadcasterId);
        JsonArray list = new JsonArray();
        for (JsonObject c : all(catalog, "collections")) {
            if (broadcasterId.equals(str(c, "broadcaster_id"))) {
                list.add(model(c, "items"));
            }
        }
        return keyed("collections", list);
    }

    /** One page of a collection; a page past the end has no results. */
    synchronized JsonObject collectionItems(String accountId, String broadcasterId, String collectionId,
                                            int page, Integer perPage) {
        findBroadcaster(accountId, broadcasterId);
        JsonObject col = owned(catalog, "collections", collectionId, "broadcaster_id", broadcasterId, "collection");
        JsonArray items = col.getAsJsonArray("items");
        int size = perPage != null ? perPage : col.get("items_per_page").getAsInt();
        JsonArray results = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            Map.Entry<String, JsonElement> ref = items.get(i).getAsJsonObject().entrySet().iterator().next();
            results.add(keyed(ref.getKey(), itemModel(ref.getKey(), ref.getValue().getAsString())));
        }
        JsonObject pagination = new JsonObject();
        pagination.addProperty("current_page", page);
        pagination.addProperty("items_per_page", size);
        pagination.addProperty("total_items", items.size());
        pagination.addProperty("total_pages", (items.size() + size - 1) / size);
        JsonObject out = model(col, "items", "items_per_page");
        out.add("results", results);
        out.add("pagination", pagination);
        return out;
    }

    synchronized JsonObject vodItem(String accountId, String broadcasterId, String vodItemId) {
        findBroadcaster(accountId, broadcasterId);
        return keyed("vod_item", model(owned(catalog, "vod_items", vodItemId, "broadcaster_id", broadcasterId, "vod item")));
    }

    synchronized JsonObject channel(String accountId, String channelId) {
        return keyed("channel", channelModel(findChannel(accountId, channelId)));
    }

    /** Without a date: the programs not over yet. With one: those starting that day (server's zone). */
    synchronized JsonObject programs(String accountId, String channelId, String date) {
        JsonObject channel = findChannel(accountId, channelId);
        LocalDate day = null;
        if (date != null) {
            try {
                day = LocalDate.parse(date);
            } catch (DateTimeParseException e) {
                throw new ApiError(400, "bad_request", "date must be yyyy-MM-dd: " + date);
            }
        }
        JsonArray out = new JsonArray();
        Instant now = Instant.now();
        for (JsonElement p : channel.getAsJsonArray("programs")) {
            JsonObject program = p.getAsJsonObject();
            Instant start = Instant.from(TIME.parse(str(program, "starts_at")));
            Instant end = Instant.from(TIME.parse(str(program, "ends_at")));
            boolean wanted = day == null ? end.isAfter(now)
                    : start.atZone(ZoneId.systemDefault()).toLocalDate().equals(day);
            if (wanted) {
                out.add(model(program, "offset_minutes", "duration_minutes"));
            }
        }
        return keyed("programs", out);
    }

    synchronized JsonObject voucherTemplates(String accountId) {
        findAccount(accountId);
        JsonArray list = new JsonArray();
        for (JsonObject t : templatesOf(accountId)) {
            list.add(model(t));
        }
        return keyed("voucher_templates", list);
    }

    synchronized JsonObject endUserProfile(String accountId, String userKey) {
        return keyed("end_user_profile", profile(accountId, userKey).deepCopy());
    }

    /** Uses the code once: its voucher goes into the user's profile. */
    synchronized JsonObject redeem(String accountId, String userKey, String code) {
        findAccount(accountId);
        if (code == null || code.trim().isEmpty()) {
            throw new ApiError(400, "bad_request", "redeem_code is required");
        }
        JsonObject found = null;
        for (JsonObject c : all(account, "redeem_codes")) {
            if (accountId.equals(str(c, "account_id")) && c.get("code").getAsString().equalsIgnoreCase(code.trim())) {
                found = c;
            }
        }
        if (found == null) {
            throw ApiError.notFound("redeem code " + code + " not found");
        }
        if (found.has("used_by")) {
            throw new ApiError(409, "code_already_used", "redeem code " + code + " was already used");
        }
        JsonObject profile = profile(accountId, userKey);
        JsonObject template = byId(account, "voucher_templates", str(found, "voucher_template_id"));
        Instant now = Instant.now();
        JsonObject voucher = new JsonObject();
        voucher.addProperty("id", String.valueOf(nextVoucherId++));
        voucher.addProperty("voucher_template_id", str(template, "id"));
        voucher.addProperty("name", str(template, "name"));
        voucher.addProperty("code", str(found, "code"));
        voucher.addProperty("created_at", TIME.format(now));
        voucher.addProperty("expires_at", TIME.format(now.plus(template.get("valid_days").getAsLong(), ChronoUnit.DAYS)));
        profile.getAsJsonArray("vouchers").add(voucher);
        found.addProperty("used_by", userKey);
        found.addProperty("used_at", TIME.format(now));
        return keyed("end_user_profile", profile.deepCopy());
    }

    /**
     * Verifies a store purchase as far as this stand-in can without the store's key: the purchase
     * JSON must be a completed purchase (order id, product id, token, purchaseState 0) of a product
     * that one of the account's voucher templates sells, with a signature, and voucher params, when
     * sent, must be JSON. The template's voucher goes into the user's profile once per order; the
     * same order again gives the profile unchanged, and an order another user sent is refused.
     */
    synchronized JsonObject checkoutPurchase(String accountId, String userKey, String inappData, String signature,
                                             String voucherParams) {
        findAccount(accountId);
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(String.valueOf(inappData)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw notVerified("inapp_data is not a purchase JSON object");
        }
        String orderId = str(purchase, "orderId");
        String productId = str(purchase, "productId");
        if (isEmpty(orderId) || isEmpty(productId) || isEmpty(str(purchase, "purchaseToken"))) {
            throw notVerified("the purchase lacks orderId, productId or purchaseToken");
        }
        if (purchase.has("purchaseState") && purchase.get("purchaseState").getAsInt() != 0) {
            throw notVerified("the purchase is not completed");
        }
        if (isEmpty(signature)) {
            throw notVerified("inapp_signature is required");
        }
        if (!isEmpty(voucherParams) && !"null".equals(voucherParams)) {
            try {
                JsonParser.parseString(voucherParams).getAsJsonObject();
            } catch (RuntimeException e) {
                throw notVerified("voucher_params is not a JSON object");
            }
        }
        JsonObject template = null;
        for (JsonObject t : templatesOf(accountId)) {
            if (productId.equals(str(t, "market_product_identifier"))) {
                template = t;
            }
        }
        if (template == null) {
            throw notVerified("no voucher template sells product " + productId);
        }
        JsonObject profile = profile(accountId, userKey);
        String buyer = storeOrders.get(orderId);
        if (buyer != null && !buyer.equals(userKey)) {
            throw new ApiError(409, "order_already_used", "order " + orderId + " was sent by another user");
        }
        if (buyer == null) {
            Instant now = Instant.now();
            JsonObject voucher = new JsonObject();
            voucher.addProperty("id", String.valueOf(nextVoucherId++));
            voucher.addProperty("voucher_template_id", str(template, "id"));
            voucher.addProperty("name", str(template, "name"));
            voucher.addProperty("order_id", orderId);
            voucher.addProperty("created_at", TIME.format(now));
            voucher.addProperty("expires_at", TIME.format(now.plus(template.get("valid_days").getAsLong(), ChronoUnit.DAYS)));
            profile.getAsJsonArray("vouchers").add(voucher);
            storeOrders.put(orderId, userKey);
        }
        return keyed("end_user_profile", profile.deepCopy());
    }

    private static ApiError notVerified(String why) {
        return new ApiError(422, "purchase_not_verified", why + "; no voucher was created");
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ---- feeds and app (zapp) data ----

    synchronized JsonObject feed(String feedId) {
        JsonElement feed = feeds.getAsJsonObject("feeds").get(feedId);
        if (feed == null) {
            throw ApiError.notFound("feed " + feedId + " not found");
        }
        return feed.getAsJsonObject().deepCopy();
    }

    /** The feed with only its entries whose title or summary holds the query, in any case. */
    synchronized JsonObject searchFeed(String feedId, String query) {
        JsonObject feed = feed(feedId);
        String wanted = query == null ? "" : query.toLowerCase();
        JsonArray found = new JsonArray();
        for (JsonObject entry : all(feed, "entry")) {
            for (String key : new String[] {"title", "summary"}) {
                if (str(entry, key) != null && str(entry, key).toLowerCase().contains(wanted)) {
                    found.add(entry);
                    break;
                }
            }
        }
        feed.add("entry", found);
        return feed;
    }

    synchronized JsonElement localization(String crossDomainId, String lang) {
        findCrossDomainAccount(crossDomainId);
        return zappEntry("localizations", lang, "localization");
    }

    synchronized JsonElement screens(String crossDomainId, String configurationId) {
        findCrossDomainAccount(crossDomainId);
        return zappEntry("screens", configurationId, "screens configuration");
    }

    synchronized JsonElement pluginConfigurations(String crossDomainId) {
        findCrossDomainAccount(crossDomainId);
        return zapp.get("plugin_configurations").deepCopy();
    }

    /** The JS pipes bundle (index.bundle.js), which the app downloads as its datasources. */
    synchronized String pipesBundle(String crossDomainId) {
        findCrossDomainAccount(crossDomainId);
        return pipesBundle;
    }

    /**
     * The app's React Native bundle (JS source; the JVM host does not run it): the single bundle of
     * an account, or (null) a plugin's bundle.
     */
    synchronized String reactNativeBundle(String crossDomainId) {
        if (crossDomainId != null) {
            findCrossDomainAccount(crossDomainId);
        }
        return reactNativeBundle;
    }

    /** The image's colour as "#rrggbb". */
    synchronized String imageColor(String key) {
        JsonElement color = zapp.getAsJsonObject("images").get(key);
        if (color == null) {
            throw ApiError.notFound("image " + key + " not found");
        }
        return color.getAsString();
    }

    synchronized String prerollTarget(String id) {
        JsonElement target = zapp.getAsJsonObject("prerolls").get(id);
        if (target == null) {
            throw ApiError.notFound("preroll " + id + " not found");
        }
        return target.getAsString();
    }

    /** Media exist for each VOD item, channel and entry of the "media" list. */
    synchronized void checkMedia(String id) {
        boolean known = byId(catalog, "vod_items", id) != null || byId(catalog, "channels", id) != null
                || zapp.getAsJsonArray("media").contains(new JsonPrimitive(id));
        if (!known) {
            throw ApiError.notFound("media " + id + " not found");
        }
    }

    // ---- lookups ----

    private JsonObject findAccount(String accountId) {
        return owned(account, "accounts", accountId, null, null, "account");
    }

    private void findCrossDomainAccount(String crossDomainId) {
        for (JsonObject acc : all(account, "accounts")) {
            if (crossDomainId.equals(str(acc, "cross_domain_id"))) {
                return;
            }
        }
        throw ApiError.notFound("account with cross-domain id " + crossDomainId + " not found");
    }

    private JsonObject findBroadcaster(String accountId, String broadcasterId) {
        findAccount(accountId);
        return owned(account, "broadcasters", broadcasterId, "account_id", accountId, "broadcaster");
    }

    private JsonObject findCategory(String accountId, String broadcasterId, String categoryId) {
        findBroadcaster(accountId, broadcasterId);
        return owned(catalog, "categories", categoryId, "broadcaster_id", broadcasterId, "category");
    }

    private JsonObject findChannel(String accountId, String channelId) {
        findAccount(accountId);
        return owned(catalog, "channels", channelId, "account_id", accountId, "channel");
    }

    /** The object with this id whose ownerKey is ownerId (when given), else a 404. */
    private static JsonObject owned(JsonObject root, String list, String id, String ownerKey, String ownerId, String what) {
        JsonObject o = byId(root, list, id);
        if (o == null || (ownerKey != null && !ownerId.equals(str(o, ownerKey)))) {
            String owner = ownerKey == null ? "" : " in " + ownerKey.replace("_id", "") + " " + ownerId;
            throw ApiError.notFound(what + " " + id + " not found" + owner);
        }
        return o;
    }

    private JsonObject profile(String accountId, String userKey) {
        findAccount(accountId);
        for (JsonObject p : all(account, "end_user_profiles")) {
            if (accountId.equals(str(p, "account_id")) && userKey.equals(str(p, "uuid"))) {
                return p;
            }
        }
        JsonObject p = new JsonObject();
        p.addProperty("id", String.valueOf(nextProfileId++));
        p.addProperty("account_id", accountId);
        p.addProperty("uuid", userKey);
        p.add("vod_items", new JsonArray());
        p.add("vouchers", new JsonArray());
        account.getAsJsonArray("end_user_profiles").add(p);
        return p;
    }

    private List<JsonObject> templatesOf(String accountId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject t : all(account, "voucher_templates")) {
            if (accountId.equals(str(t, "account_id"))) {
                list.add(t);
            }
        }
        return list;
    }

    private JsonElement zappEntry(String section, String key, String what) {
        JsonElement entry = zapp.getAsJsonObject(section).get(key);
        if (entry == null) {
            throw ApiError.notFound(what + " " + key + " not found");
        }
        return entry.deepCopy();
    }

    private JsonObject itemModel(String kind, String id) {
        switch (kind) {
            case "vod_item":
                return model(byId(catalog, "vod_items", id));
            case "category":
                return categoryModel(byId(catalog, "categories", id));
            case "channel":
                return channelModel(byId(catalog, "channels", id));
            default:
                throw new IllegalStateException("unknown collection item kind " + kind);
        }
    }

    private JsonObject categoryModel(JsonObject cat) {
        return model(cat, "children_ids", "vod_item_ids");
    }

    /** A channel with its programs that are not over yet (the current one first). */
    private JsonObject channelModel(JsonObject ch) {
        JsonObject out = model(ch, "programs");
        out.add("programs", programs(str(ch, "account_id"), str(ch, "id"), null).get("programs"));
        return out;
    }

    /**
     * The object as the app's Gson models read it: without the data set's own keys, and with
     * "extensions" and "images_json" as JSON text (APModel holds both as strings).
     */
    private static JsonObject model(JsonObject src, String... internalKeys) {
        JsonObject out = src.deepCopy();
        for (String key : internalKeys) {
            out.remove(key);
        }
        for (String key : new String[]{"extensions", "images_json"}) {
            if (out.has(key) && out.get(key).isJsonObject()) {
                out.addProperty(key, out.get(key).toString());
            }
        }
        return out;
    }

    private static JsonObject keyed(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    private static List<JsonObject> all(JsonObject root, String listName) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray(listName)) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    private static JsonObject byId(JsonObject root, String listName, String id) {
        for (JsonObject o : all(root, listName)) {
            if (id.equals(str(o, "id"))) {
                return o;
            }
        }
        return null;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    // ---- loading ----

    /**
     * Reads one data file from dataDir when given, else from the system property
     * "contentapi.data", else from the class path (data/ beside this class), else from
     * stubs/src/stubs/contentapi/data under the working directory or one of its parents.
     */
    private static JsonObject load(Path dataDir, String name, String baseUrl) throws IOException {
        String text = read(dataDir, name);
        String auth = System.getProperty("calletro.auth_base_url", baseUrl + "auth/");
        return JsonParser.parseString(text.replace("{{auth}}", auth).replace("{{base}}", baseUrl)).getAsJsonObject();
    }

    private static String read(Path dataDir, String name) throws IOException {
        if (dataDir == null && System.getProperty("contentapi.data") != null) {
            dataDir = Paths.get(System.getProperty("contentapi.data"));
        }
        if (dataDir != null) {
            return new String(Files.readAllBytes(dataDir.resolve(name)), StandardCharsets.UTF_8);
        }
        try (InputStream in = ContentData.class.getResourceAsStream("data/" + name)) {
            if (in != null) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        }
        for (Path dir = Paths.get("").toAbsolutePath(); dir != null; dir = dir.getParent()) {
            Path file = dir.resolve("stubs/src/stubs/contentapi/data").resolve(name);
            if (Files.isRegularFile(file)) {
                return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
            }
        }
        throw new IOException("content API data file " + name + " not found (set -Dcontentapi.data=DIR)");
    }
}
