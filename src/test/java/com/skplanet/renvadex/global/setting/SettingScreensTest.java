package com.skplanet.renvadex.global.setting;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.skplanet.renvadex.global.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ShopServerRule;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    @Rule
    public ShopServerRule shop = new ShopServerRule();

    @Test
    public void pushSettingsAreReadFromTheShop() throws Exception {
        PushSettingActivity activity = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
        ViewGroup contents = (ViewGroup) activity.findViewById(R.id.push_contents_layout);
        // Started on its own, the screen still loads before the app's guard sends it back to Intro.
        for (int i = 0; i < 300 && contents.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(contents.getChildCount() > 0);
    }

    @Test
    public void thePermissionScreenListsTheAppsPermissions() {
        PermissionSettingActivity activity = Robolectric.buildActivity(PermissionSettingActivity.class).setup().get();
        for (int id : new int[]{R.id.permission_mic_toggle_btn, R.id.permission_location_toggle_btn,
                R.id.permission_storage_toggle_btn, R.id.permission_camera_toggle_btn, R.id.permission_contacts_toggle_btn}) {
            assertNotNull((CheckBox) activity.findViewById(id));
        }
    }
}
