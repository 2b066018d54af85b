// Stand-in for the shop's search suggestions, login page, language setting, the preload script that delayed pushes fetch to see the network is up, the carrier check before a movie plays and its play count, computed from the request and stubs/data/shop/*.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class SearchLoginHandlers {

    static void register(ShopServer server) {
        final Catalogue catalogue = new Catalogue();
        ShopServer.Handler suggest = request -> Response.json(suggestions(catalogue, request));
        server.on("/MW/Common/getSearchAutoCompleteNewAjax.tmall", suggest);
        server.on("/MW/Common/getSearchAutoCompleteAjax.tmall", suggest);
        server.on("/MW/Common/getMartSearchAutoCompleteAjax.tmall", suggest);
        server.on("/MW/App/appLogin.tmall", SearchLoginHandlers::loginPage);
        server.on("/MW/Login/loginProc.tmall", SearchLoginHandlers::login);
        server.on("/MW/App/setGlblCookieInfo.tmall", SearchLoginHandlers::language);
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
     * Signs in any non-empty name with a non-empty password: the member number comes from the name,
     * the TT cookie carries it (M_N) for the host that served the login (the app's own domain), and
     * the page sends the app back (app://move/). Anything else gets the form again.
     */
    static Response login(Request request) throws Exception {
        String name = request.param("loginName", "");
        String password = request.param("passWord", "");
        if (name.isEmpty() || password.isEmpty()) {
            return loginPage(request);
        }
        String memberNo = String.valueOf(Math.abs(name.hashCode() % 90000000) + 10000000);
        String tt = URLEncoder.encode("M_N|" + memberNo + "#GND|10#HOD|RC", "UTF-8");
        return new Response(302, "text/html;charset=UTF-8", new byte[0])
                .header("Set-Cookie", "TT=" + tt + "; Path=/")
                .header("Set-Cookie", "TMALL_MNC=" + memberNo + "; Path=/")
                .header("Location", "app://move/");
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
