/*
 * Small dimmed popup that shows an ad banner, opens the ad's link when the banner is tapped, and
 * closes on the close button or back. It takes the link, banner URL and ad id from the intent
 * extras sent by AdsManager. Exposure, close and banner clicks are reported to GATracker with the
 * ad id. Any failure while building the layout logs and closes the popup.
 */
package com.skplanet.renvadex.global.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.push.PushManager;
import skt.tmall.mobile.util.ImageDownloader;
import skt.tmall.mobile.util.Trace;

public class AdsOneDayPopupActivity extends Activity {
    private String mLinkUrl;
    private String mBannerUrl;
    private String mAdsID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Everything behind the popup window is dimmed by half.
        getWindow().getAttributes().dimAmount = 0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        Intent intent = getIntent();
        mLinkUrl = intent.getStringExtra("URL");
        mBannerUrl = intent.getStringExtra("BANNER_URL");
        mAdsID = intent.getStringExtra("ADS_ID");
        initLayout();
    }
    
    private void initLayout() {
        try {
            setContentView(R.layout.hb_activity_ads_one_day_popup);
            ImageView mIvBanner = (ImageView) findViewById(R.id.ivBanner);
            // A null banner URL makes the matcher throw, and the catch below turns that into
            // finish(); an invalid URL just leaves the image empty.
            if (isValidUrl(mBannerUrl)) {
                ImageDownloader mImageDownloader = PushManager.getInstance().getImageDownloader();
                mImageDownloader.download(mBannerUrl, mIvBanner);
            }

            View ivCancel = findViewById(R.id.btnClose);
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.getInstance().sendClickEvent("팝업광고닫기", mAdsID);
                    finish();
                }
            });

            mIvBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GATracker.getInstance().sendClickEvent("팝업광고클릭", mAdsID);
                    try {

                        HBComponentManager.getInstance().loadUri(mLinkUrl);
                        GATracker.getInstance().saveViaUrlStamp("팝업광고", "스몰팝업", mLinkUrl);
                    } catch (Exception e) {
                        Trace.e("AdsOneDayPopupActivity", e);
                    }
                    finish();
                }
            });
            
            // The exposure event is sent only after every view has been set up without error.
            GATracker.getInstance().sendClickEvent("팝업광고노출", mAdsID);
        } catch (Exception e) {
            Trace.e("AdsOneDayPopupActivity", "Fail to initLayout." + e.toString(), e);
            finish();
        }
    }

    private boolean isValidUrl(final String url) {
    	Pattern p = Patterns.WEB_URL;
    	Matcher m = p.matcher(url);
    	// matches() requires the whole string to be a web URL, not just a part of it.
    	return m.matches();
    }
    
    @Override
    public void onBackPressed() {
        // Back closes the popup without sending the close event that the close button sends.
        finish();
    }
    
}
