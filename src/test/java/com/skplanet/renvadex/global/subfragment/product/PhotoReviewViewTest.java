package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.product.tour.PhotoReviewView;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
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

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A photo of the product's photo reviews opens the photo review at it, with its review; next and
     * prev page through the photos, all photos brings the gallery, a photo of the gallery opens at
     * that photo, and close closes the screen: each tapped where it shows.
     */
    @Test
    public void aReviewPhotoOpensThePhotoReviewAndItsGallery() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000001");
        ProductFragmentTest.reviews(fragment);
        final View photo = ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(54), R.id.img);
        SubScreens.await(() -> photo.getHeight() > 0);
        SubScreens.tap(photo);
        SubScreens.await(() -> SPopupBrowserManager.getInstance().getBrowser() != null
                && SPopupBrowserManager.getInstance().getBrowser().getNativeView() instanceof PhotoReviewView
                && text(SPopupBrowserManager.getInstance().getBrowser().getNativeView(), R.id.text2).length() > 0);
        final PhotoReviewView review = (PhotoReviewView) SPopupBrowserManager.getInstance().getBrowser().getNativeView();
        // 12 reviews, every third with 3, 2, 4 and 1 photos in turn: the first review's first photo
        assertEquals("1 / 10", text(review, R.id.pagination));
        assertEquals("Bought a second one for my family.", text(review, R.id.text2));        // the first review's text
        SubScreens.run(300);
        ProductFragmentTest.draw("i25photo-single");

        SubScreens.tap(review.findViewById(R.id.next));
        SubScreens.await(() -> "2 / 10".equals(text(review, R.id.pagination)));
        assertEquals("2 / 10", text(review, R.id.pagination));
        SubScreens.run(300);
        SubScreens.tap(review.findViewById(R.id.prev));
        SubScreens.await(() -> "1 / 10".equals(text(review, R.id.pagination)));
        assertEquals("1 / 10", text(review, R.id.pagination));

        SubScreens.tap(review.findViewById(R.id.closePage));
        final ListView gallery = (ListView) review.findViewById(R.id.listView);
        SubScreens.await(() -> gallery.getChildCount() > 1 && gallery.getChildAt(1).findViewById(R.id.thirdImage).isShown());
        assertTrue(review.findViewById(R.id.gallery).isShown());
        assertFalse(review.findViewById(R.id.normal).isShown());
        SubScreens.run(500);
        ProductFragmentTest.draw("i25photo-gallery");

        SubScreens.tap(gallery.getChildAt(1).findViewById(R.id.thirdImage));       // the sixth photo
        SubScreens.await(() -> review.findViewById(R.id.normal).isShown() && "6 / 10".equals(text(review, R.id.pagination)));
        assertEquals("6 / 10", text(review, R.id.pagination));
        assertFalse(review.findViewById(R.id.gallery).isShown());

        SubScreens.tap(review.findViewById(R.id.closeButton));
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing());
        assertFalse(SPopupBrowserManager.getInstance().isShowing());
    }
}
