/*
 * Exercises a multipart photo-review upload against a shop server rule that runs once for the
 * whole class. The first test writes a 10,000-byte file into a per-test temporary folder, adds one
 * form field and that file, and calls request(). It parses the returned text as JSON and records
 * each listener callback, in order, into a list. The second test adds a file that was never
 * created and expects request() to throw IOException.
 */
package com.renvadex.review.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhotoReviewMultiPartUtilTest {

    /**
     * Static, so the server starts once before the first test and stops after the last; both tests
     * share it.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Each test gets a fresh folder, which is deleted after the test, so file names can repeat
     * across tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void uploadsFieldsAndPhotosAndReportsItsProgress() throws Exception {
        // A set-up Robolectric activity is the context the upload is built with.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = folder.newFile("review1.jpg");
        // The byte cast wraps each value, so the content is a varied pattern and not all zeros;
        // for example, at i = 9 the value is 279, which is stored as 23.
        byte[] bytes = new byte[10000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31);
        }
        FileOutputStream out = new FileOutputStream(photo);
        out.write(bytes);
        out.close();

        // Final because the anonymous listener adds to it. Its order is the order in which the
        // upload called back.
        final List<String> events = new ArrayList<String>();
        PhotoReviewMultiPartUtil upload = new PhotoReviewMultiPartUtil(activity,
                "https://m.shop.example/MS/Common/uploadImage.jsp", new PhotoReviewMultiPartUtil.ProgressListener() {
                    public void onStart() {
                        events.add("start");
                    }

                    public void onProgressChanged(int percent) {
                        events.add("progress " + percent);
                    }

                    public void onReceive() {
                        events.add("receive");
                    }

                    public void onFinish() {
                        events.add("finish");
                    }
                }, null);
        // The reply echoes this field back as ordNo, which is how the form field is checked below.
        upload.addParameter("ordNo", "ORD-7");
        upload.addFile("photo1", photo);
        // The upload is finished once request() returns, so every assertion below sees the full
        // reply and every callback.
        JSONObject answer = new JSONObject(upload.request());

        assertEquals("SUCCESS", answer.getString("resultCd"));
        assertEquals("ORD-7", answer.getString("ordNo"));
        JSONArray images = answer.getJSONArray("imgList");
        assertEquals(1, images.length());
        assertEquals("review1.jpg", images.getJSONObject(0).getString("fileName"));
        // A size of exactly 10,000 shows that the server received the whole file body.
        assertEquals(bytes.length, images.getJSONObject(0).getInt("size"));
        // Only the first and last entries are fixed. The progress entries in between vary in
        // number and percentage, so they are not counted.
        assertEquals("start", events.get(0));
        assertTrue(events.contains("receive"));
        assertEquals("finish", events.get(events.size() - 1));
    }

    /** A photo that cannot be read fails the upload instead of sending a broken body as a success. */
    @Test(expected = IOException.class)
    public void aPhotoThatCannotBeReadFailsTheUpload() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoReviewMultiPartUtil upload = new PhotoReviewMultiPartUtil(activity,
                "https://m.shop.example/MS/Common/uploadImage.jsp", null, null);
        upload.addParameter("ordNo", "ORD-8");
        // The path is inside the temporary folder but is never written, so reading the file fails
        // during request().
        upload.addFile("photo1", new File(folder.getRoot(), "gone.jpg"));
        upload.request();
    }
}
