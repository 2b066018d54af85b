/*
 * Builds one log record: an action id string plus a map from integer field numbers to values,
 * which may be strings or JSON objects. The simple constructors take field/value pairs directly.
 * The JSON constructors derive the action id, and sometimes body fields, from a server item's
 * logData, then apply PL1, PL2 and subIndex. putBody adds fields later, and the typed getters read
 * them back, treating a null value the same as a missing key.
 */
package com.skplanet.renvadex.global.tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class Log20 {
    public String actionId;
    /**
     * Field number to value; putting the same number twice keeps the later value.
     */
    private Map<Integer, Object> body = new HashMap();

    public Log20(String actionId) {
        this.actionId = actionId;
    }

    public Log20(String actionId, int p1, String p1v) {
        this.actionId = actionId;
        body.put(p1, p1v);
    }

    public Log20(String actionId, int p1, String p1v, int p2, String p2v) {
        this.actionId = actionId;
        body.put(p1, p1v);
        body.put(p2, p2v);
    }

    public Log20(String actionId, int p1, String p1v, int p2, String p2v, int p3, String p3v) {
        this.actionId = actionId;
        body.put(p1, p1v);
        body.put(p2, p2v);
        body.put(p3, p3v);
    }

    public Log20(String actionId, int p1, String p1v, int p2, String p2v, int p3, String p3v, int p4, String p4v) {
        this.actionId = actionId;
        body.put(p1, p1v);
        body.put(p2, p2v);
        body.put(p3, p3v);
        body.put(p4, p4v);
    }

    public Log20(String actionId, int p1, String p1v, int p2, String p2v, int p3, String p3v, int p4, String p4v, int p5, String p5v, int p6, String p6v) {
        this.actionId = actionId;
        body.put(p1, p1v);
        body.put(p2, p2v);
        body.put(p3, p3v);
        body.put(p4, p4v);
        body.put(p5, p5v);
        body.put(p6, p6v);
    }


    /**
     * putAll copies the entries into this record's own map, so later changes to the caller's map
     * don't show here.
     */
    public Log20(String actionId, Map<Integer, Object> body) {
        this.actionId = actionId;
        this.body.putAll(body);
    }

    /**
     * Holds the resolved logData. Inside the JSON constructor a local variable of the same name
     * shadows it until the assignment at the end.
     */
    JSONObject logData = null;

    /**
     * Looks for logData first on the item itself, then on the nested object named by the item's
     * groupName value. Failing both, it uses the first element of a list or items array.
     */
    public Log20(String customActionId, JSONObject data, String surfix, int position, int subIndex, boolean isImpress) {
        JSONObject logData = data.optJSONObject("logData");
        if (logData == null && data.optJSONObject(data.optString("groupName")) != null)
            logData = data.optJSONObject(data.optString("groupName")).optJSONObject("logData");
        if (logData == null) {
            JSONArray list = null;

            // Top-level arrays are checked before the groupName object, and list before items.
            // Only element 0's logData is used.
            if (list == null && data.has("list"))
                list = data.optJSONArray("list");
            if (list == null && data.has("items"))
                list = data.optJSONArray("items");

            if (list == null && data.optJSONObject(data.optString("groupName")) != null && data.optJSONObject(data.optString("groupName")).has("list"))
                list = data.optJSONObject(data.optString("groupName")).optJSONArray("list");
            if (list == null && data.optJSONObject(data.optString("groupName")) != null && data.optJSONObject(data.optString("groupName")).has("items"))
                list = data.optJSONObject(data.optString("groupName")).optJSONArray("items");

            if (list != null && list.length() > 0) {
                logData = list.optJSONObject(0).optJSONObject("logData");
                if (logData != null) {
                    // Example: area "home", label "banner", surfix "_more" and isImpress false
                    // give "click.home.banner_more". A missing area or label becomes "area" or
                    // "nl".
                    actionId = logData.optString("area", "area") + "." + logData.optString("label", "nl");
                    if (surfix != null) actionId += surfix;
                    if (isImpress) actionId = "impression." + actionId;
                    else
                        actionId = "click." + actionId;
                }
            }

            // No logData anywhere gives the fixed id impression.area.nl or click.area.nl.
            if (logData == null) {
                if (isImpress) actionId = "impression.area.nl";
                else
                    actionId = "click.area.nl";
            }

        } else if (logData != null) {
            actionId = logData.optString("area", "area") + "." + logData.optString("label", "nl");
            if (surfix != null) actionId += surfix;
            if (isImpress) actionId = "impression." + actionId;
            else
                actionId = "click." + actionId;

            // Body fields from dataBody are filled only when logData sits directly on the item or
            // its groupName object, not when it came from a list element.
            JSONObject dataBody = logData.optJSONObject("dataBody");

            if (dataBody != null && body != null) {
                // A missing key stores null through optString's null default, which has and
                // getString then report as absent.
                body.put(1, dataBody.optString("content_no", null));
                body.put(3, dataBody.optString("content_name", null));
                body.put(2, dataBody.optString("content_type", null));
                body.put(22, dataBody.optString("colloseo_channel_id", null));
                body.put(23, dataBody.optString("colloseo_click_info", null));
                body.put(25, dataBody.optString("disp_spce_no", null));
                body.put(26, dataBody.optString("ad_yn", null));
                body.put(27, dataBody.optString("ad_typ_gubn", null));
                body.put(28, dataBody.optString("ad_area_gubn", null));
                body.put(29, dataBody.optString("trc_no", null));
                body.put(30, dataBody.optString("ad_rank", null));
            }
        }

        this.logData = logData;
        // Applied after the derivation, so a non-null custom id always replaces the derived one.
        if (customActionId != null) actionId = customActionId;
        if (data.has("PL1"))
            body.put(18, data.optString("PL1", null));
        if (data.has("PL2"))
            body.put(19, data.optString("PL2", null));
        // A subIndex of 0 or more overwrites PL2 in field 19; pass a negative value to keep PL2.
        if (subIndex >= 0)
            body.put(19, String.valueOf(subIndex));

    }

    /**
     * A null value is skipped, so any earlier value under that key stays.
     */
    public void putBody(int key, String value) {
        if (value != null)
            body.put(key, value);
    }

    public Log20(JSONObject data, int position, int subindex) {
        this(data, null, position, subindex, false);
    }

    public Log20(JSONObject data, String surfix, int position, int subindex) {
        this(data, surfix, position, subindex, false);
    }

    public Log20(JSONObject data, int position, int subIndex, boolean isImpress) {
        this(data, null, position, subIndex, isImpress);
    }


    /**
     * Passes a null custom id, so the action id always comes from logData or the fallback.
     */
    public Log20(JSONObject data, String surfix, int position, int subIndex, boolean isImpress) {
        this(null, data, surfix, position, subIndex, isImpress);
    }

    /**
     * Unlike the String overload, this stores null too.
     */
    public void putBody(int key, JSONObject body) {
        this.body.put(key, body);
    }

    public JSONObject getJSONObject(int key) {
        // Throws ClassCastException if the key holds a String rather than a JSONObject.
        return body.get(key) != null ? (JSONObject) body.get(key) : null;
    }

    public String getString(int key) {

        // Field 32 reads as "-" when absent; every other absent field reads as null.
        if (key == 32 && body.get(key) == null)
            return "-";
        return body.get(key) != null ? String.valueOf(body.get(key)) : null;
    }

    public boolean has(int key) {
        return body.get(key) != null;
    }

    public long getLong(int key) {
        try {
            // Example: a stored "123" gives 123; "abc" is logged and gives 0, the same result as
            // an absent key.
            return body.get(key) != null ? Long.parseLong(String.valueOf(body.get(key))) : 0l;
        } catch (Exception e) {
            Trace.e(e);
        }
        return 0l;
    }


}
