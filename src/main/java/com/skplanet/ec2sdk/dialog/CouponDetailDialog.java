/*
 * Shows a coupon's details in a dialog built from a Coupon passed as a Parcelable argument.
 * newInstance puts the coupon in the argument Bundle. onCreateDialog sets up the layout, and
 * initView copies each coupon value into its TextView and wires the OK button. An optional
 * listener set through setButtonClickListener takes over the OK click.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Coupon;

public class CouponDetailDialog extends DialogFragment {

    /**
     * Callback for the OK button; it receives the clicked view.
     */
    public interface OnClickButtonListener {
        void OnClicked(View view);
    }

    private OnClickButtonListener mListener;

    /**
     * The listener is not stored in the arguments, so a re-created dialog has none. Without one,
     * tapping OK just closes the dialog.
     */
    public void setButtonClickListener(OnClickButtonListener listener) {
        mListener = listener;
    }

    public static CouponDetailDialog newInstance(Coupon coupon){
        CouponDetailDialog dialog = new CouponDetailDialog();
        Bundle args = new Bundle();
        // Putting the coupon in the arguments lets it be restored when the fragment is re-created.
        args.putParcelable("coupon_data",coupon);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.dialog_coupon_detail);
        // Touching outside closes the dialog even when a listener is set, so the listener is not
        // told about that way of closing.
        dialog.setCanceledOnTouchOutside(true);
        initView(dialog);
        return dialog;
    }

    private void initView(Dialog dialog) {
        Coupon coupon = getArguments().getParcelable("coupon_data");

        // With no coupon in the arguments, the layout keeps its default text and OK gets no click
        // handler, so touching outside is then the only shown way to close it.
        if(coupon != null){
            TextView noTextView = (TextView) dialog.findViewById(R.id.coupon_no);
            noTextView.setText(coupon.couponNo);

            TextView nameTextView = (TextView) dialog.findViewById(R.id.coupon_name);
            nameTextView.setText(coupon.couponName);

            TextView kindNameTextView = (TextView) dialog.findViewById(R.id.coupon_kind);
            kindNameTextView.setText(coupon.couponKindName);

            TextView discountTextView = (TextView) dialog.findViewById(R.id.coupon_discount);
            // The discount, issue date and effect date texts come from Coupon methods rather than
            // raw fields.
            discountTextView.setText(coupon.getDiscount());

            TextView extraCountTextView = (TextView) dialog.findViewById(R.id.coupon_count);
            extraCountTextView.setText(coupon.couponExtraCount);

            TextView issueDateTextView = (TextView) dialog.findViewById(R.id.coupon_date);
            issueDateTextView.setText(coupon.getIssueData());

            TextView expireDateTextView = (TextView) dialog.findViewById(R.id.coupon_expire_date);
            expireDateTextView.setText(coupon.getEffectDate());

            TextView issueObjectTextView = (TextView) dialog.findViewById(R.id.coupon_issue_object);
            issueObjectTextView.setText(coupon.couponIssueObject);

            TextView duplicateTextView = (TextView) dialog.findViewById(R.id.coupon_dup_dsc_yn);
            duplicateTextView.setText(coupon.duplicateDiscountYN);

            // The OK control is looked up as a TextView, so the layout element with id ok_btn must
            // be a TextView or a subclass of it.
            TextView btn_ok = (TextView) dialog.findViewById(R.id.ok_btn);
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When a listener is set, closing the dialog is left to it.
                    if (mListener != null) {
                        mListener.OnClicked(v);
                    } else {
                        dismiss();
                    }
                }
            });
        }

    }
}
