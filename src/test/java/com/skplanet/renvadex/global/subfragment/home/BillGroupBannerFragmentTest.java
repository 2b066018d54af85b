/*
 * Checks that starting the app fills BillGroupBannerFragment's static billGroupBannerData from the
 * home data. It also checks that the billgroupbanner screen then lists those banners as billboard
 * cells. The field is static and outlives a test, so it is cleared first; the wait below then only
 * ends on data from this start.
 */
package com.skplanet.renvadex.global.subfragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class BillGroupBannerFragmentTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The home's layer data keeps the bill banners; their full screen lists each of them as a billboard row. */
    @Test
    public void billBannersOfTheHomeDrawFullScreen() throws Exception {
        BillGroupBannerFragment.billGroupBannerData = null;
        SubScreens.startApp();
        SubScreens.await(() -> BillGroupBannerFragment.billGroupBannerData != null);
        BillGroupBannerFragment fragment = (BillGroupBannerFragment) SubScreens.open("billgroupbanner", "홈빌배너전체화면");
        // The billboard list is looked up in the fragment's own view, which open has already
        // created by running the main looper.
        ListView list = (ListView) fragment.getView().findViewById(R.id.home_billboard_set);
        // the stand-in catalogue's billboard: one row a banner, then the footer
        assertEquals(3, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Position 0 is drawn with no view to reuse. Its tag is the CellHolder the cell creator
        // attaches, and its data names the cell's group.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.getTag() instanceof CellCreator.CellHolder);
        assertEquals("BillBoard", ((CellCreator.CellHolder) row.getTag()).data.optString("groupName"));
    }
}
