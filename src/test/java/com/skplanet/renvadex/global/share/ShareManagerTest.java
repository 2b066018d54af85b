/*
 * Opens the share dialog for a web share over the started app and taps its copy-URL target. It
 * then checks that the clipboard's first item holds the data's linkUrl and that the dialog has
 * closed.
 */
package com.skplanet.renvadex.global.share;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.ShopServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShareManagerTest {
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** A web share's "copy URL" target puts the given link on the clipboard and closes the dialog. */
    @Test
    public void copyUrlTargetCopiesTheWebLink() throws Exception {
        Intro intro = SubScreens.startApp();
        // Only title and linkUrl are given; the copied text must equal linkUrl exactly.
        JSONObject data = new JSONObject().put("title", "Sale").put("linkUrl", "http://m.shop.example/sale");
        ShareManager.getInstance().show(intro, data, "web");
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(R.id.share_url_copy).performClick();

        // Robolectric's clipboard keeps the clip, so the copied text can be read back here.
        ClipboardManager clipboard = (ClipboardManager) intro.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://m.shop.example/sale", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }
}
