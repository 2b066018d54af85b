// Stand-in for the chat SDK's servers (API host and socket.io relay): keeps rooms and relays messages between the two sides; its users are chat.json's and the members the shop stand-in's login signed in.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The chat SDK's API server and its socket.io relay, in-process on one loopback port.
 *
 * The API: the SDK posts a form; "auth/login" names the user by the shop's login token and hands out the socket
 * key and a private key; every other call carries "encrypt_data" (AES/CBC with that private key, IV = MD5 of the
 * user number), and gets back {"state":200,"res":...} encrypted the same way. The server finds the caller by the
 * session whose key opens the request. Users, sellers, products, orders, coupons and the sellers' FAQs and
 * favourite answers come from chat/chat.json; rooms, messages, favourites, blocks, coupon downloads and uploaded
 * images (served at /files/) are kept as the calls make them. A token of no user of chat.json names the member
 * that SearchLoginHandlers signed in with it (none: state 600), who joins as a buyer under its number and login name.
 *
 * The relay speaks engine.io 3 / socket.io 2 over a WebSocket at /socket.io/ (namespace /renvadex): "control"
 * login with the key from auth/login, then every "message" a member sends is stamped (create_time) and sent to
 * every logged-in member of its room, the sender included, which is the sender's acknowledgement.
 *
 * The SDK is pointed here by its own settings: Conf.API_URL, Conf.BUDDY_URL and Conf.RELAY_URL (see apiUrl()
 * and relayUrl()).
 */
public class ChatServer {
    private static final String NSP = "/renvadex";

    private MockWebServer server = new MockWebServer();
    /** The API's address, read once at start: MockWebServer.url() waits on the server's lock, which shutdown() holds while its handlers finish. */
    private String url;
    private final JSONObject data;
    private final AtomicLong ids = new AtomicLong(100000);

    /** usn -> private key, usn -> socket key, socket key -> usn */
    private final Map<String, String> privateKeys = new HashMap<>();
    private final Map<String, String> authKeys = new HashMap<>();
    private final Map<String, String> usnByAuth = new HashMap<>();
    private final Map<Long, JSONObject> rooms = new LinkedHashMap<>();
    private final Map<Long, List<JSONObject>> messages = new HashMap<>();
    private final Map<WebSocket, String> sockets = new LinkedHashMap<>();
    private final List<WebSocket> open = new ArrayList<>();
    /** buyer usn -> favourite seller usns; usn -> blocked usns */
    private final Map<String, List<String>> favorites = new HashMap<>();
    private final Map<String, List<String>> blocks = new HashMap<>();
    /** usn -> downloaded coupon ids; uploaded file name -> bytes (served once its upload is updated) */
    private final Map<String, List<String>> downloads = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final List<String> published = new ArrayList<>();

    public ChatServer() {
        data = load("chat/chat.json");
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                try {
                    return ChatServer.this.dispatch(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
    }

    public ChatServer start() throws IOException {
        // On a port given by number, which MockWebServer binds with its address reusable, so that relay(true) takes it again at once.
        int port;
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        server.start(port);
        url = server.url("/").toString();
        url = url.substring(0, url.length() - 1);
        return this;
    }

    public void stop() throws IOException {
        synchronized (this) {
            // As a socket.io server that closes: each client is told its namespace is disconnected, so it does
            // not try to reconnect to a server that is gone (and its SDK's listeners stay quiet in later tests).
            for (WebSocket socket : new ArrayList<>(open)) {
                socket.send("41" + NSP);
                socket.close(1001, "server stops");
            }
        }
        server.shutdown();
    }

    /** Stops the relay and the API with it, as when the network goes (every connection drops, new ones are refused), or brings them back on their port. */
    public void relay(boolean up) throws IOException {
        if (!up) {
            server.shutdown();
            return;
        }
        MockWebServer back = new MockWebServer();
        back.setDispatcher(server.getDispatcher());
        back.start(server.getPort());
        server = back;
    }

    /** The SDK's Conf.API_URL (and BUDDY_URL) for this server. */
    public String apiUrl() {
        return url;
    }

    /** The SDK's Conf.RELAY_URL for this server. */
    public String relayUrl() {
        return apiUrl() + NSP;
    }

    // ---------------------------------------------------------------- data

    private static JSONObject load(String resource) {
        try (InputStream in = ChatServer.class.getClassLoader().getResourceAsStream(resource)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + resource, e);
        }
    }

    private JSONObject user(String key, String value) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (value.equals(users.getJSONObject(i).optString(key))) return users.getJSONObject(i);
        }
        return null;
    }

    /** The records of a list in chat.json whose fields match every given (field, value) pair. */
    private JSONArray select(String list, String... pairs) throws JSONException {
        JSONArray all = data.optJSONArray(list), out = new JSONArray();
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject item = all.getJSONObject(i);
            boolean match = true;
            for (int p = 0; p + 1 < pairs.length; p += 2) {
                if (pairs[p + 1] != null && !pairs[p + 1].equals(item.optString(pairs[p]))) match = false;
            }
            if (match) out.put(item);
        }
        return out;
    }

    /** A seller as the seller APIs give it, with the caller's favourite mark. */
    private JSONObject seller(JSONObject user, String caller) throws JSONException {
        JSONObject s = new JSONObject(user.getJSONObject("seller").toString());
        s.put("usn", user.getString("usn"));
        s.put("name", user.getString("name"));
        s.put("profile_image", user.optString("profile_image"));
        s.put("is_favorite", list(favorites, caller).contains(user.getString("usn")) ? "Y" : "N");
        return s;
    }

    private static List<String> list(Map<String, List<String>> map, String key) {
        List<String> l = map.get(key);
        if (l == null) map.put(key, l = new ArrayList<>());
        return l;
    }

    // ---------------------------------------------------------------- crypto

    private static String crypt(int mode, String key, String usn, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] iv = MessageDigest.getInstance("MD5").digest(usn.getBytes(StandardCharsets.UTF_8));
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(iv));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    /** The caller is the user whose private key opens the request. */
    private String[] open(String encrypted) {
        for (Map.Entry<String, String> e : privateKeys.entrySet()) {
            try {
                String plain = crypt(Cipher.DECRYPT_MODE, e.getValue(), e.getKey(), encrypted);
                new JSONObject(plain);
                return new String[]{e.getKey(), plain};
            } catch (Exception ignored) {
                // another session's key
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP

    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return form;
    }

    private static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    private synchronized MockResponse dispatch(RecordedRequest request) throws Exception {
        String path = request.getPath();
        if (path.startsWith("/socket.io/")) {
            // Every /socket.io/ request is answered with a WebSocket upgrade, so only the
            // websocket transport works here; an engine.io server also serves long polling, which
            // the socket.io client tries first unless it is told to use websocket.
            return new MockResponse().withWebSocketUpgrade(new Relay());
        }
        if (path.startsWith("/upload/") || path.startsWith("/files/")) return file(request, path);
        Map<String, String> form = form(request.getBody().readUtf8());
        if (path.equals("/api/v1/auth/login")) return login(form);
        String[] caller = form.containsKey("encrypt_data") ? open(form.get("encrypt_data")) : null;
        if (caller == null) return json(new JSONObject().put("state", 403));
        Object res = api(path, caller[0], new JSONObject(caller[1]));
        if (res instanceof Integer) return json(new JSONObject().put("state", res));
        if (res instanceof Object[]) return json(new JSONObject().put("state", ((Object[]) res)[0]).put("res", ((Object[]) res)[1]));
        return json(new JSONObject().put("state", 200)
                .put("res", crypt(Cipher.ENCRYPT_MODE, privateKeys.get(caller[0]), caller[0], res.toString())));
    }

    private MockResponse login(Map<String, String> form) throws JSONException {
        String token = String.valueOf(form.get("token"));
        JSONObject user = user("token", token);
        String[] member = SearchLoginHandlers.member(token);
        if (user == null && member != null) {
            user = new JSONObject().put("usn", member[0]).put("login", member[1]).put("token", token)
                    .put("name", member[1]).put("type", "B").put("profile_image", "");
            data.getJSONArray("users").put(user);
        }
        if (user == null) return json(new JSONObject().put("state", "600"));
        String usn = user.getString("usn");
        String key = UUID.randomUUID().toString().replace("-", "");
        String privateKey = key.substring(0, 16);
        privateKeys.put(usn, privateKey);
        usnByAuth.remove(authKeys.get(usn));
        authKeys.put(usn, key);
        usnByAuth.put(key, usn);
        JSONObject res = new JSONObject().put("usn", usn).put("key", key)
                .put("server_timestamp", System.currentTimeMillis()).put("private_key", privateKey);
        return json(new JSONObject().put("state", "200").put("res", res)).addHeader("Set-Cookie", "CHAT_SESSION=" + key + "; Path=/");
    }

    /** One API call of the user usn: its result, or an Integer state for a refusal. */
    private Object api(String path, String usn, JSONObject p) throws Exception {
        JSONObject me = user("usn", usn);
        switch (path) {
            case "/api/v2/room/list": {
                List<JSONObject> mine = new ArrayList<>();
                for (JSONObject room : rooms.values()) {
                    if (member(room, usn) != null && room.getLong("update_time") > p.optLong("update_time", 0)) mine.add(room);
                }
                Collections.reverse(mine);
                JSONArray page = new JSONArray();
                int start = p.optInt("start", 0), rows = p.optInt("rows", 50);
                for (int i = start; i < Math.min(mine.size(), start + rows); i++) page.put(roomJson(mine.get(i), usn));
                return page;
            }
            case "/api/v1/room/info": {
                JSONObject room = p.has("room") ? rooms.get(p.getLong("room"))
                        : findRoom(p.optString("part", "SB"), p.optString("seller"), usn);
                return room == null || member(room, usn) == null ? (Object) 604 : roomJson(room, usn);
            }
            case "/api/v2/room/create": {
                JSONObject room = findRoom(p.optString("part", "SB"), p.optString("seller"), usn);
                if (room == null) room = createRoom(p, usn);
                JSONObject mine = member(room, usn);
                mine.put("exit_flag", "N");
                return roomJson(room, usn);
            }
            case "/api/v2/room/leave": {
                JSONObject room = rooms.get(p.getLong("room"));
                if (room == null || member(room, usn) == null) return 604;
                member(room, usn).put("exit_flag", "Y");
                touch(room);
                return new JSONObject();
            }
            case "/api/v1/room/pushDeny":
            case "/api/v1/room/pushAllow": {
                JSONObject room = rooms.get(p.getLong("room"));
                if (room == null || member(room, usn) == null) return 604;
                member(room, usn).put("push_flag", path.endsWith("Allow") ? "Y" : "N");
                return new JSONObject().put("push_flag", member(room, usn).getString("push_flag"));
            }
            case "/api/v1/room/allocate":
                return new JSONObject();
            case "/api/v1/msg/list": {
                List<JSONObject> all = messages.get(p.optLong("room"));
                JSONArray page = new JSONArray();
                if (all == null || member(rooms.get(p.getLong("room")), usn) == null) return page;
                List<JSONObject> older = new ArrayList<>();
                long before = p.optLong("create_time", 0);
                for (JSONObject m : all) if (before <= 0 || m.getLong("create_time") < before) older.add(m);
                Collections.reverse(older);
                int start = p.optInt("start", 0), rows = p.optInt("rows", 30);
                for (int i = start; i < Math.min(older.size(), start + rows); i++) page.put(older.get(i));
                return page;
            }
            case "/api/v1/msg/filter":
                return new JSONArray();
            case "/api/v1/member/info":
                return new JSONObject().put("usn", usn).put("name", me.getString("name"))
                        .put("profile_image", me.optString("profile_image"));
            case "/api/v1/member/profileSave":
                me.put("profile_image", p.optString("profile"));
                return new JSONObject().put("profile_image", p.optString("profile"));
            case "/api/v2/member/blockAdd":
            case "/api/v2/member/blockRemove": {
                String target = p.getString("target");
                if (path.endsWith("Add")) { if (!list(blocks, usn).contains(target)) list(blocks, usn).add(target); }
                else list(blocks, usn).remove(target);
                for (JSONObject room : rooms.values()) {
                    if (member(room, usn) != null && member(room, target) != null) {
                        member(room, target).put("block_flag", path.endsWith("Add") ? "Y" : "N");
                        touch(room);
                    }
                }
                return new JSONArray(list(blocks, usn));
            }
            case "/api/v1/member/blockList": {
                JSONArray out = new JSONArray();
                for (String target : list(blocks, usn)) {
                    JSONObject u = user("usn", target);
                    out.put(new JSONObject().put("usn", target).put("name", u == null ? target : u.getString("name"))
                            .put("profile_image", u == null ? "" : u.optString("profile_image")).put("type", u == null ? "B" : u.getString("type")));
                }
                return out;
            }
            case "/api/v1/seller/recommend":
            case "/api/v1/seller/favoriteList":
            case "/api/v1/seller/search": {
                JSONArray out = new JSONArray();
                JSONArray users = data.getJSONArray("users");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject u = users.getJSONObject(i);
                    if (!u.has("seller")) continue;
                    boolean fav = list(favorites, usn).contains(u.getString("usn"));
                    if (path.endsWith("favoriteList") && !fav) continue;
                    if (path.endsWith("recommend") && !"Y".equals(u.getJSONObject("seller").optString("is_recommend"))) continue;
                    if (path.endsWith("search") && !u.getString("name").toLowerCase().contains(p.optString("name").toLowerCase())) continue;
                    out.put(seller(u, usn));
                }
                return out;
            }
            case "/api/v1/seller/info": {
                JSONObject u = user("usn", p.optString("seller"));
                if (u == null || !u.has("seller")) return 604;
                JSONObject s = seller(u, usn);
                if ("Y".equals(p.optString("is_prod_list"))) s.put("prod_list", select("products", "seller", u.getString("usn")).toString());
                return s;
            }
            case "/api/v1/seller/favoriteAdd":
            case "/api/v1/seller/favoriteRemove": {
                String seller = p.getString("seller");
                list(favorites, usn).remove(seller);
                if (path.endsWith("Add")) list(favorites, usn).add(seller);
                return new JSONObject().put("push_flag", path.endsWith("Add") ? p.optString("push_flag", "Y") : "N");
            }
            case "/api/v2/seller/optionList": {
                JSONObject u = user("usn", p.optString("seller", usn));
                return u == null || !u.has("option") ? new JSONObject() : u.getJSONObject("option");
            }
            case "/api/v1/seller/optionSave":
                if (!me.has("option")) me.put("option", new JSONObject());
                me.getJSONObject("option").put(p.getString("opt_key"), p.getString("opt_value"));
                return me.getJSONObject("option");
            case "/api/v1/seller/answerList":
                return select("answers", "seller", usn);
            case "/api/v1/seller/faqList":
                return select("faqs", "seller", p.optString("usn", usn));
            case "/api/v1/seller/answerAdd":
            case "/api/v1/seller/faqAdd":
                return addRecord(path.contains("answer") ? "answers" : "faqs", usn, p);
            case "/api/v1/seller/answerModify":
            case "/api/v1/seller/faqModify":
            case "/api/v1/seller/answerRemove":
            case "/api/v1/seller/faqRemove":
                return changeRecord(path.contains("answer") ? "answers" : "faqs", usn, p, path.endsWith("Remove"));
            case "/api/v1/seller/category":
                return select("categories", "seller", p.optString("seller"));
            case "/api/v1/seller/products": {
                // A category's page opens with a title row (prod_id "-1") that names the category.
                JSONArray category = select("categories", "seller", given(p, "seller", usn), "cate_no", p.optString("category", "-"));
                JSONArray page = select("products", "seller", given(p, "seller", usn));
                if (category.length() > 0) {
                    JSONArray titled = new JSONArray().put(new JSONObject().put("prod_id", "-1").put("prod_name", category.getJSONObject(0).getString("cate_name")));
                    for (int i = 0; i < page.length(); i++) titled.put(page.get(i));
                    page = titled;
                }
                return page;
            }
            case "/api/v1/product/recent":
            case "/api/v1/product/favorite":
            case "/api/v1/product/cart":
                return select(path.substring(path.lastIndexOf('/') + 1), "buyer", given(p, "buyer", usn), "seller", given(p, "seller", null));
            case "/api/v1/order/list":
                return select("orders", "buyer", given(p, "buyer", me.has("seller") ? null : usn),
                        "seller", given(p, "seller", me.has("seller") ? usn : null));
            case "/api/v1/coupon/list":
                return select("coupons", "seller", given(p, "seller", usn));
            case "/api/v1/coupon/download": {
                JSONArray found = select("coupons", "cpn_id", p.optString("cpn_code"));
                if (found.length() == 0) return new Object[]{604, "This coupon is no longer available."};
                JSONObject coupon = found.getJSONObject(0);
                if (list(downloads, usn).contains(coupon.getString("cpn_id"))) return new Object[]{304, "You already have this coupon."};
                if (coupon.optInt("remain_qty") <= 0) return new Object[]{605, "All of these coupons have been given out."};
                coupon.put("remain_qty", String.valueOf(coupon.optInt("remain_qty") - 1));
                list(downloads, usn).add(coupon.getString("cpn_id"));
                return new JSONObject().put("cpn_code", coupon.getString("cpn_id")).put("is_download", "Y");
            }
            case "/api/v1/upload/info": {
                // The file goes up by PUT to /upload/NAME; its update (POST /upload/NAME/update) publishes it at /files/NAME.
                String name = ids.incrementAndGet() + "." + p.optString("ext", "jpg");
                return new JSONObject().put("public_url", apiUrl() + "/files/" + name).put("image_url", apiUrl() + "/files/" + name)
                        .put("upload", new JSONObject().put("url", apiUrl() + "/upload/" + name).put("method", "PUT")
                                .put("headers", new JSONObject().put("Content-Type", p.optString("mimetype", "image/jpeg"))))
                        .put("update", new JSONObject().put("url", apiUrl() + "/upload/" + name + "/update").put("method", "POST")
                                .put("headers", new JSONObject()));
            }
            case "/api/v1/banner/list":
                return new JSONObject().put("data", new JSONArray().put(new JSONObject().put("groupName", "chat")
                        .put("chat", new JSONObject().put("items", select("banners")))));
            case "/api/v1/date/holiday":
                return new JSONObject().put("holiday", data.optJSONArray("holidays") != null
                        && data.getJSONArray("holidays").toString().contains("\"" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + "\"") ? "Y" : "N");
            case "/api/v1/seller/getUse":
                return new JSONObject().put("use", me.optString("use", "Y"));
            case "/api/v1/seller/setUse":
                me.put("use", p.optString("use"));
                return new JSONObject().put("use", p.optString("use"));
            default:
                return 404;
        }
    }

    /** The file store of image messages: PUT keeps a file, its update publishes it, GET serves a published one. */
    private MockResponse file(RecordedRequest request, String path) {
        String name = path.substring(path.indexOf('/', 1) + 1);
        if (path.startsWith("/files/")) {
            if (!published.contains(name)) return new MockResponse().setResponseCode(404);
            return new MockResponse().setHeader("Content-Type", name.endsWith(".png") ? "image/png" : "image/jpeg")
                    .setBody(new okio.Buffer().write(uploads.get(name)));
        }
        if ("PUT".equals(request.getMethod())) {
            uploads.put(name, request.getBody().readByteArray());
            return new MockResponse();
        }
        name = name.substring(0, Math.max(0, name.length() - "/update".length()));
        if (!name.isEmpty() && uploads.containsKey(name) && path.endsWith("/update")) {
            if (!published.contains(name)) published.add(name);
            return new MockResponse();
        }
        return new MockResponse().setResponseCode(404);
    }

    /** A request's user number, or the default when it is missing or "-1" (the caller's own). */
    private static String given(JSONObject p, String key, String dflt) {
        String v = p.optString(key, "");
        return v.isEmpty() || "-1".equals(v) ? dflt : v;
    }

    private Object addRecord(String list, String usn, JSONObject p) throws JSONException {
        JSONObject record = new JSONObject(p.toString()).put("seller", usn).put("no", (int) ids.incrementAndGet());
        data.getJSONArray(list).put(record);
        return record;
    }

    private Object changeRecord(String list, String usn, JSONObject p, boolean remove) throws JSONException {
        JSONArray all = data.getJSONArray(list);
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.getJSONObject(i);
            if (r.optInt("no") != p.optInt("no") || !usn.equals(r.optString("seller"))) continue;
            if (remove) {
                all.remove(i);
                return new JSONObject();
            }
            for (Iterator<String> k = p.keys(); k.hasNext(); ) {
                String key = k.next();
                r.put(key, p.get(key));
            }
            return r;
        }
        return 604;
    }

    // ---------------------------------------------------------------- rooms

    private static JSONObject member(JSONObject room, String usn) throws JSONException {
        if (room == null) return null;
        JSONArray members = room.getJSONArray("member_list");
        for (int i = 0; i < members.length(); i++) {
            if (usn.equals(members.getJSONObject(i).getString("usn"))) return members.getJSONObject(i);
        }
        return null;
    }

    private JSONObject findRoom(String part, String seller, String usn) throws JSONException {
        for (JSONObject room : rooms.values()) {
            if (part.equals(room.getString("part")) && seller.equals(room.getJSONObject("consult_info").optString("seller"))
                    && member(room, usn) != null) return room;
        }
        return null;
    }

    private JSONObject createRoom(JSONObject p, String usn) throws JSONException {
        long now = System.currentTimeMillis();
        long id = ids.incrementAndGet();
        JSONArray members = new JSONArray();
        for (String who : new String[]{usn, p.optString("seller")}) {
            JSONObject u = user("usn", who);
            if (u == null) continue;
            members.put(new JSONObject().put("usn", who).put("name", u.getString("name")).put("profile_name", u.getString("name"))
                    .put("profile_image", u.optString("profile_image")).put("type", u.getString("type"))
                    .put("push_flag", "Y").put("exit_flag", "N").put("block_flag", "N").put("lrtime", 0).put("update_time", now));
        }
        JSONObject room = new JSONObject().put("part", p.optString("part", "SB")).put("room", id).put("owner", Integer.parseInt(usn))
                .put("create_time", String.valueOf(now)).put("update_time", now).put("last_content_time", 0)
                .put("consult_info", new JSONObject().put("seller", p.optString("seller")).put("prod_code", p.optString("prod_code"))
                        .put("state", "BB").put("division", p.optString("division")).put("category", p.optString("category")))
                .put("member_list", members);
        rooms.put(id, room);
        messages.put(id, new ArrayList<JSONObject>());
        return room;
    }

    private static void touch(JSONObject room) throws JSONException {
        room.put("update_time", System.currentTimeMillis());
    }

    /** A room as the caller sees it: members as the SDK reads them (a JSON text), its unread count and last message. */
    private JSONObject roomJson(JSONObject room, String usn) throws JSONException {
        JSONObject out = new JSONObject(room.toString());
        out.remove("member_list");
        out.put("members", room.getJSONArray("member_list").toString());
        List<JSONObject> all = messages.get(room.getLong("room"));
        long lrtime = member(room, usn).optLong("lrtime");
        int unread = 0;
        for (JSONObject m : all) if (!usn.equals(m.getString("writer")) && m.getLong("create_time") > lrtime) unread++;
        out.put("unread_cnt", unread);
        if (!all.isEmpty()) {
            JSONObject last = all.get(all.size() - 1);
            out.put("last_content", new JSONObject().put("msg", last.optString("content")).put("type", last.getString("type")));
        }
        return out;
    }

    // ---------------------------------------------------------------- relay

    /** Stamps a member's message, keeps it, and sends it to every logged-in member of its room. */
    private synchronized void relay(String usn, JSONObject msg) throws JSONException {
        JSONObject room = rooms.get(msg.optLong("room"));
        JSONObject writer = member(room, usn);
        if (writer == null || "Y".equals(writer.optString("exit_flag"))) return;
        long now = Math.max(System.currentTimeMillis(), room.getLong("last_content_time") + 1);
        msg.put("writer", usn).put("create_time", String.valueOf(now)).put("part", room.getString("part"));
        if (!"A".equals(msg.optString("type"))) {
            messages.get(room.getLong("room")).add(msg);
            room.put("last_content_time", now);
        }
        writer.put("lrtime", now);
        touch(room);
        for (Map.Entry<WebSocket, String> s : sockets.entrySet()) {
            JSONObject to = member(room, s.getValue());
            if (to == null || "Y".equals(to.optString("exit_flag"))) continue;
            if (list(blocks, s.getValue()).contains(usn)) continue;
            emit(s.getKey(), "message", new JSONObject().put("state", 200).put("res", msg));
        }
    }

    private static void emit(WebSocket socket, String event, JSONObject payload) {
        socket.send("42" + NSP + "," + new JSONArray().put(event).put(payload));
    }

    /** engine.io 3 / socket.io 2 framing of one WebSocket connection. */
    private class Relay extends WebSocketListener {
        @Override
        public void onOpen(WebSocket socket, Response response) {
            synchronized (ChatServer.this) {
                open.add(socket);
            }
            // The ping interval and timeout are only announced here: nothing closes a socket whose
            // pings stop, while an engine.io 3 server drops a client that sends no ping within
            // their sum.
            socket.send("0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
            socket.send("40");
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            try {
                // Only pings, the namespace connect and namespace events are read. Anything else,
                // such as the namespace disconnect "41/renvadex" or the engine.io close "1", is
                // dropped. The socket then stays logged in and keeps getting room messages until
                // the connection itself closes, whereas a socket.io 2 server takes such a socket
                // out of the namespace.
                if (text.equals("2")) {
                    socket.send("3");
                } else if (text.startsWith("40" + NSP)) {
                    socket.send("40" + NSP);
                } else if (text.startsWith("42" + NSP + ",")) {
                    JSONArray packet = new JSONArray(text.substring(3 + NSP.length()));
                    event(socket, packet.getString(0), packet.getJSONObject(1));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            synchronized (ChatServer.this) {
                sockets.remove(socket);
                open.remove(socket);
            }
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            onClosed(socket, 0, "");
        }
    }

    private void event(WebSocket socket, String event, JSONObject body) throws JSONException {
        String usn;
        synchronized (this) {
            usn = sockets.get(socket);
            if (event.equals("control") && "login".equals(body.optString("control"))) {
                String who = usnByAuth.get(body.optString("authkey"));
                if (who == null) {
                    emit(socket, "control", new JSONObject().put("state", 403));
                    return;
                }
                sockets.put(socket, who);
                emit(socket, "control", new JSONObject().put("state", 200)
                        .put("res", new JSONObject().put("control", "login").put("content", who)));
                return;
            }
        }
        if (usn == null) {
            emit(socket, "control", new JSONObject().put("state", 403));
        } else if (event.equals("message")) {
            relay(usn, body);
        }
    }
}
