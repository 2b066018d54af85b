/*
 * Binds a sent chat bubble. initMessageViewHolder finds the time, read-count, info block and
 * failure button views, wires the button to the adapter callback, and sets spacer height by linked
 * view type. setMessageViewHolder then fills those views from a Chat. The send state chooses
 * between showing the failure button and showing the info block.
 */
package com.skplanet.ec2sdk.viewholder.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;

public class SendMessageViewHolder implements IMessageViewHolder {
	
	private TextView mSendTimeTextView;
	private TextView mReadStateTextView;
	private LinearLayout mMessageInfoLayout;
	private ImageButton mMessageFailBtn;

	private ChatContentsAdapter.ViewHolderEventCallback mCallback;
	
	private int mViewType;
	
	public SendMessageViewHolder(ChatContentsAdapter.ViewHolderEventCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void initMessageViewHolder(View view, Chat chat, int viewType) {
		mSendTimeTextView = (TextView) view.findViewById(R.id.time_textview);
		mReadStateTextView = (TextView) view.findViewById(R.id.read_state_textview);
		mMessageInfoLayout = (LinearLayout) view.findViewById(R.id.message_info_layout);
		mMessageFailBtn = (ImageButton) view.findViewById(R.id.message_fail_btn);
		// The click passes the button itself, and the Chat is tagged on it in
		// setMessageViewHolder.
		mMessageFailBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, v);
			}
		});

		mViewType = viewType;
		boolean isLinked = MessageType.isLinked(mViewType);
		
		if (isLinked) {
			LinearLayout lllayoutMargin = (LinearLayout) view.findViewById(R.id.layout_margin);
			ViewUtil.setHeight(lllayoutMargin, 5);
		} else {
			LinearLayout lllayoutMargin = (LinearLayout) view.findViewById(R.id.layout_margin);
			ViewUtil.setHeight(lllayoutMargin, 10);
		}
	}

	@Override
	public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
		if(!ViewUtil.isNewMessageView(chat.type)) {

			if (!TextUtils.isEmpty(chat.createTime)) {
				CharSequence sendTime = DateUtils.getMessageTime(chat.createTime);
				mSendTimeTextView.setText(sendTime);
				mSendTimeTextView.setVisibility(isLastLinkMessage?View.VISIBLE:View.GONE);
			}

			// Unlike the receive side, the read count is queried for every chat, not only group
			// chats. An empty createTime is passed as 0.
			int readCount = RoomManager.getInstance(Conf.getMainContext()).readCount(chat.roomId,
					TextUtils.isEmpty(chat.createTime) ? 0 : Long.parseLong(chat.createTime));

			// A local send state forces the count to zero, so the read view is hidden.
			if (Chat.STATE_LOCAL.equals(chat.send)) {
				readCount = 0;
			}
			mReadStateTextView.setText(String.valueOf(readCount));
			mReadStateTextView.setVisibility(readCount > 0 ? View.VISIBLE : View.GONE);
			mMessageFailBtn.setTag(chat);
			// For example, when send equals STATE_FAIL the failure button shows and the time/read
			// block hides. Any other state gives the reverse.
			mMessageFailBtn.setVisibility(Chat.STATE_FAIL.equals(chat.send) ? View.VISIBLE : View.GONE);
			mMessageInfoLayout.setVisibility(Chat.STATE_FAIL.equals(chat.send) ? View.GONE : View.VISIBLE);
		}
	}

}
