/*
 * Backs the chat room list. addItems replaces the rooms with a sorted copy, getView binds each row
 * through a RoomViewHolder, and updateLastMessage moves one room to the top. Only updateListOrder
 * calls notifyDataSetChanged itself, so callers of addItems, removeItem and clearItems must
 * refresh the list on their own.
 */
package com.skplanet.ec2sdk.adapter.commMain;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.viewholder.RoomViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RoomListAdapter extends BaseAdapter {

    private List<Room> mListData = new ArrayList<Room>();
    private Context mContext = null;

    /**
     * Only the Context is kept, and RoomViewHolder uses it to build a row's view the first time.
     */
    public RoomListAdapter(Context c, Fragment f) {
        mContext = c;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        View v = convertView;
        RoomViewHolder holder;

        // A recycled row already carries its RoomViewHolder as its tag, so only new rows are
        // built.
        if (v == null) {
            holder = new RoomViewHolder();
            v = holder.initViewHolder(mContext);
            v.setTag(holder);
        } else {
            holder = (RoomViewHolder) v.getTag();
        }

        try {
        	boolean isDividerDisable = false;
        	
        	// A row's divider is turned off when the row below it is a blocked room, and the last
        	// row has nothing below it, so it keeps its divider. Example: rooms A, then B
        	// (blocked), give A no divider and B a divider.
        	if ((pos != (mListData.size() - 1))) {
        		Room room = (Room) getItem(pos + 1);
        		if (room.isBlock() == false) {
        			isDividerDisable = false;
        		} else {
        			isDividerDisable = true;
        		}
        	} else {
        		isDividerDisable = false;
        	}

            holder.bindViewHolder((Room) getItem(pos), isDividerDisable);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        return v;
    }

    /**
     * A null list leaves the current rooms in place. Otherwise the adapter sorts its own copy, so
     * the order of the caller's list is untouched.
     */
    public void addItems(List<Room> listData) {
        if (listData != null) {
        	if (mListData != null) {
        		mListData.clear();
        	}
            mListData = new ArrayList<Room>(listData);
            Collections.sort(mListData, roomDataComparator);
        }
    }

    /**
     * Removes only the first room with a matching id, and does not refresh the list.
     */
    public void removeItem(String roomId) {
        for (int i = 0; i < mListData.size(); i++) {
            Room room = mListData.get(i);
            if (room.roomId.equals(roomId)) {
                mListData.remove(i);
                break;
            }
        }
    }

    /**
     * Sorts by last message time, newest first, and a room whose time is 0 goes after any room
     * that has a time. Example: times 5, 0 and 9 give the order 9, 5, 0. Equal times compare as 0
     * through equals.
     */
    private static final Comparator<Room> roomDataComparator = new Comparator<Room>() {
        @Override
        public int compare(Room lhs, Room rhs) {
            // 최신 메시지 순으로 정렬
            if ((lhs.getLastMessageTime() == 0) && (rhs.getLastMessageTime() != 0)) {
                return 1;
            } else if (lhs.getLastMessageTime() >= rhs.getLastMessageTime()) {
                return lhs.getLastMessageTime().equals(rhs.getLastMessageTime()) ? 0 : -1;
            } else {
                return 1;
            }
        }
    };

    /**
     * Returns the position of the room with the given id, or -1 when no room has it.
     */
    private int findIndexByRoomId(String roomId) {
        for (int i = 0; i < mListData.size(); i++) {
            Room room = mListData.get(i);
            if (room.getRoomId().equals(roomId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the room to the top of the list, where the newest message belongs, without sorting the
     * whole list again.
     */
    public void updateLastMessage(String roomId) {
        int index = findIndexByRoomId(roomId);
        updateListOrder(index);
    }

    /**
     * An index of -1 (room not found) changes nothing. Removing the room before inserting it at 0
     * keeps a single copy of it in the list.
     */
    private void updateListOrder(int index) {
        if (index != -1) {
            try {
                Room data = mListData.get(index);
                if (data != null) {
                    mListData.remove(index);
                    mListData.add(0, data);
                    this.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void clearItems() {
        mListData.clear();
    }
}
