/*
 * Feeds a list of page-indicator dots to an AdapterView and draws each entry as either a selected
 * or a normal dot image. getView inflates the item layout only when no recycled row is given and
 * stores an IndicatorViewHolder in the row's tag. Later calls read that holder back and only swap
 * the drawable. The adapter reads the caller's list directly, so a changed isSelect flag is drawn
 * on the next getView for that position.
 */
package com.skplanet.ec2sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.ViewPagerIndicator.Indicator;

import java.util.List;

public class AdapterIndicator extends BaseAdapter {

    /**
     * Caches the one ImageView of an item so rebinding does not search the view tree again;
     * initViewHolder must run before setViewHolder.
     */
    public class IndicatorViewHolder {
        private ImageView indicator_image;

        public void initViewHolder(View view) {
            indicator_image = (ImageView) view.findViewById(R.id.indicater_item);
        }

        /**
         * The isSelect flag alone picks between the selected and the normal dot drawable.
         */
        public void setViewHolder(Indicator item) {
        	if(item.isSelect) {
        		indicator_image.setImageResource(R.drawable.indicator_dot_sel);
        	} else {
        		indicator_image.setImageResource(R.drawable.indicator_dot_nor);
        	}
        }
    }

    Context mContext;
    List<Indicator> mIndicatorList;

    public AdapterIndicator(Context context, List<Indicator> indicatorList) {
        mContext = context;
        mIndicatorList = indicatorList;
    }

    @Override
    public int getCount() {
        return mIndicatorList.size();
    }

    @Override
    public Object getItem(int position) {
        return mIndicatorList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        IndicatorViewHolder viewHolder = null;
        // A null convertView means no recycled row exists, so one is inflated and its holder kept
        // in the tag; otherwise the holder stored earlier is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_indicator_item, null);
            viewHolder = new IndicatorViewHolder();
            viewHolder.initViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (IndicatorViewHolder) convertView.getTag();
        }

        final Indicator item = mIndicatorList.get(position);
        viewHolder.setViewHolder(item);

        return convertView;
    }

}
