/*
 * Binds the header row of the seller list: initView finds the header text view, and setView fills
 * it, so initView must run first.
 */
package com.skplanet.ec2sdk.viewholder.sellerListView;

import android.view.View;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

public class HeaderViewHolder {

    public TextView headerTextView;

    public void initView(View parentView) {
        headerTextView = (TextView) parentView.findViewById(R.id.header_textview);
    }

    public void setView(String text) {
        headerTextView.setText(text);
    }
}
