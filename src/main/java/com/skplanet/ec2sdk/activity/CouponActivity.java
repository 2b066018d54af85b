package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.CouponViewPagerAdapter;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;

/**
 * The seller's coupon screen of a chat room: the coupons to issue to the buyer, and the tab to create one. The
 * issued coupon goes back to the room as the result (200, "couponData").
 */
public class CouponActivity extends TalkPlusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        String seller = getIntent().getStringExtra("seller");
        String buyer = getIntent().getStringExtra("buyer");
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CouponViewPagerAdapter(getSupportFragmentManager(), seller, buyer));
        PageSlidingTapStrip tabs = (PageSlidingTapStrip) findViewById(R.id.hlv_tabslide);
        tabs.setShouldExpand(true);
        tabs.setViewPager(pager);
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
