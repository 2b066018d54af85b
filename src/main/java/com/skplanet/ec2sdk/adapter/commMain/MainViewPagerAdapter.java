/*
 * Supplies the pages and tab layouts for the main screen's pager. getItem builds a fragment per
 * position and records it in a SparseArray so that getFragment can hand it back later. getCount
 * decides how many tabs show from Conf's seller flag and user type, and getPageResId gives each
 * position its tab layout.
 */
package com.skplanet.ec2sdk.adapter.commMain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.fragment.commMain.ConciergeFragment;
import com.skplanet.ec2sdk.fragment.commMain.MainFragment;
import com.skplanet.ec2sdk.fragment.commMain.RoomFragment;
import com.skplanet.ec2sdk.fragment.commMain.SellerListFragment;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;

public class MainViewPagerAdapter extends FragmentPagerAdapter implements
        PageSlidingTapStrip.TabProvider {

	private SparseArray<Fragment> mFrgHolder = null;

	public MainViewPagerAdapter(FragmentManager fm) {
		super(fm);
		mFrgHolder = new SparseArray<Fragment>();
	}

	@Override
	public Fragment getItem(int position) {
		// The stored fragment for this position, or null the first time the position is asked for.
		Fragment frg = mFrgHolder.get(position);

		// In seller mode a new RoomFragment is built on every call and stored at the position,
		// replacing any earlier entry, so getFragment returns the latest one.
		if (Conf.isSeller()) {
			frg = RoomFragment.newInstance();
			mFrgHolder.append(position, frg);
		} else {
			// Other users get one fragment per position, built once and reused: 0 is chat rooms, 1
			// the seller list, 2 concierge.
			if (frg == null) {
				switch (position) {
				case 0:
					frg = RoomFragment.newInstance();
					break;
				case 1:
                    frg = SellerListFragment.newInstance();
					break;
				case 2:
					frg = ConciergeFragment.newInstance();
					break;
				}
				mFrgHolder.append(position, frg);
			}
		}
		return frg;
	}
	
   @Override
   public int getCount() {
   	// Sellers see a single tab, and user type "03" gets one tab fewer, which drops the highest
   	// position.
   	return Conf.isSeller() ? 1 : (Conf.getUserType().equals("03") ? MainFragment.TAB_COUNT - 1 : MainFragment.TAB_COUNT);
   }

	public Fragment getFragment(int key) {
		return mFrgHolder.get(key);
	}

	@Override
	public int getPageResId(int position) {
		// Positions without a tab layout return -1.
		int id = -1;
		switch (position) {
		case 0:
			id = R.layout.item_tab_chat;
			break;
		case 1:
			id = R.layout.item_tab_seller;
			break;
		case 2:
			id = R.layout.item_tab_concierge;
			break;
		}
		return id;
	}
}
