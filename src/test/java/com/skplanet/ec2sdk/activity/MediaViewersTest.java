/*
 * Exercises the chat's media screens under Robolectric, with each test starting a fresh ChatRule
 * that provides the room and its local server. The first test follows the room's picture menu to
 * the gallery intent and relaunches that intent, then opens the gif and video viewers directly.
 * The second test relies on the gif downloads running one at a time, so one finished file proves
 * an earlier download has already failed, and it then uploads the missing file and reopens the
 * viewer. The last test draws at a fixed screen size so that button taps land where the views are
 * shown.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.widget.ImageView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.chat.OverlapMenuView;
import com.skplanet.ec2sdk.view.imageview.ImageManager;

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
    /**
     * A new ChatRule for each test, so no room, server state or downloaded file is carried from
     * one test into the next.
     */
    @Rule
    public ChatRule chat = new ChatRule();

    @Test
    public void theRoomOpensTheGalleryAndTheViewers() throws Exception {
        CommMainActivity room = chat.openRoom();
        ((OverlapMenuView) room.findViewById(R.id.chat_overlap_menu_view)).dispatchMenuItemSelected(OverlapMenuView.MENU.picture);
        // Reads the intent the room started for the gallery, rather than launching the gallery on
        // its own.
        Intent gallery = started(room, GalleryActivity.class);
        // Missing the "mode" extra gives the default of -1, which fails the check unless CHAT_MODE
        // is itself -1.
        assertEquals((long) GalleryActivity.CHAT_MODE, gallery.getIntExtra("mode", -1));
        // Relaunching with the room's own intent checks that the gallery accepts exactly what the
        // room sends.
        assertFalse(launch(GalleryActivity.class, gallery).isFinishing());

        GifViewerActivity gif = launch(GifViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifViewerActivity.class)
                .putExtra("image_url", chat.server.apiUrl() + "/11toc/trans/sample.gif"));
        // The gif must already be set on the image view by the time launch returns.
        assertNotNull(((ImageView) gif.findViewById(R.id.imageview_gifviewer)).getDrawable());

        VideoActivity video = launch(VideoActivity.class, new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("play_state", false));
        assertFalse(video.isFinishing());
    }

    /** A gif that is not yet on the server when the viewer first opens it loads when the viewer opens it again. */
    @Test
    public void aGifThatFailedToLoadLoadsWhenOpenedAgain() throws Exception {
        String late = chat.server.apiUrl() + "/files/late.gif", other = chat.server.apiUrl() + "/11toc/trans/sample.gif";
        // On this first view late.gif is not on the server yet, so this download is expected to
        // fail.
        viewGif(late);
        // Downloads run one at a time in turn, so the first one has failed once the next one is in.
        viewGif(other);
        // The second file appearing on disk at ImageManager's path means the first download has
        // already run its course, because the downloads run in turn.
        ChatRule.waitFor("the second gif", () -> new java.io.File(ImageManager.getFilePath(other)).exists());
        // Runs whatever the failed and finished downloads posted to the main thread before the
        // file is uploaded.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        okhttp3.OkHttpClient http = new okhttp3.OkHttpClient();
        // Puts a six-byte GIF header on the server under the name the first view asked for.
        http.newCall(new okhttp3.Request.Builder().url(chat.server.apiUrl() + "/upload/late.gif")
                .put(okhttp3.RequestBody.create(null, new byte[]{'G', 'I', 'F', '8', '9', 'a'})).build()).execute().close();
        // Calls the server's update path for the same file, so it is served on the next request.
        http.newCall(new okhttp3.Request.Builder().url(chat.server.apiUrl() + "/upload/late.gif/update").build()).execute().close();
        viewGif(late);
        // This passes only if the viewer fetches the url again instead of keeping the earlier
        // failure.
        ChatRule.waitFor("the first gif on its second try", () -> new java.io.File(ImageManager.getFilePath(late)).exists());
    }

    /**
     * Launches the gif viewer for one url and keeps no reference to it; the tests check the
     * downloaded file instead.
     */
    private static void viewGif(String url) {
        launch(GifViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifViewerActivity.class).putExtra("image_url", url));
    }

    /** The viewers' buttons show on screen: the gif viewer and the photo viewer close with theirs. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void theViewersCloseWithTheirButtons() throws Exception {
        // The room is opened first, as in the other tests, before either viewer is launched
        // directly.
        chat.openRoom();
        GifViewerActivity gif = launch(GifViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), GifViewerActivity.class)
                .putExtra("image_url", chat.server.apiUrl() + "/11toc/trans/sample.gif"));
        ChatRule.picture(gif, "gif");
        tap(gif.findViewById(R.id.gallery_viewer_close));
        assertTrue(gif.isFinishing());

        // Grants storage read and write before the photo viewer starts, so any permission check it
        // makes passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotoViewerActivity photos = launch(PhotoViewerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class)
                .putExtra("part", "SB").putExtra("mediaType", 1).putExtra("albumType", 0).putExtra("to", ""));
        ChatRule.picture(photos, "photos");
        // Both menu buttons must be shown on the drawn screen, not merely present in the layout.
        assertTrue(photos.findViewById(R.id.gallery_viewer_menu_left_button).isShown() && photos.findViewById(R.id.gallery_viewer_menu_right_button).isShown());
        tap(photos.findViewById(R.id.gallery_viewer_close));
        assertTrue(photos.isFinishing());
        // The photo viewer closes with result code 200, not Activity.RESULT_OK, which is -1.
        assertEquals(200, shadowOf(photos).getResultCode());
    }

    /** Taps where the view shows, and lets the click run. */
    private static void tap(android.view.View view) {
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(view);
        // Runs the click that the tap posted to the main looper, so the finishing checks that
        // follow can see it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
