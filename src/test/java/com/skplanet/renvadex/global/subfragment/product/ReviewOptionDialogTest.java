/*
 * Tests the option choice in product 1000017's review filter. The options() helper brings the
 * reviews up and forces the empty-filter row (list type 75) that offers the other-option button.
 * It then taps that button and returns the ProductReviewOptionDialog the tap raises. One test
 * types a keyword and taps the clear button that appears; the other types a keyword that no option
 * holds and looks for the message row. Each test calls options() anew and dismisses the dialog at
 * its end.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ReviewOptionDialogTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** 1000017's review filter's option choice, opened where a filter that leaves no review offers it. */
    static ProductReviewOptionDialog options() throws Exception {
        final ProductFragment fragment = ProductFragmentTest.open("1000017");
        ProductFragmentTest.reviews(fragment);
        fragment.listTypeTabReview.clear();                    // a filter that leaves no review offers the options
        // Asks for reviews filtered with pnt=1. The review tab's list was emptied just before, so
        // the wait below can pass only after this answer has filled it with row 75 and the adapter
        // shows that row too.
        fragment.getFilterAndReview(true, "http://m.shop.example/MW/api/app/renvadex/product/getReviewList.tmall?prdNo=1000017&page=1&pnt=1");
        SubScreens.await(() -> fragment.listTypeTabReview.contains(75) && fragment.adapter.getListType().contains(75));
        SubScreens.tap(ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(75), R.id.other_option_button));
        SubScreens.run(300);
        // The newest dialog is cast to the option dialog, so if the tap raised some other dialog
        // the test fails here with a ClassCastException.
        ProductReviewOptionDialog options = (ProductReviewOptionDialog) ShadowDialog.getLatestDialog();
        assertTrue(options.isShowing());
        return options;
    }

    /** The review filter's option choice: a keyword typed in its search shows the clear button, which clears it where it shows. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keywordIsClearedWhereItsButtonShows() throws Exception {
        ProductReviewOptionDialog options = options();
        EditText keyword = (EditText) options.findViewById(R.id.etkeyword);
        keyword.setText("Navy");
        // The clear button's visibility is read after idling the main looper, so any work the text
        // change posted has already run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, options.findViewById(R.id.btnDelete).getVisibility());
        ProductFragmentTest.draw("option-review-options", options);

        SubScreens.tap(options.findViewById(R.id.btnDelete));
        shadowOf(Looper.getMainLooper()).idle();
        // After the tap, the keyword is empty and the clear button is hidden again.
        assertEquals("", keyword.getText().toString());
        assertEquals(View.GONE, options.findViewById(R.id.btnDelete).getVisibility());
        options.dismiss();
    }

    /** A keyword that no option holds leaves the one row that says so. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void keywordNoOptionHoldsSaysSo() throws Exception {
        ProductReviewOptionDialog options = options();
        ((EditText) options.findViewById(R.id.etkeyword)).setText("Zebra");
        // 300 ms lets the option list filter on the keyword before the message row is looked for.
        SubScreens.run(300);
        View none = ProductFragmentTest.withText(options.getWindow().getDecorView(), "No option matches your search.", new ArrayList<View>()).get(0);
        // isShown together with a height above zero means the row is laid out on screen, not
        // merely present in the view tree.
        assertTrue(none.isShown() && none.getHeight() > 0);
        ProductFragmentTest.draw("review-option-none", options);
        options.dismiss();
    }
}
