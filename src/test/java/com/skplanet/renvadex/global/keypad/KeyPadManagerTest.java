/*
 * Checks the number keypad Intro shows for an option-count field: it opens with the field's
 * current value, input longer than three digits is cut to the first three, the clear button
 * empties the input and hides itself, and cancel hides the keypad layout.
 */
package com.skplanet.renvadex.global.keypad;

import android.view.View;
import android.widget.EditText;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class KeyPadManagerTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** A count field opens Intro's keypad with the field's value, taking at most three digits; cancel closes it again. */
    @Test
    public void aCountFieldOpensIntrosKeypadCappedToThreeDigits() throws Exception {
        Intro intro = SubScreens.startApp();
        // Called before getInstance, so whatever release resets is reset before the keypad is
        // shown for this test's Intro.
        KeyPadManager.release();
        // The field is not placed in any layout; it only supplies the starting value "7".
        EditText count = new EditText(intro);
        count.setText("7");

        KeyPadManager.getInstance().showInputView(count, KeyPadManager.MODE_INPUT.SELECTED_OPTION_COUNT, 0);
        View layout = intro.findViewById(R.id.layout_option_input);
        EditText input = (EditText) intro.findViewById(R.id.edit_option_input);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals("7", input.getText().toString());
        input.setText("12345");
        // Five typed digits keep the first three: "12345" becomes "123".
        assertEquals("123", input.getText().toString());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.btn_option_clear).getVisibility());

        intro.findViewById(R.id.btn_option_clear).performClick();
        assertEquals("", input.getText().toString());
        // The clear button is shown only while the input has text.
        assertEquals(View.INVISIBLE, intro.findViewById(R.id.btn_option_clear).getVisibility());

        intro.findViewById(R.id.btn_option_cancel).performClick();
        assertEquals(View.INVISIBLE, layout.getVisibility());
    }
}
