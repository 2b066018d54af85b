/*
 * Wraps the member endpoints: reading the signed-in member's profile, saving a profile image
 * address, adding or removing a block or friend entry, and listing those entries. Each method
 * builds a JSON parameter object, encrypts it through createRequestParam, posts it with the
 * inherited request helper and turns the reply into a call on the caller's API.ResponseHandler. A
 * reply counts as success only when its "state" field is 200, and the payload is then decrypted
 * from "res" by responseBody. Network failures, missing cookies and JSON errors all end in
 * onError, and no method retries.
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.api.anotation.JsonObject;
import com.skplanet.ec2sdk.data.BlockUser;
import com.skplanet.ec2sdk.manager.AccountManager;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberRequest extends Request {

    /**
     * 회원 info
     * @param handler API.ResponseHandler
     */
    public void info(final API.ResponseHandler handler) {
        // An empty object still goes through encryption, so the server receives an encrypted "{}"
        // as encrypt_data.
        JSONObject jsParam = new JSONObject();

        RequestParams loopRequestParam = createRequestParam(jsParam);

        String url = Conf.API_URL + "/api/v1/member/info";
        // If the WebView holds no cookie for the API domain, request calls onFailure at once, so
        // onError fires before info returns.
        request(url, loopRequestParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // A missing "res" field or a payload that is not valid JSON throws
                        // JSONException and lands in the catch below.
                        JSONObject res = (JSONObject)responseBody(response, JsonObject.class);
                        // Fields missing from the reply become empty strings rather than errors,
                        // so the map always carries all four keys.
                        String name = res.has("name") ? res.getString("name") : "";
                        String userId = res.has("id") ? res.getString("id") : "";
                        String profileImage = res.has("profile_image") ? res.getString("profile_image") : "";
                        Map<String, String> resMap = new HashMap<String, String>();
                        // The usn comes from local configuration, not from the reply, matching
                        // what makeDefaultParam supplies on errors.
                        resMap.put("usn", Conf.getUserID());
                        resMap.put("name", name);
                        resMap.put("userid", userId);
                        resMap.put("profile_image", profileImage);
                        handler.onSuccess(resMap);
                    } else {
                        // Error paths hand back the locally known profile, so callers still get a
                        // name, id and image when the request fails.
                        handler.onError(makeDefaultParam());
                    }
                } catch (JSONException e) {
                    handler.onError(makeDefaultParam());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onError(makeDefaultParam());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onError(makeDefaultParam());
            }
        });
    }

    /**
     * MAKE DEFAULT AUTH INFORMATION
     * @return Map<String, String>
     */
    Map<String, String> makeDefaultParam(){
        // Builds the same four keys as a successful info reply, but from local state: the
        // configured user id, the AccountManager name and id, and the "profile_image" preference,
        // which defaults to an empty string.
        PrefUtils pref = new PrefUtils(mContext);
        Map<String, String> resMap = new HashMap<String, String>();
        resMap.put("usn", Conf.getUserID());
        resMap.put("name", AccountManager.getInstance().getName());
        resMap.put("userid", AccountManager.getInstance().getUserID());
        resMap.put("profile_image", pref.getValue("profile_image", ""));
        return resMap;
    }

    /**
     * 회원 프로필 변경
     * @param url
     * @param handler API.ResponseHandler
     */
    public void profileSave(String url, final API.ResponseHandler handler) {
        JSONObject jsParam = new JSONObject();
        // insertParamV2 drops only null, so an empty url is still sent: profileSave("") posts
        // {"profile":""}, while profileSave(null) posts {}.
        insertParamV2(jsParam, "profile", url);

        RequestParams loopRequestParam = createRequestParam(jsParam);

        String requestUrl = Conf.API_URL + "/api/v1/member/profileSave";
        request(requestUrl, loopRequestParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // Success carries no payload; nothing in the reply besides "state" is
                        // read.
                        handler.onSuccess();
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onError();
            }
        });
    }

    /**
     * 사용자 차단/친구추가
     * @param target (usn)
     * @param type
     * @param handler API.ResponseHandler
     */
    public void blockAdd(String target, String type, final API.ResponseHandler handler) {
        // An empty or null target fails at once, without a network call.
        if (TextUtils.isEmpty(target)) {
            handler.onError();
            return;
        }
        JSONObject jsParam = new JSONObject();
        // insertParam skips null or empty values, so a null type is left out of the request
        // instead of being sent.
        insertParam(jsParam, "target", target);
        insertParam(jsParam, "type", type);

        RequestParams loopRequestParam = createRequestParam(jsParam);

        String url = Conf.API_URL + "/api/v2/member/blockAdd";
        request(url, loopRequestParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        // The decrypted array is passed to the handler as it is; its contents are
                        // not examined here.
                        JSONArray res = (JSONArray)responseBody(response, JsonArray.class);
                        handler.onSuccess(res);
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onError();
            }
        });
    }

    /**
     * 사용자 차단/친구삭제
     * @param target
     * @param type
     * @param handler API.ResponseHandler
     */
    public void blockRemove(String target, String type, final API.ResponseHandler handler) {
        // Same guard as blockAdd: nothing is posted for an empty target.
        if (TextUtils.isEmpty(target)) {
            handler.onError();
            return;
        }
        JSONObject jsParam = new JSONObject();
        insertParam(jsParam, "target", target);
        insertParam(jsParam, "type", type);

        RequestParams loopRequestParam = createRequestParam(jsParam);

        String url = Conf.API_URL + "/api/v2/member/blockRemove";
        request(url, loopRequestParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray res = (JSONArray)responseBody(response, JsonArray.class);
                        handler.onSuccess(res);
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onError();
            }
        });
    }

    /**
     * 차단/친구 리스트
     * @param type
     * @param handler API.ResponseHandler
     */
    public void blockList(final String type, final API.ResponseHandler handler) {
        JSONObject jsParam = new JSONObject();
        // An empty type is left out of the request, yet the same value is still stamped on every
        // parsed entry below.
        insertParam(jsParam, "type", type);

        RequestParams loopRequestParam = createRequestParam(jsParam);

        String url = Conf.API_URL + "/api/v1/member/blockList";
        request(url, loopRequestParam, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    int state = response.getInt("state");
                    if (state == 200) {
                        JSONArray arrData = (JSONArray)responseBody(response, JsonArray.class);

                        ArrayList<BlockUser> list = new ArrayList<BlockUser>();

                        // Each element must be a JSON object; one bad element throws
                        // JSONException, and the whole list is dropped in favour of onError.
                        for (int i = 0; i < arrData.length(); i++) {
                            JSONObject data = arrData.getJSONObject(i);
                            BlockUser mem = new BlockUser();
                            mem.parse(data);
                            // part is set after parse, so the requested type replaces anything
                            // parse may have assigned to it.
                            mem.part = type;
                            list.add(mem);
                        }

                        // An empty array yields an empty list and still counts as success.
                        handler.onSuccess(list);
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                handler.onError();
            }
        });
    }
}
