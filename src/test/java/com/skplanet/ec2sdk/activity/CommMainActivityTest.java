package com.skplanet.ec2sdk.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.EditText;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.service.ISocketService;
import com.skplanet.ec2sdk.service.SocketService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The chat as the app opens it (CommMainActivity with the app's TocData), against the chat stand-in: the buyer
 * (this app) and a seller (a second socket client) talk in one room.
 */
@RunWith(RobolectricTestRunner.class)
public class CommMainActivityTest {
    private ChatServer server;
    private Application app;
    private ServiceController<SocketService> service;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer().start();
        app = RuntimeEnvironment.getApplication();
        // The SDK's server settings (BaseActivity switches them the same way), and the shop's login cookie.
        Conf.API_URL = Conf.BUDDY_URL = server.apiUrl();
        Conf.RELAY_URL = server.relayUrl();
        CookieManager.getInstance().setCookie("http://global.m.shop.example", "TMALL_AUTH=buyer-token");
        // The host's part: the service that ServiceActivity starts and binds.
        service = Robolectric.buildService(SocketService.class, new Intent()).create().startCommand(0, 1);
        Intent bind = new Intent(app, SocketService.class).setAction(ISocketService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), service.get().onBind(bind));
    }

    @After
    public void tearDown() throws Exception {
        service.destroy();
        server.stop();
    }

    private ActivityController<CommMainActivity> open(String viewType, String seller) {
        ProductData product = new ProductData();
        product.prodNo = "5001";
        product.name = "Cotton T-shirt";
        Intent intent = new Intent(app, CommMainActivity.class);
        intent.putExtra("data", "chat".equals(viewType)
                ? new AppSchemeData("chat", "11", "1001", seller, new HashMap<String, String>(), product)
                : new AppSchemeData("", "room", "11", "1001", new HashMap<String, String>(), 0));
        return Robolectric.buildActivity(CommMainActivity.class, intent).setup();
    }

    private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next message the seller gets, while the app's main looper runs. */
    private static JSONObject next(BlockingQueue<JSONObject> received) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            JSONObject message = received.poll(50, TimeUnit.MILLISECONDS);
            if (message != null) return message;
        }
        throw new AssertionError("the seller got no message");
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The seller's side: logs in like the SDK does and keeps what the relay sends it. */
    private Socket seller(BlockingQueue<JSONObject> received) throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl() + "/api/v1/auth/login")
                .post(new FormBody.Builder().add("token", "seller-token").build()).build()).execute().body().string();
        final String key = new JSONObject(login).getJSONObject("res").getString("key");
        IO.Options options = new IO.Options();
        options.forceNew = true;
        options.transports = new String[]{"websocket"};
        final Socket socket = IO.socket(server.relayUrl(), options);
        socket.on("connect", args -> {
            try {
                socket.emit("control", new JSONObject().put("control", "login").put("authkey", key));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        socket.on("message", args -> received.add(((JSONObject) args[0]).optJSONObject("res")));
        socket.connect();
        return socket;
    }

    @Test
    public void buyerAndSellerTalkInARoomThatIsKeptAndListed() throws Exception {
        BlockingQueue<JSONObject> toSeller = new LinkedBlockingQueue<>();
        Socket seller = seller(toSeller);
        ActivityController<CommMainActivity> chat = open("chat", "2001");
        final CommMainActivity activity = chat.get();
        final EditText input = (EditText) activity.findViewById(R.id.edit_input);
        // Once the room is made, the product the buyer came from goes to the seller first.
        JSONObject product = next(toSeller);
        assertEquals("5001", new JSONObject(product.getString("etc")).getString("prod_id"));

        input.setText("Is the T-shirt in stock?");
        activity.findViewById(R.id.btn_send).performClick();
        JSONObject sent = next(toSeller);
        assertEquals("1001", sent.getString("writer"));
        assertEquals("Is the T-shirt in stock?", sent.getString("content"));

        seller.emit("message", new JSONObject().put("part", "SB").put("room", sent.getLong("room")).put("type", "T")
                .put("uuid", "seller-reply-1").put("content", "Yes, all sizes."));
        waitFor("the reply on screen", () -> shows(activity.getWindow().getDecorView(), "Yes, all sizes."));
        seller.disconnect();
        chat.pause().stop().destroy();

        // Reopened, the room list shows the room with its last message, from the server and the local database.
        ActivityController<CommMainActivity> rooms = open("room", null);
        waitFor("the room in the list", () -> shows(rooms.get().getWindow().getDecorView(), "Yes, all sizes."));
        rooms.pause().stop().destroy();
    }
}
