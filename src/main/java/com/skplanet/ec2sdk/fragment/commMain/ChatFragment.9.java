package com.skplanet.ec2sdk.fragment.commMain;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener, ChatContentsAdapter.OnMessageLongClickListener
        , StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback{

    private String mPart;
    private String mSeller;
    private String mBuddy;
    private String mRoomID;
    private Room mRoom;
    private ProductData mProdData;
    private Boolean mIsHoliday;
    private QuickRepliesView mQuickRepliesView;

    private ChatContentsAdapter mAdapter;

    private ArrayList<Member> mMemberList;
    private ArrayList<Chat> mSendMessageQueue;

    private String mShareTitle;
    private String mShareMessage;

    /**
     * These flags are volatile because network callbacks read and write them off the UI thread.
     */
    private volatile boolean loadingChatRoomInfo = false;
    private volatile boolean mRequestCreateApi = false;

    public interface RequestCallBack {
        public void onResult(REQUEST request ,boolean success);
    }

    Handler mHandler;
    private RequestCallBack mRequestCallback;

    enum REQUEST {
        ROOM_INFO,
        SELLER_INFO,
        SELLER_OPTION,
        MESSAGE,
        CREATE,
        HOLIDAY,
        FINISH
    }

    /**
     * Routes one load step and passes the shared callback along. ROOM_INFO and MESSAGE read
     * loadingChatRoomInfo once, as their forceLoad value. Only CREATE returns a meaningful result;
     * every other step, FINISH included, returns false.
     */
    private Boolean request(REQUEST request) {
        Boolean forceLoad = loadingChatRoomInfo;
        switch (request) {
            case SELLER_INFO:
                requestSellerInfo( mRequestCallback);
                break;
            case ROOM_INFO:
                requestRoomInfo(forceLoad,  mRequestCallback);
                break;
            case SELLER_OPTION:
                requestSellerOption( mRequestCallback);
                break;
            case HOLIDAY:
                requestHoliday( mRequestCallback);
                break;
            case MESSAGE:
                requestMessage(forceLoad,  mRequestCallback);
                break;
            case CREATE:
                return createBotIfNeed();
        }
        return false;
    }

    /**
     * Creates the room only for a bot room that has no room yet. The typing indicator is added
     * before the create call, so it shows while the call is pending. Returns createRoom's result,
     * which is true while the room is still being created.
     */
    private boolean createBotIfNeed() {
        boolean result = false;
        if (!isCreatedRoom() && isBot()) {
            addTyping();
            result = createRoom();
        }

        return result;
    }

    /**
     * Once the adapter has loaded, the list is applied on the UI thread. The rating message must
     * come after setItem, because it checks the last loaded item. If performOffTimeMessage returns
     * true, the final notifyDataSetChanged is skipped. The callback always reports MESSAGE as a
     * success, even when the server list call failed.
     */
    private void performAsyncLoad(final Boolean forceLoad, final RequestCallBack callback){
        mAdapter.asyncInit(new ChatContentsAdapter.Callback() {
            @Override
            public void onSuccess(final ArrayList list) {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        boolean notifyChanged = true;

                        mAdapter.setItem(list);
                        // 리스트 로딩 후 별점 메시지 표시
                        showRatingMsg();

                        // 퀵 리플 표시
                        updateQuickReplies();

                        if (performOffTimeMessage()) {
                            notifyChanged = false;
                        }

                        performConciergeBeginMenu();

                        onLoadChatContentComplete(forceLoad);

                        if (notifyChanged) {
                            mAdapter.notifyDataSetChanged();
                        }

                        callback.onResult(REQUEST.MESSAGE, true);
                    }
                });
            }
        });
    }

    // 평가 가능한 상담방이면 마지막 메시지가 평가 메시지가 아닐 때 평가 메시지를 추가
    private void showRatingMsg() {
        // Adds the rating message at most once in a row. The new message has the type
        // STRUCTURED_TEMPLATE_END, so a second call finds it as the last item and adds nothing. An
        // empty list (lastChat null) still gets the message. The message is also stored in the
        // database and becomes the room's last content.
        if (mRoom != null && Conf.isOperatorRoom(mPart) && mRoom.isRating()) {
            Chat lastChat = mAdapter.getLastItem();
            if (lastChat == null || !MessageType.from(lastChat.getType()).equals(MessageType.STRUCTURED_TEMPLATE_END)) {
                Chat ratingChat = makeStructureMessage(mSeller,
                        "{\n  \"template_type\": \"general\",\n  \"payload\": {\n    \"type\": \"normal\",\n    \"item_property\": {\n      \"width_min\": \"210\",\n      \"width\": \"210\"\n    },\n    \"items\": [\n      {\n        \"freedom\": {\n          \"property\": {\n            \n          },\n          \"data\": [\n            {\n              \"comp\": \"text/normal_01\",\n              \"txt\": \"\uc120\ud0dd\ud558\uc138\uc694\",\n              \"margin\": \"12;10;12;6;\"\n            },\n            {\n              \"comp\": \"list/buttons\",\n              \"list\": {\n                \"property\": {\n                  \n                },\n                \"action\": [\n                  {\n                    \"type\": \"delete_message\",\n                    \"value\": {\n                      \n                    }\n                  },\n                  {\n                    \"type\": \"local-message\",\n                    \"value\": {\n                      \"txt\": \"\ud3c9\uac00\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\"\n                    }\n                  },\n                  {\n                    \"type\": \"local-message\",\n                    \"value\": {\n                      \"txt\": \"\uc18c\uc911\ud55c \uc758\uacac \uac10\uc0ac\ud569\ub2c8\ub2e4.\\n\uc55e\uc73c\ub85c \ub354 \ub098\uc740 \uc11c\ube44\uc2a4\ub97c \ub4dc\ub9ac\ub3c4\ub85d \ub178\ub825\ud558\uaca0\uc2b5\ub2c8\ub2e4.\"\n                    }\n                  }\n                ],\n                \"data\": [\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_good\",\n                    \"txt\": \"\ub108\ubb34 \uc88b\uc558\uc5b4\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"5\"\n                        }\n                      }\n                    ]\n                  },\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_notbad\",\n                    \"txt\": \"\uadf8\ub0e5 \uadf8\ub7ac\uc5b4\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"3\"\n                        }\n                      }\n                    ]\n                  },\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_bad\",\n                    \"txt\": \"\uc644\uc804 \ubcc4\ub85c\uc5d0\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"1\"\n                        }\n                      }\n                    ]\n                  }\n                ]\n              }\n            }\n          ]\n        }\n      }\n    ]\n  }\n}",
                        Chat.STATE_LOCAL, StringUtils.getResourceString(R.string.tp_rating_content),
                        MessageType.name(MessageType.STRUCTURED_TEMPLATE_END));
                mAdapter.addItem(ratingChat, true);
                DBManager.getInstance().insertChatMessage(ratingChat);
                RoomManager.getInstance(Conf.getMainContext()).updateLastContent(ratingChat);
            }
        }
    }

    /**
     * mIsHoliday is set from the first response value. On error it keeps its previous value, which
     * may be null.
     */
    private void requestHoliday(final RequestCallBack callBack) {
        printLog("requestHoliday");
        new API().etc().holiday(new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                printLog("requestHoliday - response");
                mIsHoliday = (Boolean) params[0];
                callBack.onResult(REQUEST.HOLIDAY, true);
            }

            @Override
            public void onError(Object... params) {
                callBack.onResult(REQUEST.HOLIDAY, false);
            }
        });
    }

    /**
     * Does nothing while a create call is running, and the callback is not called in that case.
     * With no room yet, only the local adapter data is loaded. The server list reply itself is not
     * read here; success and error both go on to load through the adapter.
     */
    public void requestMessage(final boolean forceLoad,final RequestCallBack callback) {
        if (mRequestCreateApi) return;

        if(mRoom == null){
            performAsyncLoad(forceLoad, callback);
        }else{

            String requestTime = mRoom.getRequestTime();

            printLog("requestMessage");
            new API().msg().list(mPart, mRoomID, requestTime, "0", "200", "N",
                    new API.ResponseHandler() {
                        @Override
                        public void onSuccess(Object... params) {
                            printLog("requestMessage - response");

                            performAsyncLoad(forceLoad, callback);

                        }

                        @Override
                        public void onError(Object... params) {
                            performAsyncLoad(forceLoad, callback);
                        }
                    }
            );
        }

    }



    /**
     * The success handler reads the filter list from preferences under "filter_value", not from
     * the response. Each pattern is URL-decoded and stored under its name. A parse error stops the
     * remaining entries, because the catch is outside the loop.
     */
    private void requestChatFilter() {

        new API().msg().filter(new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {

                PrefUtils prefs = new PrefUtils(Conf.getMainContext());
                String jsonArr = prefs.getValue("filter_value", "");
                try {
                    JSONArray jArray = new JSONArray(jsonArr);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jobject = jArray.getJSONObject(i);
                        String value = URLDecoder.decode(jobject.getString("pattern"));
                        Conf.putFilter(jobject.getString("name"), value);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Object... params) {
            }
        });

    }

    /**
     * Returns true when the caller must hold its messages because a create call is running or has
     * just been started. It returns false only when the room already exists. The mRequestCreateApi
     * flag stops a second create call and is cleared in both callbacks.
     */
    private boolean createRoom() {
        if (mRequestCreateApi) {
            return !isCreatedRoom();
        }

        if (isCreatedRoom()) {
            return false;
        }

        mRequestCreateApi = true;
        printLog("createRoom");
        RoomManager.getInstance(Conf.getMainContext()).create(
                mPart,
                mSeller,
                mProdData.getProdNo(),
                getJsonArrayFromMember(),
                null,
                mBuddy,
                new RoomManager.APICallBack() {
                    @Override
                    public void onSuccess(Room room) {
                        // A null room counts as a failure, the same as onError, and only shows a
                        // toast.
                        if (room != null) {
                            printLog("createRoom - response");
                            setRoomID(room.roomId);
                            // 조회도 동일하게 실행
                            loadRoomInfo();
                            // The pending adapter items are committed, and the seller product
                            // message is queued, only once a room ID exists. The handler message
                            // is posted 100 ms later.
                            if (isCreatedRoom()) {
                                mAdapter.commit();
                                sendSellerProductMessage();
                                mHandler.sendEmptyMessageDelayed(108, 100);
                            }

                        } else {
                            showToast(StringUtils.getResourceString(R.string.tp_fail_room_create));
                        }
                        mRequestCreateApi = false;
                    }

                    @Override
                    public void onError() {
                        showToast(StringUtils.getResourceString(R.string.tp_fail_room_create));
                        mRequestCreateApi = false;
                    }
                });

        return true;
    }

    /*
     * property methods    
     */

    private JSONArray getJsonArrayFromMember() {
        JSONArray jsonArrayStr = null;
        if (mMemberList == null || mMemberList.size() == 0
                || (!isBuddy() && !isGroup())) {  //기본적으로 개인방을 제외하고 Member 가 필요하다.
            return jsonArrayStr;
        } else {
            jsonArrayStr = new JSONArray();
            for (Member member : mMemberList) {
                if (!member.usn.equals(Conf.getUserID())) {
                    jsonArrayStr.put(member.usn);
                }
            }
            return jsonArrayStr;
        }

    }

    /*
    * send method
    */

    private void sendProductMessage(boolean addToTop) {
        if (isConcierge()) return;
        if (!mProdData.hasProdNo()) return;

        final Chat pdata = new Chat();
        pdata.part = mPart;
        pdata.roomId = mRoomID;
        pdata.writer = Conf.getUserID();
        pdata.uuid = CryptoUtils.getRandomUUID();
        pdata.type = MessageType.name(MessageType.PRODUCT);
        pdata.createTime = Long.toString(SessionManager.getInstance().currentTime());
        pdata.prod_image = mProdData.thumbUrl;
        pdata.prod_name = mProdData.name;
        pdata.prod_code = mProdData.prodNo;
        pdata.prod_price = mProdData.price;
        pdata.content = StringUtils.getResourceString(R.string.tp_send_product_title);
        pdata.send = Chat.STATE_SENDING;

        sendMessageDelay(pdata, addToTop);
    }


    /**
     * Only requestCode 106 is accepted; any other code throws a RuntimeException.
     */
    private void sendOtherProductMessage(int requestCode, String prodCode, String prodName, String prodPrice, String prodThumb) {
        String content;

        switch (requestCode) {
            case 106:
                content = Chat.getContent(MessageType.RECOM_PRODUCT_FRIEND);
                break;
            default:
                throw new RuntimeException("unknown requestCode!!");
        }

        sendRecommendProductMessage(prodCode, prodName, prodPrice, prodThumb, content);
    }

    private void sendRecommendProductMessage(String prodCode, String prodName, String prodPrice, String prodThumb, String content) {
        final Chat pdata = new Chat();
        pdata.part = mPart;
        pdata.roomId = mRoomID;
        pdata.writer = Conf.getUserID();
        pdata.uuid = CryptoUtils.getRandomUUID();
        pdata.type = MessageType.name(MessageType.RECOM_PRODUCT);
        pdata.createTime = Long.toString(SessionManager.getInstance().currentTime());
        pdata.content = content;
        pdata.prod_image = prodThumb;
        pdata.prod_name = prodName;
        pdata.prod_code = prodCode;
        pdata.prod_price = prodPrice;
        pdata.send = Chat.STATE_SENDING;
        sendMessageDelay(pdata, false);
    }

    /**
     * Marks each queued message as failed in the database, then drops it from the queue. The
     * adapter is not updated here.
     */
    private void cancelMessageDelay() {
        for (Chat chat : mSendMessageQueue) {
            DBManager.getInstance(getActivity().getApplicationContext())
                    .updateChatSendState(chat.uuid, Chat.STATE_FAIL);
        }

        mSendMessageQueue.clear();
    }

    /**
     * The message is stored in the database only when a room ID is known, but it is always shown
     * in the list.
     */
    void sendLocalMessage(Chat chat){
        if(!TextUtils.isEmpty(mRoomID)) {
            DBManager.getInstance(getContext()).insertChatMessage(chat);
        }

        mAdapter.addItem(chat, true);
    }

    /**
     * Messages wait in mSendMessageQueue until the room exists. With addToTop the message goes to
     * index 0, so it is sent ahead of everything already queued. Passing null only flushes the
     * queue. While createRoom returns true the queue is kept and nothing is sent.
     */
    private void sendMessageDelay(Chat chat, boolean addToTop) {
        if (chat != null) {

            int pos = 0;
            if (!addToTop) {
                pos = mSendMessageQueue.size();
            }

            mSendMessageQueue.add(pos, chat);
        }

        if (createRoom()) return;

        // Messages with no type are dropped when the queue is cleared. Each image gets its own
        // upload thread. Other messages get a new createTime at flush time, so their time is the
        // send time, not the time they were queued. Setting-template messages are sent but never
        // added to the list and never hide the quick replies.
        for (Chat tmpchat : mSendMessageQueue) {
            //메시지 타입이 없으면 무시함
            if (TextUtils.isEmpty(tmpchat.type)) continue;

            if (!MessageType.from(tmpchat.type).equals(MessageType.STRUCTURED_TEMPLATE_SETTING))
                mQuickRepliesView.hide();

            if (MessageType.from(tmpchat.type).equals(MessageType.IMAGE)) {
                ImageMessageThread threadUpload = new ImageMessageThread(mHandler);
                threadUpload.add(tmpchat);
                threadUpload.start();
            } else {
                tmpchat.createTime = Long.toString(SessionManager.getInstance().currentTime());
                if (!MessageType.from(tmpchat.type).equals(MessageType.STRUCTURED_TEMPLATE_SETTING)) {
                    mAdapter.addItem(tmpchat, true);
                    DebugUtils.log("additem : " + tmpchat.uuid);
                }
                mHandler.post(new MessageRunnable(tmpchat));
            }
        }
        mSendMessageQueue.clear();


    }

    /**
     * createTime is the later of the device time and the last item's time plus 1, so the new
     * message always sorts after the last one. For example, a last item at 1000 with a device time
     * of 990 gives 1001. An empty type falls back to STRUCTURED_TEMPLATE. The message is always
     * marked as read.
     */
    private Chat makeStructureMessage(String writer, String etc, int sendstate,  String content, String type) {
        final Chat lastChat = mAdapter.getLastItem();

        final Chat chat = new Chat();
        chat.writer = writer;
        chat.part = mPart;
        chat.roomId = mRoomID;
        chat.uuid = CryptoUtils.getRandomUUID();
        chat.content = content;
        chat.type = StringUtils.isEmpty(type) ? MessageType.name(MessageType.STRUCTURED_TEMPLATE) : type;

        if (lastChat != null && !TextUtils.isEmpty(lastChat.createTime)) {

            long deviceTime = SessionManager.getInstance().currentTime();
            long convertTime = Long.parseLong(lastChat.createTime) + 1;

            if (deviceTime > convertTime) {
                chat.createTime = Long.toString(deviceTime);
            } else {
                chat.createTime = Long.toString(convertTime);
            }
        } else {
            chat.createTime = Long.toString(SessionManager.getInstance().currentTime());
        }

        chat.send = sendstate;
        chat.read = 1;
        chat.etc = etc;
        chat.horizontalScrollYN = "N";

        return chat;
    }

    private void sendTextMessage(String text) {
        Chat chat = new Chat();
        chat.writer = Conf.getUserID();
        chat.part = mPart;
        chat.roomId = mRoomID;
        chat.content = text;
        chat.uuid = CryptoUtils.getRandomUUID();
        chat.type = MessageType.name(MessageType.TEXT);
        chat.createTime = Long.toString(SessionManager.getInstance().currentTime());
        chat.send = Chat.STATE_SENDING;
        sendMessageDelay(chat, false);
    }

    /**
     * Only a non-seller in a seller-only room with a product number gets this message. It is
     * queued at the top, so it goes ahead of messages typed while the room was being created.
     */
    private void sendSellerProductMessage() {
        if (!Conf.isSeller() && Conf.isOnlySellerRoom(mPart)
                && mProdData.hasProdNo()) {
            sendProductMessage(true);
        }
    }

    private void sendCouponMessage(Coupon coupon) {
        final Chat pdata = new Chat();
        pdata.part = mPart;
        pdata.roomId = mRoomID;
        pdata.writer = Conf.getUserID();
        pdata.content = Chat.getContent(MessageType.COUPON);
        pdata.uuid = CryptoUtils.getRandomUUID();
        pdata.type = MessageType.name(MessageType.COUPON);
        pdata.createTime = Long.toString(SessionManager.getInstance().currentTime());
        pdata.send = Chat.STATE_SENDING;
        pdata.etc = coupon.messageEtc;

        sendMessageDelay(pdata, false);
    }

    private void sendShareMessage() {
        // Both the title and the message must be set. They are cleared afterwards, so a share is
        // sent at most once.
        if (!TextUtils.isEmpty(mShareTitle) && !TextUtils.isEmpty(mShareMessage)) {
            final Chat chat = new Chat();
            chat.part = mPart;
            chat.roomId = mRoomID;
            chat.writer = Conf.getUserID();
            chat.type = MessageType.name(MessageType.SHARE);
            chat.content = mShareTitle;
            chat.createTime = Long.toString(SessionManager.getInstance().currentTime());
            chat.uuid = CryptoUtils.getRandomUUID();
            chat.send = Chat.STATE_SENDING;
            chat.etc = mShareMessage;

            sendMessageDelay(chat, false);

            mShareTitle = "";
            mShareMessage = "";
        }
    }

    private void sendOrderMessage(Order order) {
        Chat pdata = new Chat();
        pdata.roomId = mRoomID;
        pdata.writer = Conf.getUserID();
        pdata.content = StringUtils.getResourceString(R.string.tp_chat_item_order_title);
        pdata.uuid = CryptoUtils.getRandomUUID();
        pdata.type = MessageType.name(MessageType.ORDER);
        pdata.createTime = Long.toString(SessionManager.getInstance().currentTime());
        pdata.send = Chat.STATE_SENDING;
        pdata.etc = makeOrderEct(order);

        sendMessageDelay(pdata, false);
    }

    /**
     * Returns null if any field fails to serialize, and that null becomes the order message's etc.
     */
    private String makeOrderEct(Order order) {
        JSONObject json = new JSONObject();
        try {
            json.put("ord_no", order.getOrdNo());
            json.put("ord_date", order.getOrderDate());
            json.put("buyer_name", order.getBuyerName());
            json.put("prod_id", order.getProductCode());
            json.put("prod_name", order.getProductName());
            json.put("prod_thumb", order.getProductThumb());
            json.put("buyer_id", order.getBuyerID());
            JSONArray list = new JSONArray(order.getOptionList());
            json.put("ord_list", list);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return json.toString();
    }

    private void sendImageMessage(String filepath, int width, int height) {
        final Chat chat = new Chat();
        chat.roomId = mRoomID;
        chat.part = mPart;
        chat.writer = Conf.getUserID();
        chat.type = MessageType.name(MessageType.IMAGE);
        chat.createTime = Long.toString(SessionManager.getInstance().currentTime());
        chat.uuid = CryptoUtils.getRandomUUID();
        // In a blocked room the image is marked as sent right away instead of sending.
        if (isBlocked()) {
            chat.send = Chat.STATE_SENDED;
        } else {
            chat.send = Chat.STATE_SENDING;
        }

        chat.filepath = filepath;
        chat.height = height;
        chat.width = width;

        sendMessageDelay(chat, false);
    }

    /**
     * The list is redrawn only when the adapter reports that a matching message changed.
     */
    public void updateMessageSendFail(String uuid) {
        if (mAdapter.updateFail(uuid)) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showToast(int resId) {
        DialogUtils.showToast(getContext(), resId);
    }

    public void showToast(String strText) {
        DialogUtils.showToast(getContext(), strText);
    }

    public Boolean onBackPressed() {
        return onBackPressed(false);
    }
}
