/*
 * Shows a single image whose address comes from the image_url extra, with a close button that
 * finishes the activity.
 */
package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.imageview.ImageManager;
import com.skplanet.ec2sdk.view.imageview.TalkPlusImageView;

/**
 * 설명 		: gif 뷰어 Activity
 */
public class GifViewerActivity extends FragmentActivity {

    TalkPlusImageView mImageViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gif_viewer);

        mImageViewer = (TalkPlusImageView)findViewById(R.id.imageview_gifviewer);

        String url = getIntent().getStringExtra("image_url");
        // ImageManager loads the address, scales it to fit the view and shows the sample profile
        // drawable until the image arrives.
        ImageManager.with(getApplicationContext()).load(url).fit().placeholder(R.drawable.sample_profile).into(mImageViewer);

        ImageButton closeButton = (ImageButton)findViewById(R.id.gallery_viewer_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GifViewerActivity.this.finish();
            }
        });
    }
}
