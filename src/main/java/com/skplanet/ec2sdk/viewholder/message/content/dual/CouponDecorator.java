/*
 * Binds a coupon chat message into a bubble and forwards clicks on its download button. It wraps
 * another IMessageViewHolder: each init and set call runs the base class first, then the wrapped
 * holder, then its own coupon binding. initMessageViewHolder looks up the views once, and
 * setMessageViewHolder fills them on every bind from the JSON in chat.etc. The buyer or seller
 * state depends on Conf.isBuyer() and the is_download flag.
 */
package com.skplanet.ec2sdk.viewholder.message.content.dual;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.chat.ChatContentsAdapter;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.viewholder.message.IMessageViewHolder;
import com.skplanet.ec2sdk.viewholder.message.content.DualMessageDecorator;

import org.json.JSONObject;

public class CouponDecorator extends DualMessageDecorator implements View.OnClickListener {

    private Button mDownloadButton;
    private TextView mCouponNameTextView;
    private TextView mCouponInfoTextView;
    private TextView mFirstDescriptionTextView;
    private TextView mSecondDescriptionTextView;
    private LinearLayout mCouponDisableLayout;
    private FrameLayout mCouponImageLayout;
    /**
     * Wrapped holder that receives every init and set call before this class binds its own coupon
     * views.
     */
    IMessageViewHolder mViewHolder;
    private ChatContentsAdapter.ViewHolderEventCallback mCallback;


    public CouponDecorator(IMessageViewHolder viewHolder, ChatContentsAdapter.ViewHolderEventCallback callback) {
        mViewHolder = viewHolder;
        mCallback = callback;
    }

    @Override
    public void initMessageViewHolder(View view, Chat chat, int viewType) {
        super.initMessageViewHolder(view, chat, viewType);
        mViewHolder.initMessageViewHolder(view, chat, viewType);
        // These lookups read mContentView from the base class, so they run after the super call.
        mCouponImageLayout = (FrameLayout) mContentView.findViewById(R.id.coupon_img_layout);
        mCouponNameTextView = (TextView) mContentView.findViewById(R.id.textview_coupon_name);
        mCouponInfoTextView = (TextView) mContentView.findViewById(R.id.textview_coupon_info);
        mDownloadButton = (Button) mContentView.findViewById(R.id.coupon_bubble_btn);
        mCouponDisableLayout = (LinearLayout) mContentView.findViewById(R.id.seller_coupon_disable);
        mFirstDescriptionTextView = (TextView) mContentView.findViewById(R.id.textview_first);
        mSecondDescriptionTextView = (TextView) mContentView.findViewById(R.id.textview_second);

        // One listener covers the button for every later bind, and the chat it reports is the tag
        // set in setMessageViewHolder.
        mDownloadButton.setOnClickListener(this);
    }

    @Override
    public void setMessageViewHolder(Chat chat, boolean isLastLinkMessage, int position) {
        super.setMessageViewHolder(chat, isLastLinkMessage, position);
        mViewHolder.setMessageViewHolder(chat, isLastLinkMessage, position);
        // The tag is set before parsing, so a click still reports this chat even when the JSON is
        // bad.
        mDownloadButton.setTag(chat);
        // Bad JSON or a non-numeric amount is logged; the coupon views are then cleared and set to
        // the not-downloaded state.
        try {
            // With an empty etc, no coupon view is touched, and a reused holder keeps the previous
            // chat's text.
            if (!TextUtils.isEmpty(chat.etc)) {
                JSONObject obj = new JSONObject(chat.etc);
                Coupon coupon = new Coupon();
                coupon.parse(obj);

                // An empty type name leaves the name view as it was.
                if (!TextUtils.isEmpty(coupon.couponTypeName)) {
                    mCouponNameTextView.setText(coupon.couponTypeName);
                }

                String couponType = coupon.couponType;
                // 금액
                if (!TextUtils.isEmpty(couponType) && couponType.equals("0")) {

                    // Type "0" is a fixed amount: discountAmaount is parsed as an int and passed
                    // to tp_price_format. The formatted text is then read back and put into the
                    // first description.
                    mCouponInfoTextView.setText(String.format(StringUtils.getResourceString(R.string.tp_price_format),
                            Integer.parseInt(coupon.discountAmaount)));

                    String first = String.format(StringUtils.getResourceString(R.string.tp_coupon_description_price), mCouponInfoTextView.getText().toString());
                    mFirstDescriptionTextView.setText(first);

                    // 퍼센트
                } else if (!TextUtils.isEmpty(couponType) && couponType.equals("1")) {
                    // Type "1" is a percentage built from discountRatio. Any other type leaves the
                    // info and first description unchanged.
                    mCouponInfoTextView.setText(String.format(
                            StringUtils.getResourceString(R.string.tp_percent_format), coupon.discountRatio));
                    String first = String.format(StringUtils.getResourceString(R.string.tp_coupon_description_percent), mCouponInfoTextView.getText().toString());
                    mFirstDescriptionTextView.setText(first);
                }
                // 다운로드 완료 여부에 따라 구매자/판매자별 쿠폰 상태 변경
                if (obj.has("is_download")) {
                    String downloadResult = obj.getString("is_download");
                    if(Conf.isBuyer()) {
                        // Only the exact string "Y" counts as downloaded; "y", "N" or any other
                        // value gives false.
                        setBuyerCoupon(downloadResult.equals("Y") ? true : false);
                    } else {
                        setSellerCoupon(downloadResult.equals("Y") ? true : false);
                    }
                } else {
                    // A missing flag is treated the same as not downloaded.
                    if(Conf.isBuyer())
                        setBuyerCoupon(false);
                    else
                        setSellerCoupon(false);
                }


                mSecondDescriptionTextView.setText(coupon.getEffectDate());
            }

        } catch (Exception e) {
            e.printStackTrace();
            mCouponNameTextView.setText("");
            mCouponInfoTextView.setText("");
            mFirstDescriptionTextView.setText("");
            mSecondDescriptionTextView.setText("");
            if (Conf.isBuyer())
                setBuyerCoupon(false);
            else
                setSellerCoupon(false);
        }
    }

    /**
     * With true, the overlay is shown, the image and name are dimmed to 40% opacity and the button
     * reads tp_complete_download. With false, the overlay is hidden, opacity goes back to full and
     * the button reads tp_download.
     */
    private void setBuyerCoupon(boolean disable) {
        mCouponDisableLayout.setVisibility(disable ? View.VISIBLE : View.GONE);
        // View.setAlpha exists only from API 11, so older devices get the overlay and button text
        // without dimming.
        if (Build.VERSION.SDK_INT >= 11) {
            mCouponImageLayout.setAlpha(disable ? .4f : 1.0f);
            mCouponNameTextView.setAlpha(disable ? .4f : 1.0f);
        }
        mDownloadButton.setText(StringUtils.getResourceString(disable ? R.string.tp_complete_download : R.string.tp_download));
    }

    /**
     * The seller gets only the overlay toggle, and the button always reads tp_show_detail. Opacity
     * is not changed here.
     */
    private void setSellerCoupon(boolean disable) {
        if (disable) {
            mCouponDisableLayout.setVisibility(View.VISIBLE);
        } else {
            mCouponDisableLayout.setVisibility(View.GONE);
        }
        mDownloadButton.setText(StringUtils.getResourceString(R.string.tp_show_detail));
    }

    @Override
    public void onClick(View v) {
        // v is the download button, whose tag holds the bound chat.
        mCallback.onEvent(ChatContentsAdapter.MESSAGE_ACTION.CLICK, v);
    }
}
