/*
 * Binds a received chat bubble. initMessageViewHolder finds the profile image, time, read-count
 * and name views, then adjusts margins and the profile area by seller mode and by whether the view
 * type is linked. It stores the view type only when a chat is passed. setMessageViewHolder reads
 * that stored type to decide whether to set the sender name, loads the profile image through
 * RoomManager, and fills time and read count unless the chat type is a new-message view. Profile
 * image clicks reach the adapter callback with the clicked view, whose tag holds the Chat.
 */
package com.skplanet.ec2sdk.viewholder.message;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

public class ReceiveMessageViewHolder implements View.OnClickListener, IMessageViewHolder {

	private ProfileImageView mProfileImageView;

	private TextView mReceiveTimeTextView;
	private TextView mReadStateTextView;
	private TextView mReceiveProfileTextView;
	
	private ChatContentsAdapter.ViewHolderEventCallback mCallback;
	
	private int mViewType;
	
	public ReceiveMessageViewHolder(ChatContentsAdapter.ViewHolderEventCallback callback) {
		mCallback = callback;
	}
	
	@Override
	public void initMessageViewHolder(View view, Chat chat, int viewType) {
		mProfileImageView = (ProfileImageView) view.findViewById(R.id.profile_imageview);
		mReceiveTimeTextView = (TextView) view.findViewById(R.id.time_textview);
		mReadStateTextView = (TextView) view.findViewById(R.id.read_state_textview);
		mReceiveProfileTextView = (TextView) view.findViewById(R.id.textview_profile_name);
		
		// In seller mode the content block gets a 5dp left margin, converted to pixels for the
		// current display.
		if (Conf.isSeller()) {
			LinearLayout llLayout = (LinearLayout) view.findViewById(R.id.content_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llLayout.getLayoutParams();
			int pixel = (int) DisplayUtils.dipToPixels(view.getContext(), 5);
			layoutParams.leftMargin = pixel;
			llLayout.setLayoutParams(layoutParams);
		}
		
		boolean isLinked = MessageType.isLinked(viewType);
		boolean isRight = MessageType.isRight(viewType);
		
		// Seller mode hides the profile frame entirely. A linked view type keeps the frame but
		// collapses its height to zero. Only the remaining case makes the image clickable.
		if (Conf.isSeller()) {
			FrameLayout rlProfileLayout = (FrameLayout) view.findViewById(R.id.chat_profile_layout);
			rlProfileLayout.setVisibility(View.GONE);
		} else if (isLinked) {
			FrameLayout rlProfileLayout = (FrameLayout) view.findViewById(R.id.chat_profile_layout);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlProfileLayout.getLayoutParams();
			layoutParams.height = 0;
			rlProfileLayout.setLayoutParams(layoutParams);
		} else {
			mProfileImageView.setOnClickListener(this);
		}
		
		// With a null chat, spacing and visibility stay as inflated and mViewType stays 0, which
		// setMessageViewHolder then passes to MessageType.isLinked.
		if (chat != null) {
			if (isLinked) {
				LinearLayout lllayoutMargin = (LinearLayout) view.findViewById(R.id.layout_margin);
				// Linked rows get a spacer height of 5 instead of 10, and their image and name are
				// hidden.
				ViewUtil.setHeight(lllayoutMargin, 5);
				mProfileImageView.setVisibility(View.GONE);
				mReceiveProfileTextView.setVisibility(View.GONE);
			} else {
				LinearLayout lllayoutMargin = (LinearLayout) view.findViewById(R.id.layout_margin);
				ViewUtil.setHeight(lllayoutMargin, 10);
				mProfileImageView.setVisibility(View.VISIBLE);
			}

			mViewType = viewType;
		}
	}

	@Override
	public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
		String receiverProfile = "";
		
		// Only unlinked rows look up and show the writer's name, matching init, which hides the
		// name view for linked rows.
		if (!MessageType.isLinked(mViewType)) {
			receiverProfile = RoomManager.getInstance(Conf.getMainContext()).name(chat.part, chat.roomId, chat.writer);
			
			mReceiveProfileTextView.setText(receiverProfile);	
		}
		
		String fuzzyImgUrl = RoomManager.getInstance(Conf.getMainContext()).profileUrl(chat.part, chat.roomId, chat.writer); 
		
		mProfileImageView.setNetworkImage(chat.part, chat.writer, fuzzyImgUrl, ProfileImageView.Transform.chat);
		// The tag lets the click callback recover the Chat from the clicked image view.
		mProfileImageView.setTag(chat);
		
		// Rows whose type is a new-message view skip time and read-count updates entirely.
		if(!ViewUtil.isNewMessageView(chat.type)) {

			if (!TextUtils.isEmpty(chat.createTime)) {
				CharSequence reTime = DateUtils.getMessageTime(chat.createTime);
				mReceiveTimeTextView.setText(reTime);
				// The time appears only on the last message of a linked run. If createTime is
				// empty, the view keeps whatever text and visibility it already had.
				mReceiveTimeTextView.setVisibility(isLastLinkMessage?View.VISIBLE:View.GONE);
			}

			int readCount = 0;
			// Only group chats query a read count. createTime must be numeric or empty, since
			// empty maps to 0 and anything else goes through Long.parseLong.
			if (chat.isGroup()) {
				readCount = RoomManager.getInstance(Conf.getMainContext()).readCount(chat.roomId,
						TextUtils.isEmpty(chat.createTime) ? 0 : Long.parseLong(chat.createTime));
			}
			
			
			if(chat.isLocal()) {
				readCount = 0;
			} 

			mReadStateTextView.setText(String.valueOf(readCount));
			// For example, a count of 3 shows "3", while 0 hides the view.
			mReadStateTextView.setVisibility(readCount  <= 0 ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// The callback receives the clicked view, and its tag carries the Chat set in
		// setMessageViewHolder.
		mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, v);
	}
}
