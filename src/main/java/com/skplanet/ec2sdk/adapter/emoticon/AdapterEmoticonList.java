/*
 * Feeds emoticon images into an adapter view, with each row's root view used directly as an
 * ImageView. The click and touch listeners come from the caller and are shared by all rows. Each
 * bind tags the view with its Emoticon, so a shared listener can tell which item was touched.
 */
package com.skplanet.ec2sdk.adapter.emoticon;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Emoticon;

import java.util.List;

public class AdapterEmoticonList extends BaseAdapter {
    private Context 			mContext;
    private List<Emoticon> mList;
    private View.OnClickListener 	mOnClicker;
    private View.OnTouchListener 	mOnToucher;

    public AdapterEmoticonList(Context context, List<Emoticon> emoticonList,
                               View.OnClickListener onClicker, View.OnTouchListener onToucher) {
        mContext = context;
        mList = emoticonList;
        mOnClicker = onClicker;
        mOnToucher = onToucher;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView = convertView;

        if (null == newView) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The root of attach_chatroom_emoticon_item must be an ImageView, because bindView
            // casts the row view to one.
            newView = inflater.inflate(R.layout.attach_chatroom_emoticon_item, null);
            // The touch listener is set only when a view is created, because recycled views
            // already have it.
            newView.setOnTouchListener(mOnToucher);
        }

        bindView(newView, position);

        return newView;
    }

    /**
     * The tag and click listener are set again on every bind, so a recycled view reports the
     * Emoticon for its current position.
     */
    private void bindView(View view, int position) {
        Emoticon emo = mList.get(position);
        view.setTag(emo);

        Bitmap bitmap = emo.getBitmap(mContext);
        ((ImageView) view).setImageBitmap(bitmap);
        view.setOnClickListener(mOnClicker);
    }
}
