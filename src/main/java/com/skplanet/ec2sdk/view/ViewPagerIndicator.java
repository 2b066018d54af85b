/*
 * Shows a row of page indicator dots as a GridView with one column per page, backed by a list of
 * Indicator flags and an AdapterIndicator. setAdapter builds the list with the first entry
 * selected and sizes the grid. setSelect moves the selection and asks the adapter to redraw, so
 * setAdapter must run first.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.adapter.AdapterIndicator;
import com.skplanet.ec2sdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerIndicator extends LinearLayout {

    Context mContext;
    GridView mGridIndicator;
    AdapterIndicator mAdapter;
    List<Indicator> mIndicatorList;

    public ViewPagerIndicator(Context c) {
        this(c, null);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initControl();
    }

    public void initControl() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_viewpager_indicator, this);

        mGridIndicator = (GridView)view.findViewById(R.id.indicator_gridview);
    }

    /**
     * Replaces any earlier list and adapter; a count of 0 gives an empty grid with room for one
     * slot.
     */
    public void setAdapter(int count) {
        mIndicatorList = new ArrayList<Indicator>();

        for (int i = 0; i < count; i++) {
            Indicator data = new Indicator();
            data.isSelect = (i == 0);
            mIndicatorList.add(data);
        }

        //adapter setting
        mGridIndicator.setNumColumns(count);

        //grid view width setting: (count * 2 + 1) slots of 4dp each
        ViewGroup.LayoutParams params = mGridIndicator.getLayoutParams();
        // The pixel size of one dip is cut to an int before the multiply, so each slot is a whole
        // number of pixels times 4. For a count of 3 the width is 7 slots, which is 28 pixels when
        // one dip is 1 pixel.
        int pixel = (int)DisplayUtils.dipToPixels(Conf.getMainContext(), 1) * 4;
        params.width =  (count * 2 + 1) * pixel;
        mGridIndicator.setLayoutParams(params);

        mAdapter = new AdapterIndicator(mContext, mIndicatorList);
        mGridIndicator.setAdapter(mAdapter);
    }

    /**
     * An index outside the list leaves every dot unselected.
     */
    public void setSelect(int index) {
        for (int i = 0; i < mIndicatorList.size(); i++) {
            Indicator data = mIndicatorList.get(i);
            data.isSelect = (i == index);
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Holds only the selected flag that each grid cell is drawn from.
     */
    public class Indicator {
        public boolean isSelect;
    }
}
