package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import standin.ShopServerRule;

/** The product page's cells whose buttons, help and tap areas the code wires: each opens what it names. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductCellsTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @After
    public void cleanUp() {
        SPopupBrowserManager.getInstance().destroy();
    }

    /**
     * 1000017's branch row shows its branch, address and phone, and its info button opens the branch's
     * page over the product; its seller notice button opens the notice page.
     */
    @Test
    public void branchInfoAndSellerNoticeOpenTheirPages() throws Exception {
        ProductFragment fragment = ProductFragmentTest.open("1000017");

        View branch = ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(26), R.id.map_find);
        ProductFragmentTest.draw("i25cell-branch");
        assertEquals("Downtown store", ((TextView) fragment.listView.findViewById(R.id.current_region)).getText().toString());
        QnaRowTest.tap(branch);
        QnaRowTest.popupShows("/MW/Map/store1.tmall");
        SPopupBrowserManager.getInstance().hideBrowser(null);
        SubScreens.await(() -> !SPopupBrowserManager.getInstance().isShowing());

        QnaRowTest.tap(ProductFragmentTest.shownInRow(fragment, fragment.adapter.getListType().indexOf(51), R.id.product_notice));
        QnaRowTest.popupShows("/MW/Seller/notice.tmall?selMemNo=77001");
    }
}
