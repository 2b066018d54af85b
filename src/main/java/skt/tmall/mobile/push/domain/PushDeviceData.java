/*
 * Describes one device entry of a push device list, filled from JSON by setData and written back
 * by toJSONObject.
 */
package skt.tmall.mobile.push.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDeviceData {
    private String deviceId;
    private String modelNm;
    private String desc;
    private boolean isPushActive;
    private boolean isEnabled;

    public String getDeviceId() {
        return deviceId;
    }

    public String getModelNm() {
        return modelNm;
    }

    public String getDesc() {
        return desc;
    }

    public void setPushActive(boolean isPushActive) {
        this.isPushActive = isPushActive;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (deviceId != null) {
            jo.put("deviceId", deviceId);
        }
        if (modelNm != null) {
            jo.put("modelNm", modelNm);
        }
        if (desc != null) {
            jo.put("desc", desc);
        }
        // The two flags are always written, even when the string fields are null and skipped.
        jo.put("isPushActive", isPushActive);
        jo.put("isEnabled", isEnabled);
        return jo;
    }

    public void setData(JSONObject jo) {
        if (jo != null) {
            deviceId = jo.optString("deviceId");
            modelNm = jo.optString("modelNm");
            desc = jo.optString("desc");
            isPushActive = jo.optBoolean("isPushActive");
            // A missing "isEnabled" counts as true, while a missing "isPushActive" counts as
            // false. If setData never runs with a non-null object, both flags stay false.
            isEnabled = jo.optBoolean("isEnabled", true);
        }
    }
}
