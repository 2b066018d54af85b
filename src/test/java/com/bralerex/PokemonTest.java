/*
 * Robolectric test that starts the app at Intro while the shop server rule runs for the whole
 * class, waits for the floating event icon, taps it and checks the dialog it opens.
 */
package com.bralerex;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.global.photoreviewlibrary.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PokemonTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    @Test
    public void theShopsFloatingEventShowsOverIntroAndATapOpensItsDialog() throws Exception {
        Intro intro = SubScreens.startApp();
        final FrameLayout forPokemon = (FrameLayout) intro.findViewById(R.id.fl_for_pokemon);
        // SubScreens.await gives up silently after thirty seconds, so if no icon arrives the
        // failure shows as a NullPointerException on the next line.
        SubScreens.await(() -> forPokemon.getChildCount() > 0);

        ImageView icon = (ImageView) forPokemon.getChildAt(0).findViewById(R.id.img);
        // The icon must animate between exactly two frames.
        assertEquals(2, ((AnimationDrawable) icon.getDrawable()).getNumberOfFrames());

        icon.performClick();
        // The dialog opens only after the looper has run, so the test polls for it before reading
        // its message text.
        SubScreens.await(() -> ShadowDialog.getLatestDialog() instanceof PokemonDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You caught a coupon!", ((TextView) dialog.findViewById(R.id.text)).getText().toString());
    }
}
