package com.renvadex.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.global.photoreviewlibrary.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.time.Duration;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.manager.HBSchemeManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class PhotoMovieReviewActivityTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    private static void settle(int tenths) throws InterruptedException {
        for (int i = 0; i < tenths; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The review link opens the form; the rated review is posted and the page it names opens. */
    @Test
    public void aRatedReviewIsPostedAndItsPageOpens() throws Exception {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        settle(30);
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
        HBSchemeManager.getInstance().openHybridScheme(null,
                "app://photoReview/" + URLEncoder.encode(form.toString(), "utf-8"), intro);

        Intent opened = shadowOf(intro).getNextStartedActivity();
        assertEquals(PhotoMovieReviewActivity.class.getName(), opened.getComponent().getClassName());
        PhotoMovieReviewActivity review = Robolectric.buildActivity(PhotoMovieReviewActivity.class, opened).setup().get();
        assertEquals("Linen summer shirt", ((TextView) review.findViewById(R.id.txt_title)).getText().toString());

        review.findViewById(R.id.imgbtn_bottom_upload).performClick();
        // Not without a rating.
        assertEquals(review.getString(R.string.photoreview_request_rating), ShadowToast.getTextOfLatestToast());
        ((RadioButton) ((RadioGroup) review.findViewById(R.id.radioGroup)).getChildAt(1)).setChecked(true);
        ((EditText) review.findViewById(R.id.edit_input1)).setText("Fits well");
        ((EditText) review.findViewById(R.id.edit_input2)).setText("Light and cool for summer.");
        review.findViewById(R.id.imgbtn_bottom_upload).performClick();
        settle(30);

        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        settle(10);
        assertTrue(review.isFinishing());
        assertTrue(shadowOf(HBComponentManager.getInstance().getCurrentBrowser().getWebView()).getLastLoadedUrl()
                .startsWith("https://global.m.mall.example/MW/Review/reviewList.tmall?prdNo=1000001&rating=4&photos=0"));
    }
}
