/*
 * Fans socket events out to registered receivers: sendEvent calls each SocketEventReceiver in
 * registration order with the same arguments. The shared instance exists only after init, and
 * getInstance returns null before that. putTyping turns a typing notice in JSON into an event with
 * code 4, a room:writer key, the typing flag and the etc object as a string.
 */
package com.skplanet.ec2sdk.manager;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventManager {
    private static EventManager mInstance = null;
    private final List<SocketEventReceiver> mReceivers = new ArrayList<SocketEventReceiver>();

    public synchronized static EventManager getInstance() {
        return mInstance;
    }

    public static void init(Context context) {
        synchronized (EventManager.class) {
            if (mInstance == null) {
                mInstance = new EventManager(context);
            }
        }
    }

    public EventManager(Context context) {
    }

    public void registerReceiver(SocketEventReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.add(receiver);
        }
    }

    public void unRegisterReceiver(SocketEventReceiver receiver) {
        synchronized (mReceivers) {
            mReceivers.remove(receiver);
        }
    }

    public void clear() {
        synchronized (mReceivers) {
            mReceivers.clear();
        }
    }

    public void sendEvent(Object... o) {
        synchronized (mReceivers) {
            // Receivers run while the list lock is held, so they must not register or unregister
            // from inside onSocketEvent.
            for (SocketEventReceiver receiver : mReceivers) {
                receiver.onSocketEvent(o);
            }
        }
    }

    public String getKey(String room, String writer) {
        // For room r1 and writer u9 this gives r1:u9.
        return room + ":" + writer;
    }

    public void putTyping(Object object) {
        try {
            JSONObject jsonObject = new JSONObject(object.toString());
            String room = "";
            String writer = "";
            String content = "";

            // A missing room or writer leaves an empty part, giving keys such as :u9.
            if (jsonObject.has("room")) {
                room = jsonObject.getString("room");
            }

            if (jsonObject.has("writer")) {
                writer = jsonObject.getString("writer");
            }

            if (jsonObject.has("etc")) {
                content = jsonObject.getJSONObject("etc").toString();
            }

            String key = getKey(room, writer);
            // content is required and must be a boolean; otherwise the JSONException is caught and
            // no event is sent.
            boolean isTyping = jsonObject.getBoolean("content");
            EventManager.getInstance().sendEvent(4, key, isTyping, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public interface SocketEventReceiver {
        void onSocketEvent(Object... o);
    }
}
