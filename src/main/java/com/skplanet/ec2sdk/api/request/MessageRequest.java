/*
 * Fetches a room's chat history page by page and stores every message in the local database, and
 * fetches the banned-word list at most once per date. list posts one page, then on a pool thread
 * inserts that page inside a database transaction and, when the page was full, calls itself again
 * with start advanced by rows; the caller's handler sees a single onSuccess or onError at the end
 * of the whole run. Handler calls made by list are posted through CommonUtils.runOnUIThread,
 * except the empty-room check, which calls onError directly. filter keeps its result in
 * preferences under "filter_value" and the date of the last fetch under "filter_expired".
 */
package com.skplanet.ec2sdk.api.request;

import android.text.TextUtils;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.api.anotation.JsonArray;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRequest extends Request {

    /**
     * 메시지 이력 가져오기
     */
    public void list(final String part, final String roomId, final String createTime, final String start, final String rows, final String previous, final API.ResponseHandler handler) {
        // A missing room id fails before any request is built, and on the caller's thread rather
        // than through runOnUIThread.
        if (TextUtils.isEmpty(roomId)) {
            handler.onError();
        } else {
            JSONObject jsParam = new JSONObject();
            // parseLong turns null, empty or non-digit text into 0, and insertParam keeps 0
            // because its text "0" is not empty, so a null createTime is sent as create_time 0.
            insertParam(jsParam, "room", parseLong(roomId));
            insertParam(jsParam, "create_time", parseLong(createTime));
            insertParam(jsParam, "start", parseLong(start));
            insertParam(jsParam, "rows", parseLong(rows));

            RequestParams loopRequestParam = createRequestParam(jsParam);

            String url = Conf.API_URL + "/api/v1/msg/list";
            request(url, loopRequestParam, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    // 메시지 DB 저장은 백그라운드 스레드에서 처리
                    mThreadPool.submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Parsing and database work run on the pool thread, so every
                                // outcome from here on is posted back with runOnUIThread.
                                int state = response.getInt("state");
                                if (state == 200) {
                                    JSONArray jsonMsgArray = (JSONArray) responseBody(response, JsonArray.class);
                                    int arrSize = jsonMsgArray.length();
                                    Chat chat = null;

                                    // An empty first page is reported as an error. An empty later
                                    // page ends paging with success: with exactly 100 messages and
                                    // rows 50, the third call gets 0 rows and ends in onSuccess.
                                    if (arrSize == 0) {
                                        final boolean pagedAll = parseLong(start) > 0;
                                        CommonUtils.runOnUIThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pagedAll) handler.onSuccess();
                                                else handler.onError();
                                            }
                                        });
                                    } else {
                                        try {
                                            // The transaction covers only the inserts of this
                                            // page; each recursive call for the next page opens
                                            // its own.
                                            DBManager.getInstance(mContext).beginTransaction();

                                            for (int i = 0; i < arrSize; i++) {
                                                JSONObject msgData = jsonMsgArray.getJSONObject(i);
                                                // Every stored message is tagged with the room, the
                                                // sent state and the caller's part, replacing any
                                                // values the server put under those keys.
                                                msgData.put("room", roomId);
                                                msgData.put("send", Chat.STATE_SENDED);
                                                msgData.put("part", part);

                                                // The returned chat is kept so the last-page check
                                                // below can see whether the final insert of this
                                                // page produced one.
                                                chat = DBManager.getInstance(mContext).insertChatMessage(msgData, Conf.getUserID(), false);

                                                // Only the first message of the first page (start 0)
                                                // updates the room's request time; later messages
                                                // and later pages leave it alone.
                                                if(parseLong(start) == 0 && i == 0){
                                                    updateMessageRequestTime(part, chat.createTime, roomId);
                                                }
                                            }
                                            // Reached only when every insert in the loop completed
                                            // without throwing.
                                            DBManager.getInstance().setTransactionSuccessful();
                                        } catch (Exception e) {
                                            // Any exception from the inserts, not only JSON
                                            // errors, ends the run with onError; the return stops
                                            // paging, and the finally block still ends the
                                            // transaction.
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    handler.onError();
                                                }
                                            });
                                            return;
                                        } finally {
                                            DBManager.getInstance().endTransaction();
                                        }

                                        // A full page means more may follow. With rows 50 and
                                        // start 0, a page of 50 messages calls list again with
                                        // start 50; a page of 30 ends the run here.
                                        if (arrSize == Long.parseLong(rows)) {
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // start and rows are parsed again from the original
                                                    // strings, so the next call gets the new offset as
                                                    // text together with the same room, time and page
                                                    // size.
                                                    long startNum = Long.parseLong(start) + Long.parseLong(rows);
                                                    // The same handler is passed on, so it is notified
                                                    // only by the last page or by the first failure
                                                    // along the way.
                                                    list(part, roomId, createTime, String.valueOf(startNum), rows, previous, handler);
                                                }
                                            });
                                        } else {
                                            // On the last page, success is reported only when the
                                            // last insert of this page returned a chat, else an error.
                                            final boolean saved = chat != null;
                                            CommonUtils.runOnUIThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (saved) handler.onSuccess();
                                                    else handler.onError();
                                                }
                                            });
                                        }
                                    }

                                } else {
                                    // A state other than 200 ends the run without touching the
                                    // database.
                                    CommonUtils.runOnUIThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            handler.onError();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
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

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError();
                        }
                    });
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // The base handler's onFailure runs first, then the error is posted.
                    super.onFailure(statusCode, headers, responseString, throwable);
                    CommonUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onError();
                        }
                    });
                }
            });
        }
    }

    /**
     * Records the first message's create time for this room and part through RoomManager, which is
     * obtained from the main context rather than mContext.
     */
    private void updateMessageRequestTime(String part, String lastCreateTime, String roomId) {
        RoomManager.getInstance(Conf.getMainContext()).updateRoomRequestTime(part, lastCreateTime, roomId);
    }

    /**
     * 금칙어 리스트
     * @param handler API.ResponseHandler
     */
    public void filter(final API.ResponseHandler handler) {

        // The fetch is skipped when the stored date equals today's date from DateUtils, so a
        // successful download is reused until the date string changes.
        PrefUtils pref = new PrefUtils(Conf.getMainContext());
        String expired = pref.getValue("filter_expired", "");
        String currentDate = DateUtils.getCurrentDate();

        if (currentDate.equals(expired)) {
            // A cache hit reports success with no payload; the list stays in preferences under
            // "filter_value".
            handler.onSuccess();
        } else {
            // No parameters are needed, but the empty object is still sent encrypted in the
            // encrypt_data field.
            RequestParams loopRequestParam = createRequestParam(new JSONObject());

            String url = Conf.API_URL + "/api/v1/msg/filter";
            request(url, loopRequestParam, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        int state = response.getInt("state");
                        if (state == 200) {
                            JSONArray res = (JSONArray)responseBody(response, JsonArray.class);

                            PrefUtils pref = new PrefUtils(Conf.getMainContext());
                            // The array is stored as its JSON text, and the date is stamped only
                            // after a successful parse, so a failed fetch keeps the previous stamp
                            // and the next call tries again.
                            pref.setValue("filter_value", res.toString());
                            pref.setValue("filter_expired", DateUtils.getCurrentDate());
                            handler.onSuccess();
                        } else {
                            handler.onError();
                        }
                    } catch (Exception e) {
                        // This catch takes any Exception, so parsing and preference errors alike
                        // end in onError without updating the stamp.
                        e.printStackTrace();
                        handler.onError();
                    }
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    handler.onError();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    handler.onError();
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable e) {
                    handler.onError();
                }
            });
        }
    }
}
