/*
 * Stores a chat client's rooms, members, messages, room states, likes and seller profiles in one
 * SQLite database, reached through a lazily created singleton. Incoming JSON is parsed into Room,
 * Chat and Seller objects and upserted: most writes first look up an existing row by room id, uuid
 * or seller key, then update or insert. Identity columns such as usn, writer, seller and buyer are
 * written through CryptoUtils.dataEncrypt and read back through dataDecrypt, so lookups on them
 * encrypt their argument the same way. Message inserts also add a per-date separator row and call
 * RoomManager to refresh read counts, last content and unread counts.
 */
package com.skplanet.ec2sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.bot.StructuredViewTemplate;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.Like;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.manager.LikeManager;
import com.skplanet.ec2sdk.manager.RoomManager;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager extends BaseDBHelper{

    /**
     * Single shared instance, created by the first getInstance call and held in a static field;
     * every accessor returns this same object and therefore the same mDB connection.
     */
    private static DBManager instance;

    // 트랜젝션 관련
    public void beginTransaction() {
        // These three calls go straight to mDB with no counting of their own, so a caller must
        // reach setTransactionSuccessful before endTransaction or the writes in between are rolled
        // back.
        mDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        mDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        mDB.endTransaction();
    }

    /**
     * Lazily builds the helper on database file comm.db with schema version 14; a null context
     * falls back to Conf.getMainContext(). Once the instance exists the context argument is
     * ignored, so the first caller's context is the one kept. Synchronized so two threads racing
     * on first use cannot create two helpers.
     */
    public static synchronized DBManager getInstance(Context context) {
        if (instance == null) {
            if(context == null) context = Conf.getMainContext();
            instance = new DBManager(context, "comm.db", null, 14);
        }
        return instance;
    }

    /**
     * Delegates to the context version with the main context when nothing exists yet; both methods
     * lock on the class, so this nested call re-enters the monitor it already holds.
     */
    public static synchronized DBManager getInstance() {
        if (instance == null) return getInstance(Conf.getMainContext());
        return instance;
    }

    /**
     * Public, so a separate helper can be built outside the singleton; the four arguments go
     * unchanged to BaseDBHelper.
     */
    public DBManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Applies a server acknowledgement. For type A the content field is treated as the uuid of an
     * acknowledged message: every unread row in that room from that message's writer at or before
     * its create_time becomes read, and the message's row id is returned, or -1 if it is unknown.
     * Any other type marks the row named by data.uuid as sent, takes the server create_time and
     * content, and returns that row's id through existMessage. A missing JSON field returns -1.
     */
    public long updateAckChatMessage(JSONObject data, String userID) {
        ContentValues cv = new ContentValues();
        try {
            // Runs before either branch, so the other member's last-read time moves even when the
            // matching chat row is absent; if room, writer or create_time is missing, the
            // JSONException skips every update below.
            updateLastReadTime(data.getString("room"),data.getString("writer"),data.getString("create_time"));
            // 읽음 처리.        // 일반 ack로 오는 경우
            if (data.getString("type").equals("A")) {
                Chat chat = getChatMessage(data.getString("content"));
                if (chat == null) return -1;
                // writer is compared with the encrypted writer of the acknowledged message,
                // matching how writers are stored; example: acking a message created at 1000 marks
                // that writer's unread rows at 1000 and earlier in the room.
                String whereClause = "room=? and read='0' and writer=? and create_time<=?";
                cv.put("read", 1);
                mDB.update("chat_content", cv, whereClause, bindArgs(chat.roomId,
                        CryptoUtils.dataEncrypt(chat.writer), chat.createTime));
                return chat.rowID;
            } else {
                //WebSocket Thread를 통하여 정상 전송된 메시지일 경우 ACK처리.
                DebugUtils.log("updateAckChatMessage: type:B");
                // etc is optional; its string form is used as the key into LikeManager, and a miss
                // leaves update_count untouched and toggles nothing.
                Object obj = (data.has("etc") ? data.get("etc") : "");
                String uuid = obj.toString();
                Like like = LikeManager.getInstance().get(uuid);
                if (like != null) {
                    Chat chat = getChatMessage(like.getUUID());
                    // update_count is bumped only when the liked message is stored locally; the
                    // LikeManager toggle happens whenever the like entry exists.
                    if (chat != null) cv.put("update_count", chat.updateCount + 1);
                    LikeManager.getInstance().toggle(like.getViewId());
                }
                cv.put("send", Chat.STATE_SENDED);
                cv.put("create_time", data.getString("create_time"));
                String content = data.getString("content");
                // An empty content keeps the stored text, so acknowledgements without a body do
                // not blank the message.
                if (!TextUtils.isEmpty(content)) {
                    cv.put("content", encryptChatContent(content));
                }
                mDB.update("chat_content", cv, "uuid=?", bindArgs(data.getString("uuid")));
                return existMessage(data.getString("uuid"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Skips the current user's own writes, so only other members' lrtime advance; oppo_usn must be
     * non-null or equals throws.
     */
    private void updateLastReadTime(String room, String oppo_usn, String chat_time) {
        // 나 아닌 경우에만 lr_time 업데이트..
        if (!oppo_usn.equals(Conf.getUserID())) {
            RoomManager.getInstance(Conf.getMainContext()).updateMemberLRtime(room, oppo_usn, chat_time);
        }
    }

    /**
     * Sets exit_flag of member part in roomID to Y when mine is true and to N otherwise; push,
     * block and opponent block are passed null and stay as stored. The result is the same whether
     * or not part is the current user.
     */
    public void deleteBuddyRoom(String part, String roomID, boolean mine) {
        if (part.equals(Conf.getUserID())) {
            if (mine) {
                updateMemberFlag(roomID, part, null, "Y", null, null); // 나만 나감.
            } else {
                updateMemberFlag(roomID, part, null, "N", null, null); // 걍 냅두고 업데이트
            }
        } else {
            if (mine) {
                updateMemberFlag(roomID, part, null, "Y", null, null);//무조건 나감./냅두는거 없음.
            } else {
                updateMemberFlag(roomID, part, null, "N", null, null); // 걍 냅두고 업데이트
            }
        }
    }

    /**
     * Hard-deletes every message row of the room, date separators included, inside its own
     * transaction; a failure is swallowed, and because setTransactionSuccessful was not reached,
     * endTransaction rolls the delete back.
     */
    public void deleteChat(String roomID) {
        String whereClause = "room=?";
        try {
            beginTransaction();
            mDB.delete("chat_content", whereClause, bindArgs(roomID));
            setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            endTransaction();
        }
    }

    /**
     * Removes only the chat_room row; member and chat_content rows for the room stay, so messages
     * need deleteChat as well. An empty roomID returns before any transaction is opened.
     */
    public void deleteRoom(String roomID) {
        if (TextUtils.isEmpty(roomID)) return;
        String whereClause = "room=?";
        try {
            beginTransaction();
            mDB.delete("chat_room", whereClause, bindArgs(roomID));
            setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            endTransaction();
        }
    }

    /**
     * Writes chat as the room's last message preview and returns true only when the room row
     * exists and was updated. It rejects null, a chat older than the newest stored non-System
     * message in the room, and types that MessageType.isDisplayMessage refuses. Example: newest
     * stored time 1000 and chat time 900 gives false; chat time 1000 passes, because only a
     * negative compareTo rejects. last_message_time goes through Long.parseLong, so a non-numeric
     * createTime throws NumberFormatException.
     */
    public boolean updateLastContent(Context context, Chat chat) {

        if (chat == null) return false;
        String last = getLastChatTime(chat);
        if (DateUtils.unixTimeToDate(chat.createTime).compareTo(DateUtils.unixTimeToDate(last)) < 0)
            return false;
        if (!MessageType.isDisplayMessage(chat.type))
            return false;
        String roomID = chat.roomId;
        boolean ret = false;
        Room info = getRoomInfo(roomID);

        if (info != null) {
            ContentValues cv = new ContentValues();

            cv.put("last_type", chat.type);
            cv.put("last_content", chat.getContent());
            cv.put("last_message_time", Long.parseLong(chat.createTime));
            String whereClause = "room=?";
            mDB.update("chat_room", cv, whereClause, bindArgs(chat.roomId));
            ret = true;
        }
        return ret;
    }

    /**
     * Parses a room object and upserts it with its members; returns null if Room.parse fails. The
     * part read from JSON (SB when absent) is handed to existRoom, but the lookup goes by
     * info.roomId alone. For an existing room the returned object is re-read from the database, so
     * it carries the stored columns after the merge rather than only the JSON values.
     */
    public Room insertRoomInfo(JSONObject joData) {
        String part = null;
        try {
            part = joData.getString("part");
        } catch (JSONException e) {
            part = "SB";//empty_part
        }
        Room info = new Room();
        if (!info.parse(joData)) return null;
        Integer rowID = existRoom(part, info);
        if (rowID > 0) {
            updateRoomInfo( info);
            info = getRoomInfo(info.roomId);
        } else {
            insertRoomInfo(info);
        }
        return info;
    }

    /**
     * Upserts each member first, then inserts the chat_room row; memberList must be non-null.
     * Members are separate rows, so a failed room insert still leaves them stored.
     */
    private void insertRoomInfo(Room room) {
        List<Member> mMemberList = room.memberList;
        for (int i = 0; i < mMemberList.size(); i++) {
            Member member = mMemberList.get(i);
            insertMemberInfo(member);
        }
        ContentValues args = createContentValue(room);
        mDB.insert("chat_room", null, args);
    }

    /**
     * Upserts one member keyed by room plus encrypted usn; returns the same object on success and
     * null if anything throws, a result the room writers ignore.
     */
    private Member insertMemberInfo(Member member){
        try {
            ContentValues cv = new ContentValues();
            cv.put("room", member.roomId);
            cv.put("usn", CryptoUtils.dataEncrypt(member.usn));
            cv.put("name", CryptoUtils.dataEncrypt(member.name));
            cv.put("email", member.email);
            cv.put("profile_image", member.profile_image);
            cv.put("type", member.type);
            cv.put("push_flag", member.push_flag);
            cv.put("exit_flag", member.exit_flag);
            cv.put("input_flag", member.input_flag);
            cv.put("block_flag", member.block_flag);
            cv.put("opponent_block_flag", member.opponent_block_flag);
            cv.put("lrtime", member.lrTime);
            cv.put("update_time", member.updateTime);
            // 있느냐 없냐 묻는다..
            long hasResult = existMember(member.roomId, member.usn);
            // 없으면 인서트..
            if (hasResult == -1) {
                mDB.insert("member", null, cv);
            } else {
                //  있으면 업데이트...
                String whereClause = "room=? and usn=?";
                // existMember encrypts usn itself, so it is given the plain value, while this
                // WHERE encrypts it explicitly to match the stored column.
                mDB.update("member", cv, whereClause, bindArgs(member.roomId, CryptoUtils.dataEncrypt(member.usn)));
            }
        }catch (Exception e){
            member = null;
        }
        return member;
    }

    /**
     * Sets one member's last-read time; an empty usn does nothing, and a room/usn pair with no row
     * updates zero rows without error.
     */
    public void updateMemberLRtime(String roomId, String usn, long lrtime) {
        try {
            if (!TextUtils.isEmpty(usn) ) {
                ContentValues cv = new ContentValues();
                cv.put("lrtime", lrtime);
                String whereClause = "room=? and usn=?";
                mDB.update("member", cv, whereClause, bindArgs(roomId, CryptoUtils.dataEncrypt(usn)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Partial update: each flag is written only when non-empty, so null means keep the stored
     * value. Example: (room, usn, null, "Y", null, null) changes exit_flag only. When all four are
     * empty the ContentValues is empty, the update call fails inside the try and the failure is
     * only logged.
     */
    public void updateMemberFlag(String roomId, String usn, String push, String exit, String block,String opponent_block_flag) {
        try {
            ContentValues cv = new ContentValues();
            if (!TextUtils.isEmpty(push)) cv.put("push_flag", push);
            if (!TextUtils.isEmpty(exit)) cv.put("exit_flag", exit);
            if (!TextUtils.isEmpty(block)) cv.put("block_flag", block);
            if (!TextUtils.isEmpty(opponent_block_flag)) cv.put("opponent_block_flag", opponent_block_flag);

            String whereClause = "room=? and usn=?";
            mDB.update("member", cv, whereClause, bindArgs(roomId, CryptoUtils.dataEncrypt(usn)));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the room's active members: rows with exit_flag Y or a null usn are excluded. An
     * empty roomId returns an empty list without querying. Only room, usn, name, profile image,
     * push and exit flags, lrtime and update_time are read back.
     */
    public ArrayList<Member> getMemberList(String roomId){
        ArrayList<Member> memberArrayList = new ArrayList<Member>();
        if (TextUtils.isEmpty(roomId)) return memberArrayList;
        Cursor cursor = mDB.rawQuery("SELECT * FROM member WHERE room=? and exit_flag!='Y' and usn IS NOT NULL", bindArgs(roomId));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Member member = new Member();
                member.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                member.usn = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("usn"))));
                member.name = (CryptoUtils.dataDecrypt(Conf.ENCRYPT_KEY, cursor.getString(cursor.getColumnIndex("name"))));
                member.profile_image = (cursor.getString(cursor.getColumnIndex("profile_image")));
                member.push_flag = (cursor.getString(cursor.getColumnIndex("push_flag")));
                member.exit_flag = (cursor.getString(cursor.getColumnIndex("exit_flag")));
                member.lrTime = (cursor.getLong(cursor.getColumnIndex("lrtime")));
                member.updateTime = (cursor.getLong(cursor.getColumnIndex("update_time")));
                memberArrayList.add(member);
            }
        }
        cursor.close();
        return memberArrayList;
    }

    /**
     * Finds the member row for room and usn regardless of exit_flag, so exited members are
     * returned too; null when either key is empty or no row matches. insertChatMessage(JSONObject)
     * uses this to see whether the current user has left a room.
     */
    public Member getMember(String roomId , String usn){
        Member member = null;
        if (TextUtils.isEmpty(roomId)) return null;
        if (TextUtils.isEmpty(usn)) return null;
        Cursor cursor = mDB.rawQuery("SELECT * FROM member WHERE room=? and usn=?", bindArgs(roomId, CryptoUtils.dataEncrypt(usn)));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                member =new Member();
                member.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                member.usn = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("usn"))));
                member.name = (CryptoUtils.dataDecrypt(Conf.ENCRYPT_KEY, cursor.getString(cursor.getColumnIndex("name"))));
                member.profile_image = (cursor.getString(cursor.getColumnIndex("profile_image")));
                member.push_flag = (cursor.getString(cursor.getColumnIndex("push_flag")));
                member.exit_flag = (cursor.getString(cursor.getColumnIndex("exit_flag")));
                member.profile_image = (cursor.getString(cursor.getColumnIndex("profile_image")));
                member.lrTime = (cursor.getLong(cursor.getColumnIndex("lrtime")));
                member.updateTime = (cursor.getLong(cursor.getColumnIndex("update_time")));
            }
        }

        if (cursor != null)
            cursor.close();
        return member;
    }

    // 멤버 존재 여부 리턴.
    private long existMember(String roomID, String usn) {
        // The _id is read as an int into a long; -1 means no row, which insertMemberInfo tests
        // with == -1.
        long memberNO = -1;
        String strQuery = "SELECT _id FROM member WHERE room=? and usn=?";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(roomID, CryptoUtils.dataEncrypt(usn)));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    memberNO = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return memberNO;
    }


    /**
     * Counterpart of the Room insert: members are upserted, then the chat_room row is overwritten
     * by room id with createContentValue's columns. A null room is ignored.
     */
    private void updateRoomInfo(Room room) {
        if (room == null)
            return;

        String whereClause = "room=?";

        List<Member> mMemberList = room.memberList;
        for (int i = 0; i < mMemberList.size(); i++) {
            Member member = mMemberList.get(i);
            insertMemberInfo(member);
        }
        ContentValues args = createContentValue(room);
        mDB.update("chat_room", args, whereClause, bindArgs(room.roomId));
    }

    /**
     * Upserts the is_created value for a seller in room_state. Presence is judged by getRoomState
     * returning a non-empty value rather than by row existence.
     */
    public void insertRoomState(String seller, String created){
        String old = getRoomState(seller);
        if(!TextUtils.isEmpty(old)){
            updateRoomState(seller,created);
        }else{
            ContentValues args =  new ContentValues();
            args.put("seller",seller);
            args.put("is_created",created);
            mDB.insert("room_state",null,args);
        }
    }

    private void updateRoomState(String seller, String created){
        String whereClause = "seller=?";
        ContentValues args =  new ContentValues();
        args.put("is_created",created);
        mDB.update("room_state",args,whereClause,bindArgs(seller));
    }

    /**
     * Returns is_created for the seller, or null when no row exists; read errors are logged and
     * also give null.
     */
    private String getRoomState(String seller){
        String room_state = null;
        Cursor cursor = mDB.rawQuery("SELECT is_created FROM room_state WHERE seller=?", bindArgs(seller));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    room_state = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return  room_state;
    }

    /**
     * Returns the newest create_time among the room's messages whose writer is not the encrypted
     * "System" id, or "0" when there are none, so the date comparison in updateLastContent never
     * receives null. Only roomId of chat is used.
     */
    private String getLastChatTime(Chat chat) {
        String ret = null;
        String whereClause = " WHERE room =?"
                + " and writer !=?";
        Cursor cursor = mDB.rawQuery("SELECT max(create_time) FROM chat_content" + whereClause,
                bindArgs(chat.roomId, CryptoUtils.dataEncrypt("System")));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        if (TextUtils.isEmpty(ret))
            ret = "0";
        return ret;
    }


    /**
     * Wraps the inherited parseRoom, turning a NullPointerException during parsing into a null
     * result so readers can skip the row; other exceptions still propagate.
     */
    private Room makeRoom(Cursor cursor) {
        Room hasRoom = null;
        try {
            hasRoom = parseRoom(cursor);
        } catch (NullPointerException e) {
        }
        return hasRoom;
    }


    /**
     * Loads every chat_room row keyed by roomId; unparseable rows are skipped, a failing query
     * returns an empty map, and a repeated room id keeps the last row read.
     */
    public HashMap<String, Room> getRoomAllHashMap() {
        HashMap<String, Room> mList = new HashMap<String, Room>();

        Cursor cursor;
        try {
            cursor = mDB.rawQuery("SELECT * " + " FROM chat_room", null);
        } catch (Exception e) {
            e.printStackTrace();
            return mList;
        }

        try {
            while (cursor.moveToNext()) {
                Room room = makeRoom(cursor);
                if (room != null) {
                    mList.put(room.roomId, room);
                }
            }
        } finally {
            cursor.close();
        }

        return mList;
    }

    /**
     * Stores keypad_block for the room exactly as given, with no validation of the value.
     */
    public void updateKeypadBlock(String roomID, String block){
        String whereClause = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("keypad_block", block);
        mDB.update("chat_room", cv, whereClause, bindArgs(roomID));
    }
    //메시지를 해석하여 tableChatContent 에 저장
    public Chat insertChatMessage(JSONObject data,String userID,boolean newMsg){
        // 실시간으로 수신된 메시지의 작성자가 나인 경우에만 전송완료 세팅.
        try{
            // Only live messages (newMsg) written by userID are forced into sent state before
            // parsing; history loads keep whatever send value the JSON carries, and a missing
            // writer is caught and skips this step.
            String writer = data.getString("writer");
            if(newMsg && writer.equals(userID)){
                data.put("send",Chat.STATE_SENDED);
            }
        } catch (Exception e) {

        }
        // Turns a JSON message into a stored Chat and returns it. Parse failures and unsupported
        // types are both rewritten as TEXT carrying the tp_not_permit_message string, so a
        // readable row is always produced; the returned object is the parsed one even when nothing
        // gets stored.
        Chat info = new Chat();
        if(!info.parse(data)){
            info.type = MessageType.name(MessageType.TEXT);
            info.content = Conf.getMainContext().getString(R.string.tp_not_permit_message);
        }
        // 지원하지 않는 메시지는 출력할수 없는 메시지라는 텍스트로 대체.
        if(!MessageType.isSupported(info.type)){
            info.type = MessageType.name(MessageType.TEXT);
            info.content = Conf.getMainContext().getString(R.string.tp_not_permit_message);
        }


        // 초대받지 않은 멤버이거나 퇴장하고 자신에게 오는 메시지는 처리하지 않는다.
        Member member = getMember(info.roomId, Conf.getUserID());
        // When the current user has left the room (exit_flag Y), the message is returned unsaved
        // with no rowID, except an INVITE whose etc.list has an entry with buddy equal to the
        // current user: that entry resets push_flag and exit_flag to N and the message is stored.
        // A missing member row never blocks storage.
        if (member != null && member.exit_flag.equals("Y")) {
            Boolean isMine = false;
            if (MessageType.from(info.type).equals(MessageType.INVITE)) {
                try {
                    JSONObject obj = new JSONObject(info.etc);
                    JSONArray array = obj.getJSONArray("list");
                    for(int i =0; i < array.length(); i++){
                        try{
                            JSONObject member_item = array.getJSONObject(i);
                            if(member_item.has("buddy") && Conf.getUserID().equals(member_item.getString("buddy"))){
                                // 초대 메시지에 본인이 있으면 다시 참여 상태로 변경
                                updateMemberFlag(info.roomId, Conf.getUserID(), "N", "N",null,null);
                                isMine = true;
                                break;
                            }
                        }catch ( JSONException jsonException){jsonException.printStackTrace();}

                    }
                } catch (JSONException e){e.printStackTrace();}
            }

            if (!isMine) return info;
        }


        // Deduplicates by uuid: a known uuid updates the stored row and reuses its id, except for
        // STRUCTURED_TEMPLATE_ENCRYPT, whose stored row is kept as is.
        long rowID = existMessage(info.uuid);
        if (rowID > 0) {
            if (!MessageType.from(info.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                updateChatMessage(info,userID);
            }
            info.rowID = rowID;
        } else {
            String mOriginEtc = "";
            // New STRUCTURED_TEMPLATE_ENCRYPT messages are stored with etc encrypted; the
            // plaintext is put back on the returned object after the insert so the caller still
            // sees readable etc.
            if (MessageType.from(info.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                mOriginEtc = info.etc;
                info.etc = CryptoUtils.dataEncrypt(info.etc);
            }
            info.rowID = insertChatMessage(info);
            if(!TextUtils.isEmpty(mOriginEtc)) {
                info.etc = mOriginEtc;
            }
        }
        return info;
    }

    /**
     * Uses the chat's createTime, or SessionManager's current time when it is empty, as the date
     * whose separator row should exist.
     */
    private void insertDate(Chat chat){
        insertDate(chat, TextUtils.isEmpty(chat.createTime)?Long.toString(SessionManager.getInstance().currentTime()):chat.createTime);
    }

    /**
     * Keeps one DATE separator row per room and normalized date: the count query looks for a DATE
     * row whose create_time equals DateUtils.convertNormalDate(date), and a row is inserted only
     * when none exists and the normalized time is non-zero. The separator is stored already sent
     * and with read 1. part defaults to SB when the chat has none.
     */
    private void insertDate(Chat chat, String date){
        if(!TextUtils.isEmpty(date)){ // part 구별 필요.
            String part = chat.part;
            if(TextUtils.isEmpty(part)) part = "SB";
            Integer row = 0;
            String strQuery = "SELECT count(*) FROM chat_content WHERE room=? and type=? and create_time=?";
            Cursor cursor = mDB.rawQuery(strQuery, bindArgs(chat.roomId, MessageType.name(MessageType.DATE), DateUtils.convertNormalDate(date)));
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        row = cursor.getInt(0);
                    }
                } finally {
                    cursor.close();
                }
            }
            if(row == 0) {
                // 데이터페킷인 경우에는 날짜패킷이 없으면 추가.
                Long time = DateUtils.convertNormalDate(date);
                if(time != 0L) {
                    ContentValues args = new ContentValues();
                    args.put("room", chat.roomId);
                    args.put("part", part);
                    args.put("type", MessageType.name(MessageType.DATE));
                    args.put("create_time", time);
                    args.put("send", Chat.STATE_SENDED);
                    args.put("read", 1);
                    mDB.insert("chat_content", null, args);
                }
            }
        }

    }

    /**
     * Upsert by uuid returning the row id: an existing row is overwritten through
     * updateChatMessage with the current user id, otherwise insertChatMessage adds it with all its
     * side effects. null returns 0; an empty uuid counts as absent and is inserted.
     */
    public long insertOrUpdateChatMessage(Chat info)
    {
        if (info == null)
            return 0;

        long rowID = existMessage(info.uuid);
        if (rowID > -1) {
            updateChatMessage(info, Conf.getUserID());
        } else {
            rowID = insertChatMessage(info);
        }
        return rowID;
    }

    /**
     * Order matters: the date separator goes in first, read is computed by RoomManager.readCount
     * before the row is written, the row is inserted, and then fake patching, keypad handling and
     * the room preview run. The unread count is touched only when RoomManager accepted the chat as
     * the new last content. Returns SQLiteDatabase.insert's id, -1 on failure; null input returns
     * 0.
     */
    public long insertChatMessage(Chat info) {
        if (info == null) {
            return 0;
        }
        insertDate(info);
        info.read = RoomManager.getInstance(mContext).readCount(info.roomId, info.writer, info.createTime);
        ContentValues schema = getMessageContentValues(info);
        //보낸메시지  , 받은 메시지 구분 없이 일단 저장후 후 처리...
        Long rowID = mDB.insert("chat_content", null, schema);
        updateIfFakeMessage(info);
        updateIfKeypadMessage(info);
        if(RoomManager.getInstance(mContext).updateLastContent(info)){
            RoomManager.getInstance(mContext).updateUnReadCount(info);
        }
        return rowID;
    }

    /**
     * Own messages that display or drive bot UI clear the room's custom keypad and stop here. For
     * other writers only bot-setting types are examined: the template flags are masked with 0x0E0
     * and only the result 64 stores etc as the room keypad. Example: flags 0x4F give 0x4F & 0x0E0
     * = 0x40 = 64, so the keypad is set; flags 0xC0 give 0xC0 and nothing happens.
     */
    private void updateIfKeypadMessage(Chat chat) {
        if (chat.getWriter().equals(Conf.getUserID())) {
            if (MessageType.isDisplayMessage(chat.type) || MessageType.isBotUI(chat.type))
                RoomManager.getInstance(mContext).removeKeypad(chat.roomId);
            return;
        }

        if (!MessageType.isBotSetting(chat.type)) return;
        int templateFlags = StructuredViewTemplate.getFlags(chat.etc);

        switch (templateFlags & 0x0E0) {
            case 64:
                // A custom keypad.
                RoomManager.getInstance(Conf.getMainContext()).updateKeypad(chat.roomId, chat.etc);
                break;
        }

    }

    /**
     * FAKE and NEWFAKE messages carry another message's uuid in content; their etc is copied onto
     * that target row. Other types do nothing here, and the fake row itself is still inserted by
     * the caller.
     */
    private void updateIfFakeMessage(Chat chat) {
        //처리해야하는 메시지인가.
        if (MessageType.from(chat.type).equals(MessageType.FAKE) || MessageType.from(chat.type).equals(MessageType.NEWFAKE)) {

            ContentValues cv = new ContentValues();
            String whereClause3 = "uuid=? ";
            cv.put("etc", chat.etc);
            mDB.update("chat_content", cv, whereClause3, bindArgs(chat.content));
        }
    }

    /**
     * Overwrites a stored message by uuid and returns 0 in every case. ACK, FAKE and NEWFAKE never
     * rewrite their own row: FAKE and NEWFAKE patch the etc of the row whose uuid is in content,
     * and ACK marks as read the unread rows between the encrypted seller and buyer written by
     * userID at or before the ACK's createTime. A null info does nothing.
     */
    public long updateChatMessage(Chat info, String userID) {
        if (info != null) {
            String whereClause = "uuid=?";
            ContentValues cv = new ContentValues();

            if(info.type.equals(MessageType.name(MessageType.ACK)) || info.type.equals(MessageType.name(MessageType.FAKE)) || info.type.equals(MessageType.name(MessageType.NEWFAKE))){
                if(MessageType.from(info.type).equals(MessageType.FAKE)|| MessageType.from(info.type).equals(MessageType.NEWFAKE)){

                    ContentValues cv3 = new ContentValues();
                    String whereClause3 = "uuid=? ";
                    cv3.put("etc", info.etc);
                    mDB.update("chat_content", cv3, whereClause3, bindArgs(info.content));
                }else{
                    //메시지 읽음 처리...
                    ContentValues cv3 = new ContentValues();
                    // The read marking is scoped by seller and buyer rather than by room, so it
                    // covers every room row those two share.
                    String whereClause3 = "seller=? and buyer  = ? and read   = 0 and writer = ? and create_time <= ? ";
                    cv3.put("read", 1);

                    mDB.update("chat_content", cv3, whereClause3, bindArgs(CryptoUtils.dataEncrypt(info.seller),
                            CryptoUtils.dataEncrypt(info.buyer), CryptoUtils.dataEncrypt(userID), info.createTime));
                }
            }else {
                // read, send and update_count are not written, so an overwrite keeps the stored
                // delivery and read state.
                cv.put("part", info.part);
                cv.put("room", info.roomId);
                cv.put("uuid", info.uuid);
                cv.put("buddy", CryptoUtils.dataEncrypt(info.buddy));
                cv.put("seller", CryptoUtils.dataEncrypt(info.seller));
                cv.put("buyer", CryptoUtils.dataEncrypt(info.buyer));
                cv.put("writer", CryptoUtils.dataEncrypt(info.writer));
                cv.put("content", encryptChatContent(info.content));
                cv.put("type", info.type);
                cv.put("create_time", info.createTime);
                cv.put("prod_image", info.prod_image);
                cv.put("prod_name", info.prod_name);
                cv.put("prod_code", info.prod_code);
                cv.put("prod_price", info.prod_price);
                cv.put("width", info.width);
                cv.put("height", info.height);
                cv.put("horizontalScrollYN", info.horizontalScrollYN);

                // An empty filepath keeps the stored one, such as a path recorded by
                // updateChatFilePath.
                if (!TextUtils.isEmpty(info.filepath))
                    cv.put("filepath", info.filepath);

                // etc is written only when it parses as a non-empty JSON object: "{}" has length 0
                // and invalid text throws and is logged, and both leave the stored etc unchanged.
                if (!TextUtils.isEmpty(info.etc)) {
                    try {
                        JSONObject obj = new JSONObject(info.etc);
                        if (obj.length() > 0) {
                            cv.put("etc", info.etc);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                mDB.update("chat_content", cv, whereClause, bindArgs(info.uuid));

            }
        }
        return 0;
    }

    /**
     * Counts the room's visible messages: types A and F and rows with deleteYN Y are excluded.
     * part is ignored and params[0] is the room id, so params must not be empty or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    public Integer getChatMessageCount(String part, String... params) {
        Integer row = 0;
        String strQuery = "SELECT count(*) FROM chat_content WHERE room=? and type!='A' and type!='F' and (deleteYN is null or deleteYN !='Y')";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(params[0]));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    row = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return row;
    }

    /**
     * Pages forward: returns up to status messages of room params[0] with create_time strictly
     * after mCreateTime, oldest first. Types A, F and #GS and soft-deleted rows are skipped.
     * Example: stored times 100, 200, 300 with mCreateTime 100 and status 1 return only the 200
     * row. part is ignored; etc of STRUCTURED_TEMPLATE_ENCRYPT rows is decrypted before return.
     */
    public ArrayList<Chat> getChatMessageListNext(String mCreateTime, int status, String part, String... params) {
        // 쿼리 확인 필요...
        String strQuery = String.format("SELECT * FROM chat_content WHERE room=?1 and type!='A' and type!='F' and type != '#GS' and create_time>?2 and (deleteYN is null or deleteYN !='Y') ORDER BY create_time limit %d", status);
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(params[0], mCreateTime));
        ArrayList<Chat> mList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    Chat info = new Chat();
                    info.part = (cursor.getString(cursor.getColumnIndex("part")));
                    info.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                    info.rowID = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    info.writer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer"))));
                    info.seller = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller"))));
                    info.buyer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer"))));
                    info.buddy = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy"))));
                    info.content = (decryptChatContent(cursor.getString(cursor.getColumnIndex("content"))));
                    info.type = (cursor.getString(cursor.getColumnIndex("type")));
                    info.createTime = (cursor.getString(cursor.getColumnIndex("create_time")));
                    info.prod_image = (cursor.getString(cursor.getColumnIndex("prod_image")));
                    info.prod_name = (cursor.getString(cursor.getColumnIndex("prod_name")));
                    info.prod_code = (cursor.getString(cursor.getColumnIndex("prod_code")));
                    info.prod_price = (cursor.getString(cursor.getColumnIndex("prod_price")));
                    info.filepath = (cursor.getString(cursor.getColumnIndex("filepath")));
                    info.read = (cursor.getInt(cursor.getColumnIndex("read")));
                    info.send = (cursor.getInt(cursor.getColumnIndex("send")));
                    info.width = (cursor.getInt(cursor.getColumnIndex("width")));
                    info.height = (cursor.getInt(cursor.getColumnIndex("height")));
                    info.etc = (cursor.getString(cursor.getColumnIndex("etc")));
                    if (MessageType.from(info.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        info.etc = decryptChatEtc(info.etc);
                    }
                    info.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
                    info.horizontalScrollYN = (cursor.getString(cursor.getColumnIndex("horizontalScrollYN")));
                    mList.add(info);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return mList;
    }

    /**
     * @param status createTime 기준 previous limit 의 row 값을 얻어옴
     * @param parmas roomID
     * @return ArrayList<Chat>
     */
    public ArrayList<Chat> getChatMessageListPrev(String createTime, int status, String part, String... parmas) {
        // 쿼리 확인 필요...
        String strQuery = String.format("SELECT * FROM chat_content WHERE room=? and type!='%s' and type!='%s' and type!='%s' and type!='%s' and type!='%s' and create_time<=? and (deleteYN is null or deleteYN !='Y') ORDER BY create_time desc limit %d"
                , MessageType.name(MessageType.ACK), MessageType.name(MessageType.FAKE), MessageType.name(MessageType.NEWFAKE),
                MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING), MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING_ENCRYPT), status);
        // The query yields the newest status rows at or before createTime in descending order;
        // walking the cursor from last to first rebuilds them oldest first. Example: times 100,
        // 200, 300 with createTime 300 and status 2 fetch 300 then 200, and the list comes out as
        // 200, 300. Unlike the forward pager the boundary row is included, and ack, fake and bot
        // setting types are excluded by name.
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(parmas[0], createTime));
        ArrayList<Chat> mList = new ArrayList<>();

        try {
            if (cursor.moveToLast()) {
                do {
                    Chat info = new Chat();
                    info.part = (cursor.getString(cursor.getColumnIndex("part")));
                    info.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                    info.rowID = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    info.writer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer"))));
                    info.seller = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller"))));
                    info.buyer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer"))));
                    info.buddy = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy"))));
                    info.type = (cursor.getString(cursor.getColumnIndex("type")));
                    info.createTime = (cursor.getString(cursor.getColumnIndex("create_time")));
                    info.prod_image = (cursor.getString(cursor.getColumnIndex("prod_image")));
                    info.prod_name = (cursor.getString(cursor.getColumnIndex("prod_name")));
                    info.prod_code = (cursor.getString(cursor.getColumnIndex("prod_code")));
                    info.prod_price = (cursor.getString(cursor.getColumnIndex("prod_price")));
                    info.filepath = (cursor.getString(cursor.getColumnIndex("filepath")));
                    info.read = (cursor.getInt(cursor.getColumnIndex("read")));
                    info.send = (cursor.getInt(cursor.getColumnIndex("send")));
                    info.width = (cursor.getInt(cursor.getColumnIndex("width")));
                    info.height = (cursor.getInt(cursor.getColumnIndex("height")));
                    info.etc = (cursor.getString(cursor.getColumnIndex("etc")));
                    info.content = (decryptChatContent(cursor.getString(cursor.getColumnIndex("content"))));
                    if (MessageType.from(info.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        info.etc = decryptChatEtc(info.etc);
                    }
                    info.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
                    info.horizontalScrollYN = (cursor.getString(cursor.getColumnIndex("horizontalScrollYN")));
                    // viewType is derived from etc, so the decryption above must stay before this
                    // line or encrypted text would be examined.
                    info.viewType = StructuredViewTemplate.getViewType(info.etc);
                    mList.add(info);
                } while (cursor.moveToPrevious());
            }
        } finally {
            cursor.close();
        }
        return mList;
    }

    /**
     * Turns the stored etc of STRUCTURED_TEMPLATE_ENCRYPT rows back into plaintext; the readers
     * that decode etc call it only after checking the type.
     */
    private String decryptChatEtc(String value) {
        return CryptoUtils.dataDecrypt(value);
    }

    /**
     * Converts each value with String.valueOf for selection arguments. A null element becomes the
     * text "null", not SQL NULL, so it matches only a column holding that text. Example:
     * bindArgs("r1", 5L) gives {"r1", "5"}.
     */
    private static String[] bindArgs(Object... values) {
        String[] args = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            args[i] = String.valueOf(values[i]);
        }
        return args;
    }

    /**
     * tableChatContent 의 마지막 row 반환
     *
     * @return info
     */


    public Chat getLastChat(String part, String... params) {
        // Newest visible message of room params[0] by create_time, skipping ack, fake and bot
        // setting types and soft-deleted rows; null when none exists or reading any column throws.
        // etc is returned as stored without decryptChatEtc, and prod_price is not filled.
        Chat info = null;
        String strQuery = String.format("SELECT * FROM chat_content WHERE room=? and type!='%s' and type!='%s' and type!='%s' and type!='%s' and type!='%s' and (deleteYN is null or deleteYN !='Y') ORDER BY create_time desc limit 1"
                ,MessageType.name(MessageType.ACK),MessageType.name(MessageType.FAKE),MessageType.name(MessageType.NEWFAKE),MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING),
                MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING_ENCRYPT));
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(params[0]));
        try {
            if (cursor.moveToFirst()) {
                info = new Chat();
                info.part = (cursor.getString(cursor.getColumnIndex("part")));
                info.rowID = (cursor.getLong(cursor.getColumnIndex("_id")));
                info.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                info.writer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer"))));
                info.seller = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller"))));
                info.buyer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer"))));
                info.buddy = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy"))));
                info.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                info.content = (decryptChatContent(cursor.getString(cursor.getColumnIndex("content"))));
                info.type = (cursor.getString(cursor.getColumnIndex("type")));
                info.createTime = (cursor.getString(cursor.getColumnIndex("create_time")));
                info.prod_image = (cursor.getString(cursor.getColumnIndex("prod_image")));
                info.prod_name = (cursor.getString(cursor.getColumnIndex("prod_name")));
                info.prod_code = (cursor.getString(cursor.getColumnIndex("prod_code")));
                info.filepath = (cursor.getString(cursor.getColumnIndex("filepath")));
                info.read = (cursor.getInt(cursor.getColumnIndex("read")));
                info.send = (cursor.getInt(cursor.getColumnIndex("send")));
                info.width = (cursor.getInt(cursor.getColumnIndex("width")));
                info.height = (cursor.getInt(cursor.getColumnIndex("height")));
                info.etc = (cursor.getString(cursor.getColumnIndex("etc")));
                info.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
                info.horizontalScrollYN = (cursor.getString(cursor.getColumnIndex("horizontalScrollYN")));
            }
        } catch (Exception e) {
            return null;
        } finally {
            cursor.close();
        }
        return info;
    }

    /**
     * Reads one message by row id, or null when no row matches; identity columns are decrypted
     * and, for STRUCTURED_TEMPLATE_ENCRYPT, so is etc. rowID is not set on the result.
     */
    public Chat getChatMessage(long id) {
        Chat chat = null;
        Cursor cursor = mDB.rawQuery("SELECT  *  FROM chat_content WHERE _id=" + id, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    chat = new Chat();
                    chat.part = (cursor.getString(cursor.getColumnIndex("part")));
                    chat.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                    chat.writer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer"))));
                    chat.seller = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller"))));
                    chat.buyer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer"))));
                    chat.buddy = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy"))));
                    chat.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    chat.type = (cursor.getString(cursor.getColumnIndex("type")));
                    chat.prod_image = (cursor.getString(cursor.getColumnIndex("prod_image")));
                    chat.prod_code = (cursor.getString(cursor.getColumnIndex("prod_code")));
                    chat.prod_name = (cursor.getString(cursor.getColumnIndex("prod_name")));
                    chat.prod_price = (cursor.getString(cursor.getColumnIndex("prod_price")));
                    chat.filepath = (cursor.getString(cursor.getColumnIndex("filepath")));
                    chat.createTime = (cursor.getString(cursor.getColumnIndex("create_time")));
                    chat.read = (cursor.getInt(cursor.getColumnIndex("read")));
                    chat.send = (cursor.getInt(cursor.getColumnIndex("send")));
                    chat.width = (cursor.getInt(cursor.getColumnIndex("width")));
                    chat.height = (cursor.getInt(cursor.getColumnIndex("height")));
                    chat.horizontalScrollYN = (cursor.getString(cursor.getColumnIndex("horizontalScrollYN")));
                    chat.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
                    chat.etc = (cursor.getString(cursor.getColumnIndex("etc")));
                    chat.content = (decryptChatContent(cursor.getString(cursor.getColumnIndex("content"))));
                    if (MessageType.from(chat.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        chat.etc = decryptChatEtc(chat.etc);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return chat;
    }

    /**
     * Sets request_time on every room whose part matches, not on a single room.
     */
    public void updateRoomRequestTime(String part, String last) {
        String whereClause = "part=?";
        ContentValues cv = new ContentValues();
        cv.put("request_time", last);
        mDB.update("chat_room", cv, whereClause, bindArgs(part));
    }

    /**
     * Room-specific variant: request_time is set on the room named by params[0], and part has no
     * effect on the update.
     */
    public void updateRoomRequestTime(String part, String last, String... params) {
        if (TextUtils.isEmpty(part)) {

        }
        String whereClause = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("request_time", last);
        mDB.update("chat_room", cv, whereClause, bindArgs(params[0]));
    }

    /**
     * Stores the room version that getRoomVersion later reads back.
     */
    public void updateRoomVersion(String roomId, Integer version) {
        String whereClause = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("version", version);
        mDB.update("chat_room", cv, whereClause, bindArgs(roomId));
    }

    /**
     * Records a local file path for the message; later updateChatMessage calls without a filepath
     * keep this value.
     */
    public void updateChatFilePath(String uuid, String filepath) {
        final String whereClause = "uuid=?";
        ContentValues cv = new ContentValues();
        cv.put("filepath", filepath);
        mDB.update("chat_content", cv, whereClause, bindArgs(uuid));
    }

    //룸 item 에도 unread 를 update 해줌.
    public void updateUnReadCount(int status, String roomID) {
        // status is written as the absolute unread_count, not added to the stored value; passing 0
        // resets it.
        String whereClause = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("unread_count", status);
        mDB.update("chat_room", cv, whereClause, bindArgs(roomID));
    }

    /**
     * Returns the uuid of the room's newest message whose writer is not the given writer, ignoring
     * system-style types such as ACK, DATE, FAKE, INVITE, EXIT, WELCOME and the recommendation
     * types; an empty string when there is none.
     */
    public String getLastUnReadChatMessage(String writer, String roomID) {
        String ret = "";
        String strQuery = "SELECT * FROM chat_content WHERE room=? and writer!=? and "
                + "type!='"+MessageType.name(MessageType.ACK)+"' and type!='"+MessageType.name(MessageType.DATE)+"' and type!='"+MessageType.name(MessageType.FAKE)
                +"' and type!='"+MessageType.name(MessageType.NEWFAKE)+"' and type!='"+MessageType.name(MessageType.INVITE)+"' and type!='"+MessageType.name(MessageType.EXIT)+"' and "
                +"type!='"+MessageType.name(MessageType.WELCOME)+"' and type!='"+MessageType.name(MessageType.STRUCTURED_TEMPLATE_END)+"' and "+
                "type!='"+MessageType.name(MessageType.WELCOME_OFFTIME)+"' and type!='"+MessageType.name(MessageType.RECOM_PRODUCT_FRIEND)+"' and "+
                "type!='"+MessageType.name(MessageType.RECOM_PRODUCT_SELLER)+"' "+
                "order by create_time desc limit 1";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(roomID, CryptoUtils.dataEncrypt(writer)));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    cursor.getInt(cursor.getColumnIndex("read"));
                    ret = cursor.getString(cursor.getColumnIndex("uuid"));
                }
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    //유아이드 값으로 받아서 처리...
    public Chat getChatMessage(String uuid) {
        // Looks up by uuid and, unlike the row-id lookup, also fills rowID; null when the uuid is
        // unknown. updateAckChatMessage returns this rowID for type A acknowledgements.
        Chat info = null;
        Cursor cursor = mDB.rawQuery("SELECT * FROM chat_content WHERE uuid=?", bindArgs(uuid));

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    info = new Chat();
                    info.rowID = (cursor.getLong(cursor.getColumnIndex("_id")));
                    info.part = (cursor.getString(cursor.getColumnIndex("part")));
                    info.roomId = (cursor.getString(cursor.getColumnIndex("room")));
                    info.buddy = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy"))));
                    info.writer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer"))));
                    info.seller = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller"))));
                    info.buyer = (CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer"))));
                    info.uuid = (cursor.getString(cursor.getColumnIndex("uuid")));
                    info.content = (decryptChatContent(cursor.getString(cursor.getColumnIndex("content"))));
                    info.type = (cursor.getString(cursor.getColumnIndex("type")));
                    info.prod_image = (cursor.getString(cursor.getColumnIndex("prod_image")));
                    info.prod_code = (cursor.getString(cursor.getColumnIndex("prod_code")));
                    info.prod_name = (cursor.getString(cursor.getColumnIndex("prod_name")));
                    info.prod_price = (cursor.getString(cursor.getColumnIndex("prod_price")));
                    info.filepath = (cursor.getString(cursor.getColumnIndex("filepath")));
                    info.createTime = (cursor.getString(cursor.getColumnIndex("create_time")));
                    info.read = (cursor.getInt(cursor.getColumnIndex("read")));
                    info.send = (cursor.getInt(cursor.getColumnIndex("send")));
                    info.width = (cursor.getInt(cursor.getColumnIndex("width")));
                    info.height = (cursor.getInt(cursor.getColumnIndex("height")));
                    info.horizontalScrollYN = (cursor.getString(cursor.getColumnIndex("horizontalScrollYN")));
                    info.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
                    info.etc = (cursor.getString(cursor.getColumnIndex("etc")));
                    if (MessageType.from(info.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        info.etc = decryptChatEtc(info.etc);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Public entry to existMessage: the row id, or -1 for an empty or unknown uuid.
     */
    public long getRowIDByUUID(String uuid) {
        return existMessage(uuid);
    }

    // 한건을 읽어드리기도 하지만 있냐 없냐도 판다
    private long existMessage(String uuid) {
        // -1 means absent. Callers test it differently: insertChatMessage(JSONObject) treats only
        // values above 0 as present, insertOrUpdateChatMessage treats values above -1.
        long row = -1;
        if (TextUtils.isEmpty(uuid))
            return row;

        Cursor cursor = mDB.rawQuery("SELECT _id " + " FROM chat_content WHERE uuid=?", bindArgs(uuid));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    row = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return row;
    }

    /**
     * The part argument is not used; the check goes through info.part and info.roomId and returns
     * the chat_room _id, or -1 for a null room or no match.
     */
    private Integer existRoom(String part, Room info) {
        Integer ret = -1;
        if (info == null)
            return ret;
        return existRoom(0, info.part, info.roomId);
    }

    //room존재하는지여부 확인
    private Integer existRoom(int flag, String part, String... params) {
        // Only params[0], the room id, reaches the query; flag and part do not affect it. Returns
        // -1 when params is empty or no row matches, and a query error is swallowed as -1.
        Integer ret = -1;
        if (!isValidRoomParams(part, params)) {
            return ret;
        }
        String strQuery = "SELECT _id FROM chat_room WHERE room=?";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(params[0]));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    ret = cursor.getInt(0);
                }
            } catch (Exception e) {
            } finally {
                cursor.close();
            }
        }
        return ret;
    }

    /**
     * Accepts any non-empty params array; part and the values themselves are not checked, so a
     * null room id still passes.
     */
    private boolean isValidRoomParams(String part, String... params) {
        if (params == null || params.length < 1) {
            return false;
        }
        return true;
    }

    /**
     * Private alias for getDBRoomInfo, used by the room upsert and by updateLastContent.
     */
    private Room getRoomInfo(String roomID) {

        Room info = null;
        info = getDBRoomInfo(roomID);
        return info;
    }

    /**
     * Reads and parses one room by id; null for an empty id, a missing row, or a parse that threw
     * NullPointerException. The cursor is closed on each of these paths.
     */
    public Room getDBRoomInfo(String roomID) {
        if (TextUtils.isEmpty(roomID)) return null;
        Room room = null;
        String strQuery = "SELECT * FROM chat_room WHERE room=?";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(roomID));

        if (cursor.moveToFirst()) {
            room = makeRoom(cursor);
            if (room == null) {
                cursor.close();
                cursor = null;
            } else {
                cursor.close();
            }
        } else {
            cursor.close();
        }
        return room;
    }

    /**
     * Returns the room with the greatest create_time, or null when the table is empty or the query
     * or parse fails; errors are logged, not thrown.
     */
    public Room getLastDBRoomInfo() {
        String strQuery =
                "SELECT * FROM chat_room"
                        + " ORDER BY create_time desc limit 1";
        Room room = null;

        try {
            Cursor cursor = mDB.rawQuery(strQuery, null);

            if (cursor.moveToFirst()) {
                room = makeRoom(cursor);
                if (room == null) {
                    cursor.close();
                    cursor = null;
                } else {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }


    /**
     * Lists uuids of the current user's messages in room params[0] whose send column still equals
     * Chat.STATE_SENDING; updateAckChatMessage and updateChatSendState are the methods here that
     * change send. part is ignored.
     */
    public ArrayList<String> nonSendMessageUUIDList(String part, String... params) {

        String writer = Conf.getUserID();
        String query = String.format("SELECT * FROM chat_content WHERE room=? and writer=? and send='%d'",
                Chat.STATE_SENDING);

        ArrayList<String> list = new ArrayList<String>();

        Cursor cursor = mDB.rawQuery(query, bindArgs(params[0], CryptoUtils.dataEncrypt(writer)));
        try {
            while (cursor.moveToNext()) {
                list.add(cursor.getString(cursor.getColumnIndex("uuid")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Sets the send state of one message; an empty uuid is ignored.
     */
    public void updateChatSendState(String uuid, Integer sendStatus) {
        if (!TextUtils.isEmpty(uuid)) {
            ContentValues cv = new ContentValues();
            cv.put("send", sendStatus);
            mDB.update("chat_content", cv, "uuid=?", bindArgs(uuid));
        }
    }


    /**
     * chat_content의 cursor값 가져올때 사용
     * @param cursor : chat 패킷에 들어있는 데이터를 가져옴
     */
    public Chat getChatFromCursor(Cursor cursor) {
        // Reads the current row of a caller-owned cursor without moving or closing it. Only the
        // core fields are filled, with no prod, read, send or size columns. A missing column or
        // read error is logged and the partly filled Chat is still returned.
        Chat tmp = new Chat();
        try {
            tmp.part = cursor.getString(cursor.getColumnIndex("part"));
            tmp.roomId = cursor.getString(cursor.getColumnIndex("room"));
            tmp.seller = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller")));
            tmp.buyer = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer")));
            tmp.writer = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer")));
            tmp.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            tmp.content = decryptChatContent(cursor.getString(cursor.getColumnIndex("content")));
            tmp.type = cursor.getString(cursor.getColumnIndex("type"));
            tmp.createTime = cursor.getString(cursor.getColumnIndex("create_time"));
            tmp.rowID = cursor.getLong(cursor.getColumnIndex("_id"));
            tmp.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
            tmp.etc = cursor.getString(cursor.getColumnIndex("etc"));
            if (MessageType.from(tmp.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                tmp.etc = decryptChatEtc(tmp.etc);
            }
            tmp.updateCount = cursor.getInt(cursor.getColumnIndex("update_count"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tmp;
    }

    /**
     * Returns an open cursor over the room's non-deleted image messages (type I), newest first,
     * which the caller must close. null when params is null, or when params is empty, since the
     * index error is caught.
     */
    public Cursor getImageChatListCursor(String part, String... params) {
        Cursor cursor = null;
        if (params == null) return cursor;

        try {
            String mRoom = params[0];
            String strQuery = "SELECT * FROM chat_content WHERE room=? and type='I' and (deleteYN is null or deleteYN !='Y') order by create_time desc";
            cursor = mDB.rawQuery(strQuery, bindArgs(mRoom));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Same rows as getImageChatListCursor, but parsed through the inherited parseChatData and
     * closed here; the list keeps the newest-first order.
     */
    public List<Chat> getImageChatList(String part, String mRoom) {
        List<Chat> mList = new LinkedList<Chat>();
        String strQuery = "SELECT * FROM chat_content WHERE room=? and type='I' and (deleteYN is null or deleteYN !='Y') order by create_time desc";
        Cursor cursor = mDB.rawQuery(strQuery, bindArgs(mRoom));
        try {
            while (cursor.moveToNext()) {
                Chat img = parseChatData(cursor);
                mList.add(img);
            }
        } finally {
            cursor.close();
        }
        return mList;
    }


    /**
     * Soft delete: sets deleteYN to Y, which the paging, count, last-chat and image queries filter
     * out. Returns true whenever the update call does not throw, even when no row had that uuid.
     */
    public boolean deleteChatContent(String uuid){
        boolean ret = false;
        String whereClause = "uuid=?";
         try {
             ContentValues cv = new ContentValues();
             cv.put("deleteYN", "Y");
             mDB.update("chat_content", cv, whereClause, bindArgs(uuid));
             ret = true;
         } catch (Exception e){
             e.printStackTrace();
         }
         return ret;
    }

    /**
     *  아이템 삭제 시간 업데이트 처리
     */
    public void updateMessageDeleteTime(String part, String deleteTime, String... params) {
        // Stores deleteTime on the room named by params[0]; part is ignored and params needs at
        // least one element.
        String whereClause = "room=?";
        ContentValues cv = new ContentValues();
        cv.put("message_delete_time", deleteTime);
        mDB.update("chat_room", cv, whereClause, bindArgs(params[0]));
    }

    /**
     * 키워드가 포함된 텍스트 메시지가 있는 방 목록
     * @param keyword(검색 할 단어)
     */
    public ArrayList<String> getMessageSearchList(String keyword) {
        // Returns one room id per room that has a text (type T) message whose stored content
        // contains keyword. SQL LIKE treats % and _ in the keyword as wildcards, and an empty
        // keyword matches every text message. An error is logged and the rooms read so far are
        // returned.
        ArrayList<String> arrResult = new ArrayList<>();
        Cursor cursor = null;
        String strQuery = "SELECT * FROM chat_content"
                + " WHERE "
                + "content LIKE ? and "
                + "type='T' GROUP by "
                + "room ORDER by create_time asc";

        try {
            cursor = mDB.rawQuery(strQuery, new String[]{"%" + keyword + "%"});
            while (cursor.moveToNext()) {
                arrResult.add(cursor.getString(cursor.getColumnIndex("room")));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return arrResult;
    }




    /**
     * seller, buyer 가 같은 chat의 room, part 변경(db 수정)
     */
    public boolean performChatMigration(String part, String seller ,String buyer, String roomId) {
        // Moves every message between the given seller and buyer to roomId and part, whatever room
        // they were in; matching uses the encrypted forms. Returns false only when the update
        // throws, not when zero rows match.
        boolean ret = true;

        try {
            String whereClause = "seller=? and buyer=?";
            ContentValues cv = new ContentValues();
            cv.put("room", roomId);
            cv.put("part",part);
            mDB.update("chat_content", cv, whereClause, bindArgs(CryptoUtils.dataEncrypt(seller),
                    CryptoUtils.dataEncrypt(buyer)));
        } catch (Exception e){
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the stored version, or null when no chat_room row has that id; read errors are
     * logged and also give null.
     */
    public Integer getRoomVersion(String roomId) {
        Integer version = null;
        String query = "SELECT version from chat_room WHERE room=?";
        Cursor cursor = mDB.rawQuery(query, bindArgs(roomId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    version = cursor.getInt(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
        return version;
    }

    /**
     * Looks at the room's five newest messages, ignoring ack, fake and date rows and the current
     * user's own bot settings, and walks them newest first. It stops at the first row that is not
     * STRUCTURED_TEMPLATE_SETTING, so quick replies count only while no ordinary message is newer.
     * Example: a setting without replies, then an older setting with replies, returns the second
     * row's etc; a newer TEXT row returns null at once.
     */
    public String getLastQuickReplies(String mRoomID) {
        String query = String.format("SELECT * FROM chat_content WHERE room=? and type NOT IN ('%s','%s','%s','%s') and (deleteYN is null or deleteYN !='Y') and NOT (type='%s' and writer=? )"+" ORDER BY create_time desc limit 5",
                MessageType.name(MessageType.ACK),MessageType.name(MessageType.FAKE),MessageType.name(MessageType.NEWFAKE),
                MessageType.name(MessageType.DATE),MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING));
        Cursor cursor = mDB.rawQuery(query, bindArgs(mRoomID, CryptoUtils.dataEncrypt(Conf.getUserID())));

        while (cursor.moveToNext()) {
            String etc = cursor.getString(cursor.getColumnIndex("etc"));
            String type = cursor.getString(cursor.getColumnIndex("type"));
            if (!type.equals(MessageType.name(MessageType.STRUCTURED_TEMPLATE_SETTING))) {
                break; /* must be STRUCTURED_TEMPLATE_SETTING */
            }
            if (StructuredViewTemplate.hasQuickReplies(etc)) {
                cursor.close();
                return etc;
            }
        }
        cursor.close();
        return null;
    }

    /**
     * Loads every like row into an insertion-ordered map from like_id to state; a repeated like_id
     * keeps the last row's state.
     */
    public Map<String,String> getLikeData() {
        HashMap<String,String> map = new LinkedHashMap<>();
        Cursor cursor = mDB.rawQuery("SELECT *  FROM like", null);
        while (cursor.moveToNext()) {
            String like_id = cursor.getString(cursor.getColumnIndex("like_id"));
            String state = cursor.getString(cursor.getColumnIndex("state"));
            map.put(like_id, state);
        }
        cursor.close();
        return map;
    }

    /**
     * Upsert keyed by like_id: an existing row (id above 0) gets only its state updated, otherwise
     * a new row is inserted. An empty like_id counts as absent.
     */
    public void insertLikeData(String like_id, String state){
            ContentValues cv = new ContentValues();
            cv.put("like_id",like_id);
            cv.put("state",state);
            long hasResult = existLikeData(like_id);
            //있으면 업데이트... 없으면 인서트...
            if(hasResult > 0){
                updateLikeData(like_id, state);
            }else{
                mDB.insert("like",null,cv);
            }
    }

    public void updateLikeData(String like_id, String state){
        String whereClause = "like_id=?";
        ContentValues cv = new ContentValues();
        cv.put("state",state);
        mDB.update("like",cv,whereClause,bindArgs(like_id));
    }

    /**
     * Returns the _id, or -1 for an empty like_id or no row.
     */
    private long existLikeData(String like_id){
        long rowID = -1L;
        if(TextUtils.isEmpty(like_id)) return rowID;
        Cursor cursor = mDB.rawQuery("SELECT _id " + " FROM like WHERE like_id=?", bindArgs(like_id));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rowID = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return rowID;
    }

    /**
     * Parses a seller and upserts it keyed by encrypted usn; null when Seller.parse fails. list
     * controls whether favorite, recommend and display are written, so a call with list false
     * keeps those flags as stored.
     */
    public Seller insertSeller(JSONObject obj, boolean list){
        Seller info = new Seller();
        if(!info.parse(obj)) return null;
        long rowID = existSeller(info.usn);
        if(rowID > 0){
            updateSeller(info, list);
        }else{
            insertSeller(info, list);
        }
        return info;
    }

    /**
     * New row: usn, name, id and tel are encrypted before storage; with list false the favorite,
     * recommend and display columns are not supplied.
     */
    private void insertSeller(Seller seller, boolean list){
        ContentValues cv = new ContentValues();
        cv.put("seller",CryptoUtils.dataEncrypt(seller.usn));
        cv.put("profile_image",seller.profileImage);
        cv.put("seller_name",CryptoUtils.dataEncrypt(seller.name));
        cv.put("seller_id",CryptoUtils.dataEncrypt(seller.id));
        cv.put("seller_profile_name",seller.profileMessage);
        cv.put("tel",CryptoUtils.dataEncrypt(seller.tel));
        cv.put("recent_sell",seller.recentSell);
        cv.put("grade",seller.grade);
        cv.put("profile_background",seller.profileBackground);
        if(list) {
            cv.put("favorite", seller.isFavorite);
            cv.put("recommend", seller.isRecommend);
            cv.put("display", seller.display);
        }
        cv.put("is_favorite_coupon", seller.getIsFavoriteCpn());
        cv.put("shop_no", seller.shopNo);
        cv.put("coupon_issue_time", seller.couponIssueTime);
        mDB.insert("seller_profile",null,cv);
    }

    /**
     * Writes the same columns as the insert except the seller key, which forms the WHERE.
     */
    private void updateSeller(Seller seller, boolean list){
        String where = "seller=?";
        ContentValues cv = new ContentValues();
        cv.put("profile_image",seller.profileImage);
        cv.put("seller_name",CryptoUtils.dataEncrypt(seller.name));
        cv.put("seller_id",CryptoUtils.dataEncrypt(seller.id));
        cv.put("seller_profile_name",seller.profileMessage);
        cv.put("tel",CryptoUtils.dataEncrypt(seller.tel));
        cv.put("recent_sell",seller.recentSell);
        cv.put("grade",seller.grade);
        cv.put("profile_background",seller.profileBackground);
        if(list) {
            cv.put("display", seller.display);
            cv.put("favorite", seller.isFavorite);
            cv.put("recommend", seller.isRecommend);
        }
        cv.put("is_favorite_coupon", seller.getIsFavoriteCpn());
        cv.put("shop_no", seller.shopNo);
        cv.put("coupon_issue_time", seller.couponIssueTime);
        mDB.update("seller_profile",cv,where,bindArgs(CryptoUtils.dataEncrypt(seller.usn)));
    }

    /**
     * Stores the time the seller profile was entered and returns the number of rows changed, 0
     * when the seller is unknown.
     */
    public int updateShowSellerProfileTime(String seller_code, long time){
        String where = "seller=?";
        ContentValues cv = new ContentValues();
        cv.put("seller_profile_enter_time",time);
        return mDB.update("seller_profile",cv,where,bindArgs(CryptoUtils.dataEncrypt(seller_code)));
    }

    /**
     * Changes display alone, leaving favorite and recommend as stored.
     */
    public void updateSellerDisplayFlag(String seller_code, String flag){
        String where = "seller=?";
        ContentValues cv = new ContentValues();
        cv.put("display",flag);
        mDB.update("seller_profile",cv,where,bindArgs(CryptoUtils.dataEncrypt(seller_code)));
    }

    /**
     * Setting favorite to Y also sets recommend to N, so after this call a shop is not both
     * favorite and recommended; other values leave recommend unchanged.
     */
    public void updateSellerFavorite(String seller_code, String flag){
        String where = "seller=?";
        ContentValues cv = new ContentValues();
        cv.put("favorite",flag);
        if("Y".equals(flag)) cv.put("recommend","N");//추가시 추천매장 x
        mDB.update("seller_profile",cv,where,bindArgs(CryptoUtils.dataEncrypt(seller_code)));
    }

    /**
     * Returns the seller_profile _id for the encrypted usn, or -1 when usn is empty or no row
     * matches.
     */
    private long existSeller(String usn){
        long rowID = -1L;
        if(TextUtils.isEmpty(usn)) return rowID;
        Cursor cursor = mDB.rawQuery("SELECT _id " + " FROM seller_profile WHERE seller=?", bindArgs(CryptoUtils.dataEncrypt(usn)));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    rowID = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return rowID;
    }

    /**
     * Loads every stored seller keyed by decrypted usn in cursor order; rows whose usn decrypts to
     * empty are skipped. Encrypted columns are decrypted here and the others are copied as stored.
     */
    public Map<String,Seller> getSellerList(){
        Map<String,Seller> listIndex = new LinkedHashMap<>();

        Cursor cursor = mDB.rawQuery("SELECT * FROM seller_profile", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Seller info = new Seller();
                info.usn = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller")));
                info.profileImage = cursor.getString(cursor.getColumnIndex("server_name"));
                info.localName = cursor.getString(cursor.getColumnIndex("local_name"));
                info.name = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller_name")));
                info.id = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller_id")));
                info.profileMessage = (cursor.getString(cursor.getColumnIndex("seller_profile_name")));
                info.isFavorite = (cursor.getString(cursor.getColumnIndex("favorite")));
                info.isRecommend = (cursor.getString(cursor.getColumnIndex("recommend")));
                info.tel = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("tel")));
                info.avgDelivery = (cursor.getString(cursor.getColumnIndex("avg_delivery")));
                info.recentSell = (cursor.getString(cursor.getColumnIndex("recent_sell")));
                info.profileImage = (cursor.getString(cursor.getColumnIndex("profile_image")));
                info.display = (cursor.getString(cursor.getColumnIndex("display")));
                info.grade = (cursor.getString(cursor.getColumnIndex("grade")));
                info.isFavoriteCpn = (cursor.getString(cursor.getColumnIndex("is_favorite_coupon")));
                info.shopNo = (cursor.getString(cursor.getColumnIndex("shop_no")));
                info.couponIssueTime = (cursor.getLong(cursor.getColumnIndex("coupon_issue_time")));
                info.profileBackground = cursor.getString(cursor.getColumnIndex("profile_background"));
                info.sellerProfileEnterTime = (cursor.getLong(cursor.getColumnIndex("seller_profile_enter_time")));
                if(!TextUtils.isEmpty(info.usn)){
                    listIndex.put(info.usn,info);
                }
            }
            cursor.close();
        }
        return listIndex;
    }
}
