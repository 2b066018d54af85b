// Stand-in for the shop's launch endpoints (preload, app version, notice, push key, in-app popup, floating event, launch logs), from stubs/data/shop/app.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class IntroHandlers {

    static void register(ShopServer server) {
        final JsonObject app = ShopServer.data("shop/app.json").getAsJsonObject();
        final Map<String, String> pushKeys = new ConcurrentHashMap<String, String>();

        server.on("/MW/App/getPreloadJson.tmall", request -> Response.json(preload(app)));
        server.on("/MW/api/app/version/getAppVersionInfo.tmall", request -> Response.json(version(app, request)));
        server.on("/MW/notice.json", request -> Response.json(notice(app, new Date())));
        server.on("/MW/App/key.tmall", request -> Response.json(pushKey(app, pushKeys, request)));
        server.on("/MW/App/inAppPop.tmall", request -> Response.json(inAppPopup(app, new Date())));
        server.on("/MW/App/floatingEvent.jsp", request -> floatingEvent(app, request));
        server.on("/MW/App/floatingEventCatch.tmall", request -> Response.json(app.getAsJsonObject("floatingEvent").getAsJsonObject("caught")));
        // Launch and load-complete logs: taken and acknowledged.
        ShopServer.Handler log = request -> {
            JsonObject result = new JsonObject();
            result.addProperty("resultCode", 200);
            return Response.json(result);
        };
        server.on("/MW/api/app/shop/home/setAppRunInfo.tmall", log);
        server.on("/MW/api/app/log/loadComplete.tmall", log);
    }

    /** The preload: the app's settings, and its main tabs, each fetched from the tab data endpoint. */
    static JsonObject preload(JsonObject app) {
        JsonObject preload = app.getAsJsonObject("preload").deepCopy();
        JsonArray tabs = new JsonArray();
        for (JsonElement element : app.getAsJsonArray("tabs")) {
            JsonObject tab = element.getAsJsonObject().deepCopy();
            JsonObject versionInfo = new JsonObject();
            versionInfo.addProperty("version", 1);
            versionInfo.addProperty("puiYn", "Y");
            versionInfo.addProperty("appUrl", tab.has("appUrl") ? tab.get("appUrl").getAsString() : app.get("tabUrl").getAsString());
            JsonArray versions = new JsonArray();
            versions.add(versionInfo);
            tab.add("versionInfo", versions);
            tab.addProperty("newMarkYn", "N");
            tabs.add(tab);
        }
        preload.add("mainTabData", tabs);
        return preload;
    }

    /** Whether the calling version (appVCA) is older than the newest one. */
    static JsonObject version(JsonObject app, Request request) {
        JsonObject newest = app.getAsJsonObject("version");
        int recent = newest.get("recentVersion").getAsInt();
        JsonObject info = new JsonObject();
        info.addProperty("recentVersion", String.valueOf(recent));
        boolean older = request.intParam("appVCA", recent) < recent;
        info.addProperty("updateYn", older ? "Y" : "N");
        info.addProperty("updateWy", older ? newest.get("updateWy").getAsString() : "none");
        info.addProperty("notice", newest.get("notice").getAsString());
        JsonObject result = new JsonObject();
        result.add("versionInfo", info);
        return result;
    }

    /** Server status: "N" while now is inside the maintenance window, else "Y". */
    static JsonObject notice(JsonObject app, Date now) throws ParseException {
        JsonObject window = app.getAsJsonObject("maintenance");
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date start = format.parse(window.get("startDt").getAsString());
        Date end = format.parse(window.get("endDt").getAsString());
        JsonObject result = window.deepCopy();
        result.addProperty("serverStatus", start.before(now) && now.before(end) ? "N" : "Y");
        return result;
    }

    /** mode=update keeps the device's push key; any other mode is refused. */
    static JsonObject pushKey(JsonObject app, Map<String, String> pushKeys, Request request) {
        JsonObject result = new JsonObject();
        String device = request.param("deviceId", request.param("deviceID", ""));
        if ("update".equals(request.param("mode"))) {
            pushKeys.put(device, request.param("pushKey", ""));
            result.addProperty("errCode", "0");
            result.addProperty("errMsg", "");
            result.addProperty("pushAgreeUrl", app.get("pushAgreeUrl").getAsString());
        } else {
            result.addProperty("errCode", "-1");
            result.addProperty("errMsg", "unknown mode");
        }
        return result;
    }

    /** The floating event's icon for a page (inflowUrl) under the event's path; an empty answer elsewhere. */
    static Response floatingEvent(JsonObject app, Request request) {
        JsonObject event = app.getAsJsonObject("floatingEvent");
        if (!request.param("inflowUrl", "").startsWith(event.get("inflowPath").getAsString())) {
            return new Response(200, "application/json", new byte[0]);
        }
        return Response.json(event.getAsJsonObject("icon"));
    }

    /** The first popup whose time window holds now; errCode -1 when there is none. */
    static JsonObject inAppPopup(JsonObject app, Date now) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (JsonElement element : app.getAsJsonArray("ads")) {
            JsonObject ad = element.getAsJsonObject();
            if (format.parse(ad.get("startTime").getAsString()).before(now)
                    && now.before(format.parse(ad.get("expiredTime").getAsString()))) {
                JsonObject result = ad.deepCopy();
                result.addProperty("errCode", "0");
                return result;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("errCode", "-1");
        return result;
    }
}
