package com.skplanet.syruppay.cardrecognizedlib;

import android.app.Fragment;
import android.os.Bundle;

/**
 * 프래그먼트가 디바이스의 회전 시에도 보존되어 살아남을 수 있도록 함
 */
public class RetainedFragment extends Fragment {

    // data object we want to retain
    private boolean mIsFlashOn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retain this fragment
        setRetainInstance(true);
    }

    /**
     * Kept only in memory; rotation keeps it, but process death does not.
     */
    public void setFlashMode(boolean isFlashOn) {
        mIsFlashOn = isFlashOn;
    }

    public boolean isFlashOn() {
        return mIsFlashOn;
    }
}
