/*
 * Lays out a bot message made of structured views inside the wrapped holder. initMessageViewHolder
 * inflates the message area, aligns it by the view type passed as position and builds the
 * template's views once. setMessageViewHolder only binds each chat's etc data into those views.
 */
package com.skplanet.ec2sdk.viewholder.message.content.single;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.MessageDecorator;

/**
 * 챗봇에서 보여지는 화면이다.
 */
public class StructuredMsgDecorator extends MessageDecorator {

    IMessageViewHolder mViewHolder;
    private LinearLayout mContent;
    private LinearLayout mMessageLayout;
    /**
     * Template type from StructuredViewTemplate.from, fixed at init and reused on every bind.
     */
    private int mViewType;

    public StructuredMsgDecorator(IMessageViewHolder viewHolder) {
        mViewHolder = viewHolder;
    }


    @SuppressLint("RtlHardcoded")
    @Override
    public void initMessageViewHolder(View root, Chat chat, int position) {
        mViewHolder.initMessageViewHolder(root, chat, position);

        // May be absent from the root layout; setLayout checks it for null.
        mContent = (LinearLayout) root.findViewById(R.id.content_layout);
        ViewStub viewStub = (ViewStub) root.findViewById(R.id.structured_msg_viewstup);
        View rootSub = viewStub.inflate();

        mMessageLayout = (LinearLayout) rootSub.findViewById(R.id.layout_message);

        boolean right = MessageType.isRight(position);
        setLayout(right ? Gravity.RIGHT : Gravity.LEFT, position);
        onCreateViewHolder(position);
    }

    /**
     * Template types with a horizontal part stretch the message area to full width and detach the
     * content layout from its side anchor.
     */
    private void setLayout(int gravity, int position) {
        LinearLayout.LayoutParams mssageLP = (LinearLayout.LayoutParams) mMessageLayout.getLayoutParams();
        mssageLP.gravity = gravity;

        if (StructuredViewTemplate.hasHorizon(StructuredViewTemplate.from(position))) {
            mssageLP.width = LinearLayout.LayoutParams.MATCH_PARENT;
            mMessageLayout.setLayoutParams(mssageLP);
            if (mContent != null) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent.getLayoutParams();
                // An anchor of 0 removes the rule; END_OF exists only from API 17, hence the
                // version check.
                params.addRule(RelativeLayout.RIGHT_OF, 0);
                if(Build.VERSION.SDK_INT >= 17){
                    params.addRule(RelativeLayout.END_OF, 0);
                }
                mContent.setLayoutParams(params);
            }
        } else {
            mMessageLayout.setLayoutParams(mssageLP);
        }
    }

    private void onCreateViewHolder(int position) {
        mViewType = StructuredViewTemplate.from(position);
        // When createView returns false for this type, a fallback view for unsupported content is
        // built instead.
        if (!StructuredView.createView(mMessageLayout, mViewType))
            StructuredView.createUnSupportView(mMessageLayout);
    }


    @Override
    public void setMessageViewHolder(Chat chat, boolean base, int position) {
        mViewHolder.setMessageViewHolder(chat, base, position);
        mMessageLayout.setTag(chat);
        // Binding uses the type chosen at init rather than anything read from the chat.
        StructuredView.bindView(mMessageLayout, chat.etc, chat.uuid, mViewType);
    }
}
