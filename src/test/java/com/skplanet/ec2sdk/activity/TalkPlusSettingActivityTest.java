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

/** The chat's settings, opened from the main screen as its header does, showing what the server keeps. */
@RunWith(RobolectricTestRunner.class)
public class TalkPlusSettingActivityTest {
    @Rule
    public ChatRule chat = new ChatRule();

    private TalkPlusSettingActivity settings() {
        return launch(TalkPlusSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TalkPlusSettingActivity.class));
    }

    @Test
    public void theBuyerSeesTheirProfile() throws Exception {
        chat.open("room", null);
        TalkPlusSettingActivity settings = settings();
        settings.selectItem(TalkPlusSettingActivity.Settings.SET_BUYER_PROFILE);
        View window = settings.getWindow().getDecorView();
        waitFor("the buyer's name", () -> shows(window, "Mina Park"));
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
        waitFor("the terms", () -> settings.getSupportFragmentManager().findFragmentByTag("talkDialog") != null);
        ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("talkDialog")).getDialog()
                .findViewById(R.id.second_button).performClick();
        waitFor("the weekday service time", () -> shows(window, "09:00-18:00"));
        settings.selectItem(TalkPlusSettingActivity.Settings.REGIST_FAQ);
        waitFor("the seller's FAQ", () -> listed(window, "When does my order ship?"));
    }
}
