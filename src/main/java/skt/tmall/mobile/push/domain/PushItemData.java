/*
 * Models one setting inside a push group: identifiers, a nested PushDescriptionData, a DataType
 * that decides how "value" is parsed, login and alert flags, and optional PushSubItemData
 * children. setData parses JSON into these fields, and toJSONObject writes them back, recursing
 * into the description and each sub-item.
 */
package skt.tmall.mobile.push.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class PushItemData {
    private String itemId;
    private String title;
    private PushDescriptionData desc;
    private DataType dataType;
    private String name;
    private Object value;

    private boolean needLogin;
    private boolean alertMessage;

    private List<PushSubItemData> subItems;

    public String getItemId() {
        return itemId;
    }

    public String getTitle() {
        return title;
    }

    public PushDescriptionData getDesc() {
        return desc;
    }

    public DataType getDataType() {
        return dataType;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Returns the primitive flag autoboxed to Boolean, so the result is never null.
     */
    public Boolean getNeedLogin() {
        return needLogin;
    }

    public boolean isAlertMessage() {
        return alertMessage;
    }

    public List<PushSubItemData> getSubItems() {
        return subItems;
    }

    /**
     * Null fields are skipped and needLogin is always written. value is put as the object setData
     * stored, so a bool item writes a JSON boolean and a timeRange item writes a JSONArray.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject jo = new JSONObject();
        if (itemId != null) {
            jo.put("itemId", itemId);
        }
        if (title != null) {
            jo.put("title", title);
        }
        if (desc != null) {
            jo.put("desc", desc.toJSONObject());
        }
        if (dataType != null) {
            jo.put("dataType", dataType.toString());
        }
        if (name != null) {
            jo.put("name", name);
        }
        if (value != null) {
            jo.put("value", value);
        }
        jo.put("needLogin", needLogin);
        if (subItems != null) {
            int size = subItems.size();
            if (size > 0) {
                JSONArray jarr = new JSONArray();
                for (int i = 0; i < size; i++) {
                    jarr.put(i, subItems.get(i).toJSONObject());
                }
                jo.put("subItems", jarr);
            }
        }
        return jo;
    }

    public void setData(JSONObject jo) {
        if (jo != null) {
            itemId = jo.optString("itemId");
            title = jo.optString("title");

            JSONObject joDesc = jo.optJSONObject("desc");
            // desc is created even when "desc" is missing or not an object; in that case it has
            // null fields and serializes as {}.
            desc = new PushDescriptionData(joDesc);

            String strDataType = jo.optString("dataType");
            // optString yields "" for a missing key, and valueOf rejects "" or any name that does
            // not exactly match a constant, so such items fall back to bool.
            if (strDataType != null) {
                try {
                    dataType = DataType.valueOf(strDataType);
                } catch (IllegalArgumentException e) {
                    Trace.e(e);
                    dataType = DataType.bool;
                }
            }

            name = jo.optString("name");

            // A bool item stores a Boolean (false when absent), and a timeRange item stores the
            // JSONArray or null. Every other type stores the value as a string, so a number 30 is
            // kept as "30".
            if (DataType.bool.equals(dataType)) {
                value = jo.optBoolean("value");
            } else if (DataType.timeRange.equals(dataType)) {
                value = jo.optJSONArray("value");
            } else if (DataType.list.equals(dataType)) {
                value = jo.optString("value");
            } else if (DataType.url.equals(dataType)) {
                value = jo.optString("value");
            } else if (DataType.time.equals(dataType)) {
                value = jo.optString("value");
            } else {
                value = jo.optString("value");
            }

            needLogin = jo.optBoolean("needLogin");
            alertMessage = jo.optBoolean("alertMessage");
            JSONArray jarrSubItems = jo.optJSONArray("subItems");
            // Unlike the group and device lists, non-object slots are skipped here, so the list
            // can be shorter than the JSON array.
            if (jarrSubItems != null) {
                subItems = new ArrayList<PushSubItemData>();
                for (int i = 0; i < jarrSubItems.length(); i++) {
                    JSONObject joSubItem = jarrSubItems.optJSONObject(i);
                    if (joSubItem != null)
                        subItems.add(new PushSubItemData(joSubItem));
                }
            }
        }
    }

}
