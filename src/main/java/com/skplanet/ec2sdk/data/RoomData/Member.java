/*
 * Holds one chat room participant. parse fills it from a server JSON object, while the Parcel
 * constructor and writeToParcel carry it between Android components, reading and writing the
 * fields in the same sequence. roomId and display_flag are not touched by parse; they travel only
 * through the Parcel or keep whatever value they already have.
 */
package com.skplanet.ec2sdk.data.RoomData;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Member implements Parcelable {
	public String roomId;
	public String usn;
	public String name; // 대화명
	public String profile_name; // 실명
	public String email;
	public String profile_image;
	public String type; // B:buyer, C:bot
	public String push_flag = "N";
	public String exit_flag = "N";
	public String input_flag = "N";
	public String block_flag = "N";
	public String opponent_block_flag = "N";
	public long lrTime = 0;
	public long updateTime = 0;
	public String display_flag = "N";

	public Member() {}


	/**
	 * Missing keys fall back to defaults that partly differ from the field initialisers: push_flag
	 * and input_flag become "Y", block_flag becomes "X", and lrTime and updateTime become -1
	 * rather than 0. A JSONException, such as lrtime holding non-numeric text, makes parse return
	 * false while keeping the fields assigned before the failure.
	 */
	public boolean parse(JSONObject obj) {
		try {
			usn = obj.has("usn") ? obj.getString("usn") : "";
			// Only name maps an explicit JSON null to ""; for the other keys, getString turns a
			// JSON null into the text "null".
			name = obj.has("name") ? (obj.isNull("name") ? "" :obj.getString("name")) : "";
			profile_name = obj.has("profile_name") ? obj.getString("profile_name") : "";
			email = obj.has("email") ? obj.getString("email") : "";
			profile_image = obj.has("profile_image") ? obj.getString("profile_image") : "";
			type = obj.has("type") ? obj.getString("type") : "";

			push_flag = (obj.has("push_flag") ? obj.getString("push_flag") : "Y");
			exit_flag = (obj.has("exit_flag") ? obj.getString("exit_flag") : "N");
			input_flag = (obj.has("input_flag") ? obj.getString("input_flag") : "Y");
			block_flag = (obj.has("block_flag") ? obj.getString("block_flag") : "X");
			opponent_block_flag = (obj.has("opponent_block_flag") ? obj.getString("opponent_block_flag") : "N");
			lrTime = obj.has("lrtime") ? obj.getLong("lrtime") : -1;
			updateTime = obj.has("update_time") ? obj.getLong("update_time") : -1;

			return true;
		} catch(JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


	/**************************************************************************
	 * Serialization
	 *************************************************************************/
	protected Member(Parcel in) {
		// The order here must match writeToParcel one for one, including the two longs placed
		// between the flag strings and display_flag.
		roomId = in.readString();
		usn = in.readString();
		name = in.readString();
		profile_name = in.readString();
		email = in.readString();
		profile_image = in.readString();
		type = in.readString();
		push_flag = in.readString();
		exit_flag = in.readString();
		input_flag = in.readString();
		block_flag = in.readString();
		opponent_block_flag = in.readString();
		lrTime = in.readLong();
		updateTime = in.readLong();
		display_flag = in.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(roomId);
		dest.writeString(usn);
		dest.writeString(name);
		dest.writeString(profile_name);
		dest.writeString(email);
		dest.writeString(profile_image);
		dest.writeString(type);
		dest.writeString(push_flag);
		dest.writeString(exit_flag);
		dest.writeString(input_flag);
		dest.writeString(block_flag);
		dest.writeString(opponent_block_flag);
		dest.writeLong(lrTime);
		dest.writeLong(updateTime);
		dest.writeString(display_flag);
	}

	/**
	 * Android finds this static field by name when unparcelling Member objects.
	 */
	public static final Parcelable.Creator<Member> CREATOR = new Parcelable.Creator<Member>() {
		@Override
		public Member createFromParcel(Parcel in) {
			return new Member(in);
		}

		@Override
		public Member[] newArray(int size) {
			return new Member[size];
		}
	};
}
