/*
 * Base activity that starts and binds the chat socket service, sends it login data and outgoing
 * chat messages, and turns the service's callback protocol strings into Handler messages. The
 * Handler delivers them on the activity's thread to subclasses through onHandleMessage. onCreate
 * first reads the launch or saved bundle into fields and Conf. If that succeeds it migrates chat
 * content, starts the service and seeds preferences; if it fails it shows a dialog that finishes
 * the activity. The FragmentChangedListener send methods build JSON and route it through
 * sendChatMessage or sendImageMessage, which arm a 10-second timer per uuid. Ack, fake and
 * progress callbacks stop that timer; otherwise MessageTimerTask marks the chat failed.
 * mRequestLock guards mRequestLogin, so the full login is sent once and later calls send only
 * updates, until requestLogin or stopService reset the flag.
 */
package com.skplanet.ec2sdk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.InteractionData.ProductData;
import com.skplanet.ec2sdk.data.InteractionData.TocData;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.fileManager.ChatProgressManager;
import com.skplanet.ec2sdk.fragment.commMain.FragmentChangedListener;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.manager.TimerTaskManager;
import com.skplanet.ec2sdk.service.ISocketService;
import com.skplanet.ec2sdk.service.ISocketServiceCallback;
import com.skplanet.ec2sdk.service.SocketService;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.io.File;
import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply onHandleMessage and the fragment hosting; this class owns the service binding,
 * the bundle parsing and the wire format of every outgoing message.
 */
public abstract class ServiceActivity extends BaseActivity implements FragmentChangedListener {
    /**
     * getViewType maps a part string to these values, and getViewMode maps them back to "room" or
     * "chat".
     */
    public enum VIEW {
        NONE_VIEW,
        ROOM_VIEW,
        CHAT_VIEW,
    }

    //회원 정보와 관련된 작업는 동시에 들어오면, status가 변경됨 때문에, lock 구조체를 둬서 동시간에 하나의 작업만하게 둔다.
    private static final Object mRequestLock = new Object();

    /**
     * Holds one pending failure timer per message uuid. The send paths add timers, the ack, fake,
     * new_ack and image.progress callbacks stop them, and onDestroy removes any that remain.
     */
    private TimerTaskManager mMessageTimeout = new TimerTaskManager();

    /**
     * Null until onServiceConnected succeeds, and reset to null on disconnect or when
     * registerCallback fails. Every send path checks it and skips the remote call while it is
     * null.
     */
    protected ISocketService mService = null;
    /**
     * Set true only right after a successful "login" send, and cleared by requestLogin and
     * stopService.
     */
    boolean mRequestLogin = false;//로그인정보와 로그인타입 서비스로 전송되었는지 여부
    protected String mViewMode;
    protected String mDisplayView;
    protected String mRoomID;
    protected String mAppID;
    protected String mUserNo;
    protected String mSeller;
    protected String mConciergeNew;
    protected String mUseChatbot;
    public int mEventNo = 0;
    protected String mPart;
    protected ProductData mProductParcel;

    /**
     * Created without an explicit Looper, so it posts to the thread that builds the activity.
     * Binder-thread callbacks reach the UI through it. Only what == 7 is handled here: it clears
     * the session and restarts login. Every other code goes to onHandleMessage.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 7) {
                SessionManager.getInstance().clearSession();
                requestLogin();
            } else {
                onHandleMessage(msg);
            }
        }
    };

    /**
     * Runs on binder threads and only translates protocols into Handler codes: "message" 1, "ack"
     * 2, "connect" 3, "writing" 4, "block"/"fblock" 5, "delete" 6, "login" 7, "fake" 8, "new_ack"
     * 10, "change" 11, "image.fail" 100. "image.progress" is applied directly and posts no
     * message. A null protocol or an unknown one is ignored.
     */
    protected ISocketServiceCallback mCallback = new ISocketServiceCallback.Stub() {
        @Override
        public void onMessage(String protocol, String msg) throws RemoteException {
            if (protocol != null) {
                if (protocol.equals("message")) {
                    // The payload is the chat's numeric id, so the full Chat is loaded from the
                    // local DB before it is handed to the Handler.
                    long uuid = Long.valueOf(msg);
                    Chat data = DBManager.getInstance(getApplicationContext()).getChatMessage(uuid);

                    Message msgData = Message.obtain();
                    msgData.what = 1;
                    msgData.obj = data;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();

                    // For a received image, the matching progress entry is completed so any
                    // progress display can finish.
                    if (!TextUtils.isEmpty(data.type) && MessageType.from(data.type).equals(MessageType.IMAGE)) {
                        ChatProgressManager.getInstance().complete(data.uuid);
                    }
                } else if (protocol.equals("ack")) {
                    long uuid = Long.valueOf(msg);
                    Chat data = DBManager.getInstance(getApplicationContext()).getChatMessage(uuid);

                    // Stopping the timer here keeps MessageTimerTask from later marking an
                    // acknowledged message as failed.
                    mMessageTimeout.stopTimer(data.uuid);

                    Message msgData = Message.obtain();
                    msgData.what = 2;
                    msgData.obj = data;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("new_ack")) {
                    String uuid;

                    try {
                        // Here the acknowledged uuid sits in the JSON "content" field. If the
                        // payload does not parse, the callback returns without stopping the timer
                        // or notifying the Handler. The Handler receives the raw JSON string, not
                        // a Chat.
                        uuid = new JSONObject(msg).getString("content");
                    } catch (JSONException e) {
                        return;
                    }

                    mMessageTimeout.stopTimer(uuid);

                    Message msgData = Message.obtain();
                    msgData.what = 10;
                    msgData.obj = msg;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("fake")) {
                    long uuid = Long.valueOf(msg);
                    Chat data = DBManager.getInstance(getApplicationContext()).getChatMessage(uuid);

                    // A fake reply also counts as delivery, so the send timer is cancelled just as
                    // for "ack".
                    mMessageTimeout.stopTimer(data.uuid);

                    Message msgData = Message.obtain();
                    msgData.what = 8;
                    msgData.obj = data;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("connect")) {
                    // From here down, the raw payload string is passed through unchanged and the
                    // Handler parses it.
                    Message msgData = Message.obtain();
                    msgData.what = 3;
                    msgData.obj = msg;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("writing")) {
                    Message msgData = Message.obtain();
                    msgData.what = 4;
                    msgData.obj = msg;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("block") || protocol.equals("fblock")) {
                    Message msgData = Message.obtain();
                    msgData.what = 5;
                    msgData.obj = msg;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("delete")) {
                    Message msgData = Message.obtain();
                    msgData.what = 6;
                    msgData.obj = msg;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("login")) {
                    // Carries no payload. The Handler's code-7 branch reacts by clearing the
                    // session and calling requestLogin.
                    Message msgData = Message.obtain();
                    msgData.what = 7;
                    msgData.setTarget(messageHandler);
                    msgData.sendToTarget();
                } else if (protocol.equals("image.progress")) {
                    try {
                        JSONObject progressObject = new JSONObject(msg);
                        String uuid = progressObject.getString("uuid");
                        int progress = progressObject.getInt("progress");

                        // Upload progress shows the transfer is alive, so the send timeout is
                        // cancelled once the first progress report arrives.
                        mMessageTimeout.stopTimer(uuid);

                        // Progress is applied from the binder thread, not through the Handler.
                        ChatProgressManager.getInstance().updateProgressData(uuid, progress);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (protocol.equals("image.fail")) {
                    try {
                        JSONObject progressObject = new JSONObject(msg);
                        String uuid = progressObject.getString("uuid");

                        Message msgData = Message.obtain();
                        // Code 100 is also what MessageTimerTask posts, so an upload failure and a
                        // send timeout reach onHandleMessage the same way.
                        msgData.what = 100;
                        msgData.obj = uuid;
                        msgData.setTarget(messageHandler);
                        msgData.sendToTarget();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (protocol.equals("change")) {
                    try {

                        JSONObject changedUserObject = new JSONObject(msg);

                        // The parsed JSONObject is passed on, not the raw string. A payload that
                        // does not parse is dropped after logging.
                        Message msgData = Message.obtain();
                        msgData.obj = changedUserObject;
                        msgData.what = 11;
                        msgData.setTarget(messageHandler);
                        msgData.sendToTarget();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * On connect, the activity callback is registered at once so no protocol events are missed. If
     * registration throws, mService is reset to null so the send methods treat the service as
     * unavailable.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DebugUtils.log("ServiceConnection : onServiceConnected");
            mService = ISocketService.Stub.asInterface(service);
            try {
                mService.registerCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
                mService = null;
            } catch (NullPointerException e) {
                e.printStackTrace();
                mService = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    /**
     * The flag is cleared under the lock so that the next loginService call sends a full "login"
     * instead of "login.info". checkSession is called afterwards, outside the lock.
     */
    public void requestLogin() {
        synchronized (mRequestLock) {
            mRequestLogin = false;
        }

        SessionManager.getInstance().checkSession();
    }

    //로그인 정보를 서비스로 전송한다.
    protected boolean loginService() {
        boolean retval = true;
        if (TextUtils.isEmpty(Conf.getUserAuth()) || TextUtils.isEmpty(Conf.getUserID())) {
            retval = false;
        } else {
            try {
                // The flag test, the send and the flag update all happen under the lock, so a
                // concurrent requestLogin or stopService cannot interleave with them.
                synchronized (mRequestLock) {
                    JSONObject data = new JSONObject();
                    data.put("authKey", Conf.getUserAuth());
                    data.put("id", Conf.getUserID());
                    data.put("serverURI", Conf.getServerUri());
                    //로그인정보를 전송하지 않았다면 로그인 정보를 전송하고 만약 보냈다면 해당 데이터만 업데이트 한다.
                    if (!mRequestLogin) {
                        if (mService != null) {
                            mService.sendMessage("login", data.toString());
                            mRequestLogin = true;
                        }
                    } else {
                        if (mService != null) {
                            mService.sendMessage("login.info", data.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                retval = false;
            }
        }

        return retval;
    }

    /**
     * Called when the incoming user is new to Conf. It wipes preferences, the chat DB, sellers and
     * rooms. tp_bot_version is written after prefs.clear(); written earlier, it would be erased.
     */
    private void clearData() {
        PrefUtils prefUtils = new PrefUtils(getApplicationContext());
        prefUtils.clear();
        DBManager.getInstance(getApplicationContext()).drop();
        SellerManager.getInstance(getApplicationContext()).remove();
        RoomManager.getInstance(getApplicationContext()).init();
        prefUtils.setValue("tp_bot_version", Conf.BOT_VERSION.intValue());
    }

    /**
     * A new intent is parsed as a fresh launch (saved = false), so the user check and clearData
     * can run again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initBundle(intent.getExtras(), false);
    }

    //저장된 번들에서 화면 및 사용자 정보를 복원한다.
    protected boolean initSavedInstanceBundle(Bundle bundle) {
        boolean retval = false;
        if (bundle != null) {
            mRoomID = bundle.getString("roomNo");
            mEventNo = bundle.getInt("eventNo");
            mPart = bundle.getString("part");
            mSeller = bundle.getString("seller");
            mConciergeNew = bundle.getString("conciergeNew");
            mDisplayView = StringUtils.getBundleString(bundle, "displayViewMode", mDisplayView);
            mViewMode = StringUtils.getBundleString(bundle, "viewMode", "");

            String type = StringUtils.getBundleString(bundle, "appId", "");
            String user = StringUtils.getBundleString(bundle, "userNo", "");

            String webUrl = bundle.getString("webUrl");
            HashMap<String, String> actionMap = (HashMap<String, String>) bundle.getSerializable("actionMap");
            Conf.setUserType(type);
            Conf.setUserID(user);
            Conf.setEncryptKey(user);
            Conf.setActionMap(actionMap);
            Conf.setWebUrl(webUrl);

            retval = true;
        }
        return retval;
    }

    /**
     * Returns false when the bundle is null or holds no TocData, and onCreate then shows initFail.
     * A fresh launch reads the parcelable under "back_data" if that key exists, otherwise under
     * "data".
     */
    protected boolean initBundle(Bundle bundle, boolean saved) {
        boolean retval = false;

        if (bundle != null) {
            if (saved) {
                retval = initSavedInstanceBundle(bundle);
            } else {
                String contextName = "data";
                if (bundle.containsKey("back_data")) {
                    contextName = "back_data";
                }

                TocData tocResult = bundle.getParcelable(contextName);

                if (tocResult != null) {
                    String userNo = tocResult.getUserNo();
                    // Example: appId "04" with userNo "123" checks "-123" in Conf.isNew. The
                    // fields set below still take the unprefixed getUserNo().
                    if (tocResult.getAppId().equals("04")) {
                        userNo = String.format("-%s", userNo);
                    }

                    // clearData runs before the bot migration check and before the Conf setters
                    // below, so the new user's values are written after the wipe.
                    if (Conf.isNew(userNo, tocResult.getAppId())) {
                        clearData();
                    }

                    Conf.checkIfNeedBotMigration();

                    Conf.setUserType(tocResult.getAppId());
                    Conf.setActionMap(tocResult.getActionMap());
                    Conf.setWebUrl(tocResult.getWebUrl());


                    // Later assignments win. A concierge tab gives 3, but an event number or a
                    // seller user turns it back to 0.
                    if (tocResult.getTabName().equals("concierge")) {
                        Conf.setTab(3);
                    }

                    if(tocResult.hasEventNo()){
                        Conf.setTab(0);
                    }

                    if(Conf.isSeller()){
                        Conf.setTab(0);
                    }


                    // The room ID may carry a part prefix, which is split off. Example: "SB123"
                    // gives part "SB" and room "123", and "OB45" gives "OB" and "45". Without a
                    // known letter, the part from TocData (or "SB" when it is empty) is what gets
                    // stripped from the ID.
                    if (tocResult.getViewType().equals("chat")) {
                        String newRoomID = tocResult.getRoomId();
                        String newPart = "SB";
                        if (TextUtils.isEmpty(tocResult.getPart())) {
                            newPart = "SB";
                        } else {
                            newPart = tocResult.getPart();
                        }

                        // The order matters: "SB" and "OB" both contain "B", and "OB" contains
                        // "O", so the two-letter forms must be tested first.
                        if (newRoomID.contains("SB")) {
                            newPart = "SB";
                        } else if (newRoomID.contains("OB")) {
                            newPart = "OB";
                        } else if (newRoomID.contains("B")) {
                            newPart = "B";
                        } else if (newRoomID.contains("G")) {
                            newPart = "G";
                        } else if (newRoomID.contains("O")) {
                            newPart = "O";
                        }
                        tocResult.setRoomId(newRoomID.replace(newPart, ""));

                        // A part already present in TocData is kept; the derived part is used only
                        // when none was given.
                        if (!tocResult.hasPart()) {
                            tocResult.setPart(newPart);
                        }
                    }

                    //상담사가 자기 자신과 채팅 요청이 들어오면 방 목록 화면으로 보낸다.
                    if (Conf.isSellerOperator(tocResult.getPart()) && tocResult.getSeller().equals(tocResult.getUserNo())) {
                        tocResult.setRoomId("");
                        tocResult.setViewType("room");
                    }

                    // mViewMode is taken before the back_data override below, so it keeps the
                    // requested type while mDisplayView may become "chat".
                    mViewMode = Conf.setViewType(tocResult.getViewType());

                    // When returning to the room list with a room remembered in Conf, that chat is
                    // reopened instead. Conf's room and part are then cleared so the memory is
                    // used only once.
                    if (contextName.equals("back_data") && Conf.hasRoomId() && tocResult.getViewType().equals("room")) {
                        tocResult.setViewType("chat");
                        tocResult.setRoomId(Conf.getRoomId());
                        tocResult.setPart(Conf.getPart());
                    }

                    Conf.setRoomId("");
                    Conf.setPart("");

                    mDisplayView = tocResult.getViewType();
                    mRoomID = tocResult.getRoomId();
                    mEventNo = tocResult.getEventNo();
                    mPart = tocResult.getPart();
                    mSeller = tocResult.getSeller();
                    mConciergeNew = tocResult.getConciergeNew();
                    mProductParcel = tocResult.getProdData();
                    mAppID = tocResult.getAppId();
                    mUserNo = tocResult.getUserNo();
                    mUseChatbot = tocResult.getUseChatbot();

                    retval = true;
                }
            }
        }
        return retval;
    }

    /**
     * Shown when bundle parsing fails. Pressing OK dismisses the dialog and finishes the activity,
     * so the half-initialized screen is never used.
     */
    private void initFail() {
        final DialogWindow dialogWindow = DialogWindow.newInstance(0, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
        dialogWindow.addMenuText(getString(R.string.tp_init_bundle_fail_text));
        dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
            @Override
            public void onClicked(DialogWindow.E_CLICK_EVENT e_click_event, DialogWindow.E_CHECK_STATE e_check_state) {
                dialogWindow.dismiss();
                finish();
            }
        });
        dialogWindow.show(getSupportFragmentManager(), "alert");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("viewMode", mViewMode);
        outState.putString("displayViewMode", mDisplayView);
        outState.putString("roomNo", mRoomID);
        outState.putInt("eventNo", mEventNo);
        outState.putString("part", mPart);
        outState.putString("conciergeNew", mConciergeNew);
        outState.putString("seller", mSeller);
        outState.putString("appId", Conf.getUserType());
        outState.putString("userNo", Conf.getUserID());
        outState.putSerializable("actionMap", Conf.getActionMap());
        outState.putString("webUrl", Conf.getWebUrl());

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Conf gets the application context first, because initBundle and clearData go through Conf
     * and the managers. Bundle parsing happens before super.onCreate, so fields and Conf are set
     * by the time super.onCreate returns to a subclass.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Conf.setMainContext(getApplicationContext());

        boolean createSaved = savedInstanceState != null;
        // A non-null saved state takes priority over the launch intent and is parsed by the
        // restore path.
        Bundle bundleData = createSaved ? savedInstanceState : getIntent().getExtras();

        Boolean initBundle = initBundle(bundleData, createSaved);

        removeContactDataBase();

        super.onCreate(savedInstanceState);

        // The service is started only after parsing succeeds, because startService copies the user
        // ID, type and auth key from Conf into the intent.
        if (!initBundle) {
            initFail();
        } else {
            DBManager.getInstance(getApplicationContext()).migrationChatContent();
            startService();
            loadPreferences();
        }
    }

    /**
     * Deletes the contacts.db file, if present, on every creation.
     */
    private void removeContactDataBase() {
        File dbFile = getDatabasePath("contacts.db");
        if (dbFile != null && dbFile.exists()) {
            dbFile.delete();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    //서비스를 새로 만들기 위해 필요한 파라미터 값을 가지고 서비스와 접속한다.
    protected void startService() {
        Intent socketServiceIntent = new Intent(ServiceActivity.this, SocketService.class);
        socketServiceIntent.setAction(ISocketService.class.getName());
        socketServiceIntent.setPackage("com.skplanet.ec2sdk");
        socketServiceIntent.putExtra("user", Conf.getUserID());
        socketServiceIntent.putExtra("type", Conf.getUserType());
        socketServiceIntent.putExtra("authkey", Conf.getUserAuth());
        socketServiceIntent.putExtra("serverURI", Conf.getServerUri());
        socketServiceIntent.putExtra("nameSpace", Conf.getNamespace());

        startService(socketServiceIntent);
        bindService(socketServiceIntent, mServiceConnection, BIND_AUTO_CREATE);
    }

    //서비스 중지 처리
    protected void stopService() {
        try {
            synchronized (mRequestLock) {
                mRequestLogin = false;
                if (mService != null) {
                    mService.disconnect();
                }
            }

            if (mServiceConnection != null) {
                try {
                    unbindService(mServiceConnection);
                } catch (IllegalArgumentException exception) {
                    exception.printStackTrace();
                }
            }

            Intent socketServiceIntent = new Intent(ServiceActivity.this, SocketService.class);
            stopService(socketServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void setViewType(String viewMode) {
        mDisplayView = viewMode;
    }

    /**
     * True only when the requested view mode is "room"; null or any other value gives false.
     */
    protected Boolean isAddToBackStackAllowed() {
        return (mViewMode != null && mViewMode.equals("room"));
    }

    /**
     * Null or empty gives ROOM_VIEW, "chat" gives CHAT_VIEW and "room" gives ROOM_VIEW. Any other
     * string falls through to NONE_VIEW.
     */
    protected VIEW getViewType(String part) {
        VIEW selectFragment = VIEW.NONE_VIEW;
        if (TextUtils.isEmpty(part)) {
            selectFragment = VIEW.ROOM_VIEW;
        } else {
            switch (part) {
                case "chat": {
                    selectFragment = VIEW.CHAT_VIEW;
                }
                break;
                case "room": {
                    selectFragment = VIEW.ROOM_VIEW;
                }
                break;
            }
        }
        return selectFragment;
    }

    /**
     * Every value other than CHAT_VIEW, including NONE_VIEW, maps to "room".
     */
    protected String getViewMode(VIEW viewType) {
        String viewMode = "room";

        if (viewType == VIEW.CHAT_VIEW) {
            viewMode = "chat";
        }
        return viewMode;
    }

    /**
     * The timer is armed before mService is checked. A message that cannot be sent because the
     * service is null is therefore still marked failed by MessageTimerTask 10 seconds later.
     * Exceptions from building or sending are logged and swallowed.
     */
    private void sendChatMessage(JSONObject jsonMsg) {
        try {
            //"A" 타입이 아닌 메시지는 전송 실패 타이머를 설정한다.
            if (jsonMsg.has("type") && !jsonMsg.getString("type").equals("A") && jsonMsg.has("uuid")) {
                String tempUUID = jsonMsg.getString("uuid");
                if (!TextUtils.isEmpty(tempUUID)) {
                    TimerTaskManager.TASK task = mMessageTimeout.setTimer(tempUUID, new MessageTimerTask(tempUUID));
                    // Timer.schedule takes milliseconds, so 10000 gives ten seconds for an ack
                    // before the message counts as failed.
                    task.getTimer().schedule(task.getTask(), 10000L);
                }
            }

            String msg = jsonMsg.toString();

            if (mService != null) {
                mService.sendMessage("message", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling all timers keeps a pending MessageTimerTask from posting to this activity's
        // Handler after it is destroyed.
        super.onDestroy();
        mMessageTimeout.removeAllTimer();
    }

    @Override
    public void onRoomItemSelected(Room data, String clickViewType) {

    }

    /**
     * The acknowledged message's uuid goes into "content", and the ack gets its own random uuid,
     * so it has its own timer entry unless its type is "A".
     */
    @Override
    public void onSendAckMessage(String part, String uuid, String to, String buddy) {
        try {
            JSONObject json = new JSONObject();
            json.put("writer", Conf.getUserID());
            json.put("room", to);
            json.put("part", part);
            json.put("content", uuid);
            json.put("uuid", CryptoUtils.getRandomUUID());
            json.put("type", MessageType.name(MessageType.ACK));

            sendChatMessage(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The room is taken from the stored Chat for uuid. The content string must be JSON, because it
     * becomes "etc"; a JSONException aborts the send after logging.
     */
    @Override
    public void onSendFakeMessage(String uuid, String content) {
        Chat chat = DBManager.getInstance(getApplicationContext()).getChatMessage(uuid);

        try {
            JSONObject json = new JSONObject();
            json.put("writer", Conf.getUserID());
            json.put("room", chat.roomId);
            json.put("content", uuid);
            json.put("uuid", CryptoUtils.getRandomUUID());
            json.put("type", MessageType.name(MessageType.NEWFAKE));
            JSONObject etc = new JSONObject(content);
            json.put("etc", etc);

            sendChatMessage(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The room is sent as a number parsed from to. "buddy" is added only when the part resolves to
     * buddy_room.
     */
    @Override
    public void onSendTextMessage(String part, String to, String buddy, String content, String uuid) {
        try {
            JSONObject object = new JSONObject();
            object.put("part", part);
            Conf.e_part przPart = Conf.getPart(part);
            object.put("room", Long.parseLong(to));
            if (przPart == Conf.e_part.buddy_room) {
                object.put("buddy", buddy);
            }
            object.put("writer", Conf.getUserID());
            object.put("content", content);
            object.put("uuid", uuid);
            object.put("type", MessageType.name(MessageType.TEXT));
            sendChatMessage(object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * With no service the message is marked failed in the DB at once, without waiting for a
     * timeout. A JSON error also marks it failed. Width and height travel in "etc".
     */
    @Override
    public void onSendImageMessage(String part, String to, String buddy, String filename, String uuid, int width, int height, final CommMainActivity.ChatProgressListener changeStateListener) {
        if (mService == null) {
            DBManager.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.STATE_FAIL);
        } else {
            try {
                JSONObject data = new JSONObject();
                data.put("part", part);
                Conf.e_part roomPart = Conf.getPart(part);
                data.put("room", Long.parseLong(to));
                if (roomPart == Conf.e_part.buddy_room) {
                    data.put("buddy", buddy);
                }
                data.put("filename", filename);
                data.put("type", MessageType.name(MessageType.IMAGE));
                data.put("uuid", uuid);
                data.put("writer", Conf.getUserID());

                JSONObject etc = new JSONObject();
                etc.put("width", width);
                etc.put("height", height);

                data.put("etc", etc);

                sendImageMessage(data);
            } catch (JSONException e) {
                e.printStackTrace();
                DBManager.getInstance(getApplicationContext()).updateChatSendState(uuid, Chat.STATE_FAIL);
            }
        }
    }

    /**
     * Unlike sendChatMessage, the timer is armed only when mService is non-null, and the payload
     * goes out under "image.upload" rather than "message".
     */
    private void sendImageMessage(JSONObject jsonMsg) {
        try {
            if (mService != null) {
                //"A" 타입이 아닌 메시지는 전송 실패 타이머를 설정한다.
                if (jsonMsg.has("type") && !jsonMsg.getString("type").equals("A") && jsonMsg.has("uuid")) {
                    String tempUUID = jsonMsg.getString("uuid");
                    if (!TextUtils.isEmpty(tempUUID)) {
                        TimerTaskManager.TASK task = mMessageTimeout.setTimer(tempUUID, new MessageTimerTask(tempUUID));
                        task.getTimer().schedule(task.getTask(), 10000L);
                    }
                }

                String msg = jsonMsg.toString();
                mService.sendMessage("image.upload", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Here the room is sent as a string, not parsed to a number. The etc string must be valid
     * JSON, or the send is skipped after logging.
     */
    @Override
    public void onSendShareMessage(String part, String to, String buddy, String content, String uuid, String etc) {
        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("room", to);
            data.put("writer", Conf.getUserID());
            Conf.e_part roomPart = Conf.getPart(part);
            if (roomPart == Conf.e_part.buddy_room) {
                data.put("buddy", buddy);
            }
            data.put("content", content);
            data.put("type", MessageType.name(MessageType.SHARE));
            JSONObject etcData = new JSONObject(etc);
            data.put("etc", etcData);

            sendChatMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller supplies the type. When privacy is non-empty, it is sent as its own JSON object
     * and etc is replaced by an empty object. Example: etc "{"a":1}" with privacy "{"p":1}" sends
     * etc {} plus privacy {"p":1}. Without privacy, an empty etc also gives {}.
     */
    @Override
    public void onSendStructuredMessageV2(String part, String to, String content, String uuid, String etc, String privacy, String type) {

        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("room", Long.parseLong(to));
            data.put("uuid", uuid);
            data.put("writer", Conf.getUserID());
            data.put("content", content);
            data.put("type", type);

            JSONObject etcJSONObject;
            if(TextUtils.isEmpty(privacy) && !TextUtils.isEmpty(etc)){
                etcJSONObject = new JSONObject(etc);
            }
            else {
                etcJSONObject = new JSONObject();
            }
            data.put("etc", etcJSONObject);

            if(!TextUtils.isEmpty(privacy)){
                JSONObject privacyJSONObject = (!TextUtils.isEmpty(privacy) ? new JSONObject(privacy) : new JSONObject());
                data.put("privacy", privacyJSONObject);
            }

            sendChatMessage(data);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content argument is parsed into "etc", while the "content" field is always the literal
     * "group_join".
     */
    @Override
    public void onSendInviteMessage(String part, String to, String uuid, String content) {
        JSONObject data = new JSONObject();
        try {
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("room", to);
            data.put("writer", Conf.getUserID());
            data.put("type", MessageType.name(MessageType.INVITE));
            data.put("content", "group_join");

            JSONObject etc = new JSONObject(content);
            data.put("etc", etc);

            sendChatMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The uuid is generated here, so callers have no handle on this message's timer or DB row.
     */
    @Override
    public void onSendExitMessage(String part, String to) {
        JSONObject data = new JSONObject();
        try {
            data.put("part", part);
            data.put("uuid", CryptoUtils.getRandomUUID());
            data.put("room", to);
            data.put("writer", Conf.getUserID());
            data.put("type", MessageType.name(MessageType.EXIT));
            data.put("content", "group_exit");

            sendChatMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The content text comes from Chat.getContent(PRODUCT), and the product id, name, thumbnail
     * and price are placed in "etc".
     */
    @Override
    public void onSendProductMessage(String part, String to, String product_name, String uuid, String product_id, String ThumbUrl, String price){

        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("writer", Conf.getUserID());
            data.put("room", Long.parseLong(to));
            data.put("content", Chat.getContent(MessageType.PRODUCT));
            data.put("type", MessageType.name(MessageType.PRODUCT));

            JSONObject etc = new JSONObject();
            etc.put("prod_id", product_id);
            etc.put("prod_name", product_name);
            etc.put("prod_thumb", ThumbUrl);
            etc.put("prod_price", price);

            data.put("etc", etc);

            sendChatMessage(data);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * Same etc layout as onSendProductMessage, but the content is the recommendation text and
     * "buddy" is added for buddy_room parts.
     */
    @Override
    public void onSendRecomProductMessage(String part, String to, String buddy, String content, String uuid, String product_id, String productPrice,
                                          String productMobileThumbUrl, String productName, String productRecomMessage){

        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("writer", Conf.getUserID());
            Conf.e_part przPart = Conf.getPart(part);
            data.put("room", Long.parseLong(to));
            if (przPart == Conf.e_part.buddy_room) {
                data.put("buddy", buddy);
            }
            data.put("content", productRecomMessage);
            data.put("type", MessageType.name(MessageType.RECOM_PRODUCT));

            JSONObject etc = new JSONObject();
            etc.put("prod_id", product_id);
            etc.put("prod_name", productName);
            etc.put("prod_thumb", productMobileThumbUrl);
            etc.put("prod_price", productPrice);

            data.put("etc", etc);

            sendChatMessage(data);
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * The room is sent as a string, and the etc string must parse as JSON, or nothing is sent.
     */
    @Override
    public void onSendCouponMessage(String part, String to, String content, String uuid, String etc){

        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("writer", Conf.getUserID());
            data.put("room", to);
            data.put("content", content);
            data.put("type", MessageType.name(MessageType.COUPON));

            JSONObject etcData = new JSONObject(etc);
            data.put("etc", etcData);

            sendChatMessage(data);
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * The content text is fixed by Chat.getContent(ORDER). The caller's etc JSON carries the order
     * details.
     */
    @Override
    public void onSendOrderMessage(String part, String to, String buddy, String content, String uuid, String etc) {
        try {
            JSONObject data = new JSONObject();
            data.put("part", part);
            data.put("uuid", uuid);
            data.put("writer", Conf.getUserID());
            Conf.e_part przPart = Conf.getPart(part);
            data.put("room", Long.parseLong(to));
            if (przPart == Conf.e_part.buddy_room) {
                data.put("buddy", buddy);
            }
            data.put("content", Chat.getContent(MessageType.ORDER));
            data.put("type", MessageType.name(MessageType.ORDER));


            JSONObject etcData = new JSONObject(etc);
            data.put("etc", etcData);

            sendChatMessage(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFragmentBackPressed() {
        onBackPressed();
    }

    /**
     * Sends "image.cancel" when the service exists. The image is then marked failed in every case,
     * including a null service and a RemoteException.
     */
    @Override
    public void onCancelImageMessage(String imageUUID) {
        JSONObject cmd = new JSONObject();

        try {
            cmd.put("type", MessageType.name(MessageType.IMAGE));
            cmd.put("uuid", imageUUID);
        } catch (JSONException e) {
            e.printStackTrace();
            DBManager.getInstance(getApplicationContext()).updateChatSendState(imageUUID, Chat.STATE_FAIL);
            return;
        }

        String msg = cmd.toString();
        try {
            if (mService != null) {
                mService.sendMessage("image.cancel", msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        DBManager.getInstance(getApplicationContext()).updateChatSendState(imageUUID, Chat.STATE_FAIL);
    }

    /**
     * Runs on the TimerTaskManager's timer thread. It marks the chat failed, posts code 100 to the
     * Handler, and finally removes its own entry from mMessageTimeout.
     */
    class MessageTimerTask extends TimerTask {
        private String uuid;

        MessageTimerTask(String uuid) {
            this.uuid = uuid;
        }

        @Override
        public void run() {
            DBManager.getInstance(getApplicationContext()).updateChatSendState(this.uuid, Chat.STATE_FAIL);

            Message msgData = Message.obtain();
            msgData.what = 100;
            msgData.obj = uuid;
            msgData.setTarget(messageHandler);
            msgData.sendToTarget();

            mMessageTimeout.stopTimer(uuid);
        }
    }

    /**
     * Seeds db_version with 14 when the stored value is 0 or absent (0 is the read default).
     * auto_sync is set to true only when the key has never been stored, so a user's false is kept.
     */
    private void loadPreferences() {
        PrefUtils prefUtils = new PrefUtils(getApplicationContext());
        int dbVersion = prefUtils.getIntValue("db_version", 0);
        if (dbVersion == 0) {
            prefUtils.setValue("db_version", 14);
        }

        if (!prefUtils.isContainValue("auto_sync")) {
            prefUtils.setValue("auto_sync", true);
        }
    }

    /**
     * These fields are written out by onSaveInstanceState, so values set here survive activity
     * recreation.
     */
    public void setRoomID(String id) {
        mRoomID = id;
    }

    public void setPart(String newPart) {
        mPart = newPart;
    }

}
