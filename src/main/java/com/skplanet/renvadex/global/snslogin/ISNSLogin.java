package com.skplanet.renvadex.global.snslogin;

import org.json.JSONObject;

/**
 * Answer of an SNS sign-in (SNSLogin.request): the sign-in data for the web page, or null when
 * there is none.
 */
public interface ISNSLogin {
	void onCompleted(JSONObject data);
}
