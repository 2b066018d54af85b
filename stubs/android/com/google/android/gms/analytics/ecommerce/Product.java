// Stand-in for Google Analytics' commerce product: its fields, shown by toString.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps each non-null value as text under its short key, in the order first set, and shows them in
 * toString; nothing is sent anywhere.
 */
public class Product {
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    private Product put(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("nm", name);
    }

    public Product setPrice(double price) {
        return put("pr", price);
    }

    public Product setQuantity(int quantity) {
        return put("qt", quantity);
    }

    public Product setVariant(String variant) {
        return put("va", variant);
    }

    public Product setBrand(String brand) {
        return put("br", brand);
    }

    public Product setCategory(String category) {
        return put("ca", category);
    }

    public Product setPosition(int position) {
        return put("ps", position);
    }

    public Product setCustomDimension(int index, String value) {
        return put("cd" + index, value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
