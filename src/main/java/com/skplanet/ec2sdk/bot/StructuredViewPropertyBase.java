/*
 * Keeps per-view state for a structured message view and links it to stores shared across the
 * process. Each instance has its own UUID, view type, key-to-view-id map and a weak parent used to
 * look views up. The static maps hold saved values and expand flags, so they outlive any single
 * instance and are shared by all of them. getEditValues reads text from the views named in mIDs,
 * appendHash builds a '|'-separated signature, and the two JSON helpers merge property objects,
 * either overwriting or keeping existing keys.
 */
package com.skplanet.ec2sdk.bot;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class StructuredViewPropertyBase {
    Boolean mExpandableEnabled = false;
    /**
     * Maps a JSON key to a view id; getEditValues reports each EditText it finds under that key.
     */
    HashMap<String, Integer> mIDs = new HashMap<>();
    /**
     * Held weakly so a kept property object does not keep the view tree alive; once the parent is
     * cleared, findViewById returns null.
     */
    WeakReference<ViewGroup> mParent;
    int mID = 1;
    String mUuid;
    Integer mViewType;
    private boolean mViewCache = false;
    private String mHashCode = "";
    /**
     * Static, so setOnCallback replaces the one callback used by every instance.
     */
    static StructuredViewAction.OnCallback mCallback;
    /**
     * Keyed by UUID followed by the view id, e.g. UUID "ab" and id 12 give "ab12".
     */
    static ConcurrentHashMap<String, Object> mSavedValues;
    /**
     * Keys are a UUID plus "_enable" or "_load", or a view type plus "_loaded", so the loaded flag
     * is shared by all views of one type.
     */
    static ConcurrentHashMap<String, Boolean> mExpandableValues;

    static void setOnCallback(StructuredViewAction.OnCallback event) {
        StructuredViewPropertyBase.mCallback = event;
    }

    protected String getUUID() {
        return TextUtils.isEmpty(mUuid) ? "" : mUuid;
    }

    void setUUID(String uuid) {
        mUuid = uuid;
    }

    void setViewType(Integer type) {
        mViewType = type;
    }

    /**
     * Needs setViewType with a non-null value first, since toString is called on the field
     * directly.
     */
    protected String getViewType() {
        return mViewType.toString();
    }

    private ConcurrentHashMap<String, Object> getSavedValue() {
        if (mSavedValues == null)
            mSavedValues = new ConcurrentHashMap<>();
        return mSavedValues;
    }

    private ConcurrentHashMap<String, Boolean> getExpandableValue() {
        if (mExpandableValues == null)
            mExpandableValues = new ConcurrentHashMap<>();
        return mExpandableValues;
    }

    /**
     * Views that are gone or are not EditText are skipped; an exception stops the loop, and the
     * keys gathered so far are still returned.
     */
    JsonObject getEditValues() {
        JsonObject input = new JsonObject();
        try {
            for (String key : mIDs.keySet()) {
                int id = mIDs.get(key);
                View view = this.findViewById(id);
                if (view instanceof EditText) {
                    String value = ((EditText)view).getText().toString();
                    input.put(key, value);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return input;
    }

    public String getHashCode() {
        return mHashCode;
    }

    /**
     * Only non-empty String or JsonValue arguments count, each followed by '|': "a" then "b" give
     * "a|b|". Other types are ignored.
     */
    void appendHash(Object hashcode) {
        if (hashcode instanceof String) {
            if (!TextUtils.isEmpty((String)hashcode)) {
                mHashCode += (hashcode + "|");
            }
        } else if (hashcode instanceof JsonValue) {
            if (!TextUtils.isEmpty(hashcode.toString())) {
                mHashCode += (hashcode + "|");
            }
        }
    }

    boolean isViewCacheEnabled() {
        return mViewCache;
    }

    boolean isExpandableEnabled() {
        // Reads false for an empty UUID or an absent key; otherwise the stored Boolean is unboxed.
        return !getUUID().isEmpty() && getExpandableValue().containsKey(getUUID() + "_enable") ? getExpandableValue().get(getUUID() + "_enable") : false;
    }
    boolean isExpandableLoad() {
        return !getUUID().isEmpty() && getExpandableValue().containsKey(getUUID() + "_load") ? getExpandableValue().get(getUUID() + "_load") : false;
    }
    void setExpandableEnabled(boolean enabled) {
        if (!getUUID().isEmpty())
            getExpandableValue().put(getUUID() + "_enable", enabled);
    }
    boolean isExpandableLoaded() {
        return !getViewType().isEmpty() && getExpandableValue().containsKey(getViewType() + "_loaded") ? getExpandableValue().get(getViewType() + "_loaded") : false;
    }
    void setExpandableLoaded(boolean loaded) {
        if (!getViewType().isEmpty())
            getExpandableValue().put(getViewType() + "_loaded", loaded);
    }
    void setExpandableLoad(boolean load) {
        if (!getUUID().isEmpty())
            getExpandableValue().put(getUUID() + "_load", load);
    }

    void setViewCacheEnabled(boolean enabled) {
        mViewCache = enabled;
    }

    /**
     * With an empty UUID nothing is stored.
     */
    void setValueById(int id, Object value) {
        if (!TextUtils.isEmpty(getUUID()))
            getSavedValue().put(getUUID() + id, value);
    }

    /**
     * A stored value of another type reads as missing. A missing String becomes "", a missing
     * Integer becomes 0, and other types stay null; e.g. an Integer 5 read as String gives "".
     */
    @SuppressWarnings("unchecked")
    <T> T getValueById(int id, Class<T> type) {
        Object value = null;
        try {
            value = type.cast(getSavedValue().get(getUUID() + id));
        } catch (ClassCastException ignore) {
        }
        if (type == String.class) {
            if (value == null)
                value = type.cast("");
        } else if (type == Integer.class) {
            if (value == null)
                value = type.cast(0);
        }
        return (T) value;
    }

    protected View findViewById(int id) {
        return mParent.get() == null ? null : mParent.get().findViewById(id);
    }

    /**
     * Copies every key of newJson into oldJson, replacing existing values; a null newJson leaves
     * oldJson unchanged.
     */
    void addProperty(JsonObject oldJson, JsonObject newJson) throws Exception {
        if (newJson != null) {
            for (String key : newJson.names()) {
                oldJson.set(key, newJson.get(key));
            }
        }
    }

    /**
     * Unlike addProperty, keys already present in oldJson keep their values.
     */
    void appendProperty(JsonObject oldJson, JsonObject newJson) throws Exception {
        if (newJson != null) {
            for (String key : newJson.names()) {
                if (!oldJson.has(key)) {
                    oldJson.add(key, newJson.get(key));
                }
            }
        }
    }
}
