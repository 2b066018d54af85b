/*
 * Logs the configured user in. login builds a JSON payload of user id and buyer/seller type,
 * encrypts it with getEncryptKey, and posts it with the token fields to the auth login endpoint.
 * The reply's "state" string chooses the outcome. On "200" with a "res" object, the handler copies
 * the first Set-Cookie header into the WebView cookie store. It then saves the returned id and key
 * in Conf and stores the clock offset, login time and private key in SessionManager before calling
 * onSuccess. Other states map to onRetry, onFinish, onError or an event 221 carrying a server
 * message.
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.UserAgent;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.utils.DebugUtils;

import java.math.BigInteger;
import java.net.SocketTimeoutException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequest extends Request {

	/**
	 * 로그인 요청용 JSON 문자열을 AES/CBC로 암호화하여 Base64 문자열로 반환한다.<br>
	 * 암호화에 실패하면 빈 문자열을 반환한다.
	 * 
	 * @param json
	 * @return
	 */
	private static String getEncryptKey(String json) {
		// Stays empty if any step below throws, so callers get "" instead of an exception.
		String encryptMessage = "";
		byte[] aes_key = "".getBytes();
		String iv_key = "";

		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");

			// The IV string is parsed as a hexadecimal number and turned back into bytes by
			// BigInteger, so the byte length follows the numeric value rather than the string
			// length.
			AlgorithmParameterSpec mAlgorithmParameterSpec = new IvParameterSpec(new BigInteger(iv_key, 16).toByteArray());

			SecretKeySpec mSecretKeySpec = new SecretKeySpec(aes_key, "AES");
			c.init(Cipher.ENCRYPT_MODE, mSecretKeySpec, mAlgorithmParameterSpec);
			byte[] encrypted;
			encrypted = c.doFinal(json.getBytes("UTF-8"));
			// Flag 0 is Base64.DEFAULT, which wraps long output with line breaks; login strips
			// them before sending.
			encryptMessage = Base64.encodeToString(encrypted, 0);

		} catch (Exception e) {}
		return encryptMessage;
	}

	public void login(final EntityResultCallback resultCallback) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		JSONObject jo = new JSONObject();
		String encrypted = "";
		try {
			jo.put("usn", Conf.getUserID());
			jo.put("type", Conf.isSeller() ? "S" : "B");
		} catch (Exception e) {
			resultCallback.onError();
			e.printStackTrace();
		}

		// Newlines are removed so the line-wrapped Base64 text goes out as a single form value.
		encrypted = getEncryptKey(jo.toString()).replace("\n", "");

		// The persistent store keeps cookies across app restarts; if creating it raises
		// NoSuchMethodError, login continues without it.
		try {
			PersistentCookieStore pcs = new PersistentCookieStore(Conf.getMainContext());
			client.setCookieStore(pcs);
		} catch (NoSuchMethodError e) {
		}
		params.put("namespace", "gelevenst");
		params.put("key", encrypted);
		params.put("token", Conf.TOKEN);
		params.put("sub_token", Conf.SUBTOKEN);
		params.put("app_id", Conf.getUserType());

		String userAgent = UserAgent.getUserAgent();
		client.addHeader("User-Agent", userAgent);
		// This setting is static, so socket timeouts become retryable for every AsyncHttpClient in
		// the process, not only this one.
		AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
		client.post(Conf.API_URL + "/api/v1/auth/login", params, new JsonHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				try {
					// Only HTTP 200 is handled; any other status that reaches onSuccess calls no
					// callback.
					if (statusCode == 200) {
						DebugUtils.log("API Login Success");
						// Taken when the reply arrives, before parsing, so the offset below
						// measures the clocks at receipt.
						long localTime = System.currentTimeMillis();
						if (response.getString("state").equals("200")) {
							// The break stops after the first Set-Cookie header, and that one
							// value is set for both domains; an IllegalStateException from
							// CookieManager is only logged and login still completes.
							for (Header h : headers) {
								if (h.getName().equals("Set-Cookie")) {
									try {
										CookieManager.getInstance().setCookie(Conf.API_DOMAIN, h.getValue());
										CookieManager.getInstance().setCookie(Conf.BUDDY_DOMAIN, h.getValue());
									} catch (IllegalStateException e) {
										e.printStackTrace();
									}
									break;
								}
							}

							if (response.has("res")) {
								JSONObject jResult = response.getJSONObject("res");
								// getJSONObject throws instead of returning null, so a non-object
								// "res" ends in the JSONException handler and onError.
								if (jResult != null) {
									Conf.setUserID(jResult.getString("usn"));
									Conf.setUserAuth(jResult.getString("key"));

									Long serverTime = jResult.getLong("server_timestamp");
									// Offset is local minus server time, positive when the device
									// is ahead: local 1,000,500 and server 1,000,000 give 500.
									long timeGap = localTime - serverTime.longValue();
									SessionManager.getInstance().setTimeGap(timeGap);
									SessionManager.getInstance().setLoginTime(serverTime.longValue());
									SessionManager.getInstance().setPrivateKey(jResult.getString("private_key"));

									resultCallback.onSuccess();
								}
							} else {
								// A 200 state without "res" counts as a failed login.
								resultCallback.onError();
							}
						} else if (response.getString("state").equals("701")) {
							resultCallback.onRetry();
						} else if (response.getString("state").equals("603")) {
							resultCallback.onFinish();
						} else if (response.getString("state").equals("600")) {
							resultCallback.onError();
						} else if (response.getString("state").equals("1001")) {
							// 업데이트 안내
							if (response.has("res")) {
								// State 1001 delivers an optional update_info.message as event 221
								// and calls no result callback, so the caller hears nothing more
								// from this request.
								JSONObject jResult = response.getJSONObject("res");
								if (jResult.has("update_info")) {
									JSONObject update_info = jResult.getJSONObject("update_info");

									String message = (update_info.has("message")) ? update_info.getString("message") : ""; // 업데이트 메시지
									if (!TextUtils.isEmpty(message)) {
										EventManager.getInstance().sendEvent(221, message);
									}
								}
							}
						} else if (response.getString("state").equals("2001")) {
							// State 2001 sends the "res" string itself as the event 221 message,
							// also without a result callback.
							if (response.has("res")) {
								String message = response.getString("res");
								EventManager.getInstance().sendEvent(221, message);
							}
						} else {
							resultCallback.onError();
						}
					}
				} catch (JSONException e) {
					// Any missing or wrongly typed field in the branches above ends here.
					resultCallback.onError();
				}
			}

			// All three onFailure overloads (object, array or plain-text error body) call onError,
			// so a transport or HTTP failure never leads to onRetry.
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
				e.getMessage();
				e.getLocalizedMessage();
				resultCallback.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
				resultCallback.onError();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
				resultCallback.onError();
			}
		});
	}

	/**
	 * Login outcome: onSuccess after the session is stored, onRetry for state 701, onFinish for
	 * 603, and onError for 600, unknown states, parse errors and transport failures.
	 */
	public static interface EntityResultCallback {
		public void onSuccess();

		public void onRetry();

		public void onError();

		public void onFinish();
	}

}
