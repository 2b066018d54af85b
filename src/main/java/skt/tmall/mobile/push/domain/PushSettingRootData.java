/*
 * Holds the push settings document exchanged as JSON. setData, which the JSON constructor also
 * runs, copies error fields, device and app identifiers, member info, login URLs, the auto-login
 * flag and a list of PushGroupData. toJSONObject writes these back out, with each group parsing
 * and serializing its own nested object.
 */
package skt.tmall.mobile.push.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushSettingRootData {
	private String errCode;
	private String errMsg;

	private String mode;
	private String deviceId;
	private String pushKey;
	private String appId;
	private String appVersion;
	private String osName;
	private String osVersion;
	private JSONObject memberInfo;
	private String loginUrl;
	private String logoutUrl;
	private boolean isAutoLogin;

	/**
	 * Stays null until setData sees a "groups" array; a later setData call without that key keeps
	 * the previous list.
	 */
	private List<PushGroupData> groups;

	public PushSettingRootData() {
		super();
	}

	public PushSettingRootData(JSONObject jo) {
		this();

		setData(jo);
	}

	public String getErrCode() {
		return errCode;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public JSONObject getMemberInfo() {
		return memberInfo;
	}

	public String getLoginUrl() {
		return loginUrl;
	}

	public boolean isAutoLogin() {
		return isAutoLogin;
	}

	public List<PushGroupData> getGroups() {
		return groups;
	}

	/**
	 * Builds a new object and skips null fields. After setData, every string field is at least "",
	 * because optString returns "" for missing keys, so such fields are written as empty strings
	 * instead of being left out.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject jo = new JSONObject();

		if (errCode != null) {
			jo.put("errCode", errCode);
		}
		if (errMsg != null) {
			jo.put("errMsg", errMsg);
		}
		if (mode != null) {
			jo.put("mode", mode);
		}
		if (deviceId != null) {
			jo.put("deviceId", deviceId);
		}
		if (pushKey != null) {
			jo.put("pushKey", pushKey);
		}
		if (appId != null) {
			jo.put("appId", appId);
		}
		if (appVersion != null) {
			jo.put("appVersion", appVersion);
		}
		if (osName != null) {
			jo.put("osName", osName);
		}
		if (osVersion != null) {
			jo.put("osVersion", osVersion);
		}
		if (memberInfo != null) {
			// memberInfo is written as its JSON text, a string value, not as a nested object.
			jo.put("memberInfo", memberInfo.toString());
		}
		if (loginUrl != null) {
			jo.put("loginUrl", loginUrl);
		}
		if (logoutUrl != null) {
			jo.put("logoutUrl", logoutUrl);
		}

		// Written every time, since a primitive boolean has no unset state.
		jo.put("isAutoLogin", isAutoLogin);

		// An empty list is left out just like a null one.
		if (groups != null && !groups.isEmpty()) {
			Iterator<PushGroupData> iterGroupData = groups.iterator();
			JSONArray jarr = new JSONArray();
			while(iterGroupData.hasNext()) {
				PushGroupData groupData = iterGroupData.next();
				jarr.put(groupData.toJSONObject());
			}
			jo.put("groups", jarr);
		}

		return jo;
	}

	/**
	 * A null argument leaves every field unchanged.
	 */
	public void setData(JSONObject jo) {
		if (jo != null) {
			errCode  = jo.optString("errCode");
			errMsg   = jo.optString("errMsg");
			mode     = jo.optString("mode");
			deviceId = jo.optString("deviceId");
			pushKey  = jo.optString("pushKey");
			appId    = jo.optString("appId");
			appVersion = jo.optString("appVersion");
			osName     = jo.optString("osName");
			osVersion  = jo.optString("osVersion");
			memberInfo = jo.optJSONObject("memberInfo");
			loginUrl   = jo.optString("loginUrl");
			logoutUrl  = jo.optString("logoutUrl");
			// optBoolean yields false when the key is missing or is not a boolean.
			isAutoLogin = jo.optBoolean("isAutoLogin");

			JSONArray jarrGroups = jo.optJSONArray("groups");
			if (jarrGroups != null) {
				groups = new ArrayList<PushGroupData>();
				for (int i=0; i<jarrGroups.length(); i++) {
					PushGroupData groupData = new PushGroupData();
					groupData.setData(jarrGroups.optJSONObject(i));
					groups.add(groupData);
				}
			}
		}
	}
}
