/*
 * Decorates a wrapped message view holder with a text bubble whose content can contain emoticons.
 * Setup delegates to the wrapped holder before inflating the item's text stub, then remembers the
 * text view, chooses the bubble by side and forwards long presses to the adapter callback. Binding
 * delegates first, tags the text view with the Chat and sets the text, using image spans when the
 * content is emoticon text. Setup has to happen before binding, since binding relies on the stored
 * text view.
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

public class WelcomeOffTimeDecorator extends MessageDecorator {

    private TextView mContentTextView;
    IMessageViewHolder mViewHolder;
    private int mViewType;
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;

    public WelcomeOffTimeDecorator(IMessageViewHolder vh, ChatContentsAdapter.ViewHolderEventCallback cb) {
        mViewHolder = vh;
        mCallback = cb;
    }

    @Override
    public void initMessageViewHolder(View view, Chat data, int viewType) {

        mViewHolder.initMessageViewHolder(view, data, viewType);


        // ViewStub.inflate swaps the stub out of the layout, so only the first initialisation of
        // an item view can find and inflate it.
        ViewStub stub = (ViewStub) view.findViewById(R.id.text_viewstub);
        View contentView = stub.inflate();
        mContentTextView = (TextView) contentView.findViewById(R.id.content_textview);

        mViewType = viewType;

        boolean isLink = MessageType.isLinked(mViewType);
        boolean isRight = MessageType.isRight(mViewType);

        // Only the side matters for the result: right-side messages use the send bubble and
        // everything else uses the receive bubble.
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


        // Long presses go to the adapter callback with the text view as argument; returning false
        // does not consume the event, so the default handling still follows.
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
        mViewHolder.setMessageViewHolder(data,isLinkHeaderMessage,unReadCount);
        // Tagging the text view with the Chat lets the long-press handler get the message from the
        // view it receives.
        mContentTextView.setTag(data);

        if (EmoticonManager.getInstance(Conf.getMainContext()).isEmoticonText(data.content)) {
            // The emoticon size is 25dp in pixels, truncated to int; for example, 25dp at density
            // 2.0 gives 50 pixels.
            int imageSize = (int) DisplayUtils.dipToPixels(Conf.getMainContext(), 25);
            Spannable emoticonSpan = new SpannableString(data.content);
            emoticonSpan = EmoticonManager.getInstance(Conf.getMainContext()).setEmoticonImageSpan(emoticonSpan, imageSize);
            mContentTextView.setText(emoticonSpan);
        } else {
            mContentTextView.setText(data.content);
        }

    }
}
