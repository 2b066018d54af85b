package com.skplanet.ec2sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.skplanet.ec2sdk.activity.CommMainActivity;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.Product;
import com.skplanet.ec2sdk.data.InteractionData.AppSchemeData;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.service.ISocketService;
import com.skplanet.ec2sdk.service.SocketService;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The chat's surroundings in a test: the chat stand-in server with the SDK's server settings pointed at it, the
 * shop's login cookie of the buyer (user 1001) for the chats it opens, and the socket service that the host starts
 * and binds for ServiceActivity. Opens the chat as the app does, and looks at what it shows.
 */
public class ChatRule extends ExternalResource {
    public ChatServer server;
    private ServiceController<SocketService> service;
    /** The activities a test opened; destroyed after it, so that none is left registered for the SDK's events. */
    private static final java.util.List<ActivityController<?>> opened = new java.util.ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // Each test is a new run of the app: the SDK's singletons from an earlier test in this JVM go.
        String[][] singletons = {{"db.DBManager", "instance"}, {"manager.RoomManager", "sInstance"},
                {"manager.SellerManager", "sInstance"}, {"manager.SellerAnswerManager", "mInstance"},
                {"manager.AccountManager", "mInstance"},
                {"manager.SessionManager", "mInstance"}, {"manager.PushManager", "mInstance"}, {"Conf", "mUse11Talk"}};
        for (String[] singleton : singletons) {
            java.lang.reflect.Field field = Class.forName("com.skplanet.ec2sdk." + singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        server = new ChatServer().start();
        Application app = RuntimeEnvironment.getApplication();
        Conf.API_URL = Conf.BUDDY_URL = server.apiUrl();
        Conf.RELAY_URL = server.relayUrl();
        service = Robolectric.buildService(SocketService.class, new Intent()).create().startCommand(0, 1);
        Intent bind = new Intent(app, SocketService.class).setAction(ISocketService.class.getName());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SocketService.class), service.get().onBind(bind));
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : opened) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished by the test
            }
        }
        opened.clear();
        service.destroy();
        // The run's requests still under way answer on the main looper; they end in this run, not in the next
        // one's, whose SDK singletons are new and not yet made (a destroyed chat's late answer met a null session).
        settle();
        try {
            server.stop();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        settle();
    }

    /** Runs the main looper until no request or worker of the SDK is under way and nothing is left to run. */
    private static void settle() {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                // The SDK's message and image queues poll for good, resting in Thread.sleep between rounds.
                StackTraceElement[] frames = thread.getValue();
                if (thread.getKey() == Thread.currentThread() || frames.length == 0 || "sleep".equals(frames[0].getMethodName())) continue;
                for (StackTraceElement frame : frames) {
                    busy |= frame.getClassName().startsWith("com.skplanet.ec2sdk.") || frame.getClassName().equals("com.loopj.android.http.AsyncHttpRequest");
                }
            }
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The chat as the app opens it: a room with a seller from a product page, or the room list. */
    public ActivityController<CommMainActivity> open(String viewType, String seller) {
        CookieManager.getInstance().setCookie("http://global.m.shop.example", "TMALL_AUTH=buyer-token");
        ProductData product = new ProductData();
        product.prodNo = "5001";
        product.name = "Cotton T-shirt";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommMainActivity.class);
        intent.putExtra("data", "chat".equals(viewType)
                ? new AppSchemeData("chat", "11", "1001", seller, new HashMap<String, String>(), product)
                : new AppSchemeData("", "room", "11", "1001", new HashMap<String, String>(), 0));
        return track(Robolectric.buildActivity(CommMainActivity.class, intent).setup());
    }

    private static <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        opened.add(controller);
        return controller;
    }

    /** The chat's room list as the seller -2001 (user type "04") opens it, once the session is up. */
    public CommMainActivity openAsSeller() throws Exception {
        CookieManager.getInstance().setCookie("http://global.m.shop.example", "TMALL_AUTH=seller-token");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommMainActivity.class);
        intent.putExtra("data", new AppSchemeData("", "room", "04", "2001", new HashMap<String, String>(), 0));
        final CommMainActivity activity = track(Robolectric.buildActivity(CommMainActivity.class, intent).setup()).get();
        waitFor("the seller's session", () -> "-2001".equals(Conf.getUserID()) && !android.text.TextUtils.isEmpty(Conf.getUserAuth()));
        return activity;
    }

    /** Opens the room with seller 2001 and waits until the seller's name is shown. */
    public CommMainActivity openRoom() throws Exception {
        final CommMainActivity activity = open("chat", "2001").get();
        waitFor("the seller's name in the header", () -> shows(activity.getWindow().getDecorView(), "Sunny Shop"));
        return activity;
    }

    /** The intent of the activity that the given one started (checked to be of the given type). */
    public static Intent started(Activity from, Class<? extends Activity> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return intent;
    }

    /** Runs the started activity as the system would, and hands its result back to the one that started it. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return track(Robolectric.buildActivity(type, intent).setup()).get();
    }

    /** Presses OK on the confirmation dialog that the activity shows. */
    public static void confirm(android.support.v4.app.FragmentActivity activity) throws Exception {
        waitFor("the confirmation", () -> activity.getSupportFragmentManager().findFragmentByTag("alert") != null);
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("alert");
        dialog.getDialog().findViewById(R.id.second_button).performClick();
    }

    public static void returnResult(Activity to, Intent request, Activity from) {
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /** The next message of the given type that the seller gets. */
    public static JSONObject next(BlockingQueue<JSONObject> received, String type) throws Exception {
        JSONObject message;
        do {
            message = next(received);
        } while (!type.equals(message.optString("type")));
        return message;
    }

    /** Types text in the room's input and sends it; gives the text message as the seller got it. */
    public static JSONObject send(Activity room, String text, BlockingQueue<JSONObject> toSeller) throws Exception {
        // The room takes a message once the seller's info has given it its members; the header may show the seller's name before, from the seller list.
        Object chat = ((android.support.v4.app.FragmentActivity) room).getSupportFragmentManager().findFragmentByTag("chat");
        java.lang.reflect.Field members = chat.getClass().getDeclaredField("mMemberList");
        members.setAccessible(true);
        waitFor("the room's members", () -> !((java.util.List<?>) members.get(chat)).isEmpty());
        ((android.widget.EditText) room.findViewById(com.skplanet.ec2sdk.R.id.edit_input)).setText(text);
        room.findViewById(com.skplanet.ec2sdk.R.id.btn_send).performClick();
        return next(toSeller, "T");
    }

    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** The first view on the screen (depth first) that matches. */
    public static View find(View view, java.util.function.Predicate<View> match) {
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether a list on the screen holds an item with this text (a message, a room's last message, a seller...). */
    public static boolean listed(View view, String text) {
        if (view instanceof ExpandableListView && ((ExpandableListView) view).getExpandableListAdapter() != null) {
            ExpandableListAdapter adapter = ((ExpandableListView) view).getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    Object child = adapter.getChild(g, c);
                    for (Object item : child instanceof Object[] ? (Object[]) child : new Object[]{child}) {
                        if (text.equals(textOf(item))) return true;
                    }
                }
            }
        } else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                if (text.equals(textOf(adapter.getItem(i)))) return true;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (listed(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static String textOf(Object item) {
        if (item instanceof Chat) return ((Chat) item).content;
        if (item instanceof Room) return ((Room) item).getLastContent();
        if (item instanceof Seller) return ((Seller) item).name;
        if (item instanceof Product) return ((Product) item).getProductNm();
        if (item instanceof Faq) return ((Faq) item).question;
        return String.valueOf(item);
    }

    /** With -Dchat.pictures, draws the activity's window to BUILD_DIR/chat-NAME.png (tests in native graphics mode). */
    public static void picture(Activity activity, String name) throws Exception {
        picture(activity.getWindow().getDecorView(), name);
    }

    /** The same for another window (a dialog's), given its root view. */
    public static void picture(View root, String name) throws Exception {
        if (System.getProperty("chat.pictures") == null) return;
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(System.getProperty("build.dir", "target") + "/chat-" + name + ".png")) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The seller's side (user -2001): logs in like the SDK does and keeps what the relay sends it. */
    public Socket seller(final BlockingQueue<JSONObject> received) throws Exception {
        return seller(received, "seller-token");
    }

    /** The side of the seller with the given token of chat.json. */
    public Socket seller(final BlockingQueue<JSONObject> received, String token) throws Exception {
        String login = new OkHttpClient().newCall(new Request.Builder().url(server.apiUrl() + "/api/v1/auth/login")
                .post(new FormBody.Builder().add("token", token).build()).build()).execute().body().string();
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
        // The seller is logged in before the buyer writes: the relay passes a message only to members logged in.
        java.util.concurrent.CountDownLatch loggedIn = new java.util.concurrent.CountDownLatch(1);
        socket.on("control", args -> loggedIn.countDown());
        socket.connect();
        if (!loggedIn.await(30, TimeUnit.SECONDS)) throw new AssertionError("the seller could not log in");
        return socket;
    }

    /** The next message the seller gets, while the app's main looper runs. */
    public static JSONObject next(BlockingQueue<JSONObject> received) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            JSONObject message = received.poll(50, TimeUnit.MILLISECONDS);
            if (message != null) return message;
        }
        throw new AssertionError("the seller got no message");
    }
}
