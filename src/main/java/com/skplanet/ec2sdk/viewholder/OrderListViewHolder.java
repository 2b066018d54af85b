/*
 * Binds an Order to an order-list row and forwards its two button clicks to the adapter's
 * listener. initOrderViewHolder must run before setOrderViewHolder, because it looks up the views
 * and registers this holder as the click listener for both buttons. setOrderViewHolder fills the
 * texts and loads the thumbnail with Picasso. It also tags both buttons with the Order and
 * rebuilds one inflated option row per element of the order's JSON option list. A click handler
 * can read the clicked button's tag to know which order was pressed.
 */
package com.skplanet.ec2sdk.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.OrderListAdapter;
import com.skplanet.ec2sdk.data.order.Order;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListViewHolder implements View.OnClickListener {
    TextView orderDateTextView, orderNoTextView;
    ImageView prdImageView;
    TextView prdNameTextView;
    Button detailBtn, sendBtn;
    LinearLayout optionLayout;

    Context mContext;
    OrderListAdapter.OnButtonClickListener buttonClickListener;

    public OrderListViewHolder(Context context, OrderListAdapter.OnButtonClickListener listener) {
        this.mContext = context;
        this.buttonClickListener = listener;
    }

    public void initOrderViewHolder(View v) {
        orderDateTextView = (TextView) v.findViewById(R.id.ord_date_textview);
        orderNoTextView = (TextView) v.findViewById(R.id.ord_no_textview);
        prdImageView = (ImageView) v.findViewById(R.id.prd_image);
        prdNameTextView = (TextView) v.findViewById(R.id.prdNm_textView);
        detailBtn = (Button) v.findViewById(R.id.btn_detail);
        sendBtn = (Button) v.findViewById(R.id.btn_send);
        optionLayout = (LinearLayout) v.findViewById(R.id.option_layout);

        detailBtn.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
    }

    public void setOrderViewHolder(Order orderData) {

        orderDateTextView.setText(orderData.getOrderDate());
        orderNoTextView.setText(orderData.getOrdNo());
        prdNameTextView.setText(orderData.getProductName());

        // An empty thumbnail path is passed as null, which Picasso treats as no image; Picasso
        // rejects an empty string path.
        Picasso.with(prdImageView.getContext())
                .load(TextUtils.isEmpty(orderData.getProductThumb()) ? null : orderData.getProductThumb())
                .into(prdImageView);

        detailBtn.setTag(orderData);
        sendBtn.setTag(orderData);

        String strOptions = orderData.getOptionList();

        // Holders are reused across orders, so option rows from the previous binding are cleared;
        // otherwise they would pile up.
        optionLayout.removeAllViews();

        try {
            // The option list is a JSON array string whose elements are objects with the keys read
            // below.
            JSONArray jsonArray = new JSONArray(strOptions);

            int arrLength = jsonArray.length();

            for (int i = 0; i < arrLength; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Option option = new Option();
                // Any key missing from an element becomes an empty string rather than an error.
                option.option_sequence = jsonObject.has("ord_seq") ? jsonObject.getString("ord_seq") : "";
                option.option_name = jsonObject.has("opt_name") ? jsonObject.getString("opt_name"): "";
                option.option_price = jsonObject.has("ord_price") ? jsonObject.getString("ord_price") : "";
                option.option_count = jsonObject.has("sell_qty") ? jsonObject.getString("sell_qty") : "";
                option.option_state = jsonObject.has("ord_state") ? jsonObject.getString("ord_state") : "";

                // Each option row is freshly inflated with no parent, so visibility changes below
                // never leak between rows or bindings.
                View v = ((LayoutInflater) mContext.getSystemService("layout_inflater")).inflate(R.layout.order_list_option_item, null);
                TextView optionNameTextView = (TextView) v.findViewById(R.id.option_name_textview);
                TextView optionPriceTextView = (TextView) v.findViewById(R.id.option_price_textview);
                TextView optionCountTextView = (TextView) v.findViewById(R.id.option_count_textview);
                TextView optionStateTextView = (TextView) v.findViewById(R.id.option_state_textview);

                // The name row is hidden both when the name is empty and when it is the literal
                // text "null".
                if (!TextUtils.isEmpty(option.option_name)) {
                    if (option.option_name.equals("null")) {
                        optionNameTextView.setVisibility(View.GONE);
                    } else {
                        optionNameTextView.setText(option.option_name);
                    }
                } else {
                    optionNameTextView.setVisibility(View.GONE);
                }
                try {
                    // An integer price gets grouping separators, e.g. "12000" becomes "12,000". A
                    // value that does not parse, such as "" or "12.5", is shown unchanged.
                    optionPriceTextView.setText(String.format("%,d",Integer.parseInt(option.option_price)));
                } catch (NumberFormatException e) {
                    optionPriceTextView.setText(option.option_price);
                }
                // The quantity string is inserted into the tp_price_format2 resource format.
                optionCountTextView.setText(String.format(StringUtils.getResourceString(R.string.tp_price_format2), option.option_count));
                optionStateTextView.setText(option.option_state);

                optionLayout.addView(v);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        detailBtn.setTag(orderData);
        sendBtn.setTag(orderData);
    }

    @Override
    public void onClick(View v) {
        // Both buttons land here; the listener tells them apart by the view and reads the Order
        // from its tag.
        buttonClickListener.onClicked(v);
    }

    /**
     * Holds the string fields parsed from one option element; it is used only while building that
     * element's row.
     */
    public class Option {
        public String option_name;
        public String option_price;
        public String option_count;
        public String option_state;
        public String option_sequence;
    }
}
