package com.skplanet.ec2sdk.fragment.commMain;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.ImgInfo;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment
        implements
        View.OnClickListener,
        ChatContentsAdapter.OnMessageLongClickListener,
        StructuredViewAction.OnCallback,
        EventManager.SocketEventReceiver,
        MessageInputView.InputEventCallback {

    private static String sRoomID = "";
    private static String sPart = "";

    private String mRoomID;

    private String mPart;
    private String mSeller;
    private ProductData mProdData;
    private String mUseChatBot;
    private DrawerLayout mDrawer;
    private FragmentChangedListener mChangedListener;
    private ListView mMessagesView;
    private ChatContentsAdapter mAdapter;
    

    enum REQUEST {
        ROOM_INFO,
        SELLER_INFO,
        SELLER_OPTION,
        MESSAGE,
        CREATE,
        HOLIDAY,
        FINISH
    }

    public interface RequestCallBack {
        void onResult(REQUEST request, boolean result);
    }

    private boolean mLoading = false;
    
    enum ATTACHVIEW {
        NONE,
        ATTACH_MENU,
        ATTACH_EMOTICON,
        ALL_HIDE,
        CLOSE_EMOTICON,
    }

    interface ChatMigrationCallback {
        void onResult(boolean exists);
    }

    public Boolean onBackPressed(boolean closeWithBack){
        Boolean result = true;
        // Each layer is checked in turn. With closeWithBack false, the first layer that closes
        // stops the chain and the result is false, so the back press is consumed. With
        // closeWithBack true, every check still runs and closes its layer, and then the listener
        // is told about the back press.
        if (closeRightSideMenu() && !closeWithBack) {
            result = false;
        } else if (hideProfileView() && !closeWithBack) {
            result = false;
        } else if (hideOverlapView() && !closeWithBack) {
            result = false;
        } else if (hideEmoticonView() && !closeWithBack) {
            result = false;
        } else {
            if(closeWithBack)
                mChangedListener.onFragmentBackPressed();
        }
        return result;
    }

    @SuppressLint("RtlHardcoded") 
    public Boolean closeRightSideMenu() {
        Boolean result = false;
        // With no drawer there is nothing to close, and the back press is not consumed.
        if(mDrawer == null) {
            result = false;
        } else if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
            mDrawer.closeDrawer(Gravity.RIGHT);
            result = true;
        }

        return result;
    }
    
    public void onLoadChatContentComplete(Boolean scroll) {
        scroll(scroll);
        readComplete();
    }
    
    private void initState() {
        // Clearing the room ID can still resolve a bot room through setRoomID's fallback.
        setRoomID("");
        setPart("");
    }
    
    private void setPart(String part) {
        mPart = part;
        sPart = part;
        
        CommMainActivity activity = (CommMainActivity) getActivity();
        if(activity != null)
            activity.setPart(mPart);
    }
    
    private void setRoomID(String roomID) {
        mRoomID = roomID;
        sRoomID = roomID;
        
        // The static sRoomID keeps the value passed in. Only mRoomID and the activity receive the
        // bot room fallback, so getRoomID() can stay "" while this fragment shows a bot room.
        if(TextUtils.isEmpty(mRoomID)) {
            mRoomID = findRoomIdByBotUsn();
        }
        
        CommMainActivity activity = (CommMainActivity) getActivity();
        if(activity != null) 
            activity.setRoomID(mRoomID);
    }
    
    private String findRoomIdByBotUsn() {
        // A bot room is looked up only when a seller is set, no product is attached, and the
        // chatbot flag is anything but "N" (null counts as enabled).
        if(!TextUtils.isEmpty(mSeller) && isEmptyProduct() && !"N".equals(mUseChatBot)) {//상품 아니고, 챗봇 연동 일때 
            return RoomManager.getInstance(getContext()).findRoomIdByBotUsn(mSeller);
        } else {
            return "";
        }
    }
    
    private boolean isEmptyProduct() {
        if(mProdData == null) return true;
        else return TextUtils.isEmpty(mProdData.getProdNo());
    }
    
    private void setSellerID(String seller) {
        try{
            // A positive numeric seller ID is stored negated ("123" becomes "-123"). Zero or
            // negative values are kept as given, and anything that does not parse, including null,
            // becomes "".
            mSeller = (Long.parseLong(seller) > 0)?String.valueOf(Long.parseLong(seller)*-1):seller;
        } catch(NumberFormatException e) {
            mSeller = "";
        }
    }

    private void requestGAScreen() {
        if(!Conf.isSeller()) {
            String GAId = "";
            if (isSellerBuyer()) {
                GAId = "/11talk/chatroom_seller";
            } else if (isBuddy() || isGroup()) {
                GAId = "/11talk/chatroom_friend";
            }

            // Nothing is sent for rooms that are neither seller-buyer, buddy nor group.
            if (!TextUtils.isEmpty(GAId)) {
                TocManager.getInstance().sendToc11GAScreen(GAId);
            }
        }
    }


    private void requestGAEvent(String action, String eventlabel) {
        if(!Conf.isSeller()) {
            if (isSellerBuyer()) {
                // Sends the matching screen first when the last reported page differs, so the
                // click event is attributed to this room's screen.
                if (!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/chatroom_seller")) {
                    TocManager.getInstance().sendToc11GAScreen("/11talk/chatroom_seller");
                }
            } else if (isBuddy() || isGroup()) {
                if (!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/chatroom_friend")) {
                    TocManager.getInstance().sendToc11GAScreen("/11talk/chatroom_friend");
                }
            }

            TocManager.getInstance().sendToc11GAEvent("click", action, eventlabel);
        }
    }

    public static String getRoomID() {
        return TextUtils.isEmpty(sRoomID)? "" : sRoomID;
    }
    
    public static Boolean isInRoom(String roomID) {
        // A null room ID is treated as "", so it matches when no room is set.
        roomID = TextUtils.isEmpty(roomID) ? "" : roomID;

        return roomID.equals(getRoomID());
    }

    public static Boolean isInRoom(Bundle messageBundle) {
        if(!isInRoom(StringUtils.getBundleString(messageBundle, "roomID", ""))) return false;

        // A bundle without "part" is compared as "SB".
        return StringUtils.getBundleString(messageBundle, "part", "SB").equals(sPart);
    }
    
    private boolean checkPermitBot(String permitVersion) {
        boolean result = false;
        // permitVersion must not be null, because replace runs outside the try. Dots are stripped
        // from both strings and the digits are compared as integers. A version that is not numeric
        // yields false.
        permitVersion = permitVersion.replace(".", "");
        String currentVersion = "1.06.11.00".replace(".", "");
        try{
            if(Integer.parseInt(permitVersion) <= Integer.parseInt(currentVersion)){
                result = true;
            }
        } catch( Exception e) {
            //version is not a number
        }
        
        return result;
    }
    
    private static class MessageHandler extends Handler {
        /**
         * Holding the fragment weakly keeps queued messages from keeping it alive. Once the
         * fragment has been collected, pending messages are dropped.
         */
        private final WeakReference<ChatFragment> mFragment;
        MessageHandler(ChatFragment fragment) {
            mFragment = new WeakReference<ChatFragment>(fragment);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            ChatFragment frag = mFragment.get();
            if(frag != null) {
                switch(msg.what) {
                case 2001:
                case 2003:
                case 2004:
                    frag.removeTyping();
                    break;
                case 9:
                    frag.endFling();
                    break;
                case 5:
                    frag.showNetworkError();
                    break;
        
                // Posted by ImageMessageThread once an image has been copied to the cache.
                case 100:{
                    Chat chat = (Chat) msg.obj;
                    frag.postImageMessage(chat);
                    break;
                }
                
                case 6:{
                    frag.removeTyping();
                    break;
                }
                // 108 and 109 carry a Chat in obj and differ only in the boolean passed to
                // sendMessageDelay.
                case 108:
                {
                    Chat chat = (Chat) msg.obj;
                    frag.sendMessageDelay(chat, true);
                    break;
                }
                case 109: {
                    Chat chat = (Chat) msg.obj;
                    frag.sendMessageDelay(chat, false);
                    break;
                }
                }
            }
        }
    }
    
    class MessageRunnable implements Runnable {
        Chat mChat;
        MessageRunnable(Chat chat) {
            mChat = chat;
        }
        
        @Override
        public void run() {
            if (TextUtils.isEmpty(Conf.getUserID())) {
                showToast(R.string.tp_unrecognized_user_error);

            } else {
                String buddy = "";

                if (isBuddy()) {
                    buddy = getOpponent();
                }

                if (TextUtils.isEmpty(mChat.roomId)) {
                    mChat.roomId = mRoomID;
                }

                if (TextUtils.isEmpty(mChat.part)) {
                    mChat.part = mPart;
                }

                DBManager.getInstance(Conf.getMainContext()).insertChatMessage(mChat);

                // Messages are stored locally before any send. When the room is blocked, or the
                // writer is not the current user, the message is only marked sent and nothing goes
                // to the listener.
                boolean isNotSended = !isBlocked();

                if (isNotSended && !mChat.getWriter().equals(Conf.getUserID())) {
                    isNotSended = false;
                }

                if (!isNotSended) {
                    if (!isNotSended) {
                        DBManager.getInstance(Conf.getMainContext()).updateChatSendState(mChat.uuid, Chat.STATE_SENDED);
                    }

                } else {
                    try {

                        switch (MessageType.from(mChat.type)) {
                            case TEXT: {
                                mChangedListener.onSendTextMessage(mChat.part, mChat.roomId, buddy, mChat.content, mChat.uuid);
                                break;
                            }

                            case COUPON: {
                                mChangedListener.onSendCouponMessage(mChat.part, mChat.roomId, mChat.content, mChat.uuid, mChat.etc);
                                break;
                            }

                            case IMAGE: {
                                mChangedListener.onSendImageMessage(mChat.part, mChat.roomId, buddy, FileUtils.getDiskCacheDir(mChat.filepath), mChat.uuid, mChat.width, mChat.height, null);
                                break;
                            }

                            case RECOM_PRODUCT: {
                                mChangedListener.onSendRecomProductMessage(mChat.part, mChat.roomId, buddy, mChat.content, mChat.uuid, mChat.prod_code, mChat.prod_price, mChat.prod_image, mChat.prod_name, mChat.content);
                                break;
                            }

                            case SHARE: {
                                mChangedListener.onSendShareMessage(mChat.part, mChat.roomId, buddy, mChat.content, mChat.uuid, mChat.etc);
                                break;
                            }

                            case PRODUCT: {
                                mChangedListener.onSendProductMessage(mChat.part, mChat.roomId, mChat.prod_name, mChat.uuid, mChat.prod_code, mChat.prod_image, mChat.prod_price);
                                break;
                            }

                            case ORDER: {
                                mChangedListener.onSendOrderMessage(mChat.part, mChat.roomId, buddy, mChat.content, mChat.uuid, mChat.etc);
                                break;
                            }

                            case INVITE: {
                                mChangedListener.onSendInviteMessage(mChat.part, mChat.roomId, mChat.uuid, mChat.etc);
                                break;
                            }

                            case STRUCTURED_TEMPLATE:
                            case STRUCTURED_TEMPLATE_NOT_PUSH:
                            case STRUCTURED_TEMPLATE_SETTING: {
                                mChangedListener.onSendStructuredMessageV2(mChat.part, mChat.roomId, mChat.content, mChat.uuid, mChat.etc, mChat.private_etc, mChat.type);
                                break;
                            }
                        }

                    } finally {
                        if (!isNotSended) {
                            DBManager.getInstance(Conf.getMainContext()).updateChatSendState(mChat.uuid, Chat.STATE_SENDED);
                        }
                    }

                    // Types that MessageType.isNotUI reports do not move the list.
                    if (!MessageType.isNotUI(mChat.type)) {
                        scrollToBottom();
                    }
                }
            }
        }
    }
    
    static class ImageMessageThread extends Thread {
        LinkedList<Chat> mImageChatQueue  = new LinkedList<Chat>();;
        Handler mHandler = null;
        ImageMessageThread(Handler handler) {
            mHandler = handler;
        }
        
        public void add(Chat chat) {
            mImageChatQueue.add(chat);
        }

        @Override
        public void run() {
            super.run();
            // Drains the queue on this thread. Entries with no file path, or whose cache copy
            // fails, are dropped without notice.
            while(mImageChatQueue.size() > 0) {
                Chat chat = mImageChatQueue.remove(0);
                ImgInfo imageInfo = new ImgInfo();
                if(!TextUtils.isEmpty(chat.filepath)) {
                    boolean isCopyCache = FileUtils.copyToCache(chat.filepath, chat.width, chat.height, imageInfo);

                    if(isCopyCache) {
                        chat.type = MessageType.name(MessageType.IMAGE);
                        chat.content = Chat.getContent(MessageType.IMAGE);
                        chat.width = imageInfo.getWidth();
                        chat.height = imageInfo.getHeight();
                        chat.filepath = imageInfo.getLocalPath();

                        // Records the cached size, for example {"width":640,"height":480}.
                        JSONObject etcJson = new JSONObject();
                        try {
                            etcJson.put("width", imageInfo.getWidth());
                            etcJson.put("height", imageInfo.getHeight());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        chat.etc = etcJson.toString();
                        Message msg = Message.obtain();
                        msg.what = 100;
                        msg.obj = chat;
                        mHandler.sendMessage(msg);

                        try {
                            // Each posted image is followed by a 100 ms pause before the next one
                            // is processed.
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }
    
    public interface OnDetectScrollListener {
        void onUpScrolling(int scrollState, int availableCnt, int totalCnt);
        void onDownScrolling(int scrollState, int availableCnt, int totalCnt);
    }

    // Loads chat messages in the background.
    public class FetchData extends AsyncTask<Integer, Void, List<Chat>> {

        /**
         * Set in doInBackground and read in onPostExecute.
         */
        private Boolean sort = false; //true: add first (index 0), false: add last (index -1)
        private int positionToSave;
        
        FetchData() {
            // The flag is set on the thread that creates the task and cleared only in
            // onPostExecute. It therefore stays true from construction until results are
            // delivered, even for an empty list.
            mLoading = true;
        }

        @Override
        protected List<Chat> doInBackground(Integer... params) {
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A positive count loads older messages and inserts them at index 0. Zero or less
            // appends them at the end.
            sort = params[0] > 0;
            return mAdapter.getChatMessageList(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> list) {
            if( list != null && list.size() > 0 ) {

                //save current position.
                int firstPositionToSave = mMessagesView.getFirstVisiblePosition();
                // Prepending shifts the rows already shown. If row 5 was first visible and 20
                // older messages were inserted at the top, the selection moves to 25 so the same
                // row stays on screen. Appending keeps 5.
                positionToSave = firstPositionToSave + (sort?list.size():0);
                
                //add list
                mAdapter.addAll(sort?0:-1, list);
                
                // set previous position.
                mMessagesView.setSelection(positionToSave);
            }
            mLoading = false;
        }
    }
}
