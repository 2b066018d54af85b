/*
 * Models one settings sub-item read from JSON. setData fills the id, title, description, data type
 * and name, then chooses how to read "value" from the parsed DataType, and toJSONObject writes the
 * non-null fields back.
 */
package skt.tmall.mobile.push.domain;

import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class PushSubItemData {
	private String itemId;
	private String title;
	private PushDescriptionData desc;
	private DataType dataType;
	private String name;
	private Object value;

	public PushSubItemData() {
		super();
	}

	public PushSubItemData(JSONObject jo) {
		this();

		setData(jo);
	}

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
			// value goes in as whatever type setData or setValue stored, such as a Boolean,
			// JSONArray or String.
			jo.put("value", value);
		}

		return jo;
	}

	public void setData(JSONObject jo) {
		if (jo != null) {
			itemId = jo.optString("itemId");
			title  = jo.optString("title");

			JSONObject joDesc = jo.optJSONObject("desc");
			// desc is always created, even when the "desc" key is absent and joDesc is null.
			desc = new PushDescriptionData(joDesc);

			// optString never returns null, so the check below always passes. A missing key gives
			// "", which valueOf rejects, so the catch sets dataType to bool.
			String strDataType = jo.optString("dataType");

			if (strDataType != null) {
				try {
					dataType = DataType.valueOf(strDataType);
				} catch (IllegalArgumentException e) {
					Trace.e(e);
					dataType = DataType.bool;
				}
			}

			name = jo.optString("name");
			// Only bool reads a Boolean (false when missing), and only timeRange reads a JSONArray
			// (null when missing). Every other type, including the final branch, stores the value
			// as a string.
			if(DataType.bool.equals(dataType)) {
				value = jo.optBoolean("value");
			} else if(DataType.timeRange.equals(dataType)) {
				value = jo.optJSONArray("value");
			} else if(DataType.list.equals(dataType)) {
				value = jo.optString("value");
			} else if(DataType.url.equals(dataType)) {
				value = jo.optString("value");
			} else if(DataType.time.equals(dataType)) {
				value = jo.optString("value");
			} else {
				value = jo.optString("value");
			}
		}
	}
}
