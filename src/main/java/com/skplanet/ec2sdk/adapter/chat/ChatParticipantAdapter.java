/*
 * Lists the members of a chat room, each with a profile image and a name. getView inflates
 * chat_right_slide_list_item only when no recycled row is given and keeps an ItemViewHolder in its
 * tag. setView chooses the part code passed to ProfileImageView.setNetworkImage from the room part
 * and whether the current user is a seller. Because setView reads mPart each time it binds,
 * setPart must be called before rows are drawn for images to use the right part.
 */
package com.skplanet.ec2sdk.adapter.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.List;

public class ChatParticipantAdapter extends BaseAdapter {

	private Context mContext;
	private List<Member> mParticipantList;
	private String mPart;

	public void setPart(String part) {
		mPart = part;
	}

	private class ItemViewHolder {
		private ProfileImageView profileImageView;
		private TextView profileNameTextView;

		public void initView(View convertView) {
			profileImageView = (ProfileImageView) convertView.findViewById(R.id.profile_imageview);
			profileNameTextView = (TextView) convertView.findViewById(R.id.profile_textview);
		}
		
		public void setView(Member data) {
			// In seller-operator or bot rooms the two sides use different part codes. A seller
			// sees their own image under mPart and everyone else under "B", while a buyer sees the
			// reverse. In any other room every member uses mPart.
			if (Conf.isSellerOperator(mPart) || Conf.isBotRoom(mPart)) {
				if (Conf.isSeller()) {
					if (data.usn.equals(Conf.getUserID())) {
						profileImageView.setNetworkImage(mPart, data.usn, data.profile_image);
					} else {
						profileImageView.setNetworkImage("B", data.usn, data.profile_image);
					}
				} else {
					if (data.usn.equals(Conf.getUserID())) {
						profileImageView.setNetworkImage("B", data.usn, data.profile_image);
					} else {
						profileImageView.setNetworkImage(mPart, data.usn, data.profile_image);
					}
				}
			} else {
				profileImageView.setNetworkImage(mPart, data.usn, data.profile_image);
			}
			
			
			// The name is set on every bind, so a recycled row never keeps the previous member's
			// text.
			profileNameTextView.setText(data.name);
		}
	}

	public ChatParticipantAdapter(Context context, List<Member> data) {
		mContext = context;
		mParticipantList = data;
	}

	@Override
	public int getCount() {
		return mParticipantList.size();
	}

	@Override
	public Object getItem(int position) {
		return mParticipantList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the member list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemViewHolder = null;
		Member data = mParticipantList.get(position);
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with the parent and false applies the parent's layout params without
			// attaching the row, which the list does itself.
			convertView = inflater.inflate(R.layout.chat_right_slide_list_item, parent, false);
			itemViewHolder = new ItemViewHolder();
			itemViewHolder.initView(convertView);
			convertView.setTag(itemViewHolder);
		} else {
			itemViewHolder = (ItemViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike, so each row always shows the member at its
		// current position.
		itemViewHolder.setView(data);
		return convertView;
	}

}
