/*
 * Robolectric tests for the chat's menu dialogs, reached through real screens: a long press on a
 * sent message in a room, and the change-photo button on the buyer's profile settings. messageMenu
 * is the shared path to the first of these. It sends the text, finds the message's TextView,
 * presses it, and returns the dialog of the fragment tagged "MenuListDialog". The tests then tap a
 * row or the close button, poll the fragment manager until the tag is gone, and check the toast or
 * the clipboard.
 */
package com.skplanet.ec2sdk.dialog;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.renvadex.global.subfragment.SubScreens;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import static com.skplanet.ec2sdk.ChatRule.shows;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat's menu dialog, opened as the program opens it: a message's menu closes with its close button, the buyer's photo menu with a row. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuListDialogTest {
    /**
     * A fresh ChatRule per test, through which both tests get their seller socket and room.
     */
    @Rule
    public ChatRule chat = new ChatRule();

    /** Sends the message in the room and opens its menu with a long press on it. */
    static android.app.Dialog messageMenu(CommMainActivity room, String message, BlockingQueue<JSONObject> toSeller) throws Exception {
        // toSeller is the queue the caller's seller socket was set up with, and it is handed on to
        // ChatRule.send with the room and the text.
        ChatRule.send(room, message, toSeller);
        // This array holds the view found inside the lambda, since lambdas can only capture
        // effectively final locals.
        View[] text = new View[1];
        // Searches the messages view for a shown TextView whose text equals the message exactly,
        // so a hidden view with the same text is passed over.
        waitFor("the message on screen", () -> (text[0] = ChatRule.find(room.findViewById(R.id.messages),
                v -> v instanceof TextView && message.equals(((TextView) v).getText().toString()) && v.isShown())) != null);
        // The long press on the message's text is what opens the menu.
        SubScreens.press(text[0]);
        waitFor("the message's menu", () -> room.getSupportFragmentManager().findFragmentByTag("MenuListDialog") != null);
        android.app.Dialog menu = ((DialogFragment) room.getSupportFragmentManager().findFragmentByTag("MenuListDialog")).getDialog();
        // Runs pending main-looper work so the dialog's views exist and are laid out before
        // callers look them up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return menu;
    }

    @Test
    public void aMessagesMenuClosesWithItsButtonAndThePhotoMenuWithARow() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        // The returned socket is kept so it can be disconnected before the test moves on to the
        // settings.
        Socket seller = chat.seller(toSeller);
        CommMainActivity room = chat.openRoom();
        android.app.Dialog menu = messageMenu(room, "Hello", toSeller);
        ChatRule.picture(menu.getWindow().getDecorView(), "message-menu");
        // The message menu must list the tp_copy row.
        assertTrue(shows(menu.getWindow().getDecorView(), room.getString(R.string.tp_copy)));
        SubScreens.tap(menu.findViewById(R.id.btn_close));
        waitFor("the menu closed", () -> room.getSupportFragmentManager().findFragmentByTag("MenuListDialog") == null);
        // The seller disconnects once the message menu part is done.
        seller.disconnect();

        TalkPlusSettingActivity settings = ChatRule.launch(TalkPlusSettingActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), TalkPlusSettingActivity.class));
        settings.selectItem(TalkPlusSettingActivity.Settings.SET_BUYER_PROFILE);
        // The photo button has to be both present and shown before it is tapped.
        waitFor("the change-photo button", () -> settings.findViewById(R.id.btn_regist_photo) != null && settings.findViewById(R.id.btn_regist_photo).isShown());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        SubScreens.tap(settings.findViewById(R.id.btn_regist_photo));
        // The photo menu is a dialog fragment tagged "alert", not "MenuListDialog".
        waitFor("the photo menu", () -> settings.getSupportFragmentManager().findFragmentByTag("alert") != null);
        android.app.Dialog photo = ((DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("alert")).getDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ChatRule.picture(photo.getWindow().getDecorView(), "photo-menu");
        // Finds the row in the menu's list by its text, the tp_select_default_image string.
        View row = ChatRule.find(photo.findViewById(R.id.menu_list), v -> v instanceof TextView
                && settings.getString(R.string.tp_select_default_image).equals(((TextView) v).getText().toString()));
        SubScreens.tap(row);
        // Both conditions must hold at once: the "alert" dialog is gone and the latest toast
        // equals tp_profile_change_complete.
        waitFor("the default picture saved", () -> settings.getSupportFragmentManager().findFragmentByTag("alert") == null
                && settings.getString(R.string.tp_profile_change_complete).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
    }

    /** A message with a '>' before its '<' is copied as it stands. */
    @Test
    public void aMessageWithAnArrowIsCopied() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        // The socket is not kept, and this test never disconnects it.
        chat.seller(toSeller);
        CommMainActivity room = chat.openRoom();
        // The text has a '>' before its '<', which is the case this test is named for.
        android.app.Dialog menu = messageMenu(room, "2>1 <3", toSeller);
        SubScreens.tap(ChatRule.find(menu.findViewById(R.id.menu_list), v -> v instanceof TextView
                && room.getString(R.string.tp_copy).equals(((TextView) v).getText().toString())));
        waitFor("the menu closed", () -> room.getSupportFragmentManager().findFragmentByTag("MenuListDialog") == null);
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) room.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold the text unchanged, both arrows included.
        assertEquals("2>1 <3", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
