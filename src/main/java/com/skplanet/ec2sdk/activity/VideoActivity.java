/*
 * Plays a TalkPlusVideoView full screen, starting in play or pause according to the "play_state"
 * extra, and returns to the caller with the current play state and whether the close button ended
 * it. A controller click on button_close reports click_close true; any other controller button and
 * the back key report false.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.video.TalkPlusMediaController;
import com.skplanet.ec2sdk.view.video.TalkPlusVideoView;

public class VideoActivity extends FragmentActivity {

    TalkPlusVideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video);

        mVideoView = (TalkPlusVideoView) findViewById(R.id.videopopup);
        // Starts playing when the extra is missing.
        boolean isPlaying = getIntent().getBooleanExtra("play_state", true);
        if(isPlaying)mVideoView.setAutoPlay();
        else mVideoView.setPause();


        TalkPlusMediaController mediaController = mVideoView.getMediaController();
        mediaController.setFulltScreenButtonIcon(R.drawable.tp_bt_player_out);
        mVideoView.setOnMediaControlerListener(new TalkPlusMediaController.OnButtonClickCallBack() {
            @Override
            public void onClick(View view) {
                int viewId = view.getId();
                if (viewId == R.id.button_close) {
                    close(true);
                }else {
                    close(false);
                }
            }
        });
    }

    private void close(boolean isClickClose){
        mVideoView.close();
        Intent intent = new Intent();
        intent.putExtra("play_state", mVideoView.isPlaying());
        intent.putExtra("click_close", isClickClose);
        // Result code 200 carries both extras. From onBackPressed, finish is already called here
        // before the superclass handles the back press.
        setResult(200, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        close(false);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
