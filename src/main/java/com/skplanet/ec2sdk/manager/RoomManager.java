package com.skplanet.ec2sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.db.DBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rooms of the user: kept in memory, stored through DBManager, and changed on the server through the room and
 * member requests. Callers reach it from inside database transactions on other threads, so it holds no lock of its
 * own while it writes the database.
 */
public class RoomManager {

    public interface APICallBack {
        void onSuccess(Room room);
        void onError();
    }

    public interface ResultCallback {
        void onSuccess();
        void onError();
    }

    public interface Callback {
        void onResult(Room room);
    }

    private static RoomManager sInstance;

    private final Context mContext;
    private final Map<String, Room> mRooms = new ConcurrentHashMap<String, Room>();

    private RoomManager(Context context) {
        mContext = context;
    }

    public static synchronized RoomManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RoomManager(context == null ? Conf.getMainContext() : context.getApplicationContext());
            sInstance.init();
        }
        return sInstance;
    }

    private DBManager db() {
        return DBManager.getInstance(mContext);
    }

    /** Reloads the rooms and their members from the local database. */
    public void init() {
        mRooms.clear();
        mRooms.putAll(db().getRoomAllHashMap());
        for (Room room : mRooms.values()) {
            room.memberList = db().getMemberList(room.roomId);
            removeMe(room.memberList);
        }
    }

    private static void removeMe(List<Member> members) {
        for (int i = members.size() - 1; i >= 0; i--) {
            if (Conf.getUserID().equals(members.get(i).usn)) members.remove(i);
        }
    }

    /** Stores a room sent by the server and keeps the stored form. */
    public Room insertRoom(JSONObject data) {
        if (data == null) return null;
        Room room = db().insertRoomInfo(data);
        if (room == null) return null;
        Room parsed = new Room();
        if (parsed.parse(data)) room.memberList = parsed.memberList;
        if (room.memberList == null) room.memberList = new ArrayList<Member>();
        mRooms.put(room.roomId, room);
        return room;
    }

    public List<Room> getRoomList() {
        List<Room> list = new ArrayList<Room>(mRooms.values());
        Collections.sort(list, new Comparator<Room>() {
            @Override
            public int compare(Room a, Room b) {
                long ta = a.last_message_time == null ? 0 : a.last_message_time;
                long tb = b.last_message_time == null ? 0 : b.last_message_time;
                return ta == tb ? 0 : (ta > tb ? -1 : 1);
            }
        });
        return list;
    }

    public Room get(String roomId) {
        return TextUtils.isEmpty(roomId) ? null : mRooms.get(roomId);
    }

    public Room getRoom(String roomId) {
        return get(roomId);
    }

    public Room getRoomBySellerNo(String part, String seller) {
        for (Room room : mRooms.values()) {
            if (TextUtils.equals(part, room.part) && seller != null && seller.equals(room.seller)) return room;
        }
        return null;
    }

    /** The room whose bot member is the given usn, or "" when there is none. */
    public String findRoomIdByBotUsn(String usn) {
        for (Room room : mRooms.values()) {
            Member bot = room.getBotMember();
            if (bot != null && TextUtils.equals(bot.usn, usn)) return room.roomId;
        }
        return "";
    }

    public void getRoomInfo(String roomId, final Callback callback) {
        Room room = get(roomId);
        if (room != null) {
            callback.onResult(room);
            return;
        }
        info(roomId, "", "", "", new APICallBack() {
            @Override
            public void onSuccess(Room room) {
                callback.onResult(room);
            }

            @Override
            public void onError() {
                callback.onResult(null);
            }
        });
    }

    public void info(String roomId, String seller, String buddy, String part, final APICallBack callback) {
        new API().room().info(roomId, seller, buddy, part, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                callback.onSuccess(params.length > 0 ? (Room) params[0] : null);
            }

            @Override
            public void onError(Object... params) {
                callback.onError();
            }
        });
    }

    public void create(String part, String seller, String prodCode, JSONArray members, String etc, String buddy, final APICallBack callback) {
        new API().room().create(part, seller, null, null, prodCode, members, etc, new API.StringResponseHandle() {
            @Override
            public void onSuccess(String roomId) {
                callback.onSuccess(get(roomId));
            }

            @Override
            public void onError(String responseBody) {
                callback.onError();
            }
        });
    }

    public void switchOperatorRoom(String type, String roomId, String action, final ResultCallback callback) {
        new API().room().operatorChange(type, roomId, action, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                if (callback != null) callback.onSuccess();
            }

            @Override
            public void onError(Object... params) {
                if (callback != null) callback.onError();
            }
        });
    }

    public void blockAdd(String usn, String roomId, String part, APICallBack callback) {
        block(true, usn, roomId, part, callback);
    }

    public void blockRemove(String usn, String roomId, String part, APICallBack callback) {
        block(false, usn, roomId, part, callback);
    }

    /** Unblocks a user in every room shared with them (the blocked-users list). */
    public void blockRemove(String usn, String part, APICallBack callback) {
        block(false, usn, null, part, callback);
    }

    private void block(final boolean add, final String usn, final String roomId, String part, final APICallBack callback) {
        API.ResponseHandler handler = new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                String flag = add ? "Y" : "N";
                Room found = null;
                {
                    for (Room room : mRooms.values()) {
                        if (roomId != null && !roomId.equals(room.roomId)) continue;
                        Member member = room.getMember(usn);
                        if (member == null) continue;
                        member.block_flag = flag;
                        db().updateMemberFlag(room.roomId, usn, null, null, flag, null);
                        found = room;
                    }
                }
                callback.onSuccess(found);
            }

            @Override
            public void onError(Object... params) {
                callback.onError();
            }
        };
        if (add) new API().member().blockAdd(usn, part, handler);
        else new API().member().blockRemove(usn, part, handler);
    }

    /** A block sent by the other side: its member row gets the opponent block flag. */
    public void updateBlockRoom(JSONObject object) {
        try {
            Room room = get(object.optString("room"));
            Member member = room == null ? null : room.getMember(object.getString("writer"));
            if (member == null) return;
            member.opponent_block_flag = "Y".equalsIgnoreCase(object.getString("content")) ? "Y" : "N";
            db().updateMemberFlag(room.roomId, member.usn, null, null, null, member.opponent_block_flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Bits: 1 blocked, 2 blocked by the buyer, 4 room not created, 8 the other side left, 0x20 alarm on. */
    public int getMemberState(String roomId) {
        Room room = get(roomId);
        if (room == null) return 4;
        int state = 0;
        for (Member member : room.memberList) {
            if ("Y".equals(member.block_flag)) state |= 1;
            if ("Y".equals(member.opponent_block_flag)) state |= 2;
            if ("Y".equals(member.exit_flag)) state |= 8;
        }
        if (room.isPush()) state |= 0x20;
        return state;
    }

    public Member getMember(String roomId, String usn) {
        Room room = get(roomId);
        Member member = room == null ? null : room.getMember(usn);
        return member != null ? member : db().getMember(roomId, usn);
    }

    public String name(String part, String roomId, String usn) {
        Member member = getMember(roomId, usn);
        return member == null || member.name == null ? "" : member.name;
    }

    public String profileUrl(String part, String roomId, String usn) {
        Member member = getMember(roomId, usn);
        return member == null || member.profile_image == null ? "" : member.profile_image;
    }

    /** How many of the other members have not read a message of the given time. */
    public int readCount(String roomId, long time) {
        return readCount(roomId, null, time);
    }

    public int readCount(String roomId, String writer, String createTime) {
        return readCount(roomId, writer, TextUtils.isEmpty(createTime) ? 0 : Long.parseLong(createTime));
    }

    private int readCount(String roomId, String writer, long time) {
        Room room = get(roomId);
        if (room == null) return 0;
        int count = 0;
        for (Member member : room.memberList) {
            if (member.usn == null || member.usn.equals(writer) || "Y".equals(member.exit_flag)) continue;
            if (member.lrTime < time) count++;
        }
        return count;
    }

    public void updateMemberLRtime(String roomId, String usn, String time) {
        long lrTime = TextUtils.isEmpty(time) ? 0 : Long.parseLong(time);
        Room room = get(roomId);
        Member member = room == null ? null : room.getMember(usn);
        if (member != null && member.lrTime < lrTime) member.lrTime = lrTime;
        db().updateMemberLRtime(roomId, usn, lrTime);
    }

    public boolean updateLastContent(Chat chat) {
        if (chat == null || !db().updateLastContent(mContext, chat)) return false;
        Room room = get(chat.roomId);
        if (room != null) {
            room.last_type = chat.type;
            room.last_content = chat.getContent();
            room.last_message_time = Long.parseLong(chat.createTime);
        }
        return true;
    }

    /** A message of another member that became the room's last content raises its unread count. */
    public void updateUnReadCount(Chat chat) {
        Room room = get(chat.roomId);
        if (room == null || Conf.getUserID().equals(chat.writer)) return;
        if (chat.roomId.equals(Conf.getRoomId())) return;
        int count = TextUtils.isEmpty(room.unread_count) ? 0 : Integer.parseInt(room.unread_count);
        room.unread_count = String.valueOf(count + 1);
        db().updateUnReadCount(count + 1, room.roomId);
    }

    public void removeUnReadCount(String roomId) {
        Room room = get(roomId);
        if (room != null) room.unread_count = "0";
        db().updateUnReadCount(0, roomId);
    }

    public int unreadRoomCount() {
        int count = 0;
        for (Room room : mRooms.values()) {
            if (!TextUtils.isEmpty(room.unread_count) && !"0".equals(room.unread_count)) count++;
        }
        return count;
    }

    public void updateRoomVersion(String roomId, int version) {
        Room room = get(roomId);
        if (room != null) room.version = version;
        db().updateRoomVersion(roomId, version);
    }

    public void updateRoomRequestTime(String part, String time, String roomId) {
        Room room = get(roomId);
        if (room != null) room.request_time = time;
        db().updateRoomRequestTime(part, time, roomId);
    }

    public void updatePushFlag(String roomId, String usn, String pushFlag) {
        Room room = get(roomId);
        if (room != null) room.push_flag = pushFlag;
        db().updateMemberFlag(roomId, usn, pushFlag, null, null, null);
    }

    public boolean updateConsultInfo(String roomId, JSONObject consultInfo) {
        Room room = get(roomId);
        if (room == null) return false;
        room.consult_info = consultInfo.toString();
        room.state = consultInfo.optString("state", room.state);
        String operator = consultInfo.optString("operator", "");
        if (!TextUtils.isEmpty(operator)) room.operator = operator;
        return true;
    }

    public void updateKeypad(String roomId, String etc) {
        Room room = get(roomId);
        if (room != null) room.keypad_block = etc;
        db().updateKeypadBlock(roomId, etc);
    }

    public void removeKeypad(String roomId) {
        updateKeypad(roomId, "");
    }

    public void remove(String roomId) {
        mRooms.remove(roomId);
        db().deleteRoom(roomId);
        db().deleteChat(roomId);
    }

    public void remove(JSONObject object) {
        remove(object.optString("room"));
    }
}
