/*
 * Sorts structured message JSON into bit flags and gives run-time view type ids to templates that
 * need their own layout. getFlags reads template_type and payload.type into flags, and getViewType
 * turns those flags into 0, -1 or a registered id. add registers a source once by its hash and
 * stores its TemplateInfo under a counter-based id; the has* and getSource lookups read that
 * registry. The registry is static, so ids are shared across the process and only grow. postback
 * and postbackInput build JSON strings in the shape that getFlags reads.
 */
package com.skplanet.ec2sdk.bot;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.ChatData.MessageType;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StructuredViewTemplate {
    /**
     * Next id to hand out; it starts at 1, so registered ids never collide with the 0 and -1
     * results of getViewType.
     */
    private static int mCurrentTypeId = 1;
    /**
     * Maps a source hash to its id, so the same source always gets the same id.
     */
    private static final LinkedHashMap<String, Integer> sDynamicViewType = new LinkedHashMap<>();
    private static final LinkedHashMap<Integer, TemplateInfo> sDynamicViewTemplate = new LinkedHashMap<>();

    /**
     * Flags are computed once at construction and kept alongside the source.
     */
    private static class TemplateInfo {
        TemplateInfo(String source) {
            this.source = source;
            this.viewFlags = getFlags(source);
        }

        int viewFlags;
        String source;

        public String getSource() {
            if (source == null)
                return "";
            return source;
        }
    }

    /**
     * Removes the 100000 offset when isLinked holds and the 10000 offset when isRight holds, then
     * subtracts 10000 plus the STRUCTURED_TEMPLATE ordinal; e.g. with ordinal o, a value of 10000
     * + o + 3 that is neither linked nor right gives 3.
     */
    public static int from(int viewType) {
        if (MessageType.isLinked(viewType))
            viewType -= 100000;
        if (MessageType.isRight(viewType))
            viewType -= 10000;
        return (viewType - 10000) - MessageType.STRUCTURED_TEMPLATE.ordinal();
    }

    public static int getViewType(String source) {
        int viewType = 0;
        int flags = getFlags(source);
        // Both general variants set a bit of 0x600, so horizon and other general payloads get
        // registered ids. Postback and setting types give 0, and anything else, including
        // unparseable JSON, gives -1.
        if ((flags & 0x600) != 0) {
            viewType = add(source);
        } else if ((flags & 0x04) == 0 && (flags & 0xE0) == 0) {
            viewType = -1;
        }
        return viewType;
    }

    public static int getFlags(String source) {
        int viewFlags = 0;
        if (!TextUtils.isEmpty(source)) {
            try {
                JSONObject json = new JSONObject(source);
                if (json.has("template_type")) {
                    // A missing payload or type reads as empty, which selects the default branch
                    // below.
                    JSONObject payload = json.has("payload") ? json.getJSONObject("payload") : new JSONObject();
                    String pType = payload.has("type") ? payload.getString("type") : "";
                    switch (json.getString("template_type")) {
                        case "postback":
                            viewFlags |= 0x04;
                            break;
                        case "general":
                            switch (pType) {
                                case "horizon":
                                    viewFlags |= 0x200;
                                    break;
                                default:
                                    // 0x600 includes the 0x200 bit, so hasHorizon tells the two
                                    // apart by comparing the masked value with 0x200.
                                    viewFlags |= 0x600;
                                    break;
                            }
                            break;
                        case "setting_type":
                            switch (pType) {
                                case "quick_replies":
                                    viewFlags |= 0x20;
                                    break;
                                case "keypad_block":
                                    viewFlags |= 0x40;
                                    break;
                                case "bot_terminate":
                                    viewFlags |= 0x80;
                                    break;
                                default:
                                    // Any other setting type sets all three setting bits, so
                                    // hasQuickReplies is false for it.
                                    viewFlags |= 0xE0;
                                    break;
                            }
                            break;
                    }
                }
            } catch (JSONException | NullPointerException e) {
                viewFlags = 0;
            }
        }
        return viewFlags;
    }

    public static Boolean hasPostBack(int viewType) {
        // True for 0, which getViewType returns for postback and for every setting_type source
        // alike.
        return viewType == 0;
    }

    public static Boolean hasQuickReplies(String source) {
        return (getFlags(source) & 0xE0) == 0x20;
    }

    public static Boolean hasHorizon(int viewType) {
        TemplateInfo info = get(viewType);
        return (info != null && (info.viewFlags & 0x600) == 0x200);
    }

    /**
     * The lookup and the insert are separate steps, each locked on its own map; a second call with
     * the same source returns the first id.
     */
    public static int add(String source) {
        String hash = StructuredView.hashCode(source);
        if (get(hash) == null) {
            int currentTypeId = mCurrentTypeId;
            mCurrentTypeId++;
            put(hash, currentTypeId);
            put(currentTypeId, new TemplateInfo(source));
        }
        return get(hash);
    }

    private static Integer get(String hash) {
        synchronized (sDynamicViewType) {
            return sDynamicViewType.get(hash);
        }
    }

    private static void put(String key, int value) {
        synchronized (sDynamicViewType) {
            sDynamicViewType.put(key, value);
        }
    }

    private static void put(int key, TemplateInfo value) {
        synchronized (sDynamicViewTemplate) {
            sDynamicViewTemplate.put(key, value);
        }
    }

    public static TemplateInfo get(int viewType) {
        synchronized (sDynamicViewTemplate) {
            return sDynamicViewTemplate.get(viewType);
        }
    }

    static String getSource(int viewType) {
        TemplateInfo info = get(viewType);
        return info != null ? info.getSource() : "";
    }

    public static String postback(JSONObject etc) {
        String value = "";
        try {
            JSONObject json = new JSONObject();
            json.put("template_type", "postback");
            json.put("payload", etc);
            value = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * getFlags has no case for "postback_input", so getViewType gives -1 for this string.
     */
    public static String postbackInput(JSONObject etc) {
        String value = "";
        try {
            JSONObject json = new JSONObject();
            json.put("template_type", "postback_input");
            json.put("payload", etc);
            value = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
