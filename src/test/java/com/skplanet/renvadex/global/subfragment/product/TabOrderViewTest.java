package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;
import com.skplanet.renvadex.global.subfragment.view.TabOrderView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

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
        ProductFragmentTest.draw("option-tab-order");

        tap(panel.findViewById(R.id.btn_cancel));
        assertEquals(View.GONE, intro.findViewById(R.id.tab_order_dim).getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_edit).getVisibility());

        tap(panel.findViewById(R.id.btn_edit));
        SubScreens.run(200);
        tap(panel.findViewById(R.id.btn_save));
        assertFalse(arrow.isSelected());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.btn_edit).getVisibility());
    }

    /**
     * In editing, a tab dragged fast from the second slot and let go on the third, with no move
     * between, takes the third slot: the order the panel saves changes with it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aTabLetGoOnAnotherSlotTakesThatSlot() throws Exception {
        Intro intro = SubScreens.startApp();
        tap(intro.findViewById(R.id.tabs_order_button));
        SubScreens.run(600);
        TabOrderView panel = (TabOrderView) ((ViewGroup) intro.findViewById(R.id.for_tab_order)).getChildAt(0);
        tap(panel.findViewById(R.id.btn_edit));
        SubScreens.run(200);
        List<String> keys = panel.getKeys();

        View grid = panel.findViewById(R.id.tab_order_grid);
        int[] xy = new int[2];
        grid.getLocationInWindow(xy);
        int w = panel.getGridX(1);
        float y = xy[1] + Mobile11stApplication.dp52 / 2f;          // the first row's middle
        long now = SystemClock.uptimeMillis();
        View window = grid.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, xy[0] + w * 1.5f, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, xy[0] + w * 2.5f, y, 0));
        SubScreens.run(500);

        assertEquals(Arrays.asList(keys.get(0), keys.get(2), keys.get(1)), panel.getKeys().subList(0, 3));
        tap(panel.findViewById(R.id.btn_cancel));
        assertEquals(keys, panel.getKeys());
    }

    /** Taps view where it shows and lets the click that the touch posts run. */
    private static void tap(View view) {
        SubScreens.tap(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
