/*
 * Supplies the two pages of a coupon screen, issuing at position 0 and creating at position 1, and
 * gives the tab strip a layout resource for each tab. getItem creates fragments lazily and caches
 * them in a SparseArray by position. instantiateItem overwrites that cache with the fragment the
 * FragmentManager actually attached, which may be one restored from saved state rather than one
 * made by getItem. getFragment reads the same cache, so it returns null for a page the pager has
 * not yet instantiated.
 */
package com.skplanet.ec2sdk.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.fragment.coupon.CreateCouponFragment;
import com.skplanet.ec2sdk.fragment.coupon.IssueCouponFragment;
import com.skplanet.ec2sdk.view.PageSlidingTapStrip;

public class CouponViewPagerAdapter extends FragmentPagerAdapter implements PageSlidingTapStrip.TabProvider {

    /**
     * Position-to-fragment cache shared by getItem, instantiateItem and getFragment.
     */
    private SparseArray<Fragment> mFrgHolder = null;
    private String seller;
    private String buyer;

    public CouponViewPagerAdapter(FragmentManager fm, String seller, String buyer) {
        super(fm);
        if(mFrgHolder == null) {
        	mFrgHolder = new SparseArray<Fragment>();
        }
        this.seller = seller;
        this.buyer = buyer;
    }

    public Fragment getItem(int position) {
        Fragment frg = null;
        // The cache is checked first, so a position builds a new fragment only while nothing is
        // stored for it.
        frg = mFrgHolder.get(position);
        if(frg == null) {
            switch(position) {
                case 0: {
                    frg = IssueCouponFragment.newInstance(seller, buyer);
                    break;
                }
                case 1: {
                    frg = CreateCouponFragment.newInstance("", "");
                    break;
                }
                default: {
                	break;
                }
            }
            // For any position other than 0 or 1, null is stored and returned.
            mFrgHolder.append(position, frg);
        }
        return frg;
    }

    public int getCount() {
    	return 2;
    }

    public Fragment getFragment(int key) {
        return mFrgHolder.get(key);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may hand back a fragment the FragmentManager already holds instead of
        // calling getItem, so the cache is refreshed here to point at that live instance.
        Fragment frg = (Fragment) super.instantiateItem(container, position);
        mFrgHolder.put(position, frg);
        return frg;
    }

    @Override
    public int getPageResId(int position) {
        // -1 is returned for any position outside the two tabs.
        int tabId = -1;
        switch(position) {
            case 0: {
                tabId = R.layout.item_tab_coupon_issue;
                break;
            }
            case 1: {
                tabId = R.layout.item_tab_coupon_crete;
                break;
            }
            default: {
            	break;
            }
        }
        return tabId;
    }
}
