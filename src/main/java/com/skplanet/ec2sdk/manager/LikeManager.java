/*
 * Keeps like states keyed by string in an in-memory map that is loaded from the database on first
 * use, and writes every change back through DBManager. Values are y, n or nf from LIKE_RESULT. get
 * fills in a default for an unknown key and stores it, and toggle flips between y and n. The
 * get(String) overload instead parses a message's JSON content into a Like carrying its like_id
 * and uuid.
 */
package com.skplanet.ec2sdk.manager;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.Like;
import com.skplanet.ec2sdk.db.DBManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeManager {
    private static volatile LikeManager ourInstance = null;
    private Map<String, String> data;

    public String reverse(String value) {
        // Only y becomes n; any other value, including nf, becomes y.
        if (value.equals(LIKE_RESULT.yes.name)) {
            return LIKE_RESULT.no.name;
        }

        return LIKE_RESULT.yes.name;
    }

    public enum LIKE_RESULT {
        yes("y"),
        no("n"),
        not_found("nf");

        private String name;

        LIKE_RESULT(String name) {
            this.name = name;
        }
    }

    /**
     * Returns null for empty content, for content without payload or payload.action, and on a JSON
     * error.
     */
    public Like get(String content) {

        if (TextUtils.isEmpty(content))
            return null;

        try {
            JSONObject jsonContent = new JSONObject(content);
            if (jsonContent.has("payload")) {
                Like like = new Like();
                JSONObject payload = jsonContent.getJSONObject("payload");
                if (payload.has("action")) {
                    JSONObject actionObject = payload.getJSONObject("action");
                    // A missing like_id or uuid is stored as an empty string.
                    String likeID = actionObject.has("like_id") ? actionObject.getString("like_id") : "";
                    like.setLikeID(likeID);
                    String uuid = payload.has("uuid") ? payload.getString("uuid") : "";
                    like.setUUID(uuid);
                    return like;
                }
            }

            return null;
        } catch (JSONException |NullPointerException e) {
            return null;
        }
    }

    public static LikeManager getInstance() {
        if (ourInstance == null)
            synchronized (RoomManager.class) {
                if (ourInstance == null) {
                    LikeManager instance = new LikeManager();
                    // The map is loaded before the instance is published, so no caller sees it
                    // without data.
                    instance.init();
                    ourInstance = instance;
                }
            }
        return ourInstance;
    }

    private void init() {
        data = DBManager.getInstance(Conf.getMainContext()).getLikeData();
    }

    public String get(String key, String value) {
        String result = data.get(key);

        // An absent or empty value counts as unknown; the default is returned and also saved, for
        // example get("k", "n") on a new key stores and returns n.
        if (TextUtils.isEmpty(result)) {
            result = value;
            update(key, value);
        }
        return result;
    }

    public void toggle(String key) {
        // On a new key this stores n, then y, so a first toggle always yields y and writes to the
        // database twice.
        String value = get(key, LIKE_RESULT.no.name);

        value = reverse(value);
        update(key, value);
    }

    private void update(String key, String value) {
        data.put(key, value);
        DBManager.getInstance(Conf.getMainContext()).insertLikeData(key, value);
    }
}
