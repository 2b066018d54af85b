/*
 * Wraps the room endpoints under Conf.API_URL: paged list sync, creation, info lookup, push deny
 * and allow, leave, rating and operator allocation. Each method builds a JSONObject of fields,
 * turns it into RequestParams with createRequestParam, and sends it through the inherited request
 * helper with an anonymous JsonHttpResponseHandler. Successful bodies are unwrapped with
 * responseBody and written to local storage through RoomManager, DBManager or PrefUtils. The
 * result is then reported to the caller's handler. Only list uses mThreadPool, and it reads and
 * writes the "last_room_requestV2" preference.
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.api.anotation.JsonObject;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method relies on mContext, mThreadPool, insertParam,
 * createRequestParam, request and responseBody from Request.
 */
public class RoomRequest extends Request {

    public RoomRequest() {}

    /**
     * 룸 정보를 갱신한다.
     * @param start 가져올 리스트의 시작 위치
     * @param rows 리스트에 있는 항목 수
     * @param requestTime 룸을 갱신할 업데이트 시간
     * @param include_last_message 마지막 메시지 포함 여부
     * @param include_members 멤버 정보 포함 여부
     * @param handler
     */
    public void list(final int start, final int rows, final long requestTime, final String include_last_message, final String include_members, final API.ResponseHandler handler) {
        JSONObject param = new JSONObject();
        final PrefUtils prefUtils = new PrefUtils(mContext);
        // requestTime is sent as update_time and passed unchanged to every later page, so all
        // pages of one sync use the same time filter.
        long time = requestTime;
        insertParam(param, "update_time", time);
        insertParam(param, "start", start);
        insertParam(param, "rows", rows);
        insertParam(param, "include_last_msg", include_last_message);
        insertParam(param, "include_members", include_members);

        RequestParams params = createRequestParam(param);
        request(Conf.API_URL + "/api/v2/room/list", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                try {
                    // The body is read as an array of room objects; a missing or malformed body
                    // throws here and ends in the outer catch, which reports onError.
                    final JSONArray jsonRoomArray = (JSONArray) responseBody(response, JsonArray.class);

                    if (jsonRoomArray.length() == 0) {
                        // The "last_room_requestV2" preference is set to requestTime only when
                        // requestTime is positive; with 0 the stored value is left alone.
                        if(requestTime > 0) {
                            PrefUtils prefs = new PrefUtils(mContext);
                            prefs.setValue("last_room_requestV2", requestTime); // 더이상 요청할것이 없다면
                        }
                        // An empty page, the first or a later one, ends the sync through onError
                        // rather than onSuccess.
                        handler.onError();
                    } else {
                        // Room inserts and the preference write run on mThreadPool, so handler
                        // callbacks from this branch are posted back with
                        // CommonUtils.runOnUIThread.
                        mThreadPool.submit(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            long max_update_time = 0;

                                            // The running maximum starts from the stored value, so
                                            // it never falls below what an earlier sync saved. For
                                            // example, with a stored 1000 and rooms of update_time
                                            // 900 and 1200, the value saved is 1200.
                                            max_update_time = prefUtils.getLongValue("last_room_requestV2", 0);

                                            int arraySize = jsonRoomArray.length();

                                            try {
                                                // All rooms of one page are inserted inside one
                                                // transaction; if a room fails to parse,
                                                // setTransactionSuccessful is skipped and the
                                                // finally block ends the transaction without it.
                                                DBManager.getInstance(mContext).beginTransaction();
                                                for (int i = 0; i < arraySize; i++) {
                                                    JSONObject roomData = jsonRoomArray.getJSONObject(i);

                                                    Room room = RoomManager.getInstance(mContext).insertRoom(roomData);

                                                    // A null room from insertRoom counts as update_time
                                                    // 0, so it never raises the maximum.
                                                    if (max_update_time < (room != null ? room.update_time : 0)) {
                                                        max_update_time = room != null ? room.update_time : 0;
                                                    }
                                                }

                                                // The maximum is saved before the transaction is
                                                // marked successful. It is skipped on a parse
                                                // failure, because the exception leaves the block
                                                // first.
                                                prefUtils.setValue("last_room_requestV2", max_update_time);
                                                DBManager.getInstance().setTransactionSuccessful();
                                            } catch (JSONException e) {
                                                // The exception is rethrown so the finally still
                                                // closes the transaction and the outer catch of this
                                                // Runnable then posts onError.
                                                throw e;
                                            } finally {
                                                DBManager.getInstance().endTransaction();
                                            }

                                            // A full page means more rooms may follow. With rows
                                            // 50, a page of 50 asks again from start 50, while a
                                            // page of 30 finishes with onSuccess. If the total is
                                            // an exact multiple of rows, the last request returns
                                            // an empty page and ends through onError.
                                            if (arraySize == rows) {
                                                // continue
                                                CommonUtils.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The next page is requested from the UI thread with
                                                        // the same arguments except start, so the paging is
                                                        // recursive and one handler sees the whole chain.
                                                        list(start + rows, rows, requestTime, include_last_message, include_members, handler);
                                                    }
                                                });
                                            } else {
                                                // finish
                                                CommonUtils.runOnUIThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler.onSuccess();
                                                    }
                                                });
                                            }


                                        } catch (Exception ex) {
                                            // Any failure in the background step, including a
                                            // JSONException rethrown above, reaches the caller as
                                            // onError on the UI thread.
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    handler.onError();
                                                }
                                            });
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This catch covers only parsing and the empty-page branch; it runs in the
                    // HTTP callback, not on the pool.
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                // 에러인 경우 에러 메시지 띄어줌
                if (throwable == null) {
                    // The toast needs Conf.getMainContext(); without it no toast is shown, but
                    // onError is still called.
                    if (Conf.getMainContext() != null) {
                        DialogUtils.showToast(R.string.tp_api_server_error_text);
                    }
                } else {
                    if (Conf.getMainContext() != null) {
                        DialogUtils.showToast(Conf.getMainContext().getResources().getString(R.string.tp_api_server_error_text));
                    }
                }
                // Every branch of this failure path shows the same server-error text and then
                // reports onError.
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // 에러인 경우 에러 메시지 띄어줌
                if (error == null) {
                    if (Conf.getMainContext() != null) {
                        // The error and no-error branches show the same message built from the
                        // main context's resources.
                        DialogUtils.showToast(Conf.getMainContext().getResources().getString(R.string.tp_api_server_error_text));
                    }
                } else {
                    if (Conf.getMainContext() != null) {
                        DialogUtils.showToast(Conf.getMainContext().getResources().getString(R.string.tp_api_server_error_text));
                    }
                }
                handler.onError();
            }
        });
    }

    /**
     * 채팅 방을 생성한다.
     * @param part 문의 타입
     * @param seller 판매자 아이디
     * @param division 담당 부서
     * @param prod_code 상품 코드
     * @param handler
     */
    public void create(String part, final String seller, String division, String category, String prod_code,JSONArray arrMembers, String etc, final API.StringResponseHandle handler) {
        // The required fields are always inserted; category and the chatbot flag below are added
        // only when their conditions hold.
        JSONObject param = new JSONObject();
        insertParam(param, "part", part);
        insertParam(param, "seller", seller);
        insertParam(param, "division", division);
        insertParam(param, "prod_code", prod_code);
        insertParam(param, "members", arrMembers);
        insertParam(param, "etc", etc);

        // An empty or null category is left out of the request entirely rather than sent as an
        // empty value.
        if(!TextUtils.isEmpty(category)) {
            insertParam(param, "category", category);
        }

        // 지정된 판매자는 chatbot
        if("42864926".equals(StringUtils.makePositiveNum(seller)) || "42657474".equals(StringUtils.makePositiveNum(seller))) {
            // The chatbot flag is sent only when the seller value, after
            // StringUtils.makePositiveNum, equals one of the two listed ids.
            insertParam(param, "chatbot", "Y");
        }

        RequestParams params = createRequestParam(param);
        request(Conf.API_URL + "/api/v2/room/create", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                // 응답을 받으면 판매자의 방 상태를 Y로 저장한다.
                DBManager.getInstance(Conf.getMainContext()).insertRoomState(seller, "Y");
                // The seller's room state has already been stored as "Y" at this point, whatever
                // state the response carries and even if parsing fails below.
                try {
                    if (response.getInt("state") == 200) {
                        // Only a state of 200 leads to the room data being unwrapped and stored.
                        JSONObject res = (JSONObject) responseBody(response, JsonObject.class);


                        // The new room is stored locally, and its roomId is what the caller
                        // receives on success.
                        Room room = RoomManager.getInstance(mContext).insertRoom(res);
                        if(room != null) {
                            handler.onSuccess(room.roomId);
                        } else {
                            handler.onError("room is null");
                        }
                    } else if(response.getInt("state") == 205) {
                        // State 205 has its own error string, "update_version", so callers can
                        // tell it apart from the generic "error".
                        handler.onError("update_version");
                    } else {
                        handler.onError("error");
                    }
                } catch (JSONException e) {
                    // A missing or non-numeric state, or an unreadable body, is reported with the
                    // generic "error" string.
                    handler.onError("error");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                // Every failure variant, whether the error body is a string, an object or an
                // array, reports the same "error" string.
                handler.onError("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError("error");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONArray errorResponse) {
                handler.onError("error");
            }
        });
    }

    /**
     * 운영자의 상담정보의 요청
     * @param roomId 요청하고자 하는 룸 아이디
     * @param seller
     * @param buddy
     * @param part
     * @param handler 비동기 콜백 핸들러
     */
    public void info(String roomId, String seller, String buddy, String part, final API.ResponseHandler handler) {
        JSONObject param = new JSONObject();
        // A non-empty roomId alone identifies the room. Otherwise seller, buddy and part are sent
        // together, and the room parameter is omitted.
        if(!TextUtils.isEmpty(roomId)) {
            insertParam(param, "room", roomId);
        } else {
            insertParam(param, "seller", seller);
            insertParam(param, "buddy", buddy);
            insertParam(param, "part", part);
        }

        RequestParams params = createRequestParam(param);

        request(Conf.API_URL + "/api/v1/room/info", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONObject data = (JSONObject) responseBody(response, JsonObject.class);
                        // The returned room is stored first and then passed to the caller as is,
                        // even if insertRoom returns null.
                        Room room = RoomManager.getInstance(mContext).insertRoom(data);
                        handler.onSuccess(room);
                    } else {
                        // A non-200 state is passed to the caller as a string, so the caller can
                        // branch on the server's code.
                        handler.onError(response.getString("state"));
                    }
                } catch (JSONException e) {
                    // Parse and transport failures both report an empty error string, which sets
                    // them apart from the state codes above.
                    handler.onError("");
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError("");
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError("");
            }
        });
    }

    /**
     * 푸시 거부를 한다.
     * @param roomId 거부를 하고자 하는 룸 아이디
     * @param handler 비동기 콜백 핸들러
     */
    public void pushDeny(final String roomId, final API.ResponseHandler handler) {
        JSONObject params = new JSONObject();
        insertParam(params, "room", roomId);

        RequestParams requestParams = createRequestParam(params);
        request(Conf.API_URL + "/api/v1/room/pushDeny", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONObject data = (JSONObject) responseBody(response, JsonObject.class);
                        // The server's push_flag is stored as returned rather than a fixed value,
                        // so the local flag follows the server.
                        String push_flag = data.getString("push_flag"); // 성공시 push_flag 를 업데이트한다.

                        // The flag is updated for the current user, from Conf.getUserID(), in this
                        // room only.
                        RoomManager.getInstance(mContext).updatePushFlag(roomId, Conf.getUserID(), push_flag);

                        handler.onSuccess();
                    } else {
                        // Any state other than 200 leaves the local push flag unchanged.
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError();
            }
        });
    }

    /**
     * 푸시 허용
     * @param roomId 푸시 허용을 해야할 방 id
     * @param handler 비동기 콜백 핸들러
     */
    public void pushAllow(final String roomId, final API.ResponseHandler handler) {
        JSONObject params = new JSONObject();
        insertParam(params, "room", roomId);

        RequestParams requestParams = createRequestParam(params);
        request(Conf.API_URL + "/api/v1/room/pushAllow", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getInt("state") == 200) {
                        JSONObject data = (JSONObject) responseBody(response, JsonObject.class);
                        String push_flag = data.getString("push_flag"); // 성공시 push_flag 를 업데이트한다.

                        // As in pushDeny, the local flag is updated only after the server confirms
                        // with state 200.
                        RoomManager.getInstance(mContext).updatePushFlag(roomId, Conf.getUserID(), push_flag);

                        // Unlike pushDeny, success is reported through the onSuccess overload that
                        // takes a boolean, here true.
                        handler.onSuccess(true);
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError();
            }
        });
    }

    /**
     * 방에서 나간다.
     * @param roomId 방아이디
     */
    public void leave(final String roomId, final API.ResponseHandler handler) {
        JSONObject params = new JSONObject();
        insertParam(params, "room", roomId);

        RequestParams requestParams = createRequestParam(params);
        request(Conf.API_URL + "/api/v2/room/leave", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // State 608 is treated like 200: the room is removed locally and the caller
                    // gets onSuccess.
                    if (response.getInt("state") == 200 || response.getInt("state") == 608) {
                        // The local copy is removed only after a response with an accepted state;
                        // on failure the room stays stored.
                        RoomManager.getInstance(mContext).remove(roomId);
                        handler.onSuccess();
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError();
            }
        });
    }

    /**
     * 상담 평가
     * @param roomId 방 이이디
     * @param score 점수
     */
    public void rating(final String roomId, String score, final API.ResponseHandler handler) {
        JSONObject params = new JSONObject();
        insertParam(params, "room", roomId);
        insertParam(params, "score", score);

        RequestParams requestParams = createRequestParam(params);
        request(Conf.API_URL + "/api/v2/room/rating", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                try {
                    if (response.getInt("state") == 200) {
                        JSONObject res = (JSONObject) responseBody(response, JsonObject.class);

                        // Success needs both a consult_info object in the body and a true result
                        // from updateConsultInfo; a body without consult_info reports onError even
                        // with state 200.
                        if(res.has("consult_info") && RoomManager.getInstance(Conf.getMainContext()).updateConsultInfo(roomId, res.getJSONObject("consult_info"))) {
                            handler.onSuccess();
                        } else {
                            handler.onError();
                        }
                    } else {
                        handler.onError();
                    }
                } catch (JSONException e) {
                    handler.onError();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError();
            }
        });
    }

    /**
     * 운영자 변경
     * @param type 개인~상담원사이 메삭지 / 그룹~상담원과상담원사이 메삭지
     * @param room 방 이이디
     * @param action 변경할려는 action 값
     */
    public void operatorChange(String type, String room, String action, final API.ResponseHandler handler) {
        JSONObject params = new JSONObject();
        insertParam(params, "type", type);
        insertParam(params, "room", room);
        insertParam(params, "action", action);

        RequestParams requestParams = createRequestParam(params);
        request(Conf.API_URL + "/api/v1/room/allocate", requestParams, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // The response body and its state are not read, so any response delivered as a
                // JSON object counts as success here.
                handler.onSuccess();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errorResponse) {
                // Only transport or parse failures reach onError for this call.
                handler.onError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable error) {
                handler.onError();
            }
        });
    }
}
