// Stand-in for the shop's push settings, push device, login-info and chat-agreement APIs, its image upload and its photo review upload, from stubs/data/shop/push.json.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.ShopServer.Request;
import standin.ShopServer.Response;

class HybridHandlers {

    static void register(ShopServer server) {
        final JsonObject push = ShopServer.data("shop/push.json").getAsJsonObject();
        final Map<String, JsonObject> settings = new ConcurrentHashMap<String, JsonObject>();
        final Map<String, Boolean> devicesEnabled = new ConcurrentHashMap<String, Boolean>();

        server.on("/MW/App/set.tmall", request -> Response.json(settings(push, settings, request)));
        server.on("/MW/App/noticeDevice.tmall", request -> Response.json(devices(push, devicesEnabled, request)));
        server.on("/MW/App/loginInfo.tmall", request -> Response.json(loginInfo(push, request)));
        server.on("/MW/App/getTocAgree.tmall", request -> Response.json(tocAgree(request)));
        server.on("/MS/Common/uploadImage.jsp", request -> Response.json(upload(request)));
        server.on("/MW/Review/uploadReview.tmall", request -> Response.json(review(request)));
    }

    /** mode=select answers the device's settings; mode=update takes the values of the items sent. */
    static JsonObject settings(JsonObject push, Map<String, JsonObject> settings, Request request) {
        String device = request.param("deviceId", "");
        JsonObject mine = settings.get(device);
        if (mine == null) {
            mine = push.getAsJsonObject("settings").deepCopy();
            settings.put(device, mine);
        }
        String mode = request.param("mode", "");
        if ("update".equals(mode)) {
            JsonObject sent = JsonParser.parseString(request.param("groups", "{}")).getAsJsonObject();
            JsonArray groups = sent.has("groups") && sent.get("groups").isJsonArray() ? sent.getAsJsonArray("groups") : new JsonArray();
            for (JsonElement group : groups) {
                for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                    setValue(mine, item.getAsJsonObject());
                    if (item.getAsJsonObject().has("subItems")) {
                        for (JsonElement sub : item.getAsJsonObject().getAsJsonArray("subItems")) {
                            setValue(mine, sub.getAsJsonObject());
                        }
                    }
                }
            }
            mine.addProperty("pushKey", request.param("pushKey", ""));
        } else if (!"select".equals(mode)) {
            return error("unknown mode");
        }
        JsonObject result = mine.deepCopy();
        result.addProperty("errCode", "0");
        result.addProperty("errMsg", "");
        result.addProperty("mode", mode);
        result.addProperty("deviceId", device);
        result.addProperty("appId", request.param("appId", ""));
        result.addProperty("isAutoLogin", false);
        return result;
    }

    /** Puts the value of the sent item (by itemId) into the stored settings. */
    private static void setValue(JsonObject settings, JsonObject sent) {
        String id = sent.has("itemId") ? sent.get("itemId").getAsString() : null;
        if (id == null || !sent.has("value")) {
            return;
        }
        for (JsonElement group : settings.getAsJsonArray("groups")) {
            for (JsonElement element : group.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                if (id.equals(item.get("itemId").getAsString())) {
                    item.add("value", sent.get("value"));
                }
                for (JsonElement sub : item.getAsJsonArray("subItems")) {
                    if (id.equals(sub.getAsJsonObject().get("itemId").getAsString())) {
                        sub.getAsJsonObject().add("value", sent.get("value"));
                    }
                }
            }
        }
    }

    /** The account's other devices; mode=update turns notices to the devices sent on or off. */
    static JsonObject devices(JsonObject push, Map<String, Boolean> enabled, Request request) {
        String mode = request.param("mode", "");
        if ("update".equals(mode)) {
            JsonObject sent = JsonParser.parseString(request.param("devices", "{}")).getAsJsonObject();
            for (JsonElement element : sent.getAsJsonArray("devices")) {
                JsonObject device = element.getAsJsonObject();
                if (!known(push, device.get("deviceId").getAsString())) {
                    return error("unknown device " + device.get("deviceId").getAsString());
                }
                enabled.put(device.get("deviceId").getAsString(), device.get("isEnabled").getAsBoolean());
            }
        } else if (!"select".equals(mode)) {
            return error("unknown mode");
        }
        JsonArray devices = new JsonArray();
        for (JsonElement element : push.getAsJsonArray("devices")) {
            JsonObject device = element.getAsJsonObject().deepCopy();
            Boolean on = enabled.get(device.get("deviceId").getAsString());
            if (on != null) {
                device.addProperty("isEnabled", on);
            }
            devices.add(device);
        }
        JsonObject result = new JsonObject();
        result.addProperty("errCode", "0");
        result.addProperty("errMsg", "");
        result.addProperty("mode", mode);
        result.addProperty("deviceId", request.param("deviceId", ""));
        result.addProperty("appId", request.param("appId", ""));
        result.add("devices", devices);
        return result;
    }

    private static boolean known(JsonObject push, String deviceId) {
        for (JsonElement element : push.getAsJsonArray("devices")) {
            if (deviceId.equals(element.getAsJsonObject().get("deviceId").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /** Signed in when the request carries the member cookie (TMALL_MNC). */
    static JsonObject loginInfo(JsonObject push, Request request) {
        JsonObject settings = push.getAsJsonObject("settings");
        String member = request.cookie("TMALL_MNC");
        JsonObject result = new JsonObject();
        result.addProperty("errCode", "0");
        result.addProperty("errMsg", "");
        result.addProperty("isLogin", member != null && !member.isEmpty());
        result.addProperty("isAutoLogin", false);
        result.addProperty("isPushActive", true);
        result.addProperty("loginUrl", settings.get("loginUrl").getAsString());
        result.addProperty("logoutUrl", settings.get("logoutUrl").getAsString());
        JsonObject memberInfo = new JsonObject();
        if (member != null) {
            memberInfo.addProperty("number", member);
        }
        result.add("memberInfo", memberInfo);
        return result;
    }

    /** Whether the chat may open: it needs a signed-in member (the TMALL_MNC cookie), else the app logs in first. */
    static JsonObject tocAgree(Request request) {
        String member = request.cookie("TMALL_MNC");
        JsonObject item = new JsonObject();
        item.addProperty("needLogin", member == null || member.isEmpty());
        JsonArray items = new JsonArray();
        items.add(item);
        JsonObject group = new JsonObject();
        group.add("items", items);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject result = new JsonObject();
        result.addProperty("errCode", "0");
        result.addProperty("errMsg", "");
        result.add("groups", groups);
        return result;
    }

    /** A multipart form: answers each file part (name, file name, bytes) under imgList. */
    static JsonObject upload(Request request) {
        JsonObject result = new JsonObject();
        List<String[]> parts = multipart(request);
        if (parts == null) {
            result.addProperty("resultCd", "FAIL");
            result.addProperty("resultMsg", "not a multipart form");
            return result;
        }
        JsonArray images = new JsonArray();
        String ordNo = "";
        for (String[] part : parts) {
            if (part[1] != null) {
                JsonObject image = new JsonObject();
                image.addProperty("name", part[0]);
                image.addProperty("fileName", part[1]);
                image.addProperty("size", part[2].length());
                image.addProperty("url", "https://global.m.mall.example/upload/" + Integer.toHexString(part[2].hashCode()) + "_" + part[1]);
                images.add(image);
            } else if ("ordNo".equals(part[0])) {
                ordNo = part[2];
            }
        }
        if (images.size() == 0) {
            result.addProperty("resultCd", "FAIL");
            result.addProperty("resultMsg", "No file was sent.");
            return result;
        }
        result.addProperty("resultCd", "SUCCESS");
        result.addProperty("ordNo", ordNo);
        result.add("imgList", images);
        return result;
    }

    /**
     * A photo review (the form's fields and its photo and video files): taken when it has a
     * rating, and the page to go to next names the product and the photos counted.
     */
    static JsonObject review(Request request) {
        JsonObject status = new JsonObject();
        List<String[]> parts = multipart(request);
        String rating = null;
        String prdNo = "";
        int photos = 0;
        for (String[] part : parts == null ? new java.util.ArrayList<String[]>() : parts) {
            if (part[1] != null) {
                photos++;
            } else if ("satisfaction".equals(part[0])) {
                rating = part[2];
            } else if ("prdNo".equals(part[0])) {
                prdNo = part[2];
            }
        }
        if (rating == null || rating.isEmpty()) {
            status.addProperty("code", "400");
            status.addProperty("message", "A rating is required.");
        } else {
            status.addProperty("code", "200");
            status.addProperty("pageRedirect", "https://global.m.mall.example/MW/Review/reviewList.tmall?prdNo=" + prdNo
                    + "&rating=" + rating + "&photos=" + photos);
        }
        JsonObject result = new JsonObject();
        result.add("status", status);
        return result;
    }

    /** The parts of a multipart body as {name, file name or null, content}; null when it is none. */
    private static List<String[]> multipart(Request request) {
        String type = request.headers.get("content-type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char a byte, so lengths are byte counts.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        List<String[]> parts = new java.util.ArrayList<String[]>();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headEnd = part.indexOf("\r\n\r\n");
            if (headEnd < 0) {
                continue;
            }
            String head = part.substring(0, headEnd);
            String content = part.substring(headEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String fileName = attribute(head, "filename");
            if (fileName == null) {
                content = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            }
            parts.add(new String[]{attribute(head, "name"), fileName, content});
        }
        return parts;
    }

    private static String attribute(String head, String name) {
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(head);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static JsonObject error(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("errCode", "-1");
        result.addProperty("errMsg", message);
        return result;
    }
}
