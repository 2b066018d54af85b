/*
 * Contract for message row holders: init finds and configures views, then set fills them from a
 * Chat.
 */
package com.skplanet.ec2sdk.viewholder.message;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.Chat;

public interface IMessageViewHolder {
	void initMessageViewHolder(View view, Chat chat, int viewType);
	void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position);
}
