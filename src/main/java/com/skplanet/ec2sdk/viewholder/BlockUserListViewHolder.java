/*
 * Binds one blocked user to a list row. initViewHolder looks up the profile image, the name text
 * and the button once, and setViewHolder then fills them for each BlockUser.
 */
package com.skplanet.ec2sdk.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.BlockUser;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

public class BlockUserListViewHolder {
    private ProfileImageView mProfile;
    private TextView mSellerNameTextView;
    public Button mClearBlockBtn;

    public void initViewHolder(View v) {
        mProfile = (ProfileImageView) v.findViewById(R.id.seller_profile_image);
        mSellerNameTextView = (TextView) v.findViewById(R.id.seller_name_textview);
        mClearBlockBtn = (Button) v.findViewById(R.id.btn_clear_block);
    }

    public void setViewHolder(Context context, BlockUser data) {
        // A null item leaves the row showing whatever it was last bound to.
        if (data != null) {
            mSellerNameTextView.setText(data.name);
            mProfile.setNetworkImage(data.part, data.usn, data.profile_image);
            // The BlockUser is stored on the public button, so a click handler attached elsewhere
            // can read from the view's tag which user this row belongs to.
            mClearBlockBtn.setTag(data);
        }
    }
}
