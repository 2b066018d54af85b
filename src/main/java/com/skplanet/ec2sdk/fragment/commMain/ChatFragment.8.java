package com.skplanet.ec2sdk.fragment.commMain;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.data.SellerOption;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.FileUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.chat.ChatParticipantView;
import com.skplanet.ec2sdk.view.chat.MessageInputView;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements View.OnClickListener,
		ChatContentsAdapter.OnMessageLongClickListener,
		StructuredViewAction.OnCallback, EventManager.SocketEventReceiver,
		MessageInputView.InputEventCallback {

	private Boolean mNetworkStatus;
	private boolean mIsShowAppUpdatePopup;
	private int mMemberState;
	private boolean mApiRequest;
	private View mNetworkErrorView;

	private ArrayList<Member> mMemberList;
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> mServiceTimeMap;
	private Boolean mIsHoliday;
	private String mConciergeBeginMessage;
	private String mSellCrdtSellerYn;
	private String mWelcomeMessage, mWelcomeMessageOfftime;

	private ChatContentsAdapter mAdapter;
	private ChatParticipantView mChatParticipantView;
	private TimerTaskManager mTimerTaskManager;

	private Room mRoom;

	private String mRecentSellTitle;
	private String mRecentSellValue;

	private String mWaitingMessageUUID;
	private String mWaitingMessage;
	private String mRoomID;

	private String mSeller;
	private String mBuyer;

	private boolean mIsFavor;
	private String mAvgDeliDays;
	private String mSellerPhoneNumber;
	private String mSellerName;
	private String mMallId;
	private String mPart;
	private String mAllowWeekDayTime;
	private String mUseChatBot;

	/*
	 * migration 결과를 받기 위한 callback
	 */
	ChatMigrationCallback mChatMigrationCallback;

	public interface RequestCallBack {
		public void onResult(REQUEST id, boolean ret);
	}

	enum REQUEST {
		ROOM_INFO, SELLER_INFO, SELLER_OPTION, MESSAGE, CREATE, HOLIDAY, FINISH
	};

	Handler mHandler;

	public void onConnectChangedStatus(Boolean status) {

		// mNetworkStatus starts as null, so the first report always gets through; a repeat of the
		// last reported status does nothing.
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
				mNetworkErrorView = getActivity().findViewById(
						R.id.network_error_view_stub);

				if (mNetworkErrorView != null) {
					TextView textView = (TextView) mNetworkErrorView
							.findViewById(R.id.text);
					textView.setText(R.string.tp_network_error_in_chatroom);
				}
			}

			// The error view is only revealed through handler message 5 after 1000 ms. A reconnect
			// within that second stops the timer by the same name, so a short drop shows nothing.
			// Posting to mHandler keeps view work off the Timer thread.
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

			task.getTimer().schedule(task.getTask(), 1000);
		} else {
			mTimerTaskManager
					.stopTimer("#NetworkErrorTimer#");

			if (mNetworkErrorView != null)
				mNetworkErrorView.setVisibility(View.GONE);

			SessionManager.getInstance().verifySession(new SessionManager.Callback() {

				@Override
				public void onSuccess() {
					// Cleared first so the guard in performApiRequest lets the reload chain run
					// again after reconnecting.
					mApiRequest = false;
					onLoginCompleted(); // 로그인 완료 후 조회
				}
			});
		}

		// Recorded only after handling. The early return when there is no activity leaves it
		// unchanged, so the same status is handled again on the next report.
		mNetworkStatus = status;
	}

	/**
	 * "block" and "fblock" refresh the room and then also reload member info. "delete" returns
	 * before that reload; it leaves the room only when content is true and the writer is the
	 * current user. A missing key throws JSONException, which is caught and yields false.
	 */
	private Boolean onReceivedCommand(String message) {
		try {
			JSONObject jobj = new JSONObject(message);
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

		// A null seller is rejected outright rather than leaving the fields half updated.
		if (seller == null) {
			throw new InvalidParameterException("seller is null");
		}

		// 셀러정보가 업데이트 됐을경우 전직원 공통으로 사용되는 항목 (셀러정보 호출) 적용
		if (isSellerBuyer() || isOperator()) {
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
			if (seller.isBot()) {
				mPart = checkUseBot(seller) ? "OB" : "O";
			} else if (seller.isOperator()) {
				mPart = "O";
			} else
				mPart = "SB";
		}
	}

	/**
	 * A permitted bot version always enables the bot. Otherwise an empty mUseChatBot falls back to
	 * isEmptyProduct, and any value other than "N" enables it.
	 */
	boolean checkUseBot(Seller seller) {
		return checkPermitBot(seller.chatbot_version) ||
			(TextUtils.isEmpty(mUseChatBot) ? isEmptyProduct() : !mUseChatBot.equals("N"));
	}

	private Boolean hasMember() {
		return (mMemberList.size() != 0) ? true : false;
	}

	private Boolean updateMember() {

		if (mRoom == null) {
			return false;
		}

		mMemberState = RoomManager.getInstance(Conf.getMainContext())
				.getMemberState(mRoomID);
		mMemberList = mRoom.getDisplayMembers();
		mChatParticipantView.update(mMemberList, mMemberState);

		return hasMember();
	}

	// 고객센터 __ [시작메시지]
	private boolean updateConciergeInfo(JSONObject message) {
		boolean ret = false;

		try {
			JSONObject smObj = null;
			if (message.has("sm")) {
				smObj = message.getJSONObject("sm");
			}

			// A missing "sm" leaves the begin message unchanged, while "sm" without "begin" clears
			// it to empty. Returns false only on a JSON error.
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
		// Sellers and buddy or group rooms skip the lookup and report false at once.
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
							if (seller == null) {
								ret = false;
								showToast(R.string.tp_chatfragment_search_seller_info_fail);
								return;
							} else {
								ret = true;
							}

							updateSeller(seller);
							updateTitle();

							// With no room loaded, updateMember returns false without setting the
							// list, so the seller alone becomes the member list.
							if (updateMember() == false) {
								if (mMemberList != null) {
									mMemberList.clear();
								}

								mMemberList = new ArrayList<>();
								mMemberList.add(seller.toMember());
							}

							// Shown at most once per fragment. It cannot be cancelled, so the user
							// must leave the room.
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
							// Once the bot-block popup is up, the callback is never called here,
							// so the request chain stops and the popup's button (leave room) is
							// the only way on. A null seller still reaches this with ret false.
							if (!mIsShowAppUpdatePopup)
								callback.onResult(REQUEST.SELLER_INFO, ret);
						}
					}
				});
	}

	private void performConciergeBeginMenu() {
		if (isOperator() && !isCreatedRoom()) {
			// The begin menu is added only for operator rooms that are not new, not yet rated and
			// within service time.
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

	/**
	 * Reads payload.items[0].top[0].txt. Any missing level or malformed JSON gives an empty
	 * string. The parameter hides the field of the same name.
	 */
	private String getSMContent(String mConciergeBeginMessage) {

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

		String sellerId = null;
		// The room's seller takes precedence over mSeller once the room is loaded.
		if (mRoom != null) {
			sellerId = mRoom.seller;
		} else {
			sellerId = mSeller;
		}

		// Returns without calling the callback, so nothing reports SELLER_OPTION for an empty
		// seller id.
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

		String message = mWaitingMessage;
		if (TextUtils.isEmpty(message)) {
			return false;
		}

		String uuid = mWaitingMessageUUID;
		if (TextUtils.isEmpty(uuid)) {
			return false;
		}

		// Sent only in reply to the message whose uuid was stored. Both fields are cleared
		// afterwards, so it goes out once.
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
		// Only operator and seller-buyer rooms that are not freshly created and not already rated
		// get either message.
		if (!isOperator() && !isSellerBuyer()) {
			return false;
		}

		if (isCreatedRoom()) {
			return false;
		}

		if (isOperatorComplete()) {
			return false;
		}

		// In service time the regular welcome message is shown instead of the off-time one.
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

	/**
	 * Bot, buddy and group rooms, and sellers with no schedule, count as always in service. A
	 * missing day entry, a map never loaded or a null mIsHoliday throws a caught
	 * NullPointerException and yields false.
	 */
	private boolean isServiceTime() {
		boolean isServiceTime = false;

		try {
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

			// The entry is split on "-" into begin and end; the window includes begin and excludes
			// end. A value with no "-" never counts as service time.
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

		mWelcomeMessage = option.getWelcomeMessage();
		mWelcomeMessageOfftime = option.getOfftimeMessage();

		mServiceTimeMap = option.serviceTimeMap;
	}

	/**
	 * 에티켓 안내 다이얼로그를 보여주는 메소드
	 */
	private void showEtiquetteDialog() {
		if (!isOperator()) {
			return;
		}

		// Delayed 100 ms, and the keyboard is closed even when building the dialog fails.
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
						// The failed entry is removed before resending, so the resend does not
						// show up twice. Images are resent from the disk cache path.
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

		if (TextUtils.isEmpty(uuid) == false) {
			// The stored row is deleted even when the adapter has no such item. True is returned
			// only when the adapter removed it.
			DBManager.getInstance(Conf.getMainContext()).deleteChatContent(uuid);
			if (mAdapter.removeItem(uuid)) {
				mAdapter.notifyDataSetChanged();

				ret = true;
			}
		}

		return ret;
	}

	public void onLoginCompleted() {
		performApiRequest();
	}


	private void onUpgrade() {
		mChatMigrationCallback.onResult(performMigration(mRoomID));
	}


	private boolean isMigration() {
		boolean ret = false;
		if (mRoom != null) {
            Integer i = DBManager.getInstance().getRoomVersion(mRoomID);
            // A room with no stored version, or a version below 1, needs migration. With no room
            // loaded, it never does.
            if (i == null || i < 1) {
				ret = true;
			}
		}

		return ret;
	}

	private Boolean performMigration(String roomId) {
		String sellerid = StringUtils.makePositiveNum(mSeller);
		// The buyer id is mBuyer when the current user is a seller, otherwise the user's own id.
		String bid = Conf.isSeller() ? mBuyer : Conf.getUserID();
		return DBManager.getInstance().performChatMigration(mPart, sellerid,
				bid, roomId);
	}

	private void performApiRequest() {
		// Keeps repeated login or reconnect events from starting a second request chain.
		if (mApiRequest == false) {
			mApiRequest = true;

			request(REQUEST.SELLER_INFO);
			requestChatFilter();
		}
	}
}
