/*
 * Shows another member's profile card: name, network profile image and an optional bottom action
 * button. newInstance stores the part string, the Member parcelable and the action's ordinal in
 * the arguments. initWidget reads them back, fills the views, and calls initButton to label or
 * hide the action button. Tapping the image opens ProfileActivity only when the member has a real
 * image URL. Tapping the action button reports the member and action to the IBtnOnClickListener,
 * and the close button dismisses the dialog.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.activity.ProfileActivity;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

/**
 * Profile Dialog
 *
 * <p>상대방 프로필 창.</p>
 */


public class ProfileDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Action shown on the bottom button; none hides the whole button row.
     */
    public enum button_action {
        setting,
        add,
        talk,
        none
    }

    public static ProfileDialog newInstance(String part, Member buddy, button_action button_action) {
        ProfileDialog dialog = new ProfileDialog();
        Bundle bundle = new Bundle();
        bundle.putString("part", part);
        bundle.putParcelable("buddy_profile", buddy);
        // The enum is stored by ordinal, so talk is saved as 2, and reordering the constants
        // changes what a saved number maps back to.
        bundle.putInt("button_action", button_action.ordinal());

        dialog.setArguments(bundle);
        return dialog;
    }

    IBtnOnClickListener mBtnListener = null;

    public void setBtnOnclickListener(IBtnOnClickListener listener) {
        this.mBtnListener = listener;
    }

    public interface IBtnOnClickListener {
        void onClick(Member buddy, button_action action);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_profile_buyer);
        dialog.setCanceledOnTouchOutside(true);

        initWidget(dialog);
        return dialog;
    }

    private void initWidget(Dialog dialog) {
        Bundle bundle = getArguments();

        final Member buddy = (Member) bundle.getParcelable("buddy_profile");
        int actionIndex = bundle.getInt("button_action");
        // Reverses the ordinal stored in newInstance, so only indices 0 to 3 map to a constant.
        final button_action action = button_action.values()[actionIndex];
        String part = bundle.getString("part");

        // Without a member there is nothing to show, so the dialog dismisses itself and attaches
        // no listeners.
        if (buddy == null) {

            dismiss();
        } else {

            ProfileImageView profileImageView = (ProfileImageView) dialog.findViewById(R.id.profile_image);
            TextView profileNameTextView = (TextView) dialog.findViewById(R.id.profile_name_textview);
            TextView view = (TextView) dialog.findViewById(R.id.profile_status_msg_textview);

            ImageButton closeBtn = (ImageButton) dialog.findViewById(R.id.btn_close);
            TextView btnTextview = (TextView) dialog.findViewById(R.id.btn_textview);
            LinearLayout bottomBtnLayout = (LinearLayout) dialog.findViewById(R.id.bottom_button_layout);

            closeBtn.setOnClickListener(this);

            profileNameTextView.setText(buddy.name);
            profileImageView.setNetworkImage(part, buddy.usn, buddy.profile_image);
            profileImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The literal text "null" counts as no image, as do null and empty strings; in
                    // those cases the tap does nothing.
                    if (!TextUtils.isEmpty(buddy.profile_image) && !buddy.profile_image.equals("null")) {

                        // 프로필 이미지 설정이 되어있을 때만, 표시
                        Intent intent = new Intent(getContext(), ProfileActivity.class);
                        intent.putExtra("usn", buddy.usn);
                        intent.putExtra("profile_url", buddy.profile_image);
                        getContext().startActivity(intent);
                    }
                }
            });

            initButton(btnTextview, bottomBtnLayout, action);

            // The listener gets the same action the dialog was created with, so one listener can
            // handle all three actions; with no listener the tap is ignored.
            btnTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (mBtnListener != null) {
                        mBtnListener.onClick(buddy, action);
                    }
                }
            });
        }

    }

    public void initButton(TextView btnTextview, LinearLayout bottomBtnLayout, button_action action) {
        // none has no case here, so the text stays as the layout sets it, and the row is hidden
        // just below.
        switch (action) {
            case setting:
                btnTextview.setText(getString(R.string.tp_profile_setting));
                break;
            case add:
                btnTextview.setText(getString(R.string.tp_buddy_add));
                break;
            case talk:
                btnTextview.setText(getString(R.string.tp_do_chat));
                break;
        }

        if (action.equals(button_action.none)) {
            bottomBtnLayout.setVisibility(View.GONE);
        } else {
            bottomBtnLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View view) {

        // Only the close button is routed to this handler; the other views use their own anonymous
        // listeners.
        if (view.getId() == R.id.btn_close) {
            dismiss();
        }
    }

}
