/*
 * Represents one chat message. parse fills the fields from a server JSON object and uses the
 * MessageType code in type to decide how the etc object is unpacked. writeToParcel and the private
 * Parcel constructor copy the message between Android components through the Parcelable contract.
 * These two methods share a fixed field order, so a field added to one must be added at the same
 * position in the other. The getters return stored values with fallbacks, such as an empty string
 * for a missing id or a type-based label when content is empty.
 */
package com.skplanet.ec2sdk.data.ChatData;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DebugUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Chat implements Parcelable {
    /**
     * These are the values of send. isLocal compares send with STATE_LOCAL using equals. parse
     * copies send straight from the JSON and defaults it to 0 (STATE_FAIL).
     */
    static final public Integer STATE_FAIL = 0;
    static final public Integer STATE_SENDED = 1;
    static final public Integer STATE_SENDING = 2;
    static final public Integer STATE_LOCAL = 3;

    public String part;                // G(group), S(single)
    public String uuid;                // uuid
    public String type;                // message type
    public String content;            // contents
    public String etc;                // etc
    public String private_etc;
    public String filepath;            // filepath
    public String writer;            // writer
    public String seller;            // seller
    public String buyer;            // buyer
    public String buddy;            // just 1:1 chat talker
    public String roomId;            // room_id
    public String createTime;        // create_time
    public Integer read = 0;            // read=[0: 안읽음  1: 읽음]
    public Integer send = 0;            // writed=[0: 전송실패 1: 전송성공 2: 전송중 3:local]

    public String prod_name;
    public String prod_image;
    public String prod_price;
    public String horizontalScrollYN = "N";
    public String prod_code;
    /**
     * parse never assigns categoryNo, so it keeps -1 unless set directly, and it still travels
     * through the Parcel.
     */
    public Integer categoryNo = -1;
    /**
     * rowID is boxed so it can be null. writeToParcel uses writeValue and the constructor uses
     * readValue, so a null rowID survives the round trip.
     */
    public Long rowID;

    public Integer width;
    public Integer height;

    /**
     * parse never assigns updateCount or viewType either; both are carried only through the
     * Parcel.
     */
    public Integer updateCount = 0;
    public Integer viewType = -1;

    /**
     * A new Chat has read, send and updateCount at 0, categoryNo and viewType at -1, and
     * horizontalScrollYN "N" until parse or the caller sets them.
     */
    public Chat() {
        this.viewType = -1;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. The Parcel has no field
     * names, so changing the order in either method shifts every later value. A width or height
     * that was null comes back as 0.
     */
    private Chat(Parcel in) {
        this.rowID = (Long) in.readValue(Long.class.getClassLoader());
        this.part = in.readString();
        this.uuid = in.readString();
        this.content = in.readString();
        this.type = in.readString();
        this.createTime = in.readString();
        this.writer = in.readString();
        this.seller = in.readString();
        this.buyer = in.readString();
        this.buddy = in.readString();
        this.roomId = in.readString();

        this.filepath = in.readString();
        this.prod_image = in.readString();
        this.prod_name = in.readString();
        this.prod_price = in.readString();
        this.prod_code = in.readString();
        this.etc = in.readString();
        this.private_etc = in.readString();

        this.read = in.readInt();
        this.send = in.readInt();

        this.width = in.readInt();
        this.height = in.readInt();

        this.horizontalScrollYN = in.readString();
        this.categoryNo = in.readInt();
        this.updateCount = in.readInt();

        this.viewType = in.readInt();
    }

    // describeContents()는 특별한 객체를 마샬링 하지 않는 한 기본적으로 0 입니다.
    @Override
    public int describeContents() {
        return 0;
    }

    // write your object's data to the passed-in Parcel
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // read, send, categoryNo, updateCount and viewType are unboxed here, and any null one
        // throws NullPointerException. rowID, null until stored, is written as a value. parse() sets width
        // and height only when it reads etc for types other than COUPON, ORDER, FAKE and NEWFAKE,
        // so a null width or height is written as 0.
        dest.writeValue(this.rowID);
        dest.writeString(this.part);
        dest.writeString(this.uuid);
        dest.writeString(this.content);
        dest.writeString(this.type);
        dest.writeString(this.createTime);
        dest.writeString(this.writer);
        dest.writeString(this.seller);
        dest.writeString(this.buyer);
        dest.writeString(this.buddy);
        dest.writeString(this.roomId);

        dest.writeString(this.filepath);
        dest.writeString(this.prod_image);
        dest.writeString(this.prod_name);
        dest.writeString(this.prod_price);
        dest.writeString(this.prod_code);
        dest.writeString(this.etc);
        dest.writeString(this.private_etc);

        dest.writeInt(this.read);
        dest.writeInt(this.send);

        dest.writeInt(this.width == null ? 0 : this.width);
        dest.writeInt(this.height == null ? 0 : this.height);

        dest.writeString(this.horizontalScrollYN);
        dest.writeInt(this.categoryNo);
        dest.writeInt(this.updateCount);

        dest.writeInt(this.viewType);
    }

    // using the private Parcel constructor from above
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        // Returns an array of the requested size with null entries, as the Parcelable contract
        // expects.
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };

    /**
     * Fills this Chat from one message JSON object and returns false when a required value throws
     * JSONException, leaving any fields set before the failure in place. Missing optional keys get
     * "" or null. For example, {"type":"A","content":"m1"} with no part gives uuid "m1" and read
     * 1, while {"part":"G","type":"T"} has no uuid and returns false.
     */
    public Boolean parse(JSONObject data) {
        try {
            // group/single
            this.part = data.has("part") ? data.getString("part") : "";

            // 작성자
            this.writer = data.has("writer") ? data.getString("writer") : null;

            // 판매자
            this.seller = data.has("seller") ? data.getString("seller") : null;

            // 구매자
            this.buyer = data.has("buyer") ? data.getString("buyer") : null;

            // 1:1 대화 상대
            this.buddy = data.has("buddy") ? data.getString("buddy") : null;

            // room_id
            this.roomId = data.has("room") ? data.getString("room") : null;

            // ack, image, text, product, ...
            this.type = data.has("type") ? data.getString("type") : "";

            // text
            this.content = data.has("content") ? data.getString("content") : "";

            // uuid
            if (TextUtils.isEmpty(this.part)) {
                // Without part, an ACK takes its uuid from content. Every other case calls
                // getString("uuid"), which throws when the key is absent.
                this.uuid = this.type.equals(MessageType.name(MessageType.ACK)) ? this.content : data.getString("uuid");
            } else {
                this.uuid = data.getString("uuid");
            }

            // ACK 메시지는 1 그외는 0
            this.read = this.type.equals(MessageType.name(MessageType.ACK)) ? 1 : 0;

            // writed
            this.send = data.has("send") ? data.getInt("send") : 0;

            // create_time
            this.createTime = data.has("create_time") ? data.getString("create_time") : null;

            // 이미지 Path
            this.filepath = data.has("filepath") ? data.getString("filepath") : null;

            // 쿠폰, 주문, FAKE
            if (MessageType.from(this.type).equals(MessageType.COUPON) ||
                    MessageType.from(this.type).equals(MessageType.ORDER) ||
                    MessageType.from(this.type).equals(MessageType.FAKE) ||
                    MessageType.from(this.type).equals(MessageType.NEWFAKE)) {
                // COUPON, ORDER, FAKE and NEWFAKE only keep etc as a JSON string. Here a
                // non-object etc throws into the outer catch, so parse returns false, and width
                // and height stay null.
                if (data.has("etc")) {
                    JSONObject etcObject = data.getJSONObject("etc");
                    String etcString = etcObject.toString();

                    this.etc = etcString;
                }
            }
            // product
            else if (data.has("etc")) {
                // etc 파싱 실패는 무시
                try {
                    // For every other type, a bad etc is swallowed by the inner catch and parse
                    // still returns true. An unknown non-empty type maps to TEXT and an empty one
                    // to TOTAL, so both end in the final product branch.
                    JSONObject etc = data.getJSONObject("etc");
                    // 상품추천
                    if (MessageType.from(this.type).equals(MessageType.RECOM_PRODUCT)) {
                        // prod_code is taken from prod_id first and falls back to the prod_code
                        // key when that is missing or empty; for example, {"prod_code":"77"} gives
                        // "77".
                        this.prod_image = etc.has("prod_thumb") ? etc.getString("prod_thumb") : null;
                        this.prod_name = etc.has("prod_name") ? etc.getString("prod_name") : "";
                        this.prod_code = etc.has("prod_id") ? etc.getString("prod_id") : "";
                        this.prod_price = etc.has("prod_price") ? etc.getString("prod_price") : "";
                        if (TextUtils.isEmpty(this.prod_code))
                            this.prod_code = etc.has("prod_code") ? etc.getString("prod_code") : "";
                    }
                    // 초대
                    else if (MessageType.from(this.type).equals(MessageType.INVITE)) {
                        // INVITE, EXIT, SHARE and the three structured-template types keep the
                        // whole etc as text instead of filling product fields.
                        this.etc = etc.toString();
                    }
                    // 퇴장
                    else if (MessageType.from(this.type).equals(MessageType.EXIT)) {
                        this.etc = etc.toString();
                    }
                    // 공유
                    else if (MessageType.from(this.type).equals(MessageType.SHARE)) {
                        this.etc = etc.toString();
                    } else if (MessageType.from(this.type).equals(MessageType.STRUCTURED_TEMPLATE)
                            || MessageType.from(this.type).equals(MessageType.STRUCTURED_TEMPLATE_NOT_PUSH)
                            || MessageType.from(this.type).equals(MessageType.STRUCTURED_TEMPLATE_ENCRYPT)) {
                        this.etc = etc.toString();
                    } else {
                        // Performs the same product extraction as RECOM_PRODUCT, used for PRODUCT,
                        // TEXT, IMAGE and every remaining type.
                        this.prod_image = etc.has("prod_thumb") ? etc.getString("prod_thumb") : null;
                        this.prod_name = etc.has("prod_name") ? etc.getString("prod_name") : "";
                        this.prod_code = etc.has("prod_id") ? etc.getString("prod_id") : "";
                        this.prod_price = etc.has("prod_price") ? etc.getString("prod_price") : "";
                        if (TextUtils.isEmpty(this.prod_code))
                            this.prod_code = etc.has("prod_code") ? etc.getString("prod_code") : "";
                    }

                    // Read for every type in this branch, with 0 when the key is absent. A
                    // non-numeric value throws into the inner catch and skips the etc copy below.
                    this.width = etc.has("width") ? etc.getInt("width") : 0;
                    this.height = etc.has("height") ? etc.getInt("height") : 0;

                    // The product branches have not set etc yet, so the raw object is stored as
                    // well; branches that already set etc keep their value.
                    if (TextUtils.isEmpty(this.etc))
                        this.etc = etc.toString();
                } catch (JSONException e) {
                }
            }
        } catch (JSONException e) {
            // Logs through DebugUtils and prints the stack trace before reporting failure.
            DebugUtils.log("chat_parse_exception: " + e.getMessage());
            e.printStackTrace();
            return false;
        }

        return true;
    }

    public String getContent() {
        // Empty content falls back to a label for the type; for example, type "I" with no text
        // yields the tp_photo string. Types without a label give "".
        return TextUtils.isEmpty(this.content) ? getContent(MessageType.from(type)) : this.content;
    }

    public String getStripHtmlContent() {
        final String content = getContent();

        // Skips StringUtils.toHtml when there is no content, and otherwise returns the text form
        // of its result.
        return TextUtils.isEmpty(content) ? "" : StringUtils.toHtml(content).toString();
    }

    /**
     * Maps a type to a string resource through Conf.getString. RECOM_PRODUCT shares PRODUCT's
     * title, the friend and seller variants have their own, and unlisted types, including TOTAL
     * for an empty type, return "".
     */
    static public String getContent(MessageType messageType) {
        String ret = "";

        if (messageType.equals(MessageType.PRODUCT))
            ret = Conf.getString(R.string.tp_chat_item_product_title);
        else if (messageType.equals(MessageType.RECOM_PRODUCT))
            ret = Conf.getString(R.string.tp_chat_item_product_title);
        else if (messageType.equals(MessageType.RECOM_PRODUCT_FRIEND))
            ret = Conf.getString(R.string.tp_chat_item_product_title3);
        else if (messageType.equals(MessageType.RECOM_PRODUCT_SELLER))
            ret = Conf.getString(R.string.tp_chat_item_product_title2);
        else if (messageType.equals(MessageType.COUPON))
            ret = Conf.getString(R.string.tp_chat_item_coupon_title);
        else if (messageType.equals(MessageType.ORDER))
            ret = Conf.getString(R.string.tp_chat_item_order_title);
        else if (messageType.equals(MessageType.IMAGE))
            ret = Conf.getString(R.string.tp_photo);

        return ret;
    }

    public Boolean isGroup() {
        // Only the exact code "G" counts as group; null, "" and "S" all give false.
        return this.part != null && this.part.equals("G");
    }

    public Boolean isLocal() {
        // True only when send is 3 (STATE_LOCAL); a null send gives false rather than throwing.
        return this.send != null && this.send.equals(Chat.STATE_LOCAL);
    }

    public String getWriter() {
        return getWriter("");
    }

    public String getWriter(String defaultValue) {
        // Both a null and an empty writer fall back to defaultValue.
        return !TextUtils.isEmpty(this.writer) ? this.writer : defaultValue;
    }

    public String getCreateDate() {
        // Passes the raw createTime, which parse may leave null, to DateUtils.getDate.
        return DateUtils.getDate(this.createTime);
    }

    public String getType() {
        // Returns "" for a null or empty type, as getUuid and getRoomID do for their fields.
        return TextUtils.isEmpty(this.type) ? "" : this.type;
    }

    public String getUuid() {
        return TextUtils.isEmpty(this.uuid) ? "" : this.uuid;
    }

    public String getRoomID() {
        return TextUtils.isEmpty(this.roomId) ? "" : this.roomId;
    }
}
