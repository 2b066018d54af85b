/*
 * Represents a titled group of PushItemData entries. setData builds it from JSON, and toJSONObject
 * serializes it back, delegating each item to PushItemData.toJSONObject.
 */
package skt.tmall.mobile.push.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushGroupData {
    private String groupId;
    private String title;
    private String header;
    private String footer;
    private List<PushItemData> items;

    public String getGroupId() {
        return groupId;
    }

    public String getTitle() {
        return title;
    }

    public String getHeader() {
        return header;
    }

    public String getFooter() {
        return footer;
    }

    public List<PushItemData> getItems() {
        return items;
    }

    /**
     * Null strings are omitted, and the "items" key is written only when the list holds at least
     * one item, so an empty list and a null list both serialize without it.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (groupId != null) {
            jo.put("groupId", groupId);
        }
        if (title != null) {
            jo.put("title", title);
        }
        if (header != null) {
            jo.put("header", header);
        }
        if (footer != null) {
            jo.put("footer", footer);
        }
        if (items != null) {
            int size = items.size();
            if (size > 0) {
                JSONArray jarr = new JSONArray();
                for (int i = 0; i < size; i++) {
                    // A JSONException from any item's toJSONObject propagates out of this method,
                    // so no group object is returned.
                    jarr.put(i, items.get(i).toJSONObject());
                }
                jo.put("items", jarr);
            }
        }
        return jo;
    }

    public void setData(JSONObject jo) {
        if (jo != null) {
            groupId = jo.optString("groupId");
            title = jo.optString("title");
            header = jo.optString("header");
            footer = jo.optString("footer");

            // The items list is replaced only when "items" is an array; otherwise the previous
            // list stays. Non-object slots still add a PushItemData whose strings and value are
            // null.
            JSONArray jarrItems = jo.optJSONArray("items");
            if (jarrItems != null) {
                items = new ArrayList<PushItemData>();
                for (int i = 0; i < jarrItems.length(); i++) {
                    PushItemData itemData = new PushItemData();
                    itemData.setData(jarrItems.optJSONObject(i));
                    items.add(itemData);
                }
            }

        }
    }
}
