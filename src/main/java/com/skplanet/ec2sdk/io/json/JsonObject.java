/*
 * Holds named members of the tree, in the order they were first added, and writes them as JSON
 * text. All the add, set and put overloads end in add(String, JsonValue), which stores Json.NULL
 * in place of null. The typed getters read a member through get() and fall back to the caller's
 * default when it is missing or of another kind. toInt and toFloat also parse numbers held as
 * strings.
 */
package com.skplanet.ec2sdk.io.json;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the tree: its members in the order they were added. The getters take a default for a member
 * that is missing or of another type; toInt and toFloat also read numbers written as strings.
 */
public class JsonObject extends JsonValue implements Iterable<String> {
    private final LinkedHashMap<String, JsonValue> mMembers = new LinkedHashMap<String, JsonValue>();

    public JsonObject() {
    }

    public JsonObject add(String name, JsonValue value) {
        // Putting a name that is already present replaces its value but keeps its first position,
        // because a LinkedHashMap keeps insertion order on re-insert.
        mMembers.put(name, value == null ? Json.NULL : value);
        return this;
    }

    public JsonObject add(String name, String value) {
        return add(name, Json.value(value));
    }

    public JsonObject add(String name, int value) {
        return add(name, Json.value(value));
    }

    public JsonObject add(String name, long value) {
        return add(name, Json.value(value));
    }

    public JsonObject add(String name, float value) {
        return add(name, Json.value(value));
    }

    public JsonObject add(String name, boolean value) {
        return add(name, Json.value(value));
    }

    /**
     * set and the put overloads are other names for add, with the same replace-on-duplicate
     * behaviour.
     */
    public JsonObject set(String name, JsonValue value) {
        return add(name, value);
    }

    public JsonObject put(String name, String value) {
        return add(name, value);
    }

    public JsonObject put(String name, int value) {
        return add(name, value);
    }

    public JsonObject put(String name, JsonValue value) {
        return add(name, value);
    }

    public JsonObject remove(String name) {
        mMembers.remove(name);
        return this;
    }

    public JsonValue get(String name) {
        // Returns null for a missing name and Json.NULL for a member set to null, which lets
        // callers tell the two apart.
        return mMembers.get(name);
    }

    public boolean has(String name) {
        return mMembers.containsKey(name);
    }

    public boolean contains(String name) {
        return has(name);
    }

    public String getString(String name) {
        return getString(name, null);
    }

    public String getString(String name, String defaultValue) {
        JsonValue value = get(name);
        // A missing member or a JSON null gives the default. Any value that is not a string gives
        // its JSON text: the number 12 gives "12", and an object gives "{...}".
        if (value == null || value.isNull()) return defaultValue;
        return value.isString() ? value.asString() : value.toString();
    }

    public int getInt(String name, int defaultValue) {
        JsonValue value = get(name);
        // Only a number is read, so the string "12" gives the default. asInt truncates, so 12.9
        // gives 12.
        return value != null && value.isNumber() ? value.asInt() : defaultValue;
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        JsonValue value = get(name);
        return value != null && value.isBoolean() ? value.asBoolean() : defaultValue;
    }

    public JsonObject getObject(String name) {
        return getObject(name, null);
    }

    public JsonObject getObject(String name, JsonObject defaultValue) {
        JsonValue value = get(name);
        return value != null && value.isObject() ? value.asObject() : defaultValue;
    }

    public JsonArray getArray(String name) {
        return getArray(name, null);
    }

    public JsonArray getArray(String name, JsonArray defaultValue) {
        JsonValue value = get(name);
        return value != null && value.isArray() ? value.asArray() : defaultValue;
    }

    public int toInt(String name, int defaultValue) {
        JsonValue value = get(name);
        // A JSON null or a boolean is neither a number nor a string, so it falls through to the
        // default.
        if (value == null) return defaultValue;
        if (value.isNumber()) return value.asInt();
        try {
            // Parses through double, so the string " 12.9 " is trimmed to 12.9 and truncated to
            // 12. Text such as "abc" throws inside parseDouble and gives the default.
            return value.isString() ? (int) Double.parseDouble(value.asString().trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public float toFloat(String name, int defaultValue) {
        JsonValue value = get(name);
        if (value == null) return defaultValue;
        if (value.isNumber()) return value.asFloat();
        try {
            // Trims as toInt does, so " 1.5" gives 1.5f. Text that does not parse gives the
            // default.
            return value.isString() ? Float.parseFloat(value.asString().trim()) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public List<String> names() {
        // A copy of the names in insertion order, so later changes to this object do not show in
        // it.
        return new ArrayList<String>(mMembers.keySet());
    }

    public int size() {
        return mMembers.size();
    }

    public int length() {
        return size();
    }

    public boolean isEmpty() {
        return mMembers.isEmpty();
    }

    @Override
    public Iterator<String> iterator() {
        // Walks the copy from names(), so removing members inside the loop does not disturb the
        // loop.
        return names().iterator();
    }

    @Override
    public boolean isObject() {
        return true;
    }

    @Override
    public JsonObject asObject() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Map equality ignores order, so {"a":1,"b":2} equals {"b":2,"a":1}.
        return o instanceof JsonObject && ((JsonObject) o).mMembers.equals(mMembers);
    }

    @Override
    public int hashCode() {
        return mMembers.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, JsonValue> member : mMembers.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            // JSONObject.quote wraps the name in double quotes and escapes it; each value writes
            // itself through its own toString().
            sb.append(JSONObject.quote(member.getKey())).append(':').append(member.getValue());
        }
        return sb.append('}').toString();
    }
}
