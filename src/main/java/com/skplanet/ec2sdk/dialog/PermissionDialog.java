/*
 * Shows a non-cancelable dialog with a title, a permission text and a sub-message, plus OK and
 * Cancel buttons. newInstance puts the three strings in the arguments, and onCreateDialog copies
 * them into the text views. Both buttons share one click handler. With no
 * OnPermissionClickListener set, that handler just dismisses; otherwise it passes the clicked view
 * on and leaves dismissing to the listener.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

/**
 * Permission Dialog
 *
 * <p>권한변경 요청 시에 사용되는 다이얼로그.</p>
 *
 */
public class PermissionDialog extends DialogFragment implements View.OnClickListener {

    public static PermissionDialog newInstance(String title, String permission, String sub_message) {
        PermissionDialog flag = new PermissionDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("permission", permission);
        args.putString("sub_message", sub_message);
        flag.setArguments(args);
        return flag;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomFullDialogTheme);
        dialog.setContentView(R.layout.permission_dialog);
        // Back presses and outside touches are ignored, so OK or Cancel is the only way out.
        setCancelable(false);
        String title = "";
        String permission = "";
        String subMessage = "";
        // A missing key leaves its text view showing an empty string.
        if (getArguments().containsKey("title")) {
            title = getArguments().getString("title");
        }
        if (getArguments().containsKey("permission")) {
            permission = getArguments().getString("permission");
        }
        if (getArguments().containsKey("sub_message")) {
            subMessage = getArguments().getString("sub_message");
        }

        TextView titleTextView = (TextView) dialog.findViewById(R.id.textview_title);
        titleTextView.setText(title);

        TextView permissionTextView = (TextView) dialog.findViewById(R.id.textview_permission);
        permissionTextView.setText(permission);

        TextView subMsgTextView = (TextView) dialog.findViewById(R.id.textview_submessage);
        subMsgTextView.setText(subMessage);

        Button okButton = (Button)dialog.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        Button cancelButton = (Button)dialog.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        return dialog;
    }

    OnPermissionClickListener mListener;

    public interface OnPermissionClickListener {
        public void onClick(View view);
    }

    public void setPermissionClickListener(OnPermissionClickListener listener) {
        mListener = listener;
    }

    /**
     * The listener can tell OK from Cancel by view.getId(), which is R.id.ok or R.id.cancel. It
     * must dismiss the dialog itself, because this method does not when a listener is set.
     */
    @Override
    public void onClick(View view) {
        if (mListener == null) {
            dismiss();
        } else {
            mListener.onClick(view);
        }
    }
}
