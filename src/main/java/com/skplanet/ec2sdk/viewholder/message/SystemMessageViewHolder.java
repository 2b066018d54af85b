/*
 * Holder for system rows whose methods do nothing, so their views are left exactly as inflated.
 */
package com.skplanet.ec2sdk.viewholder.message;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.Chat;

public class SystemMessageViewHolder implements IMessageViewHolder {

	@Override
	public void initMessageViewHolder(View view, Chat chat, int viewType) {
	}

	@Override
	public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
	}
}
