/*
 * Binds a list of Coupon records to rows of a list view, with an amount layout for coupons whose
 * couponType is "0" and a rate layout for all others. getView inflates a row only when no recycled
 * view is given, lets CouponItemViewHolder pick and inflate the matching stub, and then refills
 * the holder for each position. The two view types make the list recycle a row only for a coupon
 * of the same type, so a row's inflated stub always matches the coupon bound to it. Clicks on the
 * detail and issue buttons go to the registered CouponItemBtnClickListener, and the view's tag
 * carries the Coupon.
 */
package com.skplanet.ec2sdk.adapter.coupon;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Coupon;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.ArrayList;

public class CouponListAdapter extends BaseAdapter {

    private ArrayList<Coupon> mArrCouponData;
    private Context mContext;
    /**
     * The two view type ids that getItemViewType returns; they must stay inside 0 to
     * getViewTypeCount() minus 1.
     */
    private final int PRICE_TYPE = 0;
    private final int RATE_TYPE = 1;
    /**
     * Receives both button clicks from every row; if it is null, clicks are ignored.
     */
    CouponItemBtnClickListener mItemBtnClickListener;

    public interface CouponItemBtnClickListener {
        void onBtnClicked(View view);
    }

    public void setCouponItemBtnListener(CouponItemBtnClickListener itemBtnListener) {
        mItemBtnClickListener = itemBtnListener;
    }



    public CouponListAdapter(Context context, ArrayList<Coupon> arrCouponData) {

        mContext = context;
        mArrCouponData = arrCouponData;
    }

    @Override
    public int getCount() {
        return mArrCouponData.size();
    }

    @Override
    public Object getItem(int i) {
        return mArrCouponData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * Any couponType other than "0", including an empty string, counts as the rate type; a null
     * couponType throws.
     */
    @Override
    public int getItemViewType(int position) {
        Coupon couponItem = mArrCouponData.get(position);

        int viewType = PRICE_TYPE;
        if (couponItem.couponType.equals("0")) {
            viewType = PRICE_TYPE;
        } else {
            viewType = RATE_TYPE;
        }

        return viewType;
    }

    /**
     * Must match the number of distinct values getItemViewType can return, here PRICE_TYPE and
     * RATE_TYPE.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        CouponItemViewHolder viewHolder;
        View couponItemView = view;

        Coupon couponItem = mArrCouponData.get(i);

        if (couponItemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            couponItemView = inflater.inflate(R.layout.coupon_list_item, null);

            viewHolder = new CouponItemViewHolder();
            // The new row's stub is chosen from this position's coupon, and later reuse of the row
            // is limited to coupons of the same view type.
            viewHolder.initViewHolder(couponItem, couponItemView);
            couponItemView.setTag(viewHolder);

        } else {
            viewHolder = (CouponItemViewHolder) couponItemView.getTag();
        }

        if (viewHolder != null) {
            viewHolder.setViewHolder(couponItem);
        }

        return couponItemView;
    }

    public class CouponItemViewHolder implements View.OnClickListener {

        private ViewStub couponImageViewStub;
        private View couponImageView;
        private TextView couponImageTextView;
        private TextView couponImageSubTextView;
        private TextView couponTitleTextView;
        private TextView couponSubTitleTextView;
        private TextView couponDateTextView;
        private LinearLayout couponDetailBtn;
        private LinearLayout couponIssueBtn;


        /**
         * Call only once per row view, because a ViewStub can be inflated once and is then
         * replaced in the hierarchy by its layout.
         */
        public void initViewHolder(Coupon coupon, View couponItemView) {

            if (coupon.couponType.equals("0")) {
                couponImageViewStub = (ViewStub) couponItemView.findViewById(R.id.coupon_price_stub);
            } else {
                couponImageViewStub = (ViewStub) couponItemView.findViewById(R.id.coupon_rate_stub);
            }


            couponImageView = couponImageViewStub.inflate();

            couponImageTextView = (TextView) couponImageView.findViewById(R.id.coupon_image_text);
            couponImageSubTextView = (TextView) couponImageView.findViewById(R.id.coupon_image_sub_text);
            couponTitleTextView = (TextView) couponItemView.findViewById(R.id.coupon_title_text);
            couponSubTitleTextView = (TextView) couponItemView.findViewById(R.id.coupon_description);
            couponDateTextView = (TextView) couponItemView.findViewById(R.id.coupon_date);
            couponDetailBtn = (LinearLayout) couponItemView.findViewById(R.id.btn_detail);
            couponIssueBtn = (LinearLayout) couponItemView.findViewById(R.id.btn_issue);


            // The holder itself handles both buttons, and it forwards them to the adapter's
            // listener.
            couponDetailBtn.setOnClickListener(this);
            couponIssueBtn.setOnClickListener(this);



        }

        public void setViewHolder(Coupon coupon) {
            if (coupon.couponType.equals("0")) {
                // Shows the amount with grouping separators in the default locale, so "15000"
                // becomes "15,000"; a value that is not an integer throws NumberFormatException.
                couponImageTextView.setText(String.format("%,d", Integer.parseInt(coupon.discountAmaount)));
            } else {
                couponImageTextView.setText(coupon.discountRatio);
            }
            couponTitleTextView.setText(coupon.couponName);
            couponSubTitleTextView.setText(coupon.couponKindName);
            String effectDate = String.format("%s ~ %s", coupon.issueBeginDate, coupon.issueEndDate);
            couponDateTextView.setText(effectDate);

            // The tags are reset on every bind, so a recycled row's buttons report the coupon that
            // is shown now.
            couponDetailBtn.setTag(coupon);
            couponIssueBtn.setTag(coupon);

            // The cap line appears only for rate coupons whose maxDiscountAmount is neither empty
            // nor the literal text "null".
            if ((true != TextUtils.isEmpty(coupon.maxDiscountAmount) && !coupon.maxDiscountAmount.equals("null")) && !coupon.couponType.equals("0")) {

                // A cap of "0" or below hides the line, while "3000" is put into the
                // tp_max_price_string format and shown.
                if (Integer.parseInt(coupon.maxDiscountAmount) > 0 ) {
                    String maxAmount = String.format(StringUtils.getResourceString(R.string.tp_max_price_string), coupon.maxDiscountAmount);
                    couponImageSubTextView.setText(maxAmount);
                    couponImageSubTextView.setVisibility(View.VISIBLE);
                } else {
                    couponImageSubTextView.setVisibility(View.GONE);
                }
            } else {
                couponImageSubTextView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (mItemBtnClickListener != null) {
                mItemBtnClickListener.onBtnClicked(view);
            }
        }
    }

}
