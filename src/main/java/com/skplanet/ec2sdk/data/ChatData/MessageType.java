/*
 * Maps each short message code carried in a Chat's type string to a constant. It also turns a type
 * plus right-hand and linked flags into one integer view type, which isRight, isLinked and isBot
 * decode again. That integer packs the constant's ordinal, an offset of 29 (TOTAL's ordinal) for
 * right-hand messages, a position of 10016 with a right offset of 10000 for bot-UI types, and
 * 100000 for linked messages. The remaining predicates group codes for display, system, room
 * reload, setting and support checks, each through from(String).
 */
package com.skplanet.ec2sdk.data.ChatData;

import android.text.TextUtils;

public enum MessageType {
    NONE(""),
    TEXT("T"),
    IMAGE("I"),
    PRODUCT("P"),
    DATE("D"),
    ACK("A"),
    FAKE("F"),
    NEWFAKE("#F"),
    TYPING("Y"),

    ORDER("O"),
    COUPON("C"),
    RECOM_PRODUCT("R"),
    RECOM_PRODUCT_FRIEND("_RF"),
    RECOM_PRODUCT_SELLER("_RS"),


    SHARE("S"),
    STRUCTURED_TEMPLATE_UI_BEGIN("_UI_BEGIN"),
    STRUCTURED_TEMPLATE("GS"),
    STRUCTURED_TEMPLATE_ENCRYPT("*GSE"),
    STRUCTURED_TEMPLATE_NOT_PUSH("*GS"),
    STRUCTURED_TEMPLATE_END("_GE"),
    STRUCTURED_TEMPLATE_UI_END("_UI_END"),
    STRUCTURED_TEMPLATE_SETTING("#GS"),
    STRUCTURED_TEMPLATE_SETTING_ENCRYPT("#GSE"),


    INVITE("*J"),
    EXIT("*X"),
    SYSTEM("*ES"),

    WELCOME("_W"),
    WELCOME_OFFTIME("_WO"),

    STRUCTURE_LOCAL("GSA"),
    TOTAL("TOTAL");

    /**
     * The wire code matched by from(String) and returned by name(MessageType); it differs from the
     * enum constant's own name().
     */
    private String name;

    MessageType(String name) {
        this.name = name;
    }

    /**
     * For example, "T" on the right gives 1 + 29 = 30, or 100030 when linked. Any bot-UI code such
     * as "GS" or "_GE" becomes 16 + 10000 = 10016 on the left and 20016 on the right, so the four
     * bot-UI types share one view type per side.
     */
    static public int from(String type, Boolean link, Boolean right) {
        int total = getTotal(type);
        int findType = MessageType.from(type).ordinal();

        // 봇 UI
        if (isBotUI(type)) {
            findType = STRUCTURED_TEMPLATE.ordinal() + total;
        }

        // 오른쪽 메시지는 total 만큼 이동
        if (right) {
            findType += total;
        }
        // 연결된 메시지
        if (link) {
            findType += 100000;
        }

        return findType;
    }

    /**
     * An empty or null type returns TOTAL and an unknown non-empty code returns TEXT, so NONE's
     * empty code is never matched. The lookup is a linear scan over values().
     */
    static public MessageType from(String type) {
        if (!TextUtils.isEmpty(type))
            for (MessageType messageType : MessageType.values()) {
                if (type.equals(messageType.name)) {
                    return messageType;
                }
            }
        else {
            return MessageType.TOTAL;
        }

        return MessageType.TEXT;
    }

    static public String name(MessageType messageType) {
        return messageType.name;
    }

    static public int size() {
        // 29 * 4 + 1 + 20000 + 100000 = 120117. Every value from(type, link, right) can produce is
        // below this, the largest being 120016 for a linked right-hand bot-UI type.
        return TOTAL.ordinal() * 4 + 1 + 20000 + 100000;
    }

    static public Boolean isLinked(int ordinal) {
        return ordinal > 100000;
    }

    static public Boolean isBot(int ordinal) {
        // Bot-UI view types start at 10016, so any value from 10000 up is treated as bot. The
        // linked offset has to be removed first, as getTotal(int) does.
        return 10000 <= ordinal;
    }

    static private int getTotal(int ordinal) {
        int total = TOTAL.ordinal();
        // Strips the linked offset before the bot test, so 110016 and 10016 both get a total of
        // 20000.
        if (isBot(isLinked(ordinal) ? ordinal - 100000 : ordinal)) {
            total = 20000;
        }
        return total;
    }

    static private int getTotal(String type) {
        int total = TOTAL.ordinal();
        if (isBotUI(type)) {
            total = 10000;
        }
        return total;
    }

    static public Boolean isRight(int ordinal) {
        int total = getTotal(ordinal);
        ordinal = isLinked(ordinal) ? ordinal - 100000 : ordinal;
        // Right-hand values lie in (total, 2 * total]. With total 29, 30 gives true and 1 gives
        // false; for bot UI with total 20000, 20016 gives true and 10016 gives false.
        return total < ordinal && total * 2 >= ordinal;
    }

    // 시스템 메시지 여부
    static public boolean isSystem(String _type) {
        // Only the INVITE, EXIT, DATE and SYSTEM codes count; a null or empty type gives false.
        if (!TextUtils.isEmpty(_type)) {
            // 초대
            if (_type.equals(INVITE.name)
                    // 퇴장
                    || _type.equals(EXIT.name)
                    // 날짜
                    || _type.equals(DATE.name)
                    // 시스템메시지
                    || _type.equals(SYSTEM.name)) {
                return true;
            }
        }
        return false;
    }

    static public boolean isLinkedUI(MessageType type) {
        if (type.equals(TEXT)
                || type.equals(WELCOME_OFFTIME)
                || type.equals(IMAGE)
                || type.equals(STRUCTURED_TEMPLATE)
                || type.equals(STRUCTURED_TEMPLATE_END)
                || type.equals(STRUCTURED_TEMPLATE_ENCRYPT)
                || type.equals(STRUCTURED_TEMPLATE_NOT_PUSH)) {
            return true;
        }
        return false;
    }

    static public boolean isBotUI(String type) {
        // Relies on declaration order: only constants declared between
        // STRUCTURED_TEMPLATE_UI_BEGIN and STRUCTURED_TEMPLATE_UI_END match, namely GS, *GSE, *GS
        // and _GE. Inserting or moving constants there changes the result.
        int findType = MessageType.from(type).ordinal();
        // UI_BEGIN과 UI_END 사이
        if (findType > STRUCTURED_TEMPLATE_UI_BEGIN.ordinal()
                && findType < STRUCTURED_TEMPLATE_UI_END.ordinal()) {
            return true;
        }
        return false;
    }

    static public boolean isRoomReloadUI(String type) {
        switch (MessageType.from(type)) {
            case INVITE:
            case EXIT:
                return true;
        }
        return false;
    }

    static public boolean isBotSetting(String type) {
        switch (MessageType.from(type)) {
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
                return true;
        }
        return false;
    }

    static public boolean isNotUI(String type) {
        // An unknown code maps to TEXT and an empty one to TOTAL, so both are treated as UI.
        switch (MessageType.from(type)) {
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
            case FAKE:
            case ACK:
            case NEWFAKE:
                return true;
        }
        return false;
    }

    // 채팅방 메시지가 표시 대상인지 판별
    static public boolean isDisplayMessage(String type) {
        // Unknown non-empty codes count as display messages because from maps them to TEXT; an
        // empty type does not.
        switch (MessageType.from(type)) {
            case TEXT:
            case IMAGE:
            case PRODUCT:
            case RECOM_PRODUCT:
            case COUPON:
            case SHARE:
            case STRUCTURED_TEMPLATE:
            case ORDER:
                return true;
        }
        return false;
    }

    // 지원하는 메시지 여부
    static public boolean isSupported(String type) {
        // Unknown non-empty codes are supported through the TEXT fallback. An empty type, TYPING,
        // WELCOME, WELCOME_OFFTIME, the friend and seller recommendations,
        // STRUCTURED_TEMPLATE_END, STRUCTURE_LOCAL and the UI markers return false.
        switch (MessageType.from(type)) {
            case INVITE:
            case EXIT:
            case STRUCTURED_TEMPLATE_SETTING:
            case STRUCTURED_TEMPLATE_SETTING_ENCRYPT:
            case FAKE:
            case ACK:
            case NEWFAKE:

            case TEXT:
            case IMAGE:
            case PRODUCT:
            case RECOM_PRODUCT:
            case COUPON:
            case SHARE:
            case STRUCTURED_TEMPLATE:
            case ORDER:

            case DATE:
            case STRUCTURED_TEMPLATE_ENCRYPT:
            case STRUCTURED_TEMPLATE_NOT_PUSH:
            case SYSTEM:
                return true;

        }
        return false;
    }
}
