package com.skplanet.ec2sdk.fragment.commMain;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.TalkPlusHtmlParser;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.DialogWindow.OnDialogClickListener;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerAnswerManager;
import com.skplanet.ec2sdk.manager.SellerAnswerManager.SellerAnswerCallback;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;
import com.skplanet.ec2sdk.thread.EventRunnable;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.chat.ChatParticipantView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.MessageInputView.MESSAGE_INPUT_VIEW_EVENT;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class ChatFragment extends Fragment implements OnClickListener, ChatContentsAdapter.OnMessageLongClickListener, StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback {
    public interface OnDetectScrollListener {
        void onDownScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onUpScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private OnDetectScrollListener mOnDetectScrollListener;

    interface ChatMigrationCallback {
        void onResult(boolean isSuccess);
    }

    private final String PART = "part";
    private final String ROOM_ID = "roomID";
    private final String SELLER = "seller";
    private final String PRODUCT_CODE = "productCode";
    private final String VIEW_MODE = "viewMode";
    private final String MEMBER_DATA = "memberData";
    private final String MEMBER_STATE = "memberState";
    private final String LOADING_CHAT_ROOM_INFO = "loding_chat_room_indo";
    private final String REQUEST_MESSAGE_COMPLETE = "request_message_complete";
    private final String ALLOW_WEEKDAY_TIME = "allow_weekday_time";
    private final String ALLOW_WEEKEND_TIME = "allow_weekend_time";
    private final String SERVER_SELLER_PROFILE = "server_Seller_profile";
    private final String FAQ_LIST = "faq_lise";
    private final String API_REQUEST = "api_request";
    private final String SHOW_APP_UPDATE_POPUP = "app_update_popup";
    private final String USE_CHAT_BOT = "use_chat_bot";

    /**
     * Static fields are shared by every instance of this fragment.
     */
    private static String sPart = "";
    private static String sRoomID = "";
    /**
     * This one static tag is shared by every instance, so a pause or resume covers all Picasso
     * requests tagged with it.
     */
    private static final Object scrollTag = new Object();

    private View mFragmentView;

    private MessageInputView mMessageInputView;
    private ListView mMessagesView;
    private QuickRepliesView mQuickRepliesView;
    private ChatParticipantView mChatParticipantView;
    private LinearLayout mNoticeView;
    private OverlapMenuView mOverlapMenuView;
    private EmoticonAttachView mEmoticonAttachView;
    private KeyboardManager mKeyboardManager;
    private DrawerLayout mDrawer;
    private View mProfileView;
    private View mTypingView;
    private TextView mNoticeTextView;
    private ProfileImageView mNoticeImageView;
    private Bitmap mNoticeViewProfile;
    private int mListFirstVisibleItem;
    private int mListTotalVisibleItemCount;
    private int mListVisibleItemCount;
    private View mMessageFooter;
    private View mNetworkErrorView;
    private EventRunnable mEventRunnable;
    private ChatContentsAdapter mAdapter;
    private Room mRoom;
    private ProductData mProdData;
    private ArrayList<Member> mMemberList;
    private String mCaptureFileName;

    private String mRoomID;
    private String mSellerName = null;
    private TalkPlusVideoView mVideoPopup;
    private ViewHeader mViewHeader;
    private FragmentChangedListener mChangedListener;
    private String mMallId = null;

    private String mPart;
    private View mAddBlockBtnView;
    private TimerTaskManager mTimerTaskManager = new TimerTaskManager();
    private ArrayList<Chat> mSendMessageQueue = new ArrayList<Chat>();
    private boolean mCreatedRoom = false;
    private String mViewMode = "chat";
    private String mServerSellerProfile = "";

    private String mWelcomeMessage;
    private String mWelcomeMessageOfftime;
    private String mWaitingMessage;
    private String mWaitingMessageUUID;
    private String mAllowWeekDayTime;
    private String mAllowWeekendTime;
    private String mAvgDeliDays;
    private String mConciergeBeginMessage;
    private String mSellCrdtSellerYn;
    private String mSeller;
    private String mBuyer;
    private String mBuddy;
    private boolean mIsFavor = false;
    private Boolean mIsHoliday = false;
    private String mRecentSellValue;
    private String mRecentSellTitle;
    private String mSellerPhoneNumber;
    private String mShareTitle;
    private String mShareMessage;
    private String mSellerProfileName = "";
    private boolean mApiRequest = false;
    private int mMemberState = 4;
    private boolean mIsShowAppUpdatePopup = false;
    private String mUseChatBot = "";

    private JSONArray mFaqList;

    /**
     * Integer keys in a HashMap; the lint hint suggesting a sparse array is suppressed.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> mServiceTimeMap = new HashMap<Integer, String>();

    private DrawerListener mDrawerListener = new DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) { }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            // The participant view is rebuilt on every slide callback, not only when the drawer
            // finishes opening.
            mChatParticipantView.update(mMemberList, mMemberState);
        }

        @Override
        public void onDrawerOpened(View drawerView) { }

        @Override
        public void onDrawerClosed(View drawerView) { }
    };

    /**
     * Which attach panel to show. ALL_HIDE and CLOSE_EMOTICON are requests to close panels, not
     * panels.
     */
    enum ATTACHVIEW {
        NONE,
        ATTACH_MENU,
        ATTACH_EMOTICON,
        ALL_HIDE,
        CLOSE_EMOTICON,
    }

    /**
     * Steps of the room setup chain, handled in mRequestCallback.
     */
    enum REQUEST {
        ROOM_INFO,
        SELLER_INFO,
        SELLER_OPTION,
        MESSAGE,
        CREATE,
        HOLIDAY,
        FINISH,
    }

    @Override
    public void onLongClick(View v) {
        Activity activity = getActivity();
        if (activity == null)
            return;

        // The long-pressed view's tag must be a Chat, or the cast throws.
        final Chat chat = (Chat) v.getTag();
        // Image messages get no menu at all.
        if (MessageType.from(chat.type).equals(MessageType.IMAGE))
            return;

        final ArrayList<String> menuList = new ArrayList<String>();

        // Text and structured template messages get copy, plus favorite registration for user type
        // "04". All other non-image types get only a file share.
        if (MessageType.from(chat.type).equals(MessageType.TEXT) || MessageType.from(chat.type).equals(MessageType.STRUCTURED_TEMPLATE)) {
            menuList.add(activity.getString(R.string.tp_copy));

            if (Conf.getUserType().equals("04"))
                menuList.add(activity.getString(R.string.tp_register_favorite_message));
            final MenuListDialog dialog = MenuListDialog.newInstance(getResources().getString(R.string.tp_chatfragment_message_text), menuList);
            dialog.show(getFragmentManager(), "MenuListDialog");
            dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void OnClick(String menuName) {
                    String content;
                    // The activity is checked again because the dialog callback may run after the
                    // fragment has left its activity.
                    Activity activity = getActivity();
                    if (activity == null)
                        return;

                    if (menuName.equals(activity.getString(R.string.tp_copy))){
                        ClipboardManager clipboard =(ClipboardManager)ChatFragment.this.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                        TalkPlusHtmlParser parser = new TalkPlusHtmlParser();
                        // The copy has the markup tags removed, while the share intent below sends
                        // the raw content.
                        String copy = parser.removeTag(chat.content);
                        // ClipData exists from API 11; older devices fall back to the plain text
                        // setter.
                        if (Build.VERSION.SDK_INT >= 11) {
                            ClipData clip = ClipData.newPlainText(null, copy);
                            clipboard.setPrimaryClip(clip);
                        } else
                            clipboard.setText(copy);
                    } else if (menuName.equals(activity.getString(R.string.tp_share))){
                        Intent it = new Intent(Intent.ACTION_SEND);
                        it.putExtra(Intent.EXTRA_TEXT, chat.content);
                        it.setType("text/plain");

                        content = ChatFragment.this.getResources().getString(R.string.tp_chatfragment_message_share);

                        startActivity(Intent.createChooser(it, content));

                    } else if (menuName.equals(activity.getString(R.string.tp_register_favorite_message))) {
                        SellerAnswerManager.getInstance(ChatFragment.this.getContext()).answerAdd(chat.content, new SellerAnswerCallback() {

                            @Override
                            public void onSuccess(Object... params) {
                                showToast(R.string.tp_chatfragment_favorite_answer_regist_complets);
                            }

                            @Override
                            public void onError(Object... params) {
                                // The first error parameter is assumed to be a String message.
                                String error = (String) params[0];
                                ArrayList<String> msgs = new ArrayList<String>();
                                msgs.add(error);
                                final DialogWindow dialog = DialogWindow.newInstance(0, msgs, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                                dialog.setOnDialogClickListener(new OnDialogClickListener() {
                                    @Override
                                    public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show(getFragmentManager(), "alert");
                            }
                        });
                    }

                    // The dialog is dismissed after any item, including names no branch matches.
                    dialog.dismiss();
                }
            });
        }
        else {
            menuList.add(getResources().getString(R.string.tp_chatfragment_message_share));
            final MenuListDialog dialog = MenuListDialog.newInstance(getResources().getString(R.string.tp_chatfragment_message_text), menuList);
            dialog.show(getFragmentManager(), "MenuListDialog");
            dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                @Override
                public void OnClick(String menuName) {
                    // the file must be in the disk cache or, failing that, in the thumbnail cache
                    String filePath = FileUtils.getDiskCacheDir(chat.content);
                    File file = new File(filePath);
                    // The disk cache entry keyed by the content is tried first, then the thumbnail
                    // cache keyed by filepath. An empty filepath or a missing thumbnail ends with
                    // a toast.
                    if (!file.exists()) {
                        if (TextUtils.isEmpty(chat.filepath)) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.tp_chatfragment_file_empty_alert), Toast.LENGTH_LONG).show();
                            return;
                        }
                        filePath = FileUtils.getThumbCacheDir(chat.filepath);
                        File thumbFile = new File(filePath);
                        if (!thumbFile.exists()) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.tp_chatfragment_file_empty_alert), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent it = new Intent(Intent.ACTION_SEND);
                    // The shared path is the temp directory plus the content with every slash
                    // removed, so "a/b.jpg" becomes "ab.jpg" there.
                    String targetPath = FileUtils.getExternalStorageTempPath() + chat.content.replace("/", "");
                    Uri uri = Uri.parse("file://" + targetPath);
                    it.setType("image/*");
                    it.putExtra(Intent.EXTRA_STREAM, uri);

                    startActivity(Intent.createChooser(it, getResources().getString(R.string.tp_chatfragment_message_share)));

                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void onEvent(MESSAGE_INPUT_VIEW_EVENT event, Object... params) { //각각의 이벤트 액션 처리
        if (event == MessageInputView.MESSAGE_INPUT_VIEW_EVENT.SEND) {
            String inputMessage = (String) params[0];
            if (TextUtils.isEmpty(inputMessage))
                return;

            // The filter applies only in seller rooms. A rejected message is dropped whole, before
            // any view state changes.
            if (Conf.getPart(mPart) == Conf.e_part.seller_room && !performFilter(inputMessage))
                return;

            // The overlap view and typing indicator are cleared even when the member check below
            // refuses the send.
            hideOverlapView();

            removeTyping();

            if (!hasMember()) {
                showToast(R.string.tp_room_fragment_layout_empty_list);
                return;
            }

            requestGAEvent("message_input", "send");

            // The input is split by the emoticon manager with a limit of 100, and each piece goes
            // out as its own message, in order.
            List<String> messages = EmoticonManager.getInstance(Conf.getMainContext()).splitMessage(inputMessage, 100);

            for (String message : messages) {
                sendTextMessage(message);
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.EMOTICON) { //이모티콘 버튼
            requestGAEvent("message_input", "emoticon");

            hideOverlapView();

            // The emoticon button toggles: if the emoticon view was open it is only closed,
            // otherwise the keyboard closes and the view opens.
            if (!hideEmoticonView()) {
                closeKeyboard();
                setShowAttachView(ATTACHVIEW.ATTACH_EMOTICON);
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.ATTACH) {
            requestGAEvent("message_input", "chatplus");

            // If an overlap view was open, this press only closes it. Otherwise the attach menu
            // opens once the keyboard reports a visibility change.
            if (!hideOverlapView()) {
                closeKeyboard(new KeyboardManager.OnKeyboardVisibilityListener() {
                    @Override
                    public void onChanged(boolean visibility) {
                        setShowAttachView(ATTACHVIEW.ATTACH_MENU);
                    }
                });
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.UNBLOCK) { //차단해제 버튼
            requestMemberBlockRemove();
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.FAQ) { //빠른 답장 버튼
            // A second press hides the quick replies; showing them also scrolls the list to the
            // bottom.
            if (mQuickRepliesView.visibility() == View.GONE) {
                mQuickRepliesView.show();
                scrollToBottom();
            }
            else {
                mQuickRepliesView.hide();
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.TOUCH_INPUT) { //텍스트에디트 터치
            setShowAttachView(ATTACHVIEW.NONE);
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.KEYBOARD_CLOSE) { //키보드 닫기
            // Closing dismisses an open attach view first, and the keyboard only when no attach
            // view is shown.
            if (isShowAttachView())
                setShowAttachView(ATTACHVIEW.ALL_HIDE);
            else
                closeKeyboard();
        }

    }

    Handler mHandler = new MessageHandler(this);

    private boolean mLoading = false;
    private boolean mScrolling = false;

    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        private int oldFirstVisibleItem;

        private void onDetectedListScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            mListFirstVisibleItem = firstVisibleItem;
            mListVisibleItemCount = visibleItemCount;
            mListTotalVisibleItemCount = totalItemCount;

            // reached the bottom: drop the new message notice
            if (totalItemCount == firstVisibleItem + visibleItemCount) {
                if (mNoticeView.getVisibility() == View.VISIBLE) {
                    mNoticeView.setVisibility(View.GONE);
                    mNoticeTextView.setText("");
                    // Read completion is reported only when a visible notice is dismissed, not on
                    // every arrival at the bottom.
                    readComplete();
                }
                // The notice bitmap is recycled once and then set to null, so a recycled bitmap is
                // never drawn or recycled again.
                if (mNoticeViewProfile != null && !mNoticeViewProfile.isRecycled()) {
                    mNoticeViewProfile.recycle();
                    mNoticeViewProfile = null;
                }
            }

            // Fires only when moving down (the first visible index grew) and within 10 rows of the
            // end. With 50 rows, 5 visible and the first at 35, 50 <= 35 + 5 + 10 holds and it
            // fires.
            if (totalItemCount <= firstVisibleItem + visibleItemCount + 10 && oldFirstVisibleItem < firstVisibleItem) {
                mOnDetectScrollListener.onDownScrolling(firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Fires only when moving up (the first visible index shrank) and the first visible row
            // is at index 10 or less. A null mOnDetectScrollListener would throw here and in the
            // down branch.
            if (firstVisibleItem - 10 <= 0 && oldFirstVisibleItem > firstVisibleItem) {
                mOnDetectScrollListener.onUpScrolling(firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // The old index is kept between calls, so the next call compares against the last
            // position that actually changed.
            if (oldFirstVisibleItem != firstVisibleItem) {
                oldFirstVisibleItem = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    mScrolling = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    mScrolling = true;
                    break;
                default:
                    break;
            }

            // pause image loading while flinging
            Picasso picasso = Picasso.with(view.getContext());
            // Only FLING pauses image loading. Touch scrolling resumes it like IDLE does, so
            // images still load under a finger drag.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                picasso.pauseTag(scrollTag);
            } else {
                picasso.resumeTag(scrollTag);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Nothing is recorded while the list is empty or loading, so the stored positions keep
            // their last values during a load.
            if (totalItemCount != 0 && !mLoading) {
                onDetectedListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private Boolean mNetworkStatus = true;

    /**
     * A failed migration does nothing. On success the room version is stored as 1 before the chat
     * data is reloaded from it.
     */
    ChatMigrationCallback mChatMigrationCallback = new ChatMigrationCallback() {
        @Override
        public void onResult(final boolean isSuccess) {
            if (isSuccess) {
                RoomManager.getInstance(Conf.getMainContext()).updateRoomVersion(mRoomID, 1);
                loadChatData();
            }
        }
    };

    public interface RequestCallBack{
        public void onResult(REQUEST request, boolean success);
    };

    /**
     * The requests form a chain. SELLER_INFO leads to ROOM_INFO, which starts CREATE,
     * SELLER_OPTION, the FAQ list and the screen log. SELLER_OPTION leads to HOLIDAY, then
     * MESSAGE. Only SELLER_OPTION reads the success flag; every other step moves on even after a
     * failure.
     */
    private RequestCallBack mRequestCallback = new RequestCallBack() {
        @Override
        public void onResult(REQUEST request, boolean success) {
            switch (request) {
                case SELLER_INFO:
                    request(REQUEST.ROOM_INFO);
                    break;
                case ROOM_INFO:
                    request(REQUEST.CREATE);
                    request(REQUEST.SELLER_OPTION);
                    requestFaqList();
                    requestGAScreen();
                    break;
                case SELLER_OPTION:
                    toggleProfileView(success, false);
                    request(REQUEST.HOLIDAY);
                    break;
                case HOLIDAY:
                    updateInputView();
                    request(REQUEST.MESSAGE);
                    break;
                case MESSAGE:
                    sendShareMessage();
                    // Set only at the end of the chain, after any share message has been sent.
                    mApiRequest = true;
                    break;
            }
        }
    };

    /**
     * volatile makes a write to these flags from one thread visible to reads from other threads.
     */
    private volatile boolean loadingChatRoomInfo = false;
    private volatile boolean mRequestCreateApi = false;
}
