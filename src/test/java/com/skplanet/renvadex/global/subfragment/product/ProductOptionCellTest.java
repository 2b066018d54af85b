/*
 * Drives the chosen option's cell inside a product's option drawer under Robolectric. Each test
 * picks Black, XL on product 1000001 through ProductOptionDrawerB2Test.pick, then changes the
 * quantity with the cell's + and - or with Intro's keypad bar, and checks both the quantity field
 * and the drawer's total. The main looper is idled between steps, and the cell is fetched again
 * after each tap instead of being kept.
 */
package com.skplanet.renvadex.global.subfragment.product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.keypad.KeyPadManager;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
public class ProductOptionCellTest {

    /**
     * Applied once around the whole class, so every test here shares the same rule.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The chosen option's cell as the drawer's list shows it. */
    static View shownCell(ProductOptionDrawerB2 drawer) {
        // Idling first lets pending layout and adapter work run, so the list's children match the
        // adapter's data.
        shadowOf(Looper.getMainLooper()).idle();
        int row = drawer.optionListAdapter.getListType().indexOf(4);
        // getChildAt counts only the visible children, so the adapter position of the first type-4
        // row is shifted by the first visible position: with the list showing from row 2 and the
        // cell at position 5, child 3 is returned.
        return drawer.optionList.getChildAt(row - drawer.optionList.getFirstVisiblePosition());
    }

    /** The chosen option's + and - change its quantity and the drawer's total, tapped where they show. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void plusAndMinusChangeTheQuantityWhereTheyShow() throws Exception {
        ProductOptionDrawerB2 drawer = ProductOptionDrawerB2Test.pick("1000001", 0, 3);  // Black, XL
        TextView total = (TextView) drawer.findViewById(R.id.option_total_price);
        // A freshly picked line starts at a quantity of one.
        assertEquals("1", ((EditText) shownCell(drawer).findViewById(R.id.edit_order_count)).getText().toString());

        SubScreens.tap(shownCell(drawer).findViewById(R.id.text_count_up));
        assertEquals("2", ((EditText) shownCell(drawer).findViewById(R.id.edit_order_count)).getText().toString());
        // The total is read from the drawer, not the cell: two of the 31,000 line give 62,000.
        assertEquals("62,000", total.getText().toString());
        ProductFragmentTest.draw("option-cell");

        SubScreens.tap(shownCell(drawer).findViewById(R.id.text_count_down));
        assertEquals("1", ((EditText) shownCell(drawer).findViewById(R.id.edit_order_count)).getText().toString());
        // After the minus tap the quantity is back to one, so the total falls to a single 31,000.
        assertEquals("31,000", total.getText().toString());
    }

    /** Types text in Intro's keypad bar, which must show, and taps its OK. */
    static void keypad(String text) throws Exception {
        // The OK button has width 0 until the bar is laid out, so this wait makes sure the keypad
        // really shows before any text is set.
        SubScreens.await(() -> Intro.instance.findViewById(R.id.btn_option_confirm).getWidth() > 0);
        ((EditText) Intro.instance.findViewById(R.id.edit_option_input)).setText(text);
        SubScreens.tap(Intro.instance.findViewById(R.id.btn_option_confirm));
        // Idling after OK lets the new value reach the drawer's list before callers read it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The chosen option's quantity field opens Intro's keypad: 4 and OK set the quantity and the total; 0 is not taken. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTypedQuantityIsTaken() throws Exception {
        ProductOptionDrawerB2 drawer = ProductOptionDrawerB2Test.pick("1000001", 0, 3);  // Black, XL
        KeyPadManager.release();
        SubScreens.tap(shownCell(drawer).findViewById(R.id.edit_order_count));
        shadowOf(Looper.getMainLooper()).idle();
        ProductFragmentTest.draw("quantity-keypad");
        keypad("4");
        assertEquals("4", ((EditText) shownCell(drawer).findViewById(R.id.edit_order_count)).getText().toString());
        // 4 × 31,000 gives 124,000.
        assertEquals("124,000", ((TextView) drawer.findViewById(R.id.option_total_price)).getText().toString());

        SubScreens.tap(shownCell(drawer).findViewById(R.id.edit_order_count));
        keypad("0");
        // Zero is not taken, so the quantity stays at the 4 set before.
        assertEquals("4", ((EditText) shownCell(drawer).findViewById(R.id.edit_order_count)).getText().toString());
    }
}
