/*
 * Holds the views of one seller row. initView looks them up once in the row layout and must run
 * before setView, which fills the name, optional profile message, divider, profile image and the
 * coupon and new badges from a Seller. A tag passed to setTag is kept here and is also placed on
 * the favorite button.
 */
package com.skplanet.ec2sdk.viewholder.sellerListView;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

public class SellerItemViewHolder {

    private String mSeller;
    private TextView sellerNameTextView;
    private TextView sellerProfileTextView;
    private ProfileImageView sellerImageView;
    public ImageView favoriteImageView;
    private ImageView couponBadge;
    private View divider;
    private ImageView newBadge;
    private Object tag = null;

    public void initView(View parentView) {
        sellerNameTextView = (TextView) parentView.findViewById(R.id.seller_name_textview);
        sellerProfileTextView = (TextView) parentView.findViewById(R.id.seller_profile_textview);
        sellerImageView = (ProfileImageView) parentView.findViewById(R.id.seller_profile_image);
        favoriteImageView = (ImageView) parentView.findViewById(R.id.btn_favorite);
        couponBadge = (ImageView) parentView.findViewById(R.id.badge_coupon);
        newBadge = (ImageView) parentView.findViewById(R.id.badge_new);
        divider = parentView.findViewById(R.id.divider);
    }

    /**
     * The divider is hidden for the last row of a header group. The coupon badge shows only when
     * isFavoriteCpn equals "Y" exactly, and null or any other value hides it. The new badge
     * follows isShowNewBadge.
     */
    public void setView(Seller data, boolean isLastViewInHeaderGroup) {
        sellerNameTextView.setText(data.name);

        // A null or empty profile message hides its text view, so the row shows only the name.
        if (!TextUtils.isEmpty(data.profileMessage)) {
            sellerProfileTextView.setText(data.profileMessage);
            sellerProfileTextView.setVisibility(View.VISIBLE);
        } else {
            sellerProfileTextView.setVisibility(View.GONE);
        }

        if (isLastViewInHeaderGroup) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        mSeller = data.usn;
        setSellerProfileImage(data);

        //쿠폰 배지 노출 여부
        if ("Y".equals(data.isFavoriteCpn)) couponBadge.setVisibility(View.VISIBLE);
        else couponBadge.setVisibility(View.GONE);

        //NEW 배지 표시
        if (data.isShowNewBadge()) newBadge.setVisibility(View.VISIBLE);
        else newBadge.setVisibility(View.GONE);
    }

    /**
     * Putting the same tag on the favorite button lets a handler that receives only that view
     * recover it.
     */
    public void setTag(Object tag) {
        this.tag = tag;
        this.favoriteImageView.setTag(tag);
    }

    public Object getTag() {
        return tag;
    }

    private void setSellerProfileImage(Seller data) {
        sellerImageView.setNetworkImage("SB", data.usn, data.profileImage);
    }
}
