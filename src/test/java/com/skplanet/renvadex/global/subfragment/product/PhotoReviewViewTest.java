/*
 * Checks the photo review popup reached from a product's reviews. It covers the helpful count for
 * guests and members, paging through photos, the gallery, closing, and how a reused gallery row
 * draws its empty slots. openPhotoReview opens product 1000001 through ProductFragmentTest and
 * taps the first review photo. It then waits until SPopupBrowserManager's browser shows a
 * PhotoReviewView with its review text. The manager is a shared singleton, so it is destroyed
 * after each test and the next one starts without a popup.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.setting.AppLoginActivityTest;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.tour.PhotoReviewView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.CustomDialog;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoReviewViewTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @After
    public void cleanUp() {
        SPopupBrowserManager.getInstance().destroy();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that point.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The photo review of the product's first review photo, opened from its reviews, once its review shows. */
    static PhotoReviewView openPhotoReview(String prdNo) throws Exception {
        ProductFragment fragment = ProductFragmentTest.open(prdNo);
        ProductFragmentTest.reviews(fragment);
        // The row is the adapter's first row of list type 54. The photo is that row's img view as
        // shown.
        final View photo = ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(54), R.id.img);
        // SubScreens.tap throws on a view with no size, so the photo's layout is awaited first.
        SubScreens.await(() -> photo.getHeight() > 0);
        SubScreens.tap(photo);
        // The popup and its review load asynchronously, so all three conditions must hold before
        // the view is returned.
        SubScreens.await(() -> SPopupBrowserManager.getInstance().getBrowser() != null
                && SPopupBrowserManager.getInstance().getBrowser().getNativeView() instanceof PhotoReviewView
                && text(SPopupBrowserManager.getInstance().getBrowser().getNativeView(), R.id.text2).length() > 0);
        return (PhotoReviewView) SPopupBrowserManager.getInstance().getBrowser().getNativeView();
    }

    /**
     * A guest's "helpful" on a photo review asks for the login; signed in, the member's helpful adds one and
     * thanks, and a second one is refused as already rated.
     */
    @Test
    public void aMembersHelpfulCountsOnceAndAGuestIsAskedToLogIn() throws Exception {
        final PhotoReviewView review = openPhotoReview("1000001");
        SubScreens.run(300);
        // The count before any tap, as text. It is later compared with its parsed value plus one.
        final String helpful = text(review, R.id.like);
        SubScreens.tap(review.findViewById(R.id.like));
        // A guest's tap starts the login activity for a result. Peeking waits without taking the
        // intent off the queue, so the next line can still take it.
        SubScreens.await(() -> shadowOf(Intro.instance).peekNextStartedActivityForResult() != null);
        Intent request = shadowOf(Intro.instance).getNextStartedActivityForResult().intent;
        assertEquals(AppLoginActivity.class.getName(), request.getComponent().getClassName());
        // The login screen is run by hand from the request, signed in as rater, and its result is
        // returned to Intro, as the framework would do.
        AppLoginActivity login = ChatRule.launch(AppLoginActivity.class, request);
        AppLoginActivityTest.signIn(login, "rater");
        ChatRule.returnResult(Intro.instance, request, login);
        // Signing in alone does not count a helpful, so the count is unchanged.
        assertEquals(helpful, text(review, R.id.like));

        SubScreens.tap(review.findViewById(R.id.like));
        SubScreens.await(() -> !helpful.equals(text(review, R.id.like)));
        // One tap adds exactly one; for example, a count of 5 becomes 6.
        assertEquals(String.valueOf(Integer.parseInt(helpful) + 1), text(review, R.id.like));
        assertEquals("평가해 주셔서 감사합니다.", text(review, R.id.thanks));
        SubScreens.run(300);
        ProductFragmentTest.draw("photo-review-helpful");

        SubScreens.tap(review.findViewById(R.id.like));
        // The refusal shows as a CustomDialog. The wait requires it to be both the latest dialog
        // and showing.
        SubScreens.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("이미 평가하셨습니다.", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.text1));
        // The refused tap leaves the count at one above the start.
        assertEquals(String.valueOf(Integer.parseInt(helpful) + 1), text(review, R.id.like));
        // Dismissed so the dialog does not cover later taps.
        ShadowDialog.getLatestDialog().dismiss();
    }

    /**
     * A photo of the product's photo reviews opens the photo review at it, with its review; next and
     * prev page through the photos, all photos brings the gallery, a photo of the gallery opens at
     * that photo, and close closes the screen: each tapped where it shows.
     */
    @Test
    public void aReviewPhotoOpensThePhotoReviewAndItsGallery() throws Exception {
        final PhotoReviewView review = openPhotoReview("1000001");
        // 12 reviews, every third with 3, 2, 4 and 1 photos in turn: the first review's first photo
        assertEquals("1 / 10", text(review, R.id.pagination));
        assertEquals("Bought a second one for my family.", text(review, R.id.text2));        // the first review's text
        SubScreens.run(300);
        ProductFragmentTest.draw("photo-review-single");

        SubScreens.tap(review.findViewById(R.id.next));
        // await returns quietly after 30 s, so the assertion that follows is what reports a page
        // that never turned.
        SubScreens.await(() -> "2 / 10".equals(text(review, R.id.pagination)));
        assertEquals("2 / 10", text(review, R.id.pagination));
        SubScreens.run(300);
        SubScreens.tap(review.findViewById(R.id.prev));
        SubScreens.await(() -> "1 / 10".equals(text(review, R.id.pagination)));
        assertEquals("1 / 10", text(review, R.id.pagination));

        // Tapping closePage switches to the gallery: afterwards the gallery shows and the normal
        // view does not.
        SubScreens.tap(review.findViewById(R.id.closePage));
        final ListView gallery = (ListView) review.findViewById(R.id.listView);
        // With three photos a row, row 1 holds photos 4 to 6. Its third slot must be drawn and
        // shown before it can be tapped.
        SubScreens.await(() -> gallery.getChildCount() > 1 && gallery.getChildAt(1).findViewById(R.id.thirdImage).isShown());
        assertTrue(review.findViewById(R.id.gallery).isShown());
        assertFalse(review.findViewById(R.id.normal).isShown());
        SubScreens.run(500);
        ProductFragmentTest.draw("photo-review-gallery");

        SubScreens.tap(gallery.getChildAt(1).findViewById(R.id.thirdImage));       // the sixth photo
        // A gallery photo returns to the normal view at that photo's page.
        SubScreens.await(() -> review.findViewById(R.id.normal).isShown() && "6 / 10".equals(text(review, R.id.pagination)));
        assertEquals("6 / 10", text(review, R.id.pagination));
        assertFalse(review.findViewById(R.id.gallery).isShown());

        SubScreens.tap(review.findViewById(R.id.closeButton));
        // The close button hides the whole popup.
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing());
        assertFalse(SPopupBrowserManager.getInstance().isShowing());
    }

    /**
     * The gallery's last row, holding one of the 10 photos, drawn into a full row's reused view, shows
     * nothing of that row in its two empty slots.
     */
    @Test
    public void aReusedGalleryRowLeavesItsEmptySlotsEmpty() throws Exception {
        final PhotoReviewView review = openPhotoReview("1000001");
        SubScreens.tap(review.findViewById(R.id.closePage));
        final ListView gallery = (ListView) review.findViewById(R.id.listView);
        // Ten photos in rows of three need 4 rows: 3, 3, 3 and 1.
        SubScreens.await(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 4);
        ListAdapter rows = gallery.getAdapter();
        // Row 0, a full row, is drawn fresh and handed in as the view to reuse for row 3, which
        // holds only the tenth photo.
        View row = rows.getView(3, rows.getView(0, null, gallery), gallery);
        assertEquals(View.VISIBLE, row.findViewById(R.id.firstImage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.secondImage).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.thirdImage).getVisibility());
        // The third slot keeps no tag from row 0's photo once row 3 is drawn into it.
        assertNull(row.findViewById(R.id.thirdImage).getTag());
    }
}
