/*
 * Wraps another message view holder to render a text bubble. Initialisation runs the wrapped
 * holder first, then inflates the text stub in the same item view, keeps its text view, sets the
 * bubble background by side and hooks up long-press reporting. Binding hands the Chat to the
 * wrapped holder and then shows its content, turning emoticon text into inline images.
 * initMessageViewHolder must run before setMessageViewHolder, because binding writes to the text
 * view found during initialisation.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

public class WelcomeDecorator extends MessageDecorator {

    private TextView mContentTextView;
    IMessageViewHolder mViewHolder;
    private int mViewType;
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;

    public WelcomeDecorator(IMessageViewHolder vh, ChatContentsAdapter.ViewHolderEventCallback cb) {
        mViewHolder = vh;
        mCallback = cb;
    }

    @Override
    public void initMessageViewHolder(View view, Chat data, int viewType) {

        mViewHolder.initMessageViewHolder(view, data, viewType);


        // Inflating replaces the ViewStub in the hierarchy, so this must run once per item view; a
        // second call finds no stub.
        ViewStub stub = (ViewStub) view.findViewById(R.id.text_viewstub);
        View contentView = stub.inflate();
        mContentTextView = (TextView) contentView.findViewById(R.id.content_textview);

        mViewType = viewType;

        boolean isLink = MessageType.isLinked(mViewType);
        boolean isRight = MessageType.isRight(mViewType);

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


        // A long press is reported to the adapter's callback together with the text view.
        // Returning false leaves the event unconsumed, so the framework's default long-press
        // handling can still run.
        mContentTextView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.LONG_CLICK, v);
                return false;
            }
        });
    }

    @Override
    public void setMessageViewHolder(Chat data, boolean isLinkHeaderMessage, int unReadCount) {
        mViewHolder.setMessageViewHolder(data, isLinkHeaderMessage, unReadCount);

        // The Chat is stored as the text view's tag, so the handler receiving the long-pressed
        // view can read the bound message.
        mContentTextView.setTag(data);

        if (EmoticonManager.getInstance(Conf.getMainContext()).isEmoticonText(data.content)) {
            // Emoticon images are 25dp converted to pixels; at density 3.0 that gives 75.
            int imageSize = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), 25);
            Spannable emoticonSpan = new SpannableString(data.content);
            emoticonSpan = EmoticonManager.getInstance(Conf.getMainContext()).setEmoticonImageSpan(emoticonSpan, imageSize);
            mContentTextView.setText(emoticonSpan);
        } else {
            mContentTextView.setText(data.content);
        }
    }
}
