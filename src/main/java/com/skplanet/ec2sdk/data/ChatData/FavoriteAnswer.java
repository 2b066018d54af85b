/*
 * Holds one saved answer that parse reads from a JSON object, taking content from either a content
 * or an answer key. Missing numbers default to -1 or 0, and isModify is never touched by parse.
 */
package com.skplanet.ec2sdk.data.ChatData;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteAnswer implements Serializable {
    public Integer no;
    public String subject;
    public String category;
    public String content;
    public Long use_time;
    public Long update_time;
    public Boolean isModify = false;

    public boolean parse(JSONObject data) {
        try {
            this.no = data.has("no") ? data.getInt("no") : -1;
            this.subject = data.has("subject") ? data.getString("subject") : "";
            this.category = data.has("category") ? data.getString("category") : "";
            // When neither key is present, content is left as it was, which is null on a new
            // object.
            if (data.has("content"))
                this.content = data.getString("content");
            else if (data.has("answer"))
                this.content = data.getString("answer");
            this.use_time = data.has("use_time") ? data.getLong("use_time") : 0L;
            this.update_time = data.has("update_time") ? data.getLong("update_time") : 0L;
        } catch (JSONException e) {
            // Returns false when a present key holds a value that cannot be read as the requested
            // type.
            return false;
        }
        return true;
    }
}
