/*
 * Exercises TextureMovieView under Robolectric. Each test registers media with ShadowMediaPlayer,
 * attaches the view to an activity, calls showMovie, and advances the paused main looper's clock
 * so that preparation and playback ticks run. The first test checks that the duration, the
 * position, the TimeBar's private rate and the progress text follow playback. The second test
 * makes the player reject early starts and hands over the texture surface mid-prepare. The last
 * two tests check that reattaching the view or calling showMovie again leaves a single video
 * surface child.
 */
package com.braterex.video11st.lite.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skplanet.payment.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TextureMovieViewTest {

    @Test
    public void playsTheMovieAndTheTimeBarFollowsIt() {
        String movie = "https://video.shop.example/deal/1.mp4";
        // The device plays a 10 s movie from that address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(10000, 0));

        // setup() takes the activity through create, start and resume so it has a window, and the
        // view is attached with a 640x480 size before showMovie is called.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureMovieView view = new TextureMovieView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(640, 480));
        view.showMovie(movie);
        // idleFor moves the main looper's clock forward 4 s and runs everything due by then, which
        // is why the position below is expected to be at least 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));

        // MediaInfo(10000, 0) gave the movie a 10000 ms duration and no preparation delay.
        assertEquals(10000, view.getDuration());
        assertTrue(view.getCurrentPosition() >= 3000);
        TimeBar timeBar = null;
        // Only direct children are scanned, and if none is a TimeBar, timeBar stays null.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof TimeBar) {
                timeBar = (TimeBar) view.getChildAt(i);
            }
        }
        // rate is private, so it is read by reflection; it should equal position over duration
        // within 0.05, e.g. 3500 ms of 10000 gives 0.35.
        float rate = ReflectionHelpers.getField(timeBar, "rate");
        assertEquals(view.getCurrentPosition() / 10000f, rate, 0.05f);
        // Only a prefix is compared because the exact second shown depends on how far playback
        // got.
        assertTrue(((TextView) view.findViewById(R.id.movie_progress_time_textview)).getText().toString().startsWith("00:0"));
    }

    @Test
    public void startsOnceItIsPreparedWhenTheSurfaceArrivesWhilePreparing() {
        String movie = "https://video.shop.example/deal/2.mp4";
        // The stream takes 1 s to prepare; like a device, the player fails a start made before that.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(10000, 1000));
        // The create listener applies to each player created afterwards, so it also covers the one
        // the view builds inside showMovie.
        ShadowMediaPlayer.setCreateListener((player, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TextureMovieView view = new TextureMovieView(activity);
        activity.setContentView(view, new FrameLayout.LayoutParams(640, 480));
        view.showMovie(movie);
        // The texture's surface arrives while the player is still preparing.
        TextureView textureView = (TextureView) view.getChildAt(0);
        SurfaceTexture surfaceTexture = new SurfaceTexture(0);
        textureView.setSurfaceTexture(surfaceTexture);
        // The listener is called by hand before the looper is advanced, so the surface arrives
        // while the 1000 ms preparation is still pending.
        textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(surfaceTexture, 640, 480);
        // 3 s of clock covers the 1 s preparation plus at least 1 s of playback, which gives the
        // position check of at least 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));

        assertEquals(5, view.getStatus());
        assertTrue(view.getCurrentPosition() >= 1000);
    }

    @Test
    public void keepsOneVideoSurfaceWhenTheTileLeavesAndReturnsToTheScreen() {
        String movie = "https://video.shop.example/deal/3.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(10000, 0));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout list = new FrameLayout(activity);
        activity.setContentView(list);
        // One view instance is reused across every iteration, as a recycled list tile would be.
        TextureMovieView view = new TextureMovieView(activity);

        // Three cycles of attach, show and detach; any surface added per cycle would show up as a
        // count above 1.
        for (int i = 0; i < 3; i++) {
            list.addView(view, new FrameLayout.LayoutParams(640, 480));
            view.showMovie(movie);
            ((TextureView) view.getChildAt(0)).setSurfaceTexture(new SurfaceTexture(0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Scrolled away: the tile leaves the window and its surface is destroyed.
            list.removeView(view);
        }

        // countChildren counts TextureView subclasses too.
        assertEquals(1, countChildren(view, TextureView.class));
    }

    @Test
    public void keepsOneVideoSurfaceWhenAMovieIsShownAgainOnALowPlatform() {
        String movie = "https://video.shop.example/deal/4.mp4";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(movie), new ShadowMediaPlayer.MediaInfo(10000, 0));
        // A listed model with a carrier suffix takes the SurfaceView path.
        ShadowBuild.setModel("IM-A850S");
        // The cached static is set to -1 before the view is built and again in finally, so the
        // value computed for this model does not carry into other tests.
        ReflectionHelpers.setStaticField(TextureMovieView.class, "statusIsHighPlatform", -1);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TextureMovieView view = new TextureMovieView(activity);
            activity.setContentView(view, new FrameLayout.LayoutParams(640, 480));
            view.showMovie(movie);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // The second showMovie runs on the same attached view and must not add a second
            // SurfaceView.
            view.showMovie(movie);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

            assertEquals(1, countChildren(view, SurfaceView.class));
        } finally {
            ReflectionHelpers.setStaticField(TextureMovieView.class, "statusIsHighPlatform", -1);
        }
    }

    /**
     * Counts the direct children that are instances of type, subclasses included; grandchildren
     * are not looked at.
     */
    private static int countChildren(ViewGroup group, Class<?> type) {
        int count = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                count++;
            }
        }
        return count;
    }
}
