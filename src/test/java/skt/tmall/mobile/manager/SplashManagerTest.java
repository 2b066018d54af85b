/*
 * Tests SplashManager's seasonal splash. initSplashImages receives JSON with one intro_v683 entry
 * whose start and end dates bracket now. It downloads the image into the splash directory under a
 * name built from those dates and removes a file whose window has passed, and
 * setSeasonalImageIfNeeded then puts the stored image into an ImageView. A second test registers a
 * nearly full data partition and expects no file at all. Both wait for the download by queuing a
 * marker task behind it on AsyncTask's serial executor.
 */
package skt.tmall.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SplashManagerTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** A splash whose window holds today is downloaded, shown, and an expired one is dropped. */
    @Test
    public void theSplashOfTodaysWindowIsDownloadedAndShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Room on the device's data partition (the download is not kept on a nearly full one).
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 50000, 50000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One day is 86,400,000 ms, and the window runs from a day before now to a day after, so
        // now falls inside it.
        long day = 24L * 3600 * 1000;
        long now = new Date().getTime();
        String start = format.format(new Date(now - day));
        String end = format.format(new Date(now + day));
        File splashDir = new File(SplashManager.getSplashDirectory(app));
        splashDir.mkdirs();
        // A file named the same way for a window long past is planted so the test can see it
        // dropped.
        File expired = new File(splashDir, SplashManager.getFileName(app, "2001-01-01 00:00:00", "2001-01-02 00:00:00"));
        assertTrue(expired.createNewFile());

        JSONObject intro = new JSONObject().put("image", "https://global.m.mall.example/banner/splash.png")
                .put("startDate", start).put("endDate", end);
        SplashManager.getInstance().initSplashImages(app, new JSONObject().put("intro_v683", new JSONArray().put(intro)));

        // The expected path is derived from the window's dates with the same helpers, so it
        // matches the name the download writes.
        File image = new File(SplashManager.getFilePath(app, SplashManager.getFileName(app, start, end)));
        // The download is an AsyncTask on the serial executor, and the file grows chunk by chunk:
        // a task queued after it runs once the file is written whole.
        CountDownLatch written = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(written::countDown);
        // The 30-second limit keeps a stuck download from hanging the test.
        assertTrue("the download did not end", written.await(30, TimeUnit.SECONDS));
        assertTrue(image.length() > 0);
        assertTrue(!expired.exists());

        ImageView splash = new ImageView(app);
        assertTrue(SplashManager.getInstance().setSeasonalImageIfNeeded(app, splash));
        assertNotNull(splash.getDrawable());
        // Exactly one file is left, the new splash, after the expired one is removed.
        assertEquals(1, splashDir.list().length);
    }

    /** On a nearly full data partition the splash is not downloaded: no empty file is left to show. */
    @Test
    public void aNearlyFullDeviceKeepsNoEmptySplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only 100 of 100,000 blocks are free and available, against 50,000 in the first test.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100, 100);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = new Date().getTime();
        // The window runs one hour, 3,600,000 ms, on either side of now, so it holds now.
        String start = format.format(new Date(now - 3600000L));
        String end = format.format(new Date(now + 3600000L));
        JSONObject intro = new JSONObject().put("image", "https://global.m.mall.example/banner/splash.png")
                .put("startDate", start).put("endDate", end);
        SplashManager.getInstance().initSplashImages(app, new JSONObject().put("intro_v683", new JSONArray().put(intro)));

        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue("the download did not end", done.await(30, TimeUnit.SECONDS));
        // The marker task has run, so the download task has ended, and a missing file means none
        // was kept rather than that one is still being written.
        assertFalse(new File(SplashManager.getFilePath(app, SplashManager.getFileName(app, start, end))).exists());
    }
}
