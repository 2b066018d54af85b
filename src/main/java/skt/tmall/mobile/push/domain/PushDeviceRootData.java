/*
 * Parses a JSON response holding error fields and mode, device, app and OS strings at the top
 * level, plus a "devices" array turned into PushDeviceData objects in array order.
 */
package skt.tmall.mobile.push.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushDeviceRootData {
    private List<PushDeviceData> devices;

    private String errCode;
    private String errMsg;

    private String mode;
    private String deviceId;
    private String appId;
    private String appVersion;
    private String osName;
    private String osVersion;

    public PushDeviceRootData() {
    }

    public PushDeviceRootData(JSONObject jo) {
        this();
        setData(jo);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Returns null when no "devices" array has been parsed; an empty array gives an empty list.
     */
    public List<PushDeviceData> getDevices() {
        return devices;
    }

    public void setData(JSONObject jo) {
        if (jo != null) {
            errCode = jo.optString("errCode");
            errMsg = jo.optString("errMsg");

            mode = jo.optString("mode");
            deviceId = jo.optString("deviceId");
            appId = jo.optString("appId");
            appVersion = jo.optString("appVersion");
            osName = jo.optString("osName");
            osVersion = jo.optString("osVersion");

            // Each slot adds one entry even when it is not an object, because setData(null)
            // changes nothing. For example, [{"deviceId":"a"}, 5] yields two devices, the second
            // with null strings and both flags false.
            JSONArray jarrDevices = jo.optJSONArray("devices");
            if (jarrDevices != null) {
                devices = new ArrayList<PushDeviceData>();
                for (int i = 0; i < jarrDevices.length(); i++) {
                    PushDeviceData deviceData = new PushDeviceData();
                    deviceData.setData(jarrDevices.optJSONObject(i));
                    devices.add(deviceData);
                }
            }
        }
    }
}
