/*
 * Holds a user record (usn, id, name, profile name and image, type) that parse reads from a JSON
 * object.
 */
package com.skplanet.ec2sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockUser {
    public String usn;
    public String id;
    public String name;
    public String profile_name;
    public String profile_image;
    public String type;
    public String part;
    
    /**
     * Each absent key becomes an empty string. A JSONException is only printed and swallowed, so
     * the caller gets no signal, and fields read before the failure keep their new values.
     */
    public void parse(JSONObject data){
        try {
            usn = data.has("usn") ? data.getString("usn"): "";
            id = data.has("id") ? data.getString("id"): "";
            name = data.has("name") ? data.getString("name"): "";
            profile_name = data.has("profile_name") ? data.getString("profile_name"): "";
            type = data.has("type") ? data.getString("type"): "";
            profile_image = data.has("profile_image") ? data.getString("profile_image"): "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
