/*
 * Shows one profile picture full size from the "profile_url" extra and closes on a tap.
 */
package com.skplanet.ec2sdk.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.squareup.picasso.Picasso;

/**
 * A chat member's profile picture, whole (extras "usn" and "profile_url"); a tap closes it.
 */
public class ProfileActivity extends TalkPlusActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ImageView image = (ImageView) findViewById(R.id.imageview_profile);
        String url = getIntent().getStringExtra("profile_url");
        // A missing or empty url shows the default picture; otherwise Picasso loads the url into
        // the view asynchronously, showing that same picture until it arrives.
        if (TextUtils.isEmpty(url)) {
            image.setImageResource(R.drawable.tp_border_default_profile);
        } else {
            Picasso.with(this).load(url).placeholder(R.drawable.tp_border_default_profile).into(image);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
