/*
 * Shows a plain text message as a chat bubble in the wrapped holder. initMessageViewHolder
 * inflates the text stub, styles the bubble by side once and wires long press and link taps.
 * setMessageViewHolder turns the content into a spannable with phone numbers linked. Init must run
 * before set.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.utils.TalkPlusLinkify;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

/**
 * txt를 위한 전용 클래스.
 */
public class TextDecorator extends MessageDecorator {

    IMessageViewHolder mViewHolder;
    TextView mContentTextView;
    LinearLayout mChatMsgLayout;
    ChatContentsAdapter.ViewHolderEventCallback mCallback;
    int mViewType;

    public TextDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mCallback = callback;
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {
        mViewHolder.initMessageViewHolder(root, chat, position);
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.text_viewstub);
        View rootSub = viewStub.inflate();

        mContentTextView = (TextView) rootSub.findViewById(R.id.content_textview);
        mChatMsgLayout = (LinearLayout) rootSub.findViewById(R.id.text_msg_layout);

        // The position argument carries the view type here, and MessageType.isRight decides
        // between the sent and received style.
        mViewType = position;
        boolean isRight = MessageType.isRight(mViewType);

        // Sent bubbles get white text and links; received ones get near-black text with blue
        // links, all given as ARGB values.
        if(isRight) {
            rootSub.setBackgroundResource(R.drawable.bg_bubble_in_send);
            mContentTextView.setTextColor(0xffffffff);
            mContentTextView.setLinkTextColor(0xffffffff);
        } else {
            rootSub.setBackgroundResource(R.drawable.bg_bubble_in_receive);
            mContentTextView.setTextColor(0xff111111);
            mContentTextView.setLinkTextColor(0xff0b76c8);
        }

        mContentTextView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.LONG_CLICK, v);
                // Returning false leaves the long press unconsumed after notifying the callback.
                return false;
            }
        });

        mContentTextView.setLinksClickable(true);
        // LinkMovementMethod makes the link spans added during bind respond to taps.
        mContentTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        mViewHolder.setMessageViewHolder(chat, base, position);
        // Tagged with the chat so the long-press callback can tell which message it came from.
        mContentTextView.setTag(chat);
        // The content is converted using the text view's font metrics, and phone numbers in it are
        // then turned into links on the same spannable.
        Spannable spannableTxt = StringUtils.getContentToSpannable(chat.content, mContentTextView.getPaint().getFontMetricsInt());
        TalkPlusLinkify.addLinks(spannableTxt, Linkify.PHONE_NUMBERS);
        mContentTextView.setText(spannableTxt);
    }
}
