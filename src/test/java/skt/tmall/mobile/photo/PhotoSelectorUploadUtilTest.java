/*
 * Checks PhotoSelectorUploadUtil against the server run by ShopServerRule. The first test writes
 * two files into the activity's cache dir, adds them and an order number to one upload, and sends
 * it with request(). Progress callbacks drive a PhotoSelectorProgress dialog. The test then checks
 * the server's JSON answer, that the bar moved and that the dialog closed. The second test adds a
 * file that was never written and expects request() to throw.
 */
package skt.tmall.mobile.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.widget.ProgressBar;

import com.skplanet.renvadex.global.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoSelectorUploadUtilTest {

    /**
     * A ClassRule, so one rule instance wraps every test of the class.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** Two photos and the order number go up as one multipart form while the progress moves. */
    @Test
    public void photosAreUploadedAsAMultipartFormWithProgress() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<File> photos = new ArrayList<File>();
        // The photos hold 1000 and 2000 zero bytes, so the two parts differ in size.
        for (int i = 1; i <= 2; i++) {
            File photo = new File(activity.getCacheDir(), "uploadImage" + i + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            out.write(new byte[1000 * i]);
            out.close();
            photos.add(photo);
        }
        // The progress dialog is shown before the upload starts, so onFinish has an open dialog to
        // dismiss.
        final PhotoSelectorProgress progress = new PhotoSelectorProgress(activity, null);
        progress.show();
        // Collects every percent reported, so the test can prove at least one progress callback
        // came.
        final List<Integer> percents = new ArrayList<Integer>();
        PhotoSelectorUploadUtil upload = new PhotoSelectorUploadUtil(activity, "https://global.m.mall.example/MS/Common/uploadImage.jsp",
                new PhotoSelectorUploadUtil.ProgressListener() {
                    // Starts the bar at 0; the later check for a value above 0 then proves
                    // onProgressChanged moved it.
                    public void onStart() {
                        progress.updateProgres(0);
                    }

                    public void onProgressChanged(int percent) {
                        percents.add(percent);
                        progress.updateProgres(percent);
                    }

                    public void onReceive() {
                    }

                    // Closing here is what the final isShowing check relies on.
                    public void onFinish() {
                        progress.dismiss();
                    }
                }, "UTF-8");
        // The server echoes this value, checked below against the answer's ordNo.
        upload.addParameter("ordNo", "2024-0001");
        for (int i = 0; i < photos.size(); i++) {
            // The field names are attach_file1 and attach_file2; fileOf maps them back to file
            // names in the answer.
            upload.addFile("attach_file" + (i + 1), photos.get(i));
        }
        // request() blocks and returns the response body as text, parsed here as JSON.
        JSONObject answer = new JSONObject(upload.request());
        // Runs whatever was queued on the main looper before the assertions read the bar and the
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("SUCCESS", answer.getString("resultCd"));
        assertEquals("2024-0001", answer.getString("ordNo"));
        JSONArray images = answer.getJSONArray("imgList");
        assertEquals(2, images.length());
        assertEquals("uploadImage1.jpg", fileOf(images, "attach_file1"));
        assertEquals("uploadImage2.jpg", fileOf(images, "attach_file2"));
        assertFalse(percents.isEmpty());
        // The bar is looked up inside the dialog's own view tree.
        assertTrue(((ProgressBar) progress.findViewById(R.id.review_progress_bar)).getProgress() > 0);
        assertFalse(progress.isShowing());
    }

    /** A photo that cannot be read fails the upload instead of sending an empty file. */
    @Test(expected = IOException.class)
    public void aPhotoThatCannotBeReadFailsTheUpload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener is given, so this upload runs with no progress callbacks.
        PhotoSelectorUploadUtil upload = new PhotoSelectorUploadUtil(activity, "https://global.m.mall.example/MS/Common/uploadImage.jsp", null, "UTF-8");
        upload.addParameter("ordNo", "2024-0001");
        // The file is never created, so reading it must fail the request with an IOException.
        upload.addFile("attach_file1", new File(activity.getCacheDir(), "gone.jpg"));
        upload.request();
    }

    /**
     * Scans the entries in order and returns the fileName of the first whose name equals field. It
     * returns null when there is none, so a missing part fails the assertEquals instead of
     * throwing here.
     */
    private static String fileOf(JSONArray images, String field) throws Exception {
        for (int i = 0; i < images.length(); i++) {
            if (field.equals(images.getJSONObject(i).getString("name"))) {
                return images.getJSONObject(i).getString("fileName");
            }
        }
        return null;
    }
}
