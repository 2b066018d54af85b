/*
 * Turns a room's JSON member list into Member objects and derives room display data from them.
 * createRoomMember parses each member, stamps it with the room id and computes its display flag
 * through setDisplayFlag. makeRoomTitle then joins the names of members whose flag is "Y". The
 * room type decides the flag: some room types show every member, operator and bot rooms show only
 * the operator, and the rest hide members who have left.
 */
package com.skplanet.ec2sdk.utils;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.RoomData.Room;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomUtil {

    /**
     * Ascending order of boxed longs; a null left-hand value throws NullPointerException on
     * compareTo.
     */
    private static final Comparator<Long> memberUsnComparator = new Comparator<Long>() {
        @Override
        public int compare(Long lhs, Long rhs) {
            return lhs.compareTo(rhs);
        }
    };

    public static List<Member> createRoomMember(Room room, String data) {
        List<Member> members = new ArrayList<Member>();
        // A JSONException, whether from bad JSON or a non-object entry, stops the loop and returns
        // the members parsed so far, possibly an empty list.
        try {
            JSONArray jsonRoomMembers = new JSONArray(data);

            for (int i = 0; i < jsonRoomMembers.length(); i++) {
                JSONObject obj = jsonRoomMembers.getJSONObject(i);

                Member member = new Member();
                member.parse(obj);

                if (Conf.isOperatorRoom(room.part) || Conf.isBotRoom(room.part)) {
                    //상담톡/봇 방은 프로필 이름을 표시 이름으로 사용한다.
                    member.name = member.profile_name;
                }
                // Set after parse() so the room's id overrides any room id parse() may have read.
                member.roomId = room.roomId;
                member.display_flag = setDisplayFlag(room.part, room.operator, member);
                members.add(member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * True only when exit_flag is exactly "Y"; the match is case-sensitive.
     */
    public static Boolean isRoomExitFlag(Member member) {
        return member.exit_flag.equals("Y");
    }

    public static String makeRoomTitle(List<Member> members) {
        String roomName = "";

        //방 타이틀 변경
        if (members.size() == 0) {
            roomName = StringUtils.getResourceString(R.string.tp_no_talk_person);
        } else {
            // Example: A("Y"), B("N"), C("Y") builds "A, C, " and the trim below gives "A, C".
            for (int i = 0; i < members.size(); i++) {
                if (members.get(i).display_flag.equals("Y")) {
                    roomName += members.get(i).name + ", ";
                }
            }
            // If no member has the "Y" flag, the title stays "" rather than falling back to the
            // no-person string.
            if (!TextUtils.isEmpty(roomName)) {
                roomName = roomName.substring(0, roomName.length() - 2);
            }
        }
        return roomName;
    }

    /**
     * Buddy and seller rooms are checked first, so their members are shown even after leaving.
     */
    public static String setDisplayFlag(String part, String operator, Member member) {
        if (Conf.isBuddyRoom(part) || Conf.isSellerRoom(part)) {
            return "Y";
        } else if (Conf.isOperatorRoom(part) || Conf.isBotRoom(part)) {
            // Only the member whose usn equals the room's operator is shown; exit_flag is ignored
            // for these rooms.
            if (member.usn.equals(operator))
                return "Y";
            else
                return "N";
        }
        /**
         * member 중 나가기한 유저 제외하고 하기 위해서 exit_flag 가 Y인 경우는 N으로 세팅
         *
         */
        if (member.exit_flag.equals("Y")) {
            return "N";
        } else {
            return "Y";
        }
    }

}
