/*
 * Shows the user's chat rooms in a list, filled from RoomManager's local rooms and refreshed after
 * server requests, socket events and search input. onViewCreated registers for socket events and,
 * once the session is verified, calls requestRoomList and requestSellerOption. requestRoomList
 * lets only one server list call run at a time; either outcome goes to performRoomList, which
 * resets the search header, reloads the rows, stops swipe refresh, sends event 216 and frees the
 * guard. reloadRoomList reads rooms on a worker thread and posts the adapter update to the UI
 * thread, where a non-empty search keyword switches the rows to filtered results. A long press
 * opens a menu for push settings and leaving; a successful leave sends event 212 with the room id,
 * the same code onSocketEvent handles by removing that row.
 */
package com.skplanet.ec2sdk.fragment.commMain;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.commMain.RoomListAdapter;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.SellerOption;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.MenuListDialog;
import com.skplanet.ec2sdk.fragment.baseListFragment.BaseListFragment;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.CommonUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.search.SearchUtil;
import com.skplanet.ec2sdk.view.ListSearchHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomFragment extends BaseListFragment implements EventManager.SocketEventReceiver {
	/**
	 * Set in onAttach by casting the hosting activity, so a host that does not implement
	 * FragmentChangedListener fails there with a ClassCastException.
	 */
	private FragmentChangedListener mChangedListener;
	private RoomListAdapter mAdapter;
	private ListSearchHeaderView mSearchView;
	/**
	 * Cached so onCreateView builds the adapter and header only the first time; later calls return
	 * this same view.
	 */
	private View mFragmentView;
	

	/**
	 * True while a server list request is pending; requestRoomList ignores calls, including swipe
	 * refreshes, until performRoomList clears it.
	 */
	private volatile boolean mRequest = false;

	public static RoomFragment newInstance() {
		return new RoomFragment();
	}

	@Override
	public void onSocketEvent(Object... args) {
		// args[0] must be an Integer event code, and what args[1] holds depends on that code;
		// codes not listed below are ignored.
		int event = (Integer) args[0];
		switch (event) {
		case 201:
			onLoginCompleted();
			break;
		case 1:
			onReceivedChatMessage((Chat)args[1]);
			break;
		case 5:
			if (Conf.isSeller()) {
				requestRoomList();
			} else {
				// Non-sellers get a JSON string here whose "receiver" field names the room to
				// refresh.
				String data = (String)args[1];
				requestRoomInfo(data);
			}
			break;
		case 11:
		case 203:
		case 206:
		case 211:
			reloadRoomList();
			break;
		case 212:
			// Without a room id in args[1] nothing is removed; after removal the empty state uses
			// an empty keyword, so the generic empty message is shown.
			if (args.length > 1) {
				String roomId = (String)args[1];
                mAdapter.removeItem(roomId);
				mAdapter.notifyDataSetChanged();
                Boolean isEmpty = mAdapter.getCount() == 0;
                updateEmptyLayout(isEmpty, "");
			}
			break;
		case 221:
			requestSellerOption();
			break;
		case 224: // 광고 영역 갱신
			updateBanner();
			break;
		}
	}

	private void updateBanner() {
		if (mSearchView != null) {
			mSearchView.initBanner();
		}
	}

	/**
	 * Reload types rebuild the whole list; display types only refresh that room's last message,
	 * posted to the UI thread; a null chat or any other type is ignored.
	 */
	public void onReceivedChatMessage(final Chat chat) {
		if (chat != null) {
			if (MessageType.isRoomReloadUI(chat.type)) {
				reloadRoomList();
			} else if (MessageType.isDisplayMessage(chat.type)) {
				CommonUtils.runOnUIThread(new Runnable() {
					@Override
					public void run() {
						mAdapter.updateLastMessage(chat.roomId);
					}
				});
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registered here and removed in onDestroyView, so events reach this fragment only while
		// its view exists.
		EventManager.getInstance().registerReceiver(this);
		SessionManager.getInstance().verifySession(new SessionManager.Callback() {
			@Override
			public void onSuccess() {
				onLoginCompleted();
			}
		});
	}

	@Override
	public void onDestroyView() {
		EventManager.getInstance().unRegisterReceiver(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mChangedListener = (FragmentChangedListener) activity;
    }

	/**
	 * Fetches the server room list and, for sellers, the seller options, whose success also
	 * reloads the rows.
	 */
	public void onLoginCompleted() {
		requestRoomList();
		requestSellerOption();
	}

	/**
	 * Only sellers ask for options; a null option or an error shows the same failure toast, and
	 * only a non-null option reloads the list.
	 */
	private void requestSellerOption() {
		if (Conf.isSeller()) {
			SellerManager.getInstance(getContext()).optionList(Conf.getUserID(), new API.ResponseHandler() {
				@Override
				public void onSuccess(Object... params) {
					SellerOption sellerOption = (SellerOption)params[0];
					if(sellerOption != null) {
						reloadRoomList();
					} else {
						showToast(R.string.tp_roomfragment_search_seller_info_fail);
					}
				}

				@Override
				public void onError(Object... params) {
					showToast(R.string.tp_roomfragment_search_seller_info_fail);
				}
			});
		}
	}

	public void showToast(int resID) {
		// getResources needs the fragment to be attached, while the toast itself uses the shared
		// main context.
		DialogUtils.showToast(Conf.getMainContext(), getResources().getString(resID));
	}

	/**
	 * Reads the keyword and room list off the UI thread, then applies both on the UI thread; the
	 * keyword is the one read at the start, not at apply time.
	 */
	public void reloadRoomList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String keyword;
				if (mSearchView != null) {
					keyword = mSearchView.getSearchKeyword();
				} else {
					keyword = "";
				}
				// A NullPointerException while reading the rooms ends the thread without touching
				// the adapter or empty layout.
				try {
					final List<Room> roomList = RoomManager.getInstance(getContext()).getRoomList();
					final String finalKeyword = keyword;
					CommonUtils.runOnUIThread(new Runnable() {
						@Override
						public void run() {
							// With rooms, searchRoomList returns false for an empty keyword, so
							// this branch notifies itself; with a keyword, searchRoomList passes
							// its matches to the adapter and notifies. No rooms clears the adapter
							// whatever the keyword.
							if(roomList.size() > 0){
								mAdapter.addItems(roomList);
								if (!searchRoomList(finalKeyword)) {
									mAdapter.notifyDataSetChanged();
								}
							}else{
								mAdapter.clearItems();
								mAdapter.notifyDataSetChanged();
							}

							// Computed after either branch, so a search with no matches shows the
							// search-empty message because finalKeyword is non-empty.
							Boolean isEmpty = mAdapter.getCount() == 0;
							updateEmptyLayout(isEmpty, finalKeyword);
						}
					});
				} catch (NullPointerException e) {
				}
			}
		}).start();

	}

	/**
	 * Only the "receiver" field is used, as the room id; a missing or empty value skips the call,
	 * and malformed JSON is only printed. On success just the adapter is notified, and errors are
	 * ignored.
	 */
	public void requestRoomInfo(String data) {
		try {
			JSONObject jsonData = new JSONObject(data);
			String roomId = null;
			if (jsonData.has("receiver")) {
				roomId = jsonData.getString("receiver");
			}
			if (!TextUtils.isEmpty(roomId)) {
				RoomManager.getInstance(getContext()).info("", roomId, "", "SB", new RoomManager.APICallBack() {
					@Override
					public void onSuccess(Room room) {
						mAdapter.notifyDataSetChanged();
					}
					@Override
					public void onError() {
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void requestRoomList() {
		if (!mRequest) {
			mRequest = true;
			// Uses the stored last request time, or 0 when none was stored, as one of the list
			// call's arguments.
			long lastRequestTime = new PrefUtils(Conf.getMainContext()).getLongValue("last_room_requestV2", 0);
			new API().room().list(0, 50, lastRequestTime, "Y", "Y", new API.ResponseHandler() {
				@Override
				public void onSuccess(Object... params) {
					// Success and error both go to performRoomList, so the guard is always
					// released and the local rooms are shown even when the server call fails.
					performRoomList();
				}

				@Override
				public void onError(Object... params) {
					performRoomList();
				}
			});
		}
	}

	private void performRoomList() {
		initSearchLayout();
		reloadRoomList();
		setCancelSwipeRefresh();
		EventManager.getInstance().sendEvent(216);
		// Cleared last, so a refresh triggered by the steps above cannot start a second request.
		mRequest = false;
	}

	/**
	 * An empty room id sends nothing; one handler serves both calls, and the captured isAllow
	 * picks which success toast to show.
	 */
	private void requestRoomPush(String roomId, final boolean isAllow) {
		if (!TextUtils.isEmpty(roomId)) {
			API.ResponseHandler handler = new API.ResponseHandler() {
				@Override
				public void onSuccess(Object... params) {
					if (isAllow) {
						DialogUtils.showToast(Conf.getMainContext(),
								StringUtils.getResourceString(R.string.tp_alarm_result));
					} else {
						DialogUtils.showToast(Conf.getMainContext(),
								StringUtils.getResourceString(R.string.tp_alarm_remove_result));
					}
				}

				@Override
				public void onError(Object... params) {
					DialogUtils.showToast(Conf.getMainContext(),
							StringUtils.getResourceString(R.string.tp_alarm_fail_result));
				}
			};
			if (isAllow) {
				new API().room().pushAllow(roomId, handler);
			} else {
				new API().room().pushDeny(roomId, handler);
			}
		}
	}

	/**
	 * Shows a one-line dialog with only an OK button, which dismisses it.
	 */
	private void alertEmptyKeyword() {
		ArrayList<String> menus = new ArrayList<>();
		menus.add(StringUtils.getResourceString(R.string.tp_input_search_keyword));
		final DialogWindow searchAlertDlg = DialogWindow.newInstance(0, menus,
				DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
		searchAlertDlg.show(getFragmentManager(), "alert");

		searchAlertDlg.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
			@Override
			public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
				switch(click_event) {
				case e_click_ok:
					searchAlertDlg.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Returns false only for a null or empty keyword, leaving the adapter untouched; otherwise it
	 * loads the matches and returns true. Buyers match room titles through SearchUtil; others
	 * search stored messages for room ids and skip ids RoomManager cannot resolve.
	 */
	private Boolean searchRoomList(String keyword) {
		if (TextUtils.isEmpty(keyword)) {
			//invaild Keyword
			return false;
		} else {
			// Trimming matters for the typing path: a buyer clearing the field sends " ", which
			// passes the empty check and is trimmed to "", so updateEmptyLayout then picks the
			// generic message.
			keyword = keyword.trim();
		}

		List<Room> searchResult = new ArrayList<>();
		if (Conf.isBuyer()) {
			List<Room> roomList = RoomManager.getInstance(getContext()).getRoomList();
			for(Room room : roomList){
				if(SearchUtil.checkIsAddForSearchKeyword(room.title, keyword)){
					searchResult.add(room);
				}
			}
		} else {
			ArrayList<String> rooms = DBManager.getInstance(Conf.getMainContext()).getMessageSearchList(keyword);
			for (String roomId : rooms) {
				Room room = RoomManager.getInstance(getContext()).get(roomId);
				if (room != null) {
					searchResult.add(room);
				}
			}
		}

		mAdapter.addItems(searchResult);

        // Taken from the search results rather than the adapter count, which the other callers
        // use.
        Boolean isEmpty = searchResult.size() == 0 ? true : false;
		updateEmptyLayout(isEmpty, keyword);
		mAdapter.notifyDataSetChanged();
		return true;
	}

	@Override
	public void onSwipeRefresh() {
		requestRoomList();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mFragmentView == null) {
			mFragmentView = super.onCreateView(inflater, container, savedInstanceState);

			// Placeholder and hint strings here are fetched and not kept; the header built in
			// addSearchView takes its own strings.
			if (Conf.isSeller()) {
                StringUtils.getResourceString(R.string.tp_room_search_placeholder_seller);
			} else {
                StringUtils.getResourceString(R.string.tp_room_search_placeholder_buyer);
			}

			if (Conf.isSeller()) {
                StringUtils.getResourceString(R.string.tp_room_search_hint_seller);
			}else {
                StringUtils.getResourceString(R.string.tp_room_search_hint_buyer);
			}

			// Sellers get a visible divider of size 1; others a transparent one of size 0.
			if (Conf.isSeller()) {
				setListDivider(DisplayUtils.getColor(getContext(), R.color.tp_divider), 1);
			} else {
				setListDivider(DisplayUtils.getColor(getContext(), R.color.tp_divider_transparent), 0);
			}

			mAdapter = new RoomListAdapter(getActivity(), this);
		
			// The search header is added only for non-sellers, so mSearchView stays null for
			// sellers, which is why every use of it checks for null.
			if (!Conf.isSeller()) {
				addSearchView();
			}
			setListAdapter(mAdapter);

			List<Room> roomList = RoomManager.getInstance(getContext()).getRoomList();
			// While no last request time has been stored, the returned room list is cleared before
			// display, so no rooms show until a server request has run.
			if (new PrefUtils(Conf.getMainContext()).getLongValue("last_room_requestV2", 0) == 0) {
				roomList.clear();
			}
			setEnableSwipeRefresh(true);
			mAdapter.addItems(roomList);

			Boolean isEmpty = mAdapter.getCount() == 0 ? true : false;
			updateEmptyLayout(isEmpty, "");

			mAdapter.notifyDataSetChanged();

			// Does nothing for sellers, who have no search header.
			updateBanner();
		}

		return mFragmentView;
	}

	private void addSearchView() {
		String placeHolder = getString(R.string.tp_room_search_placeholder);
		String hint = getString(R.string.tp_room_search_hint);
		mSearchView = new ListSearchHeaderView(getContext(), placeHolder);

		mSearchView.setHint(hint);

		if (!Conf.isSeller()) {
			mSearchView.setVisibleSearchBtn(View.GONE);
		}
		View searchView = mSearchView.getView();

		// Search with an empty keyword alerts and does not filter; clearing the field restores the
		// full list and resets the header; each keystroke filters for buyers, while for sellers
		// only an emptied field reloads.
		mSearchView.setSearchViewEventListener(new ListSearchHeaderView.SearchEventListener() {
			@Override
			public void onSearchViewEvent(ListSearchHeaderView.SEARCH_VIEW_ACTION action, String keyWord) {
				if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_search) {
					if(keyWord.length() == 0) {
						alertEmptyKeyword();
					} else {
						searchRoomList(keyWord);
						closeKeyboard();
					}
				} else if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_delete_edit) {
					reloadRoomList();
					closeKeyboard();
					initSearchLayout();
				} else if (action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_typing) {
					if (Conf.isSeller()) {
						if (TextUtils.isEmpty(keyWord)) {
							reloadRoomList();
						}
					} else {
						searchRoomList(TextUtils.isEmpty(keyWord)? " " : keyWord);
					}
				}else if(action == ListSearchHeaderView.SEARCH_VIEW_ACTION.e_search_on){
					requestGAEvent("search", "input");
				}
			}
		});

		addHeaderView(searchView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Restores the shared main context when it is missing, since prefs and toasts in this
		// class read it.
		if(Conf.getMainContext() == null) {
			Conf.setMainContext(getContext());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns early without calling super when no data came back.
		if(data == null) {
			return;
		}
		// Only result 200 for request 1008 is handled: sellers reload the list when
		// Conf.isUse11Talk is true and otherwise close the hosting activity.
		if (resultCode == 200) {
			switch (requestCode) {
			case 1008:
				if (Conf.isSeller()) {
					if (Conf.isUse11Talk()) {
						reloadRoomList();
					} else {
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void finish() {
		getActivity().finish();
	}

	private void closeKeyboard() {
		if (mSearchView != null) {
			mSearchView.closeKeyboard();
		}
	}
   
	// 모든 레이아웃 초기화 (검색)
	private void initSearchLayout() {
		if(mSearchView != null){
			mSearchView.setInitState();
		}
	}
   
	/**
	 * Resets the search header when the user leaves this page.
	 */
	public void onPageLeave(){
		initSearchLayout();
	}

    @Override
	public void onListScrollStateChanged(AbsListView listView, int scrollState) {
		super.onListScrollStateChanged(listView, scrollState);
		if (mSearchView != null) {
			mSearchView.closeKeyboard();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The row id, cast to int, serves as the adapter index; a null item is ignored.
		Room room = (Room)getAdapter().getItem((int)id);
		if (room != null) {
			requestGAEvent("chat_list", "chat");
			mChangedListener.onRoomItemSelected(room, "");
			initSearchLayout();
		}
	}

	@Override
	public void onListItemLongClick(ListView l, View v, int position, long id) {
		super.onListItemLongClick(l, v, position, id);

		int listPosition = (int)id;
		// In a ListView with header views, header rows report id -1, so a long press on the search
		// header opens no menu.
		if (-1 != listPosition) {
			// 리스트 Index를 잘못 가져오는경우 방어 코드 
			final Room room = (Room)mAdapter.getItem(listPosition);
			
			if (room != null) {
				// menu list
				final ArrayList<String> menuList = new ArrayList<>();
				String dialogTitle = "";

				// The title comes from group, operator or one-to-one rules. Example: members
				// [current user, B] gives B; with no members the room's own title is used, and
				// with only the current user the title stays empty.
				ArrayList<Member> arrMember = DBManager.getInstance(Conf.getMainContext()).getMemberList(room.roomId);
                if (Conf.isGroupRoom(room.part)) {
                    dialogTitle = StringUtils.getResourceString(R.string.tp_group_chat);
                } else if (Conf.isOperatorRoom(room.part)) {
					for (Member member : arrMember) {
                        if (member.usn.equals(room.operator)) {
                            dialogTitle = member.name;
                            break;
                        }
                    }
				} else {
					int count = arrMember.size();
					Member member;
					for (int i = 0; i < count; i++) {
						member = arrMember.get(i);
						if (!member.usn.equals(Conf.getUserID())) {
							dialogTitle = member.name;
							break;
						}
					}

					if (count == 0) {
						dialogTitle = room.getChatRoomTitle();
					}
				}

				// Only non-sellers get the push item, whose label offers the opposite of the
				// room's current push state; every user gets the exit item.
				if (!Conf.isSeller()) {
					if (room.isPush()) {
						menuList.add(getString(R.string.tp_buyer_push_no));
					} else {
						menuList.add(getString(R.string.tp_buyer_push_yes));
					}
				}
				menuList.add(getString(R.string.tp_exit));

				final MenuListDialog dialog = MenuListDialog.newInstance(dialogTitle, menuList);
				dialog.show(getFragmentManager(), "roomDlg");
				dialog.setMenuItemClickListener(new MenuListDialog.OnMenuItemClickListener() {
					ArrayList<String> strings = new ArrayList<>();

					@Override
					public void OnClick(String menuName) {
						dialog.dismiss();
						// Menu items are matched by their displayed text, so these strings must
						// equal the ones added to menuList.
						if (menuName.equals(getString(R.string.tp_buyer_push_no))) {
							requestRoomPush(room.roomId, false);
							requestGAEvent("chat_list","notification_off");
						} else if (menuName.equals(getString(R.string.tp_buyer_push_yes))) {
							requestRoomPush(room.roomId, true);
						} else if (menuName.equals(getString(R.string.tp_exit))) {
							dialog.dismiss();
							strings.add(getActivity().getString(R.string.tp_exit_warning_message));
							final DialogWindow deleteDialog = DialogWindow.newInstance(0, strings,
									DialogWindow.E_DIALOG_CONTENT_TYPE.e_third,
									DialogWindow.E_DIALOG_BOTTOM_TYPE.e_okcancel, false);
							deleteDialog.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
								@Override
								public void onClicked(DialogWindow.E_CLICK_EVENT click_event,
										DialogWindow.E_CHECK_STATE check_state) {
									switch (click_event) {
									case e_click_ok:
										// OK leaves the room; any click then dismisses the
										// confirmation dialog.
										requestCloseRoom(room);
										break;
									default:
										break;
									}
									deleteDialog.dismiss();
								}
							});
							deleteDialog.show(getFragmentManager(), "DialogWindow");
							requestGAEvent("chat_list","leave_chatroom");
						}
					}
				});
			}
		}
	}

	/**
	 * On success, group rooms also ask the listener to send an exit message, then event 212
	 * carries the room id so the row is removed; on failure only a toast is shown.
	 */
	public void requestCloseRoom(final Room room) {
		new API().room().leave(room.roomId, new API.ResponseHandler() {
			@Override
			public void onSuccess(Object... params) {
				if(mChangedListener != null) {
					if(Conf.isGroupRoom(room.part)){
						mChangedListener.onSendExitMessage(room.part, room.roomId);
					}
				}
				EventManager.getInstance().sendEvent(212, room.roomId);
			}
			@Override
			public void onError(Object... params) {
				showToast(R.string.tp_leave_fail);
			}
		});
	}
	
	/** emptyLayout Show,Hide, Message set */
    private void updateEmptyLayout(Boolean isEmpty, String keyword) {
        // A non-empty keyword selects the search-empty text, otherwise the no-messages text; both
        // views get the same text.
        String message;

        if (!TextUtils.isEmpty(keyword)) {
            message = StringUtils.getResourceString(R.string.tp_search_empty_text2);
        } else {
            message = StringUtils.getResourceString(R.string.tp_message_empty);
        }

        setVisibleEmptyLayout(isEmpty ? View.VISIBLE: View.GONE);

        if (isEmpty) {
            setTextEmptyDescriptionTextView(message);
            setTextEmptySubjectTextView(message);

			Boolean isSeller = Conf.isSeller();
            // Sellers see the subject view and others the description view; nothing is changed
            // when the list is not empty apart from hiding the layout.
            setVisibleEmptyDescriptionTextView(!isSeller ? View.VISIBLE: View.GONE);
            setVisibleEmptySubjectTextView(!isSeller ? View.GONE: View.VISIBLE);
        }
    }

	private void requestGAEvent(String category, String action) {
		// When the last recorded page id equals the chat page path, the screen is sent again
		// before the click event; the event itself is sent every time.
		if (TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/chat")) {
			TocManager.getInstance().sendToc11GAScreen("/11talk/chat");
		}
		TocManager.getInstance().sendToc11GAEvent("click", category, action);
	}
}
