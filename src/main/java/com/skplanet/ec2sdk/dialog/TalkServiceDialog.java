/*
 * Shows a non-cancelable terms dialog with disagree and agree buttons. It reports the choice as an
 * E_CLICK value to the listener set through setOnDialogClickListener. The dialog does not dismiss
 * itself, so closing it is left to the listener.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.skplanet.ec2sdk.R;

/**
 * <p>토크서비스 약관 Dialog</p>
 *
 */

public class TalkServiceDialog extends DialogFragment {

    public enum E_CLICK {
        e_agree,
        e_non_agree
    }

    public interface OnDialogClickListener {
        public void onClicked(E_CLICK e);
    }

    public OnDialogClickListener mListener;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        mListener = listener;
    }

    public static TalkServiceDialog newInstance() {
        return new TalkServiceDialog();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomFullDialogTheme);
        dialog.setContentView(R.layout.talk_service_dialog);
        setCancelable(false);
        initWidgets(dialog);

        return dialog;
    }

    private void initWidgets(Dialog dialog) {
        // first_button reports e_non_agree and second_button reports e_agree, so swapping the two
        // ids in the layout would swap the reported choice.
        Button nonAgreeBtn = (Button) dialog.findViewById(R.id.first_button);
        Button agreeBtn = (Button) dialog.findViewById(R.id.second_button);

        nonAgreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClicked(E_CLICK.e_non_agree);
            }
        });

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onClicked(E_CLICK.e_agree);
            }
        });
    }
}
