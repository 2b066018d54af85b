/*
 * Wraps the app's push-related server calls. Each request method starts from
 * RequestUtil.createDefaultParams, adds a "mode" plus call-specific fields, sends them with
 * RequestUtil.request to a URL looked up by key in Defines.getURL, and parses the returned string
 * into a JSONObject; network, request and parse failures reach the caller as the declared
 * exceptions. updatePushSetting can first cut the settings tree down to changed item ids.
 * Separately, showResultPopup turns a consent JSON object into an alert, and
 * sendPushDeepLinkStatsUrl queues a fire-and-forget Volley request whose outcome is only logged.
 */
package skt.tmall.mobile.push;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.skplanet.renvadex.global.R;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.util.DeviceIdUtilRenvadex;
import com.skplanet.renvadex.global.volley.StringRequestWithCookieWrite;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.network.NetworkException;
import skt.tmall.mobile.network.RequestException;
import skt.tmall.mobile.network.RequestUtil;
import skt.tmall.mobile.push.domain.PushDeviceData;
import skt.tmall.mobile.push.domain.PushSettingRootData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class PushAPIUtil {
	
	/**
	 * 푸시 키 업데이트 API로 디바이스 정보 갱신.
	 */
	public static JSONObject updateDevice(Context context, String gcmPushKey, String baiduPushKey) throws RequestException, NetworkException, JSONException {
	    
	    Trace.v("shop-PushAPIUtil", "Update device using push key update API. Push key can be null");
	    Trace.e("shop-PushAPIUtil", "push key! gcmPushKey = " + gcmPushKey);
	    Trace.e("shop-PushAPIUtil", "push key! baiduPushKey = " + baiduPushKey);
	    
	    Map<String, String> params = RequestUtil.createDefaultParams(context);
	    params.put("mode", "update");
	    params.put("pushKey", StringUtils.nvl(gcmPushKey, baiduPushKey)); //gcmKey와 baiduKey 중 값이 있는 쪽을 pushKey로 사용
        // The Baidu key is always sent under its own name as well, even when it also fills pushKey
        // because the GCM key is null.
        params.put("baiduPushKey", baiduPushKey);

	    String url = Defines.getURL("key");
	    String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
	    // This reset is the only difference from updatePushKey; it runs only after the request
	    // returns, so if RequestUtil.request or the parse throws, Auth's cached XSITE value is
	    // left untouched.
	    Auth.getInstance().resetCachedXSITE();
	    return new JSONObject(responseString);
	}
	
	/**
	 * Sends the same "key" update request as updateDevice but leaves Auth's cached XSITE value
	 * alone.
	 */
	public static JSONObject updatePushKey(Context context, String gcmPushKey, String baiduPushKey) throws RequestException, NetworkException, JSONException {
	    
	    Trace.v("shop-PushAPIUtil", "Update push key.");
	    Trace.e("shop-PushAPIUtil", "push key! gcmPushKey = " + gcmPushKey);
	    Trace.e("shop-PushAPIUtil", "push key! baiduPushKey = " + baiduPushKey);
	    
	    Map<String, String> params = RequestUtil.createDefaultParams(context);
	    params.put("mode", "update");
        params.put("pushKey", StringUtils.nvl(gcmPushKey, baiduPushKey)); //gcmKey와 baiduKey 중 값이 있는 쪽을 pushKey로 사용
	    params.put("baiduPushKey", baiduPushKey);

	    String url = Defines.getURL("key");
	    String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
	    return new JSONObject(responseString);
	}
	
	/**
	 * 푸시 설정 조회.
	 */
	public static JSONObject selectPushSetting(Context context) throws RequestException, NetworkException, JSONException {

	    Trace.v("shop-PushAPIUtil", "Select push setting.");
	    Map<String, String> params = RequestUtil.createDefaultParams(context);
	    params.put("mode", "select");

	    String url = Defines.getURL("set");
	    String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
	    return new JSONObject(responseString);
	}
	
	/**
	 * 푸시 설정 등록/변경/삭제.
	 */
		public static JSONObject updatePushSetting(Context context, PushSettingRootData pushRootData, String pushKey, String baiduPushKey) throws RequestException, NetworkException, JSONException {
	    // A null change list makes the five-argument overload send every group unfiltered.
	    return updatePushSetting(context, pushRootData, pushKey, baiduPushKey, null);
	}
	
	/**
	 * 푸시 설정 등록/변경/삭제. 변경된 항목만 Submit
	 */
	public static JSONObject updatePushSetting(Context context, PushSettingRootData pushRootData, String pushKey, String baiduPushKey, List<String> mIsChangedItemIdList) throws RequestException, NetworkException, JSONException {
	    
	    Trace.v("shop-PushAPIUtil", "Update push setting.");
	    
	    // Rejected before any parameters are built or any request is sent.
	    if (pushRootData == null) {
	        throw new RequestException("pushRootData is empty.");
	    }
	    
        Map<String, String> params = RequestUtil.createDefaultParams(context);
        params.put("mode", "update");
        params.put("pushKey", StringUtils.nvl(pushKey, baiduPushKey)); //gcmKey와 baiduKey 중 값이 있는 쪽을 pushKey로 사용
        params.put("baiduPushKey", baiduPushKey);
        
        JSONArray groupJson = pushRootData.toJSONObject().optJSONArray("groups");
        // Filter rule: an item whose itemId is in the list is kept whole with all its subItems;
        // otherwise it survives only if some subItem id matches, with subItems cut to the matches;
        // groups left with no items are dropped. Example: list ["B2"], group items A(subItems A1)
        // and B(subItems B1, B2) gives one group holding only B with subItems [B2]. An empty list
        // yields an empty groups array.
        if (mIsChangedItemIdList != null) {
            JSONArray newGroupJson = new JSONArray();
            
            // The null checks in the loop conditions make a missing groups or items array act as
            // empty instead of entering the loop.
            for (int i=0; (groupJson != null) && (i<groupJson.length()); i++) {
                JSONObject group = groupJson.optJSONObject(i);
                JSONArray items = group.optJSONArray("items");
                JSONArray newItems = new JSONArray();
                
                for (int j=0; (items != null) && (j<items.length()); j++) {
                    JSONObject item = items.optJSONObject(j);
                    String itemId = item.optString("itemId");
                    
                    if (mIsChangedItemIdList.indexOf(itemId) >= 0) {
                        newItems.put(item);
                    }
                    else {
                        JSONArray subItems = item.optJSONArray("subItems");
                        JSONArray newSubItems = new JSONArray();
                        
                        for (int k=0; (subItems != null) && (k<subItems.length()); k++) {
                            JSONObject subItem = subItems.optJSONObject(k);
                            String subItemId = subItem.optString("itemId");
                            
                            if (mIsChangedItemIdList.indexOf(subItemId) >= 0) {
                                newSubItems.put(subItem);
                            }
                        }
                        
                        // This changes the JSON produced by the first toJSONObject call; the root
                        // that is sent comes from a second toJSONObject call with only its groups
                        // replaced.
                        item.put("subItems", newSubItems);
                        if (newSubItems.length() > 0) {
                            newItems.put(item);
                        }
                    }
                }
                
                group.put("items", newItems);
                if (newItems.length() > 0) {
                    newGroupJson.put(group);
                }
            }
            
            // Without a change list, groupJson stays the full array read above.
            groupJson = newGroupJson;
        }
        
        JSONObject jsonParam = pushRootData.toJSONObject();
        // If groupJson is null here, org.json's put removes the groups key rather than storing
        // null.
        jsonParam.put("groups", groupJson);
        // The whole root object, not just the groups array, travels as one string in the "groups"
        // parameter.
        params.put("groups", jsonParam.toString());
        
        String url = Defines.getURL("set");
        String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
        return new JSONObject(responseString);
	}
	
	/**
   * 계정상 승인된 디바이스 조회
   */
	public static JSONObject selectApprovedDevices(Context context) throws RequestException, NetworkException, JSONException {
        
        Trace.v("shop-PushAPIUtil", "Select approved devices.");
	    Map<String, String> params = RequestUtil.createDefaultParams(context);
        params.put("mode", "select");
        // Same "noticeDevice" endpoint as updateApprovedDevice; the mode and isAll values select
        // the listing.
        params.put("isAll", "false");

        String url = Defines.getURL("noticeDevice");
        String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
        return new JSONObject(responseString);
	}
	
	/**
   * 디바이스 승인/거절 업데이트
   */
    public static JSONObject updateApprovedDevice(Context context, PushDeviceData pushDeviceData) throws RequestException, NetworkException, JSONException {
        
        Trace.v("shop-PushAPIUtil", "Update approved device.");
        if (pushDeviceData == null) {
            throw new RequestException("PushDeviceData is null.");
        }
        
        // The single device is wrapped as {"devices":[device]} and sent as one string parameter.
        JSONArray devices = new JSONArray();
        devices.put(pushDeviceData.toJSONObject());
        
        JSONObject joDevices = new JSONObject().put("devices", devices);

        Map<String, String> params = RequestUtil.createDefaultParams(context);
        params.put("mode", "update");
        params.put("devices", joDevices.toString());

        String url = Defines.getURL("noticeDevice");
        String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
        return new JSONObject(responseString);
	}
	
	/**
   * 로그인 정보 조회
   */
	public static JSONObject selectLoginInfo(Context context, boolean isForce, String serviceVersion) throws RequestException, NetworkException, JSONException {
        
        Trace.v("shop-PushAPIUtil", "Select login info.");
        // serviceVersion is the only argument written into the request here, so null is refused
        // before any call.
        if (serviceVersion == null) {
            throw new RequestException("serviceVersion is null.");
        }
        
        Map<String, String> params = RequestUtil.createDefaultParams(context);
        params.put("mode", "select");
        params.put("serviceVersion", serviceVersion);

        String url = Defines.getURL("loginInfo");
        String responseString = RequestUtil.request(context, url, params, "UTF-8", true);
        return new JSONObject(responseString);
	}
	
	/**
	 * 푸시수신동의 결과 팝업
	 */
    public static void showResultPopup(Activity activity, JSONObject pushAgreeInfo, String result) throws JSONException {

        String title = pushAgreeInfo.optString("title");

        // 중복된 수신일시 라벨을 하나로 정리
        String date = pushAgreeInfo.optString("date").replaceAll("수신 일시: 수신일시 : ", "수신일시 : ");

        // Lines are sender, cleaned date, text, a blank line, then desc1; optString turns a
        // missing key into an empty string rather than failing.
        String message = pushAgreeInfo.optString("sender") + "\n" + date + "\n" + pushAgreeInfo.optString("text") + "\n\n" + pushAgreeInfo.optString("desc1");
        // result is a regex replacement string here, so a "$" or backslash in it is read as
        // replacement syntax, not literal text.
        message = message.replaceAll("\\{\\{result\\}\\}", result);
        
        final AlertUtil alert = new AlertUtil(activity, title, message);
        // The listener performs no action of its own.
        alert.setPositiveButton(R.string.confirm_txt, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                
            }
        });
        alert.show(activity);
    }
	    
	/**
	 * 푸시 오픈 통계 로그 URL 생성.
	 */
	private static String getPushDeepLinkStatsUrl(Context context, String msgType, String msgId, String appXsiteCd) {
		// Parameters are appended as plain text without URL encoding. Example: msgId "123",
		// msgType "A" gives ...&msgId=123&type=A, and a null argument is concatenated as the text
		// "null".
		String url = "http://m.shop.example/MW/App/updatePushLog.tmall?";

		url = url + "deviceId=" + DeviceIdUtilRenvadex.getNewDeviceId(context);
		url = url + "&appId=11";
		url = url + "&msgId=" + msgId;
		url = url + "&type=" + msgType;
		url = url + "&appXsiteCd=" + appXsiteCd;

		Trace.d("shop-PushAPIUtil", "PushOpenLogUrl=" + url);

		return url;
	}

	/**
	 * Builds the stats URL and hands it to Volley; the method returns before any response arrives.
	 */
	public static void sendPushDeepLinkStatsUrl(Context context, String msgType, String msgId, String appXsiteCd) {
		try {
			String reqUrl = getPushDeepLinkStatsUrl(context, msgType, msgId, appXsiteCd);

			// The URL always begins with the fixed base address, so this check passes whenever
			// getPushDeepLinkStatsUrl returns.
			if(reqUrl != null && reqUrl.length() > 0){
				StringRequestWithCookieWrite req = new StringRequestWithCookieWrite(context, reqUrl, "UTF-8",
						new Response.Listener<String>() {
							@Override
							public void onResponse(String response) {
								// The response body is only logged; nothing is returned to the
								// caller.
								Trace.d("shop-PushAPIUtil", "Response=" + response);
							}
						}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Handle error
						Trace.e("shop-PushAPIUtil", "Response failed", error);
					}
				}
				);

				// Adding the request to the shared queue starts it asynchronously; success and
				// failure reach only the listeners above.
				VolleyInstance.getInstance().getRequestQueue().add(req);
			}
			else{
				Trace.e("shop-PushAPIUtil", "Request PushOpenLog empty or null");
			}

		} catch (Exception  e) {
			// Any exception while building or queuing the request is logged and swallowed, so
			// callers never see a failure.
			Trace.e("shop-PushAPIUtil", e);
		}
	}
}
