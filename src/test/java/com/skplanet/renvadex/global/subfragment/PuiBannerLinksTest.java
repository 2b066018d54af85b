/*
 * Opens the blocks page in a PuiFragment once for each banner type. It scrolls until that type's
 * row shows its tap area, checks that the area holds a picture, taps it, and expects a
 * ProductFragment on top of the native stack. shown finds rows by the groupName in their
 * CellHolder. The @After method pops the screens left open so the next test starts at home.
 */
package com.skplanet.renvadex.global.subfragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.ProductFragmentTest;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuiBannerLinksTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** HBComponentManager outlives the test's Intro: leave no screen open over the next test's home. */
    @After
    public void closeTheOpenedScreens() {
        // At most 20 pops, so a stack that never empties cannot keep the loop going.
        for (int i = 0; i < 20 && HBComponentManager.getInstance().getCurrentNativeViewItem() != null; i++) {
            HBComponentManager.getInstance().rollbackLastNativeView();
        }
    }

    /** Scrolls the row of the block type to a third of the page's height, and gives its view with id. */
    private static View shown(PuiFragment page, String type, int id) throws Exception {
        for (int position = 0; position < page.adapter.getCount(); position++) {
            // Each position is placed a third of the way down the list and given 200 ms to draw
            // before it is looked for.
            page.listView.setSelectionFromTop(position, page.listView.getHeight() / 3);
            SubScreens.run(200);
            // ListView children are only the visible rows, so the child index is the position
            // minus the first visible one; for example, position 7 with first visible 5 is child
            // 2.
            View row = page.listView.getChildAt(position - page.listView.getFirstVisiblePosition());
            // A row matches only when its holder has data of this groupName and the target view is
            // on screen; if no position matches, the method returns null.
            if (row != null && row.getTag() instanceof CellCreator.CellHolder && ((CellCreator.CellHolder) row.getTag()).data != null
                    && type.equals(((CellCreator.CellHolder) row.getTag()).data.optString("groupName"))
                    && row.findViewById(id) != null && row.findViewById(id).isShown()) {
                return row.findViewById(id);
            }
        }
        return null;
    }

    /** A banner block's picture is its tap area: a tap on it opens the banner's link, a product here. */
    @Test
    public void aBannersPictureOpensItsLink() throws Exception {
        String url = "http://m.shop.example/MW/api/app/shop/pui/blocks.tmall";
        // types and areas are parallel arrays: each banner type has its own tap-area id.
        String[] types = {"GL_Caption_Shocking", "GL_ExhibitionBannerA", "BannerContents_NowDelivery"};
        int[] areas = {R.id.root_view_2, R.id.root_layout, R.id.layout};
        for (int t = 0; t < types.length; t++) {
            // A fresh page is opened for each type, since the previous tap left a product screen
            // open over the last one.
            final PuiFragment page = (PuiFragment) SubScreens.open("gopui", url);
            SubScreens.await(() -> page.adapter != null && page.adapter.getCount() > 0);
            View banner = shown(page, types[t], areas[t]);
            assertNotNull(types[t], banner);
            assertTrue(types[t] + " holds no picture", ((ViewGroup) banner).getChildCount() > 0);
            if (t == 0) {
                ProductFragmentTest.draw("home-pui-caption-shocking");
            }
            SubScreens.tap(banner);
            // Two seconds for the product screen to open before the top of the stack is checked.
            SubScreens.run(2000);
            assertTrue(types[t] + " opened no product", HBComponentManager.getInstance().getCurrentNativeViewItem().fragment instanceof ProductFragment);
        }
    }
}
