// Stand-in shop data: the catalogue in stubs/data/shop/catalogue.json, filtered, sorted and paged for the shop stand-in's handlers.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Catalogue {
    private final JsonObject data = ShopServer.data("shop/catalogue.json").getAsJsonObject();

    public JsonArray categories() {
        return data.getAsJsonArray("categories");
    }

    /** A named list of the catalogue, such as "billboard" or "lineBanners". */
    public JsonArray list(String name) {
        return data.getAsJsonArray(name);
    }

    /** The product with this number, or null. */
    public JsonObject product(String prdNo) {
        for (JsonElement element : data.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("prdNo").getAsString().equals(prdNo)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * Products whose name or brand holds the keyword (any case) and that are in the category, each
     * filter skipped when null or empty, in the given order: "sold" (most sold first), "discount"
     * (deepest discount first, discounted products only), "lowPrice", "highPrice", else catalogue order.
     */
    public List<JsonObject> search(String keyword, String ctgrNo, final String sort) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        String needle = keyword == null ? "" : keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonElement element : data.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            String text = (product.get("prdNm").getAsString() + " " + product.get("brand").getAsString()).toLowerCase(Locale.ROOT);
            if (!needle.isEmpty() && !text.contains(needle)) {
                continue;
            }
            if (ctgrNo != null && !ctgrNo.isEmpty() && !ctgrNo.equals(product.get("ctgrNo").getAsString())) {
                continue;
            }
            if ("discount".equals(sort) && discountRate(product) == 0) {
                continue;
            }
            found.add(product);
        }
        Comparator<JsonObject> order = null;
        if ("sold".equals(sort)) {
            order = (a, b) -> Integer.compare(b.get("sold").getAsInt(), a.get("sold").getAsInt());
        } else if ("discount".equals(sort)) {
            order = (a, b) -> Integer.compare(discountRate(b), discountRate(a));
        } else if ("lowPrice".equals(sort)) {
            order = (a, b) -> Integer.compare(a.get("finalPrice").getAsInt(), b.get("finalPrice").getAsInt());
        } else if ("highPrice".equals(sort)) {
            order = (a, b) -> Integer.compare(b.get("finalPrice").getAsInt(), a.get("finalPrice").getAsInt());
        }
        if (order != null) {
            Collections.sort(found, order);
        }
        return found;
    }

    /** Page (from 1) of the list, size items a page; empty past the end. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.max(0, (page - 1) * size);
        return from >= list.size() ? new ArrayList<T>() : list.subList(from, Math.min(list.size(), from + size));
    }

    /** Percent off the list price, rounded down. */
    public static int discountRate(JsonObject product) {
        int sell = product.get("sellPrice").getAsInt();
        int fin = product.get("finalPrice").getAsInt();
        return sell <= 0 || fin >= sell ? 0 : (sell - fin) * 100 / sell;
    }
}
