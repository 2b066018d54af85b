/*
 * Turns a bot action described in JSON into one callback call that carries an action mode, a
 * merged value object and an option string. onDispatch accepts either a single action object or an
 * array of them. An object that carries an "action" array is dispatched through that array instead
 * of itself. Each chosen action goes through onDispatchFromObject, which writes the uuid, the
 * parsed custom data and the parsed postback into it. It then goes through dispatchAction, which
 * copies those fields into the action's "value" object and converts the result to an org.json
 * JSONObject for the callback.
 */
package com.skplanet.ec2sdk.bot;

import android.text.TextUtils;

import com.skplanet.ec2sdk.io.json.Json;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DebugUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class StructuredViewAction {

    /**
     * Stores the value only when it is non-null and non-empty, and reports whether it did, so
     * callers can fall back to another source when nothing was written.
     */
    protected static boolean putContentValue(JsonObject values, String key, String value) throws Exception {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        values.put(key, value);
        return true;
    }

    /**
     * Same contract for nested objects and arrays: null is not written and false is returned.
     */
    protected static boolean putContentValue(JsonObject values, String key, JsonObject value) throws Exception {
        if (value == null) {
            return false;
        }

        values.add(key, value);
        return true;
    }

    protected static boolean putContentValue(JsonObject values, String key, JsonArray value) throws Exception {
        if (value == null) {
            return false;
        }

        values.add(key, value);
        return true;
    }

    /**
     * Wire names of action types; several constants differ from their strings, for example
     * local_message is "local-message" and switch_operator is "switch".
     */
    public enum ActionMode {
        local("local"),
        app("app"),
        url("url"),
        web_url("web_url"),
        postback("postback"),
        postback_input("postback_input"),
        local_message("local-message"),
        send_message("send-message"),
        send_message_new("send_message"),
        move_chatroom("move-chatroom"),
        sms("sms"),
        tel("tel"),
        toast("toast"),
        fadeout("fadeout"),
        popup("popup"),
        delete_message("delete_message"),
        show_product("show-product"),
        internal_grade("internal-grade"),
        switch_operator("switch"),
        typing("typing"),
        product_detail("product-detail"),
        clip_board("clip_board"),
        viewer("viewer"),
        test("test"),
        none("");

        private String type;

        ActionMode(String type) {
            this.type = type;
        }

        /**
         * Compares case-insensitively against each constant's wire string; null, empty or
         * unmatched input yields none, so an unknown type is never an error here.
         */
        public static ActionMode fromString(final String type) {
            if (!TextUtils.isEmpty(type)) {
                for (ActionMode m : ActionMode.values()) {
                    if (type.equalsIgnoreCase(m.type)) return m;
                }
            }

            return ActionMode.none;
        }
    }


    public interface OnCallback {
        void onAction(ActionMode mode, Object object, String option);
    }

    private static void dispatchAction(JsonObject jsonObject, OnCallback cb) throws Exception {
        String actionType = jsonObject.getString("type");
        JsonObject actionValue = jsonObject.getObject("value");

        // A "local" action names its real type in value.input; this read must happen before the
        // custom data is copied into "input" below, which overwrites that key.
        if (actionType.equals("local")) {
            actionType = actionValue.getString("input");
        }

        // A missing uuid becomes "", which putContentValue does not write, so value only gains a
        // uuid when one was supplied.
        String queryId = jsonObject.has("uuid") ? jsonObject.getString("uuid") : "";
        putContentValue(actionValue, "uuid", queryId);
        String txt = actionValue.has("txt") ? actionValue.getString("txt") : "";
        // If value has no usable txt, the top-level txt is used instead; an empty top-level txt is
        // not written either.
        boolean valid = putContentValue(actionValue, "txt", txt);
        if (!valid) {
            if (jsonObject.has("txt")) {
                putContentValue(actionValue, "txt", jsonObject.getString("txt"));
            }
        }

        // The caller's custom data goes under "input", the postback under "action" and the sibling
        // list under "extra_action"; absent keys pass null and are not written.
        putContentValue(actionValue, "input", jsonObject.has("custom") ? jsonObject.getObject("custom") : null);
        putContentValue(actionValue, "action", jsonObject.has("action") ? jsonObject.getObject("action") : null);
        putContentValue(actionValue, "extra_action", jsonObject.has("extra_action") ? jsonObject.getArray("extra_action") : null);

        String option = jsonObject.has("option") ? jsonObject.getString("option") : "";

        // Round-tripping through toString hands the callback an org.json object; a JSONException
        // from this step is caught by the callers and printed.
        cb.onAction(ActionMode.fromString(actionType), new JSONObject(actionValue.toString()), option);
    }

    /**
     * Writes the extra data into the action object itself, so it reaches dispatchAction like
     * ordinary fields of the message. Only JSONException is swallowed here; other exceptions
     * propagate to onDispatch, which logs them.
     */
    public static void onDispatchFromObject(JsonObject jsonObject, OnCallback cb, String uuid, String custom, String pb) throws Exception {
        if (!TextUtils.isEmpty(uuid)) {
            jsonObject.put("uuid", uuid);
        }

        if (!TextUtils.isEmpty(custom)) {
            jsonObject.add("custom", Json.parse(custom));
        }

        if (!TextUtils.isEmpty(pb)) {
            jsonObject.add("action", Json.parse(pb));
        }

        try {
            dispatchAction(jsonObject, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * As in the other overload, custom is parsed as JSON. parentAction is re-parsed and
     * stored as extra_action, so the callback sees the full sibling list.
     */
    public static void onDispatchFromObject(JsonObject jsonObject, OnCallback cb, String uuid, String custom, String pb, JsonArray parentAction) throws Exception {
        if (!TextUtils.isEmpty(uuid)) {
            jsonObject.put("uuid", uuid);
        }

        if (!TextUtils.isEmpty(custom)) {
            jsonObject.add("custom", Json.parse(custom));
        }

        if (!TextUtils.isEmpty(pb)) {
            jsonObject.add("action", Json.parse(pb));
        }

        if (null != parentAction) {
            jsonObject.add("extra_action", Json.parse(parentAction.toString()));
        }

        try {
            dispatchAction(jsonObject, cb);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes two passes over the array. The first pass looks for an element of type "switch"; the
     * first one found is dispatched alone, with the whole array as extra_action, and the method
     * stops. For example, [postback, switch] gives a single switch_operator callback. Without a
     * switch, every element is dispatched in array order with the same uuid, custom and pb.
     */
    private static void onDispatchFromArray(JsonArray jsonArray, OnCallback cb, String uuid, String custom, String pb) throws Exception {
        for (int idx = 0; idx < jsonArray.length(); ++idx) {
            JsonObject jo = jsonArray.get(idx).asObject();
            String type = jo.has("type") ? jo.getString("type") : "";
            if (type.equals("switch")) {
                onDispatchFromObject(jo, cb, uuid, custom, pb, jsonArray);
                return;
            }
        }

        for (int idx = 0; idx < jsonArray.length(); ++idx) {
            JsonObject jo = jsonArray.get(idx).asObject();
            String type = jo.has("type") ? jo.getString("type") : "";
            onDispatchFromObject(jo, cb, uuid, custom, pb);
        }
    }


    /**
     * A null object or callback does nothing. The class test is exact, so anything not of class
     * JsonObject itself is cast to JsonArray. Every exception, including a failed cast, is logged
     * rather than thrown.
     */
    public static void onDispatch(Object object, OnCallback cb, String uuid, String custom, String pb) {
        if (object == null || cb == null) {
            return;
        }

        try {
            if (object.getClass().equals(JsonObject.class)) {
                JsonObject jo = (JsonObject) object;
                // An object carrying an "action" array acts as a container: its array is
                // dispatched and the object's own type is ignored.
                boolean has_action = jo.has("action");
                if (!has_action) {
                    onDispatchFromObject(jo, cb, uuid, custom, pb);
                } else {
                    JsonArray ja = jo.getArray("action");
                    onDispatchFromArray(ja, cb, uuid, custom, pb);
                }
            } else {
                JsonArray ja = (JsonArray) object;
                onDispatchFromArray(ja, cb, uuid, custom, pb);
            }
        } catch (Exception e) {
            DebugUtils.log(e);
        }
    }
}
