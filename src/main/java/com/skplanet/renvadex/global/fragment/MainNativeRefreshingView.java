/*
 * Swipe-to-refresh container that creates its own ListView and decides when the pull gesture may
 * be intercepted. A drag that moves sideways past the touch slop is declined for the rest of that
 * gesture, and pulling is refused while the list's first child sits above a threshold built from
 * header heights. An exception in these checks resets the slop to its sentinel, which turns off
 * the sideways test for later events.
 */
package com.skplanet.renvadex.global.fragment;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.util.Trace;

public class MainNativeRefreshingView extends SwipeRefreshLayout {

    private boolean mDeclined;
    private float mPrevX;
    /**
     * -99999 is a sentinel for an unknown slop; while it holds, the sideways check is skipped.
     */
    private int mTouchSlop = -99999;
    ListView listView;

    public MainNativeRefreshingView(Context context) {
        super(context);
        init(context);
    }

    public MainNativeRefreshingView(Context context, AttributeSet attr) {
        super(context, attr);
        init(context);
    }

    public void init(Context context) {
        try {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        } catch(Exception e) {
            Trace.e("MainNativeRefreshingView", e);
        }

        // The list is built in code and added as the child that the refresh layout drags.
        listView = new ListView(context);
        addView(listView);

        // Places the refresh spinner below the headers by summing dp values for its end offset.
        setProgressViewOffset(true, Mobile11stApplication.dp52, Mobile11stApplication.dp96 + Mobile11stApplication.dp16 + Mobile11stApplication.dp44);
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void onRefreshComplete() {
        setRefreshing(false);
    }

    public void setPullToRefreshEnabled(boolean b) {
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            if (mTouchSlop != -99999) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MotionEvent ev = MotionEvent.obtain(event);
                        mPrevX = ev.getX();
                        ev.recycle();
                        mDeclined = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float eventX = event.getX();
                        float xDiff = Math.abs(eventX - mPrevX);
                        // Once declined, every move returns false until the next down resets the
                        // flag, e.g. slop 16 and a 20 px sideways move declines.
                        if (mDeclined || xDiff > mTouchSlop) {
                            mDeclined = true;
                            return false;
                        }
                }
            }

            View c = listView.getChildAt(0);
            // An empty list gives MAX_VALUE, so the top check never blocks a pull.
            int top = c != null ? c.getTop() : Integer.MAX_VALUE;
            // The threshold is taller when tabs are shown; a first child above it means the list
            // is scrolled down, so the pull is left to the list.
            if (top < (Intro.instance.isShowTabs() ? Mobile11stApplication.dp96 + Mobile11stApplication.dp44 - Mobile11stApplication.dp10 : Mobile11stApplication.dp96 - Mobile11stApplication.dp10)) {
                return false;
            }

        } catch (Exception e) {
            // After a failure the event still falls through to the default intercept below.
            mTouchSlop = -99999;
            Trace.e("MainNativeRefreshingView", e);
        }
        return super.onInterceptTouchEvent(event);
    }

}
