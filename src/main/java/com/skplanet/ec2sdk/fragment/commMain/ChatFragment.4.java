package com.skplanet.ec2sdk.fragment.commMain;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ChatShareProductActivity;
import com.skplanet.ec2sdk.activity.CouponActivity;
import com.skplanet.ec2sdk.activity.GalleryActivity;
import com.skplanet.ec2sdk.activity.OrderCheckActivity;
import com.skplanet.ec2sdk.activity.RecommendProductActivity;
import com.skplanet.ec2sdk.activity.RegistFavoriteAnswerActivity;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.KeyboardManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerAnswerManager;
import com.skplanet.ec2sdk.manager.permission.OnPermissionCallback;
import com.skplanet.ec2sdk.manager.permission.PermissionsManager;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.EmoticonAttachView;
import com.skplanet.ec2sdk.view.ViewHeader;
import com.skplanet.ec2sdk.view.chat.ChatParticipantView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;
import com.skplanet.ec2sdk.view.quickReplies.QuickRepliesView;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class ChatFragment extends Fragment implements View.OnClickListener, ChatContentsAdapter.OnMessageLongClickListener, StructuredViewAction.OnCallback, EventManager.SocketEventReceiver, MessageInputView.InputEventCallback{
	private String mPart;
	private String mRoomID;
	private String mSeller;
    private String mBuyer;
    private String mSellerName;
    private int mMemberState;
    private ArrayList<Member> mMemberList;
	private Room mRoom;

	enum ATTACHVIEW{ NONE, ATTACH_MENU, ATTACH_EMOTICON, ALL_HIDE, CLOSE_EMOTICON }

	private ViewHeader		  mViewHeader;			// 상단 헤더뷰
	private ListView		  mMessagesView;		// 메시지 ListView
	private LinearLayout	  mNoticeView;			// 앱 업데이트 및 알림 메시지 영역
	private ProfileImageView  mNoticeImageView;		// 앱 업데이트 아이콘
	private TextView	      mNoticeTextView;		// 앱 업데이트 텍스트
	private View 			  mMessageFooter;		// 메세지 영역 하단
	private View			  mProfileView;			// 상대방 정보 대화창 view
	private View			  mAddBlockBtnView;		// 차단하기 버튼 view
	private MessageInputView  mMessageInputView;	// 메세지 입력창
	private ChatParticipantView mChatParticipantView;
	private DrawerLayout		mDrawer;			// 우측 페널에 대한 레이아웃
	private TalkPlusVideoView 	mVideoPopup; 		// 화상 대화창
	private EmoticonAttachView  mEmoticonAttachView; // 이모티콘 attach view
	private OverlapMenuView		mOverlapMenuView;
	private QuickRepliesView mQuickRepliesView; // 빠른 답장 View

	private void setVideoPopupSize(boolean visibility){
		// A hidden popup is left untouched; only a visible one is resized.
		if(mVideoPopup != null && mVideoPopup.getVisibility() == View.VISIBLE) {

			// 키보드가 보이면 최소 크기, 숨겨지면 최대 크기
			if(visibility) {
				mVideoPopup.setPopupSize(TalkPlusVideoView.sizeMode.min);
			} else{
				mVideoPopup.setPopupSize(TalkPlusVideoView.sizeMode.max);
			}
		}
	}
	private KeyboardManager mKeyboardManager;

    private boolean mScrolling;
	Handler mHandler;

	private DrawerLayout.DrawerListener mDrawerListener;

	/**
	 * Expects mPart, mMemberList, mMemberState, mDrawerListener and mKeyboardManager to be set
	 * before it runs. mHandler must be set before the first horizontal drag on the list.
	 */
	private void initControl(View view) {

		//Chat Room
		mViewHeader = (ViewHeader) view.findViewById(R.id.viewheader);
		mMessagesView = (ListView) view.findViewById(R.id.messages);
		mNoticeView = (LinearLayout) view.findViewById(R.id.notice_view);
		mNoticeImageView = (ProfileImageView) view.findViewById(R.id.notice_image);
		mNoticeTextView = (TextView) view.findViewById(R.id.notice_textview);

		mChatParticipantView = (ChatParticipantView) view.findViewById(R.id.chat_right_menu);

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

        // The center button is shown only for seller-buyer, operator or bot rooms. The click
        // handler re-checks the same condition.
        if (!isSellerBuyer() && !isOperator() && !isBot()) {
            mViewHeader.setVisibleCenterBtn(View.GONE);
        } else {
            mViewHeader.setVisibleCenterBtn(View.VISIBLE);
        }

		// These are static registrations, so they apply class-wide rather than to this fragment's
		// views alone.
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
				// The menu can fire after the fragment is detached; without a context, no Intent
				// can be built.
				if (getContext() == null) {
					return;
				}

				switch (menu) {
					case picture: {
						requestGAEvent("plus_btn", "photo");
						Intent album = new Intent(getContext(), GalleryActivity.class);
						album.putExtra("mode", GalleryActivity.CHAT_MODE);
						// Request codes are 1 gallery, 3 favorite answers, 101 other product, 102
						// recommend, 103 coupon, 104 seller order check, 105 buyer order check and
						// 106 share. onActivityResult tells the results apart only by these codes.
						startActivityForResult(album, 1);
						break;
					}
					case camera: {
						requestGAEvent("plus_btn", "camera");
						String[] arrPermission = new String[]{Manifest.permission.CAMERA};
						PermissionsManager.getInstance(getActivity()).requestAfterExplanation(arrPermission, new OnPermissionCallback() {
							@Override
							public void onPermissionGranted(String[] permissionName) {
								// The camera opens only if the first granted permission is CAMERA.
								if(permissionName.length > 0 && permissionName[0].equals(Manifest.permission.CAMERA)){
									showCameraActivity();
								}

							}
							@Override
							public void onPermissionDenied(String[] permissionName, boolean isRationale) {
								if(!isRationale){
									// Before Android M, a custom dialog can still grant the
									// permission and open the camera. From M on, only the
									// rationale dialog is shown.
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
						// The answer list is loaded first, but the activity opens on error as
						// well, so a failed load never blocks the screen.
						SellerAnswerManager.getInstance(getContext()).answerList(new SellerAnswerManager.SellerAnswerCallback() {
							@Override
							public void onSuccess(Object... params) {
								Intent album = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
								startActivityForResult(album, 3);
							}

							@Override
							public void onError(Object... params) {
								Intent album = new Intent(getContext(), RegistFavoriteAnswerActivity.class);
								startActivityForResult(album, 3);

							}
						});
						break;
					}
					case ask_other_product: {
						// For direct sellers, break leaves the switch with only the warning shown
						// and no activity started.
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
                        // The buyer side passes its own user ID and the seller's name. The seller
                        // side below passes mBuyer and the room title.
                        orderBuyerIntent.putExtra("buyer", Conf.getUserID());
                        orderBuyerIntent.putExtra("title_id", mSellerName);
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
						intent.putExtra("seller", Conf.getUserID());
						// This uses the same activity as code 101, but "seller" is the current
						// user instead of mSeller.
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
						// Without a room, the title extra is left out.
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
                        startActivityForResult(couponIntent, 103);
                        break;
                    case share_product:
                        requestGAEvent("plus_btn", "product_share");
                        setShowAttachView(ATTACHVIEW.NONE);
                        Intent shareProductIntent = new Intent(getContext(), ChatShareProductActivity.class);
                        shareProductIntent.putExtra("seller", "-1");
                        shareProductIntent.putExtra("buyer", "-1");
                        startActivityForResult(shareProductIntent, 106);
                        break;
                    case new_bot:
						// When the bot is operating, a text message is sent directly. Otherwise
						// the user must confirm a switch back to the bot first.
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
										// Typing is shown only after OK. The dialog is dismissed
										// on any click.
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
				// The attach button and the overlap menu always receive the same visibility value.
				mMessageInputView.setAttachButton(visible);
				mOverlapMenuView.setVisibility(visible);
            }
        });
	mEmoticonAttachView = (EmoticonAttachView)view.findViewById(R.id.emoticon_panel_view_layout);

		mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
			@Override
			public void OnHeaderLeftClicked(View v) {
				requestGAEvent("top", "back");
				// The keyboard is closed first so it does not stay open over the screen that
				// follows.
				closeKeyboard();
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
				if (isSellerBuyer() || isOperator() || isBot()) {
					toggleProfileView(false, true);
				}
			}
		});

		// This runs after the check above, so sellers never see the center button whatever the
		// room type.
		if(Conf.isSeller()){
			mViewHeader.isShowCenterButton(false);
		}

		ImageView scrollDownBtn = (ImageView) view.findViewById(R.id.message_scroll_down);
		scrollDownBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

			scrollToBottom();
			// Jumping to the bottom also marks the messages as read.
			readComplete();
		}
		});

        // mMessageFooter is not assigned in this method and must already be inflated. The
        // quick-replies stub below is looked up inside it.
        mMessagesView.addFooterView(mMessageFooter);

		mMessagesView.setOnTouchListener(new View.OnTouchListener() {
			private float mLastMotionX;
			private float mLastMotionY;
			private Boolean mStopped = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Every touch event closes at most one thing: the attach panel if it is open,
				// otherwise the keyboard.
				if(isShowAttachView()) {
					setShowAttachView(ATTACHVIEW.NONE);
				} else if (mKeyboardManager.isShowKeyboard()) {
					closeKeyboard();
				}
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mStopped = false;
						// Raw screen coordinates are used so the measured distance does not shift
						// as the list scrolls under the finger.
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
							// The stop is posted to mHandler as message 9 rather than done here.
							// mStopped limits this to one request per gesture until the next
							// ACTION_DOWN resets it. For example, a 250 px sideways, 40 px
							// vertical drag triggers it, while a 150 px sideways drag does not.
							mHandler.sendEmptyMessage(9);
						}
						break;
					default:
						break;

				}

				// Returning false leaves the event to the ListView, so normal scrolling and item
				// clicks still work.
				return false;
			}
		});

		// A ViewStub can be inflated only once and then leaves the hierarchy. Calling initControl
		// twice on the same footer would fail to find the stub here.
		View quickReplies = ((ViewStub)mMessageFooter.findViewById(R.id.stub_quick_replies)).inflate();
        mQuickRepliesView = (QuickRepliesView) quickReplies.findViewById(R.id.view_reply);
        mQuickRepliesView.setParent(quickReplies);
        // The click effect is enabled only in bot rooms, and the view starts hidden.
        mQuickRepliesView.setClickEffect(isBot());
        mQuickRepliesView.hide();
    }

	// 리플렉션으로 ListView 의 진행 중인 fling 을 멈춘다
	private void endFling() {
		// Stops a running fling by reaching into AbsListView's private mFlingRunnable and calling
		// FlingRunnable.endFling through reflection. It does nothing unless mScrolling is set. Any
		// reflection failure is swallowed, so where the field or method is missing the fling just
		// continues.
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

}
