/*
 * Lays out quick-reply items in rows stacked vertically, each row a centred horizontal
 * LinearLayout 35dp tall. setData walks the items in order and uses each item's lineIndex to
 * decide when to open a new row, then builds one item view per entry. The listener given to
 * setOnClickListener is copied into each item view as that view is created, so it must be set
 * before setData.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.utils.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickRepliesPageView extends LinearLayout {
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        mOnClickListener = l;
    }

    OnClickListener mOnClickListener;
    public List<QuickRepliesItemData> mData;
    public QuickRepliesPageView(Context context) {
        this(context, null);
    }

    public QuickRepliesPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void setData(List<QuickRepliesItemData> data){
        mData = data;
        LinearLayout container = null;
        for (QuickRepliesItemData item : data) {
            // Compares lineIndex with the rows already present. For lineIndex values 1, 1, 2 on an
            // empty page: 0<1 opens row 1, 1<1 is false so the item reuses row 1, and 1<2 opens
            // row 2. Items must arrive grouped by ascending lineIndex. A jump from 1 to 3 opens
            // only one new row.
            if(getChildCount() < item.lineIndex){
                container = new LinearLayout(getContext());
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, ViewUtil.dp2px(35));
                container.setGravity(Gravity.CENTER);
                container.setLayoutParams(layoutParams);
                container.setOrientation(LinearLayout.HORIZONTAL);
                addView(container);
            }
            // The container stays null only while no row has been opened in this call, e.g. a
            // first item whose lineIndex is 0 on an empty page. Such items are not added.
            if(container != null){
                View itemView = createItem(item.getTitle(),item.getUrl(),item.getActions());
                container.addView(itemView);
            }
        }
    }

    /**
     * The item view's tag holds the item's action array, so the click listener can find the
     * action. Visibility is set before setItemLayoutParam, as that method requires.
     */
    private View createItem(String title, String url, Object action) {
        QuickRepliesItemView quickRepliesItemView = new QuickRepliesItemView(getContext());
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext().getApplicationContext())
                    .load(url).into(quickRepliesItemView.getIconImageView());
            quickRepliesItemView.setVisibleIcon(VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            quickRepliesItemView.setText(title);
            quickRepliesItemView.setVisibleText(VISIBLE);
        }

        quickRepliesItemView.setItemLayoutParam();
        quickRepliesItemView.setTag(action);
        quickRepliesItemView.setOnClickListener(mOnClickListener);
        return quickRepliesItemView;
    }
    private void init() {
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
    }
}
