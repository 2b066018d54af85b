/*
 * Shows the settings menu as an expandable list and turns taps on its rows into navigation
 * requests to the hosting activity. When the view is created, makeMenuData builds the
 * group-to-rows map, and the inner adapter reads that map to draw the rows. onListChildClick maps
 * a tapped group position to a TalkPlusSettingActivity.Settings value and passes it to the
 * listener that onAttach took from the host context. The buyer and seller branches must list their
 * groups in the same order in makeMenuData and onListChildClick. Screen views and click events go
 * through TocManager.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;
import com.skplanet.ec2sdk.fragment.baseListFragment.BaseExpandableListFragment;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SettingMainFragment extends BaseExpandableListFragment implements ExpandableListView.OnGroupClickListener {
	/**
	 * Keys are group positions starting at 0, and each key holds one Menu row, because the adapter
	 * looks groups up by position as the key; a gap in the keys would give that group no rows.
	 */
	LinkedHashMap<Integer, ArrayList<Menu>> mMenuData;
	/**
	 * Set in onAttach from the host context, and used by the back button and by every child click.
	 */
	SettingFragmentChangeListener mFragmentChangeListener;
	BuyerSettingListAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TocManager.getInstance().sendToc11GAScreen("/11talk/setting");
		View rootView = super.onCreateView(inflater, container, savedInstanceState);
		mMenuData = makeMenuData();
		mAdapter = new BuyerSettingListAdapter();
		setListAdapter(mAdapter);
		// The group headers are blank spacers and group clicks are consumed, so the list expands
		// every group to keep every row visible.
		expandGroupAll(mMenuData.size());

		setListDivider(DisplayUtils.getColor(getContext(), R.color.tp_divider),
				(int) DisplayUtils.dipToPixels(getContext(), 0.5f));

		ViewHeader viewHeader = makeViewHeader();
		viewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
			@Override
			public void OnHeaderLeftClicked(View v) {
				requestGAEvent("back", "btn");
				// Asks the host to go back. This relies on onAttach having set the listener before
				// any click can arrive.
				mFragmentChangeListener.onFragmentBackPressed();
			}
		});

		getTopLayout().addView(viewHeader);
		return rootView;
	}

	private ViewHeader makeViewHeader() {
		ViewHeader viewHeader = new ViewHeader(getContext());
		viewHeader.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.roomfragment_title_bg));
		viewHeader.setTitleText(getResources().getString(R.string.tp_setting));
		viewHeader.setTitleTextColor(ContextCompat.getColor(getContext(), R.color.viewheader_text_color));
		viewHeader.setLeftButtonSrc(R.drawable.tp_bt_title_back_w);
		viewHeader.setLeftButton(R.drawable.tp_btn_bg_transparent);
		viewHeader.setHeight((int) getResources().getDimension(R.dimen.room_actionbar_height));
		return viewHeader;
	}


	private class BuyerSettingListAdapter extends BaseExpandableListAdapter {
		@Override
		public int getGroupCount() {
			// Gives 3 groups when Conf.isBuyer() is true and 4 otherwise, as built by
			// makeMenuData.
			return mMenuData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if (mMenuData == null) {
				return 0;
			}
			ArrayList<Menu> childMenu = mMenuData.get(groupPosition);
			// A position with no list in the map has no rows instead of failing.
			return childMenu == null ? 0 : childMenu.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			ArrayList<Menu> childMenuList = mMenuData.get(groupPosition);
			return childMenuList == null ? null : childMenuList.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Packs the group and child into one id; for example group 2, child 0 gives 200000.
			// Ids stay distinct only while a group has fewer than 100000 children.
			return 100000 * groupPosition + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Every group view is a freshly inflated blank header that works only as a separator;
			// convertView is not reused here.
			return inflater.inflate(R.layout.tp_list_blank_header, parent, false);
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			MenuViewHolder viewHolder;
			Menu menu = mMenuData.get(groupPosition).get(childPosition);
			if (menu == null) {
				return null;
			}

			// The first inflation stores the looked-up views in the row's tag, and recycled rows
			// read them back, so findViewById runs once per row view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.buyer_setting_item,parent,false);
				viewHolder = new MenuViewHolder();
				viewHolder.menuTextView = (TextView) convertView.findViewById(R.id.menu_name_textview);
				viewHolder.menuImageView = (ImageView) convertView.findViewById(R.id.menu_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (MenuViewHolder) convertView.getTag();
			}
			viewHolder.menuTextView.setText(menu.menuName);
			// makeMenuData passes true for every row, so the image is shown on all current rows.
			if(menu.isShowImage){
				viewHolder.menuImageView.setVisibility(View.VISIBLE);
			}else {
				viewHolder.menuImageView.setVisibility(View.GONE);
			}

			setEnableSwipeRefresh(false);
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	private class MenuViewHolder {
		TextView menuTextView;
		ImageView menuImageView;
	}

	//1. 프로파일      2. 차단판매자      3. 알리미 설정

	private LinkedHashMap<Integer, ArrayList<Menu>> makeMenuData() {
		// LinkedHashMap keeps insertion order, so the groups appear in the order they are put
		// below.
		LinkedHashMap<Integer, ArrayList<Menu>> mapData = new LinkedHashMap<>();
		// Buyer groups are profile, blocked sellers and alarm. Seller groups are service time,
		// profile image, alarm and FAQ. The switch in onListChildClick depends on this order.
		if (Conf.isBuyer()) {
			ArrayList<Menu> groupBuyerProfile = new ArrayList<>();
			groupBuyerProfile.add(new Menu(getString(R.string.tp_buyer_setting_item0), true));

			ArrayList<Menu> groupBlockSeller = new ArrayList<>();
			groupBlockSeller.add(new Menu(getString(R.string.tp_buyer_setting_item1), true));

			ArrayList<Menu> groupAlarm = new ArrayList<>();
			groupAlarm.add(new Menu(getString(R.string.tp_buyer_setting_item2), true));

			mapData.put(0, groupBuyerProfile);
			mapData.put(1, groupBlockSeller);
			mapData.put(2, groupAlarm);
		} else {
			ArrayList<Menu> groupServiceTime = new ArrayList<>();
			groupServiceTime.add(new Menu(getString(R.string.tp_seller_setting_service_time_title), true));

			ArrayList<Menu> groupProfileImage = new ArrayList<>();
			groupProfileImage.add(new Menu(getString(R.string.tp_seller_setting_profile_image_title), true));

			ArrayList<Menu> groupAlarm = new ArrayList<>();
			groupAlarm.add(new Menu(getString(R.string.tp_seller_setting_alarm_title), true));

			ArrayList<Menu> groupFaq = new ArrayList<>();
			groupFaq.add(new Menu(getString(R.string.tp_seller_setting_faq_title), true));

			mapData.put(0, groupServiceTime);
			mapData.put(1, groupProfileImage);
			mapData.put(2, groupAlarm);
			mapData.put(3, groupFaq);
		}

		return mapData;
	}

	private class Menu {
		Menu(String menuName, boolean isShowImage) {
			this.menuName = menuName;
			this.isShowImage = isShowImage;
		}

		String menuName;
		boolean isShowImage = true;
	}

	@Override
	public void onListChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		super.onListChildClick(parent, v, groupPosition, childPosition, id);
		// Position 1 depends on the role: a seller tap on group 1, row 0 opens SET_SELLER_PROFILE,
		// while a buyer tap on the same row opens SHOW_BLOCK_SELLER. Group 3 exists only in the
		// seller list.
		switch (groupPosition) {
			case 0:
				if (Conf.isBuyer()) {
					requestGAEvent("management", "edit_profile");
					mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.SET_BUYER_PROFILE);
				} else {
					mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.SET_SERVICE_TIME);
				}
				break;
			case 1:
				if (childPosition == 0) {
					if (!Conf.isBuyer()) {
						mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.SET_SELLER_PROFILE);
					} else {
						requestGAEvent("management", "seller");
						mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.SHOW_BLOCK_SELLER);
					}
				}
				break;

			case 2:
				if (childPosition == 0) {
					requestGAEvent("management", "alimi");
					mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.SET_ALARM);
				}
				break;

			case 3:
				if (Conf.isSeller()) {
					if (childPosition == 0)
						mFragmentChangeListener.selectItem(TalkPlusSettingActivity.Settings.REGIST_FAQ);
				}
				break;
		}
	}


	/**
	 * Returning true marks the group click as handled, so tapping a blank header does not collapse
	 * its rows.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The host activity must implement SettingFragmentChangeListener; any other host fails
		// here with a ClassCastException when the fragment attaches.
		mFragmentChangeListener = (SettingFragmentChangeListener) context;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}


	private void requestGAEvent(String category, String action) {

		// Re-sends the settings screen view when the last recorded page is a different one, so the
		// click event below is recorded against this screen.
		if(!TocManager.getInstance().LAST_PAGE_ID.equals("/11talk/setting")){
			TocManager.getInstance().sendToc11GAScreen("/11talk/setting");
		}
		TocManager.getInstance().sendToc11GAEvent("click", category, action);
	}

}
