/*
 * Keeps a ViewPager from stealing touches for a short time, and optionally from handling touches
 * at all. A caller invokes blockIntercept, which clears interceptable and schedules the shared
 * runnable. That runnable polls every 500 ms until no gesture is in progress, then restores
 * interception and calls Intro.instance.allowIntercept(). The moving flag links the touch
 * callbacks to that polling: it is set on ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL.
 * touchEnable gates both intercepting and handling.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.util.Trace;

public class MainViewPager extends ViewPager {

    public MainViewPager(Context context) {
        super(context);
    }

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-posts itself every 500 ms while a finger is still down, so interception resumes only
     * after the gesture ends. Errors, including Intro.instance not being set, are logged instead
     * of thrown out of the posted callback.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                if(!moving){
                    interceptable = true;
                    Intro.instance.allowIntercept();
                }else{
                    postDelayed(runnable, 500);
                }
            } catch(Exception e){
                Trace.e("MainViewPager",e);
            }
        }
    };

    /**
     * moving is true between a seen ACTION_DOWN and a seen ACTION_UP or ACTION_CANCEL.
     */
    boolean moving = false;
    boolean interceptable = true;

    /**
     * With touchEnable false this returns false and leaves moving untouched, so children receive
     * every event. With interceptable false, gesture state is still tracked so the runnable can
     * see the release.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean result = false;
        try{
            if ( touchEnable == true ) {
                if ( event.getAction() == MotionEvent.ACTION_DOWN ){
                    moving = true;
                }else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                    moving = false;
                }

                if(interceptable)
                    result =  super.onInterceptTouchEvent(event);
            }
        }catch(Exception e){
            Trace.e("MainViewPager",e);
        }
        return result;

    }

    public void blockIntercept(){
        MainViewPager.this.setInterceptable(false);
        // Dropping any pending callback first makes repeated calls restart the 500 ms countdown
        // rather than queue several runnables.
        removeCallbacks(runnable);
        postDelayed(runnable,500);
    }
    public void setInterceptable(boolean interceptable){
        this.interceptable = interceptable;
    }

    boolean touchEnable = true;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        try{
            if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL ) {
                moving = false;
            }
            if ( touchEnable == true ) {
                result = super.onTouchEvent(event);
            }
        }catch(Exception e){
            Trace.e("MainViewPager",e);
            // A failure while handling reports the event as consumed.
            result = true;
        }
        return result;
    }


    public void setTouchEnable(boolean b){
        this.touchEnable = b;
    }

    private boolean mNeedsMeasurePage;
    private int mMatchWidthChildResId;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The page-measure flag is raised on every size change and on a changed match-width child
        // id; the shown code only sets it.
        mNeedsMeasurePage = true;
    }

    public void setMatchChildWidth(int resId) {
        if (mMatchWidthChildResId != resId) {
            mMatchWidthChildResId = resId;
            mNeedsMeasurePage = true;
        }
    }


}
