package com.skplanet.ec2sdk.view.video;

import android.content.Intent;
import android.view.View;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.VideoActivity;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.fragment.commMain.ChatFragment;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The room's video popup, as a video viewer action shows it: play starts it, full screen opens the player, close closes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TalkPlusVideoViewTest {
    @Rule
    public ChatRule chat = new ChatRule();

    @Test
    public void theVideoPlaysGoesFullScreenAndCloses() throws Exception {
        CommMainActivity room = chat.openRoom();
        ((ChatFragment) room.getSupportFragmentManager().findFragmentByTag("chat")).onAction(StructuredViewAction.ActionMode.viewer,
                new JSONObject().put("type", "video").put("url", chat.server.apiUrl() + "/11toc/trans/sample.mp4"), "");
        // The fragment's action posts its work, so the looper is drained with no tap before the
        // popup is looked up.
        tap(null);
        View popup = room.findViewById(R.id.videopopup), controls = popup.findViewById(R.id.media_controller);
        ChatRule.picture(room, "video");
        tap(popup.findViewById(R.id.button_initplay));
        // Once play starts, the media controls stay hidden until the popup itself is tapped.
        assertFalse(controls.isShown());
        assertTrue(((VideoView) popup.findViewById(R.id.videoview)).getCurrentState() == 3);
        tap(popup);
        ChatRule.picture(room, "video-playing");
        tap(popup.findViewById(R.id.button_fullscreen));
        Intent player = ChatRule.started(room, VideoActivity.class);
        assertTrue(player.hasExtra("play_state"));
        // The popup is tapped again before the pause button is used, and after pausing the
        // controls stay shown.
        tap(popup);
        tap(popup.findViewById(R.id.button_pause));
        assertTrue(controls.isShown());
        tap(popup.findViewById(R.id.button_close));
        assertFalse(popup.isShown());
    }

    /** Taps where the view shows (when given), and lets the main looper run. */
    private static void tap(View view) {
        // A null view skips the tap and leaves only the looper drain.
        if (view != null) SubScreens.tap(view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
