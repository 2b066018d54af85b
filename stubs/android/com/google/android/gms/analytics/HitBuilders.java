// Stand-in for Google Analytics hit builders: each builds the hit's parameters as a map, keyed "&name" as the callers expect.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    /** Parameters shared by every hit type: custom dimensions and commerce data. */
    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> params = new HashMap<String, String>();
        private int products;
        private int impressions;

        @SuppressWarnings("unchecked")
        T set(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public T setProductAction(ProductAction action) {
            // The action becomes one "&pa" entry holding its fields' text; Google Analytics copies
            // each action field into the hit as its own parameter.
            return set("&pa", action == null ? null : action.toString());
        }

        public T addProduct(Product product) {
            // One "&prN" entry per product holding its text; Google Analytics writes a parameter
            // per field, such as "&pr1id".
            return set("&pr" + (++products), String.valueOf(product));
        }

        public T addImpression(Product product, String impressionList) {
            return set("&il" + (++impressions), impressionList + " " + product);
        }

        /** The hit as a fresh map that the caller may change. */
        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            set("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            set("&t", "screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {
        public TimingBuilder() {
            set("&t", "timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", String.valueOf(value));
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }
    }
}
