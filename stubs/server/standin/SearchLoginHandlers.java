// Stand-in for the shop's search suggestions (the tour mode's from the tours), login page and login (its session cookies on the app's domain and the shop's), language setting, the setting screen's language, currency and delivery country lists, the preload script that delayed pushes fetch to see the network is up, the carrier check before a movie plays and its play count, computed from the request, stubs/data/shop/*.json and the chat's users (stubs/data/chat/chat.json); it keeps the members it signed in, by token, for the chat stand-in.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.skplanet.renvadex.global.preferences.Defines;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class SearchLoginHandlers {

    static void register(ShopServer server) {
        final Catalogue catalogue = new Catalogue();
        MEMBERS.clear(); // a new server has signed no one in
        ShopServer.Handler suggest = request -> Response.json(suggestions(catalogue, request));
        server.on("/MW/Common/getSearchAutoCompleteNewAjax.tmall", suggest);
        server.on("/MW/Common/getSearchAutoCompleteAjax.tmall", suggest);
        server.on("/MW/Common/getMartSearchAutoCompleteAjax.tmall", suggest);
        server.on("/MW/api/app/renvadex/tour/common/getSearchAutoCompleteJSON.tmall", request -> Response.json(tourSuggestions(request)));
        server.on("/MW/App/appLogin.tmall", SearchLoginHandlers::loginPage);
        server.on("/MW/Login/loginProc.tmall", SearchLoginHandlers::login);
        server.on("/MW/Login/shareLogin.tmall", SearchLoginHandlers::shareLogin);
        server.on("/MW/App/setGlblCookieInfo.tmall", SearchLoginHandlers::language);
        final JsonObject settings = ShopServer.data("shop/setting.json").getAsJsonObject();
        final Map<String, String> chosen = new ConcurrentHashMap<String, String>();
        server.on("/MW/api/app/setting/languageList.tmall", request -> Response.json(settingList(settings, chosen, "language")));
        server.on("/MW/api/app/setting/exchangeList.tmall", request -> Response.json(settingList(settings, chosen, "currency")));
        server.on("/MW/api/app/setting/deliveryList.tmall", request -> Response.json(settingList(settings, chosen, "country")));
        server.on("/MW/App/setGlblSetting.tmall", request -> chooseSetting(settings, chosen, request));
        // The delayed push takes any answer as a sign that the network is up: the preload, as JSON.
        server.on("/MW/App/preload/app_preload_v2.js",
                request -> Response.json(IntroHandlers.preload(ShopServer.data("shop/app.json").getAsJsonObject())));
        server.on("/MW/Home/getCpIpAjax.tmall", SearchLoginHandlers::carrier);
        server.on("/MW/api/app/shop/movie/updatePlayCount.tmall", SearchLoginHandlers::playCount);
    }

    /** Counts a play of the movie (movieNo) and gives its count so far. */
    static Response playCount(Request request) {
        String movieNo = request.param("movieNo", "");
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", 200);
        result.addProperty("moviePlayCnt", PLAYS.merge(movieNo, 1, Integer::sum));
        return Response.json(result);
    }

    private static final java.util.Map<String, Integer> PLAYS = new java.util.concurrent.ConcurrentHashMap<String, Integer>();

    /** Whether the caller comes from the carrier's own network, whose members play movies free: never here (loopback). */
    static Response carrier(Request request) {
        JsonObject result = new JsonObject();
        result.addProperty("isSktMem", false);
        return Response.json(result);
    }

    /**
     * Suggestions for getAutoCompleteKey (the app encodes it twice): the names of the products that
     * hold it (AKCResult) and their categories (CTGRList, metaNo the category's place from 1).
     */
    static JsonObject suggestions(Catalogue catalogue, Request request) throws Exception {
        String key = URLDecoder.decode(request.param("getAutoCompleteKey", ""), "UTF-8").trim();
        JsonObject result = new JsonObject();
        if (key.isEmpty()) {
            return result;
        }
        List<JsonObject> found = catalogue.search(key, null, "sold");
        JsonArray words = new JsonArray();
        Set<String> categories = new LinkedHashSet<String>();
        for (JsonObject product : found) {
            JsonObject word = new JsonObject();
            word.addProperty("outKwd", product.get("prdNm").getAsString());
            words.add(word);
            categories.add(product.get("ctgrNo").getAsString());
        }
        if (words.size() > 0) {
            result.add("AKCResult", words);
        }
        JsonArray ctgrList = new JsonArray();
        JsonArray all = catalogue.categories();
        for (int i = 0; i < all.size(); i++) {
            JsonObject category = all.get(i).getAsJsonObject();
            String ctgrNo = category.get("ctgrNo").getAsString();
            if (categories.contains(ctgrNo)) {
                JsonObject item = new JsonObject();
                item.addProperty("ctgrNO", ctgrNo);
                item.addProperty("ctgrNm", category.get("name").getAsString());
                item.addProperty("metaNo", String.valueOf(i + 1));
                item.addProperty("url", "https://global.m.mall.example/MW/Search/searchProduct.tmall?searchKeyword="
                        + URLEncoder.encode(key, "UTF-8") + "&dispCtgrNo=" + ctgrNo);
                ctgrList.add(item);
            }
        }
        result.add("CTGRList", ctgrList);
        return result;
    }

    /** Suggestions in the tour mode: the names of the stand-in's tours (shop/product.json) that hold getAutoCompleteKey, any case. */
    static JsonObject tourSuggestions(Request request) throws Exception {
        String key = URLDecoder.decode(request.param("getAutoCompleteKey", ""), "UTF-8").trim().toLowerCase(java.util.Locale.ROOT);
        JsonObject result = new JsonObject();
        if (key.isEmpty()) {
            return result;
        }
        JsonArray words = new JsonArray();
        for (JsonElement tour : ShopServer.data("shop/product.json").getAsJsonObject().getAsJsonArray("tours")) {
            String name = tour.getAsJsonObject().get("prdNm").getAsString();
            if (name.toLowerCase(java.util.Locale.ROOT).contains(key)) {
                JsonObject word = new JsonObject();
                word.addProperty("outKwd", name);
                words.add(word);
            }
        }
        if (words.size() > 0) {
            result.add("AKCResult", words);
        }
        result.add("CTGRList", new JsonArray());
        return result;
    }

    /** The login form; it posts to loginProc with the device id (tud) the app added. */
    static Response loginPage(Request request) {
        String tud = request.param("tud", "");
        String html = "<html><body><form method=\"post\" action=\"/MW/Login/loginProc.tmall\">"
                + "<input name=\"loginName\"/><input name=\"passWord\" type=\"password\"/>"
                + "<input type=\"hidden\" name=\"tud\" value=\"" + tud.replace("\"", "") + "\"/>"
                + "<button type=\"submit\">Login</button></form></body></html>";
        return new Response(200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Signs in any non-empty name with a non-empty password: the member number comes from the name (a user of
     * the chat's data, chat/chat.json, signs in by its "login" as its usn, with its token), the TT cookie carries
     * it (M_N) for the host that served the login (the app's own domain), with the member (TMALL_MNC) and the
     * session token (TMALL_AUTH); the page goes on to the shop's own hosts (shareLogin) with a one-time ticket.
     * Anything else gets the form again.
     */
    static Response login(Request request) throws Exception {
        String name = request.param("loginName", "");
        String password = request.param("passWord", "");
        if (name.isEmpty() || password.isEmpty()) {
            return loginPage(request);
        }
        String memberNo = String.valueOf(Math.abs(name.hashCode() % 90000000) + 10000000);
        String token = "auth-" + memberNo;
        for (JsonElement user : ShopServer.data("chat/chat.json").getAsJsonObject().getAsJsonArray("users")) {
            if (user.getAsJsonObject().has("login") && name.equals(user.getAsJsonObject().get("login").getAsString())) {
                memberNo = user.getAsJsonObject().get("usn").getAsString();
                token = user.getAsJsonObject().get("token").getAsString();
            }
        }
        String ticket = java.util.UUID.randomUUID().toString();
        TICKETS.put(ticket, new String[]{memberNo, token});
        MEMBERS.put(token, new String[]{memberNo, name});
        String tt = URLEncoder.encode("M_N|" + memberNo + "#GND|10#HOD|RC", "UTF-8");
        return new Response(302, "text/html;charset=UTF-8", new byte[0])
                .header("Set-Cookie", "TT=" + tt + "; Path=/")
                .header("Set-Cookie", "TMALL_MNC=" + memberNo + "; Path=/")
                .header("Set-Cookie", "TMALL_AUTH=" + token + "; Path=/")
                .header("Location", "https://global.m.shop.example/MW/Login/shareLogin.tmall?ticket=" + ticket);
    }

    private static final Map<String, String[]> TICKETS = new ConcurrentHashMap<String, String[]>();
    private static final Map<String, String[]> MEMBERS = new ConcurrentHashMap<String, String[]>();

    /** The member number and login name of the member that login signed in with this token, or null (the chat's login reads it). */
    static String[] member(String token) {
        return MEMBERS.get(token);
    }

    /**
     * The login's second step, on a host of the shop's domain: the member and token of the ticket (used once) as
     * cookies of the whole domain (.shop.example, whose hosts the chat and its agreement read them on); then the
     * page sends the app back (app://move/). An unknown ticket sets nothing.
     */
    static Response shareLogin(Request request) {
        String[] session = TICKETS.remove(request.param("ticket", ""));
        Response response = new Response(302, "text/html;charset=UTF-8", new byte[0]);
        if (session != null) {
            response.header("Set-Cookie", "TMALL_MNC=" + session[0] + "; Domain=.shop.example; Path=/")
                    .header("Set-Cookie", "TMALL_AUTH=" + session[1] + "; Domain=.shop.example; Path=/");
        }
        return response.header("Location", "app://move/");
    }

    /**
     * The setting screen's list of kind (language, currency or country in stubs/data/shop/setting.json): the
     * chosen item (the first until one is chosen) is selected, and each item's url chooses it. That url is on
     * the app's own domain (Defines.getDomain()), whose cookies the settings screen reads.
     */
    static JsonObject settingList(JsonObject settings, Map<String, String> chosen, String kind) {
        String current = choice(settings, kind, chosen.get(kind)).get("code").getAsString();
        JsonArray items = new JsonArray();
        for (JsonElement element : settings.getAsJsonArray(kind)) {
            JsonObject item = element.getAsJsonObject().deepCopy();
            String code = item.get("code").getAsString();
            item.addProperty("selected", code.equals(current) ? "Y" : "N");
            item.addProperty("url", "https://" + Defines.getDomain() + "/MW/App/setGlblSetting.tmall?kind=" + kind + "&code=" + code);
            items.add(item);
        }
        JsonObject result = new JsonObject();
        result.add("items", items);
        return result;
    }

    /** The item of kind's list with the code, or the first when there is none. */
    private static JsonObject choice(JsonObject settings, String kind, String code) {
        JsonArray list = settings.getAsJsonArray(kind);
        for (JsonElement element : list) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject();
            }
        }
        return list.get(0).getAsJsonObject();
    }

    /**
     * Chooses the item (kind, code) and gives all choices in the MT cookie (SEL_LANGNM, SEL_CURRNM,
     * SEL_CURRMARK, SEL_DELNM; names encoded, then the whole), a language also in GLOBAL_CHARSET. The app
     * takes several cookies in one Set-Cookie joined by "_~~_". An item not in the lists gets code 400.
     */
    static Response chooseSetting(JsonObject settings, Map<String, String> chosen, Request request) throws Exception {
        String kind = request.param("kind", "");
        String code = request.param("code", "");
        JsonObject result = new JsonObject();
        if (!settings.has(kind) || !code.equals(choice(settings, kind, code).get("code").getAsString())) {
            result.addProperty("code", "400");
            return Response.json(result);
        }
        chosen.put(kind, code);
        JsonObject currency = choice(settings, "currency", chosen.get("currency"));
        String mt = "SEL_LANGNM|" + URLEncoder.encode(choice(settings, "language", chosen.get("language")).get("langNm").getAsString(), "UTF-8")
                + "#SEL_CURRNM|" + currency.get("currencyCd").getAsString()
                + "#SEL_CURRMARK|" + URLEncoder.encode(currency.get("currencyMark").getAsString(), "UTF-8")
                + "#SEL_DELNM|" + URLEncoder.encode(choice(settings, "country", chosen.get("country")).get("NTENGNM").getAsString(), "UTF-8");
        String cookies = "MT=" + URLEncoder.encode(mt, "UTF-8") + "; Path=/";
        if ("language".equals(kind)) {
            cookies += "_~~_GLOBAL_CHARSET=" + code + "; Path=/";
        }
        result.addProperty("code", "200");
        return Response.json(result).header("Set-Cookie", cookies);
    }

    /** Keeps the language the app chose (GLOBAL_CHARSET) in a cookie. */
    static Response language(Request request) {
        String charset = request.param("GLOBAL_CHARSET", "en");
        JsonObject result = new JsonObject();
        result.addProperty("resultCode", 200);
        result.addProperty("GLOBAL_CHARSET", charset);
        return Response.json(result)
                .header("Set-Cookie", "GLOBAL_CHARSET=" + charset + "; Path=/; Domain=.mall.example");
    }
}
