/*
 * Holds the chat messages of one room in memory and renders each as a list row through view
 * holders built by MessageFactory. asyncInit loads the latest page from DBManager on a background
 * thread and hands it to a Callback. getChatMessageList fetches older or newer pages, and addAll
 * then merges them into the list. addItem, updateItem and updateAckMessage handle live traffic,
 * matching rows by uuid. Row view types are derived from message type, bot template and writer.
 * Neighbouring rows by the same writer with the same creation date count as linked. Clicks from
 * view holders go to the listeners set by the caller.
 */
package com.skplanet.ec2sdk.adapter.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.factory.MessageFactory;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ChatContentsAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
	
	/**
	 * Kinds of gesture a view holder reports back through ViewHolderEventCallback.
	 */
	public enum MESSAGE_ACTION {
		CLICK,
		LONG_CLICK
	}

	public static interface ViewHolderEventCallback {

		void onEvent(MESSAGE_ACTION action, View view);

	}

	public static interface OnMessageButtonClickListener {

		void onButtonClicked(View view);

	}

	public static interface OnMessageLongClickListener {

		void onLongClick(View view);

	}

	private Context mContext;
	/**
	 * Backing list in display order: live messages are appended at the end and older pages are
	 * inserted at the front. setItem replaces the list with the caller's list object.
	 */
	private ArrayList<Chat> mListData;
	private String mPart;
	private String mRoomId;

	private int mOffset = 0;
	/**
	 * mLimit is the page size used for every DB query. mOffset starts at the stored message count
	 * minus one page, floored at zero; for example, 100 stored messages give an offset of 70.
	 */
	private int mLimit = 30;

	public ChatContentsAdapter(Context context, String part, String roomId) {
		mContext = context;
		mPart = part;
		mRoomId = roomId;

		mOffset = getDbCount() - mLimit;

		if (mOffset < 0) {
			mOffset = 0;
		}

		mListData = new ArrayList<Chat>();
	}

	public void setRoomId(String roomId) {
		mRoomId = roomId;
	}

	public void setSellerProfile(String stringExtra) {

	}

	/**
	 * One callback is handed to every view holder. It routes CLICK and LONG_CLICK to the matching
	 * listener and drops a gesture whose listener is unset.
	 */
	private ViewHolderEventCallback mEventCallback = new ViewHolderEventCallback() {

		@Override
		public void onEvent(MESSAGE_ACTION action, View view) {
			if (action == MESSAGE_ACTION.CLICK) {
				if (mMessageButtonListener != null) {
					mMessageButtonListener.onButtonClicked(view);
				}
			} else if (action == MESSAGE_ACTION.LONG_CLICK) {
				if (mMessageLongClickListener != null) {
					mMessageLongClickListener.onLongClick(view);
				}
			}
		}
	};

	public void onClick(View v) {

		Object data = v.getTag();

		// Views tagged with an Integer are ignored; a view with any other tag is passed to the
		// button listener.
		if (data instanceof Integer) {

		} else {
			mMessageButtonListener.onButtonClicked(v);
		}
	}

	public boolean onLongClick(View v) {

		mMessageLongClickListener.onLongClick(v);

		// Returning false leaves the long click unconsumed, so Android may still deliver a normal
		// click afterwards.
		return false;
	}

	public void setItem(ArrayList<Chat> data) {
		// The previous list is cleared before it is replaced, which also empties it for anyone
		// else holding that list object.
		if (mListData != null)
			mListData.clear();
		mListData = data;
	}

	/**
	 * The callback runs on the new thread, so the receiver has to move to the UI thread before
	 * passing the list to setItem or addAll.
	 */
	public void asyncInit(final Callback callback) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (TextUtils.isEmpty(mRoomId)) {
					callback.onSuccess(new ArrayList<Chat>());
				} else {
					ArrayList<Chat> chatList = null;

					// The newest stored message anchors a query for up to mLimit messages before
					// its createTime. An empty room id or an empty store yields an empty list,
					// never null.
					Chat lastChat = DBManager.getInstance(mContext).getLastChat(mPart, mRoomId);

					if (lastChat != null) {
						chatList = DBManager.getInstance(mContext).getChatMessageListPrev(lastChat.createTime, mLimit, mPart, mRoomId);
					}
					if (chatList == null) {
						chatList = new ArrayList<Chat>();
					}
					callback.onSuccess(chatList);
				}
			}
		}).start();
	}

	public interface Callback {
		void onSuccess(ArrayList<Chat> chatList);
	}

	public void addAll(int scroll, List<Chat> listData) {

		// A scroll of -1 appends newer messages, but skips the batch when its first row has the
		// same rowID as the current last row. Any other value prepends the batch, inserting from
		// its end backwards so the batch keeps its order at the front.
		if (scroll == -1) {
			int nLast = getCount();

			if (listData.size() > 0 && listData.get(0).rowID.longValue() != mListData.get(nLast - 1).rowID.longValue()) {
				for (Chat chat : listData) {
					mListData.add(chat);
				}
			}
		} else {
			int size = listData.size();
			if (size > 0) {
				for (int i = listData.size() - 1; i >= 0; i--) {
					Chat chat = listData.get(i);

					if (mListData != null)
						mListData.add(0, chat);
				}
			}
		}

		notifyDataSetChanged();
	}

	public ArrayList<Chat> getChatMessageList(int scroll) {

		ArrayList<Chat> chatList = null;

		// A positive scroll pages backward from the first row and removes the last element of the
		// result. Otherwise it pages forward from the last row. Null is returned when the list is
		// empty or the last row has no rowID.
		if (scroll > 0) {

			Chat chat = getFirstItem();

			if (chat == null) {
				return chatList;
			}

			chatList = DBManager.getInstance(mContext).getChatMessageListPrev(chat.createTime, mLimit, mPart, mRoomId);

			if (chatList.size() > 0) {
				chatList.remove(chatList.size() - 1);
			}
		}
		else {
			Chat chat = getLastItem();

			if (chat == null) {
				return chatList;
			}

			if ( chat.rowID == null ) {
				return chatList;
			}

			chatList = DBManager.getInstance(mContext).getChatMessageListNext(chat.createTime, mLimit, mPart, mRoomId);

		}
		return chatList;
	}

	private int getDbCount() {
		if (mContext != null) {
			return DBManager.getInstance(mContext).getChatMessageCount(mPart, mRoomId);
		}

		return 0;
	}

	/**
	 * Only WELCOME and WELCOME_OFFTIME rows are written to the database, each stamped with the
	 * current room id first.
	 */
	public void commit() {
		for (Chat chat : mListData) {
			if (MessageType.from(chat.type).equals(MessageType.WELCOME)
					|| MessageType.from(chat.type).equals(MessageType.WELCOME_OFFTIME)) {
				chat.roomId = mRoomId;
				DBManager.getInstance().insertOrUpdateChatMessage(chat);
			}
		}
	}

	/**
	 * This must cover every value getViewType can return, which is a base type plus a bot template
	 * offset.
	 */
	public int getViewTypeCount() {
		return MessageType.size();
	};

	@Override
	public int getItemViewType(int position) {
		return getViewType(position);
	}

	@Override
	public int getCount() {
		return mListData ==  null ? 0 : mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	public Chat getItem(String uuid) {
		for (Chat chat : mListData) {
			if (chat.getUuid().equals(uuid))
				return chat;
		}

		return null;
	}

	public Chat getFirstItem() {
		return (getCount() == 0) ? null : (Chat) getItem(0);
	}
	
	public Chat getLastItem() {
		return (getCount() == 0) ? null : (Chat) getItem(getCount() - 1);
	}
	
	private Chat getPrevItem(int position) {
		return (position == 0) ? null : (Chat) getItem(position - 1);
	}

	private Chat getNextItem(int position) {
		return (position > getCount() - 1) ? null : (Chat) getItem(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {

		Chat chat = mListData.get(position);

		// A recycled view is reused as is; the list only passes back views of the same item view
		// type, so the holder in its tag fits this message.
		if (v == null) {
			v = MessageFactory.createViewHolder(mContext, mEventCallback, chat, getViewType(position));
		}

		IMessageViewHolder holder = (IMessageViewHolder) v.getTag();

		if (holder != null) {
			holder.setMessageViewHolder(chat, isUnLinked(position), position);
		}
		return v;
	}

	/**
	 * A row is linked (false) only when a following row exists and isEqualMessage matches the two;
	 * the last row is always unlinked.
	 */
	private boolean isUnLinked(int position) {

		// 메시지는 연결되는데 스크롤 하단이면 UnLinked처리 set

		if (position + 1 < getCount()) {

			Chat Chat = (Chat) getItem(position);
			Chat NextChat = getNextItem(position);

			if (isEqualMessage(Chat, NextChat)) {
				return false;
			}
		}

		return true;
	}

	private boolean removeItem(Chat chat) {
		return mListData.remove(chat);
	}

	/**
	 * Finds the first row with this uuid and removes it; returns false when no row matches.
	 */
	public boolean removeItem(String uuid) {
		Chat chat = getItem(uuid);
		boolean success = false;
		
		if (chat != null) {
			try {
				success = removeItem(chat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return success;
	}

	public Boolean addItem(Chat data, Boolean notify) {

		if (data == null) {
			return false;
		}
		// Rows that are not shown in the UI are rejected. With notify true, addDateMessage may
		// first append a date separator row.
		if (MessageType.isNotUI(data.type)) {
			return false;
		}

		if (notify)
			addDateMessage(data);

		mListData.add(data);

		notifyDataSetChanged();
		DebugUtils.log("Chat adapter addItem notifyDataSetChanged");

		return true;
	}

	/**
	 * Replaces the row whose uuid matches the ack, carrying over the old rowID, and returns its
	 * position, or -1 if none matches. While scanning, rows before the match that are in the sent
	 * state get read set to 1 when ack.read is 1.
	 */
	public int updateAckMessage(Chat ack) {
		try {

			int position = 0;

			if ( !TextUtils.isEmpty(ack.uuid)) {
				for (Chat chat : mListData) {
					if (ack.uuid.equals(chat.uuid)) {
						Chat tempChat = mListData.get(position);

						ack.rowID = tempChat.rowID;

						mListData.set(position, ack);

						notifyDataSetChanged();
						return position;
					}
					else {
						if ( ack.read == 1) {
							if (chat.send.equals(Chat.STATE_SENDED)) {
								// Acknowledge save
								chat.read = ack.read;
							}
						}
					}

					position++;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return -1;
	}

	public boolean hasItem(String uuid) {
		boolean result = false;

		for (Chat chat : mListData)
			if (!TextUtils.isEmpty(chat.uuid))
				if (chat.uuid.equals(uuid))
					result = true;

		return result;
	}

	/**
	 * Uses the same uuid match as updateAckMessage but stores data unchanged and redraws only when
	 * notify is true; -1 when the uuid is empty or no row matches.
	 */
	public int updateItem(Chat data, Boolean notify) {

		try {

			int position = 0;

			if ( !TextUtils.isEmpty(data.uuid)) {
				for (Chat chat : mListData) {
					if (data.uuid.equals(chat.uuid)) {

						mListData.set(position, data);
						if (notify)
							notifyDataSetChanged();
							return position;
						}
					position++;
				}
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * date is the normalized createTime as a decimal string. Typing messages never get a
	 * separator, and none is added when DateUtils.compareDate matches it with the last row's time.
	 */
	private void addDateMessage(Chat data) {
		long dateValue = DateUtils.convertNormalDate(data.createTime);
		String date = String.valueOf(dateValue);

		if (MessageType.from(data.type).equals(MessageType.TYPING)) {
		} else {
			if (getCount() > 0) {
				Chat beforeChat = mListData.get(getCount() - 1);
				if (DateUtils.compareDate(beforeChat.createTime, date))
					return;
			}

			Chat chat = new Chat();

			chat.type = MessageType.name(MessageType.DATE);
			chat.createTime = date;

			mListData.add(chat);
		}

	}

	public Boolean hasPreviousMessage(MessageType type) {
		if (mListData.size() > 0) {
			Chat beforeChat = mListData.get(mListData.size() - 1);
			if (MessageType.name(type).equals(beforeChat.type))
				return true;
		}
		return false;
	}

	/**
	 * Returns the message only when the last row is not already of its type, so the same type is
	 * not shown twice in a row. Null is returned otherwise, including when the type cannot be
	 * parsed.
	 */
	public Chat shouldWelcomeMessage(Chat data) {
		try {
			if (hasPreviousMessage(MessageType.from(data.type)) == false)
				return data;

		} catch (NumberFormatException e) {
		}

		return null;
	}

	/**
	 * Changes the send state in place without redrawing, so the caller must call
	 * notifyDataSetChanged.
	 */
	public boolean updateFail(String uuid) {
		Chat oldChat = getItem(uuid);
		if (oldChat == null) {
			return false;
		} else {
			oldChat.send = Chat.STATE_FAIL;
			return true;
		}
	}

	private OnMessageButtonClickListener mMessageButtonListener;

	public void setMessageButtonClickListenter(OnMessageButtonClickListener listenter) {
		mMessageButtonListener = listenter;
	}

	private OnMessageLongClickListener mMessageLongClickListener;

	public void setMessageLongClickListener(OnMessageLongClickListener listener) {
		mMessageLongClickListener = listener;
	}

	/**
	 * The base type comes from MessageType.from, using the message type, whether it links to the
	 * previous row, and whether the current user wrote it. Bot messages add their template index,
	 * cached in chat.viewType after the first lookup (-1 means not yet computed). A null row gives
	 * -1.
	 */
	private int getViewType(int position) {

		Chat chat = mListData.get(position);

		if (chat != null) {

			int baseLength, viewType = 0;

			if (MessageType.isBotUI(chat.getType())) {
				if (chat.viewType == -1) {
					chat.viewType = StructuredViewTemplate.getViewType(chat.etc);
				}
				viewType = chat.viewType;
			}

			boolean chatDirection = Conf.getUserID().equals(chat.writer);
			baseLength = MessageType.from(chat.getType(), isEqualMessage(chat, getPrevItem(position)), chatDirection);

			return baseLength + viewType;
		}
		return -1;
	}

	/**
	 * Two rows link only when the right one is not a system message, the left one's type is a
	 * linked UI type, and both have the same writer and creation date.
	 */
	private boolean isEqualMessage(Chat left, Chat right) {
		if (left == null || right == null) {
			return false;
		}

		if (MessageType.isSystem(right.getType())) {
			return false;
		}

		MessageType type = MessageType.from(left.getType());

		if (MessageType.isLinkedUI(type)) {
			if (left.getWriter("left").equals(right.getWriter("right"))) {
				if (left.getCreateDate().equals(right.getCreateDate())) {
					return true;
				}
			}
		}

		return false;
	}

}
