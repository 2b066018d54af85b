/*
 * Forms the base of the JSON tree. Every kind test answers false and every asX conversion throws
 * UnsupportedOperationException here, and each subclass overrides the ones for its own kind.
 * Booleans and null are recognised by identity with the Json.TRUE, Json.FALSE and Json.NULL
 * instances, which are Literal values holding their text. Strings keep the raw value and quote it
 * when written. Numbers keep their text as written and parse it on each asX call.
 */
package com.skplanet.ec2sdk.io.json;

import org.json.JSONObject;

/**
 * A value of the JSON tree: an object, an array, a string, a number or a literal (true, false, null). Its
 * toString() is its JSON text.
 */
public abstract class JsonValue {

    public boolean isObject() {
        return false;
    }

    public boolean isArray() {
        return false;
    }

    public boolean isString() {
        return false;
    }

    public boolean isNumber() {
        return false;
    }

    public boolean isBoolean() {
        // Identity test: only the Json.TRUE and Json.FALSE instances count as booleans, and
        // another Literal whose text is "true" does not.
        return this == Json.TRUE || this == Json.FALSE;
    }

    public boolean isTrue() {
        return this == Json.TRUE;
    }

    public boolean isNull() {
        return this == Json.NULL;
    }

    /**
     * Each failing conversion puts the value's JSON text in its message, for example "Not an
     * object: [1,2]".
     */
    public JsonObject asObject() {
        throw new UnsupportedOperationException("Not an object: " + this);
    }

    public JsonArray asArray() {
        throw new UnsupportedOperationException("Not an array: " + this);
    }

    public String asString() {
        throw new UnsupportedOperationException("Not a string: " + this);
    }

    public int asInt() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public long asLong() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public float asFloat() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public double asDouble() {
        throw new UnsupportedOperationException("Not a number: " + this);
    }

    public boolean asBoolean() {
        // Checks isBoolean() first so that Json.NULL or a number throws rather than reading as
        // false.
        if (!isBoolean()) throw new UnsupportedOperationException("Not a boolean: " + this);
        return isTrue();
    }

    /**
     * Holds a literal's text and nothing else. With no equals override, two literals are equal
     * only if they are the same instance, which is what isBoolean and isNull rely on.
     */
    static final class Literal extends JsonValue {
        private final String mText;

        Literal(String text) {
            mText = text;
        }

        @Override
        public String toString() {
            return mText;
        }
    }

    static final class Str extends JsonValue {
        private final String mValue;

        Str(String value) {
            mValue = value;
        }

        @Override
        public boolean isString() {
            return true;
        }

        @Override
        public String asString() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            // Equal by content, so two Str values holding "a" are equal and hash alike.
            return o instanceof Str && ((Str) o).mValue.equals(mValue);
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }

        @Override
        public String toString() {
            // Written quoted and escaped, so a value containing a double quote stays valid JSON.
            return JSONObject.quote(mValue);
        }
    }

    /**
     * The number's text is kept as written, so toString returns it unchanged. Equality compares
     * text, so "1" and "1.0" are unequal even though they hold the same number.
     */
    static final class Num extends JsonValue {
        private final String mText;

        Num(String text) {
            mText = text;
        }

        @Override
        public boolean isNumber() {
            return true;
        }

        @Override
        public int asInt() {
            // The cast truncates toward zero, so "2.7" gives 2 and "-2.7" gives -2. A value beyond
            // the int range clamps to Integer.MIN_VALUE or Integer.MAX_VALUE.
            return (int) asDouble();
        }

        @Override
        public long asLong() {
            try {
                // Integer text parses exactly, even above 2^53. Text such as "1e3" or "2.5" fails
                // here and goes through double instead, giving 1000 and 2.
                return Long.parseLong(mText);
            } catch (NumberFormatException e) {
                return (long) asDouble();
            }
        }

        @Override
        public float asFloat() {
            return Float.parseFloat(mText);
        }

        @Override
        public double asDouble() {
            return Double.parseDouble(mText);
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Num && ((Num) o).mText.equals(mText);
        }

        @Override
        public int hashCode() {
            return mText.hashCode();
        }

        @Override
        public String toString() {
            return mText;
        }
    }
}
