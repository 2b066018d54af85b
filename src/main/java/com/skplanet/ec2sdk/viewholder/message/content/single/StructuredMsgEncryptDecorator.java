/*
 * Structured bot message holder whose init and bind only call the parent, so it lays out and binds
 * exactly as StructuredMsgDecorator does while being a separate type that can be chosen on its
 * own.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.view.View;

import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;

public class StructuredMsgEncryptDecorator extends StructuredMsgDecorator{

    public StructuredMsgEncryptDecorator(IMessageViewHolder viewHolder) {
        super(viewHolder);
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {
        super.initMessageViewHolder(root, chat, position);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        super.setMessageViewHolder(chat, base, position);
    }
}
