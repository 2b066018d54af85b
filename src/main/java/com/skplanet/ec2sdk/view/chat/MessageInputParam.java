/*
 * Decides how the chat input bar should look from a room part code, a room state string, a
 * member-state bit mask and a few flags. MessageParamBuilder collects the values and normalizes
 * the room state and the etiquette flag as they are set. build() copies them into a
 * MessageInputParam that has no setters. getState() ranks block above overlap above none, and
 * getOverlapViewType() picks which overlay message applies; MessageInputView reads both to update
 * itself.
 */
package com.skplanet.ec2sdk.view.chat;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.RoomData.Room;

public class MessageInputParam
{
    private String part;
    private String roomState;
    private int memberState;
    private boolean isEtiquette = false;
    private boolean isFaq = false;
    private String overlapString;
    /**
     * Requested state from the builder; getState() never returns it directly, it only lets
     * isOverlap() answer true when no fixed rule matched and an overlay type exists.
     */
    private STATE state = STATE.none;

    public enum STATE
    {
        none, overlap, block, faq
    }

    public enum OVERLAP_VIEW_TYPE
    {
        custom, // 임의의 문자열 표시
        operator_etiquette, // 오퍼레이터 에티켓
        operator_terminate,// 오퍼레이터 조회, 만족도 조사 중인 경우
        operator_start, // 오퍼레이터 상담 시작전
        buyer_exit, // 판매자<->구매자 그룹 채팅방에서 구매자가 퇴장한 경우
        buddy_end, // 구매자 버디채팅방 종료
        none
    }

    public MessageInputParam(MessageParamBuilder builder)
    {
        this.part = builder.part;
        this.roomState = builder.roomState;
        this.memberState = builder.memberState;
        this.isEtiquette = builder.isEtiquette;
        this.isFaq = builder.isFaq;
        this.overlapString = builder.overlapString;
        this.state = builder.state;
    }

    public String getOverlapString()
    {
        return overlapString;
    }

    public STATE getState()
    {
        // Block wins over overlap: memberState 1 in a non buddy-group room yields block even when
        // etiquette would otherwise force an overlay. The faq constant is never returned here; FAQ
        // travels separately through isFaq().
        return isBlock() ? STATE.block : isOverlap() ? STATE.overlap : STATE.none;
    }

    private boolean isOverlap()
    {
        // These fixed rules force an overlay: an operator room with etiquette or a rating/rated
        // room state, a seller with member-state bit 8 or bit 2, or any buddy-group room.
        if ((Conf.isOperatorRoom(part) && (isEtiquette || isRoomTerminate(roomState)))
                || (Conf.isSeller() && isMemberExit()) || (Conf.isSeller() && isBuyerBlock())
                || Conf.isBuddyGroupRoom(part))
        {
            return true;
        }

        // Otherwise an overlay needs both a matching type and a caller-requested overlap state.
        if (OVERLAP_VIEW_TYPE.none == getOverlapViewType())
            return false;

        return state.equals(STATE.overlap) ? true : false;
    }

    public OVERLAP_VIEW_TYPE getOverlapViewType()
    {
        // The first match wins, in this order. A non-empty overlapString yields custom even when
        // etiquette is set, and a seller with memberState 2, no text and no etiquette yields
        // buyer_exit. Bit 4 gives operator_start only in operator rooms and none elsewhere, before
        // the buddy-group check is reached.
        if (!TextUtils.isEmpty(overlapString))
            return OVERLAP_VIEW_TYPE.custom;
        else if (isEtiquette)
            return OVERLAP_VIEW_TYPE.operator_etiquette;
        else if (isBuyerExit(roomState) || isBuyerBlock())
            return OVERLAP_VIEW_TYPE.buyer_exit;
        else if (isRoomTerminate(roomState))
            return OVERLAP_VIEW_TYPE.operator_terminate;
        else if (isNotCreate())
            return Conf.isOperatorRoom(part) ? OVERLAP_VIEW_TYPE.operator_start
                    : OVERLAP_VIEW_TYPE.none;
        else if (Conf.isBuddyGroupRoom(part))
            return OVERLAP_VIEW_TYPE.buddy_end;

        return OVERLAP_VIEW_TYPE.none;
    }

    private boolean isBuyerExit(String roomState)
    {
        // For sellers, roomState must be non-null when this runs, since startsWith is called on
        // it; a state beginning with "E" counts as an exit.
        return Conf.isSeller() ? roomState.startsWith("E") : false;
    }

    private boolean isBuyerBlock()
    {        
        return Conf.isSeller() && (memberState & 2) == 2;
    }

    public boolean isFaq()
    {
        return isFaq;
    }

    private static boolean isRoomTerminate(String state)
    {
        return Room.isRating(state) || Room.isRated(state);
    }

    private boolean isNotCreate()
    {
        return (memberState & 4) == 4;
    }

    private boolean isBlock()
    {
        // Buddy-group rooms are never in the block state, whatever bit 1 says.
        return !Conf.isBuddyGroupRoom(part) ? (memberState & 1) == 1
                : false;
    }

    private boolean isMemberExit()
    {
        return (memberState & 8) == 8;
    }

    public static class MessageParamBuilder
    {
        private String part;
        private String roomState;
        private int memberState = 0;
        private boolean isEtiquette = false;
        private boolean isFaq = false;
        private String overlapString;
        private STATE state = STATE.none;

        public MessageParamBuilder(String part)
        {
            this.part = part;
        }

        /**
         * For parts "B" and "G", and for "SB" when the current user is not a seller, the given
         * state is replaced by "RR".
         */
        public MessageParamBuilder roomState(String roomState)
        {
            this.roomState = roomState;

            if (part.equals("B") || part.equals("G"))
            {
                this.roomState = "RR";
            }
            
            if(part.equals("SB") && !Conf.isSeller())
            {
                this.roomState = "RR";
            }
            
            return this;
        }

        public MessageParamBuilder memberState(int memberState)
        {
            this.memberState = memberState;
            return this;
        }

        /**
         * Call this after roomState(...), since the terminate check reads the room state already
         * stored. Only part "O" keeps the flag, and even then it is cleared when the room is
         * rating or rated.
         */
        public MessageParamBuilder isEtiquette(boolean isEtiquette)
        {
            this.isEtiquette = isEtiquette;
            if (!part.equals("O"))
                this.isEtiquette = false;
            else
            // # 상담 종료 단계에서는 입력창을 활성화 함.
            if (MessageInputParam.isRoomTerminate(roomState))
                this.isEtiquette = false;

            return this;
        }

        public MessageParamBuilder isFaq(boolean isFaq)
        {
            this.isFaq = isFaq;
            return this;
        }

        public MessageParamBuilder overlapString(String txt)
        {
            this.overlapString = txt;
            return this;
        }

        public MessageParamBuilder state(STATE state)
        {
            this.state = state;
            return this;
        }

        public MessageInputParam build()
        {
            return new MessageInputParam(this);
        }
    }
}
