package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.skplanet.ec2sdk.ChatRule.launch;
import static com.skplanet.ec2sdk.ChatRule.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;

/** The chat's media screens, opened as the room opens them. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewersTest {
    @Rule
    public ChatRule chat = new ChatRule();

    @Test
    public void theRoomOpensTheGalleryAndTheViewers() throws Exception {
        CommMainActivity room = chat.openRoom();
        ((OverlapMenuView) room.findViewById(R.id.chat_overlap_menu_view)).dispatchMenuItemSelected(OverlapMenuView.MENU.picture);
        Intent gallery = started(room, GalleryActivity.class);
        assertEquals((long) GalleryActivity.CHAT_MODE, gallery.getIntExtra("mode", -1));
        assertFalse(launch(GalleryActivity.class, gallery).isFinishing());

        GifViewerActivity gif = launch(GifViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifViewerActivity.class)
                .putExtra("image_url", chat.server.apiUrl() + "/11toc/trans/sample.gif"));
        assertNotNull(((ImageView) gif.findViewById(R.id.imageview_gifviewer)).getDrawable());

        VideoActivity video = launch(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("play_state", false));
        assertFalse(video.isFinishing());
    }

    /** The viewers' buttons show on screen: the gif viewer and the photo viewer close with theirs. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theViewersCloseWithTheirButtons() throws Exception {
        chat.openRoom();
        GifViewerActivity gif = launch(GifViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifViewerActivity.class)
                .putExtra("image_url", chat.server.apiUrl() + "/11toc/trans/sample.gif"));
        ChatRule.picture(gif, "gif");
        tap(gif.findViewById(R.id.gallery_viewer_close));
        assertTrue(gif.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoViewerActivity photos = launch(PhotoViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putExtra("part", "SB").putExtra("mediaType", 1).putExtra("albumType", 0).putExtra("to", ""));
        ChatRule.picture(photos, "photos");
        assertTrue(photos.findViewById(R.id.gallery_viewer_menu_left_button).isShown() && photos.findViewById(R.id.gallery_viewer_menu_right_button).isShown());
        tap(photos.findViewById(R.id.gallery_viewer_close));
        assertTrue(photos.isFinishing());
        assertEquals(200, shadowOf(photos).getResultCode());
    }

    /** Taps where the view shows, and lets the click run. */
    private static void tap(android.view.View view) {
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(view);
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
