/*
 * Manages the SDK's local SQLite database. It creates the seller profile, room, member, message,
 * coupon, option and like tables, upgrades older schemas step by step, and converts Room and Chat
 * objects to and from rows. The constructor opens the writable database at once, so
 * SQLiteOpenHelper runs onCreate or onUpgrade before any other method can be used. The handle it
 * returns is kept in mDB and shared by migrationChatContent, drop and close. Identity columns such
 * as seller, buyer, writer, owner and operator are written encrypted through CryptoUtils, so rows
 * from createContentValue or getMessageContentValues are meant to be read back through parseRoom
 * or parseChatData.
 */
package com.skplanet.ec2sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.manager.SessionManager;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.Ec2MemberComparator;
import com.skplanet.ec2sdk.utils.RoomUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The constructor is package-private, so only code in this package can create instances. mContext
 * and the two chat content codec methods are protected, so subclasses can use or override them.
 */
public class BaseDBHelper extends SQLiteOpenHelper {
    /**
     * Writable handle opened by the constructor and reused by migrationChatContent, drop and
     * close. It is the connection SQLiteOpenHelper caches, which is why close shuts it before
     * super.close releases the helper.
     */
    SQLiteDatabase mDB = null;
    protected Context mContext;

    /**
     * getWritableDatabase is called right after super. Creating the helper therefore creates or
     * upgrades the file synchronously on the calling thread, and any exception from onCreate or
     * onUpgrade, such as the RuntimeException from encryptChatContentColumn, surfaces from this
     * constructor.
     */
    BaseDBHelper( Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        this.mContext = context;
        mDB = getWritableDatabase();
    }

    /**
     * Builds the schema for a fresh install in one pass. SQLiteOpenHelper does not call onUpgrade
     * afterwards, so a new database gets exactly the tables, columns and indexes these statements
     * declare.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // seller_profile keeps per-seller display data. coupon_issue_time and
        // seller_profile_enter_time default to 0 rather than to the current time.
        db.execSQL("CREATE TABLE seller_profile("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "seller         VARCHAR(50),"
                + "server_name    VARCHAR(100),"
                + "local_name     VARCHAR(100),"
                + "seller_name    VARCHAR(60),"
                + "seller_id      VARCHAR(60),"
                + "favorite       CHAR(1),"
                + "recommend      CHAR(1),"
                + "tel            VARCHAR(100),"
                + "avg_delivery   VARCHAR(100),"
                + "recent_sell    VARCHAR(100),"
                + "grade          VARCHAR(100),"
                + "update_time    datetime,"
                + "display        CHAR(1),"
                + "profile_image  VARCHAR(100),"
                + "is_favorite_coupon  CHAR(1),"
                + "profile_background  VARCHAR(100),"
                + "shop_no            VARCHAR(20),"
                + "coupon_issue_time  datetime DEFAULT 0,"
                + "seller_profile_enter_time   datetime DEFAULT 0,"
                + "seller_profile_name VARCHAR(60));");

        // room_state pairs a seller value with an is_created text flag. Nothing here makes seller
        // unique, so repeated rows for one seller are possible.
        db.execSQL("CREATE TABLE room_state("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT," + "seller                 VARCHAR(50),"
                + "is_created             VARCHAR(10)" + ");");

        // owner, seller and operator receive encrypted text from createContentValue, so
        // comparisons on those columns, including through the indexes below, see ciphertext.
        // version defaults to 1 here, while upgrade step 6 adds the same column with no default.
        db.execSQL("CREATE TABLE chat_room ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "part                   VARCHAR(1)," // 파트 구분값
                + "room                   VARCHAR(50)," // 채팅방 아이디
                + "owner                  VARCHAR(50),"
                + "members                TEXT,"
                + "memo                   VARCHAR(100),"
                + "seller                 VARCHAR(50)," // Part3 채팅, 톡톡 Q&A,
                                                        // Delivery :
                                                        // 판매자아이디, PC Wat : 접수자 아이디
                + "buyer                  VARCHAR(50)," // 구매자 아이디
                + "room_id                INTEGER,"
                + "prod_code              VARCHAR(50),"
                + "seller_state           CHAR(1)," // [판매자] 방 상태
                                                    // NORMAL, BLOCK, REMOVE
                + "buyer_state            CHAR(1)," // [구매자] 방 상태
                                                    // NORMAL, BLOCK, REMOVE
                + "seller_block           CHAR(1)," // [판매자] 하나의 방에 판매자,
                                                    // 구매자 각각의 채팅블럭 관리
                + "buyer_block            CHAR(1)," // [구매자] 하나의 방에 판매자,
                                                    // 구매자 각각의 채팅블럭 관리
                + "last_content           TEXT,"
                + "unread_count           INTEGER,"
                + "create_time            datetime default current_timestamp,"
                + "update_time            datetime default current_timestamp,"
                + "last_message_time      datetime ," // 최신 메시지 시간
                + "chatroom_into_time     datetime," // 대화방 들어간 시간
                + "message_delete_time    datetime," // 메시지삭제 시간
                + "prod_title             VARCHAR(100)," // 상품이름
                + "prod_name              VARCHAR(100),"
                + "prod_thumb             VARCHAR(100)," // 상품썸네일 URL
                + "seller_name            VARCHAR(100)," // 판매자이름
                + "buyer_name             VARCHAR(100)," // 구매자이름
                + "seller_image           VARCHAR(100)," // 판매자이미지
                + "division               VARCHAR(10)," // Part 구분값
                + "category               VARCHAR(10)," // Part1 tab 구분용
                + "last_type              VARCHAR(1)," // 마지막 메시지 타입
                + "seller_phone_number    VARCHAR(100)," // 판매자 폰넘버
                + "lrtime                 datetime," // 최신 메시지 시간(lr)
                + "request_time           VARCHAR(100)," // 톡톡방 생성요청시간
                + "buyer_lrtime           datetime,"
                + "seller_lrtime          datetime,"
                + "consult_info           TEXT,"
                + "operator               VARCHAR(50),"
                + "push_flag              VARCHAR(1),"
                + "exit_flag              VARCHAR(1)," + "etc                    TEXT,"
                + "state                  CHAR(2),"
                + "keypad_block           TEXT," + "version                INTEGER DEFAULT "
                + String.valueOf(1) + "," + "buyer_push_msg_yn      VARCHAR(1))" + ";");

        // The composite index leads with seller, so SQLite can use it for lookups by seller alone
        // or by the seller and buyer pair.
        db.execSQL("CREATE INDEX room_seller_buyer_idx "
                + "ON chat_room(seller, buyer); ");

        // Serves lookups of a room row by its server room id held in the room column.
        db.execSQL("CREATE INDEX room_create_roomID_idx "
                + "ON chat_room(room); ");

        db.execSQL("CREATE INDEX room_buyer_state_idx "
                + "ON chat_room(buyer_state); ");

        // member stores per-room flags for each usn: push, exit, input, block and opponent block.
        // The index on (room, usn) is not UNIQUE, so the schema itself does not stop repeated
        // pairs.
        db.execSQL("CREATE TABLE member ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "room                   VARCHAR(50),"
                + "usn                    VARCHAR(50),"
                + "name                   VARCHAR(100),"
                + "profile_name           VARCHAR(100),"
                + "email                  VARCHAR(100),"
                + "profile_image          VARCHAR(255),"
                + "type                   CHAR(1),"
                + "push_flag              CHAR(1),"
                + "exit_flag              CHAR(1),"
                + "input_flag             CHAR(1),"
                + "block_flag             CHAR(1),"
                + "opponent_block_flag    CHAR(1),"
                + "lrtime                 datetime,"
                + "update_time            datetime);");

        // Lets lookups by room, or by room and usn together, avoid a full scan.
        db.execSQL("CREATE INDEX member_room_usn_idx "
                + "ON member(room, usn); ");

        // send and read default to 0 and version to 1. getMessageContentValues also always writes
        // version 1, so only rows that existed before upgrade step 12 carry the 0 that
        // migrationChatContent looks for.
        db.execSQL("CREATE TABLE chat_content ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "part                   VARCHAR(1),"
                + "writer                 VARCHAR(50),"
                + "seller                 VARCHAR(50),"
                + "buyer                  VARCHAR(50),"
                + "buddy                  VARCHAR(50),"
                + "room                   VARCHAR(50),"
                + "uuid                   VARCHAR(40),"
                + "content                TEXT," // 채팅 메시지 내용
                + "type                   CHAR(1),"
                + "width                  INT(10)," // 화면넓이
                + "height                 INT(10),"
                + "filepath               VARCHAR(255)," // 풀이미지 다운로드 : 이미지 파일이 있는 위치
                + "prod_image             VARCHAR(255)," // 채팅후 wat에서 사용되는 상품이미지 : 상품이미지 파일이 있는 위치
                + "prod_name              VARCHAR(255)," // 채팅후 wat에서 사용되는 상품이름
                + "prod_code              INT(10)," // 채팅후 wat에서 사용되는 상품코드
                + "send                   INTEGER DEFAULT 0,"
                + "read                   INTEGER DEFAULT 0,"
                + "create_time            datetime default current_timestamp,"
                + "prod_price             VARCHAR(30)," // 톡에서 사용되는 상품가격
                + "horizontalScrollYN     CHAR(1)," + "deleteYN               CHAR(1),"
                + "update_count           INTEGER DEFAULT 0,"
                + "version                INTEGER DEFAULT " + String.valueOf(1) + ","
                + "etc                    TEXT" + ");");

        // migrationChatContent updates rows by uuid, and this index keeps each of those updates
        // from scanning the whole table.
        db.execSQL("CREATE INDEX chat_uuid_idx "
                + "ON chat_content(uuid); ");

        db.execSQL("CREATE INDEX chat_seller_buyer_idx "
                + "ON chat_content(seller, buyer); ");

        db.execSQL("CREATE INDEX chat_room_idx "
                + "ON chat_content(room); ");

        // Covers filters on a seller and buyer pair narrowed by writer and read state, with
        // columns in that leading order.
        db.execSQL("CREATE INDEX chat_seller_buyer_writer_read_idx "
                + "ON chat_content(seller, buyer, writer, read); ");

        db.execSQL("CREATE INDEX chat_seller_buyer_type_time_idx "
                + "ON chat_content(seller, buyer, type, create_time); ");

        // Room-scoped counterpart of the seller/buyer/type/time index above, ordered so a room and
        // a message type can be filtered and create_time ranged in one index.
        db.execSQL("CREATE INDEX chat_room_type_time_idx "
                + "ON chat_content(room, type, create_time); ");

        // Fresh-install coupon layout. It already includes coupon_type_name, which older databases
        // only get from upgrade step 3.
        db.execSQL("CREATE TABLE coupon ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "seller                 VARCHAR(50),"
                + "coupon_no              VARCHAR(20),"
                + "coupon_name            VARCHAR(255),"
                + "coupon_kind            VARCHAR(255),"
                + "coupon_type            VARCHAR(1),"
                + "coupon_type_name       VARCHAR(255),"
                + "discount_amount        INT(20),"
                + "discount_ratio         INT(10),"
                + "max_discount_amount    INT(20),"
                + "issue_begin_date       datetime default current_timestamp,"
                + "issue_end_date         datetime default current_timestamp,"
                + "limite_type            VARCHAR(10),"
                + "issue_limit_qty        VARCHAR(3),"
                + "effect_begin_date      datetime default current_timestamp,"
                + "effect_end_date        datetime default current_timestamp,"
                + "remain_qty             INT(20),"
                + "is_duplicate_discount  VARCHAR(1),"
                + "coupon_issue_name      VARCHAR(255)" + ");");

        // chat_option rows start with last_content_no 0 and a create_time set by SQLite when the
        // insert omits it.
        db.execSQL("CREATE TABLE chat_option ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title                  VARCHAR(100)," // 상품이름
                + "seller                 VARCHAR(50),"
                + "buyer                  VARCHAR(50)," // 구매자 아이디
                + "prod_code              VARCHAR(50),"
                + "state                  CHAR(1)," // Reserve 톡톡 전용 컬럼
                                                    // (예약시 1)
                + "last_content_no        INTEGER DEFAULT 0,"
                + "create_time datetime default current_timestamp" + ");");

        // like pairs a like_id with a free-text state; no constraint keeps like_id unique.
        db.execSQL("CREATE TABLE like ("
                + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "like_id                VARCHAR(100),"
                + "state                  VARCHAR(100));");

    }

    /**
     * Each block runs when the stored version is below its number, so a jump from 1 to 14 applies
     * every block in order, and later blocks rely on tables and columns made by earlier ones. From
     * step 7 on, ADD COLUMN is guarded by isColumnExists because SQLite rejects adding a column
     * that already exists, and that error would abort the upgrade.
     */
    @Override
    public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
        // SQLiteOpenHelper only calls onUpgrade with a higher newVersion, so this check passes
        // whenever the helper is the caller.
        if (newVersion > oldVersion) {
            // Step 2 adds seller profile name columns, the buyer push flag, message price and etc,
            // and creates coupon without coupon_type_name; step 3 adds that column afterwards.
            if (oldVersion < 2) {
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_name varchar(60);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_profile_name varchar(60);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_id varchar(60);");

                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_push_msg_yn varchar(1)");

                db.execSQL("ALTER TABLE chat_content ADD COLUMN prod_price  varchar(30);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN etc         text;");

                // coupon 테이블 추가
                db.execSQL("CREATE TABLE coupon ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "seller                 VARCHAR(50),"
                        + "coupon_no              VARCHAR(20),"
                        + "coupon_name            VARCHAR(255),"
                        + "coupon_kind            VARCHAR(255),"
                        + "coupon_type            VARCHAR(1),"
                        + "discount_amount        INT(20),"
                        + "discount_ratio         INT(10),"
                        + "max_discount_amount    INT(20),"
                        + "issue_begin_date       datetime default current_timestamp,"
                        + "issue_end_date         datetime default current_timestamp,"
                        + "limite_type            VARCHAR(10),"
                        + "issue_limit_qty        VARCHAR(3),"
                        + "effect_begin_date      datetime default current_timestamp,"
                        + "effect_end_date        datetime default current_timestamp,"
                        + "remain_qty             INT(20),"
                        + "is_duplicate_discount  VARCHAR(1),"
                        + "coupon_issue_name      VARCHAR(255)"
                        + ");");
            }

            // Step 3 creates buddy and a first member table, adds many room and profile columns,
            // then encrypts existing room and message rows.
            if (oldVersion < 3) {
                db.execSQL("CREATE TABLE buddy ("
                        + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "usn                    VARCHAR(20),"
                        + "contact_name           VARCHAR(100),"
                        + "mdn                    VARCHAR(15)," // mdn 전화번호
                        + "server_profile_name    VARCHAR(100)," // 서버에서 받은 이름
                        + "state                  VARCHAR(2)," // RG(등록) or DE(삭제)
                        + "block_flag             VARCHAR(1)," // 차단여부
                        + "buddy_block_flag       VARCHAR(1)," // 친구  차단여부
                        + "profile_image          VARCHAR(255),"
                        + "is_mdn                 VARCHAR(1)," // 기기리스트인지 여부(Y/N)
                        + "update_time            datetime);");

                db.execSQL("CREATE INDEX buddy_usn_idx "
                        + "ON buddy(usn); ");

                db.execSQL("CREATE INDEX buddy_block_flag_state_idx "
                        + "ON buddy(block_flag, state); ");

                // This member layout lacks profile_name, email, type, block_flag, input_flag and
                // opponent_block_flag. Step 5 adds them, after which the column set equals the one
                // onCreate builds.
                db.execSQL("CREATE TABLE member ("
                        + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "room                   VARCHAR(50)," // 채팅방 아이디
                        + "usn                    VARCHAR(50),"
                        + "name                   VARCHAR(100),"
                        + "profile_image          VARCHAR(255),"
                        + "push_flag              CHAR(1),"
                        + "exit_flag              CHAR(1),"
                        + "lrtime                 datetime,"
                        + "update_time            datetime);");

                db.execSQL("CREATE INDEX member_room_usn_idx "
                        + "ON member(room, usn); ");

                db.execSQL("ALTER TABLE seller_profile ADD COLUMN favorite          CHAR(1);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN recommend         CHAR(1);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN tel               VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN avg_delivery      VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN recent_sell       VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN grade             VARCHAR(100);");
                db.execSQL("ALTER TABLE seller_profile ADD COLUMN update_time       datetime;");

                // These columns must exist before parseRoom or createContentValue touch an
                // upgraded chat_room, since both address them by name.
                db.execSQL("ALTER TABLE chat_room ADD COLUMN part                   VARCHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN room                   VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN owner                  VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN members                TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN room_id                INTEGER;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN seller_block           CHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_block            CHAR(1);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN lrtime                 datetime;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN request_time           VARCHAR(100);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN buyer_lrtime           datetime;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN seller_lrtime          datetime;");

                db.execSQL("CREATE INDEX room_create_roomID_idx "
                        + "ON chat_room(room); ");

                db.execSQL("CREATE INDEX room_buyer_state_idx   "
                        + "ON chat_room(buyer_state); ");

                db.execSQL("ALTER TABLE chat_content ADD COLUMN part                VARCHAR(1);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN room                VARCHAR(50);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN buddy               VARCHAR(50);");

                db.execSQL("CREATE INDEX chat_room_type_time_idx "
                        + "ON chat_content(room, type, create_time); ");

                db.execSQL("CREATE INDEX chat_seller_buyer_type_time_idx "
                        + "ON chat_content(seller, buyer, type, create_time); ");

                db.execSQL("ALTER TABLE coupon ADD COLUMN coupon_type_name          VARCHAR(255);");

                // Encryption runs after all new columns are in place, rooms first and then
                // messages. A failure in the room pass is only logged, while a failure in the
                // message pass is rethrown and ends the upgrade with an exception.
                encryptRoomColumn(db);

                // After the message pass every seller_profile row is deleted, dropping stored
                // profile data instead of converting it.
                encryptChatContentColumn(db);

                // 데이터 초기화
                db.delete("seller_profile", null, null);
            }
            // Step 4 adds the two per-message Y/N flag columns, with no defaults, so existing rows
            // read NULL for them.
            if (oldVersion < 4) {
                db.execSQL("ALTER TABLE chat_content ADD COLUMN horizontalScrollYN           CHAR(1);");
                db.execSQL("ALTER TABLE chat_content ADD COLUMN deleteYN                     CHAR(1);");
            }
            // The VCHAR type names below are accepted by SQLite: a type containing "CHAR" gets
            // TEXT affinity. The step ends by deleting every chat_room row once the room and
            // member columns are added.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE chat_room ADD COLUMN consult_info             TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN etc                      TEXT;");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN state                    CHAR(2);");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN operator                 VCHAR(50)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN division                 VCHAR(10)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN category                 VCHAR(10)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN push_flag                VCHAR(1)");
                db.execSQL("ALTER TABLE chat_room ADD COLUMN exit_flag                VCHAR(1)");

                db.execSQL("ALTER TABLE member ADD COLUMN profile_name                VARCHAR(100);");
                db.execSQL("ALTER TABLE member ADD COLUMN email                       VARCHAR(100);");
                db.execSQL("ALTER TABLE member ADD COLUMN type                        CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN block_flag                  CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN input_flag                  CHAR(1);");
                db.execSQL("ALTER TABLE member ADD COLUMN opponent_block_flag         CHAR(1);");

                // 데이터 초기화
                db.delete("chat_room", null, null);
            }
            // Added without a default, so room rows surviving this step read NULL for version
            // rather than the 1 a fresh install uses.
            if (oldVersion < 6) {
                db.execSQL("ALTER TABLE chat_room ADD COLUMN version                       INTEGER");
            }
            // Guarded because a database may already have keypad_block; an unguarded ADD COLUMN
            // would then fail.
            if (oldVersion < 7) {
                if (!isColumnExists(db, "chat_room", "keypad_block")) {
                    db.execSQL("ALTER TABLE chat_room ADD COLUMN keypad_block                   TEXT;");
                }
            }
            // Step 8 creates the like table for databases that predate it; a fresh install gets it
            // from onCreate instead.
            if (oldVersion < 8) {
                db.execSQL("CREATE TABLE like ("
                        + " _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "like_id                VARCHAR(100),"
                        + "state                  VARCHAR(100));");
            }
            // update_count is added with DEFAULT 0, so existing messages read 0 right away instead
            // of NULL.
            if (oldVersion < 9) {
                if (!isColumnExists(db, "chat_content", "update_count")) {
                    db.execSQL("ALTER TABLE chat_content ADD COLUMN update_count INTEGER DEFAULT 0;");
                }
            }
            // display defaults to N for existing profiles, while profile_image starts as NULL.
            if (oldVersion < 10) {
                if (!isColumnExists(db, "seller_profile", "display")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN display CHAR(1) DEFAULT N;");
                }
                if (!isColumnExists(db, "seller_profile", "profile_image")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN profile_image VARCHAR(100);");
                }
            }
            if (oldVersion < 11) {
                if (!isColumnExists(db, "seller_profile", "is_favorite_coupon")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN is_favorite_coupon CHAR(1) DEFAULT N;");
                }
            }
            // Existing messages get version 0 here. Example: a row from a version 11 database
            // reads version 0, matches "version < 1" in migrationChatContent, has its content
            // encrypted and is set to 1.
            if (oldVersion < 12) {
                if (!isColumnExists(db, "chat_content", "version")) {
                    db.execSQL("ALTER TABLE chat_content ADD COLUMN version INTEGER DEFAULT 0");
                }
            }
            // Each column is checked separately, so a database holding only some of the four still
            // gets the missing ones.
            if (oldVersion < 13) {
                if (!isColumnExists(db, "seller_profile", "shop_no")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN shop_no VARCHAR(20)");
                }
                if (!isColumnExists(db, "seller_profile", "coupon_issue_time")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN coupon_issue_time datetime DEFAULT 0");
                }
                if (!isColumnExists(db, "seller_profile", "profile_background")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN profile_background VARCHAR(100)");
                }
                if (!isColumnExists(db, "seller_profile", "seller_profile_enter_time")) {
                    db.execSQL("ALTER TABLE seller_profile ADD COLUMN seller_profile_enter_time datetime DEFAULT 0");
                }
            }
            // Step 14 empties the buddy table through dropBuddy but keeps its schema and indexes.
            if (oldVersion < 14) {
                dropBuddy(db);
            }

        }

    }

    /**
     * 칼럼이 존재하는지 여부 채크
     */
    private boolean isColumnExists(SQLiteDatabase db, String table, String column) {
        boolean columnExists = false;
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                if (column.equalsIgnoreCase(name)) {
                    columnExists = true;
                    break;
                }
            }
            cursor.close();
        }
        return columnExists;
    }

    /**
     * 기존 채팅방 암호화하여 업데이트
     */
    private void encryptRoomColumn( SQLiteDatabase db ) {
        // When no key is set the user ID becomes the key, because every dataEncrypt call below
        // passes Conf.ENCRYPT_KEY explicitly.
        if (TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
            Conf.setEncryptKey(Conf.getUserID());
        }

        String strQuery = String.format("SELECT * FROM %s", "chat_room");

        Cursor cursor = db.rawQuery(strQuery, null);

        ArrayList<Room> arrRoom = new ArrayList<Room>();
        try {
            // Only rooms whose part maps to seller_room are collected; rows of other parts are
            // left untouched by this pass.
            while (cursor.moveToNext()) {
                String part = cursor.getString(cursor.getColumnIndex("part"));

                if(Conf.getPart(part) == Conf.e_part.seller_room) {
                    Room sellerRoom = new Room();
                    sellerRoom.seller      = cursor.getString(cursor.getColumnIndex("seller"));
                    sellerRoom.buyer       = cursor.getString(cursor.getColumnIndex("buyer"));
                    sellerRoom.seller_name = cursor.getString(cursor.getColumnIndex("seller_name"));
                    sellerRoom.buyer_name  = cursor.getString(cursor.getColumnIndex("buyer_name"));
                    arrRoom.add(sellerRoom);
                }
            }

            // The cursor is read to the end and closed before any update, so the rows being
            // rewritten are never read through an open cursor.
            cursor.close();

            // Rows are matched by their plaintext seller and buyer, so every row sharing a pair
            // gets the same encrypted values. If a pair was collected twice, the second update
            // finds nothing, because the first already replaced the plaintext.
            db.beginTransaction();
            for (Room room : arrRoom) {
                String whereClause = "seller=? AND buyer=?";
                String[] whereArgs = new String[] { String.valueOf(room.seller), String.valueOf(room.buyer) };

                ContentValues values = new ContentValues();
                String encryptSeller = CryptoUtils.dataEncrypt(Conf.ENCRYPT_KEY, room.seller);
                String encryptBuyer = CryptoUtils.dataEncrypt(Conf.ENCRYPT_KEY, room.buyer);
                String encryptSellerName = CryptoUtils.dataEncrypt(Conf.ENCRYPT_KEY, room.seller_name);
                String encryptBuyerName = CryptoUtils.dataEncrypt(Conf.ENCRYPT_KEY, room.buyer_name);

                values.put("seller", encryptSeller);
                values.put("buyer", encryptBuyer);
                values.put("seller_name", encryptSellerName);
                values.put("buyer_name", encryptBuyerName);

                db.update("chat_room", values, whereClause, whereArgs);
            }
            // Marking the transaction successful before ending it is what commits the updates. The
            // catch path ends it without that mark, so the updates roll back.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // The exception is logged and swallowed here, so onUpgrade goes on to the message
            // pass.
            e.printStackTrace();
            db.endTransaction();
        }
    }

    /**
     * 기존 채팅내용 암호화여 업데이트
     */
    private void encryptChatContentColumn( SQLiteDatabase db ) {
        // Same key fallback as for rooms, though the calls below use the single-argument
        // dataEncrypt.
        if (TextUtils.isEmpty(Conf.ENCRYPT_KEY)) {
            Conf.setEncryptKey(Conf.getUserID());
        }

        String strQuery = String.format("SELECT * FROM %s", "chat_content");

        Cursor cursor = db.rawQuery(strQuery, null);

        ArrayList<Chat> arrChat = new ArrayList<Chat>();
        try {
            while (cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.seller = cursor.getString(cursor.getColumnIndex("seller"));
                chat.buyer = cursor.getString(cursor.getColumnIndex("buyer"));
                chat.writer = cursor.getString(cursor.getColumnIndex("writer"));
                chat.rowID = cursor.getLong(cursor.getColumnIndex("_id"));
                // A row is skipped only when seller and buyer are both empty. If just one is set,
                // the row is still collected and both fields, plus writer, pass through
                // dataEncrypt.
                if (TextUtils.isEmpty(chat.seller) && TextUtils.isEmpty(chat.buyer)) {
                    continue;
                }
                arrChat.add(chat);
            }
            // The cursor is closed before the transaction begins, so updates never run while it is
            // open.
            cursor.close();

            db.beginTransaction();
            for (Chat chat : arrChat) {
                // Unlike rooms, each message is updated by its own _id, so every row keeps its
                // own writer.
                String whereClause = "_id=?";
                String[] whereArgs = new String[] { String.valueOf(chat.rowID) };

                ContentValues values = new ContentValues();
                String encryptSeller = CryptoUtils.dataEncrypt(chat.seller);
                String encryptBuyer = CryptoUtils.dataEncrypt(chat.buyer);
                String encryptWriter = CryptoUtils.dataEncrypt(chat.writer);

                values.put("seller", encryptSeller);
                values.put("buyer", encryptBuyer);
                values.put("writer", encryptWriter);

                db.update("chat_content", values, whereClause, whereArgs);
            }
            // Commits all message updates together; if one fails, none of them are kept.
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            // The transaction ends unmarked, rolling back the updates, and the rethrown
            // RuntimeException leaves onUpgrade.
            e.printStackTrace();
            db.endTransaction();
            throw new RuntimeException(e);
        }
    }

    /**
     * Encrypts the content of messages whose version is below 1 and sets them to version 1, so
     * each row is converted at most once. Rows whose version is NULL don't satisfy "version < 1"
     * in SQL and are left unchanged. The method works through mDB, so it can run any time after
     * construction.
     */
    public void migrationChatContent() {
        String strQuery = String.format("SELECT * FROM %s WHERE version < 1", "chat_content");

        Cursor cursor = mDB.rawQuery(strQuery, null);

        ArrayList<Chat> arrChat = new ArrayList<Chat>();
        try {
            while (cursor.moveToNext()) {
                Chat chat = new Chat();
                chat.content = cursor.getString(cursor.getColumnIndex("content"));
                chat.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
                arrChat.add(chat);
            }
            cursor.close();

            // Returns before opening a transaction when no row needs conversion.
            if (arrChat.size() == 0)
                return;

            mDB.beginTransaction();
            for (Chat chat : arrChat) {
                String whereClause = "uuid=?";

                ContentValues values = new ContentValues();
                // The ciphertext is trimmed, matching encryptChatContent, so rows converted here
                // and rows written later are stored in the same form.
                String encryptContent = CryptoUtils.dataEncrypt(chat.content).trim();

                // not null check
                if (TextUtils.isEmpty(encryptContent) || TextUtils.isEmpty(chat.uuid)) {
                    continue;
                }

                values.put("content", encryptContent);
                values.put("version", 1);

                // The update matches by uuid, not _id, so every row sharing this uuid receives the
                // same content and version.
                mDB.update("chat_content", values, whereClause, new String[] { chat.uuid });
            }
            // Commits all conversions at once; in the catch path the transaction ends unmarked, so
            // none are kept.
            mDB.setTransactionSuccessful();
            mDB.endTransaction();

        } catch (Exception e) {
            e.printStackTrace();
            mDB.endTransaction();
        }
    }

    @Override
    synchronized public void close() {
        mDB.close();
        super.close();
    }

    /**
     * Despite the name, this deletes rows only: each user table is emptied while its schema and
     * indexes stay in place.
     */
    synchronized public void drop() {
        List<String> tables = new ArrayList<String>();

        // sqlite_master lists every schema object; type='table' restricts it to tables, and column
        // index 1 is the name column.
        Cursor cursor = mDB.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);

        cursor.moveToFirst();
        while (cursor.isAfterLast() == false) {
            String tableName = cursor.getString(1);
            // android_metadata holds the locale record Android keeps, and sqlite_sequence holds
            // the AUTOINCREMENT counters. Because the counters survive, new _id values keep
            // counting from the previous highest ids.
            if (tableName.equals("android_metadata") == true
                    || tableName.equals("sqlite_sequence") == true) {
                cursor.moveToNext();
                continue;
            }

            tables.add(tableName);
            cursor.moveToNext();
        }
        cursor.close();

        // Table names are gathered first and the cursor is closed before deleting, so no delete
        // runs while the cursor over sqlite_master is open.
        for (String tableName : tables) {
            mDB.delete(tableName, null, null);
        }
    }

    /**
     * Empties the buddy table but does not drop it.
     */
    private void dropBuddy( SQLiteDatabase db ) {
        db.delete("buddy", null, null);
    }

    //=========================================================================================
    //  Room table
    //=========================================================================================
    ContentValues createContentValue(Room room) {
        // Builds the row for a Room; only owner, seller and operator are encrypted. Keys skipped
        // below are absent from the ContentValues, so an update with these values leaves those
        // columns as they were instead of clearing them.
        ContentValues values = new ContentValues();
        DBUtil.putContentsValue(values, "room", room.roomId);
        DBUtil.putContentsValue(values, "part", room.part);
        DBUtil.putContentsValue(values, "owner", CryptoUtils.dataEncrypt(room.owner));
        DBUtil.putContentsValue(values, "unread_count", room.unread_count);
        DBUtil.putContentsValue(values, "seller", CryptoUtils.dataEncrypt(room.seller));
        DBUtil.putContentsValue(values, "prod_code", room.prod_code);

        DBUtil.putContentsValue(values, "create_time", room.create_time);
        DBUtil.putContentsValue(values, "update_time", room.update_time);
        DBUtil.putContentsValue(values, "lrtime", room.lrtime);
        DBUtil.putContentsValue(values, "last_message_time", room.last_message_time);
        DBUtil.putContentsValue(values, "members", room.members);
        DBUtil.putContentsValue(values, "state", room.state);
        DBUtil.putContentsValue(values, "push_flag", room.push_flag);
        DBUtil.putContentsValue(values, "exit_flag", room.exit_flag);

        // An empty operator is not written. parseRoom later fills an empty operator with the
        // seller.
        if (!TextUtils.isEmpty(room.operator))
            DBUtil.putContentsValue(values, "operator", CryptoUtils.dataEncrypt(room.operator));

        // last_type and last_content are written only for message types isDisplayMessage accepts,
        // so other types don't replace the room's stored last message.
        if (MessageType.isDisplayMessage(room.last_type)) {
            DBUtil.putContentsValue(values, "last_type", room.last_type);
            DBUtil.putContentsValue(values, "last_content", room.last_content);
        }

        // consult_info is written only when non-empty, so an empty value never overwrites stored
        // data on update.
        if (!TextUtils.isEmpty(room.consult_info))
            DBUtil.putContentsValue(values, "consult_info", room.consult_info);

        DBUtil.putContentsValue(values, "category", room.category);
        DBUtil.putContentsValue(values, "division", room.division);
        // keypad_block goes through putContentsValueNull, unlike the fields above, which use
        // putContentsValue.
        DBUtil.putContentsValueNull(values, "keypad_block", room.keypad_block);

        return values;
    }

    /**
     * Builds a Room from the current cursor row. It decrypts owner, seller and operator, expands
     * the members text into memberList, takes push and input flags from the current user's entry,
     * and derives an exit state. It then removes the current user from the list, sorts the rest
     * and makes the title from them.
     */
    Room parseRoom(Cursor cursor) {
        Room room = new Room();
        room.no = cursor.getInt(cursor.getColumnIndex("_id"));
        room.roomId = cursor.getString(cursor.getColumnIndex("room"));
        room.part = cursor.getString(cursor.getColumnIndex("part"));
        room.owner = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("owner")));
        room.unread_count = cursor.getString(cursor.getColumnIndex("unread_count"));
        room.seller = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller")));
        room.prod_code = cursor.getString(cursor.getColumnIndex("prod_code"));

        room.create_time = cursor.getString(cursor.getColumnIndex("create_time"));
        // create_time is read as text while update_time, lrtime and last_message_time are read as
        // longs.
        room.update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
        room.lrtime = cursor.getLong(cursor.getColumnIndex("lrtime"));
        room.last_message_time = cursor.getLong(cursor.getColumnIndex("last_message_time"));
        room.members = cursor.getString(cursor.getColumnIndex("members"));
        room.state = cursor.getString(cursor.getColumnIndex("state"));
        room.push_flag = cursor.getString(cursor.getColumnIndex("push_flag"));
        room.exit_flag = cursor.getString(cursor.getColumnIndex("exit_flag"));
        room.operator = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("operator")));

        room.last_type = cursor.getString(cursor.getColumnIndex("last_type"));
        room.last_content = cursor.getString(cursor.getColumnIndex("last_content"));

        // A stored literal "null" string is shown as empty rather than as the word.
        if ("null".equals(room.last_content))
            room.last_content = "";

        room.consult_info = cursor.getString(cursor.getColumnIndex("consult_info"));
        room.request_time = cursor.getString(cursor.getColumnIndex("request_time"));
        room.category = cursor.getString(cursor.getColumnIndex("category"));
        room.division = cursor.getString(cursor.getColumnIndex("division"));
        room.keypad_block = cursor.getString(cursor.getColumnIndex("keypad_block"));

        // Runs after decryption, so the fallback copies the decrypted seller into operator.
        if (TextUtils.isEmpty(room.operator))
            room.operator = room.seller;

        // memberList is built from the members text, so it reflects that column and not the member
        // table.
        room.memberList = RoomUtil.createRoomMember(room, room.members);

        // Buddy group rooms start as "BB" before the exit checks below, which may still change the
        // state.
        if (Conf.isBuddyGroupRoom(room.part))
            room.state = "BB";

        // Stays -1 when the current user is not in the list, in which case nothing is removed.
        int removeIndex = -1;
        Member member;
        for (int i = 0; i < room.memberList.size(); i++) {
            member = room.memberList.get(i);
            // The current user's own member entry supplies the room's push_flag and input_flag,
            // replacing the column value read above.
            if (Conf.getUserID().equals(member.usn)) {
                room.push_flag = member.push_flag;
                room.input_flag = member.input_flag;
                removeIndex = i;
            }

            // Once the state is "EB", later members cannot change it. Example in a buddy room: an
            // exited other member first sets "BE"; if the current user has also exited and comes
            // later, the state becomes "EB". In group rooms only the current user's exit matters.
            if ("EB".equals(room.state) == false
                    && RoomUtil.isRoomExitFlag(member) == true) {
                if (Conf.isBuddyRoom(room.part)) {
                    room.state = Conf.getUserID().equals(member.usn) ? "EB"
                            : "BE";
                } else if (Conf.isGroupRoom(room.part) && Conf.getUserID().equals(member.usn)) {
                    room.state = "EB";
                }
            }
        }

        // member 목록에서 본인정보 삭제
        if (removeIndex != -1) {
            // Removal happens after the loop so the indices used during the loop don't shift. If
            // the user appears twice, only the last match is removed.
            room.memberList.remove(removeIndex);
        }

        // Sorting and the title use only the other members, since the current user was removed
        // above.
        Collections.sort(room.memberList, new Ec2MemberComparator());
        room.title = RoomUtil.makeRoomTitle(room.memberList);
        room.version = cursor.getInt(cursor.getColumnIndex("version"));
        return room;
    }

    //=========================================================================================
    //  Chat table
    //=========================================================================================
    ContentValues getMessageContentValues(Chat chat) {
        // Without createTime, the current time from SessionManager is stored as a decimal string
        // of its long value.
        String dateTime;
        if (TextUtils.isEmpty(chat.createTime))
            dateTime = Long.toString(SessionManager.getInstance().currentTime());
        else
            dateTime = chat.createTime;

        ContentValues values = new ContentValues();
        DBUtil.putContentsValue(values, "part", chat.part);
        DBUtil.putContentsValue(values, "room", chat.roomId);
        DBUtil.putContentsValue(values, "uuid", chat.uuid);
        // buddy, seller, buyer and writer are encrypted, matching the decryption in parseChatData.
        DBUtil.putContentsValue(values, "buddy", CryptoUtils.dataEncrypt(chat.buddy));
        DBUtil.putContentsValue(values, "seller", CryptoUtils.dataEncrypt(chat.seller));
        DBUtil.putContentsValue(values, "buyer", CryptoUtils.dataEncrypt(chat.buyer));
        DBUtil.putContentsValue(values, "writer", CryptoUtils.dataEncrypt(chat.writer));
        // Content goes through the overridable encryptChatContent, which trims the ciphertext.
        DBUtil.putContentsValue(values, "content", encryptChatContent(chat.content));
        DBUtil.putContentsValue(values, "type", chat.type);
        DBUtil.putContentsValue(values, "create_time", dateTime);
        DBUtil.putContentsValue(values, "prod_image", chat.prod_image);
        DBUtil.putContentsValue(values, "prod_name", chat.prod_name);
        DBUtil.putContentsValue(values, "prod_code", chat.prod_code);
        DBUtil.putContentsValue(values, "prod_price", chat.prod_price);

        DBUtil.putContentsValue(values, "width", chat.width);
        DBUtil.putContentsValue(values, "height", chat.height);
        // A null send is stored as 0, the same value the column default gives.
        DBUtil.putContentsValue(values, "send", chat.send != null ? chat.send : 0);
        DBUtil.putContentsValue(values, "read", chat.read);
        DBUtil.putContentsValue(values, "horizontalScrollYN", chat.horizontalScrollYN);
        DBUtil.putContentsValue(values, "filepath", chat.filepath);
        DBUtil.putContentsValue(values, "etc", chat.etc);

        //Check : database version
        DBUtil.putContentsValue(values, "version", 1);

        // The version written just above is 1, so migrationChatContent never re-encrypts rows
        // built here.
        return values;
    }

    /**
     * Reverses getMessageContentValues for the current cursor row, decrypting the four identity
     * columns and the content. version, deleteYN and update_count are not read into the Chat.
     */
    Chat parseChatData(Cursor cursor) {
        Chat chat = new Chat();
        chat.part = cursor.getString(cursor.getColumnIndex("part"));
        chat.roomId = cursor.getString(cursor.getColumnIndex("room"));
        chat.rowID = cursor.getLong(cursor.getColumnIndex("_id"));
        chat.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
        chat.writer = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("writer")));
        chat.seller = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("seller")));
        chat.buyer = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buyer")));
        chat.buddy = CryptoUtils.dataDecrypt(cursor.getString(cursor.getColumnIndex("buddy")));
        chat.type = cursor.getString(cursor.getColumnIndex("type"));
        chat.createTime = cursor.getString(cursor.getColumnIndex("create_time"));

        chat.prod_image = cursor.getString(cursor.getColumnIndex("prod_image"));
        chat.prod_name = cursor.getString(cursor.getColumnIndex("prod_name"));
        chat.prod_code = cursor.getString(cursor.getColumnIndex("prod_code"));
        chat.prod_price = cursor.getString(cursor.getColumnIndex("prod_price"));

        chat.filepath = cursor.getString(cursor.getColumnIndex("filepath"));
        chat.read = cursor.getInt(cursor.getColumnIndex("read"));
        chat.send = cursor.getInt(cursor.getColumnIndex("send"));
        chat.width = cursor.getInt(cursor.getColumnIndex("width"));
        chat.height = cursor.getInt(cursor.getColumnIndex("height"));
        chat.etc = cursor.getString(cursor.getColumnIndex("etc"));

        // Content is decoded through the overridable decryptChatContent, so a subclass that
        // changes encryptChatContent must change this method to match.
        chat.content = decryptChatContent(cursor.getString(cursor.getColumnIndex("content")));
        chat.horizontalScrollYN = cursor.getString(cursor.getColumnIndex("horizontalScrollYN"));
        return chat;
    }

    /**
     * The decrypted text is trimmed, so leading and trailing whitespace in the original message
     * does not survive the round trip.
     */
    protected String decryptChatContent( String content ) {
        return CryptoUtils.dataDecrypt(content).trim();
    }

    /**
     * The ciphertext is trimmed before storage; migrationChatContent applies the same trim, so
     * both paths store content in one form.
     */
    protected String encryptChatContent( String content ) {
        return CryptoUtils.dataEncrypt(content).trim();
    }
}
