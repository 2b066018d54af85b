package com.skplanet.ec2sdk.dialog;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * The time picker of the seller's service time settings, in the theme the caller gives.
 */
public class TimePickerCustomDialog extends TimePickerDialog {

    public TimePickerCustomDialog(Context context, int theme, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        super(context, theme, listener, hourOfDay, minute, is24HourView);
    }
}
