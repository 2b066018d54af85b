/*
 * Holds four description strings read from a JSON object and can turn them back into JSON, both
 * through toJSONObject and through toString.
 */
package skt.tmall.mobile.push.domain;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class PushDescriptionData {
    private String originDesc;
    private String expandedDesc;
    private String logoffDesc;
    private String autoLoginDesc;

    public PushDescriptionData() {
    }

    public PushDescriptionData(JSONObject jo) {
        this();
        setData(jo);
    }

    public String getOriginDesc() {
        return originDesc;
    }

    public String getExpandedDesc() {
        return expandedDesc;
    }

    public String getLogoffDesc() {
        return logoffDesc;
    }

    public String getAutoLoginDesc() {
        return autoLoginDesc;
    }

    /**
     * Returns the JSON text built by toJSONObject. If building it throws JSONException, the
     * exception goes to Trace.e and Object's default toString is returned instead.
     */
    @Override
    public String toString() {
        String value;
        try {
            JSONObject jo = toJSONObject();
            value = jo.toString();
        } catch (JSONException e) {
            Trace.e(e);
            value = super.toString();
        }
        return value;
    }

    /**
     * Fields that are still null are left out, so an instance never given data yields {}. After
     * setData with a non-null object all four keys appear, holding "" where the source lacked
     * them.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (originDesc != null) {
            jo.put("originDesc", originDesc);
        }
        if (expandedDesc != null) {
            jo.put("expandedDesc", expandedDesc);
        }
        if (logoffDesc != null) {
            jo.put("logoffDesc", logoffDesc);
        }
        if (autoLoginDesc != null) {
            jo.put("autoLoginDesc", autoLoginDesc);
        }
        return jo;
    }

    public void setData(JSONObject jo) {
        if (jo != null) {
            originDesc = jo.optString("originDesc");
            expandedDesc = jo.optString("expandedDesc");
            logoffDesc = jo.optString("logoffDesc");
            autoLoginDesc = jo.optString("autoLoginDesc");
        }
    }
}
