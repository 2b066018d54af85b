/*
 * Wraps another message view holder and adds the content held in the item's typing stub.
 * Initialisation runs the wrapped holder's setup first, then inflates the stub inside the same
 * item view and picks its bubble background by side. Binding passes the Chat, link-header flag and
 * unread count straight to the wrapped holder, which is the only state kept here.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.view.View;
import android.view.ViewStub;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;

public class TypingDecorator implements IMessageViewHolder {

    IMessageViewHolder mViewHolder;

    public TypingDecorator(IMessageViewHolder vh, ChatContentsAdapter.ViewHolderEventCallback cb) {
        mViewHolder = vh;
    }

    @Override
    public void initMessageViewHolder(View view, Chat data, int viewType) {

        mViewHolder.initMessageViewHolder(view, data, viewType);

        // Inflating replaces the ViewStub in the hierarchy, so a second init on the same item view
        // finds no stub; run this once per view.
        ViewStub stub = (ViewStub) view.findViewById(R.id.typing_viewstup);
        View contentView = stub.inflate();

        boolean isLink = MessageType.isLinked(viewType);
        boolean isRight = MessageType.isRight(viewType);

        // Right-side messages get the send bubble and all others the receive bubble.
        if (isLink) {
            if (isRight) {
                contentView.setBackgroundResource(R.drawable.bg_bubble_in_send);
            } else {
                contentView.setBackgroundResource(R.drawable.bg_bubble_in_receive);
            }
        } else {
            if (isRight) {
                contentView.setBackgroundResource(R.drawable.bg_bubble_in_send);
            } else {
                contentView.setBackgroundResource(R.drawable.bg_bubble_in_receive);
            }
        }

    }

    @Override
    public void setMessageViewHolder(Chat data, boolean isLinkHeaderMessage, int unReadCount) {
        mViewHolder.setMessageViewHolder(data,isLinkHeaderMessage, unReadCount);
    }
}
