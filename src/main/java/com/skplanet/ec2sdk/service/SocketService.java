/*
 * Keeps a socket.io connection to a chat server alive for bound clients, stores incoming chat
 * traffic in the local database and reports every event back as an (operation, message) string
 * pair. Clients reach it through the ISocketService binder: sendMessage routes outgoing JSON into
 * MessageQueue or ImageQueue, and those messages use the same what codes (101, 102) that mHandler
 * acts on by emitting on the socket. On connect the service sends a login control packet, and the
 * server's login reply calls setConnectedStatus(true), which marks the message queue as logged in.
 * A control reply with state 404 chooses a new server from the user-ID hash and reconnects, and
 * 403 or a connection error asks clients to log in again. Connection settings come from the start
 * intent or from a "login" operation, and startSocket needs mServerURI to be set first.
 */
package com.skplanet.ec2sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.db.DBManager;
import io.socket.emitter.Emitter;
import io.socket.client.IO;
import io.socket.client.Socket;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.net.URISyntaxException;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocketService extends Service {
    private Socket mSocket;
    private MessageQueue mMessageManager = null;
    private ImageQueue mImageManager = null;

    private Boolean mConnected = false;

    private String mAuthKey, mUserID;
    private String mServerURI;
    private String mNameSpace;

    /**
     * Static, so it is shared by every instance of the service; the shown code only writes it,
     * resetting it to 0 each time a login completes.
     */
    private static volatile int mRetryCount = 0;

    /**
     * Passes the login state on to the outgoing message queue, which is null-checked because the
     * queues are created in the constructor. Called with true only from the login control reply,
     * and with false on disconnect, on connect errors and before every socket restart.
     */
    public void setConnectedStatus(Boolean connected) {
        if (mMessageManager != null) {
            mMessageManager.setLoginComplete(connected);
        }
        if (connected) {
            mRetryCount = 0;
        }
    }

    /*
     * ====================================================================
     * socket emitter
     * ---------
     */

    private Emitter.Listener onMessage = new Emitter.Listener() {

        // Handles "message" events whose payload is a JSONObject with an int state; only state 200
        // is acted on. A "res" body is chat traffic that is saved or matched to an existing row,
        // and a "relay" body is always inserted as a new message.
        @Override
        public void call(Object... args) {
            // Any exception, such as a missing key, a wrong cast or a null insert result, is
            // printed and swallowed, so a malformed packet produces no callback and does not end
            // the listener.
            try {
                // Message 수신
                DebugUtils.log("recv message :" + args[0]);
                JSONObject json = (JSONObject) args[0];
                int state = json.getInt("state");
                if (state == 200) {
                    // 접속 성공
                    if (json.has("res") == true) {
                        JSONObject object = json.getJSONObject("res");
                        if (object != null) {

                            // Routes to the first branch when a part is present, is not "SB", and
                            // is not "O" while the app runs as seller. Everything else, including
                            // packets with no part, "SB", or a seller receiving "O", takes the bot
                            // branch below.
                            if (object.has("part") == true && !object.getString("part").equals("SB")
                                    && (!Conf.isSeller() || !object.getString("part").equals("O"))) {
                                // seller bot sender가 아닌 메시지인 경우
                                String part = object.getString("part");
                                // In this branch only a buyer (Conf.isSeller() false) stores
                                // anything, so a seller receiving for example part "B" gets no DB
                                // write and no callback.
                                if (!TextUtils.isEmpty(part) && isPermitPart(part)) {

                                    if (!Conf.isSeller()) {
                                        long lId = DBManager.getInstance(getApplicationContext()).updateAckChatMessage(object, mUserID);
                                        // A negative id from updateAckChatMessage means no stored
                                        // row was updated, so the packet is inserted as a new
                                        // message; a non-negative id is the row that was updated.
                                        if (lId < 0) {
                                            // Insert Message
                                            Chat message = DBManager.getInstance(getApplicationContext()).insertChatMessage(object, mUserID, true);
                                            if (message != null && message.rowID != null) {
                                                // The callback kind depends on the type: FAKE and
                                                // NEWFAKE send "fake" with the row id, any other
                                                // non-ACK type sends "message" with the row id, and
                                                // ACK sends "new_ack" carrying the whole JSON.
                                                if (object.getString("type").equals(MessageType.name(MessageType.FAKE)) ||
                                                        object.getString("type").equals(MessageType.name(MessageType.NEWFAKE))) {
                                                    // fake msg 수신
                                                    sendMessageCallback("fake", String.valueOf(message.rowID));
                                                } else if (!message.type.equals(MessageType.name(MessageType.ACK))) {
                                                    // 일반 message 수신
                                                    sendMessageCallback("message", String.valueOf(message.rowID));
                                                } else {
                                                    // ack 수신
                                                    sendMessageCallback("new_ack", object.toString());
                                                }
                                            }
                                        } else {
                                            // ack 아닐 경우
                                            String type = "";
                                            if (object.has("type")) {
                                                type = object.getString("type");
                                            }
                                            // Only a matched non-ACK message refreshes the room's
                                            // last content, read back from the DB by lId;
                                            // MessageType.from is reached only when the type
                                            // string is not empty.
                                            if (!TextUtils.isEmpty(type) && !MessageType.from(type).equals(MessageType.ACK)) {
                                                RoomManager.getInstance(getApplicationContext()).updateLastContent(DBManager.getInstance().getChatMessage(lId));
                                            }
                                            // Update Message sent status
                                            if (object.getString("type").equals(MessageType.name(MessageType.ACK))) {
                                                sendMessageCallback("new_ack", object.toString());
                                            } else {
                                                sendMessageCallback("ack", String.valueOf(lId));
                                            }
                                        }
                                    }
                                }
                                // bot은 기존 방식대로
                            } else {
                                // Bot 메시지 or like 메시지는 여기를 타야함
                                long lId = DBManager.getInstance(getApplicationContext()).updateAckChatMessage(object, mUserID);

                                // Same update-or-insert split as the buyer branch, but without the
                                // seller check and without a null check on the inserted message.
                                if (lId < 0) {
                                    // 일반 message 수신
                                    Chat message = DBManager.getInstance(getApplicationContext()).insertChatMessage(object, mUserID, true);
                                    if (MessageType.from(message.type).equals(MessageType.FAKE) ||
                                            MessageType.from(message.type).equals(MessageType.NEWFAKE)) {
                                        // fake msg 수신
                                        sendMessageCallback("fake", String.valueOf(message.rowID));
                                    } else if (!MessageType.from(message.type).equals(MessageType.ACK)) {
                                        sendMessageCallback("message", String.valueOf(message.rowID));
                                    } else {
                                        // ack
                                        sendMessageCallback("ack", String.valueOf(message.rowID));
                                    }
                                } else {
                                    // ack 수신
                                    // Update Message sent status
                                    if (object.getString("type").equals(MessageType.name(MessageType.ACK))) {
                                        sendMessageCallback("new_ack", object.toString());
                                    } else {
                                        sendMessageCallback("ack", String.valueOf(lId));
                                    }
                                }
                            }

                        }
                    } else if (json.has("relay") == true) {
                        // Relay messages skip the ack match and are always inserted, with false as
                        // the third insert argument instead of true.
                        JSONObject object = json.getJSONObject("relay");
                        if (object != null) {
                            // Relay 메시지
                            Chat message = DBManager.getInstance(getApplicationContext()).insertChatMessage(object, mUserID, false);
                            sendMessageCallback("message", String.valueOf(message.rowID));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    private Emitter.Listener onControl = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            DebugUtils.log("recv control :" + args[0]);
            try {
                // Only JSONException is caught in this listener, so the cast of args[0] must
                // succeed.
                JSONObject object = (JSONObject) args[0];
                int state = object.getInt("state");
                if (state == 200) { // 접속 성공
                    if (object.has("res") == true) {
                        object = object.getJSONObject("res");

                        String control = object.getString("control");
                        // A login reply that carries "content" completes the login: it resets the
                        // retry count, marks the queue as logged in and tells clients
                        // "login_complete".
                        if (control.equals("login")) {
                            if (object.has("content") == true) {
                                // login complete
                                String content = object.getString("content");
                                setConnectedStatus(true);
                                sendMessageCallback("connect", "login_complete");
                            }
                            // Each server-list entry is read field by field here, and a missing
                            // key throws JSONException, which ends the handling of this packet.
                            if (object.has("serverlist") == true) {
                                JSONArray serverlist = object.getJSONArray("serverlist");
                                for (int i = 0; i < serverlist.length(); i++) {
                                    JSONObject info = serverlist.getJSONObject(i);
                                    String host = info.getString("host");
                                    String port = info.getString("port");
                                    String rule = info.getString("rule");
                                    String chksum = info.getString("chksum");
                                }
                            }
                        } else if (control.equals("join")) {
                            // Forwards the joined room number as its decimal string, for example
                            // room_no 12 becomes "12".
                            if (object.has("room_no")) {
                                Integer roomNo = object.getInt("room_no");
                                sendMessageCallback("join", String.valueOf(roomNo));
                                DebugUtils.log("sendMessageCallback join " + roomNo);
                            }
                        } else if (control.equals("modify")) {
                            // Reads ext.state and room_no for the log only; no callback is sent
                            // for "modify".
                            if (object.has("ext")) {
                                JSONObject ext = object.getJSONObject("ext");
                                if (ext.has("state")) {
                                    String state1 = ext.getString("state");
                                    Integer roomNo = object.getInt("room_no");
                                    DebugUtils.log("sendMessageCallback modify : " + state1 + "-" + roomNo);
                                }
                            }
                        } else if (control.equals("writing")) {
                            if (object.has("content")) {
                                sendMessageCallback(control, object.toString());
                                DebugUtils.log("sendMessageCallback writing : " + object.toString());
                            }
                        } else if (control.equals("block")) {
                            // The room's block state is written through RoomManager before clients
                            // are told, so a client that reacts to the callback reads the updated
                            // room.
                            if (object.has("content")) {
                                DebugUtils.log("updateBlockRoom");
                                RoomManager.getInstance(getApplicationContext()).updateBlockRoom(object);
                                sendMessageCallback(control, object.toString());
                                DebugUtils.log("sendMessageCallback block : " + object.toString());
                            }
                        } else if (control.equals("delete")) {
                            if (object.has("content")) {
                                DebugUtils.log("updateDeleteRoom");
                                // The room is removed locally only when the writer is the current
                                // user; clients get the "delete" callback in both cases.
                                if (Conf.getUserID().equals(object.getString("writer")))
                                    RoomManager.getInstance(getApplicationContext()).remove(object);
                                sendMessageCallback(control, object.toString());
                                DebugUtils.log("sendMessageCallback delete : " + object.toString());
                            }
                        } else if (control.equals("change")) {
                            // "change" has no content check and always forwards the whole res
                            // object.
                            DebugUtils.log("updateChangeRoom");
                            sendMessageCallback(control, object.toString());
                            DebugUtils.log("sendMessageCallback change : " + object.toString());
                        }
                    }
                } else if (state == 404) {
                    // 재접속 필요
                    // 변경할 서버 정보 입력
                    object = object.getJSONObject("res");
                    // The relay list is rebuilt when none exists yet or when the server sends a
                    // new one; otherwise the stored list is kept and no reconnect happens.
                    if (mRelayServerList == null || object.has("serverlist")) {
                        mRelayServerList = new LinkedList<>();

                        if (object.has("serverlist")) {
                            JSONArray serverlist = object.getJSONArray("serverlist");
                            RelayServerInfo serverInfo = null;
                            for (int i = 0; i < serverlist.length(); i++) {
                                JSONObject info = serverlist.getJSONObject(i);
                                serverInfo = new RelayServerInfo();

                                serverInfo.host = info.getString("host");
                                serverInfo.port = info.getString("port");
                                serverInfo.rule = info.getString("rule");
                                serverInfo.chksum = info.getString("chksum");
                                serverInfo.ssl = info.getBoolean("ssl");
                                mRelayServerList.add(serverInfo);

                                // Rule
                                // 사용자 ID 해시로 0~99 구간 값 산출
                                String hashUsn = StringUtils.md5(mUserID);
                                // Maps the user to a bucket from 0 to 99: the last four hex digits
                                // of the MD5 of mUserID are taken as a number modulo 100, so a
                                // hash ending in "00ff" gives 255 % 100 = 55.
                                Long lHexUsn = StringUtils.getHexToDec(hashUsn.substring(hashUsn.length() - 4, hashUsn.length())) % 100L;

                                // A rule must be "low-high" with both bounds inclusive, so "50-59"
                                // matches bucket 55; any other form is skipped, and a non-numeric
                                // bound throws NumberFormatException, which this listener does not
                                // catch.
                                String[] ruleOp = serverInfo.rule.split("-");
                                // 적용될 서버 찾기
                                if (ruleOp.length == 2
                                        && Long.valueOf(ruleOp[0]) <= lHexUsn
                                        && Long.valueOf(ruleOp[1]) >= lHexUsn) {

                                    String serverUri = String.format("%s://%s:%s/%s",
                                            serverInfo.ssl ? "https" : "http",
                                            serverInfo.host,
                                            serverInfo.port,
                                            mNameSpace);

                                    DebugUtils.log(String.format("ec2 server requestRetry: %s", serverUri));

                                    mServerURI = serverUri;
                                    // 재접속
                                    stopSocket();
                                    startSocket();
                                    // Stops at the first server whose rule matches, so entries
                                    // after it are never added to mRelayServerList; if none match,
                                    // the list holds every server and no reconnect happens.
                                    return;
                                }
                            }
                        }
                    }

                } else if (state == 403) {
                    // 권한 없음. 로그인 재시도
                    // 저장된 로그인 정보로 재시도
                    sendMessageCallback("login", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Relay servers from the last 404 reply, created lazily in onControl and replaced whenever a
     * new server list arrives.
     */
    private LinkedList<RelayServerInfo> mRelayServerList;

    /**
     * One relay server entry: host and port are kept as strings for the URI, rule is the
     * "low-high" bucket range, and ssl selects https over http.
     */
    class RelayServerInfo {
        public String host;
        public String port;
        public String rule;
        public String chksum;
        public boolean ssl;
    }

    private Emitter.Listener onConnectSuccess = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
        }
    };

    /**
     * Registered on "disconnect" together with onDisconnect, so a disconnect clears the login
     * state twice, but only onDisconnect notifies clients.
     */
    private Emitter.Listener onConnectError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            DebugUtils.log("onConnectError(ec2)");
            setConnectedStatus(false);
        }

    };

    private Emitter.Listener onError = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            DebugUtils.log("onConnectError(node) : " + args[0].toString());

            // Clients first get "connect" "false" and then "login" with an empty message, the same
            // request for new credentials that a 403 reply sends.
            setConnectedStatus(false);
            sendMessageCallback("connect", "false");

            try {
                Throwable e = (Throwable) args[0];
                if (e != null) {
                    String errMsg = e.getMessage();
                    switch (errMsg) {
                        case "xhr poll error":
                            break;
                        case "websocket error":
                            break;
                    }

                }
            } catch (Exception e1) {
            }
            // 로그인 정보 재전달
            sendMessageCallback("login", "");

        }

    };

    private Emitter.Listener onSocketError = new Emitter.Listener() {
        // Socket 동작 에러
        @Override
        public void call(Object... args) {
            DebugUtils.log("onSocketError : ");
        }
    };

    /**
     * Runs on every successful connect, so each reconnect also sends a new login packet.
     */
    private Emitter.Listener onConnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {
            DebugUtils.log("onConnectSuccess(node)");
            sendMessageCallback("connect", "true");

            // login 시도
            startLogin();
        }

    };

    private Emitter.Listener onDisconnect = new Emitter.Listener() {

        @Override
        public void call(Object... args) {

            DebugUtils.log("onDisconnect(node)");
            setConnectedStatus(false);
            sendMessageCallback("connect", "false");
        }

    };

    /*
     * --------------------
     * socket emitter
     * ====================================================================
     */
    private Handler mHandler = new Handler() {

        // Created with the no-argument constructor, this Handler uses the looper of the thread
        // that constructs the service, so socket emits, stopSelf and the callbacks below run
        // there.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject obj = null;
            switch (msg.what) {
                case 101:
                    // message protocol 송신
                    obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        // mSocket is null until startSocket has run once, and the catch stops a
                        // message queued before that from crashing the handler; the message is
                        // then dropped.
                        try {
                            mSocket.emit("message", obj);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        DebugUtils.log("sendMessage protocol : " + obj.toString());
                    }
                    break;
                case 102:
                    // control protocol 송신
                    obj = (JSONObject) msg.obj;
                    if (obj != null) {
                        try {
                            mSocket.emit("control", obj);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 207:
                    // Stops the service itself, which leads to onDestroy and its teardown.
                    stopSelf();
                    break;
                case 208:
                    mMessageManager.stopThread();
                    break;
                // Progress only forwards the upload's uuid string; a null obj sends nothing.
                case 103:
                    // 이미지 업로드 progress
                    String uuid = (String) msg.obj;
                    if (uuid != null) {
                        //progress broadcast
                        sendMessageCallback("image.progress", uuid);
                    }
                    break;
                case 104:
                    // 이미지 업로드 fail
                    String result = (String) msg.obj;
                    if (result != null) {
                        try {
                            JSONObject obj2 = new JSONObject(result);
                            String uuid2 = obj2.getString("uuid");
                            // Marks the failed upload's row as STATE_FAIL by the uuid inside the
                            // result JSON before clients are told.
                            DBManager.getInstance(getApplicationContext()).updateChatSendState(uuid2, Chat.STATE_FAIL);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The raw result string is broadcast even when it could not be parsed, so
                        // clients still get "image.fail".
                        sendMessageCallback("image.fail", result);
                    }
                    break;
            }
        }
    };

    /*
     * ===========================
     * Called by Activity
     * ---------------------------
     */
    private final ISocketService.Stub mBinder = new ISocketService.Stub() {

        @Override
        public void unregisterCallback(ISocketServiceCallback cb) throws RemoteException {
            if (cb != null) mCallbacks.unregister(cb);
        }

        @Override
        public void registerCallback(ISocketServiceCallback cb) throws RemoteException {
            // Null callbacks are ignored; RemoteCallbackList also drops a callback whose client
            // process dies.
            if (cb != null) mCallbacks.register(cb);
        }

        @Override
        public void disconnect() throws RemoteException {
            // Stops only the image queue thread, while the socket and the message queue keep
            // running.
            mImageManager.stopThread();
        }

        /*
         * Activity send
         */
        @Override
        public void sendMessage(String operation, final String message) throws RemoteException {
            JSONObject obj = null;
            // The operation names the route: "message" and "control" go to the message queue as
            // what 101 and 102, and the image operations go to the image queue with the same
            // codes. "login" replaces the credentials and restarts the socket, "login.info" only
            // replaces them, and socketStop or socketStart toggle the connection.
            if (operation.equals("message")) {
                if (message != null) {
                    try {
                        obj = new JSONObject(message);
                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = obj;
                        mMessageManager.addQueue(msg);
                        DebugUtils.log("sendMessage protocol : " + obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation.equals("control")) {
                if (message != null) {
                    try {
                        obj = new JSONObject(message);
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = obj;
                        mMessageManager.addQueue(msg);

                        DebugUtils.log("sendControl protocol " + obj.toString());

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } else if (operation.equals("image.upload")) {
                // 이미지 전송 시작(message json 포맷)
                if (message != null) {
                    try {
                        obj = new JSONObject(message);
                        Message msg = Message.obtain();
                        msg.what = 101;
                        msg.obj = obj;
                        mImageManager.addQueue(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation.equals("image.cancel")) {
                // 이미지 전송 중지
                if (message != null) {
                    try {
                        obj = new JSONObject(message);
                        Message msg = Message.obtain();
                        msg.what = 102;
                        msg.obj = obj;
                        mImageManager.addQueue(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation.equals("login")) {
                // 최초 로그인
                if (message != null) {
                    try {
                        obj = new JSONObject(message);
                        // All three keys must be present; if one is missing, JSONException skips
                        // the restart, while any fields assigned before the missing key stay
                        // changed.
                        mAuthKey = obj.getString("authKey");
                        mUserID = obj.getString("id");
                        mServerURI = obj.getString("serverURI");

                        // Stopping first removes the listeners from the old socket before a new
                        // one is created from the updated mServerURI.
                        stopSocket();
                        startSocket();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (operation.equals("login.info")) { // 로그인 정보 업데이트
                // Unlike "login", the new values take effect only at the next startSocket or
                // startLogin.
                try {
                    obj = new JSONObject(message);
                    mAuthKey = obj.getString("authKey");
                    mUserID = obj.getString("id");
                    mServerURI = obj.getString("serverURI");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (operation.equals("socketStop")) { // 소켓 중지
                stopSocket();
            } else if (operation.equals("socketStart")) { // 소켓 시작
                startSocket();
            }
        }

        @Override
        public void connect() throws RemoteException {
        }
    };
    /**
     * Client callbacks that every broadcast reaches; onDestroy kills the list.
     */
    final RemoteCallbackList<ISocketServiceCallback> mCallbacks = new RemoteCallbackList<ISocketServiceCallback>();

    /**
     * Broadcasts one (operation, message) pair to each registered client. The lock keeps listener
     * threads and the handler from nesting beginBroadcast, which RemoteCallbackList does not
     * allow, and finishBroadcast must follow every beginBroadcast.
     */
    private void sendMessageCallback(final String operation, final String message) {
        synchronized (mCallbacks) {
            int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; ++i) {
                try {
                    // A RemoteException from one client is printed, and the loop goes on to the
                    // rest.
                    mCallbacks.getBroadcastItem(i).onMessage(operation, message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }
    }

    /**
     * Accepts exactly five part codes and rejects any other value; the caller has already filtered
     * out "SB" before this check.
     */
    private boolean isPermitPart(String part) {
        return part.equals("SB")
                || part.equals("B")
                || part.equals("G")
                || part.equals("O")
                || part.equals("OB");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /*
     * ---------------------------
     * Called by Activity
     * ===========================
     */
    public SocketService() {
        // mHandler is a field initializer, so it is already built when the constructor body passes
        // it to both queues.
        mMessageManager = new MessageQueue(mHandler);
        mImageManager = new ImageQueue(mHandler);
    }

    /*
     * SocketService 시작
     */
    private void startSocket() {
        try {
            // forceNew gives every call its own connection instead of reusing a cached one, and
            // only the websocket transport is allowed, with no polling fallback.
            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.transports = new String[]{"websocket"};

            // A malformed mServerURI leaves mSocket unchanged and the service unconnected, with no
            // callback to clients.
            mSocket = IO.socket(mServerURI, options);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return;
        }
        // The "connect" and "disconnect" events each get two listeners, and all of them run in
        // order of registration.
        mSocket.on("error", onSocketError);
        mSocket.on("connect_error", onError);
        mSocket.on("connect_timeout", onError);
        mSocket.on("connect", onConnect);
        mSocket.on("disconnect", onDisconnect);

        mSocket.on("connect", onConnectSuccess);
        mSocket.on("disconnect", onConnectError);
        mSocket.on("message", onMessage);
        mSocket.on("control", onControl);

        mSocket.connect();
    }

    private void stopSocket() {
        // The login state is cleared before the old socket goes away, so the message queue no
        // longer counts as logged in.
        setConnectedStatus(false);
        try {
            if (mSocket != null) {
                // The listeners are removed before disconnect, so this deliberate disconnect sends
                // no "connect" "false" callback to clients.
                mSocket.off("error", onSocketError);
                mSocket.off("connect_error", onError);
                mSocket.off("connect_timeout", onError);
                mSocket.off("connect", onConnect);
                mSocket.off("disconnect", onDisconnect);

                mSocket.off("connect", onConnectSuccess);
                mSocket.off("disconnect", onConnectError);
                mSocket.off("message", onMessage);
                mSocket.off("control", onControl);
                mSocket.off("error", onSocketError);
                mSocket.disconnect();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugUtils.log("SocketService start");
        try {
            // A null intent, such as one redelivered after a sticky restart, throws here and the
            // service returns START_NOT_STICKY without starting the queue threads.
            mUserID = intent.getStringExtra("user");
            mAuthKey = intent.getStringExtra("authkey");
            mServerURI = intent.getStringExtra("serverURI");
            mNameSpace = intent.getStringExtra("nameSpace");

            mMessageManager.startThread();
            mImageManager.startThread();
            // Returns the default restart mode of Service; the socket is not opened here but
            // later, by a "login" or "socketStart" operation.
            return super.onStartCommand(intent, flags, startId);
        } catch (Exception e) {
            return START_NOT_STICKY;
        }

    }

    @Override
    public void onDestroy() {
        // Killing the callbacks first means the teardown that follows reaches no client.
        mCallbacks.kill();
        stopSocket();
        mMessageManager.stopThread();
        mImageManager.stopThread();

        super.onDestroy();
        DebugUtils.log("SocketService stop");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only an intent whose action is the ISocketService class name gets the binder; any other
        // action returns null, so that bind fails.
        if (ISocketService.class.getName().equals(intent.getAction())) {
            DebugUtils.log("onBind start");
            return mBinder;
        }
        return null;
    }

    /**
     * Builds the login control packet from the stored authKey and a fresh random uuid; the server
     * answers on "control", where onControl finishes the login.
     */
    private void startLogin() {
        // 로그인 정보를 입력한다.
        JSONObject obj = new JSONObject();
        try {
            obj.put("control", "login");
            obj.put("uuid", CryptoUtils.getRandomUUID());
            obj.put("authkey", mAuthKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sent directly rather than through the message queue, so it goes out right away on
        // connect, before the login state is set.
        mSocket.emit("control", obj);
        DebugUtils.log("send command :" + obj.optString("control"));
    }
}
