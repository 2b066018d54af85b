/*
 * Holds an ordered list of tree values and writes it as JSON text. Each add overload wraps its
 * argument through Json.value and stores Json.NULL in place of a null, so every slot holds a
 * value. Callers get a copy of the list from values() and from iteration.
 */
package com.skplanet.ec2sdk.io.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A JSON array of the tree.
 */
public class JsonArray extends JsonValue implements Iterable<JsonValue> {
    private final ArrayList<JsonValue> mValues = new ArrayList<JsonValue>();

    public JsonArray() {
    }

    public JsonArray add(JsonValue value) {
        // A null argument becomes Json.NULL, so get() never returns null for an index that is in
        // range.
        mValues.add(value == null ? Json.NULL : value);
        return this;
    }

    public JsonArray add(String value) {
        return add(Json.value(value));
    }

    public JsonArray add(int value) {
        return add(Json.value(value));
    }

    public JsonValue get(int index) {
        return mValues.get(index);
    }

    public JsonArray remove(int index) {
        mValues.remove(index);
        return this;
    }

    public int size() {
        return mValues.size();
    }

    public int length() {
        return size();
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public List<JsonValue> values() {
        // A new list, so changes to it leave this array as it was.
        return new ArrayList<JsonValue>(mValues);
    }

    @Override
    public Iterator<JsonValue> iterator() {
        // Iterates a copy, so removing from or adding to this array inside the loop does not
        // disturb the loop.
        return values().iterator();
    }

    @Override
    public boolean isArray() {
        return true;
    }

    @Override
    public JsonArray asArray() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Compares element by element and in order, so [1,2] and [2,1] differ.
        return o instanceof JsonArray && ((JsonArray) o).mValues.equals(mValues);
    }

    @Override
    public int hashCode() {
        return mValues.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (JsonValue value : mValues) {
            // A length above 1 means something follows the opening bracket, so a comma goes before
            // every element but the first: [1,2].
            if (sb.length() > 1) sb.append(',');
            sb.append(value);
        }
        return sb.append(']').toString();
    }
}
