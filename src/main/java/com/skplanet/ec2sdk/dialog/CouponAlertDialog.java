/*
 * Shows a coupon message in a dialog with two buttons. One button opens a coupon list page in a
 * web view and closes the dialog; the other only closes it. The text travels in the fragment's
 * argument Bundle under "dialog_text", so the dialog has to be made with newInstance for initView
 * to find it.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.manager.TocManager;

public class CouponAlertDialog extends DialogFragment {

    public static CouponAlertDialog newInstance(String text){
        CouponAlertDialog dialog = new CouponAlertDialog();
        Bundle args = new Bundle();
        // Storing the text in the arguments lets it survive when the system re-creates the
        // fragment.
        args.putString("dialog_text",text);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_coupon_alert);
        // Touching outside the dialog also closes it, in addition to the two buttons.
        dialog.setCanceledOnTouchOutside(true);
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        // Relies on the arguments set by newInstance; a fragment made with the plain constructor
        // has none, and getArguments returns null.
        String dialogText = getArguments().getString("dialog_text");

        TextView nameTextView = (TextView) dialog.findViewById(R.id.dlg_textview);
        nameTextView.setText(dialogText);

        Button btnMyEleven = (Button) dialog.findViewById(R.id.btn_myeleventst);
        btnMyEleven.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same URL is stored in Conf before the web view is opened with it, and the
                // dialog is then dismissed.
                Conf.setWebUrl("http://m.shop.example/MW/MyPage/orderCouponList.tmall");
                TocManager.getInstance().showUrlWebView(Conf.getMainContext(), "http://m.shop.example/MW/MyPage/orderCouponList.tmall");
                dismiss();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
