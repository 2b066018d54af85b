package com.skplanet.ec2sdk.activity;

import android.view.View;
import android.widget.EditText;

import com.skplanet.ec2sdk.ChatRule;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.db.DBManager;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import static com.skplanet.ec2sdk.ChatRule.listed;
import static com.skplanet.ec2sdk.ChatRule.next;
import static com.skplanet.ec2sdk.ChatRule.waitFor;
import static org.junit.Assert.assertEquals;

/**
 * The chat as the app opens it (CommMainActivity with the app's TocData), against the chat stand-in: the buyer
 * (this app) and a seller (a second socket client) talk in one room.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMainActivityTest {
    @Rule
    public ChatRule chat = new ChatRule();

    @Test
    public void theChatOpensOnTheListsWithTheSellersFromTheServer() throws Exception {
        ActivityController<CommMainActivity> main = chat.open("room", null);
        View window = main.get().getWindow().getDecorView();
        waitFor("the recommended sellers", () -> listed(window, "Sunny Shop") && listed(window, "Blue Mart"));
        main.pause().stop().destroy();
    }

    @Test
    public void buyerAndSellerTalkInARoomThatIsKeptAndListed() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = chat.seller(toSeller);
        CommMainActivity activity = chat.openRoom();

        // The first message makes the room: the product the buyer came from goes first, then the text.
        ((EditText) activity.findViewById(R.id.edit_input)).setText("Is the T-shirt in stock?");
        activity.findViewById(R.id.btn_send).performClick();
        JSONObject product = next(toSeller);
        assertEquals("5001", new JSONObject(product.getString("etc")).getString("prod_id"));
        JSONObject sent = next(toSeller);
        assertEquals("1001", sent.getString("writer"));
        assertEquals("Is the T-shirt in stock?", sent.getString("content"));

        seller.emit("message", new JSONObject().put("part", "SB").put("room", sent.getLong("room")).put("type", "T")
                .put("uuid", "seller-reply-1").put("content", "Yes, all sizes."));
        waitFor("the reply in the room", () -> listed(activity.getWindow().getDecorView(), "Yes, all sizes."));
        seller.disconnect();
        activity.finish();

        // The room list shows the room with its last message; opened again, the room shows what the database kept.
        ActivityController<CommMainActivity> rooms = chat.open("room", null);
        waitFor("the room in the list", () -> listed(rooms.get().getWindow().getDecorView(), "Yes, all sizes."));
        rooms.pause().stop().destroy();
        assertEquals("Yes, all sizes.", DBManager.getInstance().getLastChat("SB", String.valueOf(sent.getLong("room"))).content);
        ActivityController<CommMainActivity> again = chat.open("chat", "2001");
        waitFor("the kept messages", () -> listed(again.get().getWindow().getDecorView(), "Is the T-shirt in stock?")
                && listed(again.get().getWindow().getDecorView(), "Yes, all sizes."));
        again.pause().stop().destroy();
    }
}
