/*
 * Builds a seven-column GridView for each page on demand from a map of page index to emoticon
 * list, and removes it when the pager drops the page; all grids share one click handler that hands
 * the tapped emoticon to the listener.
 */
package com.skplanet.ec2sdk.adapter.emoticon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.view.EmoticonAttachView;

import java.util.List;
import java.util.Map;

/**
 * The pages of the emoticon panel: one grid a page of emoticons, each tap reported to the registered listener.
 */
public class AdapterEmoticonViewPager extends PagerAdapter {
    private static final int COLUMNS = 7;

    private final Context mContext;
    /**
     * Keys are page positions, so they must run from 0 to size-1, since getCount is the map's
     * size.
     */
    private final Map<Integer, List<Emoticon>> mPages;
    private EmoticonAttachView.OnClickEmoticonListener mListener;

    private final View.OnClickListener mOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each cell's tag must hold its Emoticon; the listener is read at click time and taps
            // are ignored while it is null.
            if (mListener != null) mListener.onEmoticonClicked((Emoticon) v.getTag());
        }
    };

    public AdapterEmoticonViewPager(Context context, Map<Integer, List<Emoticon>> pages) {
        mContext = context;
        mPages = pages;
    }

    public void registerListener(EmoticonAttachView.OnClickEmoticonListener listener) {
        mListener = listener;
    }

    @Override
    public int getCount() {
        return mPages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        GridView grid = new GridView(mContext);
        grid.setId(R.id.emoticon_item_grid_view);
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new AdapterEmoticonList(mContext, mPages.get(position), mOnClick, null));
        container.addView(grid);
        // The grid itself is the page key, which isViewFromObject compares by identity.
        return grid;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
