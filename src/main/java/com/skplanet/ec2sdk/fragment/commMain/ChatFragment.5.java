package com.skplanet.ec2sdk.fragment.commMain;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.ProfileDialog;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.chat.ChatParticipantView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen for one room, identified by mRoomID and typed by mPart. It handles room-menu actions
 * such as alarm, block, leave and report, plus profiles, favorites, FAQ quick replies, camera
 * capture and the attach panels.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, ChatContentsAdapter.OnMessageLongClickListener, StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback   {

    private ViewHeader mViewHeader;
    private View mProfileView;
    private QuickRepliesView mQuickRepliesView;
    private ProfileImageView mNoticeImageView;

    private String mRoomID;
    private Room mRoom;
    private ArrayList<Member> mMemberList;
    private String mSeller;
    private String mBuddy;
    private String mBuyer;

    private String mServerSellerProfile;

    private boolean mIsFavor;

    private String mPart;
    private String mMallId;

    private MessageInputView mMessageInputView;
    private OverlapMenuView mOverlapMenuView;
    private EmoticonAttachView mEmoticonAttachView;

    /**
     * Attach-panel states. NONE closes both panels, ALL_HIDE also hides the keyboard, and
     * CLOSE_EMOTICON hides only the emoticon panel.
     */
    enum ATTACHVIEW {
        NONE,
        ATTACH_MENU,
        ATTACH_EMOTICON,
        ALL_HIDE,
        CLOSE_EMOTICON
    }

    private ChatContentsAdapter mAdapter;
    private FragmentChangedListener mChangedListener;

    private String mCaptureFileName;

    /** 채팅방 정보 보기에 대한 리스너 설정 */
    private void setParticipantViewListener(ChatParticipantView chatParticipantView) {
        // 채팅방 정보 보기 Event 처리.
        chatParticipantView.setClickListener(new ChatParticipantView.ChatParticipantViewClickListener() {
            @Override
            @SuppressLint("RtlHardcoded")
            public void onClick(View v) {
                if (v.getId() == R.id.alarm_Layout) {
                        if(isAlarm())
                            requestGAEvent("setting", "notification_off");
                        else
                            requestGAEvent("setting", "notification_on");

                    // isAlarm() is read again here, so the request always asks for the opposite of
                    // the current flag. The flag only changes after loadRoomInfo() runs on
                    // success.
                    requestRoomPush(mRoomID, !isAlarm());
                } else if (v.getId() == R.id.block_layout) {
                    if(isBlock())
                        requestGAEvent("setting", "block_off");
                    else
                        requestGAEvent("setting", "block_on");

                    ArrayList<String> strings = new ArrayList<>();
                    // Unblock warning if already blocked. Otherwise a seller-specific warning for
                    // seller-buyer rooms, or the generic one.
                    strings.add(isBlock()? getString(R.string.tp_unblock_warning_message) : (isSellerBuyer()?getString(R.string.tp_block_warning_message_seller) : getString(R.string.tp_block_warning_message) ));

                    final DialogWindow dialog =  DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
                    dialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener()
                    {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                            if(click_event == DialogWindow.E_CLICK_EVENT.e_click_ok)
                            {
                                // Block state is re-read when OK is pressed, not when the dialog
                                // opened. The action follows the state at confirm time.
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

                    // The side menu is closed before the exit confirmation appears, even if the
                    // user then cancels.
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
                                // An empty room id means no server room exists yet, so there is
                                // nothing to leave and the screen just closes.
                                if (!TextUtils.isEmpty(mRoomID)) {
                                    new API().room().leave(mRoomID, new API.ResponseHandler() {
                                        @Override
                                        public void onSuccess(Object... response) {
                                            // The exit message is sent only for group rooms, and
                                            // only after the server accepted the leave.
                                            if (isGroup()) {
                                                sendExitMessage();
                                            }

                                            // Posted only on success. On error the user stays in
                                            // the room and sees a toast.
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

                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    String[] tos = {"help@shop.example"};
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(Member buddy) {
                // Sellers never get a profile dialog from the member list.
                if (Conf.isSeller() == false) { //판매자인경우 단순 조회 동작을 막는다.
                    if (Conf.getUserID().equals(buddy.usn)) { // 본인
                        requestGAEvent("setting", "my_profile");

                        // Only the user's own profile shows the setting button. Other members get
                        // none.
                        showProfileDialog(buddy, ProfileDialog.button_action.setting);
                    } else if (isSellerBuyer()) { // 판매자
                        requestGAEvent("setting", "seller_profile");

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
        final ProfileDialog dialog = ProfileDialog.newInstance("B", buddy, btn);
        dialog.setBtnOnclickListener(new ProfileDialog.IBtnOnClickListener() {
            @Override
            public void onClick(Member buddy, ProfileDialog.button_action action) {
                switch (action) {
                    case setting:
                        requestGAEvent("my_profile", "edit");

                        Intent intent = new Intent(getContext(), TalkPlusSettingActivity.class);
                        // allowBackStack false is passed so the setting screen opens straight on
                        // the buyer profile page.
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
        if (mChangedListener != null) {
            // Without a listener the exit message is silently not sent.
            mChangedListener.onSendExitMessage(mPart, mRoomID);
        }
    }

    /** 봇 Postback(speech_act) 전송 */
    private void sendBotPostBack(String act, String message) {
        try {
            JSONObject data = new JSONObject();
            JSONObject postback = new JSONObject();
            postback.put("speech_act", act);
            data.put("postback", postback);
            // Wraps the act as {"postback":{"speech_act":act}} before templating. A JSONException
            // drops the message without notice.
            String etc = StructuredViewTemplate.postback(data);
            this.sendPostBackMessage(etc, message, null);
        } catch (JSONException e) {}
    }

    @Override
    public void onClick(View v) {
    }

    /** Emoticon 붙이기 클릭 이벤트에 처리를 위함 */
    private void initAttachEmoticon() {
        // init() runs before the listener is attached, and runs once, guarded by isInit() in
        // setShowAttachView.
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
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        // Member state is a bit mask: 0x01 block, 0x02 blocked, 0x20 alarm. A state of 0x23 makes
        // all three checks true.
        return (memberState & 2) == 2;
    }

    /**
     * 차단 상태를 얻어오기 위함.
     */
    private boolean isBlock() {
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        return (memberState & 1) == 1;
    }

    /**
     * 알람 상태를 얻어오기 위함.
     */
    private boolean isAlarm() {
        int memberState = RoomManager.getInstance(Conf.getMainContext()).getMemberState(mRoomID);
        // 0x20 equals 32, so this is true whenever bit 5 is set, e.g. state 0x21.
        return (memberState & 0x20) == 32;
    }

    /**
     * 상대방 id값을 가져오기 위함.
     */
    private String getOpponent() {
        // In seller-operator rooms the opponent is chosen by role. In buddy rooms it is the first
        // display member, or mBuddy before the room is loaded.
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
        // Null and empty are both normalised to "" on this path.
        return TextUtils.isEmpty(writer) ? "" : writer;
    }

    /**
     * 해당 멤버를 차단하기 위함.
     */
    private void requestMemberBlock() {
        String usn = getOpponent();
        RoomManager.getInstance(getContext()).blockAdd(usn, mRoomID, mPart, new RoomManager.APICallBack() {
            @Override
            public void onSuccess(Room room) {
                showToast(StringUtils.getResourceString(R.string.tp_block_result));
                // Refreshes the input area so it matches the new block state.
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
        // With a loaded room, the cache is refreshed from the operator member on every call, and
        // left unchanged if that member is missing. Without a room, SellerManager is only asked
        // while the cache is still empty.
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
            title = mRoom.getChatRoomTitle();
        } else {
            if(Conf.isBotRoom(mPart) == false) {
                if (Conf.isSellerOperator(mPart)) {
                    title = SellerManager.getInstance().name(mSeller);
                } else if (Conf.isBuddyRoom(mPart)) {
                    title = RoomManager.getInstance(getContext()).name(mPart, mRoomID, mBuddy);
                } else if (mMemberList != null) {
                    // Group title count is the list size plus one, e.g. 3 listed members give 4.
                    title = String.format(getResources().getString(R.string.tp_group_chat_format), mMemberList.size() + 1);
                }
            }
        }
        mViewHeader.setTitleText(title);

        // The center button appears only with a non-empty title, an existing profile view and a
        // seller, operator or bot room. Its icon shows "open" while the profile panel is GONE and
        // "close" otherwise.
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
        if (Conf.isSellerOperator(mPart)) {
            // getServerSellerProfile() is called for each target. Every call may refresh the
            // cached URL from the room.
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
                if (isAllow) {
                    showToast(StringUtils.getResourceString(R.string.tp_alarm_result));
                } else {
                    showToast(StringUtils.getResourceString(R.string.tp_alarm_remove_result));
                }

                // Reloads room info so isAlarm() sees the new bit on the next tap.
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
        try {
            // An empty FAQ array returns false and leaves the quick-replies view untouched.
            if (data.length() == 0)
            {
                return false;
            }

            // Builds
            // {"template_type":"setting_type","payload":{"type":"quick_replies","style":"0001","call_to_actions":{"action":[],"data":data}}}.
            JSONObject faqJson = new JSONObject();
            faqJson.put("template_type", "setting_type");

            JSONObject payload = new JSONObject();
            payload.put("type", "quick_replies");
            payload.put("style", "0001");

            JSONObject callToAction = new JSONObject();
            JSONArray action = new JSONArray();
            callToAction.put("action", action);
            callToAction.put("data", data);
            payload.put("call_to_actions", callToAction);

            faqJson.put("payload", payload);

            // A fresh random UUID is used as the message id on every call.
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
        SellerManager.getInstance(getContext()).removeFavorite(mSeller, mMallId, false, new SellerManager.SellerRequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(isSuccess) {
                    // The flag is toggled, not set, and only on success. It therefore assumes it
                    // was true before this call.
                    mIsFavor = !mIsFavor;

                    Button favorView = (Button) mProfileView.findViewById(R.id.favor);
                    if(favorView != null) {
                        favorView.setBackgroundResource(R.drawable.tp_bt_profile_seller_add);
                        // -1 is opaque white as an ARGB int.
                        favorView.setTextColor(-1);
                        updateFavorButton(favorView);
                    }

                    // The toast appears only if SellerManager still knows this seller.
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
        // enabled means the seller is currently a favorite, so the tap removes it.
        if(enabled) { //즐겨찾기 해제
            showClearFavorPopup();
        } else { //즐겨찾기 설정
            showRegistFavorPopup();
        }

    }

    private void showRegistFavorPopup() {
        SellerManager.getInstance(getContext()).addFavorite(mSeller, mMallId,"N", false, new SellerManager.SellerRequestCallback() {
            @Override
            public void onResult(boolean isSuccess) {
                if(isSuccess) {
                    mIsFavor = !mIsFavor;

                    Button favorView = (Button) mProfileView.findViewById(R.id.favor);
                    if (favorView != null) {
                        favorView.setBackgroundResource(R.drawable.tp_bt_profile_seller_cancel);
                        // -15658735 is the ARGB int 0xFF111111, an opaque near-black.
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
        // Prefix "JPEG_yyyyMMdd_HHmmss_". createTempFile appends a unique number and ".jpg", so
        // two captures in the same second do not collide. The date format uses the default locale.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level and its result is not checked.
            // createTempFile then throws IOException if the directory is still missing.
            storageDir.mkdir();
        }
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Each call overwrites the previously remembered capture path.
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
            // On failure photoFile stays null and the camera intent is still started.
            ex.printStackTrace();
        }
        Uri uri = FileUtils.getImageContentUri(Conf.getMainContext(), photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request code 2 identifies this capture when the result comes back in onActivityResult.
        startActivityForResult(intent, 2);
    }

    /** 첨부창 표시 상태 변경 */
    private void setShowAttachView(ATTACHVIEW visibling_type) {
        // Any exception is printed and ignored. A failure part-way can leave one panel changed and
        // the other not.
        try {
            if (visibling_type == ATTACHVIEW.NONE) {
                mOverlapMenuView.close();
                mEmoticonAttachView.setVisibility(View.GONE);
                // Only NONE resets the video popup size here. ALL_HIDE and CLOSE_EMOTICON leave it
                // as it is.
                setVideoPopupSize(false);
            } else if (visibling_type == ATTACHVIEW.ATTACH_MENU) {
                mOverlapMenuView.open(mPart, mRoom);
                mOverlapMenuView.setVisibility(View.VISIBLE);
                mEmoticonAttachView.setVisibility(View.GONE);
            } else if (visibling_type == ATTACHVIEW.ATTACH_EMOTICON) {
                // The emoticon panel is initialised lazily on first open.
                if (mEmoticonAttachView.isInit() == false) {
                    initAttachEmoticon();
                }
                mOverlapMenuView.setVisibility(View.GONE);

                // The panel is shown only from the keyboard callback, after the keyboard has
                // closed, so the two are never laid out together. The video popup shrinks at the
                // same time.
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
}
