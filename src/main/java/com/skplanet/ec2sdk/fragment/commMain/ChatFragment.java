/*
 * Runs a single chat room screen. It reads its room, part and seller from arguments or saved
 * state, builds the message list, input bar and side panels, and keeps them in step with the local
 * room cache, the server and socket events. After the view is created it loads cached data,
 * registers for socket events and, once the session is verified, runs a request chain driven by
 * mRequestCallback: seller info, room info, bot room creation, seller options and FAQ, holidays,
 * then messages. Every outgoing message passes through sendMessageDelay, which holds it until a
 * room exists and then posts a MessageRunnable that stores it and hands it to the host's
 * FragmentChangedListener. Socket events are queued on an EventRunnable and applied to the
 * ChatContentsAdapter, while the static room id and part let other code call isInRoom.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View.OnClickListener;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.loopj.android.http.RequestParams;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ChatShareProductActivity;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.CouponActivity;
import com.skplanet.ec2sdk.activity.GalleryActivity;
import com.skplanet.ec2sdk.activity.GifViewerActivity;
import com.skplanet.ec2sdk.activity.OrderCheckActivity;
import com.skplanet.ec2sdk.activity.PhotoViewerActivity;
import com.skplanet.ec2sdk.activity.RecommendProductActivity;
import com.skplanet.ec2sdk.activity.RegistFavoriteAnswerActivity;
import com.skplanet.ec2sdk.activity.SellerProfileActivity;
import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.activity.TalkPlusWebViewActivity;
import com.skplanet.ec2sdk.activity.VideoActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewProperty;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.bot.TalkPlusHtmlParser;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.ImgInfo;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.Like;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.SellerOption;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.CouponAlertDialog;
import com.skplanet.ec2sdk.dialog.CouponDetailDialog;
import com.skplanet.ec2sdk.dialog.DialogWindow.OnDialogClickListener;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.dialog.ProfileDialog;
import com.skplanet.ec2sdk.fileManager.ChatProgressManager;
import com.skplanet.ec2sdk.manager.DownloadManager;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.LikeManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerAnswerManager.SellerAnswerCallback;
import com.skplanet.ec2sdk.manager.SellerAnswerManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.thread.EventRunnable;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.HttpUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.chat.ChatParticipantView;
import com.skplanet.ec2sdk.view.chat.MessageInputParam;
import com.skplanet.ec2sdk.view.chat.MessageInputView.MESSAGE_INPUT_VIEW_EVENT;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.gallery.galleryData.AlbumData;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItem;
import com.skplanet.ec2sdk.view.gallery.galleryData.GalleryItemList;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import com.squareup.picasso.Picasso;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.security.InvalidParameterException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one room, identified by mRoomID and typed by mPart. It handles room-menu actions
 * such as alarm, block, leave and report, plus profiles, favorites, FAQ quick replies, camera
 * capture and the attach panels.
 *
 * Chat room screen. It handles the message list, the input bar, coupon and order bubbles and
 * socket events. The static callbacks it installs are cleared again in onDestroyView.
 */
public class ChatFragment extends Fragment implements OnClickListener, ChatContentsAdapter.OnMessageLongClickListener, StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback {
    /**
     * Callbacks raised by mListScrollListener when the list nears either end. loadChatData
     * installs one that starts FetchData to page more messages in.
     */
    public interface OnDetectScrollListener {
        void onDownScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
        void onUpScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    /**
     * Set through setOnDetectScrollListener in loadChatData. The scroll listener calls it without
     * a null check, so it must be installed before the list can report movement toward either end.
     */
    private OnDetectScrollListener mOnDetectScrollListener;

    /**
     * Reports whether the local message migration for this room succeeded. onUpgrade feeds it the
     * result of performMigration.
     */
    interface ChatMigrationCallback {
        void onResult(boolean isSuccess);
    }

    /**
     * Bundle keys for saved state. onSaveInstanceState and onCreate write the same text as
     * literals instead of using these constants, so renaming a key means changing all three
     * places.
     */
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
     * Static copies kept by setPart and setRoomID so that the static isInRoom and getRoomID can
     * answer without a fragment instance. initState blanks them when the view is destroyed.
     */
    private static String sPart = "";
    private static String sRoomID = "";
    /**
     * Tag object passed to Picasso pauseTag and resumeTag from the scroll listener.
     */
    private static final Object scrollTag = new Object();

    /**
     * Inflated only on the first onCreateView call and returned again on later calls, so the same
     * view tree, footer, keyboard manager and event runnable are reused when the view is
     * recreated.
     */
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
    /**
     * Avatar bitmap for the new-message banner. The scroll listener recycles it and drops the
     * reference once the list reaches the bottom.
     */
    private Bitmap mNoticeViewProfile;
    /**
     * These three values are cached from the last onScroll call and are read by isScrollBottom.
     * They do not change while mLoading is true.
     */
    private int mListFirstVisibleItem;
    private int mListTotalVisibleItemCount;
    private int mListVisibleItemCount;
    /**
     * List footer built in onCreateView. It hosts the typing indicator stub and the quick replies
     * stub, so both rows always sit below the last message.
     */
    private View mMessageFooter;
    private View mNetworkErrorView;
    /**
     * Queue for socket event work. Each task carries a tag such as "chat", "Ack" or "typing", so
     * received events run in order on this queue instead of directly inside onSocketEvent.
     */
    private EventRunnable mEventRunnable;
    private ChatContentsAdapter mAdapter;
    private Room mRoom;
    /**
     * Product passed in the arguments. Its product number drives isNewProduct, the product message
     * sent on room creation, bot room lookup and checkUseBot.
     */
    private ProductData mProdData;
    /**
     * Members displayed for the room. It comes from the "invite" argument at first and from the
     * room once updateMember runs. When it is empty, onEvent refuses to send.
     */
    private ArrayList<Member> mMemberList;
    /**
     * Absolute path of the file created by createImageFile. Request code 2 in onActivityResult
     * sends the image from this path.
     */
    private String mCaptureFileName;

    private String mRoomID;
    private String mSellerName = null;
    private TalkPlusVideoView mVideoPopup;
    private ViewHeader mViewHeader;
    private FragmentChangedListener mChangedListener;
    /**
     * Mini mall id copied from seller info in updateSeller. It is used by the home button and by
     * the favorite add and remove calls.
     */
    private String mMallId = null;

    /**
     * Room type code tested through the Conf predicates (seller, operator, bot, buddy, group).
     * This class itself assigns "SB", "O" and "OB" in updateSeller and initBundle.
     */
    private String mPart;
    private View mAddBlockBtnView;
    /**
     * Holds named timers: "#BotIndicatorDelayTimer#" for the typing indicator and
     * "#NetworkErrorTimer#" for the delayed error view. onDestroyView removes them all.
     */
    private TimerTaskManager mTimerTaskManager = new TimerTaskManager();
    /**
     * Outgoing messages waiting for a room. sendMessageDelay appends to it or inserts at the
     * front, and drains it only once createRoom reports nothing pending.
     */
    private ArrayList<Chat> mSendMessageQueue = new ArrayList<Chat>();
    /**
     * Result of the last loadRoomInfo. False means no usable room exists yet, so the next send
     * first calls createRoom.
     */
    private boolean mCreatedRoom = false;
    private String mViewMode = "chat";
    /**
     * Cache for the seller avatar URL used by getServerSellerProfile. It is saved across
     * recreation.
     */
    private String mServerSellerProfile = "";

    private String mWelcomeMessage;
    private String mWelcomeMessageOfftime;
    private String mWaitingMessage;
    /**
     * Uuid of the category choice sent by performClickCategoryMsg. When that message is acked,
     * performWaitingMessage adds mWaitingMessage once and clears both fields.
     */
    private String mWaitingMessageUUID;
    private String mAllowWeekDayTime;
    private String mAllowWeekendTime;
    private String mAvgDeliDays;
    private String mConciergeBeginMessage;
    private String mSellCrdtSellerYn;
    /**
     * Seller number as stored by setSellerID: positive input is negated, so readers that need the
     * plain number pass it through StringUtils.makePositiveNum.
     */
    private String mSeller;
    private String mBuyer;
    private String mBuddy;
    private boolean mIsFavor = false;
    /**
     * Filled from the holiday API. isServiceTime uses it to switch a weekday to the holiday
     * schedule.
     */
    private Boolean mIsHoliday = false;
    private String mRecentSellValue;
    private String mRecentSellTitle;
    private String mSellerPhoneNumber;
    private String mShareTitle;
    private String mShareMessage;
    private String mSellerProfileName = "";
    /**
     * Guards performApiRequest so the request chain starts once. It is set true at the start and
     * again when MESSAGE finishes, and reset to false on reconnect and on socket events 201 and
     * 209 so the chain runs again.
     */
    private boolean mApiRequest = false;
    /**
     * Member state bit field read from RoomManager. Bits 0x01, 0x02 and 0x20 are tested by
     * isBlock, isBlocked and isAlarm. The value also goes to ChatParticipantView.
     */
    private int mMemberState = 4;
    private boolean mIsShowAppUpdatePopup = false;
    private String mUseChatBot = "";

    /**
     * FAQ entries that passed Faq.parse, or null before the FAQ request and after a failed
     * restore. hasFaq treats null as empty.
     */
    private JSONArray mFaqList;

    /**
     * Maps a day-of-week number to a "begin-end" service time string from SellerOption. An empty
     * map makes isServiceTime always true.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, String> mServiceTimeMap = new HashMap<Integer, String>();

    /**
     * Refreshes the participant view on every drawer slide, so the member list and state are
     * current while the drawer is opening.
     */
    private DrawerListener mDrawerListener = new DrawerListener() {
        @Override
        public void onDrawerStateChanged(int newState) { }

        @Override
        public void onDrawerSlide(View drawerView, float slideOffset) {
            mChatParticipantView.update(mMemberList, mMemberState);
        }

        @Override
        public void onDrawerOpened(View drawerView) { }

        @Override
        public void onDrawerClosed(View drawerView) { }
    };

    /**
     * Panel states requested from setShowAttachView: NONE closes the menu and emoticons, ALL_HIDE
     * also closes the keyboard, CLOSE_EMOTICON hides only the emoticon panel.
     */
    enum ATTACHVIEW {
        NONE,
        ATTACH_MENU,
        ATTACH_EMOTICON,
        ALL_HIDE,
        CLOSE_EMOTICON,
    }

    /**
     * Steps of the startup request chain. mRequestCallback picks the next step from the step that
     * just finished.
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
        // The dialog needs a live activity for strings and the fragment manager, so a long click
        // after detaching does nothing.
        Activity activity = getActivity();
        if (activity == null)
            return;

        // The adapter stores the Chat in the view tag. Image messages get no menu.
        final Chat chat = (Chat) v.getTag();
        if (MessageType.from(chat.type).equals(MessageType.IMAGE))
            return;

        final ArrayList<String> menuList = new ArrayList<String>();

        // Text and structured template messages offer copy. Users of type "04" can also save the
        // text as a favorite answer.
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
                    Activity activity = getActivity();
                    if (activity == null)
                        return;

                    // Copying strips markup with TalkPlusHtmlParser first, so a tagged message is
                    // copied as plain text. API 11 and later use ClipData, older devices the
                    // deprecated setText.
                    if (menuName.equals(activity.getString(R.string.tp_copy))){
                        ClipboardManager clipboard =(ClipboardManager)ChatFragment.this.getContext().getSystemService(Activity.CLIPBOARD_SERVICE);
                        TalkPlusHtmlParser parser = new TalkPlusHtmlParser();
                        String copy = parser.removeTag(chat.content);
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
                        // Saves the message text as a favorite answer. On error, the first
                        // callback parameter is shown as the dialog message.
                        SellerAnswerManager.getInstance(ChatFragment.this.getContext()).answerAdd(chat.content, new SellerAnswerCallback() {

                            @Override
                            public void onSuccess(Object... params) {
                                showToast(R.string.tp_chatfragment_favorite_answer_regist_complets);
                            }

                            @Override
                            public void onError(Object... params) {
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

                    // Dismisses the menu after any choice, including choices that open another
                    // dialog or activity.
                    dialog.dismiss();
                }
            });
        }
        else {
            // Messages of any other type (neither text, structured nor image) get a single share
            // item that sends a cached file.
            menuList.add(getResources().getString(R.string.tp_chatfragment_message_share));
            final MenuListDialog dialog = MenuListDialog.newInstance(getResources().getString(R.string.tp_chatfragment_message_text), menuList);
            dialog.show(getFragmentManager(), "MenuListDialog");
            dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                @Override
                public void OnClick(String menuName) {
                    // the file must be in the disk cache or, failing that, in the thumbnail cache
                    String filePath = FileUtils.getDiskCacheDir(chat.content);
                    File file = new File(filePath);
                    if (!file.exists()) {
                        if (TextUtils.isEmpty(chat.filepath)) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.tp_chatfragment_file_empty_alert), Toast.LENGTH_LONG).show();
                            return;
                        }
                        // If the disk cache file is missing, the thumbnail cache for chat.filepath
                        // is tried. A toast stops the share when filepath is empty or the
                        // thumbnail is missing too.
                        filePath = FileUtils.getThumbCacheDir(chat.filepath);
                        File thumbFile = new File(filePath);
                        if (!thumbFile.exists()) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.tp_chatfragment_file_empty_alert), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    Intent it = new Intent(Intent.ACTION_SEND);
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
        // SEND carries the typed text in params[0]. Empty text is ignored before any filtering or
        // UI change.
        if (event == MessageInputView.MESSAGE_INPUT_VIEW_EVENT.SEND) {
            String inputMessage = (String) params[0];
            if (TextUtils.isEmpty(inputMessage))
                return;

            // Only rooms whose part maps to seller_room run the regex filters. A match shows the
            // filter dialog and nothing is sent.
            if (Conf.getPart(mPart) == Conf.e_part.seller_room && !performFilter(inputMessage))
                return;

            hideOverlapView();

            removeTyping();

            // Sending needs at least one displayed member. Otherwise a toast explains the empty
            // list and the text is not sent.
            if (!hasMember()) {
                showToast(R.string.tp_room_fragment_layout_empty_list);
                return;
            }

            requestGAEvent("message_input", "send");

            // The input is split with the limit 100 and each piece is sent as its own TEXT message
            // with its own uuid. One long input therefore produces several bubbles in order.
            List<String> messages = EmoticonManager.getInstance(Conf.getMainContext()).splitMessage(inputMessage, 100);

            for (String message : messages) {
                sendTextMessage(message);
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.EMOTICON) { //이모티콘 버튼
            requestGAEvent("message_input", "emoticon");

            hideOverlapView();

            // hideEmoticonView returns true when it closed the panel, so a second press on the
            // emoticon button just closes it. Otherwise the keyboard is closed and the emoticon
            // panel opened.
            if (!hideEmoticonView()) {
                closeKeyboard();
                setShowAttachView(ATTACHVIEW.ATTACH_EMOTICON);
            }
        }
        else if (event == MESSAGE_INPUT_VIEW_EVENT.ATTACH) {
            requestGAEvent("message_input", "chatplus");

            // If the overlap menu was open, this press only closes it. Otherwise the menu opens
            // after the keyboard reports it has closed, so the two do not fight for space.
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
            // Toggles the quick replies row. Showing it also scrolls so the row in the footer
            // comes into view.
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
            // With an attach panel open, the keyboard-close event hides every panel (ALL_HIDE also
            // closes the keyboard). With no panel open, it just closes the keyboard.
            if (isShowAttachView())
                setShowAttachView(ATTACHVIEW.ALL_HIDE);
            else
                closeKeyboard();
        }

    }

    /**
     * Main thread handler with a weak reference to this fragment. It handles typing timeouts,
     * fling stop, the network error view, prepared images and delayed queue flushes.
     */
    Handler mHandler = new MessageHandler(this);

    /**
     * True while a FetchData task is running. onScroll ignores events meanwhile, so inserting
     * pages does not trigger further fetches or banner changes.
     */
    private boolean mLoading = false;
    /**
     * True during touch scrolling and flinging. Paging in the detect-scroll listener and endFling
     * act only while it is set.
     */
    private boolean mScrolling = false;

    private AbsListView.OnScrollListener mListScrollListener = new AbsListView.OnScrollListener() {
        // First visible row at the previous callback. Comparing it with the current row gives the
        // scroll direction for the paging callbacks.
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
                    readComplete();
                }
                // The banner avatar bitmap is released at the bottom whether or not the banner was
                // showing.
                if (mNoticeViewProfile != null && !mNoticeViewProfile.isRecycled()) {
                    mNoticeViewProfile.recycle();
                    mNoticeViewProfile = null;
                }
            }

            // Fires when the view is within 10 rows of the end and moved down. For example, with
            // 60 rows, first 45 and 6 visible, 60 <= 61 holds, and so does old first 44 < 45.
            if (totalItemCount <= firstVisibleItem + visibleItemCount + 10 && oldFirstVisibleItem < firstVisibleItem) {
                mOnDetectScrollListener.onDownScrolling(firstVisibleItem, visibleItemCount, totalItemCount);
            }

            // Fires when the first visible row is 10 or less and the list moved up. For example,
            // first 8 after old first 9 qualifies.
            if (firstVisibleItem - 10 <= 0 && oldFirstVisibleItem > firstVisibleItem) {
                mOnDetectScrollListener.onUpScrolling(firstVisibleItem, visibleItemCount, totalItemCount);
            }

            if (oldFirstVisibleItem != firstVisibleItem) {
                oldFirstVisibleItem = firstVisibleItem;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // Idle clears mScrolling. Touch scroll and fling set it, so paging and
                    // endFling run only during user-driven movement.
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
            // Only flinging pauses loading. Touch scrolling resumes it, the same as idle.
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                picasso.pauseTag(scrollTag);
            } else {
                picasso.resumeTag(scrollTag);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A list with no rows (total 0) or a list being paged by FetchData does not update the
            // cached metrics or raise paging callbacks.
            if (totalItemCount != 0 && !mLoading) {
                onDetectedListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    private Boolean mNetworkStatus = true;

    /**
     * On a successful migration, stores room version 1 so isMigration no longer asks for it, then
     * rebuilds the adapter from the migrated data.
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
     * Runs the startup chain. SELLER_INFO is followed by ROOM_INFO, which starts CREATE,
     * SELLER_OPTION, the FAQ list and screen tracking. SELLER_OPTION then starts HOLIDAY, which
     * starts MESSAGE. Most steps go on whether the previous one succeeded or not.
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
                    // The option result is passed as readOnly. When options failed,
                    // toggleProfileView calls itself once more with readOnly true and refreshes
                    // the title.
                    toggleProfileView(success, false);
                    request(REQUEST.HOLIDAY);
                    break;
                case HOLIDAY:
                    // Holiday data is in by now, so the input view's etiquette state, which
                    // depends on isServiceTime, is rebuilt before messages load.
                    updateInputView();
                    request(REQUEST.MESSAGE);
                    break;
                case MESSAGE:
                    // The share message from the arguments is sent only after messages have
                    // loaded. mApiRequest stays true so the chain does not start again until
                    // reset.
                    sendShareMessage();
                    mApiRequest = true;
                    break;
            }
        }
    };

    /**
     * Set by requestRoomInfo and restored from saved state. request passes it as the delay flag
     * for ROOM_INFO and as forceLoad for MESSAGE. When true, requestRoomInfo reports failure
     * without calling the server.
     */
    private volatile boolean loadingChatRoomInfo = false;
    /**
     * True while a room create call is in flight. requestMessage returns early and createRoom does
     * not send a second create.
     */
    private volatile boolean mRequestCreateApi = false;

    private Boolean hideProfileView() {
        // Returns whether the panel was open, so onBackPressed can treat the press as used.
        // Closing it also refreshes the title's open or close icon.
        Boolean isOpend = false;
        if (mProfileView != null && mProfileView.getVisibility() == View.VISIBLE) {
            mProfileView.setVisibility(View.GONE);
            mProfileView.destroyDrawingCache();
            updateTitle();
            isOpend = true;
        }

        return isOpend;
    }

    private Boolean      hideEmoticonView() {
        // Returns true only when it actually closed the emoticon panel. Callers use that to tell a
        // toggle from an open.
        if (mEmoticonAttachView.getVisibility() == View.VISIBLE) {
            setShowAttachView(ATTACHVIEW.NONE);
            return true;
        }
        return false;
    }

    private Boolean   hideOverlapView() {
        // Same contract for the overlap attach menu: true means this call closed it.
        if (mOverlapMenuView.getVisibility() == View.VISIBLE) {
            setShowAttachView(ATTACHVIEW.NONE);
            return true;
        }
        return false;
    }

    private boolean performFilter(String inputMessage) {

        // Each filter value from Conf is wrapped as "^.*" + regex + ".*$", so a match anywhere in
        // the text counts. For example, the value "abc" blocks "xxabcxx". The first matching
        // filter shows the warning dialog and returns false.
        Map<String, String> mapFilter = Conf.getFilter();
        for (Map.Entry<String, String> filter : mapFilter.entrySet()) {
            String regex = filter.getValue();

            // A filter value that is not a valid regex makes Pattern.compile throw
            // PatternSyntaxException, which this method does not catch.
            Pattern pattern = Pattern.compile( "^.*" + regex + ".*$");

            if (pattern.matcher(inputMessage).matches()) {
                ArrayList<String> strings = new ArrayList<>();
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_1));
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_2));
                strings.add(getResources().getString(R.string.tp_chatfragment_filter_alert_3));

                final DialogWindow dialog = DialogWindow.newInstance(R.drawable.tp_ic_error, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_first, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                    @Override
                    public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "InfoDialog");
                return false;
            }
        }

        // True means no filter matched and the message may be sent.
        return true;
    }

    @Override
    public void onAction(StructuredViewAction.ActionMode type, Object value, String option) {

        // Dispatches actions from structured bubbles and quick replies. Each case reads its own
        // keys from the JSON value and ignores values of other shapes.
        switch (type) {
            case postback:
            case postback_input:
                // postback and postback_input send the object back as a template. Its "txt", if
                // present, becomes the visible bubble text. Without txt the message is sent as a
                // setting template that is not added to the list.
                if (value instanceof JSONObject) {
                    JSONObject object =(JSONObject)value;
                    String content = "";

                    try {
                        if (object.has("txt"))
                            content = object.getString("txt");
                    } catch (JSONException e) {}

                    mMessageInputView.update(null);
                    if (type == StructuredViewAction.ActionMode.postback_input) {
                        sendPostBackMessage(StructuredViewTemplate.postbackInput(object), content, "");
                    } else {
                        sendPostBackMessage(StructuredViewTemplate.postback(object), content, "");
                    }
                }
                break;
            case send_message:
                // Outside service time, send_message shows the etiquette dialog (only operator
                // rooms get one) and sends nothing.
                if (!isServiceTime()) {
                    showEtiquetteDialog();
                    return;
                }
                try {
                    JSONObject valueData =(JSONObject)value;

                    // The payload may be wrapped in a "value" object. Both shapes are accepted.
                    if(valueData.has("value"))
                        valueData =valueData.getJSONObject("value");

                    //cinfo
                    if (valueData.has("c_info")) {
                        // A "c_info" entry marks a category choice. The bubble uuid, text,
                        // category number and name go to performClickCategoryMsg, which replaces
                        // the menu bubble and sends the choice.
                        int categoryNo = -1;
                        if(valueData.has("c_info"))
                            categoryNo = Integer.parseInt(valueData.getString("c_info"));

                        String message = "";
                        if(valueData.has("txt"))
                            message = valueData.getString("txt");

                        String categoryName = "";
                        if(valueData.has("category_name"))
                            categoryName = valueData.getString("category_name");


                        performClickCategoryMsg(valueData.has("uuid") ? valueData.getString("uuid") : "", message, categoryNo, categoryName);
                    } else {
                        String    message = "";
                        if(valueData.has("txt"))
                            message = valueData.getString("txt");

                        // Without c_info this is a plain text send, skipped when txt is missing or
                        // empty.
                        if (!TextUtils.isEmpty(message)) {
                            mMessageInputView.update(null);
                            sendTextMessage(message);
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                break;
            // send_message_new sends the "txt" directly. It skips the service time check and does
            // not unwrap a nested "value".
            case send_message_new:
                try {
                    JSONObject valueData =(JSONObject)value;
                    String    message = "";
                    if(valueData.has("txt"))
                        message = valueData.getString("txt");
                    mMessageInputView.update(null);

                    if (!TextUtils.isEmpty(message)) {
                        sendTextMessage(message);
                    }
                } catch (JSONException e) { e.printStackTrace(); }

                break;
            case web_url:
            {
                // Opens TalkPlusWebViewActivity with the url, margins and room id. Its result
                // comes back under request code 8, handled in onActivityResult.
                if (value instanceof JSONObject) {
                    JSONObject object  =(JSONObject)value;
                    Intent     intent =new Intent(Conf.getMainContext(), TalkPlusWebViewActivity.class);

                    try {
                        JSONObject target =object;

                        if (object.has("value")) {
                            target =object.getJSONObject("value");
                        }

                        intent.putExtra("url", target.getString("url"));

                        // 레이아웃
                        String    margin  = target.has("margin") ? target.getString("margin") : "0%;0%;0%;0%";
                        intent.putExtra("margin", margin);
                        intent.putExtra("transparent", "false");
                        intent.putExtra("roomId", mRoomID);

                        String title ="";
                        if (target.has("titlebar")) {
                            // "titlebar" may be a plain string or an object with "text". An empty
                            // title adds no extra and skips the slide animation below.
                            Object titlebar =target.get("titlebar");
                            if (titlebar instanceof String) {
                                title =(String)titlebar;
                            } else if (titlebar instanceof JSONObject) {
                                JSONObject data =(JSONObject)titlebar;
                                title = data.has("text") ? data.getString("text") : "";
                            }

                            if (!TextUtils.isEmpty(title)) {
                                intent.putExtra("title", title);
                            }
                        }



                        startActivityForResult(intent, 8);

                        if (!TextUtils.isEmpty(title)) {
                            getActivity().overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_left_to_right);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;
            }

            case delete_message:
                if (value instanceof JSONObject) {
                    JSONObject jsonObject =(JSONObject)value;

                    try {
                        // Removes the message with the given uuid from both the database and the
                        // list. A missing uuid passes an empty string, which deleteChatContent
                        // ignores.
                        deleteChatContent(jsonObject.has("uuid") ? jsonObject.getString("uuid") : "");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case typing:
                if (value instanceof JSONObject) {
                    try{
                        JSONObject  jsonObject  =(JSONObject)value;
                        // "action" defaults to "on". Only "on" shows the bot typing indicator; any
                        // other value leaves it as is.
                        String      action      =jsonObject.has("action") ? jsonObject.getString("action") : "on";

                        Boolean     isTyping    =action.equals("on") ? true : false;

                        if (isTyping)
                            addTyping();
                    }
                    catch(JSONException e){ e.printStackTrace(); }
                }
                break;
            case local_message:
            {
                // Adds up to two local bubbles (title, then text) that are never sent.
                // "position":"l" writes them as the opponent, anything else as the current user.
                // Empty parts are skipped.
                JSONObject data =(JSONObject)value;
                try {
                    String writer   =Conf.getUserID();
                    if (data.has("position") && data.getString("position").equals("l"))
                        writer =getOpponent();
                    String title    =data.has("title") ? data.getString("title") : "";
                    String text     =data.has("txt") ? data.getString("txt") : "";
                    performTextLocalMessage(writer, title);
                    performTextLocalMessage(writer, text);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case product_detail:
                // Opens product detail from the "p-no" and "tr-cd" keys. Missing keys become empty
                // strings.
                JSONObject  object  =(JSONObject) value;
                callDetailProduct(object);
                break;
            case internal_grade:
                try {
                    // An "internal-grade" action posts a rating for this room. Empty grades are
                    // ignored.
                    JSONObject data =(JSONObject) value;
                    String grade    =data.has("grade") ? data.getString("grade") : "";
                    if (!TextUtils.isEmpty(grade)) {
                        performInternalGrade(grade);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case clip_board:
                // Offers a one-item copy menu for input.clipboard text. No menu appears when the
                // value, input or clipboard text is missing.
                if (value == null) return;
                try {
                    JSONObject jsonObject   =(JSONObject)value;
                    JSONObject input        =jsonObject.has("input") ? jsonObject.getJSONObject("input") : null;

                    if (input != null) {
                        String clipBoardText =input.has("clipboard") ? input.getString("clipboard") : "";

                        if (!TextUtils.isEmpty(clipBoardText)) {
                            ArrayList<String> menuList =new ArrayList<String>();
                            menuList.add(getString(R.string.tp_copy));

                            final MenuListDialog dialog =MenuListDialog.newInstance(getResources().getString(R.string.tp_chatfragment_message_text), menuList);
                            final String copyText =clipBoardText;
                            dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
                                @SuppressLint("NewApi")
                                @Override
                                public void OnClick(String menuName) {
                                    if (menuName.equals(getString(R.string.tp_copy))) {
                                        ClipboardManager clipBoard =(ClipboardManager)getContext().getSystemService(Context.CLIPBOARD_SERVICE);

                                        if (Build.VERSION.SDK_INT >= 11) {
                                            ClipData clip =ClipData.newPlainText(null, copyText);
                                            clipBoard.setPrimaryClip(clip);
                                        } else {
                                            clipBoard.setText(copyText);
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show(getFragmentManager(), "menu");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case viewer:
                try{
                    JSONObject valueData =(JSONObject)value;
                    // "image" (any case) opens GifViewerActivity. "video" (exact case) plays in
                    // the inline popup with seeking allowed unless seek_enable is not "Y". Other
                    // types do nothing.
                    String viewerType   =    valueData.has("type") ? valueData.getString("type") : "";
                    String url    =   valueData.getString("url");
                    // image viewer
                    if (viewerType.equalsIgnoreCase("image")) {
                        Intent intent = new Intent(getContext(), GifViewerActivity.class);
                        intent.putExtra("image_url", url);
                        startActivity(intent);
                    } else if (viewerType.equals("video")) {
                        // video viewer
                        JSONObject property = valueData.has("property") ? valueData.getJSONObject("property") : new JSONObject();
                        String seekEnable  = property.has("seek_enable") ? property.getString("seek_enable") : "Y";

                        JSONObject callback = valueData.has("callback") ? valueData.getJSONObject("callback") : new JSONObject();
                        initVideoPopup(url, seekEnable.equals("Y"), callback);
                    }

                }

                catch (JSONException e) { e.printStackTrace();}

                break;
            case tel:
                try{
                    JSONObject valueData =(JSONObject)value;
                    // Dashes are removed before dialing. For example, "02-123-4567" becomes
                    // "021234567". A missing number gives an empty string and the no-number toast.
                    String phoneNum = valueData.has("number") ? valueData.getString("number") : "";

                    phoneNum = phoneNum.replace("-", "");

                    showDialActivity(phoneNum);
                }

                catch(JSONException e){e.printStackTrace();}

                break;
        }
    }

    private void performInternalGrade(String score) {
        // Posts the rating to the server and, on success, reloads the cached room so rating state
        // and the input view update. Errors are ignored.
        API api =new API();
        api.room().rating(mRoomID, score, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                loadRoomInfo();
            }

            @Override
            public void onError(Object... params) {
            }
        });
    }

    private void callDetailProduct(JSONObject value) {
        try {
            // Missing keys become empty strings. A JSONException is swallowed, so a bad object
            // opens nothing.
            String prodNo   =value.has("p-no") ? value.getString("p-no") : "";
            String trCd     =value.has("tr-cd") ? value.getString("tr-cd") : "";
            callDetailProduct(prodNo, trCd);
        } catch (JSONException e) {
        }
    }

    private void callDetailProduct(String prdNo, String trcd) {
        // Opens product detail through TocManager, then records this room and part in Conf.
        TocManager.getInstance().showDetailProduct(getActivity(), prdNo, trcd);
        Conf.setRoomId(mRoomID);
        Conf.setPart(mPart);
    }

    private void performTextLocalMessage(String writer, String message) {
        // Builds a TEXT message in STATE_LOCAL, stores it and shows it without sending. Empty text
        // adds nothing.
        if (!TextUtils.isEmpty(message)) {
            Chat chat =makeTextMessage(writer, message, Chat.STATE_LOCAL);
            sendLocalMessage(chat);
        }
    }

    private boolean sendPostBackMessage(String etc, String content, String option) {
        // Builds a structured postback from the current user. With empty content the type becomes
        // STRUCTURED_TEMPLATE_SETTING, which sendMessageDelay sends without adding to the list.
        // Otherwise STRUCTURED_TEMPLATE shows the content as a bubble.
        Chat chat =new Chat();

        chat.part       =mPart;
        chat.writer     =Conf.getUserID();
        chat.roomId     =mRoomID;
        chat.uuid       =CryptoUtils.getRandomUUID();
        chat.type       =TextUtils.isEmpty(content) ? MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING) : MessageType.name(MessageType.STRUCTURED_TEMPLATE);
        // Empty content is replaced with a single space.
        chat.content    =TextUtils.isEmpty(content) ? " " : content;
        chat.send       =Chat.STATE_SENDING;
        chat.etc        =etc;

        sendMessageDelay(chat, false);
        return true;
    }

    private boolean sendPrivatePostBackMessage(String etc, String content, JSONArray members) {
        // Sends an empty public postback and puts the real postback, with its receivers, into
        // private_etc via makePrivateEtc.
        Chat chat =new Chat();

        chat.part       =mPart;
        chat.writer     =Conf.getUserID();
        chat.roomId     =mRoomID;
        chat.uuid       =CryptoUtils.getRandomUUID();
        chat.type       =TextUtils.isEmpty(content) ? MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING) : MessageType.name(MessageType.STRUCTURED_TEMPLATE);
        chat.content    =TextUtils.isEmpty(content) ? " " : content;
        chat.send       =Chat.STATE_SENDING;
        chat.etc        =StructuredViewTemplate.postback(new JSONObject());
        chat.private_etc= makePrivateEtc(etc, members);

        sendMessageDelay(chat, false);
        return true;
    }

    private String makePrivateEtc(String etc, JSONArray members) {
        // Produces {"etc": postback template of {"postback": etc}, "receivers": members}. etc must
        // be JSON object text. If parsing fails, the exception is printed and whatever was built
        // so far is returned, possibly "{}".
        JSONObject privateEtc =new JSONObject();

        try{
            JSONObject object =new JSONObject();
            object.put("postback", new JSONObject(etc));

            privateEtc.put("etc", new JSONObject(StructuredViewTemplate.postback(object)));
            privateEtc.put("receivers", members);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return privateEtc.toString();
    }

    private void performClickCategoryMsg(String uuid, String message, int categoryNo, String categoryName) {
        // Acts only when the category menu bubble with this uuid is still in the list. That bubble
        // is replaced by a seller-written local copy of its text, then the product message and the
        // user's choice, tagged with categoryNo, are queued.
        Chat item =mAdapter.getItem(uuid);
        if (item != null) {
            String content = item.content;
            mAdapter.removeItem(uuid);

            Chat selectedMessage =makeTextMessage(mSeller, content, Chat.STATE_LOCAL);
            sendLocalMessage(selectedMessage);

            sendProductMessage(false);

            Chat sendMessage =makeTextMessage(Conf.getUserID(), message, Chat.STATE_SENDING);
            sendMessage.categoryNo = categoryNo;
            sendMessageDelay(sendMessage, false);
            // Remembers the choice's uuid and the waiting text. onReceivedAckMessage passes each
            // ack to performWaitingMessage, which adds the waiting text when this uuid is acked.
            mWaitingMessageUUID = sendMessage.uuid;
            mWaitingMessage =String.format(StringUtils.getResourceString(R.string.tp_concierge_waiting_message_format), categoryName);
        }
    }

    private Chat makeTextMessage(String writer, String message, Integer state) {
        // The new message gets a createTime later than the last item, so the list order holds even
        // when the clock lags.
        Chat lastChat =mAdapter.getLastItem();

        Chat chat =new Chat();
        chat.writer   =writer;
        chat.part     =mPart;
        chat.roomId   =mRoomID;
        chat.content  =message;
        chat.uuid     =CryptoUtils.getRandomUUID();
        chat.type     =MessageType.name(MessageType.TEXT);

        if (lastChat != null) {
            if (!TextUtils.isEmpty(lastChat.createTime)) {
                long    currentTime     =SessionManager.getInstance().currentTime();
                long    lastChatCreateTime =Long.parseLong(lastChat.createTime)+1;
                // Takes the larger of now and last + 1. For example, last 1000 and now 1000 gives
                // 1001; now 1500 gives 1500.
                chat.createTime =currentTime > lastChatCreateTime ? Long.toString(currentTime) : Long.toString(lastChatCreateTime);
            } else {
                chat.createTime =Long.toString(SessionManager.getInstance().currentTime());
            }
        } else {
            chat.createTime =Long.toString(SessionManager.getInstance().currentTime());
        }

        chat.send     =state;

        return chat;
    }

    public boolean isCreatedRoom() {
        return mCreatedRoom;
    }



    public void onTypingEvent(String key, Boolean value, String etc) {
        // The key must split on ':' into exactly two parts, the first equal to this room id. For
        // example, "R1:U9" in room R1 passes, while "R1" or "R2:U9" is ignored.
        if (TextUtils.isEmpty(key)) return;
        String[] tokens = key.split(":");
        if (tokens.length != 2 || !tokens[0].equals(mRoomID))
            return;

        if (value) {
            // Typing changes go through the event queue under their own tags, in order with chat
            // and ack events.
            mEventRunnable.add(new Runnable() {
                @Override
                public void run() {
                    addTyping();
                }
            }, "typing");
        } else {
            mEventRunnable.add(new Runnable() {
                @Override
                public void run() {
                    removeTyping();
                }
            }, "removetyping");
        }
    }

    private void requestFaqList() {
        // Sellers, bot rooms and finished operator rooms get no FAQ quick replies.
        if (Conf.isSeller() || isBot() || isOperatorComplete()) return;

        API api =new API();
        api.seller().faqList(mSeller, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                JSONArray arrFaq =(JSONArray)params[0];

                mFaqList =new JSONArray();
                // Each entry goes through Faq.parse and toJson. Entries that fail to parse or
                // throw are dropped, so mFaqList holds only valid items.
                for (int i = 0; i < arrFaq.length(); i++) {
                    Faq faq =new Faq();

                    try {
                        if (faq.parse(arrFaq.getJSONObject(i))) {
                            JSONObject faqItem =faq.toJson(faq);
                            mFaqList.put(faqItem);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The cleaned list feeds the quick replies view, and the FAQ button in the input
                // bar is enabled only when at least one entry survived.
                initFaq(mFaqList);
                mMessageInputView.updateFaq(mFaqList.length() > 0 ? true : false);
            }

            @Override
            public void onError(Object... params) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must exist before loadRoomInfo, because it updates the title and input view. The
        // cached room and messages show first, then the session check starts the server request
        // chain through onLoginCompleted.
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

    private void requestRoomInfo(Boolean delay, RequestCallBack callback) {

        // With the delay flag set, the room request is skipped and ROOM_INFO is reported as
        // failed, so the chain still moves on.
        if (delay) {

            callback.onResult(REQUEST.ROOM_INFO, false);
            return;
        }

        loadingChatRoomInfo = true;
        printLog("requestRoomInfo");

        RoomManager.getInstance(Conf.getMainContext()).info(mRoomID, mSeller, mBuddy, mPart, new RoomManager.APICallBack() {
            @Override
            public void onSuccess(Room room) {

                if (room != null) {
                    printLog("requestRoomInfo - response");
                    // The server may return a different room id than the one passed in, so the id
                    // is replaced before the cached room is reloaded.
                    setRoomID(room.roomId);
                    loadRoomInfo();

                    // Rooms whose stored version is missing or below 1 have their local messages
                    // migrated now.
                    if (isMigration()) {
                        onUpgrade();
                    }
                }
                callback.onResult(REQUEST.ROOM_INFO, room != null);
            }

            @Override
            public void onError() {
                // On error, seller and bot rooms fall back to a cached room found by part and
                // seller number, if any. The chain still gets a failure.
                if (isSellerBuyer() || isBot()) {
                    Room room = RoomManager.getInstance(getContext()).getRoomBySellerNo(mPart, mSeller);
                    if (room != null) {
                        setRoomID(room.roomId);
                        loadRoomInfo();
                    }
                }
                callback.onResult(REQUEST.ROOM_INFO, false);
            }
        });
    }

    private Boolean isBuddy() {
        // These predicates only forward mPart to Conf, so they change meaning when loadRoomInfo or
        // updateSeller changes the part.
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
        // Shown by handler message 5 once the one-second network error timer expires. It stays
        // hidden if the error view was not found in the activity.
        if (mNetworkErrorView != null) {
            mNetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    private void postImageMessage(Chat chat) {
        // Runs on the main thread for handler message 100, after ImageMessageThread has copied the
        // image. The bubble is added first, then MessageRunnable stores and sends it.
        removeTyping();
        mAdapter.addItem(chat, true);
        mHandler.post(new MessageRunnable(chat));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // The server-backed fields not saved here (welcome texts, service times, holiday flag,
        // favorite state) are filled again by the request chain after recreation.
        outState.putBoolean("loding_chat_room_indo", loadingChatRoomInfo);
        outState.putString("allow_weekday_time", mAllowWeekDayTime);
        outState.putString("allow_weekend_time", mAllowWeekendTime);
        outState.putString("server_Seller_profile", mServerSellerProfile);
        outState.putString("faq_lise", mFaqList != null ? mFaqList.toString() : "");
        outState.putString("part", mPart);
        outState.putString("roomID", mRoomID);
        outState.putString("seller", mSeller);
        outState.putParcelable("productCode", mProdData);
        outState.putParcelableArrayList("memberData", mMemberList);
        outState.putInt("memberState", mMemberState);
        outState.putString("viewMode", mViewMode);
        outState.putBoolean("api_request", mApiRequest);
        // "buddy" has no key constant, but onCreate reads the same literal.
        outState.putString("buddy", mBuddy);
        outState.putBoolean("app_update_popup", mIsShowAppUpdatePopup);
        outState.putString("use_chat_bot", mUseChatBot);

        super.onSaveInstanceState(outState);
    }

    private void initBundle() {

        Bundle bundle = getArguments();
        // Part defaults to "SB". The seller is set before the room id because setRoomID may call
        // findRoomIdByBotUsn, which reads mSeller, mProdData and mUseChatBot.
        setPart(StringUtils.getBundleString(bundle, "part", "SB"));
        setSellerID(StringUtils.getBundleString(bundle, "seller", ""));
        mUseChatBot = StringUtils.getBundleString(bundle, "useChatbot", "");
        mProdData = (ProductData) StringUtils.getBundleParcelable(bundle, "prodData", new ProductData());
        setRoomID(StringUtils.getBundleString(bundle, "roomID", ""));
        // On the buyer side the buyer is the current user. Sellers get mBuyer from the room in
        // loadRoomInfo.
        if (!Conf.isSeller()) {
            mBuyer = Conf.getUserID();
        }
        mBuddy = StringUtils.getBundleString(bundle, "buddy", "");
        // Members invited from the caller. Without an "invite" list the list starts empty, and
        // sending stays blocked until updateMember fills it.
        mMemberList = bundle.getParcelableArrayList("invite");
        if (mMemberList == null) {
            mMemberList = new ArrayList<>();
        }
        mViewMode = StringUtils.getBundleString(getArguments(), "viewMode", "chat");
        mShareTitle = StringUtils.getBundleString(bundle, "shareChatTitle", "");
        mShareMessage = StringUtils.getBundleString(bundle, "shareChat", "");
    }

    private boolean isAddTyping() {

        // The typing indicator is used only in bot rooms. Elsewhere addTyping and removeTyping do
        // nothing.
        return isBot();
    }

    private void addTyping() {

        if (isAddTyping()) {
            // Shows the indicator and arms a 10-second timer that posts handler message 2004,
            // which hides it again if no bot reply removed it first.
            setTypingVisibility(View.VISIBLE);
            TimerTaskManager.TASK task = mTimerTaskManager.setTimer("#BotIndicatorDelayTimer#", new TimerTask() {
                @Override
                public void run() {
                    mHandler.sendEmptyMessage(2004);
                }
            });
            task.getTimer().schedule(task.getTask(), 10000);
        }
    }

    private void setTypingVisibility(int visibility) {
        if (mTypingView != null) {
            mTypingView.setVisibility(visibility);
            // When shown, the bot avatar is refreshed and the list scrolls so the footer row
            // holding the indicator is visible.
            if (visibility != View.GONE) {
                updateBotProfile();
                scrollToBottom();
            }
        }
    }

    private boolean hasTyping() {

        // Counts every timer held by mTimerTaskManager, including the network error timer, not
        // only the typing timer.
        return mTimerTaskManager.getAllItem().size() > 0;
    }

    private void removeTyping() {

        if (isAddTyping()) {
            setTypingVisibility(View.GONE);
            mTimerTaskManager.stopTimer("#BotIndicatorDelayTimer#");
        }
    }

    public void setOnDetectScrollListener(final OnDetectScrollListener onDetectScrollListener) {
        this.mOnDetectScrollListener = onDetectScrollListener;
    }

    private void toggleProfileView(Boolean readOnly, Boolean animation) {

        // Sellers, detached fragments and a missing profile view get no profile panel.
        if (!isAdded() || mProfileView == null || Conf.isSeller()) {
            return;
        }

        if (isSellerBuyer() || isOperator() || isBot()) {
            // With animation, the call toggles the panel between shown and hidden. Without it, the
            // panel is only rebound to current data.
            if (animation) {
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
            // With readOnly false, the method calls itself once with readOnly true and no
            // animation, which rebinds again and refreshes the title before returning.
            if (!readOnly) {
                toggleProfileView(true, false);
                updateTitle();
            }
            updateTitle();
            return;
        }
        // In other room types, the add friend button has an empty handler and the block button
        // shows a confirmation that only dismisses itself.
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
                        dialog.dismiss();
                    }
                });
                dialog.show(getFragmentManager(), "InfoDialog");
            }
        });
    }

    private void updateFavorButton(Button favButton) {

        // The button text reflects the current favorite state: remove when mIsFavor, register
        // otherwise.
        if (mIsFavor) {

            favButton.setText(StringUtils.getResourceString(R.string.tp_remove_favorite));
        } else {

            favButton.setText(StringUtils.getResourceString(R.string.tp_register_favorite));
        }
    }

    private void showDialActivity(String phoneNum) {
        // ACTION_DIAL only opens the dialer with the number filled in, so the user still has to
        // place the call.
        if (!TextUtils.isEmpty(phoneNum)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
            startActivity(intent);
        } else {
            showToast(getString(R.string.tp_no_phone_number));
        }
    }

    private void initProfileView() {

        // Binds the profile panel views from the current seller fields. The empty area below the
        // panel closes it.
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
        // Operator and bot rooms hide the seller buttons and info, and show the concierge layout
        // with the welcome and off-time texts when present.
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
                // Favorite changes are blocked for direct sellers, who get a warning instead.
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
            // 0xff111111 is the dark text color for the cancel style. The same color is set as
            // -15658735 in showRegistFavorPopup.
            favBtn.setTextColor(0xff111111);
        } else {
            favBtn.setBackgroundResource(R.drawable.tp_bt_profile_seller_add);
            favBtn.setTextColor(DisplayUtils.getColor(getContext(), R.color.tp_white));
        }
        // Only buyers see the seller stats rows. Each row is hidden when its value is missing.
        if (Conf.isBuyer()) {
            // The grade row shows only when the seller grade flag is present and not "N".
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
            // The sales block is hidden only when both its title and its value are hidden.
            if (sellerSaleTitleTv.getVisibility() == View.GONE && sellerSalesTv.getVisibility() == View.GONE) {

                sellerSalesDateLayout.setVisibility(View.GONE);
            } else {

                sellerSalesDateLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initVideoPopup(String url, boolean seekEnable, JSONObject object) {

        // Events reported by the video become postbacks with empty content, so they are sent as
        // setting templates and add no bubble.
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
                // Close stops the inline player without destroying it. Fullscreen opens
                // VideoActivity with the current play state from the button tag, and request code
                // 11 brings back close and play choices.
                if (id == R.id.button_close) {
                    closeVideoPopup(false);
                } else if (id == R.id.button_fullscreen) {
                    Intent intent = new Intent(getContext(), VideoActivity.class);
                    boolean playState = (Boolean) view.getTag();
                    intent.putExtra("play_state", playState);
                    startActivityForResult(intent, 11);
                }
            }
        });
        mVideoPopup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSocketEvent(Object... objects) {
        // objects[0] is the event code. Each code expects its own argument layout in objects[1..].
        int event = (Integer) objects[0];
        switch (event) {
            case 1:

                final Chat message = (Chat) objects[1];
                // Chat messages go through the event queue, tagged "setting" for bot setting
                // messages and "chat" otherwise.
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

            case 3:
                String message1 = (String) objects[2];
                // "false" means disconnected. "login_complete" or "true" means connected, and any
                // other text is treated as disconnected.
                if (message1.equals("false")) {
                    onConnectChangedStatus(false);
                } else {
                    onConnectChangedStatus(message1.equals("login_complete") || message1.equals("true"));
                }
                break;

            case 4:
                final String etc = (String) objects[3];
                // Typing events carry the "room:user" key, an on/off flag and an extra string.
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
                // Code 11 reloads the room and may add the rating prompt, but only for the room on
                // screen.
                if (roomID.equals(mRoomID)) {
                    loadRoomInfo();
                    showRatingMsg();
                }
                break;
            case 12:

                String uuid = (String) objects[1];

                Chat item = mAdapter.getItem(uuid);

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

                // Codes 213 and 214 reload the cached room only when their argument is "B".
                if (event1.equals("B")) {

                    loadRoomInfo();
                }

                break;
            case 201:

            // Code 201 falls through to 209. Both reset mApiRequest so that onLoginCompleted
            // reruns the whole request chain.
            case 209:
                mApiRequest = false;
                onLoginCompleted();
                break;
            case 222:

                // A payment payload is optional. When present, it is sent as a private postback to
                // the bot member.
                if (objects.length > 1) {

                    String paymentEtc = (String) objects[1];
                    sendPaymentMessage(paymentEtc, "", getBotMember());
                }

                break;
            case 210:

                loadRoomInfo();
                break;
        }
    } // 빠른 답장 View

	private void setVideoPopupSize(boolean visibility){
		// Also called by setShowAttachView: the emoticon panel asks for the small size and closing
		// panels asks for the large one. Nothing happens while the popup is hidden.
		if(mVideoPopup != null && mVideoPopup.getVisibility() == View.VISIBLE) {

			// 키보드가 보이면 최소 크기, 숨겨지면 최대 크기
			if(visibility) {
				mVideoPopup.setPopupSize(TalkPlusVideoView.sizeMode.min);
			} else{
				mVideoPopup.setPopupSize(TalkPlusVideoView.sizeMode.max);
			}
		}
	}

	private void initControl(View view) {

		//Chat Room
		mViewHeader = (ViewHeader) view.findViewById(R.id.viewheader);
		mMessagesView = (ListView) view.findViewById(R.id.messages);
		mNoticeView = (LinearLayout) view.findViewById(R.id.notice_view);
		mNoticeImageView = (ProfileImageView) view.findViewById(R.id.notice_image);
		mNoticeTextView = (TextView) view.findViewById(R.id.notice_textview);

		mChatParticipantView = (ChatParticipantView) view.findViewById(R.id.chat_right_menu);

		// The participant view starts with the members from arguments or saved state. updateMember
		// refreshes it later.
		mChatParticipantView.setup(mPart);
		mChatParticipantView.update(mMemberList, mMemberState);

		setParticipantViewListener(mChatParticipantView);

		mDrawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
		mDrawer.addDrawerListener(mDrawerListener);

		mProfileView = view.findViewById(R.id.profile_view_stub);
		mAddBlockBtnView = view.findViewById(R.id.chat_btn_add_block);

		mViewHeader.setTitleTextSize(14);
		mMessageInputView = (MessageInputView) view.findViewById(R.id.message_input_view);
		mMessageInputView.addEventCallback(this);

		mVideoPopup = (TalkPlusVideoView) view.findViewById(R.id.videopopup);

        // The header's center button, which toggles the profile panel, is shown only for seller,
        // operator and bot rooms.
        if (!isSellerBuyer() && !isOperator() && !isBot()) {
            mViewHeader.setVisibleCenterBtn(View.GONE);
        } else {
            mViewHeader.setVisibleCenterBtn(View.VISIBLE);
        }

		// These callbacks are static, so only one chat screen receives structured view and quick
		// reply actions. onDestroyView clears them.
		StructuredView.init(Conf.getMainContext());
		StructuredView.setOnCallback(this);
        QuickRepliesView.setOnCallBack(this);

		/***** keyboard-visibility-listener *****/
		mKeyboardManager.attachToView(this.getActivity(),
				new KeyboardManager.OnKeyboardVisibilityListener() {
					@Override
					public void onChanged(boolean visibility) {
						setVideoPopupSize(visibility);
					}
				});
		mOverlapMenuView = (OverlapMenuView)view.findViewById(R.id.chat_overlap_menu_view);
		mOverlapMenuView.setListener(new OverlapMenuView.OnMenuItemListener() {
			@Override
			public void onMenuItemSelected(OverlapMenuView.MENU menu) {
				// Menu picks after detaching are ignored, since every branch needs a context.
				if (getContext() == null) {
					return;
				}

				switch (menu) {
					case picture: {
						requestGAEvent("plus_btn", "photo");
						Intent album = new Intent(getContext(), GalleryActivity.class);
						album.putExtra("mode", GalleryActivity.CHAT_MODE);
						// Request code 1. onActivityResult sends the images selected in AlbumData
						// when the result is 200.
						startActivityForResult(album, 1);
						break;
					}
					case camera: {
						requestGAEvent("plus_btn", "camera");
						// Camera needs runtime permission. Granting opens the camera. A denial
						// without rationale shows the older custom dialog (which can still grant)
						// before Android M, and the settings rationale dialog from M on.
						String[] arrPermission = new String[]{Manifest.permission.CAMERA};
						PermissionsManager.getInstance(getActivity()).requestAfterExplanation(arrPermission, new OnPermissionCallback() {
							@Override
							public void onPermissionGranted(String[] permissionName) {
								if(permissionName.length > 0 && permissionName[0].equals(Manifest.permission.CAMERA)){
									showCameraActivity();
								}

							}
							@Override
							public void onPermissionDenied(String[] permissionName, boolean isRationale) {
								if(!isRationale){
									if (!Conf.HAS_ANDROID_M) {
                                        DialogUtils.showPermissionRationalDlgLessThanM(getActivity(), permissionName, new DialogUtils.PermissionCallback() {
                                            @Override
                                            public void onGranted() {
                                                showCameraActivity();
                                            }

                                            @Override
                                            public void onDenied() {

                                            }
                                        });
                                    } else {
                                        DialogUtils.showPermissionRationalDlg(getActivity(), false);
                                    }
                                }
							}});
						break;
					}
					case regist_message: {
						// The answer list is loaded first, but the favorite answer screen opens on
						// success and on error alike. Request code 3 returns the chosen text.
						SellerAnswerManager.getInstance(getContext()).answerList(new SellerAnswerManager.SellerAnswerCallback() {
							@Override
							public void onSuccess(Object... params) {
								Intent intent = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
								startActivityForResult(intent, 3);
							}

							@Override
							public void onError(Object... params) {
								Intent intent = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
								startActivityForResult(intent, 3);

							}
						});
						break;
					}
					case ask_other_product: {
						// Direct sellers cannot use product, order or coupon tools, so each of
						// those entries stops with the warning dialog.
						if (Conf.isDirectSeller(mSeller)) {
							showDirectSellerWarningDlg();
							break;
						}
						requestGAEvent("plus_btn", "other_product_list");
						Intent productContinue = new Intent(getContext(), RecommendProductActivity.class);
						setShowAttachView(ATTACHVIEW.NONE);
						productContinue = new Intent(getContext(), RecommendProductActivity.class);
						productContinue.putExtra("title", R.string.tp_chat_ask_another_product);
						productContinue.putExtra("seller", mSeller);
						// Request code 101 returns a product that is sent as a recommendation.
						startActivityForResult(productContinue, 101);

						break;
					}

					case check_order_buyer: {

						if (Conf.isDirectSeller(mSeller)) {
							showDirectSellerWarningDlg();
							break;
						}

                        Intent orderBuyerIntent;
						requestGAEvent("plus_btn", "order_detail");
                        orderBuyerIntent = new Intent(getContext(), OrderCheckActivity.class);
						setShowAttachView(ATTACHVIEW.NONE);
                        orderBuyerIntent.putExtra("seller", mSeller);
                        orderBuyerIntent.putExtra("buyer", Conf.getUserID());
                        orderBuyerIntent.putExtra("title_id", mSellerName);
						// Request code 105 returns an order, which becomes an ORDER message.
						startActivityForResult(orderBuyerIntent, 105);

                        break;
                    }

					case recomm_product:

						if (Conf.isDirectSeller(mSeller)) {
							showDirectSellerWarningDlg();
							break;
						}

						setShowAttachView(ATTACHVIEW.NONE);
						Intent intent = new Intent(getContext(), RecommendProductActivity.class);
						intent.putExtra("title", R.string.tp_chat_recommend_product);
						// A seller recommending its own products passes its user id as the seller.
						// Request code 102 follows the same result path as 101.
						intent.putExtra("seller", Conf.getUserID());
						startActivityForResult(intent, 102);
						break;
					case check_order_seller:

						if (Conf.isDirectSeller(mSeller)) {
							showDirectSellerWarningDlg();
							break;
						}

						Intent orderIntent = new Intent(getContext(), OrderCheckActivity.class);
						setShowAttachView(ATTACHVIEW.NONE);
						orderIntent.putExtra("seller", mSeller);
						orderIntent.putExtra("buyer", mBuyer);
						// The order list title comes from the room when it is loaded.
						if (mRoom != null)
							orderIntent.putExtra("title_id", mRoom.title);
						startActivityForResult(orderIntent, 104);
						break;
                    case issue_coupon:

                        if (Conf.isDirectSeller(mSeller)) {
                            showDirectSellerWarningDlg();
                            break;
                        }

                        setShowAttachView(ATTACHVIEW.NONE);
                        Intent couponIntent = new Intent(getContext(), CouponActivity.class);
                        couponIntent.putExtra("seller", mSeller);
                        couponIntent.putExtra("buyer", mBuyer);
                        // Request code 103 returns the coupon to send.
                        startActivityForResult(couponIntent, 103);
                        break;
                    case share_product:
                        requestGAEvent("plus_btn", "product_share");
                        setShowAttachView(ATTACHVIEW.NONE);
                        Intent shareProductIntent = new Intent(getContext(), ChatShareProductActivity.class);
                        // Sharing uses "-1" for both seller and buyer. Request code 106 returns
                        // the product for sendOtherProductMessage.
                        shareProductIntent.putExtra("seller", "-1");
                        shareProductIntent.putExtra("buyer", "-1");
                        startActivityForResult(shareProductIntent, 106);
                        break;
                    case new_bot:
						// With the bot still running, the new-bot request is sent as plain text.
						// Otherwise, after confirmation, the room is switched with "C" and
						// "continue" and the typing indicator shows while the bot restarts.
						if(mRoom != null && mRoom.isBotOperating()){
							sendTextMessage(StringUtils.getResourceString(R.string.tp_new_bot));
							setShowAttachView(ATTACHVIEW.NONE);
						} else{
							ArrayList<String> strings = new ArrayList<String>();
							strings.add(StringUtils.getResourceString(R.string.tp_warning_finish_operator));
							DialogWindow dialogWindow = DialogWindow.newInstance(-1, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
							dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
								@Override
								public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
									if(click_event == DialogWindow.E_CLICK_EVENT.e_click_ok){
										RoomManager.getInstance(Conf.getMainContext()).switchOperatorRoom("C", mRoomID, "continue", null);
										addTyping();
									}
									dialogWindow.dismiss();
								}
							});
							dialogWindow.show(getFragmentManager(), "new_bot_dlg");
						}
                        break;
                    case help:
                        // Help and operator connection are sent as bot postbacks whose speech_act
                        // is the first string and whose visible bubble is the second.
                        sendBotPostBack(StringUtils.getResourceString(R.string.tp_help), StringUtils.getResourceString(R.string.tp_show_help));
                        setShowAttachView(ATTACHVIEW.NONE);
                        break;

                    case new_concierge:

                        sendBotPostBack(StringUtils.getResourceString(R.string.tp_operator_connection), StringUtils.getResourceString(R.string.tp_connect_operator));
						setShowAttachView(ATTACHVIEW.NONE);
						break;
                    case show_like:
                    	sendTextMessage(StringUtils.getResourceString(R.string.tp_show_like));
						addTyping();
						break;
                }
            }


            @Override
            public void onMenuVisibleChanged(int visible) {
				// Keeps the input bar's attach button in step with the menu's own show and hide.
				mMessageInputView.setAttachButton(visible);
				mOverlapMenuView.setVisibility(visible);
            }
        });
	mEmoticonAttachView = (EmoticonAttachView)view.findViewById(R.id.emoticon_panel_view_layout);

		mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
			@Override
			public void OnHeaderLeftClicked(View v) {
				requestGAEvent("top", "back");
				closeKeyboard();
				// Passing true makes onBackPressed close every open panel and then leave the
				// screen.
				onBackPressed(true);
			}
		});
		mViewHeader.setOnHeaderRightClickListener(new ViewHeader.OnHeaderRightClickListener() {
			@Override
			@SuppressLint("RtlHardcoded")
			public void OnHeaderRightClicked(View v) {
				requestGAEvent("top", "chatroom_setting");
				closeKeyboard();
				mDrawer.openDrawer(Gravity.RIGHT);
			}
		});
		mViewHeader.setOnHeaderCenterClickListener(new ViewHeader.OnHeaderCenterClickListener() {
			@Override
			public void OnHeaderCenterClicked(View v) {
				// Only room types that have a profile panel react to the title tap.
				if (isSellerBuyer() || isOperator() || isBot()) {
					toggleProfileView(false, true);
				}
			}
		});

		if(Conf.isSeller()){
			mViewHeader.isShowCenterButton(false);
		}

		ImageView scrollDownBtn = (ImageView) view.findViewById(R.id.message_scroll_down);
		scrollDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			// Jumping down also marks the room read, which hides the banner path of the scroll
			// listener.
			scrollToBottom();
			readComplete();
		}
		});

        // The footer is added before loadChatData sets the adapter. Older ListView versions accept
        // footers only before setAdapter.
        mMessagesView.addFooterView(mMessageFooter);

		mMessagesView.setOnTouchListener(new View.OnTouchListener() {
			private float mLastMotionX;
			private float mLastMotionY;
			private Boolean mStopped = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Any touch on the list first closes an open attach panel, or else the keyboard.
				// The touch is still passed on, since the listener returns false.
				if(isShowAttachView()) {
					setShowAttachView(ATTACHVIEW.NONE);
				} else if (mKeyboardManager.isShowKeyboard()) {
					closeKeyboard();
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mStopped = false;
						mLastMotionX = event.getRawX();
						mLastMotionY = event.getRawY();
						break;
					case MotionEvent.ACTION_MOVE:
						float distanceX = Math.abs(event.getRawX() - mLastMotionX);
						float distanceY = Math.abs(event.getRawY() - mLastMotionY);

						// 가로 방향으로 충분히 끌면 스크롤 애니메이션 종료 요청
						if (distanceY < distanceX && distanceX > 200 && !mStopped) {
							mStopped = true;
							DebugUtils.log("endFling : " + distanceX);
							mHandler.sendEmptyMessage(9);
						}
						break;
					default:
						break;

				}

				return false;
			}
		});

		// Quick replies live in the list footer below the last message and start hidden. Only bot
		// rooms show a click effect.
		View quickReplies = ((ViewStub)mMessageFooter.findViewById(R.id.stub_quick_replies)).inflate();
        mQuickRepliesView = (QuickRepliesView) quickReplies.findViewById(R.id.view_reply);
        mQuickRepliesView.setParent(quickReplies);
        mQuickRepliesView.setClickEffect(isBot());
        mQuickRepliesView.hide();
    }

	// 리플렉션으로 ListView 의 진행 중인 fling 을 멈춘다
	private void endFling() {
		// Only a running fling is stopped. Any reflection failure, such as the field or method
		// being absent, is swallowed and the fling goes on.
		if (mScrolling) {
			try {
				Field field = AbsListView.class.getDeclaredField("mFlingRunnable");
				field.setAccessible(true);
				Object mFlingRunnable = field.get(mMessagesView);
				if (mFlingRunnable != null) {
					Method method = Class.forName("android.widget.AbsListView$FlingRunnable").getDeclaredMethod("endFling");
					method.setAccessible(true);
					method.invoke(mFlingRunnable);
				}
			} catch (Exception e) {
			}
		}
	}

    /** 채팅방 정보 보기에 대한 리스너 설정 */
    private void setParticipantViewListener(ChatParticipantView chatParticipantView) {
        // 채팅방 정보 보기 Event 처리.
        chatParticipantView.setClickListener(new ChatParticipantView.ChatParticipantViewClickListener() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void onClick(View v) {
                // The alarm toggle uses the inverse of member state bit 0x20 to choose pushAllow
                // or pushDeny.
                if (v.getId() == R.id.alarm_Layout) {
                        if(isAlarm())
                            requestGAEvent("setting", "notification_off");
                        else
                            requestGAEvent("setting", "notification_on");

                    requestRoomPush(mRoomID, !isAlarm());
                } else if (v.getId() == R.id.block_layout) {
                    if(isBlock())
                        requestGAEvent("setting", "block_off");
                    else
                        requestGAEvent("setting", "block_on");

                    ArrayList<String> strings = new ArrayList<>();
                    // The dialog text depends on state: unblock text when blocked, otherwise the
                    // seller room or general block warning.
                    strings.add(isBlock()? getString(R.string.tp_unblock_warning_message) : (isSellerBuyer()?getString(R.string.tp_block_warning_message_seller) : getString(R.string.tp_block_warning_message) ));

                    final DialogWindow dialog =  DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                    dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener()
                    {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                            if(click_event == DialogWindow.E_CLICK_EVENT.e_click_ok)
                            {
                                if(isBlock())
                                    requestMemberBlockRemove();
                                else
                                    requestMemberBlock();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "InfoDialog");
                } else if (v.getId() == R.id.exit_layout) {
                    requestGAEvent("setting", "leave");

                    closeRightSideMenu();

                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(getString(R.string.tp_exit_warning_message));

                    final DialogWindow dialog =  DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                    dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener()
                    {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                            if(click_event == DialogWindow.E_CLICK_EVENT.e_click_ok)
                            {
                                // Leaving needs a room id. Without one (the room was never
                                // created) the screen simply closes.
                                if (!TextUtils.isEmpty(mRoomID)) {
                                    new API().room().leave(mRoomID, new API.ResponseHandler() {
                                        @Override
                                        public void onSuccess(Object... response) {
                                            // Group rooms also post an exit message through the
                                            // host before event 212 announces the leave with this
                                            // room id.
                                            if (isGroup()) {
                                                sendExitMessage();
                                            }

                                            EventManager.getInstance().sendEvent(212, mRoomID);
                                        }

                                        @Override
                                        public void onError(Object... error) {
                                            showToast(R.string.tp_leave_fail);
                                        }
                                    });
                                }else{
                                    onBackPressed(true);
                                }
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.show(getFragmentManager(), "ExitDialog");

                } else if (v.getId() == R.id.btn_report) {
                    requestGAEvent("setting", "declation");

                    // A plain ACTION_SEND with an address in EXTRA_EMAIL, started without a
                    // chooser.
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    String[] tos = {"help@shop.example"};
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(Member buddy) {
                // Sellers cannot open profiles from the member list. Buyers see their own profile
                // with a settings button, the seller's profile in seller rooms, and a read-only
                // profile for anyone else.
                if (Conf.isSeller() == false) { //판매자인경우 단순 조회 동작을 막는다.
                    if (Conf.getUserID().equals(buddy.usn)) { // 본인
                        requestGAEvent("setting", "my_profile");

                        showProfileDialog(buddy, ProfileDialog.button_action.setting);
                    } else if (isSellerBuyer()) { // 판매자
                        requestGAEvent("setting", "seller_profile");

                        // The seller may be missing from the cache, in which case
                        // showSellerProfileDialog does nothing.
                        Seller info = SellerManager.getInstance(getContext()).getSeller(buddy.usn);
                        showSellerProfileDialog(info);
                    } else { // 친구
                        requestGAEvent("setting", "friend_profile");

                        showProfileDialog(buddy, ProfileDialog.button_action.none);
                    }
                }
            }
        });
    }

    /** 멤버의 Profile Dialog를 보여주기 위함. */
    private void showProfileDialog(Member buddy, ProfileDialog.button_action btn) {
        // The setting action opens the buyer profile page with allowBackStack false and closes the
        // drawer. Every action dismisses the dialog.
        final ProfileDialog dialog = ProfileDialog.newInstance("B", buddy, btn);
        dialog.setBtnOnclickListener(new ProfileDialog.IBtnOnClickListener() {
            @Override
            public void onClick(Member buddy, ProfileDialog.button_action action) {
                switch (action) {
                    case setting:
                        requestGAEvent("my_profile", "edit");

                        Intent intent = new Intent(getContext(), TalkPlusSettingActivity.class);
                        intent.putExtra("setting_page", TalkPlusSettingActivity.Settings.SET_BUYER_PROFILE);
                        intent.putExtra("allowBackStack", false);
                        startActivity(intent);

                        closeRightSideMenu();
                        break;
                    case none:
                    default:
                        break;
                }
                dialog.dismiss();
            }
        });
        dialog.show(getFragmentManager(), "profile_dlg");
    }

    /** 리스너에 퇴장 메시지 전송 이벤트를 보냄.*/
    private void sendExitMessage() {
        // Without a host listener the exit message is not sent.
        if (mChangedListener != null) {
            mChangedListener.onSendExitMessage(mPart, mRoomID);
        }
    }

    /** 봇 Postback(speech_act) 전송 */
    private void sendBotPostBack(String act, String message) {
        try {
            // Builds {"postback":{"speech_act":act}}, wraps it as a postback template and sends
            // message as the visible text. A JSON error sends nothing.
            JSONObject data = new JSONObject();
            JSONObject postback = new JSONObject();
            postback.put("speech_act", act);
            data.put("postback", postback);
            String etc = StructuredViewTemplate.postback(data);
            this.sendPostBackMessage(etc, message, null);
        } catch (JSONException e) {}
    }

    @Override
    public void onClick(View v) {
    }

    /** Emoticon 붙이기 클릭 이벤트에 처리를 위함 */
    private void initAttachEmoticon() {
        // Built lazily on the first emoticon open. A tapped emoticon is inserted into the input
        // text, not sent.
        mEmoticonAttachView.init();
        mEmoticonAttachView.setEmoticonClickListener(new EmoticonAttachView.OnClickEmoticonListener() {
            @Override
            public void onEmoticonClicked(Emoticon e) {
                mMessageInputView.insertEmoticon(e);
            }
        });
    }

    /** 판매자와 직접 채팅 경고 다이얼로그 표시 */
    private void showDirectSellerWarningDlg() {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getString(R.string.tp_direct_seller_warning));

        // The OK handler only dismisses, and the requested action has already been cancelled.
        final DialogWindow dialogWindow =  DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
        dialogWindow.show(getFragmentManager(), "alert");
        dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener()
        {
            @Override
            public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state)
            {
                dialogWindow.dismiss();
            }
        });
    }

    /**
     * 멤버 상태의 차단됨 플래그(0x02)를 확인하기 위함.
     */
    private boolean isBlocked() {
        // For example, state 3 sets both bit 0x01 (isBlock) and bit 0x02 (isBlocked). State 0x22
        // is blocked with the alarm on.
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        return (memberState & 2) == 2;
    }

    /**
     * 차단 상태를 얻어오기 위함.
     */
    private boolean isBlock() {
        // Reads bit 0x01 of the cached member state. State 1 or 0x21 returns true, 2 returns
        // false.
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        return (memberState & 1) == 1;
    }

    /**
     * 알람 상태를 얻어오기 위함.
     */
    private boolean isAlarm() {
        // Bit 0x20 is the alarm flag. For example, 0x21 returns true and 0x01 false.
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        return (memberState & 0x20) == 32;
    }

    /**
     * 상대방 id값을 가져오기 위함.
     */
    private String getOpponent() {
        // Seller and operator rooms pick by role: a seller talks to mBuyer, a buyer to mSeller.
        // Buddy rooms use the first display member, or mBuddy before the room loads. Group rooms
        // return "".
        String writer = "";
        if (Conf.isSellerOperator(mPart)) {
            if(Conf.isSeller()){
                writer = mBuyer;
            }else {
                writer = mSeller;
            }
        } else if (isBuddy()) {
            if (mRoom == null) {
                return mBuddy;
            }
            ArrayList<Member> members = mRoom.getDisplayMembers();
            if (members.size() > 0) {
                writer = members.get(0).usn;
            }
        }
        return TextUtils.isEmpty(writer) ? "" : writer;
    }

    /**
     * 해당 멤버를 차단하기 위함.
     */
    private void requestMemberBlock() {
        // Blocks the opponent from getOpponent. On success, the input view is rebuilt from the
        // updated member state so it shows the blocked bar.
        String usn = getOpponent();
        RoomManager.getInstance(getContext()).blockAdd(usn, mRoomID, mPart, new RoomManager.APICallBack() {
            @Override
            public void onSuccess(Room room) {
                showToast(StringUtils.getResourceString(R.string.tp_block_result));
                updateInputView();
            }

            @Override
            public void onError() {
                showToast(StringUtils.getResourceString(R.string.tp_block_fail_result));
            }
        });
    }

    /**
     * 해당 멤버를 차단 해제하기 위함.
     */
    private void requestMemberBlockRemove() {
        // Unblocking follows the same path as blocking, with the matching result toasts.
        String usn = getOpponent();
        RoomManager.getInstance(Conf.getMainContext()).blockRemove(usn, mRoomID, mPart, new RoomManager.APICallBack() {
            @Override
            public void onSuccess(Room room) {
                showToast(StringUtils.getResourceString(R.string.tp_unblock_result));
                updateInputView();
            }

            @Override
            public void onError() {
                showToast(StringUtils.getResourceString(R.string.tp_unblock_fail_result));
            }
        });
    }

    /** 서버에 있는 판매자의 프로필 이미지를 가져오기 위함*/
    private String getServerSellerProfile() {
        // With a room loaded, the URL is taken from the room's operator member each time (kept if
        // that member is missing). Without a room, it is filled only once from the seller cache.
        if (mRoom != null) {
            Member member = mRoom.getMember(mRoom.operator);
            if (member != null) {
                mServerSellerProfile = member.profile_image;
            }
        } else {
            if (TextUtils.isEmpty(mServerSellerProfile)) {
                Seller sellerInfo = SellerManager.getInstance(Conf.getMainContext()).getSeller(mSeller);
                if (sellerInfo != null && !TextUtils.isEmpty(sellerInfo.profileImage)) {
                    mServerSellerProfile = sellerInfo.profileImage;
                }
            }
        }
        return mServerSellerProfile;
    }

    /**
     * 상단에 나타나는 Title을 변경하기 위함.
     */
    private void updateTitle() {
        String title = "";
        if (mRoom != null) {
            // The room's own title wins. Before a room exists, bot rooms stay untitled, seller
            // rooms use the seller name, buddy rooms the cached name, and groups a count.
            title = mRoom.getChatRoomTitle();
        } else {
            if(Conf.isBotRoom(mPart) == false) {
                if (Conf.isSellerOperator(mPart)) {
                    title = SellerManager.getInstance().name(mSeller);
                } else if (Conf.isBuddyRoom(mPart)) {
                    title = RoomManager.getInstance(getContext()).name(mPart, mRoomID, mBuddy);
                } else if (mMemberList != null) {
                    // Group count is invited members plus the current user. For example, 3 invited
                    // gives 4.
                    title = String.format(getResources().getString(R.string.tp_group_chat_format), mMemberList.size() + 1);
                }
            }
        }
        mViewHeader.setTitleText(title);

        // The center button icon shows whether tapping will open or close the profile panel.
        if (!TextUtils.isEmpty(title) && mProfileView != null &&  (isSellerBuyer() || isOperator() || isBot()) ) {
            if(mProfileView.getVisibility() == View.GONE) {
                mViewHeader.setCenterButton(R.drawable.tp_bt_title_seller_open);
            } else {
                mViewHeader.setCenterButton(R.drawable.tp_bt_title_seller_close);
            }
        }
    }

    /**
     * 프로필 업데이트하기 위함.
     */
    private void updateProfile() {
        // Only seller and operator parts have a seller avatar to push into the list, the banner
        // and the profile panel.
        if (Conf.isSellerOperator(mPart)) {
            mAdapter.setSellerProfile(getServerSellerProfile());
            mNoticeImageView.setNetworkImage(mPart, mSeller, getServerSellerProfile(), ProfileImageView.Transform.round);
            ProfileImageView profileImageView = (ProfileImageView) mProfileView.findViewById(R.id.view_profile_image);
            if(profileImageView != null) {
                profileImageView.setNetworkImage(mPart, mSeller, getServerSellerProfile());
            }
        }
    }

    /**
     * 방에 대한 푸시 등록/해제.
     */
    private void requestRoomPush(String roomId, final boolean isAllow) {
        API.ResponseHandler handler = new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... response) {
                // Success toasts the new state and reloads the cached room so that isAlarm reads
                // the new bit.
                if (isAllow) {
                    showToast(StringUtils.getResourceString(R.string.tp_alarm_result));
                } else {
                    showToast(StringUtils.getResourceString(R.string.tp_alarm_remove_result));
                }

                loadRoomInfo();
            }

            @Override
            public void onError(Object... error) {
                showToast(StringUtils.getResourceString(R.string.tp_alarm_fail_result));
            }
        };

        if (isAllow) {
            new API().room().pushAllow(roomId, handler);
        } else {
            new API().room().pushDeny(roomId, handler);
        }
    }

    /**
     * FAQ 목록을 빠른 답장 뷰에 설정하기 위함
     */
    private Boolean initFaq(JSONArray data) {
        // Wraps the FAQ items as a quick_replies setting template (style "0001", no actions) and
        // hands it to the quick replies view under a fresh uuid. Empty input or a JSON error
        // returns false and changes nothing.
        try {
            if (data.length() == 0)
            {
                return false;
            }

            JSONObject faqJson = new JSONObject();
            faqJson.put("template_type", "setting_type");

            JSONObject payload = new JSONObject();
            payload.put("type", "quick_replies");
            payload.put("style", "0001");

            JSONObject callToAction = new JSONObject();
            JSONArray action = new JSONArray();
            callToAction.put("action", action);
            callToAction.put("property", new JSONObject());
            callToAction.put("data", data);
            payload.put("call_to_actions", callToAction);

            faqJson.put("payload", payload);

            mQuickRepliesView.setText(faqJson.toString(), CryptoUtils.getRandomUUID());
            scrollToBottom();
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 판매자 즐겨찾기를 해제하기 위함.
     */
    private void showClearFavorPopup() {
        // Removes the favorite without asking. On success the flag flips and the button switches
        // to the white-text add style. The toast appears only if the seller is cached.
        SellerManager.getInstance(getContext()).removeFavorite(mSeller, mMallId, false, new SellerManager.SellerRequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(isSuccess) {
                    mIsFavor = !mIsFavor;

                    Button favorView = (Button) mProfileView.findViewById(R.id.favor);
                    if(favorView != null) {
                        favorView.setBackgroundResource(R.drawable.tp_bt_profile_seller_add);
                        // -1 as an ARGB int is opaque white.
                        favorView.setTextColor(-1);
                        updateFavorButton(favorView);
                    }

                    Seller seller = SellerManager.getInstance().getSeller(mSeller);
                    if(seller != null) {
                        showToast(R.string.tp_chatfragment_clear_favor);
                    }
                } else {
                    showToast(R.string.tp_chatfragment_clear_favor_fail);
                }
            }
        });
    }

    private void updateFavorPopup(Boolean enabled) {
        // Chooses by the current state: true removes the favorite, false adds it.
        if(enabled) { //즐겨찾기 해제
            showClearFavorPopup();
        } else { //즐겨찾기 설정
            showRegistFavorPopup();
        }

    }

    private void showRegistFavorPopup() {
        // Adds the favorite with "N" and false. On success the flag flips and the button switches
        // to the dark-text cancel style.
        SellerManager.getInstance(getContext()).addFavorite(mSeller, mMallId,"N", false, new SellerManager.SellerRequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(isSuccess) {
                    mIsFavor = !mIsFavor;

                    Button favorView = (Button) mProfileView.findViewById(R.id.favor);
                    if (favorView != null) {
                        favorView.setBackgroundResource(R.drawable.tp_bt_profile_seller_cancel);
                        favorView.setTextColor(-15658735);
                        updateFavorButton(favorView);
                    }

                    Seller seller = SellerManager.getInstance().getSeller(mSeller);
                    if (seller != null) {
                        showToast(R.string.tp_chatfragment_regist_favor_complete);
                    }
                }else{
                    showToast(R.string.tp_chatfragment_regist_favor_fail);
                }
            }
        });
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // If mkdir fails, createTempFile throws IOException, which showCameraActivity treats as no
        // file.
        if (!storageDir.exists()) {
            storageDir.mkdir();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // The path is remembered for request code 2, since the camera returns no data of its own
        // when EXTRA_OUTPUT is set.
        mCaptureFileName = image.getAbsolutePath();
        return image;
    }

    public void showCameraActivity() {
        //우선 AttachView 를 클로즈
        setShowAttachView(ATTACHVIEW.NONE);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = null;
        try {
            photoFile = createImageFile();
        } catch (IOException ex) {
            // On failure no file exists, so the camera intent is not started.
            ex.printStackTrace();
            return;
        }
        // The camera writes into the content URI for the new file. onActivityResult code 2 sends
        // whatever is at mCaptureFileName.
        Uri uri = FileUtils.getImageContentUri(Conf.getMainContext(), photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, 2);
    }

    /** 첨부창 표시 상태 변경 */
    private void setShowAttachView(ATTACHVIEW visibling_type) {
        try {
            // NONE closes the menu and emoticons and gives the video popup its large size. Any
            // exception from a panel is printed and swallowed.
            if (visibling_type == ATTACHVIEW.NONE) {
                mOverlapMenuView.close();
                mEmoticonAttachView.setVisibility(View.GONE);
                setVideoPopupSize(false);
            } else if (visibling_type == ATTACHVIEW.ATTACH_MENU) {
                mOverlapMenuView.open(mPart, mRoom);
                mOverlapMenuView.setVisibility(View.VISIBLE);
                mEmoticonAttachView.setVisibility(View.GONE);
            } else if (visibling_type == ATTACHVIEW.ATTACH_EMOTICON) {
                if (mEmoticonAttachView.isInit() == false) {
                    initAttachEmoticon();
                }
                mOverlapMenuView.setVisibility(View.GONE);

                // The emoticon panel is shown only after the keyboard has closed, so the two never
                // take the screen together.
                closeKeyboard(new KeyboardManager.OnKeyboardVisibilityListener() {
                    @Override
                    public void onChanged(boolean visible) {
                        mEmoticonAttachView.setVisibility(View.VISIBLE);
                        setVideoPopupSize(true);
                    }
                });
            } else if (visibling_type == ATTACHVIEW.ALL_HIDE) {
                mOverlapMenuView.setVisibility(View.GONE);
                mEmoticonAttachView.setVisibility(View.GONE);
                closeKeyboard();
            } else if (visibling_type == ATTACHVIEW.CLOSE_EMOTICON) {
                mEmoticonAttachView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isShowAttachView() {
        // Before initControl the panels do not exist, and this returns false.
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
        super.onDestroyView();
        // Teardown order: release the video, blank the static room id and part, detach the
        // keyboard listener, stop receiving socket events, drop views and the adapter, cancel
        // timers, fail queued sends, and clear the static callbacks installed in initControl.
        closeVideoPopup(true);
        initState();
        mKeyboardManager.detachFromView();
        EventManager.getInstance().unRegisterReceiver(this);
        ViewUtil.removeAllViews(mMessagesView);
        ViewUtil.removeAllViews(mFragmentView);
        mMessagesView.setAdapter(null);
        mTimerTaskManager.removeAllTimer();
        ChatProgressManager.getInstance().clearMapData();
        // Messages still waiting for a room are marked failed in the database, so they show the
        // resend option next time.
        cancelMessageDelay();
        StructuredView.setOnCallback(null);
        QuickRepliesView.setOnCallBack(null);
        StructuredViewProperty.clear();
        DownloadManager.shutdown();
    }

    private void closeKeyboard() {
        closeKeyboard(null);
    }

    private void closeKeyboard(KeyboardManager.OnKeyboardVisibilityListener onListener) {
        // The one-shot listener is registered before closing so it sees this close. The finally
        // block closes the keyboard even if registering throws.
        try {
            mKeyboardManager.setOnceKeyboardCloseListener(onListener);
        } finally {
            mMessageInputView.closeKeyboard();
        }
    }

    private boolean loadRoomInfo() {
        try {

            // Reads only the cached room. The checks below throw to jump to the failure path,
            // which leaves mCreatedRoom false so the next send calls createRoom.
            mRoom = RoomManager.getInstance(getContext()).getRoom(mRoomID);
            if(mRoom == null) throw new Exception("room is null");
            if(mAdapter != null) mAdapter.setRoomId(mRoomID);
            // Part, buyer, buddy and seller are taken from the room, overriding argument values.
            setPart(mRoom.part);

            mBuyer = mRoom.getBuyer();
            mBuddy = isBuddy() ? getOpponent() : "";
            setSellerID(mRoom.seller);

            if (!updateMember()) throw new Exception("member is 0");
            // A seller room opened for a different product counts as not created, so the next send
            // creates a room for this product.
            if (isNewProduct()) throw new Exception("invalid product");
            // A room the user left counts as gone, unless it is a buddy room where the user is
            // blocked.
            if (mRoom.isLeaved() && !(isBuddy() && isBlocked()))
                throw new Exception("leaved");

            mCreatedRoom = true;

        } catch (Exception ex) {
            mCreatedRoom = false;
        } finally {
            // Title, bot avatar and input bar are refreshed whether the room loaded or not.
            updateTitle();
            updateBotProfile();
            updateInputView();
        }

        return mCreatedRoom;
    }

    private Boolean isNewProduct() {
        Boolean falGbn = false;
        // Only seller rooms opened with a product can differ. The room's product code is compared
        // with the product number from the arguments.
        if (this.isSellerBuyer() && mProdData.hasProdNo()) {
            falGbn = !mRoom.getProdCode().equals(mProdData.getProdNo());
        }

        return falGbn;
    }

    private String getDefaultOverlap() {
        return mRoom != null ? mRoom.getKeypadBlock() : "";
    }

    private Boolean hasFaq() {
        return mFaqList == null ? false : mFaqList.length() > 0;
    }

    private void updateInputView() {
        // The input bar is rebuilt from part, FAQ availability, the room's keypad block text,
        // member state, room state and etiquette time. isEtiquette is true outside service time.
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
        // "RR" is the state used before any room is loaded.
        return mRoom == null ? "RR" : mRoom.getState();
    }

    private void updateBotProfile() {
        // Refreshes the avatar in the typing row from the room's bot member. It does nothing
        // outside bot rooms or before the room loads.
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
                                        mIsFavor = !mIsFavor;
                                        requestCouponDownload(chat, etcJson);
                                    }else { // 즐겨찾기 등록이 실패한 경우

                                        showToast(R.string.tp_chatfragment_regist_favor_fail);
                                    }
                                }
                            });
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
            // Needs "cpn_id" in the coupon JSON. If it is missing, the exception is caught and no
            // request is made.
            String couponNo = couponJson.getString("cpn_id");

            (new API()).etc().couponDownload(chat.uuid, couponNo, new API.ResponseHandler() {
                @Override
                public void onSuccess(Object... params) {

                    if (params.length > 1) {

                        // params[0] is the HTTP-like status and params[1] the server message.
                        // Responses with fewer than two parameters are ignored.
                        Integer state = (Integer) params[0];
                        String res    = (String) params[1];

                        // 알림 문구와 함께 얼럿창 나타나는 경우
                        if (state != 200 && state != 403 && state != 304) {
                            ArrayList<String> strings = new ArrayList<String>();
                            strings.add(res);
                            FragmentManager fm = getFragmentManager();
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
                            // The same JSON object from the bubble is modified in place with
                            // is_download "Y", then written back to the chat, the list and the
                            // database.
                            JSONObject newCouponJson = couponJson;

                            try {
                                newCouponJson.put("is_download", "Y");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String etcString = newCouponJson.toString();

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

                                // Limit type "1" reports the validity period. Other types report
                                // the issue limit quantity.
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

    private void updateQuickReplies() {
        // Bot rooms restore the last stored quick replies after the list loads, so the choices
        // survive reopening the room.
        if(isBot()) {
            String etc = DBManager.getInstance().getLastQuickReplies(mRoomID);
            if(!TextUtils.isEmpty(etc)) {
                mQuickRepliesView.setText(etc, CryptoUtils.getRandomUUID());
                scrollToBottom();
            }
        }
    }

    private void loadChatData() {
        if (getContext()==null) { return; }
        // Each call builds a new adapter, so a reload after migration starts from the database
        // again. Items arrive asynchronously and are applied on the UI thread.
        mAdapter = new ChatContentsAdapter(getContext(), mPart, mRoomID);
        mMessagesView.setAdapter(mAdapter);
        mAdapter.asyncInit(new ChatContentsAdapter.Callback() {
            @Override
            public void onSuccess(final ArrayList list) {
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

                // Every button in a bubble carries its Chat in the view tag. The branches below
                // choose by view id.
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
                    // Request code 4. The viewer may return a "deleteList" of uuids to drop from
                    // the list.
                    startActivityForResult(intent, 4);
                } else if (id == R.id.message_cencel_btn) {
                    try {
                        // Cancelling an upload marks the bubble failed and tells the host to stop
                        // the upload with this uuid.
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
                            // Coupons written by others go through the download flow. The user's
                            // own coupons only show their details.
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
                            // Reads the order from the tagged chat's etc. Parse failures leave
                            // orderData null and nothing opens.
                            JSONObject jsonObject = new JSONObject(chat.etc);
                            orderData = new Order();
                            orderData.parse(jsonObject);
                        }catch (Exception e){
                            e.printStackTrace();
                            orderData = null;
                        }

                        if(orderData != null){
                            // The search range ends today and starts at DateUtils.getOrdateFrom,
                            // with '-' replaced by '/' in both dates.
                            String orDateTo = DateUtils.getCouponDate(System.currentTimeMillis());
                            orDateTo = orDateTo.replace("-", "/");

                            String orDateFrom = DateUtils.getOrdateFrom();
                            orDateFrom = orDateFrom.replace("-", "/");

                            String getOrderListUrl = "";

                            // Sellers search their order list by the base64-encoded buyer id.
                            // Buyers search their own orders by the base64-encoded product name,
                            // with sort "11".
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
                            Conf.setRoomId(mRoomID);
                            Conf.setPart(mPart);
                        }
                    }

                } else if (id == R.id.profile_imageview) { // 프로필 다이얼로그
                    Chat data = (Chat)v.getTag();
                    // Bubbles whose content is the buyer delay message open no profile.
                    if(data != null
                            && !TextUtils.isEmpty(data.content)
                            && !data.content.equals(getResources().getString(R.string.tp_delay_message_buyer)))
                    {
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
        // Scrolling up near the top loads older messages with direction 1, and near the end newer
        // ones with -1. Each happens only while the user is actively scrolling.
        setOnDetectScrollListener(new OnDetectScrollListener() {
            @Override
            public void onUpScrolling(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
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

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Multiplying by 1.0 keeps the platform's default friction.
            float frintion = ViewConfiguration.getScrollFriction() * 1.0f;
            mMessagesView.setFriction(frintion);
        }

        // These run before the async load finishes. The same updates are repeated in its callback
        // once the items arrive.
        scrollToBottom();
        updateProfile();
        updateTitle();
    }

    /**
     * 쿠폰 정보를 파싱해서 쿠폰 상세 다이얼로그 팝업
     */
    private void showCouponDialog(String couponInfo) {
        try {
            // Parses the coupon JSON and shows a detail dialog whose button only dismisses. Parse
            // errors are printed and nothing appears.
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
        // Operator rooms never open the seller profile. Request code 10 reports whether the
        // favorite state changed there.
        if (profileData != null && !isOperator()) {
            Intent intent = new Intent(getContext(), SellerProfileActivity.class);
            intent.putExtra("seller_info", profileData);
            intent.putExtra("show_mode", "chat");
            startActivityForResult(intent, 10);
        }
    }

    // 서버에 메세지를 읽었다고 알림
    private void readComplete() {
        // An empty uuid means acknowledge the last unread message from the database.
        readComplete("");
    }

    private void readComplete(String uuid) {
        // Acks are sent only while the app is in the foreground. With no uuid, the unread count is
        // also cleared, and the call stops if there is nothing unread to acknowledge.
        if (CommonUtils.isForeground(getContext())) {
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
        if (!resumed) {
            scrollToBottom();
        }
    }

    private boolean scrollToBottom() {
        try {
            // With quick replies showing, the index equals the message count, which is the footer
            // row. Otherwise it is the last message. For example, 20 messages select 20 or 19. An
            // empty list does nothing.
            if (mAdapter.getCount() > 0) {
                int index;
                if (mQuickRepliesView.getVisibility() == View.VISIBLE) {
                    index = mAdapter.getCount();
                } else {
                    index = mAdapter.getCount() - 1;
                }
                mMessagesView.setSelection(index);
            }
            return true;
        } catch (Exception e) {
            // Returns false only when something throws, such as before the adapter exists, and
            // then updateScroll skips the ack.
            e.printStackTrace();
            return false;
        }
    }

    // 아직 못보낸 메세지가 있다면 전송 실패로 처리
    @Override
    public void onStop() {
        // Unsent messages of this room are read from the database by part and room id. Their
        // bubbles later offer resend or delete.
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
            // Each selected gallery item is sent through sendImageMessage with its known size.
            // Each image gets its own upload thread there.
            GalleryItemList itemList = AlbumData.getSelectedGalleryItemList();

            ImageMessageThread thread = new ImageMessageThread(mHandler);
            for (GalleryItem item : itemList) {
                String filePath = item.getRootPath() + item.getFileName();
                sendImageMessage(filePath, item.getWidth(), item.getHeight());
            }
            if (thread.mImageChatQueue.size() > 0)
                thread.start();
        }
        // 이미지 첨부 - 카메라
        else if (requestCode == 2) {
            // Any result except cancel sends the captured file. Width and height 0 are replaced by
            // the real size once ImageMessageThread copies the image.
            if (resultCode != Activity.RESULT_CANCELED) {
                sendImageMessage(mCaptureFileName, 0, 0);
            }
        }
        // 채팅 전송
        else if (requestCode == 3 && resultCode == 200) {
            String message = data.getStringExtra("send_text");

            // 필터에 걸리는 메세지는 전송하지 않고 안내 팝업 표시
            Pattern p;
            // Favorite answer text is checked against every filter in all room types. onEvent
            // filters only seller_room parts. A match shows the same warning and nothing is sent.
            Iterator iterator = Conf.getFilter().entrySet().iterator();
            while (iterator.hasNext()) {
                String regex = (String) ((Map.Entry) iterator.next()).getValue();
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
                // Removes each deleted uuid from the list and refreshes once if any removal
                // happened.
                if (deleteList.size() > 0) {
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
            // The recommendation text depends on who sends it: sellers use the
            // RECOM_PRODUCT_SELLER content.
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
            // From the web view: 300 returns a payment payload sent privately to the bot, 301
            // returns a postback object sent as a setting message. Other codes are ignored.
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
            if(data != null) {
                // The fullscreen player may ask to close the inline popup or to resume playing,
                // which defaults to true.
                if (data.getBooleanExtra("click_close", false)) {
                    closeVideoPopup(false);
                } else {
                    if(data.getBooleanExtra("play_state", true))
                        mVideoPopup.setAutoPlay();
                }
            }


        }
    }

    private JSONArray getBotMember() {
        // Holds the bot's usn as a number. It is empty when the room or bot member is unknown, so
        // the private postback then has no receivers.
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
        // ClassCastException. All sending goes through it.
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
            mMemberState = savedInstanceState.getInt("memberState");
            loadingChatRoomInfo = savedInstanceState.getBoolean("loding_chat_room_indo");
            mAllowWeekDayTime = savedInstanceState.getString("allow_weekday_time");
            mAllowWeekendTime = savedInstanceState.getString("allow_weekend_time");
            mServerSellerProfile = savedInstanceState.getString("server_Seller_profile");
            mSellerProfileName = savedInstanceState.getString("server_Seller_profile");
            mApiRequest = savedInstanceState.getBoolean("api_request");
            mIsShowAppUpdatePopup = savedInstanceState.getBoolean("app_update_popup");

            String faqList = savedInstanceState.getString("faq_lise");
            try {
                // An empty or unparseable stored FAQ list becomes null, which hasFaq treats as no
                // FAQ.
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
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DisplayUtils.changeStatusBarColor(getActivity().getWindow(), DisplayUtils.getColor(getContext(), R.color.tp_status_bar_black));
            }
        }

        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_chat, container, false);

            mMessageFooter = inflater.inflate(R.layout.chat_list_footer, null, false);
            // The typing row is inflated from its stub in the footer and starts hidden.
            mTypingView = ((ViewStub) mMessageFooter.findViewById(R.id.stub_typing)).inflate();
            mTypingView.setVisibility(View.GONE);

            mEventRunnable = new EventRunnable();
            mKeyboardManager = new KeyboardManager();
        }
        return mFragmentView;
    }

    public void onReceivedChatMessage(final Chat msg) {
        // Messages for other rooms are dropped. Bot setting messages change screen state instead
        // of adding a bubble.
        if (msg != null && isInRoom(msg.roomId)) {
            if (MessageType.isBotSetting(msg.type)) {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        performBotMessage(msg);
                    }
                });
            } else {
                // Any real message hides quick replies and ends the typing indicator.
                mQuickRepliesView.hide();
                if (hasTyping())
                    removeTyping();

                if (MessageType.isBotUI(msg.type)) {
                    // Bot UI messages wait until the keyboard has closed before they are inserted,
                    // then the banner and scroll are updated.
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

                // Invite messages change membership, so the room is fetched again.
                updateRoomInfoIfNeeded(msg);
            }
        }
    }

    private void updateRoomInfo() {
        // Fetches room info without the delay flag and reloads the cached room only on success.
        requestRoomInfo(false, new RequestCallBack() {
            @Override
            public void onResult(REQUEST type, boolean isSuccess) {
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
        // Only others' messages scroll. If the user was already at the bottom, the list follows
        // and that message is acknowledged.
        if (!msg.writer.equals(Conf.getUserID())) {
            boolean isScrollBottom = this.isScrollBottom();
            if (isScrollBottom && scrollToBottom())
                readComplete(msg.uuid);
        }
    }

    private void updateNoticeView(Chat msg) {
        // When the user has scrolled up, a displayable message raises the banner with the writer's
        // avatar and the text at 15sp.
        boolean isScrollBottom = this.isScrollBottom();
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
        // For example, total 30 with first 25 and 5 visible is at the bottom, while first 20 is
        // not.
        return mListTotalVisibleItemCount <= (mListFirstVisibleItem + mListVisibleItemCount);
    }

    private void performBotMessage(Chat chat) {
        int flags = StructuredViewTemplate.getFlags(chat.etc);
        // Only the top three bits are read, and exactly one must be set. For example, flags 0x21
        // give 32 and show quick replies, while 0x60 gives 96 and falls to default.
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
        // The ack etc may identify a like. The liked message is then reloaded from the database
        // and redrawn.
        Like like = LikeManager.getInstance().get(msg.etc);
        if (like != null) {
            Chat chat = DBManager.getInstance().getChatMessage(like.getUUID());
            mAdapter.updateItem(chat, true);
            result = true;
        }
        return result;
    }

    private void insertChatMessage(Chat chat) {
        // Duplicate deliveries with a known uuid replace the existing bubble instead of adding a
        // second one.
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
            // Each ack also gets the chance to release the pending category waiting message.
            performWaitingMessage(msg);
        }
    }

    // 현재 방의 ack 를 받으면 해당 메세지 상태 갱신
    public void onReceivedNewAckMessage(String message) {
        if (message != null) {
            String uuid;
            String room;
            try {
                // Expects {"content": uuid, "room": room id}. Bad JSON or another room is ignored,
                // and only cached messages are refreshed.
                JSONObject jsonObj = new JSONObject(message);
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
                // The fake message's content holds the target uuid. Its etc (such as a downloaded
                // coupon) is copied onto the bubble.
                Chat newChat = mAdapter.getItem(msg.content);
                if (newChat != null) {
                    newChat.etc = msg.etc;
                    mAdapter.updateItem(newChat, true);
                }
            }
        }
    }

	public void onConnectChangedStatus(Boolean status) {

		// Repeated reports of the same state are ignored. If the activity is gone, the new state
		// is not recorded either.
		if (mNetworkStatus == status)
			return;

		if (getActivity() == null){
			return;
		}
		/**
		 * 네트워크 에러가 발생하면 에러팝업을 1초후에 보여준다
		 */
		if (status == false) {
			if (mNetworkErrorView == null) {
				// The error view lives in the activity layout and is looked up only once.
				mNetworkErrorView = getActivity().findViewById(
						R.id.network_error_view_stub);

				if (mNetworkErrorView != null) {
					TextView textView = (TextView) mNetworkErrorView
							.findViewById(R.id.text);
					textView.setText(R.string.tp_network_error_in_chatroom);
				}
			}

			TimerTaskManager.TASK task = mTimerTaskManager.setTimer(
					"#NetworkErrorTimer#",
					new TimerTask() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = 5;
							mHandler.sendMessage(msg);
						}
					});

			// The error view appears only if the network stays down for 1000 ms. Reconnecting
			// first cancels the timer.
			task.getTimer().schedule(task.getTask(), 1000);
		} else {
			mTimerTaskManager
					.stopTimer("#NetworkErrorTimer#");

			if (mNetworkErrorView != null)
				mNetworkErrorView.setVisibility(View.GONE);

			// After reconnecting, the session is verified and the full request chain reruns.
			SessionManager.getInstance().verifySession(new SessionManager.Callback() {

				@Override
				public void onSuccess() {
					mApiRequest = false;
					onLoginCompleted(); // 로그인 완료 후 조회
				}
			});
		}

		mNetworkStatus = status;
	}

	private Boolean onReceivedCommand(String message) {
		try {
			JSONObject jobj = new JSONObject(message);
			// "block" and "fblock" refresh the room from the server. "delete" closes the screen
			// when the content flag is true and the writer is the current user, otherwise it
			// refreshes.
			if (jobj.getString("control").equals("block")) {
				updateRoomInfo();
			} else if (jobj.getString("control").equals("fblock")) {

				updateRoomInfo();

			} else if (jobj.getString("control").equals("delete")) {
				if (jobj.getBoolean("content")
						&& jobj.getString("writer").equals(Conf.getUserID())) {
					return onBackPressed(true);
				} else {
					updateRoomInfo();
				}
				return true;
			} else {
				new UnsupportedOperationException("not yet");
			}
			// 멤버들의 정보를 갱신한다.
			loadRoomInfo();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void updateSeller(Seller seller) {

		// A null seller throws InvalidParameterException. requestSellerInfo checks for null before
		// calling.
		if (seller == null) {
			throw new InvalidParameterException("seller is null");
		}

		// 셀러정보가 업데이트 됐을경우 전직원 공통으로 사용되는 항목 (셀러정보 호출) 적용
		if (isSellerBuyer() || isOperator()) {
			// Seller profile fields are copied only for seller and operator rooms. Bot and other
			// rooms keep their previous values.
			mMallId = seller.id;
			mIsFavor = seller.isFavorite();
			mSellerPhoneNumber = seller.tel;
			mSellerName = seller.name;
			mAvgDeliDays = seller.avgDelivery;

			mRecentSellTitle = seller.getRecentSellTitie();
			mRecentSellValue = seller.getRecentSellValue();

			mSellCrdtSellerYn = seller.grade;
		}

		// 고객센터 __ [시작메시지]
		updateConciergeInfo(seller.getConciergeInfo());

		// 채팅방이 최초로 생성하면 part 수정하지 않는다.
		if (!isCreatedRoom()) {
			// Before the room exists, the part comes from the seller: bots become "OB" when
			// checkUseBot allows it and "O" otherwise, operators "O", everyone else "SB".
			if (seller.isBot()) {
				mPart = checkUseBot(seller) ? "OB" : "O";
			} else if (seller.isOperator()) {
				mPart = "O";
			} else
				mPart = "SB";
		}
	}

	boolean checkUseBot(Seller seller) {
		// A permitted bot version is enough. Otherwise an empty useChatbot argument allows the bot
		// only without a product, and any non-empty value other than "N" allows it.
		return checkPermitBot(seller.chatbot_version) ||
			(TextUtils.isEmpty(mUseChatBot) ? isEmptyProduct() : !mUseChatBot.equals("N"));
	}

	private Boolean hasMember() {
		// mMemberList must be non-null here. initBundle and updateMember always assign a list.
		return (mMemberList.size() != 0) ? true : false;
	}

	private Boolean updateMember() {

		if (mRoom == null) {
			return false;
		}

		// Member state and display members are re-read and pushed to the participant view. False
		// means no room or no members.
		mMemberState = RoomManager.getInstance(Conf.getMainContext())
				.getMemberState(mRoomID);
		mMemberList = mRoom.getDisplayMembers();
		mChatParticipantView.update(mMemberList, mMemberState);

		return hasMember();
	}

	// 고객센터 __ [시작메시지]
	private boolean updateConciergeInfo(JSONObject message) {
		// Reads sm.begin into mConciergeBeginMessage when present. It returns true unless the JSON
		// access throws.
		boolean ret = false;

		try {
			JSONObject smObj = null;
			if (message.has("sm")) {
				smObj = message.getJSONObject("sm");
			}

			if (smObj != null) {
				mConciergeBeginMessage = smObj.has("begin") ? smObj
						.getString("begin") : "";

			}
			ret = true;
		} catch (JSONException e) {

		}

		return ret;
	}

	private void printLog(String msg) {
		DebugUtils.log("ChatFragment: " + msg);
	}

	private void requestSellerInfo(final RequestCallBack callback) {
		// Sellers and buddy or group rooms skip the seller lookup and report failure, so the chain
		// continues with ROOM_INFO.
		if (Conf.isSeller() || Conf.isBuddyGroupRoom(mPart)) {
			callback.onResult(REQUEST.SELLER_INFO, false);
			return;
		}
		printLog("requestSellerInfo");

		SellerManager.getInstance(getContext()).info(mSeller, "N", null, null,
				new SellerManager.SellerCallback() {
					@Override
					public void onResult(Seller seller) {
						boolean ret = false;
						try {
							printLog("requestSellerInfo - response");
							// Returning from the try still runs the finally block, which reports
							// SELLER_INFO with false.
							if (seller == null) {
								ret = false;
								showToast(R.string.tp_chatfragment_search_seller_info_fail);
								return;
							} else {
								ret = true;
							}

							updateSeller(seller);
							updateTitle();

							// Without room members, the seller alone becomes the member list, so a
							// first message can still be sent.
							if (updateMember() == false) {
								if (mMemberList != null) {
									mMemberList.clear();
								}

								mMemberList = new ArrayList<>();
								mMemberList.add(seller.toMember());
							}

							// Bot rooms whose version is not permitted show a non-cancelable alert
							// that closes the chat. Setting mIsShowAppUpdatePopup then stops the
							// callback below, ending the chain.
							if (isBot()&&
									!checkPermitBot(seller.chatbot_version) &&
									!mIsShowAppUpdatePopup) {
								try {
									ArrayList<String> strings = new ArrayList<String>();
									strings.add(getString(R.string.tp_block_bot));
									final DialogWindow alert = DialogWindow.newInstance(
											0, strings,
											DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
											DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
									alert.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
										@Override
										public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
											alert.dismiss();
											onBackPressed(true);
										}
									});
									alert.setCancelable(false);
									alert.show(getFragmentManager(), "alert");
									mIsShowAppUpdatePopup = true;
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} finally {
							if (!mIsShowAppUpdatePopup)
								callback.onResult(REQUEST.SELLER_INFO, ret);
						}
					}
				});
	}

	private void performConciergeBeginMenu() {
		// Shows the concierge start menu locally, only in new operator rooms that are not finished
		// and are within service time. It is added to the list but not stored.
		if (isOperator() && !isCreatedRoom()) {
			if (!isOperatorComplete() && isServiceTime()) {// 상담이 완료된 채팅방이 아니고 상담
															// 가능시간일 경우
				if (!TextUtils.isEmpty(mConciergeBeginMessage)) {// 고객센터 상담 시작
																	// 메시지
					String msg = getSMContent(mConciergeBeginMessage);
					Chat chat = makeStructureMessage(mSeller,
							mConciergeBeginMessage, Chat.STATE_SENDED, msg, "");
					mAdapter.addItem(chat, true);
				}
			}
		}
	}

	private Boolean isOperatorComplete() {
		boolean ret = (mRoom != null && (mRoom.isRating() || mRoom.isRated()));
		return ret;
	}

	private String getSMContent(String mConciergeBeginMessage) {

		// Takes payload.items[0].top[0].txt as the bubble text. Missing parts or bad JSON give "".
		String ret = null;
		try {
			ret = "";
			JSONObject jobj = null;
			jobj = new JSONObject(mConciergeBeginMessage);
			JSONObject payloadObj = jobj.getJSONObject("payload");
			JSONArray items = payloadObj.getJSONArray("items");

			JSONObject msgObj = null;
			if (items.length() > 0) {
				JSONArray top = items.getJSONObject(0).getJSONArray("top");
				if (top.length() > 0) {
					msgObj = top.getJSONObject(0);
					if (msgObj.has("txt")) {
						ret = msgObj.getString("txt");
					}
				}

			}
		} catch (JSONException e) {
		}

		return ret;
	}

	private void requestSellerOption(final RequestCallBack callback) {
		if (Conf.isSeller() || Conf.isBuddyGroupRoom(mPart)) {
			callback.onResult(REQUEST.SELLER_OPTION, false);
			return;
		}

		// The room's seller wins over the argument seller when a room is loaded.
		String sellerId = null;
		if (mRoom != null) {
			sellerId = mRoom.seller;
		} else {
			sellerId = mSeller;
		}

		if (TextUtils.isEmpty(sellerId)) {
			return;
		}
		printLog("requestSellerOption");
		new API().seller().optionList(sellerId, new API.ResponseHandler() {
			@Override
			public void onSuccess(Object... args) {
				SellerOption option = (SellerOption) args[0];
				if (option == null) {
					printLog("requestSellerOption - response");
					callback.onResult(REQUEST.SELLER_OPTION, false);
				} else {
					// Options fill the welcome texts and the service time map that isServiceTime
					// reads.
					updateEtiquetteTime(option);
					callback.onResult(REQUEST.SELLER_OPTION, true);
				}
			}

			@Override
			public void onError(Object... args) {
				callback.onResult(REQUEST.SELLER_OPTION, false);
			}
		});
	}

	/**
	 * 대기메시지를 전송하는 메소드
	 */
	private Boolean performWaitingMessage(Chat chat) {
		if (chat == null) {
			return false;
		}

		// Needs a pending waiting text and uuid, and the acked chat must be the remembered one.
		// Any mismatch returns false and keeps them pending.
		String message = mWaitingMessage;
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		String uuid = mWaitingMessageUUID;
		if (TextUtils.isEmpty(uuid)) {
			return false;
		}

		if (uuid.equals(chat.uuid) == false) {
			return false;
		}

		Chat newChat = new Chat();
		newChat.writer = mSeller;
		newChat.part = mPart;
		newChat.roomId = mRoomID;
		newChat.content = message;
		newChat.uuid = CryptoUtils.getRandomUUID();
		newChat.type = MessageType.name(MessageType.TEXT);
		newChat.createTime = Long.toString(SessionManager.getInstance()
				.currentTime());
		newChat.send = Chat.STATE_LOCAL;

		// Added as a seller-written local message, then both fields are cleared so it appears
		// once.
		sendLocalMessage(newChat);

		mWaitingMessage = "";
		mWaitingMessageUUID = "";

		return true;
	}

	/**
	 * 환영메시지를 전송하는 메소드
	 */
	private Boolean performWelcomeMessage() {

		String message = mWelcomeMessage;
		// The adapter decides through shouldWelcomeMessage what to add. An empty welcome text adds
		// nothing.
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		Chat chat = new Chat();
		chat.writer = mSeller;
		chat.part = mPart;
		chat.roomId = mRoomID;
		chat.content = message;
		chat.uuid = CryptoUtils.getRandomUUID();
		chat.type = MessageType.name(MessageType.WELCOME);
		chat.createTime = Long.toString(SessionManager.getInstance()
				.currentTime());
		chat.send = Chat.STATE_LOCAL;

		return mAdapter.addItem(mAdapter.shouldWelcomeMessage(chat), true);
	}

	/**
	 * 상담시간 외 메시지(상담시간이면 환영메시지)를 보여주는 메소드
	 */
	private Boolean performOffTimeMessage() {
		// Applies only to new, unfinished seller or operator rooms. In service time the normal
		// welcome is used, otherwise the off-time text. performAsyncLoad skips its own notify when
		// this returns true.
		if (!isOperator() && !isSellerBuyer()) {
			return false;
		}

		if (isCreatedRoom()) {
			return false;
		}

		if (isOperatorComplete()) {
			return false;
		}

		if (isServiceTime()) {
			return performWelcomeMessage();
		}

		String message = mWelcomeMessageOfftime;
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		Chat chat = new Chat();
		chat.writer = mSeller;
		chat.part = mPart;
		chat.roomId = mRoomID;
		chat.content = message;
		chat.uuid = CryptoUtils.getRandomUUID();
		chat.type = MessageType.name(MessageType.WELCOME_OFFTIME);
		chat.createTime = Long.toString(SessionManager.getInstance()
				.currentTime());
		chat.send = Chat.STATE_LOCAL;

		return mAdapter.addItem(mAdapter.shouldWelcomeMessage(chat), true);
	}

	private boolean isServiceTime() {
		boolean isServiceTime = false;

		try {
			// Bot, buddy and group rooms are always open, and so is a seller without any schedule.
			if (isBot()) {
				return true;
			}

			if (isBuddy() || isGroup()) {
				return true;
			}

			if (mServiceTimeMap.size() == 0) {
				return true;
			}

			int dayOfWeek = DateUtils.getDayOfWeek();

			// 평일 휴일이면 휴일 상담시간을 사용한다
			if (!DateUtils.isWeekEnd() && mIsHoliday) {
				dayOfWeek = DateUtils.getHoliDayOfWeek();
			}

			// The entry is split on '-' into begin and end, and now must fall in [begin, end). A
			// missing entry or one without '-' leaves the result false.
			String[] strArr = mServiceTimeMap.get(dayOfWeek).split("-");

			if (strArr.length > 1) {
				long beginTime = DateUtils.convertTime(strArr[0]);
				long endTime = DateUtils.convertTime(strArr[1]);
				long imeNow = DateUtils
						.getCurrentTime(SessionManager.getInstance()
								.currentTime());

				if (imeNow >= beginTime && imeNow < endTime) {
					isServiceTime = true;
				}
			}

		} catch (NullPointerException | ArrayIndexOutOfBoundsException e) {
		}

		return isServiceTime;
	}

	/**
	 * 에티켓시간을 업데이트하는 메소드
	 */
	private void updateEtiquetteTime(SellerOption option) {

		// The option's map replaces the previous one, so days missing from it count as closed.
		mWelcomeMessage = option.getWelcomeMessage();
		mWelcomeMessageOfftime = option.getOfftimeMessage();

		mServiceTimeMap = option.serviceTimeMap;
		// Day 1 (Monday) holds the weekday hours, which the etiquette dialog shows.
		mAllowWeekDayTime = mServiceTimeMap.get(1);
	}

	/**
	 * 에티켓 안내 다이얼로그를 보여주는 메소드
	 */
	private void showEtiquetteDialog() {
		// Only operator rooms show the dialog. It is posted 100 ms later and closes the keyboard
		// afterwards.
		if (!isOperator()) {
			return;
		}

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					ArrayList<String> strings = new ArrayList<String>();
					strings.add(getResources().getString(
							R.string.tp_chatfragment_etiquette_alert_1));
					strings.add(StringUtils
							.getResourceString(R.string.tp_chatfragment_etiquette_alert_2));
					strings.add(StringUtils
							.getResourceString(R.string.tp_chatfragment_etiquette_alert_3));
					// The fourth line is filled with mAllowWeekDayTime, which updateEtiquetteTime
					// sets.
					strings.add(String
							.format(StringUtils
											.getResourceString(R.string.tp_chatfragment_etiquette_alert_4),
									mAllowWeekDayTime));

					final DialogWindow alert = DialogWindow.newInstance(
							0, strings,
							DialogWindow.E_DIALOG_CONTENT_TYPE.e_fifth,
							DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
					alert.show(getFragmentManager(), "DialogWindow");
					alert.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
						@Override
						public void onClicked(
								DialogWindow.E_CLICK_EVENT click_event,
								DialogWindow.E_CHECK_STATE check_state) {
							alert.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				closeKeyboard();
			}
		}, 100);
	}

	private void showMessageTransferDialog(Chat chat) {
		final String uuid = chat.uuid;
		FragmentActivity activity = getActivity();
		if (activity != null) {
			ArrayList<String> menuList = new ArrayList<String>();
			menuList.add(activity.getString(R.string.tp_resend));
			menuList.add(activity.getString(R.string.tp_delete));

			final MenuListDialog dialog = MenuListDialog.newInstance(
					getResources().getString(
							R.string.tp_chatfragment_transfer_dlg_title),
					menuList);
			dialog.show(getFragmentManager(), "MessageTransferDialog");

			dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
				@Override
				public void OnClick(String menuName) {
					if (menuName.equals(Conf.getMainContext().getString(
							R.string.tp_resend))) {
						// Resending first deletes the failed entry. Images are re-resolved through
						// the disk cache path and sent as new messages, while other types re-enter
						// the queue with the same Chat and uuid.
						deleteChatContent(uuid);

						// 에러 났던거 재전송
						if (MessageType.from(chat.type).equals(
								MessageType.IMAGE)) {
							chat.filepath = FileUtils
									.getDiskCacheDir(chat.filepath);
							sendImageMessage(chat.filepath, 0, 0);
						} else {
							sendMessageDelay(chat, false);
						}

						dialog.dismiss();
					} else if (menuName.equals(Conf.getMainContext().getString(
							R.string.tp_delete))) {
						// A successful delete also restores the last stored quick replies in bot
						// rooms.
						if (deleteChatContent(uuid)) {
							updateQuickReplies();
							showToast(R.string.tp_chatfragment_message_delete_complete);
						} else {
							showToast(R.string.tp_chatfragment_message_delete_fail);
						}
						dialog.dismiss();
					}
				}
			});
		}
	}

	private boolean deleteChatContent(String uuid) {

		boolean ret = false;

		// The database row is deleted whenever the uuid is non-empty. True means the bubble was
		// also in the list and the list was refreshed.
		if (TextUtils.isEmpty(uuid) == false) {
			DBManager.getInstance(Conf.getMainContext()).deleteChatContent(uuid);
			if (mAdapter.removeItem(uuid)) {
				mAdapter.notifyDataSetChanged();

				ret = true;
			}
		}

		return ret;
	}

	public void onLoginCompleted() {
		// Called after session verification, on reconnect and for socket events 201 and 209. It
		// starts the request chain unless it is already running.
		performApiRequest();
	}


	private void onUpgrade() {
		// Migration runs synchronously here. Its result goes straight to mChatMigrationCallback.
		mChatMigrationCallback.onResult(performMigration(mRoomID));
	}


	private boolean isMigration() {
		boolean ret = false;
		// A missing or below-1 room version means migration is needed. With no room loaded it is
		// never needed.
		if (mRoom != null) {
            Integer i = DBManager.getInstance().getRoomVersion(mRoomID);
            if (i == null || i < 1) {
				ret = true;
			}
		}

		return ret;
	}

	private Boolean performMigration(String roomId) {
		// Uses the positive seller number and, for the buyer, mBuyer on the seller side or the
		// current user on the buyer side.
		String sellerid = StringUtils.makePositiveNum(mSeller);
		String bid = Conf.isSeller() ? mBuyer : Conf.getUserID();
		return DBManager.getInstance().performChatMigration(mPart, sellerid,
				bid, roomId);
	}

	private void performApiRequest() {
		// Starts the chain once with SELLER_INFO and fetches the chat filters alongside.
		if (mApiRequest == false) {
			mApiRequest = true;

			request(REQUEST.SELLER_INFO);
			requestChatFilter();
		}
	}

    private Boolean request(REQUEST request) {
        // The restored loadingChatRoomInfo flag is passed as the delay flag for ROOM_INFO and as
        // forceLoad for MESSAGE.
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
                // Only CREATE returns something meaningful: whether a bot room create was started.
                return createBotIfNeed();
        }
        return false;
    }

    private boolean createBotIfNeed() {
        boolean result = false;
        // Bot rooms are created up front, with the typing indicator shown. Other rooms are created
        // on their first send.
        if (!isCreatedRoom() && isBot()) {
            addTyping();
            result = createRoom();
        }

        return result;
    }

    private void performAsyncLoad(final Boolean forceLoad, final RequestCallBack callback){
        mAdapter.asyncInit(new ChatContentsAdapter.Callback() {
            @Override
            public void onSuccess(final ArrayList list) {
                CommonUtils.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Order matters: items, then rating prompt, quick replies, welcome or
                        // off-time text and concierge menu, then scroll and ack, then the MESSAGE
                        // callback.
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

                        // Passes forceLoad as the resumed flag, so the list jumps to the bottom
                        // only when forceLoad is false.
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
        // The prompt template below is fixed. Its buttons send internal-grade actions with grades
        // "5", "3" and "1" and then add local thank-you messages.
        if (mRoom != null && Conf.isOperatorRoom(mPart) && mRoom.isRating()) {
            Chat lastChat = mAdapter.getLastItem();
            if (lastChat == null || !MessageType.from(lastChat.getType()).equals(MessageType.STRUCTURED_TEMPLATE_END)) {
                Chat ratingChat = makeStructureMessage(mSeller,
                        "{\n  \"template_type\": \"general\",\n  \"payload\": {\n    \"type\": \"normal\",\n    \"item_property\": {\n      \"width_min\": \"210\",\n      \"width\": \"210\"\n    },\n    \"items\": [\n      {\n        \"freedom\": {\n          \"property\": {\n            \n          },\n          \"data\": [\n            {\n              \"comp\": \"text/normal_01\",\n              \"txt\": \"\uc120\ud0dd\ud558\uc138\uc694\",\n              \"margin\": \"12;10;12;6;\"\n            },\n            {\n              \"comp\": \"list/buttons\",\n              \"list\": {\n                \"property\": {\n                  \n                },\n                \"action\": [\n                  {\n                    \"type\": \"delete_message\",\n                    \"value\": {\n                      \n                    }\n                  },\n                  {\n                    \"type\": \"local-message\",\n                    \"value\": {\n                      \"txt\": \"\ud3c9\uac00\uac00 \uc644\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4.\"\n                    }\n                  },\n                  {\n                    \"type\": \"local-message\",\n                    \"value\": {\n                      \"txt\": \"\uc18c\uc911\ud55c \uc758\uacac \uac10\uc0ac\ud569\ub2c8\ub2e4.\\n\uc55e\uc73c\ub85c \ub354 \ub098\uc740 \uc11c\ube44\uc2a4\ub97c \ub4dc\ub9ac\ub3c4\ub85d \ub178\ub825\ud558\uaca0\uc2b5\ub2c8\ub2e4.\"\n                    }\n                  }\n                ],\n                \"data\": [\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_good\",\n                    \"txt\": \"\ub108\ubb34 \uc88b\uc558\uc5b4\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"5\"\n                        }\n                      }\n                    ]\n                  },\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_notbad\",\n                    \"txt\": \"\uadf8\ub0e5 \uadf8\ub7ac\uc5b4\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"3\"\n                        }\n                      }\n                    ]\n                  },\n                  {\n                    \"comp\": \"btn/normal_01\",\n                    \"padding\": \"12;0;12;0\",\n                    \"icon\": \"local://tp_ic_bad\",\n                    \"txt\": \"\uc644\uc804 \ubcc4\ub85c\uc5d0\uc694\",\n                    \"align\": \"left\",\n                    \"action\": [\n                      {\n                        \"type\": \"internal-grade\",\n                        \"value\": {\n                          \"grade\": \"1\"\n                        }\n                      }\n                    ]\n                  }\n                ]\n              }\n            }\n          ]\n        }\n      }\n    ]\n  }\n}",
                        Chat.STATE_LOCAL, StringUtils.getResourceString(R.string.tp_rating_content),
                        MessageType.name(MessageType.STRUCTURED_TEMPLATE_END));
                mAdapter.addItem(ratingChat, true);
                // The prompt is stored and set as the room's last content, so it survives
                // reopening and is not added twice.
                DBManager.getInstance().insertChatMessage(ratingChat);
                RoomManager.getInstance(Conf.getMainContext()).updateLastContent(ratingChat);
            }
        }
    }

    private void requestHoliday(final RequestCallBack callBack) {
        printLog("requestHoliday");
        new API().etc().holiday(new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                printLog("requestHoliday - response");
                // params[0] must be a Boolean. A failed request leaves the previous holiday flag.
                mIsHoliday = (Boolean) params[0];
                callBack.onResult(REQUEST.HOLIDAY, true);
            }

            @Override
            public void onError(Object... params) {
                callBack.onResult(REQUEST.HOLIDAY, false);
            }
        });
    }

    public void requestMessage(final boolean forceLoad,final RequestCallBack callback) {
        // While a create is in flight, no messages are loaded.
        if (mRequestCreateApi) return;

        if(mRoom == null){
            performAsyncLoad(forceLoad, callback);
        }else{

            // Without a room, only cached messages load. With one, newer messages since the room's
            // request time are fetched first, and the cached load runs after success or failure
            // alike.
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



    private void requestChatFilter() {

        new API().msg().filter(new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {

                // On success, the patterns are read back from the "filter_value" preference. Each
                // is URL-decoded and stored in Conf under its "name", where performFilter and
                // onActivityResult read them.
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

    private boolean createRoom() {
        // True tells sendMessageDelay to stop and keep its queue. A create in flight answers true
        // while the room is still missing, and an existing room returns false.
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
                        if (room != null) {
                            printLog("createRoom - response");
                            // The new room id replaces the old one before the cached room is
                            // reloaded.
                            setRoomID(room.roomId);
                            // 조회도 동일하게 실행
                            loadRoomInfo();
                            if (isCreatedRoom()) {
                                // Once the room counts as created, the adapter commits, the seller
                                // product message is queued at the front, and handler message 108
                                // after 100 ms drains the queue with a null chat.
                                mAdapter.commit();
                                sendSellerProductMessage();
                                mHandler.sendEmptyMessageDelayed(108, 100);
                            }

                        } else {
                            showToast(StringUtils.getResourceString(R.string.tp_fail_room_create));
                        }
                        // On a null room or an error, the flag is cleared but the queued messages
                        // stay until the next send tries again.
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
        // Only buddy and group rooms send members when creating. The current user is left out, and
        // other room types send null.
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
        // Concierge rooms and calls without a product send nothing.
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

        // With addToTop the product bubble is inserted before any messages already queued.
        sendMessageDelay(pdata, addToTop);
    }


    private void sendOtherProductMessage(int requestCode, String prodCode, String prodName, String prodPrice, String prodThumb) {
        String content;

        // Only request code 106 is valid here. Any other code throws RuntimeException.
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
        // The type is always RECOM_PRODUCT. The content text tells seller, buyer and friend
        // recommendations apart.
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

    private void cancelMessageDelay() {
        // Everything still queued is marked failed in the database, and the queue is emptied.
        for (Chat chat : mSendMessageQueue) {
            DBManager.getInstance(getActivity().getApplicationContext())
                    .updateChatSendState(chat.uuid, Chat.STATE_FAIL);
        }

        mSendMessageQueue.clear();
    }

    void sendLocalMessage(Chat chat){
        // Local messages are stored only when a room id is known, but they always appear in the
        // list.
        if(!TextUtils.isEmpty(mRoomID)) {
            DBManager.getInstance(getContext()).insertChatMessage(chat);
        }

        mAdapter.addItem(chat, true);
    }

    private void sendMessageDelay(Chat chat, boolean addToTop) {
        // A null chat adds nothing and only tries to drain the queue, as handler messages 108 and
        // 109 do.
        if (chat != null) {

            int pos = 0;
            if (!addToTop) {
                pos = mSendMessageQueue.size();
            }

            mSendMessageQueue.add(pos, chat);
        }

        // If a room still has to be created, or creation is in progress, every message waits in
        // the queue.
        if (createRoom()) return;

        for (Chat tmpchat : mSendMessageQueue) {
            //메시지 타입이 없으면 무시함
            if (TextUtils.isEmpty(tmpchat.type)) continue;

            // Setting templates keep quick replies visible. Every other message hides them.
            if (!MessageType.from(tmpchat.type).equals(MessageType.STRUCTURED_TEMPLATE_SETTING))
                mQuickRepliesView.hide();

            if (MessageType.from(tmpchat.type).equals(MessageType.IMAGE)) {
                // Each image gets its own copy thread, which posts handler message 100 to add and
                // send it.
                ImageMessageThread threadUpload = new ImageMessageThread(mHandler);
                threadUpload.add(tmpchat);
                threadUpload.start();
            } else {
                // Non-image messages are restamped at send time, added to the list unless they are
                // setting templates, and posted to MessageRunnable.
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

    private Chat makeStructureMessage(String writer, String etc, int sendstate,  String content, String type) {
        // Uses the same createTime rule as makeTextMessage: the larger of now and the last item's
        // time + 1. The message is marked read, and an empty type means STRUCTURED_TEMPLATE.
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
        // Builds a TEXT message from the current user and queues it.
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

    private void sendSellerProductMessage() {
        // Only a buyer in a seller-only room with a product sends the product bubble, placed first
        // in the queue.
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
        // The coupon's messageEtc travels in etc, and the coupon bubble reads it back for download
        // or details.
        pdata.content = Chat.getContent(MessageType.COUPON);
        pdata.uuid = CryptoUtils.getRandomUUID();
        pdata.type = MessageType.name(MessageType.COUPON);
        pdata.createTime = Long.toString(SessionManager.getInstance().currentTime());
        pdata.send = Chat.STATE_SENDING;
        pdata.etc = coupon.messageEtc;

        sendMessageDelay(pdata, false);
    }

    private void sendShareMessage() {
        // Sent once, since both fields are cleared after queueing. Both must be non-empty.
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
        // Part is not set here. MessageRunnable fills an empty part with mPart before storing.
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

    private String makeOrderEct(Order order) {
        // Returns null on any failure, including an option list that JSONArray cannot accept.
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
        // In a blocked room the image is created as already sent.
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

    public void updateMessageSendFail(String uuid) {
        // Refreshes the list only when the adapter found the uuid and changed it.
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

    public Boolean onBackPressed(boolean closeWithBack){
        // Closes the first open panel in this order: drawer, profile, attach menu, emoticons. That
        // press returns false. With closeWithBack true, every open panel is closed and the host is
        // told to go back.
        Boolean result = true;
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
        // Returns true only when it closed an open right drawer.
        Boolean result = false;
        if(mDrawer == null) {
            result = false;
        } else if (mDrawer.isDrawerOpen(Gravity.RIGHT)) {
            mDrawer.closeDrawer(Gravity.RIGHT);
            result = true;
        }

        return result;
    }
    
    public void onLoadChatContentComplete(Boolean scroll) {
        // The flag is passed as the resumed argument to scroll, then the room is acknowledged.
        scroll(scroll);
        readComplete();
    }
    
    private void initState() {
        // Blanks the room id and part, including the static copies, so isInRoom fails for events
        // after the view is gone.
        setRoomID("");
        setPart("");
    }
    
    private void setPart(String part) {
        mPart = part;
        sPart = part;
        
        // Also pushes the part to the host, which must be a CommMainActivity for this cast to
        // succeed.
        CommMainActivity activity = (CommMainActivity) getActivity();
        if(activity != null)
            activity.setPart(mPart);
    }
    
    private void setRoomID(String roomID) {
        mRoomID = roomID;
        // The static copy keeps the value as passed. If the id is empty and a bot room is then
        // found, only mRoomID and the host get the found id.
        sRoomID = roomID;
        
        if(TextUtils.isEmpty(mRoomID)) {
            mRoomID = findRoomIdByBotUsn();
        }
        
        CommMainActivity activity = (CommMainActivity) getActivity();
        if(activity != null) 
            activity.setRoomID(mRoomID);
    }
    
    private String findRoomIdByBotUsn() {
        // A room is looked up by the bot's seller only when a seller is known, there is no product
        // and chatbot use is not "N".
        if(!TextUtils.isEmpty(mSeller) && isEmptyProduct() && !"N".equals(mUseChatBot)) {//상품 아니고, 챗봇 연동 일때 
            return RoomManager.getInstance(getContext()).findRoomIdByBotUsn(mSeller);
        } else {
            return "";
        }
    }
    
    private boolean isEmptyProduct() {
        // A missing product or an empty product number both count as no product.
        if(mProdData == null) return true;
        else return TextUtils.isEmpty(mProdData.getProdNo());
    }
    
    private void setSellerID(String seller) {
        try{
            // Positive numbers are stored negated: "123" becomes "-123". Zero and negative values
            // are kept, and non-numbers become "".
            mSeller = (Long.parseLong(seller) > 0)?String.valueOf(Long.parseLong(seller)*-1):seller;
        } catch(NumberFormatException e) {
            mSeller = "";
        }
    }

    private void requestGAScreen() {
        // Only buyers send screen views, with a screen id chosen by room type.
        if(!Conf.isSeller()) {
            String GAId = "";
            if (isSellerBuyer()) {
                GAId = "/11talk/chatroom_seller";
            } else if (isBuddy() || isGroup()) {
                GAId = "/11talk/chatroom_friend";
            }

            if (!TextUtils.isEmpty(GAId)) {
                TocManager.getInstance().sendToc11GAScreen(GAId);
            }
        }
    }


    private void requestGAEvent(String action, String eventlabel) {
        if(!Conf.isSeller()) {
            if (isSellerBuyer()) {
                // The matching screen is re-sent when another page was last tracked, then the
                // click event is sent.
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
        // A null id is treated as "". The result compares it with the static room id.
        roomID = TextUtils.isEmpty(roomID) ? "" : roomID;

        return roomID.equals(getRoomID());
    }

    public static Boolean isInRoom(Bundle messageBundle) {
        // Also requires the bundle's part, defaulting to "SB", to match the static part.
        if(!isInRoom(StringUtils.getBundleString(messageBundle, "roomID", ""))) return false;

        return StringUtils.getBundleString(messageBundle, "part", "SB").equals(sPart);
    }
    
    private boolean checkPermitBot(String permitVersion) {
        boolean result = false;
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
         * The weak reference lets queued messages arrive after the fragment is gone without
         * keeping it alive. Such messages are then ignored.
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
                // Several codes, including the typing timer's 2004, end the typing indicator.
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
        
                // Sent by ImageMessageThread with the prepared Chat in obj.
                case 100:{
                    Chat chat = (Chat) msg.obj;
                    frag.postImageMessage(chat);
                    break;
                }
                
                case 6:{
                    frag.removeTyping();
                    break;
                }
                case 108:
                {
                    // obj may be null (createRoom sends 108 with no object), in which case only
                    // the waiting queue is drained.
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
            // Without a user id nothing is stored or sent, and a toast reports it.
            if (TextUtils.isEmpty(Conf.getUserID())) {
                showToast(R.string.tp_unrecognized_user_error);

            } else {
                String buddy = "";

                if (isBuddy()) {
                    buddy = getOpponent();
                }

                // Messages built before the room existed get the current room id and part here.
                if (TextUtils.isEmpty(mChat.roomId)) {
                    mChat.roomId = mRoomID;
                }

                if (TextUtils.isEmpty(mChat.part)) {
                    mChat.part = mPart;
                }

                DBManager.getInstance(Conf.getMainContext()).insertChatMessage(mChat);

                // A blocked room, or a message written by someone else, is not sent and is only
                // marked sent locally.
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

                        // Each type maps to its own host call. Types without a case are stored but
                        // not sent.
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

                    // Every message except non-UI types scrolls the list to the bottom after
                    // sending.
                    if (!MessageType.isNotUI(mChat.type)) {
                        scrollToBottom();
                    }
                }
            }
        }
    }
    
    static class ImageMessageThread extends Thread {
        /**
         * Images waiting to be copied. The queue is read on this thread, so all items must be
         * added before start.
         */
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
            while(mImageChatQueue.size() > 0) {
                Chat chat = mImageChatQueue.remove(0);
                ImgInfo imageInfo = new ImgInfo();
                if(!TextUtils.isEmpty(chat.filepath)) {
                    // A failed copy drops the image silently. Success replaces the path and size
                    // with those of the cached copy and records the size in etc as JSON.
                    boolean isCopyCache = FileUtils.copyToCache(chat.filepath, chat.width, chat.height, imageInfo);

                    if(isCopyCache) {
                        chat.type = MessageType.name(MessageType.IMAGE);
                        chat.content = Chat.getContent(MessageType.IMAGE);
                        chat.width = imageInfo.getWidth();
                        chat.height = imageInfo.getHeight();
                        chat.filepath = imageInfo.getLocalPath();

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
                        // Hands the Chat to the main thread, where postImageMessage adds and sends
                        // it. A 100 ms pause follows before the next image.
                        mHandler.sendMessage(msg);

                        try {
                            sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }
    }

    // Loads chat messages in the background.
    public class FetchData extends AsyncTask<Integer, Void, List<Chat>> {

        /**
         * Set from the direction argument: positive loads insert at index 0, others append with
         * index -1.
         */
        private Boolean sort = false; //true: add first (index 0), false: add last (index -1)
        private int positionToSave;
        
        FetchData() {
            // Set on the calling thread before the task runs, so onScroll stops reporting while a
            // page loads.
            mLoading = true;
        }

        @Override
        protected List<Chat> doInBackground(Integer... params) {
            try {
                Thread.sleep(0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            sort = params[0] > 0;
            // The adapter returns a page in the given direction. An empty or null page only clears
            // mLoading.
            return mAdapter.getChatMessageList(params[0]);
        }

        @Override
        protected void onPostExecute(List<Chat> list) {
            if( list != null && list.size() > 0 ) {

                //save current position.
                int firstPositionToSave = mMessagesView.getFirstVisiblePosition();
                // Prepending shifts rows down, so the first visible position moves by the page
                // size. For example, first 3 plus 20 older rows selects 23 and the view stays on
                // the same message.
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
