/*
 * Robolectric tests that set up a ChatRule session and open the chat's settings activity. Each
 * test then picks a screen with selectItem and polls the decor view until the expected data
 * appears. The buyer tests open a room first, and the seller tests use openAsSeller. Every test
 * builds its activity through the settings helper. Views found inside waitFor conditions are kept
 * in one-element arrays so that later steps can use them. The screenshots are taken on a fixed
 * 360x640 dp xhdpi screen with native graphics.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.view.View;

import android.support.v4.app.DialogFragment;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.skplanet.ec2sdk.ChatRule.launch;
import static com.skplanet.ec2sdk.ChatRule.listed;
import static com.skplanet.ec2sdk.ChatRule.shows;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertNotNull;

/** The chat's settings, opened from the main screen as its header does, showing what the server keeps. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TalkPlusSettingActivityTest {
    /**
     * A fresh ChatRule is made for every test, because JUnit creates a new test object per test
     * method.
     */
    @Rule
    public ChatRule chat = new ChatRule();

    private TalkPlusSettingActivity settings() {
        // The intent carries no extras, so each test picks its screen afterwards with selectItem.
        return launch(TalkPlusSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkPlusSettingActivity.class));
    }

    @Test
    public void theBuyerSeesTheirProfile() throws Exception {
        // The room is opened before the settings activity is launched, and both buyer tests keep
        // this order.
        chat.open("room", null);
        TalkPlusSettingActivity settings = settings();
        settings.selectItem(TalkPlusSettingActivity.Settings.SET_BUYER_PROFILE);
        View window = settings.getWindow().getDecorView();
        waitFor("the buyer's name", () -> shows(window, "Mina Park"));
        ChatRule.picture(settings, "buyer-profile");
    }

    @Test
    public void theBuyerSeesTheSellerTheyBlocked() throws Exception {
        chat.open("room", null);
        // The block request goes out only once Conf.getUserAuth() returns a non-empty string, so
        // the call is never made before the user auth exists.
        waitFor("the buyer's session", () -> !android.text.TextUtils.isEmpty(com.skplanet.ec2sdk.Conf.getUserAuth()));
        // This is a one-element array because the anonymous handler can only capture effectively
        // final locals. The array reference stays final while its slot changes.
        final boolean[] blocked = new boolean[1];
        // Blocks the seller id "-2001" with "SB" directly through the API, outside any screen, so
        // the blocked list has an entry to show.
        new com.skplanet.ec2sdk.api.API().member().blockAdd("-2001", "SB", new com.skplanet.ec2sdk.api.API.ResponseHandler() {
            public void onSuccess(Object... params) {
                blocked[0] = true;
            }

            // An error leaves the flag false, so the wait below never ends through this path.
            public void onError(Object... params) {
            }
        });
        // The settings are launched only after the block succeeded, so the blocked-seller screen
        // loads a list that already holds that seller.
        waitFor("the block", () -> blocked[0]);
        TalkPlusSettingActivity settings = settings();
        settings.selectItem(TalkPlusSettingActivity.Settings.SHOW_BLOCK_SELLER);
        View window = settings.getWindow().getDecorView();
        waitFor("the blocked seller's row", () -> shows(window, "Sunny Shop"));
        ChatRule.picture(settings, "blocked");
    }

    @Test
    public void theSellerSeesTheirServiceTimeAndFaq() throws Exception {
        chat.openAsSeller();
        TalkPlusSettingActivity settings = settings();
        View window = settings.getWindow().getDecorView();
        settings.selectItem(TalkPlusSettingActivity.Settings.SET_SERVICE_TIME);
        // The seller turns the chat on and agrees to its terms; then the service times show.
        waitFor("the service time screen", () -> settings.findViewById(R.id.btn_use) != null);
        settings.findViewById(R.id.btn_use).performClick();
        // The terms dialog is found by its fragment tag "talkDialog". Clicking its second_button
        // is what lets the times below appear.
        waitFor("the terms", () -> settings.getSupportFragmentManager().findFragmentByTag("talkDialog") != null);
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("talkDialog")).getDialog()
                .findViewById(R.id.second_button).performClick();
        waitFor("the weekday service time", () -> shows(window, "09:00-18:00"));
        settings.selectItem(TalkPlusSettingActivity.Settings.REGIST_FAQ);
        waitFor("the seller's FAQ", () -> listed(window, "When does my order ship?"));
    }

    /** The seller's FAQ: the new-question dialog closes with its close button, and a row's delete button removes it. */
    @Test
    public void theSellerClosesTheFaqDialogAndDeletesAQuestion() throws Exception {
        chat.openAsSeller();
        TalkPlusSettingActivity settings = settings();
        View window = settings.getWindow().getDecorView();
        settings.selectItem(TalkPlusSettingActivity.Settings.REGIST_FAQ);
        android.widget.ListView[] faq = new android.widget.ListView[1];
        // The lambda stores the found ListView in the array and requires more than one child view,
        // so rows are laid out before the test reads them.
        waitFor("the seller's FAQ on screen", () -> (faq[0] = (android.widget.ListView) settings.findViewById(R.id.faq_listview)) != null
                && faq[0].getChildCount() > 1);
        android.widget.ListView list = faq[0];
        // The adapter count is read before the dialog and the delete, so the last wait can compare
        // against it: with 3 questions it waits for 2.
        int questions = list.getAdapter().getCount();
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(settings.findViewById(R.id.faq_add_btn));
        waitFor("the new question", () -> settings.getSupportFragmentManager().findFragmentByTag("faq dialog") != null);
        android.app.Dialog dialog = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("faq dialog")).getDialog();
        // Runs pending main-looper work so the dialog is laid out before its screenshot.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatRule.picture(dialog.getWindow().getDecorView(), "faq-dialog");
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(dialog.findViewById(R.id.close_btn));
        // The test moves on to the list only once the "faq dialog" fragment has been removed.
        waitFor("the dialog closed", () -> settings.getSupportFragmentManager().findFragmentByTag("faq dialog") == null);
        ChatRule.picture(settings, "faq");
        // Deletes the question in the first laid-out row, reached through the ListView captured
        // earlier.
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(list.getChildAt(0).findViewById(R.id.delete_btn));
        waitFor("one question fewer", () -> list.getAdapter().getCount() == questions - 1);
    }

    /** The seller picks a preset profile picture: its slot gets the check. */
    @Test
    public void theSellerPicksAProfilePicture() throws Exception {
        chat.openAsSeller();
        // Storage read and write permissions are granted on the shadow application before the
        // settings launch, so any permission check the profile screen makes already sees them
        // granted.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        TalkPlusSettingActivity settings = settings();
        settings.selectItem(TalkPlusSettingActivity.Settings.SET_SELLER_PROFILE);
        View[] slot = new View[1];
        // image2 must be both present and shown, and the view is kept in the array for the tap
        // below.
        waitFor("the profile pictures", () -> (slot[0] = settings.findViewById(R.id.image2)) != null && slot[0].isShown());
        ChatRule.picture(settings, "seller-pictures");
        com.skplanet.renvadex.global.subfragment.SubScreens.tap(slot[0]);
        // Success is read from the latest toast, compared with the string resource
        // tp_profile_change_complete.
        waitFor("the picture saved", () -> settings.getString(R.string.tp_profile_change_complete).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // A non-null foreground on image2_check is taken as the check mark on the picked slot.
        assertNotNull(((android.widget.FrameLayout) settings.findViewById(R.id.image2_check)).getForeground());
    }
}
