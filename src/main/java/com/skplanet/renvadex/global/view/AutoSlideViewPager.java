/*
 * A pager built on InfiniteViewPager that advances one page every delayTime ms through a Handler
 * message loop. sendScrollMessage queues message 0; MyHandler then checks that the pager is on
 * screen and sits inside the top screen's view, steps one page forward and queues the next tick.
 * Attaching to the window restarts the loop when setShouldAutoSlide allows it, and detaching or
 * stopAutoScroll clears it. autoCount holds the selected position minus getOffsetAmount(), and
 * setCurrentItem adds its argument to it as a step. When the InfinitePagerAdapter has one real
 * item, the pager ignores touch and never slides.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.lang.ref.WeakReference;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class AutoSlideViewPager extends InfiniteViewPager {

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Variables
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	private static int delayTime = 3000;
	private MyHandler mHandler = null;
	/**
	 * Tells the handler whether to keep looping. It is cleared by stopAutoScroll, and by init when
	 * there are at most one page, and set again by setAutoScrolling(true) or on attach.
	 */
	private boolean isAutoSlide = true;
	/**
	 * Gate for onAttachedToWindow: when false, attaching again does not restart sliding.
	 */
	private boolean isShouldAutoSlide = true;
	/**
	 * Stays true from the start of a user drag until the pager comes to rest, so the page-change
	 * callback can tell swipes from automatic slides.
	 */
	private boolean isDragByUser = false;
	private OnPageChangeCallback mOnPageChangeCallback = null;

	// ////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructors
	// ////////////////////////////////////////////////////////////////////////////////////////////////
	public AutoSlideViewPager(Context context) {
		super(context);
		init(context);
	}

	public AutoSlideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		try {
			if (this.mHandler == null) {
				// The handler must exist before setAutoScrolling below, because that call queues
				// the first tick on it.
				this.mHandler = new MyHandler(this, context);
			}

			isDragByUser = false;
			setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// Keeps autoCount in step with the page that was actually selected, so the
					// next automatic step continues from there.
					autoCount = position - getOffsetAmount();
					if(mOnPageChangeCallback != null) { mOnPageChangeCallback.OnViewPagerPageChanged(getCurrentItem(), isDragByUser); }
					// Reset after reporting, so a later automatic change is not reported as a
					// drag.
					isDragByUser = false;
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { //do nothing
				}
				@Override
				public void onPageScrollStateChanged(int state) {
					//Once done settling, ViewPager waits for user interaction to scroll the ViewPager further.
					//SCROLL_STATE_IDLE == 0 means the ViewPager is at rest.
					//In which case we reset the flag to listen to further user touch events.
					if(state == SCROLL_STATE_DRAGGING) {
						isDragByUser = true;
					}else if(state == 0){
						isDragByUser = false;
					}
				}
			});

			// The page count is checked only if an adapter is already set; with no adapter, auto
			// slide stays on.
			if(getAdapter() != null) {
				PagerAdapter pageAdapter = getAdapter();
				int count = 0;

				if(pageAdapter instanceof InfinitePagerAdapter) {
					InfinitePagerAdapter infinitePagerAdapter = (InfinitePagerAdapter) pageAdapter;
					count = infinitePagerAdapter.getRealCount();
				}else{
					count = pageAdapter.getCount();
				}

				// With zero or one real page there is nothing to slide, so the loop is turned off.
				if(count <= 1) { isAutoSlide = false; }
			}

			setAutoScrolling(isAutoSlide);
		} catch (Exception e) {
			Trace.e("AutoSlideViewPager", e);
		}
	}

	public interface OnPageChangeCallback {
		void OnViewPagerPageChanged(int pageIdx, boolean isDragByUser);
	}

	public void setOnPageChangeCb(OnPageChangeCallback cb) {
		this.mOnPageChangeCallback = cb;
	}

	public void setAutoScrolling(boolean isAutoScroll) {
		isAutoSlide = isAutoScroll;
		if (!isAutoScroll) {
			stopAutoScroll();
		} else {
			startAutoScroll(delayTime);
		}
	}

	public void setShouldAutoSlide(boolean isAutoScroll) {
		isShouldAutoSlide = isAutoScroll;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if(getAdapter() != null
				&& getAdapter() instanceof InfinitePagerAdapter
				&& ((InfinitePagerAdapter)getAdapter()).getRealCount() == 1){ // 상품이 하나일 경우 터치 안되게 처리한다.
			return false;
		}

		// isTouching is true only for DOWN and MOVE; UP, CANCEL and any other action clear it,
		// which lets setCurrentItem work again.
		if(ev.getAction() == MotionEvent.ACTION_DOWN
                || ev.getAction() == MotionEvent.ACTION_MOVE) {
            isTouching = true;
        }else{
            isTouching = false;
        }

		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if(getAdapter() != null
				&& getAdapter() instanceof InfinitePagerAdapter
				&& ((InfinitePagerAdapter)getAdapter()).getRealCount() == 1){ // 상품이 하나일 경우 터치 안되게 처리한다.
			return false;
		}

		return super.onInterceptTouchEvent(ev);
	}

	int autoCount = 0;
	boolean isTouching = false;

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		// Ignored while a finger is on the pager. The item argument is a step, not an index: with
		// autoCount 5, setCurrentItem(1, true) scrolls to 6.
		if(!isTouching){
			//크기를 제한한 관계로 >= 이 아닌
			if(autoCount == 2000){
				autoCount = 0;
			}

			autoCount += item;
			super.setCurrentItem(autoCount, smoothScroll);
		}
	}

	public void setScrollTime(int time) {
		delayTime = time;
	}

	private void sendScrollMessage(long delayTimeInMills) {
		// Returning here for a single real item also ends the loop, because the handler queues its
		// next tick through this method.
		if(getAdapter() != null
				&& getAdapter() instanceof InfinitePagerAdapter
				&& ((InfinitePagerAdapter)getAdapter()).getRealCount() == 1){ // 상품이 하나일 경우 자동 슬라이드 안되게 처리한다.
			return;
		}

		/* remove messages before, keeps one message is running at most **/
		if (this.mHandler != null) {
			this.mHandler.removeMessages(0);
			this.mHandler.sendEmptyMessageDelayed(0, delayTimeInMills);
		}
	}

	/**
	 * Only queues a tick; if isAutoSlide is false, the handler stops instead of sliding, so
	 * setAutoScrolling(true) is the way to resume.
	 */
	public void startAutoScroll(int delayTimeInMills) {
		sendScrollMessage(delayTimeInMills);
	}

	public void stopAutoScroll() {
		if (this.mHandler != null) {
			// Clearing the flag, and not just the queue, stops a tick that is already being
			// handled from queueing another.
			this.isAutoSlide = false;
			this.mHandler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		try {
			super.onAttachedToWindow();
			if (isShouldAutoSlide) {
				isAutoSlide = true;
				// Restarts after one full delay, not at once.
				sendScrollMessage(delayTime);
			}
		} catch (Exception e) {
			Trace.e("AutoSlideViewPager", e);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		try {
			// Drops queued ticks so the loop does not keep running after the view has left the
			// window.
			stopAutoScroll();
			super.onDetachedFromWindow();
		} catch (Exception e) {
			Trace.e("AutoSlideViewPager", e);
		}
	}

	/**
	 * Holds the context weakly but the pager strongly. It is created with no looper argument, so
	 * it runs on the looper of the thread that built the view.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<Context> mWeakReference;
		private final AutoSlideViewPager autoSlideViewPager;

		public MyHandler(AutoSlideViewPager autoSlideViewPager, Context context) {
			mWeakReference = new WeakReference<>(context);
			this.autoSlideViewPager = autoSlideViewPager;
		}

		@Override
		public void handleMessage(Message msg) {
			try {
				Context context = mWeakReference.get();
				if (context == null) {
					// context has been garbage collected, stop auto scroll.
					if (this.autoSlideViewPager != null) {
						this.autoSlideViewPager.stopAutoScroll();
					}
				} else {
					if (this.autoSlideViewPager != null) {

						boolean autoSlideViewPagerVisible = true;
						int[] xy = new int[2];

						this.autoSlideViewPager.getLocationInWindow(xy);

						// Counts the pager as hidden if it reaches more than 10 px past any screen
						// edge. For example, a 1000 px wide pager at x=100 on a 1080 px screen
						// gives 100+1000-10=1090 > 1080, so it is hidden.
						if (xy[0] + 10 < 0
								|| xy[0] + this.autoSlideViewPager.getWidth() - 10 > FlexScreen.getInstance().getScreenWidth()
								|| xy[1] + 10 < 0
								|| xy[1] + this.autoSlideViewPager.getHeight() - 10 > FlexScreen.getInstance().getScreenHeight()) {
							autoSlideViewPagerVisible = false;
						}

						if(autoSlideViewPagerVisible){ // 2차 체크하자 view tree parent chain 을 뒤져서
							autoSlideViewPagerVisible = isInVisibleParent();
						}

						if (autoSlideViewPager.isAutoSlide) {
							// A hidden pager or a paused Intro only skips this step; the tick is
							// still queued again, so sliding resumes by itself once the pager is
							// visible.
							if (autoSlideViewPagerVisible && !Intro.instance.paused) {
								autoSlideViewPager.setCurrentItem(1, true);
							}
							autoSlideViewPager.sendScrollMessage(delayTime);
						} else {
							autoSlideViewPager.stopAutoScroll();
						}
					}
				}
			} catch (Exception e) {
				Trace.e("AutoSlideViewPager", e);
			}
		}

		/**
		 * The listed screen names always count as hidden, and so does a web view on top. A native
		 * stack item or the main fragment must have the pager inside its view. With none of these
		 * on top, the pager counts as visible.
		 */
		public boolean isInVisibleParent() {
			boolean checkResult = false;

			HBComponentManager.NativeStackItem cn = HBComponentManager.getInstance().getCurrentNativeViewItem();
			WebView cw = HBComponentManager.getInstance().getCurrentWebView();
			MainNativeFragment cf = (MainNativeFragment) Intro.instance.getCurrentMainFragment();

			if("포인트플러스>대기화면".equals(GATracker.getInstance().getLastScreenName())
					|| "포인트플러스>충전소".equals(GATracker.getInstance().getLastScreenName())
					|| GATracker.getInstance().getLastScreenName().contains("검색입력>기본")){
				checkResult = false;
			}else{
				if (cn != null) {
					checkResult = isParent(cn.fragment.getView());
				} else if (cw != null) {
					checkResult = false;
				} else if (cf != null) {
					checkResult = isParent(cf.getView());
				}else{
					checkResult = true;
				}
			}



			return checkResult;
		}

		/**
		 * The walk starts at the parent's parent, so the direct parent is never compared. It stops
		 * at the first match, or after checking the first ancestor that is not a ViewGroup.
		 */
		public boolean isParent(View view) {
			boolean checkResult = false;

			ViewParent c = autoSlideViewPager.getParent();

			while(c != null && c instanceof ViewGroup){
				c = c.getParent();
				if(view == c){
					checkResult = true;
					break;
				}
			}
			return checkResult;
		}
	}
}
