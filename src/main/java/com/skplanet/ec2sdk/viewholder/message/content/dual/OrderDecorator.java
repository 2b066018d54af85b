/*
 * Binds an order chat message: order date, order number, product name, a thumbnail and one
 * inflated row per order option. It decorates another IMessageViewHolder, calling the base class
 * and then the wrapped holder before its own binding. The whole content view is the click target,
 * and the bound chat is carried as its tag to the event callback.
 */
package com.skplanet.ec2sdk.viewholder.message.content.dual;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.data.order.OrderOption;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.DualMessageDecorator;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class OrderDecorator extends DualMessageDecorator implements View.OnClickListener{

    private  TextView mOrderDateTextView;
    private  TextView mOrderNoTextView;
    private  TextView mOrderNameTextView;
    private  LinearLayout mOptionLayout;

    private ImageView mProductThumbImageView;
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;

    private IMessageViewHolder mViewHolder;

    public OrderDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mCallback = callback;
    }

    @Override
    public void initMessageViewHolder(View view, Chat chat, int viewType) {
        super.initMessageViewHolder(view, chat, viewType);
        mViewHolder.initMessageViewHolder(view, chat, viewType);

        mOrderDateTextView = (TextView) mContentView.findViewById(R.id.order_date_textview);
        mOrderNoTextView = (TextView) mContentView.findViewById(R.id.order_number_textview);
        mProductThumbImageView = (ImageView) mContentView.findViewById(R.id.order_thumb_imageview);
        mOrderNameTextView =  (TextView) mContentView.findViewById(R.id.order_name_textview);
        mOptionLayout = (LinearLayout) mContentView.findViewById(R.id.order_option_layout);
        // The listener is attached once here, and setMessageViewHolder refreshes the tag on every
        // bind.
        mContentView.setOnClickListener(this);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
        super.setMessageViewHolder(chat, isLastLinkMessage, position);
        mViewHolder.setMessageViewHolder(chat, isLastLinkMessage, position);
        mContentView.setTag(chat);

        // An empty etc changes nothing, so a reused holder keeps the previous order's views.
        if (!TextUtils.isEmpty(chat.etc)) {
            try {

            JSONObject obj = new JSONObject(chat.etc);
            Order order = new Order();
            order.parse(obj);

            mOrderDateTextView.setText(order.getOrderDate());
            mOrderNoTextView.setText(order.getOrdNo());
            mOrderNameTextView.setText(order.getProductName());

            // An empty thumbnail URL is passed as null rather than as an empty string, which
            // Picasso rejects. The image view then shows only the placeholder.
            Picasso.with(Conf.getMainContext()).
                load(TextUtils.isEmpty(order.getProductThumb()) ? null : order.getProductThumb()).
                placeholder(R.drawable.tp_profile_seller_photo_02).
                into(mProductThumbImageView);

            // Rows are cleared first so that a reused holder does not pile up options from earlier
            // chats.
            mOptionLayout.removeAllViews();
            for (OrderOption orderOption : order.getOrderOptionList()) {
                LayoutInflater inflater = (LayoutInflater) Conf.getMainContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each option row is inflated without a parent and only attached by addView at the
                // end of the loop.
                View optionLayout = inflater.inflate(R.layout.fragment_chat_item_child_order_option, null);

                TextView mFirstLineTextView = (TextView) optionLayout.findViewById(R.id.first_line_textview);
                TextView mSecondLineTextView = (TextView) optionLayout.findViewById(R.id.second_line_textview);
                TextView mDeliveryTextView = (TextView) optionLayout.findViewById(R.id.delivery_state_textview);

                // An empty option name hides the first line, so the row starts with the price.
                if (!TextUtils.isEmpty(orderOption.getOptionName())) {
                    mFirstLineTextView.setText(orderOption.getOptionName());
                    mFirstLineTextView.setVisibility(View.VISIBLE);
                } else {
                    mFirstLineTextView.setVisibility(View.GONE);
                }

                // The price is parsed as an int and grouped, with the count appended. Example:
                // price "12000" and count "2" give "<b>12,000</b> 원 (2개)". A non-numeric price
                // throws into the catch below, which ends the loop: earlier rows stay, and this
                // one and later ones are not added.
                String html = String.format("<b>%,d</b> <font size=\"12sp\">원</font>" +
                                " <font color=\"#666666\">(%s개)</font>",
                        Integer.parseInt(orderOption.getOrderPrice()),
                        orderOption.getOptionCount());
                // On API 24 and up the one-argument fromHtml is deprecated, so the flag form is
                // used there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mSecondLineTextView.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
                } else {
                    mSecondLineTextView.setText(Html.fromHtml(html));
                }

                mDeliveryTextView.setText(orderOption.getOrderState());
                mOptionLayout.addView(optionLayout);
            }
            } catch (Exception e) {
                // Fields already set before a failure keep their new values, and nothing is reset.
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, v);
    }
}
