/*
 * Holds a banner's cell name, image URL and link URL, which parse reads from a JSON object.
 */
package com.skplanet.ec2sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    public String cellName;
    public String imageUrl;
    public String linkUrl;

    /**
     * Each absent key becomes an empty string. Returns false if reading a value throws
     * JSONException, and fields set before that keep their new values.
     */
    public boolean parse(JSONObject jsonObject) {
        try {
            cellName = jsonObject.has("cellName") ? jsonObject.getString("cellName") : "";
            imageUrl = jsonObject.has("imageUrl") ? jsonObject.getString("imageUrl") : "";
            linkUrl = jsonObject.has("linkUrl") ? jsonObject.getString("linkUrl") : "";
        } catch (JSONException e) {
            return false;
        }
        return true;
    }
}
