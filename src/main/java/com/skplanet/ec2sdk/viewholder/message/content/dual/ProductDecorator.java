/*
 * Binds a product chat message: name, optional price and image, with clicks on the name or the
 * image sent to the event callback. It decorates another IMessageViewHolder, running the base
 * class, then the wrapped holder, then its own binding. All data comes straight from the chat
 * fields prod_name, prod_price and prod_image.
 */
package com.skplanet.ec2sdk.viewholder.message.content.dual;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.DualMessageDecorator;
import com.squareup.picasso.Picasso;

public class ProductDecorator extends DualMessageDecorator implements View.OnClickListener{

    private ImageView mImageViewProduct;
    private TextView mTextViewProduct;
    private TextView mTextViewPrice;
    /**
     * Last path segment of prod_image from the most recent bind that had an image.
     */
    String mFileName = "";
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;
    IMessageViewHolder mViewHolder;

    public ProductDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mCallback = callback;
    }

    @Override
    public void initMessageViewHolder(View view, Chat chat, int viewType) {
        super.initMessageViewHolder(view, chat, viewType);
        mViewHolder.initMessageViewHolder(view, chat, viewType);

        mImageViewProduct = (ImageView) mContentView.findViewById(R.id.imageview_product);
        mTextViewProduct = (TextView) mContentView.findViewById(R.id.textview_product);
        mTextViewPrice = (TextView) mContentView.findViewById(R.id.textview_price);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
        super.setMessageViewHolder(chat, isLastLinkMessage, position);
        mViewHolder.setMessageViewHolder(chat, isLastLinkMessage, position);
        // Both clickable views carry the chat, so the callback can tell which message was tapped.
        mImageViewProduct.setTag(chat);
        mTextViewProduct.setTag(chat);
        mTextViewProduct.setText(chat.prod_name);
        mTextViewProduct.setOnClickListener(this);
        mImageViewProduct.setOnClickListener(this);
        // A prod_price that does not parse as an int is shown as it is, without grouping.
        if (!TextUtils.isEmpty(chat.prod_price)) {
            String price;
            try {
                // Example: "12000" gives "<b>12,000</b>" followed by the tp_price text, rendered
                // as HTML by StringUtils.toHtml.
                price = String.format("<b>%,d</b>" + StringUtils.getResourceString(R.string.tp_price),
                        Integer.parseInt(chat.prod_price));
            } catch (NumberFormatException e) {
                price = String.format("<b>%s</b>" + StringUtils.getResourceString(R.string.tp_price),
                        TextUtils.htmlEncode(chat.prod_price));
            }
            mTextViewPrice.setText(StringUtils.toHtml(price));
            // Visibility is changed only when it differs, so the price view is shown when a price
            // exists and hidden when it is empty.
            if (mTextViewPrice.getVisibility() != View.VISIBLE) {
                mTextViewPrice.setVisibility(View.VISIBLE);
            }
        } else {
            if (mTextViewPrice.getVisibility() == View.VISIBLE) {
                mTextViewPrice.setVisibility(View.GONE);
            }
        }

        if (!TextUtils.isEmpty(chat.prod_image)) {
            int index = chat.prod_image.lastIndexOf("/");
            mFileName = chat.prod_image.substring(index+1);
        }
        // With no image URL no load is started, and the image view keeps whatever it showed
        // before.
        if (!TextUtils.isEmpty(chat.prod_image)) {
            // Picasso is given the application context rather than the main context itself.
            Picasso.with(Conf.getMainContext().getApplicationContext()).
                    load(chat.prod_image).placeholder(R.drawable.sample_profile).into(mImageViewProduct);
        }
    }

    @Override
    public void onClick(View v) {
        mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, v);
    }
}
