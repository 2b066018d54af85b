/*
 * Checks that UpdateManager, given version info loaded from the server run by ShopServerRule,
 * shows an update dialog with the server's notice to an app of version 0, and returns false when
 * asked again about the same version.
 */
package skt.tmall.mobile.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;

import com.skplanet.renvadex.global.Mobile11stApplication;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ShopServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateManagerTest {

    /**
     * As a ClassRule it is applied once around all tests of the class, not around each test.
     */
    @ClassRule
    public static ShopServerRule shop = new ShopServerRule();

    /** The server knows a newer version than this app's: asked once. */
    @Test
    public void anOlderAppIsAskedOnceToUpdate() throws Exception {
        // Version 0 is below what the server offers; ShopServerTest shows appVCA=0 gets updateYn
        // "Y" and appVCA=1 gets "N".
        Mobile11stApplication.version = 0;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JSONObject versionInfo = UpdateManager.getInstance().loadAppVersion(activity).getJSONObject("versionInfo");

        assertTrue(UpdateManager.getInstance().checkUpdate(activity, versionInfo, null));
        // getLatestAlertDialog gives the dialog most recently shown, so this is the one
        // checkUpdate just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(versionInfo.getString("notice"), shadowOf(dialog).getMessage().toString());

        // Not forced: the same recent version is not asked about again.
        assertFalse(UpdateManager.getInstance().checkUpdate(activity, versionInfo, null));
    }
}
