package com.skplanet.ec2sdk.fragment.commMain;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.SellerProfileActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.Like;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.CouponDetailDialog;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.LikeManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.thread.EventRunnable;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItemList;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener,
        ChatContentsAdapter.OnMessageLongClickListener,
        StructuredViewAction.OnCallback,EventManager.SocketEventReceiver,
        MessageInputView.InputEventCallback{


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
        void onResult(REQUEST type, boolean isSuccess);
    }

    private View mFragmentView;
    private View mMessageFooter;
    private LinearLayout mNoticeView;
    private TextView mNoticeTextView;
    private ProfileImageView mNoticeImageView;
    private View mTypingView;
    private ListView mMessagesView;
    private String mSeller;
    private String mBuddy;
    private String mCaptureFileName;
    private String mUseChatBot;
    private String mPart;
    private ProductData mProdData;
    private ArrayList<Member> mMemberList;
    private QuickRepliesView mQuickRepliesView;
    private ChatContentsAdapter mAdapter;
    private EventRunnable mEventRunnable;
    private KeyboardManager mKeyboardManager;
    private FragmentChangedListener mChangedListener;
    private String mRoomID;
    private String mViewMode;
    private Room mRoom;
    private int mListVisibleItemCount;    // 화면에 보이는 아이템 개수
    private int mListFirstVisibleItem;    // 상단 첫번째 아이템 index
    private int mListTotalVisibleItemCount;    // 전체 아이템 개수
    private JSONArray mFaqList;

    private String mSellerProfileName;
    private String mServerSellerProfile;
    private boolean mIsFavor;
    private boolean mApiRequest;

    private String mAllowWeekDayTime;
    private String mAllowWeekendTime;
    private int mMemberState;

    private boolean mIsShowAppUpdatePopup;

    private TalkPlusVideoView mVideoPopup;

    Handler mHandler;

    private volatile boolean loadingChatRoomInfo;

    /**
     * 쿠폰 정보를 파싱해서 쿠폰 상세 다이얼로그 팝업
     */
    private void showCouponDialog(String couponInfo) {
        try {
            // Any parse error is logged and no dialog is shown.
            final JSONObject couponObject = new JSONObject(couponInfo);
            Coupon coupon = new Coupon();
            coupon.parse(couponObject);

            final CouponDetailDialog dialog = CouponDetailDialog.newInstance(coupon);
            dialog.show(getFragmentManager(), "couponDetailDlg");
            dialog.setButtonClickListener(new CouponDetailDialog.OnClickButtonListener() {
                @Override
                public void OnClicked(View view) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSellerProfileDialog(Seller profileData) {
        // Operators never open the seller profile. A null seller does nothing.
        if (profileData != null && !isOperator()) {
            Intent intent = new Intent(getContext(), SellerProfileActivity.class);
            intent.putExtra("seller_info", profileData);
            intent.putExtra("show_mode", "chat");
            startActivityForResult(intent, 10);
        }
    }

    // 서버에 메세지를 읽었다고 알림
    private void readComplete() {
        readComplete("");
    }

    private void readComplete(String uuid) {
        // Nothing is acknowledged while the app is in the background.
        if (CommonUtils.isForeground(getContext())) {
            // With no uuid, the room's unread count is cleared and the ack falls back to the last
            // unread message in the database. If there is none, no ack is sent. With a uuid, the
            // unread count is left as it is.
            if (TextUtils.isEmpty(uuid)) {
                RoomManager.getInstance(Conf.getMainContext()).removeUnReadCount(mRoomID);
            }

            String lastUUID = uuid;
            if (TextUtils.isEmpty(lastUUID)) {
                lastUUID = DBManager.getInstance(Conf.getMainContext()).getLastUnReadChatMessage(Conf.getUserID(), mRoomID);
                if (TextUtils.isEmpty(lastUUID))
                    return;
            }
            mChangedListener.onSendAckMessage(mPart, lastUUID, mRoomID, "");
        }
    }

    /**
     * @param resumed true 가 아니면 목록 맨 아래로 스크롤
     */
    private void scroll(Boolean resumed) {
        // The argument is unboxed, so it must not be null.
        if (!resumed) {
            scrollToBottom();
        }
    }

    private boolean scrollToBottom() {
        try {
            if (mAdapter.getCount() > 0) {
                int index;
                // While quick replies are showing, the selection goes one past the last message,
                // so the row below it is brought into view. For example, with 10 messages the
                // index is 10 instead of 9.
                if (mQuickRepliesView.getVisibility() == View.VISIBLE) {
                    index = mAdapter.getCount();
                } else {
                    index = mAdapter.getCount() - 1;
                }
                mMessagesView.setSelection(index);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 아직 못보낸 메세지가 있다면 전송 실패로 처리
    @Override
    public void onStop() {
        // This runs before super.onStop(). Every message in this room that is still unsent is
        // marked as failed, so it is not left in a sending state.
        ArrayList<String> nonSendMessageList = DBManager.getInstance(getActivity().getApplicationContext()).nonSendMessageUUIDList(mPart, mRoomID);
        for (String uuid : nonSendMessageList) {
            DBManager.getInstance(getActivity().getApplicationContext()).updateChatSendState(uuid, Chat.STATE_FAIL);
        }
        super.onStop();
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 이미지 첨부 - 갤러리 선택
        if (requestCode == 1 && resultCode == 200) {
            GalleryItemList itemList = AlbumData.getSelectedGalleryItemList();

            ImageMessageThread thread = new ImageMessageThread(mHandler);
            for (GalleryItem item : itemList) {
                // The full path is the root path joined directly to the file name, so the root
                // path must already end with a separator.
                String filePath = item.getRootPath() + item.getFileName();
                sendImageMessage(filePath, item.getWidth(), item.getHeight());
            }
            if (thread.mImageChatQueue.size() > 0)
                thread.start();
        }
        // 이미지 첨부 - 카메라
        else if (requestCode == 2) {
            if (resultCode != Activity.RESULT_CANCELED) {
                sendImageMessage(mCaptureFileName, 0, 0);
            }
        }
        // 채팅 전송
        else if (requestCode == 3 && resultCode == 200) {
            String message = data.getStringExtra("send_text");

            // 필터에 걸리는 메세지는 전송하지 않고 안내 팝업 표시
            Pattern p;
            // Each filter value is used as a regular expression, not as literal text. The first
            // one that matches shows the notice dialog and returns, so the message is never sent.
            Iterator iterator = Conf.getFilter().entrySet().iterator();
            while (iterator.hasNext()) {
                String regex = (String) ((Map.Entry) iterator.next()).getValue();
                // Wrapping the value in "^.*" and ".*$" lets matches(), which needs the whole
                // input to match, succeed when the pattern occurs anywhere in the message.
                p = Pattern.compile("^.*" + regex + ".*$");
                if (p.matcher(message).matches()) {
                    final ArrayList<String> strings = new ArrayList<String>();
                    strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_1));
                    strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_2));
                    strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_3));

                    final DialogWindow dialog = DialogWindow.newInstance(R.drawable.tp_ic_error, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_first, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                    dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT type, DialogWindow.E_CHECK_STATE checkState) {
                            dialog.dismiss();

                        }
                    });
                    dialog.show(getFragmentManager(), "InfoDialog");

                    return;
                }
            }

            sendTextMessage(message);
        }
        else if (requestCode == 1000 && resultCode == 200) {
            getActivity().finish();
        }
        else if (requestCode == 1001 && resultCode == 200) {
            getActivity().finish();
        }
        // 대화내용 삭제
        else if (requestCode == 4) {
            if (data != null && data.hasExtra("deleteList")) {
                ArrayList<String> deleteList = data.getStringArrayListExtra("deleteList");
                if (deleteList.size() > 0) {
                    // notifyDataSetChanged runs once, and only if at least one uuid was actually
                    // removed.
                    Boolean isRemoved = false;
                    for (String uuid : deleteList) {
                        if(mAdapter.removeItem(uuid))
                            isRemoved = true;
                    }

                    if (isRemoved)
                        mAdapter.notifyDataSetChanged();
                }
            }
        }
        // 추천 상품 전송
        else if ((requestCode == 101 && resultCode == 200) || (requestCode == 102 && resultCode == 200)) {
            String prodCode = data.getStringExtra("prodCode");
            String prodName = data.getStringExtra("prodName");
            String prodPrice = data.getStringExtra("prodPrice");
            String prodThumb = data.getStringExtra("prodThumb");
            String content = Chat.getContent(Conf.isSeller() ? MessageType.RECOM_PRODUCT_SELLER :  MessageType.RECOM_PRODUCT);
            sendRecommendProductMessage(prodCode, prodName, prodPrice, prodThumb, content);
        }
        // 쿠폰 보내기
        else if (requestCode == 103 && resultCode == 200) {
            Coupon coupon = data.getParcelableExtra("couponData");
            if (coupon != null)
                sendCouponMessage(coupon);
        }
        // 주문 정보 보내기
        else if ((requestCode == 104 && resultCode == 200) || (requestCode == 105 && resultCode == 200)) {
            Order order = data.getParcelableExtra("orderData");
            if (order != null)
                sendOrderMessage(order);
        }
        // 다른 상품 추천하기
        else if (requestCode == 106) {
            if (resultCode == 200) {
                String prodCode = data.getStringExtra("prodCode");
                String prodName = data.getStringExtra("prodName");
                String prodPrice = data.getStringExtra("prodPrice");
                String prodThumb = data.getStringExtra("prodThumb");
                sendOtherProductMessage(requestCode, prodCode, prodName, prodPrice, prodThumb);
            }
        }
        // 결제 / 포스트백 결과
        else if (requestCode == 8) {
            // 300 carries a payment payload, sent to the room's bot member. 301 carries a postback
            // as JSON text. A postback that fails to parse is logged and dropped.
            if (resultCode == 300) {
                String payload = data.getStringExtra("result");
                sendPaymentMessage(payload, "", getBotMember());
            } else if (resultCode == 301) {
                try {
                    String text = data.getStringExtra("result");
                    JSONObject postbackObject = new JSONObject(text);
                    sendPostBackMessage(StructuredViewTemplate.postback(postbackObject), "", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // 판매자 프로필 결과
        else if (requestCode == 10) {
            // This is the result of SellerProfileActivity, started with request code 10 in
            // showSellerProfileDialog.
            if (resultCode == 201) {
                // 판매자 정보가 바뀐 경우 즐겨찾기 상태 반전
                boolean isSellerInfoChange = data.getBooleanExtra("seller_info_change", false);
                if (isSellerInfoChange) {
                    mIsFavor = !mIsFavor;
                }
            }
        }
        // 동영상 팝업
        else if (requestCode == 11) {
            // A null result is ignored. Unless the popup was closed, autoplay resumes when
            // play_state is true or absent.
            if(data != null) {
                if (data.getBooleanExtra("click_close", false)) {
                    closeVideoPopup(false);
                } else {
                    if(data.getBooleanExtra("play_state", true))
                        mVideoPopup.setAutoPlay();
                }
            }


        }
    }

    /**
     * The array is empty when there is no room or the room has no bot member. A bot usn must be
     * numeric, because it is parsed as a long.
     */
    private JSONArray getBotMember() {
        JSONArray buddys = new JSONArray();
        if (mRoom != null) {
            Member member = mRoom.getBotMember();
            if (member != null)
                buddys.put(Long.parseLong(member.usn));
        }
        return buddys;
    }


    private void sendPaymentMessage(final String etc, final String content, final JSONArray members) {
        // 봇이 동작 중이 아니면 운영자 방으로 전환한 뒤 전송
        if (mRoom != null && !mRoom.isBotOperating()) {
            // If the switch fails, onError does nothing and the postback is not sent.
            RoomManager.getInstance(Conf.getMainContext()).switchOperatorRoom("C", mRoomID, "purchase", new RoomManager.ResultCallback() {
                        @Override
                        public void onSuccess() {
                            sendPrivatePostBackMessage(etc, content, members);
                        }

                        @Override
                        public void onError() {

                        }
                    });

        } else {
            sendPrivatePostBackMessage(etc, content, members);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement FragmentChangedListener, otherwise this cast throws
        // ClassCastException.
        mChangedListener = (FragmentChangedListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 저장된 상태가 있으면 복원
        if (savedInstanceState != null) {
            setPart(savedInstanceState.getString("part"));
            mProdData = savedInstanceState.getParcelable("productCode");
            mUseChatBot = savedInstanceState.getString("use_chat_bot");
            setRoomID(savedInstanceState.getString("roomID"));
            mSeller = savedInstanceState.getString("seller");
            mBuddy = savedInstanceState.getString("buddy");
            mViewMode = savedInstanceState.getString("viewMode");
            mMemberList = savedInstanceState.getParcelableArrayList("memberData");
            mMemberState = savedInstanceState.getInt("memberData");
            loadingChatRoomInfo = savedInstanceState.getBoolean("loding_chat_room_indo");
            mAllowWeekDayTime = savedInstanceState.getString("allow_weekday_time");
            mAllowWeekendTime = savedInstanceState.getString("allow_weekend_time");
            mServerSellerProfile = savedInstanceState.getString("server_Seller_profile");
            mSellerProfileName = savedInstanceState.getString("server_Seller_profile");
            mApiRequest = savedInstanceState.getBoolean("api_request");
            mIsShowAppUpdatePopup = savedInstanceState.getBoolean("app_update_popup");

            String faqList = savedInstanceState.getString("faq_lise");
            try {
                // An empty or missing FAQ string gives null, and so does text that is not valid
                // JSON.
                mFaqList = !TextUtils.isEmpty(faqList) ? new JSONArray(faqList) : null;
            } catch (JSONException e) {
                mFaqList = null;
            }

        }
        // 최초 실행인 경우
        else {
            initBundle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 사용자 타입이 01 이면 상태바 색 변경
        if(Conf.getUserType().equals("01")) {
            // Setting the status bar color needs API 21 (Lollipop) or later, so older devices keep
            // the default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DisplayUtils.changeStatusBarColor(getActivity().getWindow(), DisplayUtils.getColor(getContext(), R.color.tp_status_bar_black));
            }
        }

        // The view is inflated only once and reused when the view is recreated. EventRunnable and
        // KeyboardManager are therefore also created just once per fragment instance.
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_chat, container, false);

            mMessageFooter = inflater.inflate(R.layout.chat_list_footer, null, false);
            // The typing indicator stub is inflated into the footer right away and hidden until a
            // typing event shows it.
            mTypingView = ((ViewStub) mMessageFooter.findViewById(R.id.stub_typing)).inflate();
            mTypingView.setVisibility(View.GONE);

            mEventRunnable = new EventRunnable();
            mKeyboardManager = new KeyboardManager();
        }
        return mFragmentView;
    }

    public void onReceivedChatMessage(final Chat msg) {
        // Messages for other rooms, and null messages, are ignored.
        if (msg != null && isInRoom(msg.roomId)) {
            if (MessageType.isBotSetting(msg.type)) {
                // Bot setting messages are only posted to the UI thread. The other branch changes
                // views directly without posting.
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        performBotMessage(msg);
                    }
                });
            } else {
                // Quick replies and the typing indicator are cleared before the message is
                // inserted, so neither one remains after a new reply.
                mQuickRepliesView.hide();
                if (hasTyping())
                    removeTyping();

                if (MessageType.isBotUI(msg.type)) {
                    // For bot UI messages, insertion and scrolling wait until the keyboard
                    // visibility callback fires.
                    closeKeyboard(new KeyboardManager.OnKeyboardVisibilityListener() {
                        @Override
                        public void onChanged(boolean isShown) {
                            insertChatMessage(msg);
                            updateNoticeView(msg);
                            updateScroll(msg);
                        }
                    });
                } else {
                    insertChatMessage(msg);
                    updateNoticeView(msg);
                    updateScroll(msg);
                }

                // This runs right away, even when the insert above is still waiting for the
                // keyboard.
                updateRoomInfoIfNeeded(msg);
            }
        }
    }

    private void updateRoomInfo() {
        requestRoomInfo(false, new RequestCallBack() {
            @Override
            public void onResult(REQUEST type, boolean isSuccess) {
                // The room is reloaded only after a successful request.
                if (isSuccess)
                    loadRoomInfo();
            }
        });
    }

    // 초대 메세지를 받으면 room_info 을 다시 가져옴
    private void updateRoomInfoIfNeeded(Chat msg) {
        if (MessageType.from(msg.type).equals(MessageType.INVITE)) {
            updateRoomInfo();
        }
    }

    private void updateScroll(Chat msg) {
        // Only messages from others can trigger the auto-scroll and read ack. The ack is sent only
        // if the list was already at the bottom and the scroll did not throw.
        if (!msg.writer.equals(Conf.getUserID())) {
            boolean isScrollBottom = this.isScrollBottom();
            if (isScrollBottom && scrollToBottom())
                readComplete(msg.uuid);
        }
    }

    private void updateNoticeView(Chat msg) {
        boolean isScrollBottom = this.isScrollBottom();
        // The notice banner appears only when the user has scrolled up and the message is
        // displayable. The profile image is set only when the writer is a known room member.
        if (!isScrollBottom && MessageType.isDisplayMessage(msg.type)) {
            if (mRoom != null) {
                Member member = mRoom.getMember(msg.writer);
                if (member != null)
                    mNoticeImageView.setNetworkImage(mPart, member.usn, member.profile_image, ProfileImageView.Transform.round);
            }
            mNoticeImageView.setVisibility(View.VISIBLE);
            mNoticeTextView.setText(StringUtils.getContentToSpannable(msg.getContent(), 15.0f, mNoticeTextView.getPaint().getFontMetricsInt()));
            mNoticeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isScrollBottom(){
        // The list counts as at the bottom when the last visible row reaches the total count. For
        // example, with 50 items, the first visible row at 40 and 10 rows visible, 50 <= 50 is
        // true. While all three fields are still 0 it is also true.
        return mListTotalVisibleItemCount <= (mListFirstVisibleItem + mListVisibleItemCount);
    }

    private void performBotMessage(Chat chat) {
        int flags = StructuredViewTemplate.getFlags(chat.etc);
        // Only the top three flag bits are tested. 0x20 is 32, 0x40 is 64 and 0x80 is 128. A
        // combination such as 0x60 reaches default and does nothing. Lower bits are ignored, so
        // for example 0x25 still shows quick replies.
        switch (flags & 0xe0) {
            // 빠른 답장 표시
            case 32:
                mQuickRepliesView.setText(chat.etc, chat.uuid);
                scrollToBottom();
                break;
            // 방 정보 갱신
            case 64:
                loadRoomInfo();
                break;
            // 봇 종료
            case 128:
                performBotTerminate();
                break;
            default:
                break;
        }
    }


    private void performBotTerminate() {
    }


    private boolean updateLikeAckMessage(Chat msg) {
        boolean result = false;
        // msg.etc is the key of the pending like. When it is found, the originally liked message
        // is reloaded from the database and redrawn.
        Like like = LikeManager.getInstance().get(msg.etc);
        if (like != null) {
            Chat chat = DBManager.getInstance().getChatMessage(like.getUUID());
            mAdapter.updateItem(chat, true);
            result = true;
        }
        return result;
    }

    private void insertChatMessage(Chat chat) {
        // Items are unique by uuid. A repeated message updates the existing row instead of being
        // added a second time.
        if(!mAdapter.hasItem(chat.uuid))
            mAdapter.addItem(chat, true);
        else {
            // 이미 있는 메세지는 갱신
            mAdapter.updateItem(chat, false);
        }
    }

    private void onReceivedAckMessage(Chat msg) {
        if (msg != null) {
            // 좋아요 인 경우 처리
            updateLikeAckMessage(msg);
            // 받은 내용 업데이트
            mAdapter.updateAckMessage(msg);
            performWaitingMessage(msg);
        }
    }

    // 현재 방의 ack 를 받으면 해당 메세지 상태 갱신
    public void onReceivedNewAckMessage(String message) {
        if (message != null) {
            String uuid;
            String room;
            try {
                JSONObject jsonObj = new JSONObject(message);
                // In this payload, "content" holds the acknowledged message uuid. If "content" or
                // "room" is missing, the ack is ignored.
                uuid = jsonObj.getString("content");
                room = jsonObj.getString("room");
            } catch (JSONException e) {
                return;
            }

            if (isInRoom(room)) {
                Chat chat = DBManager.getInstance(getContext()).getChatMessage(uuid);
                if (chat != null)
                    mAdapter.updateAckMessage(chat);
            }
        }
    }

    private void onReceivedFakeMessage(Chat msg) {
        if (msg != null) {
            if (!TextUtils.isEmpty(msg.roomId) && msg.roomId.equals(mRoomID)) {
                // For these messages, content holds the uuid of an existing row. Only its etc is
                // replaced, and nothing happens if that row is not loaded.
                Chat newChat = mAdapter.getItem(msg.content);
                if (newChat != null) {
                    newChat.etc = msg.etc;
                    mAdapter.updateItem(newChat, true);
                }
            }
        }
    }

}
