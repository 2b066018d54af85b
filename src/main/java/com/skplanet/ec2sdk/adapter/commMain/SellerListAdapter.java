/*
 * Shows sellers as an expandable list grouped by Folder, keeping each folder's sellers in a map
 * whose insertion order sets the order of the groups. Folders with no sellers get no group, so
 * every group-based method first turns the visible group position into a folder ordinal through
 * convertGroupPosition and then finds the list through Folder.values(). A click on a row's
 * favorite image reaches this adapter's onClick and is passed on to the OnItemClickListener, and
 * long clicks go to the OnItemLongClickListener.
 */
package com.skplanet.ec2sdk.adapter.commMain;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.fragment.commMain.SellerListFragment.Folder;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.viewholder.sellerListView.HeaderViewHolder;
import com.skplanet.ec2sdk.viewholder.sellerListView.SellerItemViewHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class SellerListAdapter extends BaseExpandableListAdapter implements
        OnClickListener, OnLongClickListener {

	/**
	 * Maps each folder to its sellers, with the map's key order being the order the groups appear
	 * in. Several methods read list sizes without null checks, so every value must be a list.
	 */
	private LinkedHashMap<Folder, ArrayList<Seller>> mDataMap;
	private LayoutInflater mInflater;
	private String titleSellerFavorite;
	private String titleSellerRecommend;
	private String titleSellerSearch;
	
	private OnItemClickListener mItemClickListener;
	private OnItemLongClickListener mItemLongClickListener;
	
	/**
	 * Total number of sellers across all folders, empty folders included.
	 */
	public int getChildCount() {
		int itemTotalCount = 0;
		if (mDataMap.size() == 0) {
			itemTotalCount = 0;
		} else {
			Iterator<Folder> groupIterator = mDataMap.keySet().iterator();
			while (groupIterator.hasNext()) {
				Folder group = groupIterator.next();
				ArrayList<Seller> list = mDataMap.get(group);
				itemTotalCount += list.size();
			}
		}
		return itemTotalCount;
	}

    public void setItemClickListener(OnItemClickListener listener){
        mItemClickListener  =   listener;
    }

   @Override
   public void onClick(View v) {

       // A click is forwarded only when a listener has been set.
       if(mItemClickListener != null){
           mItemClickListener.OnClickedItem(v);
       }
   }

   @Override
   public boolean onLongClick(View v) {
   	// Returning true consumes the long click, so no ordinary click follows it.
   	mItemLongClickListener.OnLongClickedItem(v);
   	return true;
   }

	/**
	 * The map is kept as given, not copied, so later changes the caller makes to it show up here,
	 * and nothing in this method refreshes the list.
	 */
	public void setData(LinkedHashMap<Folder, ArrayList<Seller>> dataMap) {
		if (mDataMap != null) {
			mDataMap = null;
		}
		mDataMap = dataMap;
	}

	/**
	 * Removes every seller whose usn matches, in every folder, skipping empty folders and null
	 * entries. Stepping i back after a removal rechecks the slot the next seller shifted into, so
	 * removing A from [A, A, B] takes out both A entries.
	 */
	public void removeItem(String seller) {
		Iterator<Folder> folderIterator = mDataMap.keySet().iterator();

		while (folderIterator.hasNext()) {
			Folder folder = folderIterator.next();
			ArrayList<Seller> list = mDataMap.get(folder);

			if (list.size() == 0)
				continue;

			for (int i = 0; i < list.size(); i++) {
				Seller profile = list.get(i);

				if (profile == null) {
					continue;
				}

				if (seller.equals(profile.usn)) {
					list.remove(i);
					i--;
				}
			}
		}
	}

	/**
	 * A null map becomes an empty one so that counts start at zero, and the three folder titles
	 * are read from resources once here.
	 */
	public SellerListAdapter(LayoutInflater inflater,
			LinkedHashMap<Folder, ArrayList<Seller>> dataMap) {
		mInflater = inflater;
		mDataMap = dataMap;
		if (mDataMap == null) {
			mDataMap = new LinkedHashMap<Folder, ArrayList<Seller>>();
		}
		titleSellerFavorite = inflater.getContext().getString(
				R.string.tp_favorite_seller);
		titleSellerRecommend = inflater.getContext().getString(
				R.string.tp_recommend_seller);
		titleSellerSearch = inflater.getContext().getString(
				R.string.tp_search_result);
	}

	@Override
	public int getGroupCount() {
		// Counts only the folders that hold at least one seller, since empty folders get no
		// header.
		int size = 0;
		if (mDataMap == null) {
			size = 0;
		} else {
			Iterator<Folder> folderIterator = mDataMap.keySet().iterator();

			while (folderIterator.hasNext()) {
				Folder folder = folderIterator.next();
				ArrayList<Seller> list = mDataMap.get(folder);
				if (list.size() == 0) {
					continue;
				} else {
					size++;
				}
			}
		}
		return size;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int i;
		if (mDataMap == null) {
			i = 0;
		} else {
			// The visible group position becomes a folder ordinal before it indexes
			// Folder.values().
			groupPosition = convertGroupPosition(groupPosition);
			Folder folderType = Folder.values()[groupPosition];
			ArrayList<Seller> list = mDataMap.get(folderType);
			i = list == null ? 0 : list.size();
		}
		return i;
	}

	@Override
	public String getGroup(int groupPosition) {
		groupPosition = convertGroupPosition(groupPosition);

		Folder folderType = Folder.values()[groupPosition];
		String title;
		// Any other folder type falls back to the recommend title.
		switch (folderType) {
		case FAVORITE_SELLER:
			title = titleSellerFavorite;
			break;
		case RECOMMEND_SELLER:
			title = titleSellerRecommend;
			break;
		case SEARCH_SELLER:
			title = titleSellerSearch;
			break;
		default:
			title = titleSellerRecommend;
		}
		return title;
	}

	@Override
	public Seller getChild(int groupPosition, int childPosition) {
		Seller seller = null;
		if (mDataMap != null) {
			groupPosition = convertGroupPosition(groupPosition);
			Folder folderType = Folder.values()[groupPosition];
			ArrayList<Seller> list = mDataMap.get(folderType);
			// A child position past the end of the list yields null instead of throwing.
			if (list != null && childPosition <= list.size() - 1) {
				seller = list.get(childPosition);
			}
		}
		return seller;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Example: group 2, child 7 gives 200007. Ids stay distinct while each group holds fewer
		// than 100000 children, and they follow positions rather than sellers, matching
		// hasStableIds returning false.
		return groupPosition * 100000 + childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		HeaderViewHolder viewHolder;
		String groupName;
		// A recycled view with no holder tag is inflated anew.
		if ((convertView == null) || (convertView.getTag() == null)) {
			convertView = mInflater.inflate(R.layout.buddy_list_header, parent,
					false);
			viewHolder = new HeaderViewHolder();
			viewHolder.initView(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HeaderViewHolder) convertView.getTag();
		}
		groupName = getGroup(groupPosition);
		viewHolder.setView(groupName);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		SellerItemViewHolder sellerItemViewHolder;
		if (convertView == null) {
			if (mInflater == null) {
				return null;
			}
			convertView = mInflater.inflate(R.layout.seller_list_item, parent,
					false);
			sellerItemViewHolder = new SellerItemViewHolder();
			sellerItemViewHolder.initView(convertView);
			convertView.setTag(sellerItemViewHolder);
		} else {
			sellerItemViewHolder = (SellerItemViewHolder) convertView.getTag();
		}
		Seller info = getChild(groupPosition, childPosition);

		if (info == null)
			return null;

		// The favorite button's click goes to this adapter's onClick and from there to the
		// OnItemClickListener.
		sellerItemViewHolder.favoriteImageView.setOnClickListener(this);

		int convertedPosition = convertGroupPosition(groupPosition);

		Folder folderType = Folder.values()[convertedPosition];

		// The favorite button is hidden in the favorite folder. In the recommend folder it is also
		// hidden when SellerManager lists the seller as a favorite or isFavorite is "Y", and in
		// other folders only isFavorite "Y" hides it.
		if (folderType == Folder.FAVORITE_SELLER) {
			sellerItemViewHolder.favoriteImageView.setVisibility(View.GONE);
		} else if (folderType == Folder.RECOMMEND_SELLER) {
			// 추천 상담사 이면서 찜 상담사 일 경우 찜 버튼 안 보여주기
			if (isFavoriteSeller(info) == true) {
				sellerItemViewHolder.favoriteImageView.setVisibility(View.GONE);
			} else if (!TextUtils.isEmpty(info.isFavorite)
					&& info.isFavorite.equals("Y")) {
				sellerItemViewHolder.favoriteImageView.setVisibility(View.GONE);
			} else {
				sellerItemViewHolder.favoriteImageView
						.setVisibility(View.VISIBLE);
			}
		} else {
			if (!TextUtils.isEmpty(info.isFavorite)
					&& info.isFavorite.equals("Y"))
				sellerItemViewHolder.favoriteImageView.setVisibility(View.GONE);
			else
				sellerItemViewHolder.favoriteImageView
						.setVisibility(View.VISIBLE);
		}

		sellerItemViewHolder.setTag(info);
		if (sellerItemViewHolder != null && info != null) {
			// setView is told whether this is the last child of its group, judged from the visible
			// group's child count.
			int maxSize = getChildrenCount(groupPosition);
			sellerItemViewHolder.setView(info, 
					(childPosition == maxSize - 1) ? true : false);
		}

		return convertView;
	}
	
	private boolean isFavoriteSeller(Seller info) {
		// Asks the SellerManager instance for the main context whether this usn is a favorite.
		return SellerManager.getInstance(Conf.getMainContext()).isFavoriteSeller(info.usn);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Maps a visible group index (empty folders skipped) to the folder's ordinal.
	public int convertGroupPosition(int groupPosition) {
		// The first pass walks the non-empty folders in map order and returns the ordinal of the
		// one at the visible index. Example: with the order FAVORITE_SELLER (empty),
		// RECOMMEND_SELLER, SEARCH_SELLER, position 1 gives SEARCH_SELLER's ordinal.
		if (mDataMap != null) {
			int index = groupPosition;
			Iterator<Folder> iterator = mDataMap.keySet().iterator();
			while (iterator.hasNext()) {
				Folder key = iterator.next();
				if (mDataMap.get(key).size() == 0) {
					continue;
				} else {
					if (index == 0) {
						return key.ordinal();
					} else {
						index -= 1;
					}
				}
			}
			// When the index runs past the visible groups, the position is instead shifted up by
			// one for each empty folder. Example: position 2 with one empty folder becomes 3.
			iterator = mDataMap.keySet().iterator();
			while (iterator.hasNext()) {
				Folder key = iterator.next();
				if (mDataMap.get(key).size() == 0) {
					groupPosition += 1;
				}
			}

		}
		return groupPosition;
	}
	
	public interface OnItemClickListener{
	    void OnClickedItem(View view);
	}
	
	public interface OnItemLongClickListener{
	    void OnLongClickedItem(View view);
	}
}
