package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class TabOrderViewTest {

    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /**
     * The tabs' arrow drops the order panel; its edit button starts editing (apply and cancel show, the
     * rest dims), cancel ends it, and apply saves the order and closes the panel.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editCancelAndApplyAreTappedWhereTheyShow() throws Exception {
        Intro intro = SubScreens.startApp();
        View arrow = intro.findViewById(R.id.tabs_order_button);
        tap(arrow);
        SubScreens.run(600);
        assertTrue(arrow.isSelected());
        View panel = ((ViewGroup) intro.findViewById(R.id.for_tab_order)).getChildAt(0);

        tap(panel.findViewById(R.id.btn_edit));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.tab_order_dim).getVisibility());
        assertEquals(View.GONE, panel.findViewById(R.id.btn_edit).getVisibility());
        SubScreens.run(200);
        ProductFragmentTest.draw("i25opt-tab-order");

        tap(panel.findViewById(R.id.btn_cancel));
        assertEquals(View.GONE, intro.findViewById(R.id.tab_order_dim).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_edit).getVisibility());

        tap(panel.findViewById(R.id.btn_edit));
        SubScreens.run(200);
        tap(panel.findViewById(R.id.btn_save));
        assertFalse(arrow.isSelected());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_edit).getVisibility());
    }

    /** Taps view where it shows and lets the click that the touch posts run. */
    private static void tap(View view) {
        SubScreens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
