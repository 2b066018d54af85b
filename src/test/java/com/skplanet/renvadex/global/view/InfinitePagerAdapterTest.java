/*
 * Tests the infinite pager adapter over a plain adapter of 3 pages whose items are their
 * positions. The tests check the counts and the position mapping with infinite pages on and off,
 * that one page is never repeated, and that a pager with infinite pages off keeps the page it is
 * set to.
 */
package com.skplanet.renvadex.global.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InfinitePagerAdapterTest {

    /** Pages whose item is their own position. */
    private static PagerAdapter pages(final int count) {
        // instantiateItem returns the position itself, so mapped positions can be read straight
        // off the result.
        return new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                return position;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // No real views are made, so no view ever matches an item.
                return false;
            }
        };
    }

    @Test
    public void pagesRepeatWithoutEndOnlyWhenThereAreTwoOrMore() {
        ViewGroup container = new FrameLayout(RuntimeEnvironment.getApplication());
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages(3));
        // With repeating on, the count is Integer.MAX_VALUE while getRealCount keeps the wrapped
        // adapter's 3.
        assertEquals(Integer.MAX_VALUE, adapter.getCount());
        assertEquals(3, adapter.getRealCount());
        // Position 7 maps to 7 mod 3, which is 1.
        assertEquals(1, adapter.instantiateItem(container, 7));

        adapter.enableInfinitePages(false);
        assertEquals(3, adapter.getCount());
        // With repeating off, position 2 passes through unchanged.
        assertEquals(2, adapter.instantiateItem(container, 2));

        // A single page is not repeated even though repeating was never turned off.
        assertEquals(1, new InfinitePagerAdapter(pages(1)).getCount());
    }

    /** With infinite pages off, the pager shows the very page asked for. */
    @Test
    public void aPagerWithoutInfinitePagesShowsThePageAskedFor() {
        InfinitePagerAdapter adapter = new InfinitePagerAdapter(pages(3));
        adapter.enableInfinitePages(false);
        InfiniteViewPager pager = new InfiniteViewPager(RuntimeEnvironment.getApplication());
        pager.setAdapter(adapter);
        // Page 1 must stay the current item, not be moved to a position in the repeating range.
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
    }
}
