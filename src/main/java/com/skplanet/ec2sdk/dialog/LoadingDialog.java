/*
 * Shows a full-screen loading indicator whose style depends on the user type from Conf. When that
 * type is "01", a looping six-frame image animation is built in code; otherwise the layout's
 * progress bar is made visible. onCreateDialog builds the dialog and passes it to initWidgets
 * before returning it. When the fragment is destroyed, an optional DestroyCallback is told.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;

/**
 * Loading Dialog
 *
 * <p>로딩을 수행할 때 사용하는 다이얼로그.</p>
 *
 */
public class LoadingDialog extends DialogFragment {

    public static LoadingDialog newInstance() {
        return new LoadingDialog();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.CustomFullDialogTheme);
        dialog.setContentView(R.layout.layout_loading_ec2);
        // Tapping outside the dialog closes it, so the user can leave the loading screen without
        // waiting.
        dialog.setCanceledOnTouchOutside(true);

        initWidgets(dialog);

        return dialog;
    }

    private void initWidgets(Dialog dialog) {

        // Only one of the two indicators is switched to VISIBLE here, and the user type string
        // picks which one.
        if (Conf.getUserType().equals("01")) {
            ImageView loadingIcon = (ImageView)dialog.findViewById(R.id.loadingIcon);

            // Each of the six frames lasts 300 ms, so one loop takes 1.8 seconds, and
            // setOneShot(false) keeps repeating it.
            AnimationDrawable animation = new AnimationDrawable();
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_01_ec2), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_02_ec2), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_03_ec2), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_04_ec2), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_05_ec2), 300);
            animation.addFrame(getResources().getDrawable(R.drawable.tp_pageloading_06_ec2), 300);
            animation.setOneShot(false);

            loadingIcon.setImageDrawable(animation);
            animation.start();
            loadingIcon.setVisibility(View.VISIBLE);
        } else {
            ProgressBar lodingProgressBar = (ProgressBar)dialog.findViewById(R.id.lodingProgressBar);
            lodingProgressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Package-private listener called from onDestroy; when it is null, no one is notified.
     */
    DestroyCallback mCallback;
    public interface DestroyCallback {
        void onDialogDestroy();
    }

    /**
     * Runs however the dialog was closed, including a touch outside it, and skips the callback
     * when none is set.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.mCallback != null) {
            this.mCallback.onDialogDestroy();
        }
    }
}
