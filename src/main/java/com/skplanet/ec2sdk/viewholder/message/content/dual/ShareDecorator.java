/*
 * Binds a shared-link chat message: text, price and a square thumbnail, all read from the JSON in
 * chat.etc. It decorates another IMessageViewHolder, calling the base class and the wrapped holder
 * first. The thumbnail goes through one ImageTransformation that is created per decorator and
 * reused on every bind. The share layout gets a click listener, but the click handler is empty.
 */
package com.skplanet.ec2sdk.viewholder.message.content.dual;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.DualMessageDecorator;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDecorator extends DualMessageDecorator implements View.OnClickListener {

    private TextView mShareTextView;
    private TextView mPriceTextView;
    /**
     * Set from linkurl on each bind whose JSON parses. If parsing fails, it keeps the previous
     * value.
     */
    private String mLinkUrl;
    private ImageView mShareThumbImageView;
    private ImageTransformation mTransformation;

    private IMessageViewHolder mViewHolder;

    public ShareDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mTransformation = new ImageTransformation();
    }

    @Override
    public void initMessageViewHolder(View view, Chat chat, int viewType) {
        super.initMessageViewHolder(view, chat, viewType);
        mViewHolder.initMessageViewHolder(view, chat, viewType);
        LinearLayout mLayoutShare = (LinearLayout) mContentView.findViewById(R.id.layout_share);
        mShareTextView = (TextView) mContentView.findViewById(R.id.share_text);
        mPriceTextView = (TextView) mContentView.findViewById(R.id.textview_price);
        mShareThumbImageView = (ImageView) mContentView.findViewById(R.id.share_thumb_imageView);
        mLayoutShare.setOnClickListener(this);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
        super.setMessageViewHolder(chat, isLastLinkMessage, position);
        mViewHolder.setMessageViewHolder(chat, isLastLinkMessage, position);

        // The defaults stay empty if parsing fails, so the text and price views are then hidden
        // below.
        String shareText = "";
        String price = "";
        String imageUrl = "";
        try {
            JSONObject object = new JSONObject(chat.etc);
            // Each key is optional; a missing key yields an empty string.
            shareText = object.has("text") ? object.getString("text") : "";
            imageUrl = object.has("imageurl") ? object.getString("imageurl") : "";
            mLinkUrl = object.has("linkurl") ? object.getString("linkurl") : "";
            price = object.has("price") ? object.getString("price") : "";

            // isDigitsOnly is true for an empty string, hence the extra check. Example: "9900" is
            // formatted with tp_price_format1; other text, and digits beyond int range, are shown
            // as given.
            if (TextUtils.isDigitsOnly(price) && !TextUtils.isEmpty(price)) {
                price = String.format(Conf.getMainContext().getResources().getString(R.string.tp_price_format1), Integer.parseInt(price));
            }
        } catch (JSONException | NullPointerException | NumberFormatException e) {
            e.printStackTrace();
        }

        mPriceTextView.setText(price);
        mPriceTextView.setVisibility(TextUtils.isEmpty(price) ? View.GONE : View.VISIBLE);

        mShareTextView.setText(shareText);
        mShareTextView.setVisibility(TextUtils.isEmpty(shareText) ? View.GONE : View.VISIBLE);

        /**
         * 썸네일 표시
         */
        if (!TextUtils.isEmpty(imageUrl)) {
            Picasso.with(Conf.getMainContext()).
                    load(imageUrl).
                    transform(mTransformation).
                    into(mShareThumbImageView);
        }
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Crops the loaded bitmap to a square whose side is the shorter edge. A landscape image keeps
     * its rightmost square, and a portrait image keeps its top square. Example: 400x300 gives size
     * 300 and x 100, keeping columns 100 to 399.
     */
    private class ImageTransformation implements Transformation {

        @Override
        public Bitmap transform(Bitmap source) {
            int size = Math.min(source.getWidth(), source.getHeight());
            int xPosition = 0;

            if (source.getWidth() > source.getHeight()) {
                xPosition = source.getWidth() - size;
            }

            Bitmap result = Bitmap.createBitmap(source, xPosition, 0, size, size);
            // Picasso requires the source to be recycled when a different bitmap is returned. For
            // a source that is already square, createBitmap may return the same object, which must
            // not be recycled.
            if (result != source) {
                source.recycle();
            }
            return result;
        }

        @Override
        public String key() {
            // Picasso uses this key to cache the transformed result apart from the untransformed
            // image.
            return "square()";
        }
    }
}
