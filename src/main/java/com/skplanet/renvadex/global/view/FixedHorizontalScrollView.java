/*
 * Horizontal scroller that hands a stuck drag to the nearest ViewPager above it and reports
 * product impressions for its visible cells. A touch DOWN, seen in either the intercept pass or
 * onTouchEvent, resets the move counter and records the scroll offset. On API 14 and later, each
 * MOVE compares the offset with that record, and once several moves leave it unchanged, the view
 * sends its interception flag to the ViewPager ancestor and stops handling the event. Each DOWN
 * and UP that reaches onTouchEvent also runs an impression pass over the cells.
 */
package com.skplanet.renvadex.global.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.ProductAndPrdNo;

import skt.tmall.mobile.util.Trace;

public class FixedHorizontalScrollView extends HorizontalScrollView
{
	/**
	 * Value passed to the ViewPager's requestDisallowInterceptTouchEvent. It is false by default,
	 * which lets the pager take over the gesture.
	 */
	private boolean bDisallowIntercept = false ;
	int moveCount = 0 ;
	float firstLeft = -1.0f ;
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try
		{
	    	// Reset here as well, because a child that consumes DOWN keeps it from reaching
	    	// onTouchEvent.
	    	if(ev.getAction() == MotionEvent.ACTION_DOWN) {
	    		moveCount = 0 ;
	    		getChildAt(getChildCount()-1) ;
	    		firstLeft = getScrollX() ;
	    	}
		} catch(Exception e)
		{
			Trace.e(e) ;
		}
    	
		return super.onInterceptTouchEvent(ev) ;
	}
	
	@SuppressLint("NewApi") @Override
	public boolean onTouchEvent(MotionEvent ev) {
		try
		{
	    if(Build.VERSION.SDK_INT >= 14)
	    {
	    	if(ev.getAction() == MotionEvent.ACTION_DOWN) {
	    		moveCount = 0 ;
	    		getChildAt(getChildCount()-1) ;
	    		firstLeft = getScrollX() ;
	    	}
	    	else if(ev.getAction() == MotionEvent.ACTION_MOVE) {
	    		getChildAt(getChildCount()-1) ;
	    		// Example: DOWN at scroll 0 sets moveCount to 0, and three MOVEs that leave the
	    		// offset at 0 raise it to 3, so a fourth MOVE with the offset still 0 gives up the
	    		// gesture. The start offset is not updated during the drag, so a drag that did
	    		// scroll triggers only if it returns to that exact offset.
	    		if(moveCount>=3 && Float.compare(firstLeft, getScrollX()) == 0) {
	    			// 상위 ViewPager에 터치 가로채기 여부를 전달.
	    			this.requestParentListViewToNotInterceptTouchEvents();
	    			return false ;
	    		}
	    		moveCount++ ;
	    	}
	    }
	    
	    if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_DOWN) {
	    	sendCurrentGAProduct() ;
	    }
		}catch(Exception e)
		{
			Trace.e(e) ;
		}
		
	    return super.onTouchEvent(ev) ;
	}
	    
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@SuppressWarnings("unused")
	public FixedHorizontalScrollView(Context context) {
		super(context);
	}

	public FixedHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Walks the cells of the single content child from left to right and stops at the first cell
	 * whose window x lies beyond the screen width. Each product cell is marked GAIMPRESSED=Y in
	 * its JSON node before it is stamped and reported, so a product is reported only once however
	 * often this runs.
	 */
	public void sendCurrentGAProduct() {
		try
		{
			ViewGroup vg = (ViewGroup) getChildAt(0) ;
			for(int i=0 ; i < vg.getChildCount() ; i++) {
				View v = vg.getChildAt(i) ;
				int[] xy = new int[2] ;
				v.getLocationInWindow(xy) ;
				if(xy[0] > FlexScreen.getInstance().getScreenWidth())
					return ;
				CellCreator.CellHolder parentHolder = GAOnClickListener.getParentHolder(v) ;
				 ProductAndPrdNo pap = GAOnClickListener.getProductIfThisCellIsProduct(parentHolder, i) ;
				 if(pap!=null && pap.nodeForMark != null) {
					 if(!"Y".equals(pap.nodeForMark.optString("GAIMPRESSED"))) {
						 try { pap.nodeForMark.put("GAIMPRESSED", "Y") ; } catch(Exception e){Trace.e(e);}
						 GALastStampManager.getInstance().setStameToProduct(pap.product, GALastStampManager.getInstance().getCurrentStamp(), null) ;
						 GATracker.getInstance().addProductImpression(pap, parentHolder);
					 }
				 }
			}
		}catch(Exception e)
		{
			Trace.e(e) ;
		}
	}
	
    /**
     * Climbs the parent chain to the first ViewPager. If there is none, the loop ends when the
     * parent is no longer a View, and no request is made.
     */
    private void requestParentListViewToNotInterceptTouchEvents() {
        View view = this;
        View viewParent;
        while (view.getParent() instanceof View) {
            if (view.getParent() instanceof ViewPager) {
                view.getParent().requestDisallowInterceptTouchEvent(bDisallowIntercept) ;
                break ;
            }
            viewParent = (View) view.getParent();
            view = viewParent;
        }
    }
    
    /**
     * Takes effect on the next stuck drag, when requestParentListViewToNotInterceptTouchEvents
     * passes this value to the pager.
     */
    public void setDisallowIntercept(boolean newDisallowIntercept) {
    	bDisallowIntercept = newDisallowIntercept ;
    }
}
