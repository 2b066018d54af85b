/*
 * Drives the walkthrough pager of three pages. The next button on the first page moves to the
 * second page, and the return button on the last page finishes the activity with RESULT_OK and
 * stores BOOLEAN_WALK_THROUGH as true in the shared preferences.
 */
package com.skplanet.renvadex.global.walkthrough;

import android.app.Activity;
import android.view.View;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.view.PresentationViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skt.tmall.mobile.util.UtilSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WalkThroughActivityTest {

    @Test
    public void theLastPageRecordsTheWalkthroughAndGivesWay() {
        WalkThroughActivity activity = Robolectric.buildActivity(WalkThroughActivity.class).setup().get();
        PresentationViewPager pager = (PresentationViewPager) activity.findViewById(R.id.walkThrough_viewPager);
        assertEquals(3, pager.getAdapter().getCount());

        // The first page's button is found through the pager's first child view, and the test then
        // jumps to the last page directly, with no animation.
        pager.getChildAt(0).findViewById(R.id.btn_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        pager.setCurrentItem(2, false);
        // The last page is looked up by the tag 2, its position, so the button clicked below
        // belongs to that page.
        View last = pager.findViewWithTag(2);
        last.findViewById(R.id.btn_returnIntro).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UtilSharedPreferences.getBoolean(activity, "BOOLEAN_WALK_THROUGH", false));
    }
}
