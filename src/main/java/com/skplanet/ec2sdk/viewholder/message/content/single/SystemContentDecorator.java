/*
 * Shows the raw content of a system message in the system text view, which is inflated after the
 * wrapped holder is initialised.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

/**
 * 시스템 메시지 내용을 표시하는 클래스다.
 */
public class SystemContentDecorator extends MessageDecorator {

    IMessageViewHolder mViewHolder;
    private TextView mSystemTextView;

    public SystemContentDecorator(IMessageViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }

    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {

        mViewHolder.initMessageViewHolder(root, chat, position);
        // Uses the same stub and text view ids as the invite decorator.
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.system_viewstub);
        View rootSub = viewStub.inflate();
        mSystemTextView = (TextView) rootSub.findViewById(R.id.textview_system);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        // The text is the chat content unchanged; no formatting or visibility handling is done, so
        // the view keeps whatever visibility its layout gave it.
        mSystemTextView.setText(chat.content);
    }
}
