/*
 * Turns horizontal drags, flings and taps on the root frame into opening and closing of the side
 * menus that OpenMenuManager tracks. onInterceptTouchEvent sees each event first and records where
 * the gesture began. It takes over the stream once a horizontal drag passes the pixel gap while a
 * menu view is opening. onTouchEvent then maps drag distance to an opening rate between 0 and 1,
 * and on release either hides the menu after a quick swipe or animates it fully open or closed.
 * The intercepting flag is shared with GestureListener so that taps and flings seen while
 * intercepting are ignored.
 */
package com.skplanet.renvadex.global.openmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;

import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.Trace;

public class OpenMenuMotherView extends FrameLayout {
	GestureDetector mGestureDetector;
	int gapXpixel;
	int moveDistance;
	int flingGapVelocity;
	/**
	 * startX and startY move forward each time a drag passes the gap, while originalStartX and
	 * originalStartY keep the ACTION_DOWN point for the swipe test on release.
	 */
	float startX;
	float startY;
	float originalStartX;
	float originalStartY;
	/**
	 * The menu view's opening rate when the drag began; each move adds the drag fraction to this
	 * base, so a drag continues from wherever the menu already is.
	 */
	float startOpeningRate;
	long originalTouchTime;
	boolean intercepting = false;
	int moveCount = 0;
	/**
	 * Set when a phone drag starts at the left edge, so onTouchEvent handles the gesture even
	 * though no menu is open yet.
	 */
	boolean openningOutside = false;
	
	public OpenMenuMotherView(Context context) {
		super(context);
		init();
	}
	public OpenMenuMotherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public OpenMenuMotherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void init() {
		// The manager's dp constants are converted to pixels once, so the thresholds cover the
		// same physical distance at any screen density.
		gapXpixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OpenMenuManager.MOTHER_TOUCH_X_GAP_DP, getContext().getResources().getDisplayMetrics());
		moveDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OpenMenuManager.MOTHER_TOUCH_MOVE_DISTANCE_DP, getContext().getResources().getDisplayMetrics());
		flingGapVelocity = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, OpenMenuManager.MOTHER_TOUCH_FLING_GAP_VELOCITY_DP, getContext().getResources().getDisplayMetrics());
		mGestureDetector = new GestureDetector(getContext(), new GestureListener());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		intercepting = true;
		boolean interepted = true;
		// The detector gets every intercepted event so it has seen the DOWN it needs to recognise
		// later flings and taps.
		mGestureDetector.onTouchEvent(ev);
		
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			originalStartX = startX = ev.getX();
			originalStartY = startY = ev.getY();
			originalTouchTime = System.currentTimeMillis();
			moveCount = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			moveCount++;
			// moveCount > 1 skips the first move after DOWN. For example, with gapXpixel 20, a
			// second move from x=100 to x=125 qualifies.
			if (Math.abs(ev.getX() - startX) > gapXpixel && moveCount > 1) {
				startX = ev.getX();
				startY = ev.getY();
				// The edge band is 5% of the width on phones, so on a 1080 px wide screen a touch
				// must start left of 54 px. The tablet check at the next condition means tablets
				// never set openningOutside here.
				float edgeRatio = 0.05f;
				if (Mobile11stApplication.isTablet)
					edgeRatio = 0.01f;
				if (originalStartX < FlexScreen.getInstance().getScreenWidth()*edgeRatio && ev.getX() - originalStartX >= 0 && !Mobile11stApplication.isTablet) {
					openningOutside = true;
				}
				// The event is only taken when a menu view is opening, and the base rate is
				// refreshed so the drag picks up from its current position.
				if (OpenMenuManager.getInstance().getOpeningView() != null) {
					startOpeningRate = OpenMenuManager.getInstance().getOpeningView().getOpeningRate();
					return interepted;
				}
				return super.onInterceptTouchEvent(ev);
			}
		} else {
			// Any action other than DOWN or MOVE, such as UP or CANCEL, clears the edge flag.
			openningOutside = false;
		}
		
		interepted = super.onInterceptTouchEvent(ev);
		return interepted;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
			//팝업 브라우져 있으면 이벤트를 지나가게한다.
			if (SPopupBrowserManager.getInstance().getBrowser() != null) {
				return false;
			}
			
			// On a phone, a DOWN that reaches this view from the left 5% of the width and between
			// 20% and 80% of the height opens the left menu at zero. On a 1920 px tall screen the
			// height band is 384 to 1536 px. Following moves then drag the menu out.
			if (ev.getAction() == MotionEvent.ACTION_DOWN && startX < FlexScreen.getInstance().getScreenWidth()*0.05f && 
					ev.getX() - startX >= 0 && startY > FlexScreen.getInstance().getScreenHeight()*0.2f &&
					startY < FlexScreen.getInstance().getScreenHeight()*0.8f && !Mobile11stApplication.isTablet) {
				openningOutside = true;
				OpenMenuManager.getInstance().openLeftMenuZero(Intro.instance);
			}
			// With no edge drag and no open menu, returning false passes the gesture on; otherwise
			// intercepting is cleared so GestureListener acts on this stream.
			if (openningOutside || OpenMenuManager.getInstance().isOpenLeft() || OpenMenuManager.getInstance().isOpenRight()) {
				intercepting = false;
			} else {
				return false;
			}
			OpenMenuView openingView = OpenMenuManager.getInstance().getOpeningView();
			
			// When the detector does not consume a DOWN, the drag origin and base rate are
			// recorded here instead.
			if (mGestureDetector.onTouchEvent(ev) == false && ev.getAction() == MotionEvent.ACTION_DOWN) {
				startX = ev.getX();
				startY = ev.getY();
				if (OpenMenuManager.getInstance().getOpeningView() != null) {
					startOpeningRate = OpenMenuManager.getInstance().getOpeningView().getOpeningRate();
				}
			}
						
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				float rate;
				boolean isLeft = OpenMenuManager.getInstance().isOpenLeft();
				if (isLeft) {
					// Example: left menu, startOpeningRate 0.2, moveDistance 500 px, finger moved
					// +150 px gives 0.2 + 0.3 = 0.5. The right menu uses the reversed sign, so
					// leftward drags open it.
					rate = startOpeningRate + ((ev.getX() - startX) / (moveDistance));
				} else {
					rate = startOpeningRate + ((startX - ev.getX()) / (moveDistance));
				}
				if (rate > 1.0) {
					rate = 1.0f;
				} else if (rate < 0.0) {
					rate = 0.0f;
				}
				// Without an opening view the move is consumed without animating. Clearing the
				// animation stops any running snap before the new rate is applied.
				if (openingView == null) return true;
				openingView.clearAnimation();
				OpenMenuAnimation.rate(this, OpenMenuManager.getInstance().getOpeningView(), isLeft, rate);
			} 
			
			if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
				boolean isLeft = OpenMenuManager.getInstance().isOpenLeft();
				OpenMenuView openView = OpenMenuManager.getInstance().getOpeningView();
				// A release under 300 ms after DOWN and farther than the gap counts as a swipe:
				// leftward hides an open left menu, rightward hides an open right menu. Otherwise
				// the menu snaps, so a rate of 0.6 animates to fully open and 0.4 to closed.
				if (System.currentTimeMillis() - originalTouchTime < 300 && Math.abs(originalStartX - ev.getX()) > gapXpixel) {
					float direction = ev.getX() - originalStartX;
					if (OpenMenuManager.getInstance().isOpenLeft() && (direction < 0)) {
						OpenMenuManager.getInstance().hideLeftMenu();
					}
					if (OpenMenuManager.getInstance().isOpenRight() && (direction > 0)) {
						OpenMenuManager.getInstance().hideRightMenu();
					}
				} else if (openView != null) {
					boolean open = openView.getOpeningRate() > 0.5f;
					OpenMenuAnimation.move(OpenMenuMotherView.this, openView, isLeft, open ? 1.0f:0.0f);
				}
				
				openningOutside = false;
			}
			
		}catch(Exception e){
			Trace.e(e);
		}
				
		return true;
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public boolean onSingleTapUp(MotionEvent e) {
			// Taps that arrive during interception are ignored; any other tap closes whichever
			// menu is open.
			if (intercepting) return false;
			if (OpenMenuManager.getInstance().isOpenLeft())
				OpenMenuManager.getInstance().hideLeftMenu();
			if (OpenMenuManager.getInstance().isOpenRight())
				OpenMenuManager.getInstance().hideRightMenu();
			
			return true;
		}
		
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			try{
				// A fling counts only outside interception and faster than the dp-derived
				// threshold. A leftward fling hides the left menu unless a child has disallowed
				// interception. A rightward fling reopens it fully in its current mode only if the
				// rate has grown since the drag began.
				if (intercepting == false && Math.abs(velocityX) > flingGapVelocity) {
					
					if (OpenMenuManager.getInstance().isOpenLeft()) {
						if (velocityX < 0 && disallowIntercept == false) {
							OpenMenuManager.getInstance().hideLeftMenu();
						} else if (velocityX > 0) {
							if (startOpeningRate < OpenMenuManager.getInstance().getOpeningView().getOpeningRate()) {
								if(OpenMenuManager.getInstance().getLeftMenuMode() == OpenMenuManager.LEFT_MENU){
									OpenMenuManager.getInstance().openLeftMenu(Intro.instance);
								}else if(OpenMenuManager.getInstance().getLeftMenuMode() == OpenMenuManager.LEFT_MENU_PRODUCT){
									OpenMenuManager.getInstance().openLeftMenuProduct(Intro.instance);
								}
							}
						}
					}  
					// A rightward fling hides the right menu under the same disallow condition.
					if (OpenMenuManager.getInstance().isOpenRight() && velocityX > 0&& disallowIntercept == false) {
						OpenMenuManager.getInstance().hideRightMenu();
					} 
				} else {
					return false;
				}
			}catch(Exception e){
				Trace.e(e);
				return false;
			}
			return true;
		}

	}
	
	/**
	 * Recorded so that onFling can skip hiding a menu while a child has asked the parent not to
	 * intercept.
	 */
	boolean disallowIntercept = false;
	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// Walks the call stack from the outermost frame down to index 1. If any frame's class name
		// equals the string "ScrollView", the request is dropped, leaving both the field and the
		// parent's state unchanged.
		StackTraceElement caller[] = new Throwable().fillInStackTrace().getStackTrace();
		int iTraceLength = caller.length;
		for(int loop = iTraceLength - 1; loop >= 1; loop--) {
			String callerClass = caller[loop].getClassName();
			
			if ("ScrollView".equals(callerClass)) {
				return ;
			}
		}
		this.disallowIntercept = disallowIntercept;
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}
	
	 
}
