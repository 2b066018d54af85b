package com.skplanet.ec2sdk.fragment.commMain;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewProperty;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.CouponAlertDialog;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.ProfileDialog;
import com.skplanet.ec2sdk.fileManager.ChatProgressManager;
import com.skplanet.ec2sdk.manager.DownloadManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.chat.MessageInputParam;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat room screen. It handles the message list, the input bar, coupon and order bubbles and
 * socket events. The static callbacks it installs are cleared again in onDestroyView.
 */
public class ChatFragment extends Fragment implements
        View.OnClickListener,
        ChatContentsAdapter.OnMessageLongClickListener,
        StructuredViewAction.OnCallback,
        EventManager.SocketEventReceiver,
        MessageInputView.InputEventCallback {

    private View mFragmentView;
    private ListView mMessagesView;
    private View mTypingView;
    private ChatContentsAdapter mAdapter;
    private MessageInputView mMessageInputView;
    private OverlapMenuView mOverlapMenuView;
    private QuickRepliesView mQuickRepliesView;
    private EmoticonAttachView mEmoticonAttachView;
    private TimerTaskManager mTimerTaskManager;
    private FragmentChangedListener mChangedListener;
    private KeyboardManager mKeyboardManager;
    private Room mRoom;
    private JSONArray mFaqList;
    private ProductData mProdData;
    private String mPart;
    private String mRoomID;
    private String mSeller;
    private String mBuyer;
    private String mBuddy;
    private String mMallId;
    private boolean mScrolling;

    private boolean mCreatedRoom;
    private boolean mIsFavor;
    private AbsListView.OnScrollListener mListScrollListener;

    private TalkPlusVideoView mVideoPopup;

    /**
     * Returns false until both panels exist, so it is safe to call before the views are built.
     * Otherwise it is true when either the overlap menu or the emoticon panel is showing.
     */
    private boolean isShowAttachView() {
        if(mOverlapMenuView == null || mEmoticonAttachView == null) {
            return false;
        }
        return mOverlapMenuView.getVisibility() == View.VISIBLE ||
                mEmoticonAttachView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void closeVideoPopup(boolean isDestroy) {
        mVideoPopup.destroy(isDestroy);
    }

    @Override
    public void onDestroyView() {
        // Teardown runs after the view hierarchy is released. Static hooks (StructuredView,
        // QuickRepliesView, StructuredViewProperty, DownloadManager) outlive the fragment, so they
        // must be reset here or they keep pointing at this instance.
        super.onDestroyView();
        closeVideoPopup(true);
        initState();
        mKeyboardManager.detachFromView();
        // Unregisters from socket events so none arrive for views that are about to be removed.
        EventManager.getInstance().unRegisterReceiver(this);
        ViewUtil.removeAllViews(mMessagesView);
        ViewUtil.removeAllViews(mFragmentView);
        // The adapter is detached only after the rows are removed from the list.
        mMessagesView.setAdapter(null);
        mTimerTaskManager.removeAllTimer();
        ChatProgressManager.getInstance().clearMapData();
        cancelMessageDelay();
        StructuredView.setOnCallback(null);
        QuickRepliesView.setOnCallBack(null);
        StructuredViewProperty.clear();
        DownloadManager.shutdown();
    }

    private void closeKeyboard() {
        closeKeyboard(null);
    }

    /**
     * The finally block closes the keyboard even if registering the one-shot listener throws.
     * closeKeyboard() passes null for the listener.
     */
    private void closeKeyboard(KeyboardManager.OnKeyboardVisibilityListener onListener) {
        try {
            mKeyboardManager.setOnceKeyboardCloseListener(onListener);
        } finally {
            mMessageInputView.closeKeyboard();
        }
    }

    /**
     * Each failed check throws so that mCreatedRoom ends up false. The finally block refreshes the
     * title, bot profile and input bar on both paths, so the screen always matches the outcome.
     */
    private boolean loadRoomInfo() {
        try {

            // mRoom must be loaded first, because every later step reads from it.
            mRoom = RoomManager.getInstance(getContext()).getRoom(mRoomID);
            if(mRoom == null) throw new Exception("room is null");
            if(mAdapter != null) mAdapter.setRoomId(mRoomID);
            setPart(mRoom.part);

            mBuyer = mRoom.getBuyer();
            // mBuddy stays empty for rooms that are not buddy rooms.
            mBuddy = isBuddy() ? getOpponent() : "";
            setSellerID(mRoom.seller);

            if (!updateMember()) throw new Exception("member is 0");
            if (isNewProduct()) throw new Exception("invalid product");
            // A room that was left still counts as created when it is a blocked buddy room.
            if (mRoom.isLeaved() && !(isBuddy() && isBlocked()))
                throw new Exception("leaved");

            mCreatedRoom = true;

        } catch (Exception ex) {
            mCreatedRoom = false;
        } finally {
            updateTitle();
            updateBotProfile();
            updateInputView();
        }

        return mCreatedRoom;
    }

    /**
     * True only in seller-buyer rooms where the product data carries a product number and it
     * differs from the room's product code. mProdData is read only in that case.
     */
    private Boolean isNewProduct() {
        Boolean falGbn = false;
        if (this.isSellerBuyer() && mProdData.hasProdNo()) {
            falGbn = !mRoom.getProdCode().equals(mProdData.getProdNo());
        }

        return falGbn;
    }

    private String getDefaultOverlap() {
        // Returns an empty string when no room is loaded.
        return mRoom != null ? mRoom.getKeypadBlock() : "";
    }

    private Boolean hasFaq() {
        // A null FAQ list and an empty one both count as no FAQ.
        return mFaqList == null ? false : mFaqList.length() > 0;
    }

    /**
     * Fragment.getContext() is null while detached, so this reads the member state through
     * Conf.getMainContext(). Etiquette mode is set whenever the current time is outside service
     * time.
     */
    private void updateInputView() {
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        MessageInputParam params = new MessageInputParam.MessageParamBuilder(mPart)
                .state(MessageInputParam.STATE.overlap)
                .isFaq(hasFaq())
                .overlapString(getDefaultOverlap())
                .memberState(memberState)
                .roomState(getRoomState())
                .isEtiquette(!isServiceTime())
                .build();
        mMessageInputView.update(params);
    }

    public String getRoomState() {
        // Returns "RR" when no room is loaded.
        return mRoom == null ? "RR" : mRoom.getState();
    }

    /**
     * Does nothing unless this is a bot room with a loaded room, a typing view, a bot member and a
     * profile image view inside the typing view.
     */
    private void updateBotProfile() {
        if(isBot() && mRoom != null && mTypingView != null) {
            Member bot = mRoom.getBotMember();
            if(bot != null) {
                ProfileImageView profileImageView = (ProfileImageView)mTypingView.findViewById(R.id.profile_imageview);
                if(profileImageView != null) {
                    profileImageView.setNetworkImage(mPart, bot.usn, bot.profile_image, ProfileImageView.Transform.chat);
                }
            }
        }
    }

    /**
     * A coupon can only be downloaded once the seller is a favorite. If it is not, the user is
     * asked to add it, and the download starts only after addFavorite reports success.
     */
    private void couponDownloadAction(final Chat chat, final JSONObject etcJson) {

        // 즐겨찾기가 되어 있지 않은 경우
        if (mIsFavor == false) {
            ArrayList<String> strings = new ArrayList<>();
            String favorAlert = String.format("%s%s", getResources().getString(R.string.tp_chatfragment_regist_favor_coupon),
                                              getResources().getString(R.string.tp_chatfragment_regist_favor_alert_1));
            strings.add(favorAlert);

            final DialogWindow dialogWindow = DialogWindow.newInstance(mSeller, getServerSellerProfile(), strings,
                            DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
                            DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);

            dialogWindow.show(getFragmentManager(), "DialogWindow");
            // 이벤트 Set
            dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                @Override
                public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                    switch (click_event) {
                        case e_click_ok :
                            SellerManager.getInstance(getContext()).addFavorite(mSeller, mMallId, "N", false, new SellerManager.SellerRequestCallback() {
                                @Override
                                public void onResult(boolean isSuccess) {
                                    if(isSuccess == true) {  // 즐겨찾기 등록이 성공한 경우
                                        // This branch is entered only while mIsFavor is false, so
                                        // the toggle sets it to true.
                                        mIsFavor = !mIsFavor;
                                        requestCouponDownload(chat, etcJson);
                                    }else { // 즐겨찾기 등록이 실패한 경우

                                        showToast(R.string.tp_chatfragment_regist_favor_fail);
                                    }
                                }
                            });
                            // The dialog closes right away, without waiting for the favorite
                            // request to finish.
                            dialogWindow.dismiss();
                            break;

                        case e_click_cancel :
                            dialogWindow.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            });

        // 즐겨찾기가 되어 있을 경우
        } else {
            requestCouponDownload(chat, etcJson);
        }
    }

    private void requestCouponDownload(final Chat chat, final JSONObject couponJson) {
        try {
            // If "cpn_id" is missing, getString throws, the catch below handles it and no request
            // is sent.
            String couponNo = couponJson.getString("cpn_id");

            (new API()).etc().couponDownload(chat.uuid, couponNo, new API.ResponseHandler() {
                @Override
                public void onSuccess(Object... params) {

                    // params[0] is the status and params[1] the response text. Responses with
                    // fewer than two values are ignored, and onError does nothing.
                    if (params.length > 1) {

                        Integer state = (Integer) params[0];
                        String res    = (String) params[1];

                        // 알림 문구와 함께 얼럿창 나타나는 경우
                        if (state != 200 && state != 403 && state != 304) {
                            ArrayList<String> strings = new ArrayList<String>();
                            strings.add(res);
                            FragmentManager fm = getFragmentManager();
                            // getFragmentManager() returns null once the fragment is detached, so
                            // the alert is skipped then.
                            if (fm != null) {
                                final DialogWindow alert = DialogWindow.newInstance(0, strings,
                                        DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                                alert.show(fm, "couponDlgAlert");
                                alert.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                                    @Override
                                    public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        // 쿠폰 다운로드에 성공한 경우
                        } else {
                            // This is the same object as couponJson, so the caller's JSON is
                            // changed too.
                            JSONObject newCouponJson = couponJson;

                            try {
                                newCouponJson.put("is_download", "Y");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String etcString = newCouponJson.toString();

                            // newChat and chat are one reference. etc is updated in place before
                            // the adapter and database writes, so both store "is_download":"Y".
                            final Chat newChat = chat;
                            chat.etc = etcString;
                            mAdapter.updateItem(newChat, true);
                            DBManager.getInstance(Conf.getMainContext()).updateChatMessage(newChat, Conf.getUserID());
                            // 가짜 메세지 만들어 전송
                            mChangedListener.onSendFakeMessage(chat.uuid, etcString);

                            if (state == 200) {
                                // 업데이트가 정상적으로 끝난경우.
                                Coupon coupon = new Coupon();
                                coupon.parse(newCouponJson);

                                String dialogText;

                                // A limit type of "1" shows the validity period. Any other value
                                // shows the issue limit quantity.
                                if (coupon.limiteType.equals("1")) {
                                    dialogText = String.format(StringUtils.getResourceString(R.string.tp_coupon_download_msg), coupon.effectBeginDate, coupon.effectEndDate);
                                } else {
                                    dialogText = String.format(StringUtils.getResourceString(R.string.tp_coupon_download_msg2), coupon.issueLimiteQty);
                                }

                                // 다운로드 성공 얼럿창
                                CouponAlertDialog dialog = CouponAlertDialog.newInstance(dialogText);
                                dialog.show(getFragmentManager(), "dialogAlert");
                            } else if (state == 304) {
                                // 이미 발급 받은 쿠폰입니다 얼럿창
                                String dialogText = StringUtils.getResourceString(R.string.tp_coupon_already_download_msg);
                                CouponAlertDialog dialog = CouponAlertDialog.newInstance(dialogText);
                                dialog.show(getFragmentManager(), "dialogAlert");
                            } else { // 403
                                // 알림 문구 없는 얼럿창
                                ArrayList<String> strings = new ArrayList<String>();
                                strings.add(res);
                                final DialogWindow alert = DialogWindow.newInstance(0, strings,
                                                                                    DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
                                                                                    DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                                alert.show(getFragmentManager(), "couponDlgAlert");
                                alert.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                                    @Override
                                    public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                                        alert.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onError(Object... params) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only for bot rooms and reuses the last stored quick replies. Each call passes a new
     * random UUID.
     */
    private void updateQuickReplies() {
        if(isBot()) {
            String etc = DBManager.getInstance().getLastQuickReplies(mRoomID);
            if(!TextUtils.isEmpty(etc)) {
                mQuickRepliesView.setText(etc, CryptoUtils.getRandomUUID());
                scrollToBottom();
            }
        }
    }

    private void loadChatData() {
        // Returns when the fragment is not attached, because the adapter needs a context.
        if (getContext()==null) { return; }
        mAdapter = new ChatContentsAdapter(getContext(), mPart, mRoomID);
        mMessagesView.setAdapter(mAdapter);
        mAdapter.asyncInit(new ChatContentsAdapter.Callback() {
            @Override
            public void onSuccess(final ArrayList list) {
                // The callback may come from a background thread, and the list can only be touched
                // on the UI thread. Quick replies are added last so that scrolling accounts for
                // the loaded messages.
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter.setItem(list);
                        mAdapter.notifyDataSetChanged();
                        scroll(false);
                        readComplete();
                        updateQuickReplies();
                    }
                });
            }
        });

        mAdapter.setMessageButtonClickListenter(new ChatContentsAdapter.OnMessageButtonClickListener() {
            @Override
            public void onButtonClicked(View v) {

                // Each clickable view carries its Chat as the tag.
                final Chat chat = (Chat) v.getTag();

                int id = v.getId();

                if (id == R.id.content_imageview) {
                    String url = Conf.getDownloadUrl(chat.content, "");
                    String fileName = chat.content;

                    Intent intent = new Intent(getActivity(),
                            PhotoViewerActivity.class);

                    intent.putExtra("part", mPart);
                    intent.putExtra("mediaType", 1);
                    intent.putExtra("albumType", 0);
                    intent.putExtra("filepath", fileName);
                    intent.putExtra("serverPath", url);
                    intent.putExtra("uuid", chat.uuid);
                    intent.putExtra("to", mRoomID);
                    intent.putExtra(
                            "selectedMessageId",
                            DBManager.getInstance(getActivity()).getRowIDByUUID(
                                    chat.uuid));
                    // The result comes back to this fragment under request code 4.
                    startActivityForResult(intent, 4);
                } else if (id == R.id.message_cencel_btn) {
                    try {
                        // Cancelling an upload marks the message as failed locally before the
                        // listener is told to cancel it.
                        chat.send = Chat.STATE_FAIL;
                        mAdapter.updateItem(chat, true);
                        mChangedListener.onCancelImageMessage(chat.uuid);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (id == R.id.message_fail_btn) {

                    showMessageTransferDialog(chat);

                } else if (id == R.id.textview_product) {
                    requestGAEvent("chatroom", "product");

                    Chat data = (Chat) v.getTag();
                    if(data != null) {
                        callDetailProduct(data.prod_code, "");
                    }

                } else if (id == R.id.imageview_product) {
                    requestGAEvent("chatroom", "product");

                    Chat data = (Chat) v.getTag();
                    if(data != null) {
                        callDetailProduct(data.prod_code, "");
                    }

                } else if (id == R.id.coupon_bubble_btn) {
                    Chat data = (Chat) v.getTag();
                    if (!TextUtils.isEmpty(data.etc)) {
                        try {
                            // A coupon written by someone else opens the download flow. The user's
                            // own coupon only shows its details. If etc is not valid JSON, the
                            // exception is caught here.
                            if (!data.writer.equals(Conf.getUserID())) {

                                // 판매자 쿠폰 메세지 보기
                                JSONObject couponJson = new JSONObject(data.etc);
                                couponDownloadAction(data, couponJson);
                            } else {

                                // 구매자 쿠폰 메세지 보기
                                showCouponDialog(data.etc);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (id == R.id.order_viewstub_layout) {
                    Chat data = (Chat) v.getTag();
                    if(data != null) {
                        Order orderData = null;

                        try {
                            // Reads chat.etc, which is the same tag object as data. If parsing
                            // fails, orderData is null and nothing opens.
                            JSONObject jsonObject = new JSONObject(chat.etc);
                            orderData = new Order();
                            orderData.parse(jsonObject);
                        }catch (Exception e){
                            e.printStackTrace();
                            orderData = null;
                        }

                        if(orderData != null){
                            // Every '-' in both dates is replaced with '/' before they go into the
                            // query.
                            String orDateTo = DateUtils.getCouponDate(System.currentTimeMillis());
                            orDateTo = orDateTo.replace("-", "/");

                            String orDateFrom = DateUtils.getOrdateFrom();
                            orDateFrom = orDateFrom.replace("-", "/");

                            String getOrderListUrl = "";

                            // Sellers search by the buyer ID and buyers by the product name. Each
                            // value is Base64 encoded before RequestParams adds it to the query
                            // string.
                            if(Conf.isSeller()){
                                RequestParams params = new RequestParams();

                                String buyerId = HttpUtils.getBase64Encode(orderData.getBuyerID());
                                params.put("shBuyerGetText", buyerId);
                                params.put("shBuyerType", "02");
                                params.put("shDateFrom", orDateFrom);
                                params.put("shDateTo", orDateTo);
                                params.put("searchDt", "ALL");
                                params.put("listType", "orderingLogistics");

                                getOrderListUrl = "https://soffice.shop.example/mobile/OrderingLogistics.tmall?" + params.toString();
                            }else{
                                RequestParams params = new RequestParams();
                                String orderDateType = "11";

                                params.put("sort", orderDateType);
                                String prdName = orderData.getProductName();
                                String encodePrdName = HttpUtils.getBase64Encode(prdName);

                                params.put("shPrdGetNm", encodePrdName);

                                getOrderListUrl = "https://m.shop.example/MW/MyPage/orderList.tmall?" + params.toString();
                            }

                            TocManager.getInstance().showUrlWebView(Conf.getMainContext(), getOrderListUrl);
                            // The room and part are saved to Conf after the web view is opened.
                            Conf.setRoomId(mRoomID);
                            Conf.setPart(mPart);
                        }
                    }

                } else if (id == R.id.profile_imageview) { // 프로필 다이얼로그
                    Chat data = (Chat)v.getTag();
                    // Profile taps are ignored on the delayed-message placeholder, which is
                    // recognized by its text.
                    if(data != null
                            && !TextUtils.isEmpty(data.content)
                            && !data.content.equals(getResources().getString(R.string.tp_delay_message_buyer)))
                    {
                        // Seller-buyer rooms show the seller profile. Other rooms look up the
                        // member who wrote the tapped message.
                        if (isSellerBuyer()) {
                            Seller info = SellerManager.getInstance(getContext()).getSeller(mSeller);
                            if (info != null) {
                                showSellerProfileDialog(info);
                            }
                        } else {
                            Member member = RoomManager.getInstance(getContext()).getMember(mRoomID, chat.writer);
                            showProfileDialog(member, ProfileDialog.button_action.none);
                        }
                    }

                }

            }
        });
        mAdapter.setMessageLongClickListener(this);

        mMessagesView.setOnScrollListener(mListScrollListener);
        setOnDetectScrollListener(new OnDetectScrollListener() {
            @Override
            public void onUpScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // More messages are fetched only while mScrolling is set: 1 when scrolling up, -1
                // when scrolling down.
                if(mScrolling) {
                    new FetchData().execute(1);
                }
            }

            @Override
            public void onDownScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if(mScrolling) {
                    new FetchData().execute(-1);
                }
            }
        });

        // setFriction exists from API 11. The 1.0 factor keeps the platform's default friction.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            float frintion = ViewConfiguration.getScrollFriction() * 1.0f;
            mMessagesView.setFriction(frintion);
        }

        scrollToBottom();
        updateProfile();
        updateTitle();
    }

    /**
     * Scroll direction callbacks, each given the list's current visible window and item count.
     */
    public interface OnDetectScrollListener {
        public void onUpScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
        public void onDownScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

}
