/*
 * Runs the photo review flow end to end. Intro is launched first, and the review form is opened
 * through the hybrid scheme with a URL-encoded JSON form. Each next activity is built from the
 * intent the previous one recorded on its shadow. One test rates, fills and uploads a review, then
 * checks the browser's last loaded URL. The other serves two images from an in-memory provider,
 * picks one in PhotoSelector, adds a sticker in PhotoReviewMain and checks the review's thumbnail
 * strip.
 */
package com.renvadex.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.global.photoreviewlibrary.R;
import com.renvadex.review.photo.PhotoReviewMain;
import com.renvadex.review.photo.PhotoSelector;
import com.skplanet.renvadex.global.intro.Intro;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhotoMovieReviewActivityTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * Each tenth moves the main looper forward 100 ms and also sleeps 100 ms of real time, so
     * settle(30) gives about 3 s of both.
     */
    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Opens the review form the way the app's review link does. */
    private static PhotoMovieReviewActivity openReviewForm() throws Exception {
        // Intro is passed as the context to openHybridScheme and is the activity whose started
        // intent is read, so it must be built and settled first.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        settle(30);
        // The hidden prdNo 1000001 and the option value 4 are the values the first test expects in
        // the reviewList URL after posting.
        JSONObject form = new JSONObject()
                .put("uploadUrl", "https://global.m.mall.example/MW/Review/uploadReview.tmall")
                .put("satisfaction", new JSONObject().put("label", "How was it?").put("name", "satisfaction")
                        .put("options", new JSONArray()
                                .put(new JSONObject().put("text", "Bad").put("value", 1))
                                .put(new JSONObject().put("text", "Good").put("value", 4))))
                .put("title", new JSONObject().put("name", "reviewTitle"))
                .put("content", new JSONObject().put("name", "reviewContent").put("hint", "Tell others"))
                .put("product", new JSONObject().put("prdNm", "Linen summer shirt").put("optNm", "Blue / M"))
                .put("hiddenItems", new JSONArray().put(new JSONObject().put("name", "prdNo").put("type", "hidden").put("value", "1000001")));
        // The form JSON is URL-encoded into the scheme path so its quotes, braces and spaces
        // travel as one segment.
        HBSchemeManager.getInstance().openHybridScheme(null,
                "app://photoReview/" + URLEncoder.encode(form.toString(), "utf-8"), intro);

        // getNextStartedActivity removes the recorded intent, and the assertion checks that the
        // scheme was routed to PhotoMovieReviewActivity.
        Intent opened = shadowOf(intro).getNextStartedActivity();
        assertEquals(PhotoMovieReviewActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PhotoMovieReviewActivity.class, opened).setup().get();
    }

    /** The review link opens the form; the rated review is posted and the page it names opens. */
    @Test
    public void aRatedReviewIsPostedAndItsPageOpens() throws Exception {
        PhotoMovieReviewActivity review = openReviewForm();
        assertEquals("Linen summer shirt", ((TextView) review.findViewById(R.id.txt_title)).getText().toString());

        review.findViewById(R.id.imgbtn_bottom_upload).performClick();
        // Not without a rating.
        assertEquals(review.getString(R.string.photoreview_request_rating), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) review.findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
        ((EditText) review.findViewById(R.id.edit_input1)).setText("Fits well");
        ((EditText) review.findViewById(R.id.edit_input2)).setText("Light and cool for summer.");
        // The second radio button is expected to carry the Good option's value 4, which appears as
        // rating=4 in the URL checked below.
        review.findViewById(R.id.imgbtn_bottom_upload).performClick();
        // Thirty tenths give the upload time to reach the server and bring up the confirmation
        // dialog.
        settle(30);

        // Confirming the dialog is expected to finish the form and load the review list, with
        // photos=0 since no photo was attached.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle(10);
        assertTrue(review.isFinishing());
        assertTrue(shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl()
                .startsWith("https://global.m.mall.example/MW/Review/reviewList.tmall?prdNo=1000001&rating=4&photos=0"));
    }

    /** The gallery button lists the device's photos; the one picked is edited with a sticker and joins the review. */
    @Test
    public void aPickedPhotoIsEditedAndJoinsTheReview() throws Exception {
        // Registering under the MediaStore authority makes the picker's queries on the images URI
        // reach MediaStoreImages.
        Robolectric.setupContentProvider(MediaStoreImages.class, MediaStore.AUTHORITY);
        ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
        for (String name : new String[]{"beach", "shirt"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // A real 400x300 JPEG is written for each row so the file it points at can be
                // decoded.
                Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, file.getPath());
            image.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
            image.put(MediaStore.Images.Media.ORIENTATION, 0);
            image.put(MediaStore.Images.Media.DATE_MODIFIED, name.length());
            media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        }
        PhotoMovieReviewActivity review = openReviewForm();

        // The gallery intent is kept, because receiveResult below must be given the same request
        // intent.
        review.findViewById(R.id.btnGallery).performClick();
        Intent pick = shadowOf(review).getNextStartedActivity();
        PhotoSelector selector = Robolectric.buildActivity(PhotoSelector.class, pick).setup().get();
        GridView grid = (GridView) selector.findViewById(R.id.gridview_gallery);
        // Both inserted rows are listed.
        assertEquals(2, grid.getAdapter().getCount());
        // Picks position 1 with row id 1.
        grid.performItemClick(null, 1, 1);
        selector.findViewById(R.id.btnComplete).performClick();
        assertTrue(selector.isFinishing());
        // Delivering the pick result with no data makes the review activity start the editor.
        shadowOf(review).receiveResult(pick, Activity.RESULT_OK, null);

        Intent edit = shadowOf(review).getNextStartedActivity();
        PhotoReviewMain editor = Robolectric.buildActivity(PhotoReviewMain.class, edit).setup().get();
        ViewGroup photo = (ViewGroup) editor.findViewById(R.id.imgview_mid_take_pic);
        // The layer count is taken before the sticker is added so the check is relative to it.
        int layers = photo.getChildCount();
        editor.findViewById(R.id.imgbtn_bottom_sticker).performClick();
        ((AdapterView<?>) editor.findViewById(R.id.listview_mid_stciker)).performItemClick(null, 0, 0);
        assertEquals(layers + 1, photo.getChildCount());
        editor.findViewById(R.id.btn_done).performClick();
        assertTrue(editor.isFinishing());
        // The editor's result is delivered as canceled with no data, yet one thumbnail is still
        // expected.
        shadowOf(review).receiveResult(edit, Activity.RESULT_CANCELED, null);

        assertEquals(1, ((ViewGroup) review.findViewById(R.id.thumbnail_gallery)).getChildCount());
    }

    /** The device's image store as the picker reads it: the rows inserted, newest first. */
    public static class MediaStoreImages extends ContentProvider {
        /**
         * In-memory SQLite database created in onCreate; it lives as long as this provider
         * instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the MediaStore constants used in the inserts: DATA,
            // BUCKET_DISPLAY_NAME, ORIENTATION and DATE_MODIFIED.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, bucket_display_name TEXT, orientation INTEGER, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // The uri is ignored; selection, args and order pass straight to the images table,
            // with no grouping.
            return db.query("images", columns, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id is appended to the request uri, so each insert yields a content URI
            // ending in that id.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The row is looked up by the uri's last path segment as _id.
            Cursor row = query(uri, new String[]{"_data"}, "_id = ?", new String[]{uri.getLastPathSegment()}, null);
            String path = row.moveToFirst() ? row.getString(0) : "";
            row.close();
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as JPEG.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete does nothing and reports zero rows affected.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Update does nothing and reports zero rows affected.
            return 0;
        }
    }
}
