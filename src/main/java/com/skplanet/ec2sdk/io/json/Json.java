/*
 * Converts a JSON text with the org.json tokener into the package's own value tree, recursing
 * through objects and arrays, and offers factory methods for new values. Null, true and false are
 * shared constants, so the booleans and nulls this class returns are always these instances.
 */
package com.skplanet.ec2sdk.io.json;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.Iterator;

/**
 * Entry of the JSON tree of the bot's structured views: parses a text into JsonValues and makes new values.
 */
public final class Json {
    public static final JsonValue NULL = new JsonValue.Literal("null");
    public static final JsonValue TRUE = new JsonValue.Literal("true");
    public static final JsonValue FALSE = new JsonValue.Literal("false");

    private Json() {
    }

    public static JsonValue parse(String text) {
        if (text == null) throw new NullPointerException("text is null");
        JSONTokener tokener = new JSONTokener(text);
        try {
            Object value = tokener.nextValue();
            // nextClean returns 0 at the end of input, so any other character left after the first
            // value, as in "{} x", is an error.
            if (tokener.nextClean() != 0) throw new JSONException("Unexpected character", new Location(text.trim().length()));
            return from(value);
        } catch (org.json.JSONException e) {
            // org.json errors are rethrown as the package's JSONException at location 0.
            throw new JSONException(e.getMessage(), new Location(0));
        }
    }

    private static JsonValue from(Object value) throws org.json.JSONException {
        if (value instanceof JSONObject) {
            JSONObject source = (JSONObject) value;
            JsonObject object = new JsonObject();
            for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
                String key = keys.next();
                object.add(key, from(source.get(key)));
            }
            return object;
        }
        if (value instanceof JSONArray) {
            JSONArray source = (JSONArray) value;
            JsonArray array = new JsonArray();
            for (int i = 0; i < source.length(); i++) array.add(from(source.get(i)));
            return array;
        }
        if (value instanceof String) return new JsonValue.Str((String) value);
        if (value instanceof Boolean) return (Boolean) value ? TRUE : FALSE;
        // Numbers keep their text form: Integer 5 becomes "5", Double 1.5 becomes "1.5".
        if (value instanceof Number) return new JsonValue.Num(value.toString());
        // Anything else, such as JSONObject.NULL, becomes NULL.
        return NULL;
    }

    public static JsonValue value(String value) {
        // A null string gives NULL rather than a Str.
        return value == null ? NULL : new JsonValue.Str(value);
    }

    public static JsonValue value(int value) {
        return new JsonValue.Num(Integer.toString(value));
    }

    public static JsonValue value(long value) {
        return new JsonValue.Num(Long.toString(value));
    }

    public static JsonValue value(float value) {
        return new JsonValue.Num(Float.toString(value));
    }

    public static JsonValue value(double value) {
        // Double.toString writes large values in exponent form, e.g. 1e7 as "1.0E7", which JSON
        // accepts.
        return new JsonValue.Num(Double.toString(value));
    }

    public static JsonValue value(boolean value) {
        return value ? TRUE : FALSE;
    }

    public static JsonObject object() {
        return new JsonObject();
    }

    public static JsonArray array() {
        return new JsonArray();
    }
}
