/*
 * Builds Android view trees from JSON descriptions and provides the shared tables used while
 * building. init must run first: it stores the static context that createView and bindView hand to
 * a StructuredViewConverter. createView converts a built-in template chosen by view type. bindView
 * converts a caller-supplied JSON string for a given uuid and view type. Static maps hold named
 * style definitions, icon names mapped to drawable resources, and a weakly held drawable cache
 * keyed by view type and drawable id. hashCode runs a converter without a context to produce an
 * MD5 hex digest of the converter's hash string.
 */
package com.skplanet.ec2sdk.bot;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JSONException;
import com.skplanet.ec2sdk.io.json.Json;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.io.json.JsonValue;
import com.skplanet.ec2sdk.utils.ViewUtil;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class StructuredView {

    /**
     * Process-wide and set only by init; a Context held here outlives any single view, so the one
     * passed in determines what the converters inflate against.
     */
    private static Context context;

    /**
     * Also initialises StructuredViewProperty, so a second call replaces the context and repeats
     * that initialisation.
     */
    public static void init(final Context ctx) {
        StructuredView.context = ctx;
        StructuredViewProperty.init();
    }

    /**
     * A null or empty template source becomes an Exception with an empty message. createView
     * catches it and returns false instead of converting.
     */
    private static JsonObject findViewType(final int viewType) throws Exception {
        String source = StructuredViewTemplate.getSource(viewType);
        if (TextUtils.isEmpty(source))
            throw new Exception("");
        return Json.parse(source).asObject();
    }

    /**
     * Forwards the callback to StructuredViewProperty, so it is shared by every converter rather
     * than set per view.
     */
    public static void setOnCallback(final StructuredViewAction.OnCallback callback) {
        StructuredViewProperty.setOnCallback(callback);
    }

    /**
     * Adds a plain placeholder TextView and always reports success, so callers can treat an
     * unknown message as rendered.
     */
    public static Boolean createUnSupportView(final ViewGroup parent) {
        TextView textView = new TextView(parent.getContext());
        textView.setText("unknown message");
        parent.addView(textView);
        return true;
    }

    /**
     * Returns false when no template exists for viewType; otherwise returns the converter's
     * result. This path passes true as the second argument to convert, which bindView does not.
     */
    public static Boolean createView(final ViewGroup parent, final int viewType) {
        JsonObject jsonObject;
        try {
            jsonObject = findViewType(viewType);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        // Uses the static context without checking it, unlike bindView, which rejects a missing
        // context.
        StructuredViewConverter converter = new StructuredViewConverter(context, parent);
        converter.setViewType(viewType);
        return converter.convert(jsonObject, true);
    }

    /**
     * Maps a style name such as "text/normal_01" or "btn/b" to its parsed JSON attributes. Sizes
     * and dimensions are stored as strings, some with a "dp" suffix, and margin and padding hold
     * four semicolon-separated values.
     */
    final static Map<String, JsonValue> sStyleMap = new HashMap<String, JsonValue>();

    static {
        try {
            // Parsed at class load. A malformed literal here is caught below and stops
            // StructuredView from initialising at all.
            sStyleMap.put("coupon/normal_01", Json.parse("{  \n" +
                    "   \"width\":\"170\",\n" +
                    "   \"height\":\"80\",\n" +
                    "   \"gravity\":\"center\",\n" +
                    "   \"margin\":\"20;20;20;0\"\n" +
                    "}"));
            sStyleMap.put("btn/normal_01", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#5676da\",\n" +
                    "   \"background\":\"0x00000000\",\n" +
                    "   \"height\":\"40\",\n" +
                    "   \"width\":\"wrap_content\",\n" +
                    "   \"align\":\"center\",\n" +
                    "   \"padding\":\"12;0;12;0\"\n" +
                    "}"));
            sStyleMap.put("btn/normal_02", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#0ed0bc\",\n" +
                    "   \"bgcolor\":\"0x00000000\",\n" +
                    "   \"height\":\"40\",\n" +
                    "   \"width\":\"match_parent\",\n" +
                    "   \"align\":\"center\",\n" +
                    "   \"padding\":\"12;0;12;0\"\n" +
                    "}"));
            sStyleMap.put("text/title_01", Json.parse("{  \n" +
                    "   \"size\":\"18\",\n" +
                    "   \"color\":\"#333333\"\n" +
                    "}"));
            sStyleMap.put("text/normal_01", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#333333\"\n" +
                    "}"));
            sStyleMap.put("text/normal_02", Json.parse("{  \n" +
                    "   \"size\":\"14\",\n" +
                    "   \"color\":\"#333333\"\n" +
                    "}"));
            sStyleMap.put("text/sub_01", Json.parse("{  \n" +
                    "   \"size\":\"13\",\n" +
                    "   \"color\":\"#666666\"\n" +
                    "}"));
            sStyleMap.put("text/sub_02", Json.parse("{  \n" +
                    "   \"size\":\"13\",\n" +
                    "   \"color\":\"#999999\"\n" +
                    "}"));
            sStyleMap.put("text/highlight_01", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#f43142\"\n" +
                    "}"));
            sStyleMap.put("text/highlight_02", Json.parse("{  \n" +
                    "   \"size\":\"13\",\n" +
                    "   \"color\":\"#f43142\"\n" +
                    "}"));
            sStyleMap.put("image/product_01", Json.parse("{  \n" +
                    "   \"width\":\"140dp\",\n" +
                    "   \"height\":\"140dp\",\n" +
                    "   \"align\":\"center\"\n" +
                    "}"));
            sStyleMap.put("image/product_02", Json.parse("{  \n" +
                    "   \"width\":\"140dp\",\n" +
                    "   \"height\":\"140dp\"\n" +
                    "}"));
            sStyleMap.put("image/product", Json.parse("{  \n" +
                    "   \"width\":\"140dp\",\n" +
                    "   \"height\":\"140dp\",\n" +
                    "   \"align\":\"center\"\n" +
                    "}"));
            sStyleMap.put("image/normal", Json.parse("{  \n" +
                    "   \"width\":\"92dp\",\n" +
                    "   \"height\":\"92dp\",\n" +
                    "   \"background\":\"#ffffff\",\n" +
                    "   \"align\":\"center\"\n" +
                    "}"));
            sStyleMap.put("image/normal_01", Json.parse("{  \n" +
                    "   \"width\":\"92dp\",\n" +
                    "   \"height\":\"92dp\",\n" +
                    "   \"background\":\"#ffffff\",\n" +
                    "   \"align\":\"center\"\n" +
                    "}"));
            sStyleMap.put("line/normal_01", Json.parse("{  \n" +
                    "   \"comp\":\"line\"," +
                    "   \"color\":\"#dde2eb\"\n" +
                    "}"));
            sStyleMap.put("like/normal_01", Json.parse("{  \n" +
                    "   \"color\":\"#5676da\",\n" +
                    "   \"height\":\"wrap_content\",\n" +
                    "   \"width\":\"wrap_content\",\n" +
                    "   \"align\":\"top\",\n" +
                    "   \"margin\":\"24dp;0;0;0\"\n" +
                    "}"));
            sStyleMap.put("grade/normal_01", Json.parse("{  \n" +
                    "   \"size\":\"13\",\n" +
                    "   \"color\":\"#999999\",\n" +
                    "   \"width\":\"wrap_content\"\n" +
                    "}"));
            sStyleMap.put("editbox/address", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#333333\",\n" +
                    "   \"placeholder\":\"\uD14D\uC2A4\uD2B8\uB97C \uC785\uB825\uD574\uC8FC\uC138\uC694.\",\n" +
                    "   \"maxlength\":\"80\",\n" +
                    "   \"placeholder_color\":\"#333333\",\n" +
                    "   \"padding\":\"5;0;5;0\",   \"height\":\"57\",\n" +
                    "   \"width\":\"match_parent\"\n" +
                    ",   \"margin\":\"14;0;14;0\"\n" +
                    "}"));
            sStyleMap.put("btn/a", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"#5676da\",\n" +
                    "   \"background\":\"0x00000000\",\n" +
                    "   \"height\":\"40\",\n" +
                    "   \"width\":\"wrap_content\",\n" +
                    "   \"align\":\"center\",\n" +
                    "   \"padding\":\"12;0;12;0\"\n" +
                    "}"));
            sStyleMap.put("btn/b", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff547df9\",\n" +
                    "   \"background\":\"0x00000000\",\n" +
                    "   \"height\":\"52\",\n" +
                    "   \"align\":\"center\"\n" +
                    "}"));
            sStyleMap.put("btn/c", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff000000\",\n" +
                    "   \"background\":\"0x00000000\",\n" +
                    "   \"height\":\"52\",\n" +
                    "   \"align\":\"left|center\",\n" +
                    "   \"left_image\":\"Y\",\n" +
                    "   \"right_image\":\"Y\",\n" +
                    "   \"padding\":\"12;0;12;0\"\n" +
                    "}"));
            sStyleMap.put("btn/d", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff000000\",\n" +
                    "   \"background\":\"0x00000000\",\n" +
                    "   \"height\":\"52\",\n" +
                    "   \"align\":\"left\",\n" +
                    "   \"left_image\":\"Y\",\n" +
                    "   \"right_image\":\"Y\"\n" +
                    "}"));
            sStyleMap.put("text/a", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff111111\",\n" +
                    "   \"margin\":\"14;0;14;0\"\n" +
                    "}"));
            sStyleMap.put("text/b", Json.parse("{  \n" +
                    "   \"size\":\"15\",\n" +
                    "   \"color\":\"0xff111111\",\n" +
                    "   \"margin\":\"14;0;14;0\"\n" +
                    "}"));
            sStyleMap.put("text/c", Json.parse("{  \n" +
                    "   \"size\":\"14\",\n" +
                    "   \"color\":\"0xff999999\",\n" +
                    "   \"margin\":\"14;5;14;0\"\n" +
                    "}"));
            sStyleMap.put("text/d", Json.parse("{  \n" +
                    "   \"size\":\"14\",\n" +
                    "   \"color\":\"0xff5676da\",\n" +
                    "   \"margin\":\"14;5;14;0\"\n" +
                    "}"));
            sStyleMap.put("text/e", Json.parse("{  \n" +
                    "   \"size\":\"14\",\n" +
                    "   \"color\":\"0xff999999\",\n" +
                    "   \"margin\":\"14;5;14;0\"\n" +
                    "}"));
            sStyleMap.put("image/a", Json.parse("{  \n" +
                    "   \"width\":\"100dp\",\n" +
                    "   \"height\":\"100dp\",\n" +
                    "   \"align\":\"center\",\n" +
                    "   \"margin\":\"12;0;12;6\"\n" +
                    "}"));
            sStyleMap.put("image/b", Json.parse("{  \n" +
                    "   \"width\":\"92dp\",\n" +
                    "   \"height\":\"92dp\",\n" +
                    "   \"align\":\"center\",\n" +
                    "   \"margin\":\"24;0;24;9\"\n" +
                    "}"));
            sStyleMap.put("editbox/a", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff111111\",\n" +
                    "   \"background\":\"0xffb9d6fb\",\n" +
                    "   \"padding\":\"5;0;5;0\",   \"height\":\"wrap_content\",\n" +
                    "   \"width\":\"match_parent\"\n" +
                    ",   \"margin\":\"14;0;14;0\"\n" +
                    "}"));
            sStyleMap.put("editbox/b", Json.parse("{  \n" +
                    "   \"size\":\"16\",\n" +
                    "   \"color\":\"0xff111111\",\n" +
                    "   \"background\":\"0xffb9d6fb\",\n" +
                    "   \"padding\":\"5;0;5;0\",   \"height\":\"wrap_content\",\n" +
                    "   \"width\":\"match_parent\"\n" +
                    ",   \"margin\":\"14;0;14;0\"\n" +
                    "}"));
            sStyleMap.put("custom/a", Json.parse("{  \n" +
                            "   \"size\":\"14\",\n" +
                            "   \"color\":\"0xff999999\",\n" +
                            "   \"height\":\"15\",\n" +
                            "   \"margin\":\"14;3;14;0\"\n" +
                            "}"
            ));
            // "line" and "blank" carry only a "comp" attribute that names a component kind rather
            // than visual properties; "line/normal_01" combines that kind with a color.
            sStyleMap.put("line", Json.parse("{  \n" +
                            "   \"comp\":\"line\"" +
                            "}"
            ));
            sStyleMap.put("blank", Json.parse("{  \n" +
                            "   \"comp\":\"blank\"" +
                            "}"
            ));

            sStyleMap.put("price/normal_01", Json.parse("{  \n" +
                            "   \"unit_size\":\"12\",\n" +
                            "   \"unit_color\":\"#111111\"\n" +
                            "}"
            ));

            // Entries named without a slash, like "layout" and "text", hold base attributes:
            // vertical orientation for layouts, and 14 size with zero margins for text.
            sStyleMap.put("layout", Json.parse("{  \n" +
                            "   \"orientation\":\"vertical\"" +
                            "}"
            ));
            sStyleMap.put("text", Json.parse("{  \n" +
                            "   \"size\":\"14\",\n" +
                            "   \"color\":\"0xff111111\",\n" +
                            "   \"margin\":\"0;0;0;0\"\n" +
                            "}"
            ));

        } catch (JSONException e) {
            // Turns a parse error into an unchecked exception so the static initialiser can fail.
            // The first use of the class then throws, instead of running with a partial style
            // table.
            throw new RuntimeException("check style! " + e.toString());
        }
    }

    /**
     * Maps an icon name used in JSON to a drawable resource id; names without the "tp_" prefix map
     * to the prefixed resource.
     */
    public final static Map<String, Integer> sIconMap = new HashMap<String, Integer>();

    static {
        sIconMap.put("ic_ca_151404", R.drawable.tp_ic_ca_151404);
        sIconMap.put("ic_ca_151427", R.drawable.tp_ic_ca_151427);
        sIconMap.put("ic_ca_151428", R.drawable.tp_ic_ca_151428);
        sIconMap.put("ic_ca_151429", R.drawable.tp_ic_ca_151429);
        sIconMap.put("ic_ca_151430", R.drawable.tp_ic_ca_151430);
        sIconMap.put("ic_ca_151431", R.drawable.tp_ic_ca_151431);
        sIconMap.put("ic_ca_151401", R.drawable.tp_ic_ca_151401);
        sIconMap.put("tp_ic_bad", R.drawable.tp_ic_bad);
        sIconMap.put("tp_ic_notbad", R.drawable.tp_ic_notbad);
        sIconMap.put("tp_ic_good", R.drawable.tp_ic_good);
    }

    /**
     * Holds drawables weakly, so the garbage collector can reclaim them; getCachedDrawable reloads
     * any entry whose referent has been cleared.
     */
    public final static Map<String, WeakReference<Drawable>> sBackgroundMap = new HashMap<String, WeakReference<Drawable>>();
    public final static Map<String, JsonObject> sBindMap = new HashMap<String, JsonObject>();

    /**
     * Returns false for an empty source, for a parse error or for any Exception thrown while
     * converting; otherwise returns the converter's result.
     */
    public static Boolean bindView(final ViewGroup parent, final String source, final String uuid, final int viewType) {
        Boolean b = false;
        try {
            b = TextUtils.isEmpty(source) ?
                    false : bindView(parent, Json.parse(source).asObject(), uuid, viewType);
        } catch (Exception e) {
            b = false;
        }
        return b;
    }

    private static Boolean bindView(final ViewGroup parent, final JsonObject jsonObject, final String uuid, final int viewType) throws Exception {

        // ExceptionInInitializerError is an Error, not an Exception, so the public overload's
        // catch does not absorb it and it reaches the caller when init was never called.
        if (context == null) {
            throw new ExceptionInInitializerError();
        }
        StructuredViewConverter converter = new StructuredViewConverter(context, parent);
        converter.setUUID(uuid);
        converter.setViewType(viewType);
        // View caching is on by default. If the converter reports expandable mode, it is switched
        // into the expandable-loaded state and caching is turned back off for this conversion.
        converter.setViewCacheEnabled(true);
        if (converter.isExpandableEnabled()) {
            converter.setExpandableEnabled(false);
            converter.setExpandableLoaded(true);
            converter.setViewCacheEnabled(false);
        }
        return converter.convert(jsonObject);
    }

    /**
     * The converter gets no context or parent and is used only to compute getHashCode. A
     * conversion exception is printed, and the digest is still taken from whatever hash string the
     * converter holds.
     */
    static String hashCode(final String source) {
        StructuredViewConverter converter = new StructuredViewConverter(null, null);
        try {
            converter.convert(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5(converter.getHashCode());
    }

    /**
     * Returns the lowercase hex MD5 of in, encoded with the platform default charset, or null if
     * the MD5 algorithm is unavailable.
     */
    private static String md5(final String in) {
        String s;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            // Each digest byte becomes two hex characters, so the capacity is twice the byte
            // count: 16 MD5 bytes give 32 characters.
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Writes the high nibble and then the low nibble; a byte 0x3a yields "3" then "a".
                // Masking with 0xf0 first keeps a negative byte from carrying sign bits into the
                // shift.
                sb.append(Character.forDigit((bytes[i] & 0xf0) >> 4, 16));
                sb.append(Character.forDigit(bytes[i] & 0xf, 16));
            }
            s = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            s = null;
        }
        return s;
    }

    /**
     * A null viewType returns null without touching the cache. Otherwise the key joins the view
     * type and drawable id, e.g. view type 3 and id 17 give "3:17", so the same drawable is cached
     * separately for each view type.
     */
    public static Drawable getCachedDrawable(final Integer viewType, final Integer drawableId) {
        if (viewType == null) {
            return null;
        }
        String key = new StringBuilder()
                .append(viewType)
                .append(":")
                .append(drawableId)
                .toString();
        return getCachedDrawable(key, drawableId);
    }

    /**
     * Reuses a cached drawable while its weak reference still holds it. On a miss or a cleared
     * reference, it loads the drawable through ViewUtil and replaces the map entry with a new weak
     * reference.
     */
    private static Drawable getCachedDrawable(final String key, final Integer drawableId) {
        WeakReference<Drawable> drawableWeakReference = sBackgroundMap.get(key);
        Drawable drawable = null;
        if (drawableWeakReference != null) {
            drawable = drawableWeakReference.get();
        }
        if (drawable == null) {
            drawable = ViewUtil.getDrawable(drawableId);
            sBackgroundMap.put(key, new WeakReference<Drawable>(drawable));
        }
        return drawable;
    }
}
