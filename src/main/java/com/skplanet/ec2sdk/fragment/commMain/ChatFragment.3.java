package com.skplanet.ec2sdk.fragment.commMain;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.VideoActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.thread.EventRunnable;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.util.ArrayList;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements
        View.OnClickListener,
        ChatContentsAdapter.OnMessageLongClickListener,
        StructuredViewAction.OnCallback,
        EventManager.SocketEventReceiver,
        MessageInputView.InputEventCallback {

    private ChatContentsAdapter mAdapter;
    private EventRunnable mEventRunnable;

    private OnDetectScrollListener mOnDetectScrollListener;
    private View mNetworkErrorView;

    private String mShareMessage;
    private String mShareTitle;

    private View mProfileView;
    private View mAddBlockBtnView;

    private String mWelcomeMessage;
    private String mWelcomeMessageOfftime;
    private String mBuddy;
    private String mBuyer;
    private String mPart;
    private String mRoomID;
    private String mSeller;
    private String mViewMode;
    private String mAllowWeekDayTime;
    private String mAllowWeekendTime;

    private JSONArray mFaqList;
    private TalkPlusVideoView mVideoPopup;
    private String mServerSellerProfile;
    private volatile boolean loadingChatRoomInfo;

    private ArrayList<Member> mMemberList;
    private ProductData mProdData;
    private int mMemberState;

    private boolean mApiRequest = false;

    private String mUseChatBot;
    private View mTypingView;
    Handler mHandler;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // onLoginCompleted runs here only through verifySession's onSuccess. The other path to it
        // in this class is socket event 201 or 209.
        initControl(view);
        loadRoomInfo();
        loadChatData();

        EventManager.getInstance().registerReceiver(this);
        SessionManager.getInstance().verifySession(new SessionManager.Callback() {
            @Override
            public void onSuccess() {
                onLoginCompleted();
            }
        });
    }

    /**
     * When delay is true, this reports ROOM_INFO as false at once. No request is made and
     * loadingChatRoomInfo is left unchanged. Otherwise the result is true only when the server
     * returns a non-null room. delay must not be null, because it is unboxed in the if.
     */
    private void requestRoomInfo(Boolean delay, RequestCallBack callback) {

        if (delay) {

            callback.onResult(REQUEST.ROOM_INFO, false);
            return;
        }

        // The flag is set before the asynchronous call and is not cleared anywhere in this method.
        loadingChatRoomInfo = true;
        printLog("requestRoomInfo");

        RoomManager.getInstance(Conf.getMainContext()).info(mRoomID, mSeller, mBuddy, mPart, new RoomManager.APICallBack() {
            @Override
            public void onSuccess(Room room) {

                if (room != null) {
                    printLog("requestRoomInfo - response");
                    setRoomID(room.roomId);
                    loadRoomInfo();

                    // The upgrade runs only after a non-null room has been received and its id
                    // stored.
                    if (isMigration()) {
                        onUpgrade();
                    }
                }
                callback.onResult(REQUEST.ROOM_INFO, room != null);
            }

            @Override
            public void onError() {
                // On error, seller and bot rooms fall back to the room already known locally for
                // this part and seller number.
                if (isSellerBuyer() || isBot()) {
                    Room room = RoomManager.getInstance(getContext()).getRoomBySellerNo(mPart, mSeller);
                    if (room != null) {
                        setRoomID(room.roomId);
                        loadRoomInfo();
                    }
                }
                // The result is false even when the fallback found a room, so callers cannot tell
                // the two cases apart.
                callback.onResult(REQUEST.ROOM_INFO, false);
            }
        });
    }

    private boolean mIsFavor;
    private String mMallId;
    private String mSellerPhoneNumber;
    private String mRecentSellTitle;
    private String mSellCrdtSellerYn;
    private String mRecentSellValue;
    private String mAvgDeliDays;
    private TimerTaskManager mTimerTaskManager;
    private boolean mIsShowAppUpdatePopup = false;

    /**
     * These room-kind checks all read mPart, so they follow setPart. They return Boolean objects
     * that are unboxed in conditions.
     */
    private Boolean isBuddy() {
        return Conf.isBuddyRoom(mPart);
    }

    private Boolean isGroup() {
        return Conf.isGroupRoom(mPart);
    }

    private Boolean isOperator() {
        return Conf.isOperatorRoom(mPart);
    }

    private Boolean isBot() {
        return Conf.isBotRoom(mPart);
    }

    private Boolean isSellerBuyer() {
        return Conf.isSellerRoom(mPart);
    }

    // the concierge account is identified by a fixed seller number
    private boolean isConcierge() {
        return "42864926".equals(StringUtils.makePositiveNum(mSeller));
    }

    private void showNetworkError() {
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The typing indicator is hidden before the item is added. The item is added at once, while
     * MessageRunnable runs later, when mHandler processes the post.
     */
    private void postImageMessage(Chat chat) {
        removeTyping();
        mAdapter.addItem(chat, true);
        mHandler.post(new MessageRunnable(chat));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // A restore must read these exact key strings, spelled as they stand here.
        outState.putBoolean("loding_chat_room_indo", loadingChatRoomInfo);
        outState.putString("allow_weekday_time", mAllowWeekDayTime);
        outState.putString("allow_weekend_time", mAllowWeekendTime);
        outState.putString("server_Seller_profile", mServerSellerProfile);
        // A null FAQ list is saved as an empty string rather than omitted, so a reader must treat
        // "" as no list.
        outState.putString("faq_lise", mFaqList != null ? mFaqList.toString() : "");
        outState.putString("part", mPart);
        outState.putString("roomID", mRoomID);
        outState.putString("seller", mSeller);
        outState.putParcelable("productCode", mProdData);
        outState.putParcelableArrayList("memberData", mMemberList);
        outState.putInt("memberState", mMemberState);
        outState.putString("viewMode", mViewMode);
        outState.putBoolean("api_request", mApiRequest);
        outState.putString("buddy", mBuddy);
        outState.putBoolean("app_update_popup", mIsShowAppUpdatePopup);
        outState.putString("use_chat_bot", mUseChatBot);

        super.onSaveInstanceState(outState);
    }

    public interface OnDetectScrollListener {
        void onUpScrolling(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount);

        void onDownScrolling(final int firstVisibleItem, final int visibleItemCount, final int totalItemCount);
    }

    public interface RequestCallBack {
        void onResult(REQUEST state, boolean result);
    }

    enum REQUEST {
        ROOM_INFO, SELLER_INFO, SELLER_OPTION, MESSAGE, CREATE, HOLIDAY, FINISH
    }

    /**
     * Defaults are part "SB", view mode "chat" and "" for the other strings. getArguments() must
     * not be null, because the invite list is read from it directly. After this method mMemberList
     * is never null.
     */
    private void initBundle() {

        Bundle bundle = getArguments();
        setPart(StringUtils.getBundleString(bundle, "part", "SB"));
        setSellerID(StringUtils.getBundleString(bundle, "seller", ""));
        mUseChatBot = StringUtils.getBundleString(bundle, "useChatbot", "");
        mProdData = (ProductData) StringUtils.getBundleParcelable(bundle, "prodData", new ProductData());
        setRoomID(StringUtils.getBundleString(bundle, "roomID", ""));
        // mBuyer is set only for a non-seller user. For a seller it keeps its previous value.
        if (!Conf.isSeller()) {
            mBuyer = Conf.getUserID();
        }
        mBuddy = StringUtils.getBundleString(bundle, "buddy", "");
        mMemberList = bundle.getParcelableArrayList("invite");
        if (mMemberList == null) {
            mMemberList = new ArrayList<>();
        }
        mViewMode = StringUtils.getBundleString(getArguments(), "viewMode", "chat");
        mShareTitle = StringUtils.getBundleString(bundle, "shareChatTitle", "");
        mShareMessage = StringUtils.getBundleString(bundle, "shareChat", "");
    }

    /**
     * The typing indicator is used only in bot rooms.
     */
    private boolean isAddTyping() {

        return isBot();
    }

    /**
     * Shows the indicator and arms a one-shot timer under a fixed key. A TimerTask runs on the
     * Timer's own thread, so run() only sends message 2004 to mHandler and does not touch views
     * itself.
     */
    private void addTyping() {

        if (isAddTyping()) {
            setTypingVisibility(View.VISIBLE);
            TimerTaskManager.TASK task = mTimerTaskManager.setTimer("#BotIndicatorDelayTimer#", new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(2004);
                }
            });
            // The delay is in milliseconds: 10000 ms is 10 seconds.
            task.getTimer().schedule(task.getTask(), 10000);
        }
    }

    /**
     * Any visibility other than GONE also refreshes the bot profile and scrolls to the bottom.
     */
    private void setTypingVisibility(int visibility) {
        if (mTypingView != null) {
            mTypingView.setVisibility(visibility);
            if (visibility != View.GONE) {
                updateBotProfile();
                scrollToBottom();
            }
        }
    }

    /**
     * This counts every timer held by mTimerTaskManager, not only the bot indicator timer.
     */
    private boolean hasTyping() {

        return mTimerTaskManager.getAllItem().size() > 0;
    }

    private void removeTyping() {

        if (isAddTyping()) {
            setTypingVisibility(View.GONE);
            // The key must match the one used in addTyping, or that timer keeps running.
            mTimerTaskManager.stopTimer("#BotIndicatorDelayTimer#");
        }
    }

    public void setOnDetectScrollListener(final OnDetectScrollListener onDetectScrollListener) {
        this.mOnDetectScrollListener = onDetectScrollListener;
    }

    /**
     * Does nothing for seller users, when the fragment is not added, or when there is no profile
     * view. Rooms that are not seller, operator or bot rooms only get their add/block listeners,
     * so mAddBlockBtnView must be non-null for them.
     */
    private void toggleProfileView(Boolean readOnly, Boolean animation) {

        if (!isAdded() || mProfileView == null || Conf.isSeller()) {
            return;
        }

        if (isSellerBuyer() || isOperator() || isBot()) {
            if (animation) {
                // GONE switches to VISIBLE, with the keyboard closed and a GA event sent. VISIBLE
                // or INVISIBLE switches to GONE.
                if (mProfileView.getVisibility() == View.GONE) {

                    requestGAEvent("top", "seller_name");
                    closeKeyboard();
                    mProfileView.setVisibility(View.VISIBLE);
                } else {

                    mProfileView.setVisibility(View.GONE);
                    mProfileView.destroyDrawingCache();
                }
            }
            initProfileView();
            if (!readOnly) {
                // With readOnly true and animation false, this call only re-initialises the view
                // and the title. It neither toggles visibility nor recurses again.
                toggleProfileView(true, false);
                updateTitle();
            }
            updateTitle();
            return;
        }
        LinearLayout addFriendBtn = (LinearLayout) mAddBlockBtnView.findViewById(R.id.btn_add_friend);
        addFriendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // no action
            }
        });

        LinearLayout blockBtn = (LinearLayout) mAddBlockBtnView.findViewById(R.id.btn_block_friend);
        blockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> msgArr = new ArrayList<>();
                msgArr.add(getString(R.string.tp_block_warning_message));

                final DialogWindow dialog = DialogWindow.newInstance(0, msgArr, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                    @Override
                    public void onClicked(DialogWindow.E_CLICK_EVENT clickEvent, DialogWindow.E_CHECK_STATE checkState) {
                        // Both OK and cancel only dismiss the dialog.
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "InfoDialog");
            }
        });
    }

    private void updateFavorButton(Button favButton) {

        if (mIsFavor) {

            favButton.setText(StringUtils.getResourceString(R.string.tp_remove_favorite));
        } else {

            favButton.setText(StringUtils.getResourceString(R.string.tp_register_favorite));
        }
    }

    /**
     * A null or empty number shows a toast. ACTION_DIAL opens the dialer with the number filled in
     * but does not place the call.
     */
    private void showDialActivity(String phoneNum) {
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } else {
            showToast(getString(R.string.tp_no_phone_number));
        }
    }

    /**
     * Operator and bot rooms return before any seller button listeners are attached. Their welcome
     * texts replace the layout text only when non-empty.
     */
    private void initProfileView() {

        ProfileImageView profileView = (ProfileImageView) mProfileView.findViewById(R.id.view_profile_image);
        if (profileView != null) {
            profileView.setNetworkImage(mPart, mSeller, getServerSellerProfile());
        }

        View homeBtn = mProfileView.findViewById(R.id.home);
        Button favBtn = (Button) mProfileView.findViewById(R.id.favor);
        View call = mProfileView.findViewById(R.id.call);
        LinearLayout sellerGradeLayout = (LinearLayout) mProfileView.findViewById(R.id.seller_grade_layout);
        LinearLayout sellerDeliveryLayout = (LinearLayout) mProfileView.findViewById(R.id.seller_delivery_layout);
        LinearLayout sellerSalesDateLayout = (LinearLayout) mProfileView.findViewById(R.id.seller_sale_date_layout);
        TextView sellerDeliveryTv = (TextView) mProfileView.findViewById(R.id.seller_devery_textview);
        TextView sellerSalesTv = (TextView) mProfileView.findViewById(R.id.seller_sale_date_textview);
        TextView sellerSaleTitleTv = (TextView) mProfileView.findViewById(R.id.seller_sale_title_textview);
        LinearLayout btnLayout = (LinearLayout) mProfileView.findViewById(R.id.btn_layout);
        View sellerInfoLayout = mProfileView.findViewById(R.id.seller_info_layout);
        View conciergeInfoLayout = mProfileView.findViewById(R.id.concierge_layout);
        View emptyView = mProfileView.findViewById(R.id.empty_view);

        if (emptyView != null) {

            emptyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideProfileView();
                }
            });
        }
        if (isOperator() || isBot()) {

            btnLayout.setVisibility(View.GONE);
            sellerInfoLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(mWelcomeMessage)) {
                TextView tv = (TextView) conciergeInfoLayout.findViewById(R.id.concierge_notice_textview);
                tv.setText(mWelcomeMessage);
            }
            if (!TextUtils.isEmpty(mWelcomeMessageOfftime)) {
                TextView tv = (TextView) conciergeInfoLayout.findViewById(R.id.time_textview);
                tv.setText(mWelcomeMessageOfftime);
            }
            conciergeInfoLayout.setVisibility(View.VISIBLE);
            return;
        }

        homeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGAEvent("seller_info", "minimall_home");
                TocManager.getInstance().showMiniMall(getActivity(), mMallId, mSeller, mProdData.getProdNo());
            }
        });

        updateFavorButton(favBtn);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGAEvent("seller_info", "like");
                // Direct sellers get a warning dialog instead of the favourite toggle.
                if (Conf.isDirectSeller(mSeller)) {
                    showDirectSellerWarningDlg();
                } else {
                    updateFavorPopup(mIsFavor);
                }
            }
        });

        call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGAEvent("seller_info", "phonecall");
                showDialActivity(mSellerPhoneNumber);
            }
        });
        if (mIsFavor) {
            favBtn.setBackgroundResource(R.drawable.tp_bt_profile_seller_cancel);
            // ARGB colour: fully opaque, near-black text on the cancel background.
            favBtn.setTextColor(0xff111111);
        } else {
            favBtn.setBackgroundResource(R.drawable.tp_bt_profile_seller_add);
            favBtn.setTextColor(DisplayUtils.getColor(getContext(), R.color.tp_white));
        }
        // Seller detail rows are adjusted only for buyers; other users keep the layout's initial
        // visibility. The grade row is hidden when the flag is empty or "N".
        if (Conf.isBuyer()) {
            if (TextUtils.isEmpty(mSellCrdtSellerYn) || mSellCrdtSellerYn.equals("N")) {
                sellerGradeLayout.setVisibility(View.GONE);

            } else {
                sellerGradeLayout.setVisibility(View.VISIBLE);
            }
            if (TextUtils.isEmpty(mAvgDeliDays)) {
                sellerDeliveryLayout.setVisibility(View.GONE);

            } else {
                sellerDeliveryTv.setText(String.format(StringUtils.getResourceString(R.string.tp_day_format), mAvgDeliDays));
                sellerDeliveryLayout.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(mRecentSellTitle)) {
                sellerSaleTitleTv.setText(mRecentSellTitle);
                sellerSaleTitleTv.setVisibility(View.VISIBLE);
            } else {
                sellerSaleTitleTv.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(mRecentSellValue)) {
                sellerSalesTv.setText(mRecentSellValue);
                sellerSalesTv.setVisibility(View.VISIBLE);
            } else {
                sellerSalesTv.setVisibility(View.GONE);
            }
            // The sales row container is hidden only when both its title and its value are hidden.
            if (sellerSaleTitleTv.getVisibility() == View.GONE && sellerSalesTv.getVisibility() == View.GONE) {

                sellerSalesDateLayout.setVisibility(View.GONE);
            } else {

                sellerSalesDateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Video postbacks are sent with empty text and a null member.
     */
    private void initVideoPopup(String url, boolean seekEnable, JSONObject object) {

        mVideoPopup.init(url, seekEnable);
        mVideoPopup.parseCallBackData(object);
        mVideoPopup.setOnVideoEventCallback(new TalkPlusVideoView.OnVideoEventCallback() {
            @Override
            public void onSendEvent(JSONObject json) {
                sendPostBackMessage(StructuredViewTemplate.postback(json), "", null);
            }
        });
        mVideoPopup.setOnMediaControlerListener(new TalkPlusMediaController.OnButtonClickCallBack() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.button_close) {
                    closeVideoPopup(false);
                } else if (id == R.id.button_fullscreen) {
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    // The button's tag must hold a non-null Boolean play state, or the cast and
                    // unboxing throw.
                    boolean playState = (Boolean) view.getTag();
                    intent.putExtra("play_state", playState);
                    // Request code 11 identifies this result when the activity returns.
                    startActivityForResult(intent, 11);
                }
            }
        });
        mVideoPopup.setVisibility(View.VISIBLE);
    }

    /**
     * Field objects[0] must be an Integer event code, and where the payload sits in the array
     * depends on the code. Chat, ack, fake and new-ack events are queued on mEventRunnable under a
     * tag; all other codes are handled at once on the calling thread. Codes with no case are
     * ignored.
     */
    @Override
    public void onSocketEvent(Object... objects) {
        int event = (Integer) objects[0];
        switch (event) {
            case 1:

                final Chat message = (Chat) objects[1];
                mEventRunnable.add(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedChatMessage(message);
                    }
                }, MessageType.isBotSetting(message.type) ? "setting" : "chat");

                break;

            case 2:
                final Chat result = (Chat) objects[1];
                mEventRunnable.add(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedAckMessage(result);
                    }
                }, "Ack");
                break;

            // The status string is read from objects[2]. "false" means disconnected, and
            // "login_complete" or "true" means connected. Any other value also counts as
            // disconnected.
            case 3:
                String message1 = (String) objects[2];
                if (message1.equals("false")) {
                    onConnectChangedStatus(false);
                } else {
                    onConnectChangedStatus(message1.equals("login_complete") || message1.equals("true"));
                }
                break;

            case 4:
                final String etc = (String) objects[3];
                onTypingEvent((String) objects[1], (Boolean) objects[2], etc);
                break;
            case 5:
            case 6:
                final String data = (String) objects[1];
                onReceivedCommand(data);
                break;
            case 8:
                final Chat fakeMessage = (Chat) objects[1];
                mEventRunnable.add(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedFakeMessage(fakeMessage);
                    }
                }, "Fake");
                break;
            case 10:
                final String newChatResult = (String) objects[1];
                mEventRunnable.add(new Runnable() {
                    @Override
                    public void run() {
                        onReceivedNewAckMessage(newChatResult);
                    }
                }, "newAck");
                break;

            case 11:
                String roomID = (String) objects[1];
                // Events for other rooms are ignored.
                if (roomID.equals(mRoomID)) {
                    loadRoomInfo();
                    showRatingMsg();
                }
                break;
            case 12:

                String uuid = (String) objects[1];

                Chat item = mAdapter.getItem(uuid);

                // An unknown uuid is ignored.
                if (item != null) {
                    mAdapter.updateItem(item, true);
                }
                break;
            case 100:
                final String chatId = (String) objects[1];
                updateMessageSendFail(chatId);
                break;
            case 213:
            case 214:

                String event1 = (String) objects[1];

                // Only the value "B" triggers a reload.
                if (event1.equals("B")) {

                    loadRoomInfo();
                }

                break;
            // Code 201 falls through to 209. Both clear mApiRequest before onLoginCompleted runs.
            case 201:

            case 209:
                mApiRequest = false;
                onLoginCompleted();
                break;
            case 222:

                // A 222 event without a payload is ignored.
                if (objects.length > 1) {

                    String paymentEtc = (String) objects[1];
                    sendPaymentMessage(paymentEtc, "", getBotMember());
                }

                break;
            case 210:

                loadRoomInfo();
                break;
        }
    }

}
