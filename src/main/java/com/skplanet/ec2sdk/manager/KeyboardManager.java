/*
 * Detects whether the soft keyboard is showing by watching global layouts of an activity's root
 * view and comparing the root height with the visible display frame. attachToView must be called
 * first: it stores the activity weakly, installs the layout listener and records the persistent
 * listener; detachFromView removes the layout listener again. On each change of the computed
 * visibility the persistent listener runs at once. The queued one-shot listeners run later from
 * the root view's message queue and are then dropped.
 */
package com.skplanet.ec2sdk.manager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class KeyboardManager {
    private WeakReference<Activity> mActivity;
    private InputMethodManager inputMethodManager;
    private OnKeyboardVisibilityListener mOnKeyboardVisibilityListener;
    /**
     * Guarded by the KeyboardManager.class lock, which every instance shares.
     */
    private List<OnKeyboardVisibilityListener> mOnceKeyboardVisibilityListener = new ArrayList<OnKeyboardVisibilityListener>();

    private boolean mVisibility = false;
    /**
     * Held weakly here; once registered, the ViewTreeObserver keeps the listener reachable until
     * detachFromView removes it.
     */
    private WeakReference<ViewTreeObserver.OnGlobalLayoutListener> mOnGlobalLayoutListener;

    private void dispatchListener(final boolean visibility) {

        if (mOnKeyboardVisibilityListener != null) {
            mOnKeyboardVisibilityListener.onChanged(visibility);
        }

        // Needs the activity still alive; posting to the root view delays the one-shot listeners
        // until the current layout pass is over.
        View decorView = mActivity.get().getWindow().getDecorView();
        decorView.getRootView().post(new Runnable() {
            @Override
            public void run() {
                synchronized (KeyboardManager.class) {
                    for (OnKeyboardVisibilityListener listener : mOnceKeyboardVisibilityListener) {
                        listener.onChanged(visibility);
                    }

                    mOnceKeyboardVisibilityListener.clear();
                }
            }
        });
    }

    /**
     * If the keyboard is already hidden the listener is called at once with true and not kept;
     * otherwise it waits for the next visibility change.
     */
    public void setOnceKeyboardCloseListener(OnKeyboardVisibilityListener listener) {
        if (listener != null) {
            if (!isShowKeyboard())
                listener.onChanged(true);

            else {
                synchronized (KeyboardManager.class) {
                    mOnceKeyboardVisibilityListener.add(listener);
                }
            }
        }
    }

    private int getCurrentKeyboardHeight() {
        Activity activity = mActivity.get();

        if (activity == null) {
            return 0;
        }

        Rect r = new Rect();

        //r will be populated with the coordinates of your view that area still visible.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        // Root height minus the bottom of the visible frame, for example 1920 - 1100 = 820 pixels
        // covered by the keyboard.
        int heightDiff = activity.getWindow().getDecorView().getRootView().getHeight() - r.bottom;

        // On API 18 and up the navigation bar height is subtracted so it is not counted as
        // keyboard, for example 820 - 126 = 694.
        if (Build.VERSION.SDK_INT >= 18) {
            heightDiff -= getSoftButtonsBarHeight(activity);
        }

        return heightDiff;
    }

    public boolean isShowKeyboard() {
        return mVisibility;
    }

    @TargetApi(17)
    private static int getSoftButtonsBarHeight(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics is only available with API 17 and +
        windowManager.getDefaultDisplay().getMetrics(metrics);

        int usableHeight = metrics.heightPixels;
        // getRealMetrics includes system bars while getMetrics excludes them, so the difference is
        // the soft button bar height.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);

        int realHeight = metrics.heightPixels;

        if (realHeight > usableHeight) {
            return realHeight - usableHeight;
        } else {
            return 0;
        }
    }

    public void detachFromView() {

        Activity activity = mActivity.get();

        if (activity != null) {

            ViewTreeObserver.OnGlobalLayoutListener listener = mOnGlobalLayoutListener.get();

            if (listener != null) {
                View decorView = activity.getWindow().getDecorView();
                View rootView = decorView.getRootView();

                if (Build.VERSION.SDK_INT >= 16) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
                }
            }
        }
    }

    public void attachToView(Activity activity, OnKeyboardVisibilityListener keyboardListener) {
        if (activity != null) {
            inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            mActivity = new WeakReference<Activity>(activity);
            mOnKeyboardVisibilityListener = keyboardListener;
            View decorView = activity.getWindow().getDecorView();
            View rootView = decorView.getRootView();

            mOnGlobalLayoutListener = new WeakReference<ViewTreeObserver.OnGlobalLayoutListener>(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {

                    // Layouts are ignored while the input method is in fullscreen mode.
                    if (!inputMethodManager.isFullscreenMode()) {
                        // A covered height above 100 pixels counts as visible; listeners fire only
                        // when this differs from the last recorded state.
                        final boolean visibility = getCurrentKeyboardHeight() > 100;

                        if (visibility != mVisibility) {
                            mVisibility = visibility;
                            dispatchListener(mVisibility);
                        }
                    }
                }
            });

            rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener.get());
        }
    }

    public interface OnKeyboardVisibilityListener {

        void onChanged(boolean visibility);
    }
}
