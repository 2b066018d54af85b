/*
 * Binds a FavoriteAnswer to a read-only row that shows its content, with a delete button. The
 * delete button passes the bound item to the listener through the clicked view's tag.
 */
package com.skplanet.ec2sdk.viewholder.favoriteAnswer;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.ChatData.FavoriteAnswer;

public class TextAnswerViewHolder extends  FavoriteAnswerViewHolder {
    private TextView mContentTextView;
    private FavoriteAnswer mData;

    @Override
    public void initViewHolder(View v, final View.OnClickListener listener) {
        mContentTextView = (TextView) v.findViewById(R.id.textview_content);
        Button deleteButton = (Button)v.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set when clicked, so a reused holder reports the item from its latest
                // setViewHolder call.
                v.setTag(mData);
                listener.onClick(v);
            }
        });
    }

    @Override
    public void setViewHolder(FavoriteAnswer data) {
        mData = data;
        mContentTextView.setText(data.content);
    }
}
