/*
 * Robolectric test that builds the event dialog from JSON holding a message and only a left
 * button, shows it, and checks what its views display.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.global.photoreviewlibrary.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PokemonDialogTest {

    @Test
    public void showsTheEventsMessageAndOnlyTheButtonsItHas() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No rightButton and no image key are given, so the right button, the divider between the
        // buttons and the image must be gone while the button row stays.
        PokemonDialog dialog = new PokemonDialog(activity, new JSONObject(
                "{\"message\":{\"text\":\"You caught a coupon!\",\"textColor\":\"#222222\",\"bgColor\":\"#FFF8E1\"},"
                        + "\"leftButton\":{\"text\":\"Close\",\"textColor\":\"#FFFFFF\",\"bgColor\":\"#E53935\"}}"));
        dialog.show();

        TextView text = (TextView) dialog.findViewById(R.id.text);
        assertEquals("You caught a coupon!", text.getText().toString());
        // Compared as an int: Color.parseColor of the same hex string must equal the colour the
        // TextView reports.
        assertEquals(Color.parseColor("#222222"), text.getCurrentTextColor());
        assertEquals("Close", ((TextView) dialog.findViewById(R.id.left_button)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.right_button).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_divider).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.img).getVisibility());
    }
}
