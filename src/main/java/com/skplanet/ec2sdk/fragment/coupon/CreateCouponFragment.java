package com.skplanet.ec2sdk.fragment.coupon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.ec2sdk.R;

/**
 * The "create coupon" tab of the coupon screen. Coupons are made in the seller's office; the chat SDK offers no
 * request for it, so the tab only shows its page.
 */
public class CreateCouponFragment extends Fragment {

    public static CreateCouponFragment newInstance(String seller, String buyer) {
        CreateCouponFragment fragment = new CreateCouponFragment();
        Bundle args = new Bundle();
        args.putString("seller", seller);
        args.putString("buyer", buyer);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_create_coupon, container, false);
    }
}
