/*
 * Exercises the settings screens against the shop's answers. Push settings load their items even
 * when started alone, and the permission screen holds its five toggles. The currency list marks
 * USD as chosen, and a chosen EUR comes back to the settings row. In the push settings, the
 * quiet-hours times read from the shop can be changed and saved. Switching off the only sub-item
 * also switches off its item. Each screen is built by replaying the intent that the previous tap
 * recorded. openPushSettings walks menu, settings and notifications for the two push tests.
 */
package com.skplanet.renvadex.global.setting;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.renvadex.global.subfragment.SubScreens;


import skt.tmall.mobile.manager.HBComponentManager;
import standin.ShopServerRule;

import static com.skplanet.renvadex.global.subfragment.SubScreens.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
        // The five ids cover microphone, location, storage, camera and contacts; findViewById
        // returns null for an id missing from the layout.
        for (int id : new int[]{R.id.permission_mic_toggle_btn, R.id.permission_location_toggle_btn,
                R.id.permission_storage_toggle_btn, R.id.permission_camera_toggle_btn, R.id.permission_contacts_toggle_btn}) {
            assertNotNull((CheckBox) activity.findViewById(id));
        }
    }

    /** The settings' currency row lists the shop's currencies; the one chosen there shows on the settings. */
    @Test
    public void aCurrencyChosenFromTheSettingsShowsThere() throws Exception {
        // Intro is built directly and given five seconds of run for its start-up work before the
        // menu is used.
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        run(5000);
        HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_menu).performClick();
        run(1000);
        intro.findViewById(R.id.left_menu_btn_app_setting).performClick();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(intro).getNextStartedActivityForResult().intent).setup();
        // USD $ is the currency shown before any choice is made.
        assertEquals("USD $", ((TextView) settings.get().findViewById(R.id.setting_2_content_tv)).getText().toString());

        settings.get().findViewById(R.id.setting_2_btn).performClick();
        // The row opens the list for a result; the same intent goes back through receiveResult
        // below.
        Intent open = shadowOf(settings.get()).getNextStartedActivityForResult().intent;
        GlobalSettingActivity list = Robolectric.buildActivity(GlobalSettingActivity.class, open).setup().get();
        ListView rows = (ListView) list.findViewById(R.id.listView);
        // Up to 50 rounds of 100 ms for the list to get its rows.
        for (int i = 0; i < 50 && rows.getChildCount() == 0; i++) {
            run(100);
        }
        View euro = null;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // Only the USD $ row may have selectRow selected; the row's title is the failure
            // message.
            assertEquals(title, title.equals("USD $"), row.findViewById(R.id.selectRow).isSelected());
            if (title.equals("EUR €")) {
                euro = row;
            }
        }
        // The EUR € row must be among the visible rows for this click to reach it.
        euro.performClick();
        for (int i = 0; i < 50 && !list.isFinishing(); i++) {
            run(100);
        }
        assertTrue("the choice was not taken", list.isFinishing());
        // Robolectric does not pass results between separately built activities, so the list's
        // result code is handed to the settings screen directly, with no data.
        shadowOf(settings.get()).receiveResult(open, shadowOf(list).getResultCode(), null);
        run(500);
        assertEquals("EUR €", ((TextView) settings.get().findViewById(R.id.setting_2_content_tv)).getText().toString());
    }

    /** Menu, Settings, Notifications: the push settings, once the shop's settings show. */
    static PushSettingActivity openPushSettings(Intro intro) throws Exception {
        HBComponentManager.getInstance().getGnbTop().findViewById(R.id.gnb_new_top_menu).performClick();
        run(1000);
        intro.findViewById(R.id.left_menu_btn_app_setting).performClick();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(intro).getNextStartedActivityForResult().intent).setup().get();
        settings.findViewById(R.id.setting_4_btn).performClick();
        PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class,
                shadowOf(settings).getNextStartedActivityForResult().intent).setup().get();
        // Waits for the sub-item layout that shows once the shop's settings are drawn, then runs
        // 300 ms more.
        SubScreens.await(() -> push.findViewById(R.id.push_item_sub_layout_top) != null);
        run(300);
        return push;
    }

    /**
     * The push settings' quiet hours read the shop's 22:00 ~ 08:00; a start time chosen on its button and
     * saved is the shop's when the settings open again.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void quietHoursShowTheShopsTimesAndAChosenOneIsSaved() throws Exception {
        Intro intro = SubScreens.startApp();
        PushSettingActivity push = openPushSettings(intro);
        Button from = (Button) push.findViewById(R.id.push_item_button_time_from);
        assertEquals("22:00", from.getText().toString());
        assertEquals("08:00", ((Button) push.findViewById(R.id.push_item_button_time_to)).getText().toString());
        ChatRule.picture(push, "push-quiet-hours");

        SubScreens.tap(from);
        run(200);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 23:00 in the picker; the positive button confirms it, and the from button's text
        // follows.
        picker.updateTime(23, 0);
        SubScreens.tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        run(200);
        assertEquals("23:00", from.getText().toString());
        // The right navigation button saves; the wait ends when the view with that id is a
        // different object, that is, when the screen was rebuilt from the shop's reply.
        SubScreens.tap(push.findViewById(R.id.navi_right_button));
        SubScreens.await(() -> !push.findViewById(R.id.push_item_button_time_from).equals(from));    // redrawn from the shop's answer

        // Reopening reads the times from the shop again, so 23:00 shows the save reached it; the
        // end time is untouched at 08:00.
        PushSettingActivity again = openPushSettings(intro);
        assertEquals("23:00", ((Button) again.findViewById(R.id.push_item_button_time_from)).getText().toString());
        assertEquals("08:00", ((Button) again.findViewById(R.id.push_item_button_time_to)).getText().toString());
    }

    /** From the menu's settings, the push settings' sub-item switch is tapped where it shows: it and its item turn off. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPushSubItemsSwitchTurnsItOff() throws Exception {
        PushSettingActivity push = openPushSettings(SubScreens.startApp());
        ChatRule.picture(push, "push-settings");
        // Both layouts use the same checkbox id, so each checkbox is looked up inside its own
        // container.
        View item = push.findViewById(R.id.push_item_layout_check).findViewById(R.id.push_item_sub_checkbox);
        View sub = push.findViewById(R.id.push_item_sub_layout_top).findViewById(R.id.push_item_sub_checkbox);
        // Both switches start on.
        assertTrue(item.isSelected() && sub.isSelected());
        SubScreens.tap(sub);
        run(200);
        assertFalse(sub.isSelected());
        assertFalse("the item stayed on with its only sub-item off", item.isSelected());
    }
}
