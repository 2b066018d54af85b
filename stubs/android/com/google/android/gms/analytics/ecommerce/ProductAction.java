// Stand-in for Google Analytics' commerce product action: the action and its fields, shown by toString.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";

    /**
     * Keys are stored without the "&" that Google Analytics' ProductAction gives them, as in "&pa"
     * and "&ti".
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public ProductAction(String action) {
        put("pa", action);
    }

    private ProductAction put(String key, Object value) {
        if (value != null) {
            fields.put(key, String.valueOf(value));
        }
        return this;
    }

    public ProductAction setProductActionList(String list) {
        return put("pal", list);
    }

    public ProductAction setTransactionId(String id) {
        return put("ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("tr", revenue);
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("ts", shipping);
    }

    public ProductAction setTransactionCouponCode(String coupon) {
        return put("tcc", coupon);
    }

    public ProductAction setCheckoutStep(int step) {
        return put("cos", step);
    }

    public ProductAction setCheckoutOptions(String options) {
        return put("col", options);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
