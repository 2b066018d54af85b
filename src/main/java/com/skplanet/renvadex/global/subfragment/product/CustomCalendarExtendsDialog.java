/*
 * Shows a calendar view in a title-less, transparent dialog pinned to the bottom of the screen,
 * and reports the chosen check-in and check-out values to one registered callback. The constructor
 * sets up the window, then calls init, which adds a CustomCalendarExtendsView to the layout and
 * wires the view's callback and the select and close buttons. The latest dates are kept in
 * mCheckIn and mCheckOut: onSelected stores and forwards them at once, while onUpdated only stores
 * them until the select button sends them. The remaining setters pass configuration straight to
 * the view.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.renvadex.global.subfragment.product.tour.CustomCalendarExtendsView;
import com.skplanet.renvadex.global.subfragment.tour.TourCalendarVO;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.util.HashMap;

import skt.tmall.mobile.util.Trace;

public class CustomCalendarExtendsDialog extends Dialog {
    Context mContext;
    CustomCalendarExtendsView mCustomCalendarView;
    /**
     * Empty strings after init until the view reports dates; the select button sends whatever is
     * held here, so it can send empty strings.
     */
    String mCheckIn, mCheckOut;

    public interface OnCustomCalendarDialogCallback {
        public void onUpdate(String checkIn, String checkOut);
        public void onClose();
    }

    /**
     * Stays null until set, and each use checks for null, so the dialog runs without a listener.
     */
    OnCustomCalendarDialogCallback customCalendarDialogCallback;

    public void setCustomCalendarDialogCallback(OnCustomCalendarDialogCallback customCalendarDialogCallback) {
        this.customCalendarDialogCallback = customCalendarDialogCallback;
    }

    public CustomCalendarExtendsDialog(Context context) {
        super(context);

        mContext = context;
        // requestWindowFeature must come before setContentView or Android throws, so this order
        // has to stay.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setContentView(R.layout.custom_calendar_extends_dialog);
        // Window size and gravity are applied after the content is set, giving a full-width sheet
        // whose height follows its content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().getAttributes().windowAnimations = R.style.ShareDialogAnimation;

        this.setCancelable(true);

        init();

        // Any dismissal, including back press or an outside touch allowed by setCancelable,
        // reports onClose.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (customCalendarDialogCallback != null) {
                    customCalendarDialogCallback.onClose();
                }
            }
        });
    }

    /**
     * Must run after setContentView, since findViewById and the cast to LinearLayout depend on the
     * inflated layout.
     */
    public void init() {
        mCheckIn = "";
        mCheckOut = "";
        mCustomCalendarView = new CustomCalendarExtendsView(mContext);

        LinearLayout root = (LinearLayout) findViewById(R.id.layout_custom_calendar_extends);
        root.addView(mCustomCalendarView);

        mCustomCalendarView.setCustomCalendarViewCallback(new CustomCalendarExtendsView.OnCustomCalendarViewCallback() {
            @Override
            public void onSelected(String checkIn, String checkOut) {
                mCheckIn = checkIn;
                mCheckOut = checkOut;

                if (customCalendarDialogCallback != null) {
                    customCalendarDialogCallback.onUpdate(mCheckIn, mCheckOut);
                }
            }

            // Only stores the dates without notifying, so the listener sees them when the select
            // button is pressed.
            @Override
            public void onUpdated(String checkIn, String checkOut) {
                mCheckIn = checkIn;
                mCheckOut = checkOut;
            }
        });

        findViewById(R.id.btn_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                // Exceptions from the listener are logged and swallowed, so a failing callback
                // cannot crash the click.
                try {
                    if (customCalendarDialogCallback != null) {
                        customCalendarDialogCallback.onUpdate(mCheckIn, mCheckOut);
                    }
                } catch (Exception ex) {
                    Trace.e(CustomCalendarExtendsDialog.class.getSimpleName(), ex);
                }
            }
        });

        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                // Only notifies the listener; this handler never calls dismiss itself.
                try {
                    if (customCalendarDialogCallback != null) {
                        customCalendarDialogCallback.onClose();
                    }
                } catch (Exception ex) {
                    Trace.e(CustomCalendarExtendsDialog.class.getSimpleName(), ex);
                }
            }
        });
    }

    public void setSalesPeriod(String fromdate, String todate) {
        mCustomCalendarView.setSalesPeriod(fromdate, todate);
    }

    public void setSalesPeriod(HashMap<String, TourCalendarVO> tourCalendarVOMap) {
        mCustomCalendarView.setSalesPeriod(tourCalendarVOMap);
    }

    public void setHolidayMap(HashMap<String, TourCalendarVO> tourCalendarVOMap) {
        mCustomCalendarView.setHolidayMap(tourCalendarVOMap);
    }

    public void setCheckDay(String checkIn, String checkOut) {
        mCustomCalendarView.setCheckDay(checkIn, checkOut);
    }

    public void setIsOneDay(boolean isOneDay) {
        // Only sets GONE, so passing false later does not bring back a button already hidden by
        // true.
        if (isOneDay == true){
            findViewById(R.id.btn_select).setVisibility(View.GONE);
        }

        mCustomCalendarView.setIsOneDay(isOneDay);
    }

    public void setIsCheckInSetting(boolean isCheckInSetting) {
        mCustomCalendarView.setIsCheckInSetting(isCheckInSetting);
    }

    /**
     * Returns the calendar view itself, not the layout container it was added to.
     */
    public ViewGroup getCalendarRootView(){
        return mCustomCalendarView;
    }

    public void setInfoUrl(String infoUrl) {
        mCustomCalendarView.setInfoURL(infoUrl);
    }
}
