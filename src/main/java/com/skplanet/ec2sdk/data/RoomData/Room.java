/*
 * Models a chat room as received from the server. parse copies the room JSON into public fields
 * and builds the member list through RoomUtil. It then derives the room state and the current
 * user's push and input flags, drops the current user from the list, sorts the list and builds a
 * title. The accessors read these fields, usually substituting a default for an empty value, and
 * several compare the state string against the current user's seller or buyer role from Conf.
 * parse must run before any method that walks memberList.
 */
package com.skplanet.ec2sdk.data.RoomData;

import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.Chat;
import com.skplanet.ec2sdk.data.ChatData.MessageType;
import com.skplanet.ec2sdk.utils.Ec2MemberComparator;
import com.skplanet.ec2sdk.utils.RoomUtil;
import com.skplanet.ec2sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Room {
	public String part;
	public String roomId;
	public String last_content;
	public String last_type;
	public String create_time;
	public String owner;
	public Long update_time;
	public Long last_message_time;
	public String unread_count;
	public String members;
	public Integer no;
	public Integer version;
	public String etc;
	public String seller;
	public String seller_name;
	public String buyer;
	public String buyer_name;
	public String request_time;
	public Long lrtime;
	public String prod_code;
	public String consult_info;
	public String seller_state = "A";
	public String buyer_state = "A";
	public String state;
	public String buyer_block = "N";
	public String seller_block = "N";
	public String operator; // 현재 담당자
	public String division; // 분류
	public String category; // 카테고리
	public String push_flag = "Y";
	public String input_flag = "Y";
	public String exit_flag = "N";
	public String keypad_block;
	public List<Member> memberList;
	public String title;

	public boolean parse(JSONObject obj) {
		try {
			part = obj.has("part") ? obj.getString("part") : "";
			// room and owner are read as numbers and stored as decimal strings; a non-numeric
			// value throws, and parse then returns false.
			roomId = obj.has("room") ? String.valueOf(obj.getLong("room")) : "";
			owner = obj.has("owner") ? String.valueOf(obj.getInt("owner")) : "-1";
			update_time = obj.has("update_time") ? obj.getLong("update_time") : 0;
			create_time = obj.has("create_time") ? obj.getString("create_time") : "0";
			last_message_time = obj.has("last_content_time") ? obj.getLong("last_content_time") : 0L;
			if(obj.has("last_content")) {
				JSONObject last_content = obj.getJSONObject("last_content");
				this.last_content = (!last_content.isNull("msg") && last_content.has("msg")) ? last_content.getString("msg") : "";
				this.last_type = (last_content.has("type") ? last_content.getString("type") : "");
			}

			unread_count = obj.has("unread_cnt") ? String.valueOf(obj.getInt("unread_cnt")) : "0";
			if(obj.has("etc"))
				etc = obj.getString("etc");

			if(obj.has("consult_info")) {
				JSONObject consult_info = obj.getJSONObject("consult_info");
				seller = (consult_info.has("seller") ? consult_info.getString("seller") : null);
				prod_code = (consult_info.has("prod_code") ? consult_info.getString("prod_code") : null);
				state = (consult_info.has("state") ? consult_info.getString("state") : null);
				operator = (consult_info.has("operator") ? consult_info.getString("operator") : null);
				// An empty operator is replaced by seller, which may itself be null when
				// consult_info has no seller.
				if(TextUtils.isEmpty(operator)) {
					operator = seller;
				}
				division = (consult_info.has("division") ? consult_info.getString("division") : null);
				category = (consult_info.has("category") ? consult_info.getString("category") : null);
			}
			members = obj.has("members") ? obj.getString("members") : "";

			memberList = RoomUtil.createRoomMember(this, members);

			// Buddy group rooms are set to "BB" before the member loop, so the exit checks below
			// can still replace that state.
			if(Conf.isBuddyGroupRoom(part)) {
				state = "BB";
			}

			int my_idx = -1;
			Member member;

			for(int i = 0; i < memberList.size(); i++) {
				member = memberList.get(i);

				if(Conf.getUserID().equals(member.usn)) {
					push_flag = member.push_flag;
					input_flag = member.input_flag;
					my_idx = i;
				}

				// This check is skipped once state is "EB", so a later member cannot overwrite the
				// current user's own exit. In a 1:1 room the exited member decides the state: the
				// current user gives "EB", the other side gives "BE". In a group room only the
				// current user's exit sets "EB".
				if(!"EB".equals(state) && RoomUtil.isRoomExitFlag(member)) {

					// 1:1 방은 나간 사용자가 본인인지 상대인지에 따라 상태를 정한다
					if(Conf.isBuddyRoom(part)) {
						state = Conf.getUserID().equals(member.usn) ? "EB":"BE";
					}
					// 그룹방의 경우에는 내가 나간 방만 처리한다
					else if (Conf.isGroupRoom(part) && Conf.getUserID().equals(member.usn)) {
						state = "EB";
					}
				}
			}

			// 본인 정보는 멤버 목록에서 제외한다
			if(my_idx != -1) {
				// Removal happens by index after the loop, so the loop indices stay valid. If the
				// current user appears more than once, only the last match is removed.
				memberList.remove(my_idx);
			}

			Collections.sort(memberList, new Ec2MemberComparator());
			title = RoomUtil.makeRoomTitle(memberList);

			if (memberList == null || TextUtils.isEmpty(members))
				throw new JSONException("member data zero");

			return true;
		} catch (JSONException e) {

		}
		return false;
	}

	// 사용자가 인원수에 포함되지 않는다.. 단톡인 경우 +1 해서 처리하도록한다
	public ArrayList<Member> getDisplayMembers() {
		// Keeps only members whose display_flag is "Y"; parse has already removed the current user
		// from memberList.
		ArrayList<Member> member = new ArrayList<Member>();
		for(Member m : memberList) {
			if(m.display_flag.equals("Y")) {
				member.add(m);
			}
		}

		return member;
	}

	public String getChatRoomTitle() {
		if(Conf.isGroupRoom(part)) {
			// Adds one for the current user, who is not in memberList. For example, three
			// displayed members give a count of 4 in the format string.
			int count = this.getDisplayMembers().size() + 1;
			return String.format(Conf.getMainContext().getString(R.string.tp_group_chat_format), count);
		} else {
			return this.title;
		}
	}
	
	public String getBuyer() {
		for(Member m : memberList) {
			if(m.type.equals("B")) {
				return m.usn;
			}
		}
		return "";
	}

	public Member getMember(String usn) {
		if (TextUtils.isEmpty(usn)) return null;

		for(Member m : memberList) {
			if(usn.equals(m.usn)) {
				return m;
			}
		}
		return null;
	}

	public Member getBotMember() {
		for(Member m : memberList) {
			if(m.type.equals("C")) {
				return m;
			}
		}
		return null;
	}

	public boolean containMember(String usn) {
		for(Member m : memberList) {
			if(usn.equals(m.usn)) {
				return true;
			}
		}
		return false;
	}

	public Boolean isBlock() {
		if (Conf.isGroupRoom(part) || Conf.isOperatorRoom(part) || Conf.isBotRoom(part))
			return false;

		// Only the first member who is not the current user is checked, because both branches
		// return. A seller also counts that member's opponent_block_flag.
		for(Member m : memberList) {
			// 본인 제외
			if(!(m.usn.equals(Conf.getUserID()))) {
				// 판매자는 상대방의 차단 여부까지 확인한다
				if (Conf.isSeller())
					return (m.block_flag.equals("Y") || m.opponent_block_flag.equals("Y"));
				else
					return (m.block_flag.equals("Y"));
			}
		}

		return false;
	}

	public String getKeypadBlock() {
		String text = "";

		// keypad_block is JSON text of the form {payload:{value:{block,txt}}}. Text is returned
		// only when block equals "y" in any case, and the select-button resource string is used
		// when txt is absent. A missing payload, any other block value, or malformed JSON all give
		// "".
		if(!TextUtils.isEmpty(keypad_block)) {
			try {
				JSONObject obj = new JSONObject(keypad_block);
				JSONObject payload = null;
				if(obj.has("payload")) {
					payload = obj.getJSONObject("payload");
				}

				if(payload != null) {
					JSONObject value;
					if(payload.has("value")) {
						value = payload.getJSONObject("value");
					} else {
						value = new JSONObject();
					}

					String block;
					if(value.has("block")) {
						block = value.getString("block");
					} else {
						block = "n";
					}

					if(block.toLowerCase().equals("y")) {
						if(value.has("txt")) {
							text = value.getString("txt");
						} else {
							text = StringUtils.getResourceString(R.string.tp_select_button);
						}
					}
				}


			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return text;
	}

	public boolean isPush() {
		return push_flag.equals("Y");
	}

	public boolean isOperator(String usn) {
		// An empty operator means any usn counts as the operator.
		return (TextUtils.isEmpty(operator)) ? true : usn.equals(operator);
	}

	public Boolean isExit() {
		return isExit(getState());
	}

	public static Boolean isExit(String pState) {
		if (TextUtils.isEmpty(pState)) pState = "";
		// A seller reads the last letter of the state, anyone else the first. So "EB" counts as
		// exited for a non-seller but not for a seller, and "BE" the reverse. An empty or null
		// state becomes "" and is never treated as exited.
		return (Conf.isSeller()) ? pState.endsWith("E") : pState.startsWith("E");
	}

	public static Boolean isRating(String pState) {
		return TextUtils.isEmpty(pState) ? false : pState.equals("RT");
	}

	public static Boolean isRated(String pState) {
		return TextUtils.isEmpty(pState) ? false : pState.equals("RE");
	}

	public boolean isLeaved() { 
		// Uses getState, so an empty state becomes "RR" and is not leaved. Unlike isExit, this
		// ignores the user's role and matches "E" at any position.
		return getState().contains("E");
	}

	public boolean isRating() {
		return isRating(getState());
	}
	
	public boolean isRated() {
		return TextUtils.isEmpty(state) ? false : state.equals("RE");
	}

	public boolean isBotOperating() {
		return TextUtils.isEmpty(state) ? false : state.equals("RC");
	}

	public String getState() {
		// An empty state is reported as "RR", and isExit, isLeaved and isRating all see that
		// value.
		return TextUtils.isEmpty(state) ? "RR" : state;
	}

	public Long getLastMessageTime() {
		return (last_message_time == null) ? 0L : last_message_time;
	}
	
	public String getTitle() {
		return (TextUtils.isEmpty(title)) ? StringUtils.getResourceString(R.string.tp_no_talk_person) : title;
	}

	public String getRequestTime() {
		return (TextUtils.isEmpty(request_time)) ? "0" : request_time;
	}

	public String getLastContent() {
		if (!TextUtils.isEmpty(last_content)) return last_content;

		// Without message text, the message type supplies a description; if that is also empty,
		// the empty-message resource string is returned.
		String content = Chat.getContent(MessageType.from(last_type));
		return TextUtils.isEmpty(content) ? Conf.getString(R.string.tp_message_empty) : content;
	}

	public String getRoomId() {
		return (TextUtils.isEmpty(roomId)) ? "" : roomId;
	}
	
	public String getProdCode() {
		return  (TextUtils.isEmpty(prod_code)) ? "" : prod_code;
	}
}
