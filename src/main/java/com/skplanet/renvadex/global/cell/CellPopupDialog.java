/*
 * A small cancelable popup built from a layout the caller passes in. construct pads its inner view
 * and makes a tap on that view log the click and close the dialog.
 */
package com.skplanet.renvadex.global.cell;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

public class CellPopupDialog extends Dialog {
    public CellPopupDialog(Context context, int layout) {
        super(context, R.style.SmallPopup);

        setContentView(layout);
        setCancelable(true);
    }

    /**
     * Call this after the constructor; the layout must contain a view with id inner, and x and y
     * become its left and top padding.
     */
    public void construct(int x, int y) {
        View innerView = findViewById(R.id.inner);
        innerView.setPadding(x, y, 0, 0);
        innerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                dismiss();
            }
        });
    }
}
