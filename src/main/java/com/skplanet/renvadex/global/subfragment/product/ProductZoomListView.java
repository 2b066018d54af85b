/*
 * Extends a ListView with two touch behaviours: pinch zoom with sideways panning of the whole
 * drawn list, and a top gallery cell that stretches when the list is pulled down past its top.
 * ScaleListener keeps mScaleFactor between 1 and 3 and centres mPanX, and onDraw applies both
 * values. After a pinch ends, move events pan within the bounds set by limitPanX. For stretching,
 * overScrollBy delegates to getOverScrollBy, which resizes the gallery through
 * resizeZoomViewIfNeed between the heights from setZoomHeight and opens an image viewer at the
 * maximum height. onScrollChanged shrinks the cell as it scrolls away and fades the top bar. The
 * adapter must be a ProductAdapter, and stretching needs setZoomEnabled(true) plus setZoomHeight.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.gnb.GnbTop;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.openmenu.OpenMenuManager;
import com.skplanet.renvadex.global.search.SearchManager;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class ProductZoomListView extends ListView {
    private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.f;
    /**
     * Horizontal canvas shift in pixels, kept at or below 0 by limitPanX and onScale.
     */
    private float mPanX = 0.f;
    private float mOrgX = 0.f;
    /**
     * Assigned true only in onScaleEnd; resetScale leaves it set.
     */
    private boolean mPanMode = false;

    //snapshot, 스케일
    private boolean canSanpshotScale = false;


    private ProductAdapter mAdapter = null;
    private int mZoomMaxHeight = -1;
    private int mZoomDefaultHeight = -1;
    private int mZoomLastScrollHeight = -1;
    /**
     * Starts at a value no real height equals, so the first resize always runs.
     */
    private int mZoomLastResizeHeight = -100 * 1000;
    private boolean mZoomEnabled = false;

    public ProductZoomListView(Context context) {
        super(context);
        init(context);
    }

    public ProductZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductZoomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * 스케일매니저 가능처리
     */
    public void canScale() {
        canSanpshotScale = true;
    }

    /**
     * 스케일매니저 리셋 초기화
     */
    public void resetScale() {
        // Turns pinching off and, if zoomed, returns to 1x with no pan.
        canSanpshotScale = false;
        if (mScaleFactor > 1.0f) {
            mPanX = 0.f;
            mScaleFactor = 1.0f;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.translate(mPanX, 0);
        final float halfHeight = getHeight() / 2.0f;
        // The pivot moves down as the list scrolls. For example, height 1000, first visible 3 and
        // count 10 give (4*500-250)/10 = 175.
        final float positionWeight = (getFirstVisiblePosition() + 1) * halfHeight - halfHeight / 2;
        final float pivotY = positionWeight / getCount();
        canvas.scale(mScaleFactor, mScaleFactor, 0, pivotY);
        super.onDraw(canvas);
    }

    private ProductImgViewerDialog viewerDialog;

    /**
     * 터치처리
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getX();

        try {
            // Release is handled only while the gallery cell is the first visible row.
            if (mZoomEnabled && getFirstVisiblePosition() == mAdapter.getProductCellTopGalleryIndex()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP: {
                        //리스트 줌상태일때가 아니면 아래는 애니메이션을 수행하지않아도된다.
                        View view = getZoomView();
                        // Springs the gallery back to its default height over 100 ms, but only if
                        // it is currently stretched.
                        if (view != null && mZoomDefaultHeight < view.getHeight()) {
                            ResetZoomAnimimation animation = new ResetZoomAnimimation(view, mZoomDefaultHeight);
                            animation.setDuration(100);
                            view.startAnimation(animation);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }

        try {
            /*
             * Let the ScaleGestureDetector inspect all events.
             */
            mScaleDetector.onTouchEvent(event);

            if (mPanMode) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        mOrgX = x;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        //pan start
                        final float dX = x - mOrgX;

                        // Only an in-bounds pan blocks parent interception, redraws and moves the
                        // anchor. When the pan is clamped, the anchor stays put.
                        mPanX += dX;
                        if (!limitPanX()) {
                            requestDisallowInterceptTouchEvent(true);
                            invalidate();
                            mOrgX = x;
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }
        return super.onTouchEvent(event);
    }

    /**
     * Clamps mPanX to [width - width*scale, 0] and returns true when it had to clamp. For width
     * 1000 and scale 2, -1200 becomes -1000 (true), and -400 is kept (false).
     */
    public boolean limitPanX() {
        boolean ret = true;
        //x축 limit
        if (mPanX >= 0.f) {
            mPanX = 0.f;
        } else {
            final float max = getWidth() - getWidth() * mScaleFactor;

            if (mPanX <= max)
                mPanX = max;
            else
                ret = false;
        }
        return ret;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        try {
            View view = getZoomView();
            // Nothing happens until a positive default height is set.
            if (view != null && mZoomDefaultHeight > 0) {
                //줌상태를 해제
                if (view.getTop() < getPaddingTop() && view.getHeight() > mZoomDefaultHeight) {
                    // The cell scrolls away while still stretched, so it shrinks by the hidden
                    // amount, but never below the default. For example, height 900, default 600,
                    // top -100 and padding 0 give 800.
                    int toHeight = Math.max(view.getHeight() - (getPaddingTop() - view.getTop()), mZoomDefaultHeight);
                    view.layout(view.getLeft(), 0, view.getRight(), view.getHeight());
                    resizeZoomViewIfNeed(view, toHeight, "onScrollChanged");
                    // Clearing this lets the next unstretched pass apply its height again.
                    mZoomLastScrollHeight = -1;
                }
                //줌상태가 아닌경우 변경된경우
                else if (view.getTop() <= 0 && view.getHeight() <= mZoomDefaultHeight) {
                    // Above the top while unstretched, the cell shrinks by the hidden amount, e.g.
                    // default 600 and top -150 give 450.
                    int toHeight = mZoomDefaultHeight + view.getTop();
                    // Applies a new height that is below the default, or restores exactly the
                    // default when the list is back at the top with zero padding.
                    if (mZoomLastScrollHeight != toHeight && toHeight < mZoomDefaultHeight && view.getTop() < 0 ||
                            (view.getTop() == getPaddingTop() && getPaddingTop() == 0 && toHeight == mZoomDefaultHeight && mZoomLastScrollHeight != toHeight)) {
                        view.layout(view.getLeft(), view.getTop(), view.getRight(), toHeight);
                        resizeZoomViewIfNeed(view, toHeight, "onScrollChanged");
                        mZoomLastScrollHeight = toHeight;
                        // The bar fade is skipped while the left menu is open, while search input
                        // is active, or below API 11.
                        if (!OpenMenuManager.getInstance().isOpenLeft() && Build.VERSION.SDK_INT >= 11 && SearchManager.getInstance().isSearchInputMode() == false) {
                            // Full opacity is reached after scrolling half the default height,
                            // e.g. (600-450)/300 = 0.5.
                            float alpha = (float) (mZoomDefaultHeight - toHeight) / (float) (mZoomDefaultHeight / 2);
                            if (alpha > 1.0f)
                                alpha = 1.0f;
                            else if (alpha < 0.0f)
                                alpha = 0.0f;

                            GnbTop top = (GnbTop) HBComponentManager.getInstance().getGnbTop();
                            top.toColorSpectrum(alpha, true);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        try {
            super.onLayout(changed, l, t, r, b);
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        try {
            // An adapter of another type throws here and is logged; mAdapter then keeps its
            // previous value while super still gets the new adapter.
            mAdapter = (ProductAdapter) adapter;
        } catch (Exception e) {
            Trace.e(e);
        }
        super.setAdapter(adapter);
    }

    public void setZoomEnabled(boolean enabled) {
        mZoomEnabled = enabled;
    }

    /**
     * Heights are compared with view heights, so they are in pixels.
     */
    public void setZoomHeight(int def, int max) {
        mZoomDefaultHeight = def;
        mZoomMaxHeight = max;
    }

    private View getZoomView() {
        return mAdapter != null ? mAdapter.getProductCellTopGalleryView() : null;
    }

    /**
     * Returns true to consume an over-scroll, and false to let the list handle it.
     */
    public boolean getOverScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        try {
            View view = getZoomView();
            if (view == null || mAdapter == null || mAdapter.getData() == null)
                return false;

            if (view.getHeight() < mZoomMaxHeight && isTouchEvent) {
                // A negative deltaY pulls down past the top. The cell grows by 75% of the pull,
                // e.g. -40 adds 30, capped at the maximum height.
                if (deltaY < 0) {
                    int delataYgap = (int) (deltaY * 0.75f);

                    if (view.getHeight() - delataYgap < mZoomDefaultHeight)
                        return false;

                    int newHeight;

                    if (view.getHeight() - delataYgap < mZoomMaxHeight) {
                        newHeight = view.getHeight() - delataYgap;
                    } else {
                        newHeight = mZoomMaxHeight;
                    }
                    resizeZoomViewIfNeed(view, newHeight, "getOverScrollBy");
                } else {
                    // Pushing up while stretched shrinks the cell by the full delta, down to the
                    // default, and consumes the scroll.
                    if (view.getHeight() > mZoomDefaultHeight) {
                        int newHeight = (view.getHeight() - deltaY > mZoomDefaultHeight) ? (view.getHeight() - deltaY) : mZoomDefaultHeight;
                        resizeZoomViewIfNeed(view, newHeight, "getOverScrollBy");
                        return true;
                    }
                }
            } else if (view.getHeight() >= mZoomMaxHeight) {
                if(!"Y".equals(mAdapter.getData().optString("isLiteVersion"))) {
                    // At most one viewer is shown. onClose clears the reference, and onSelected
                    // moves the gallery pager to the image picked in the viewer.
                    if (viewerDialog == null || !viewerDialog.isShowing()) {
                        viewerDialog = new ProductImgViewerDialog(Intro.instance, "이미지_drag", new ProductImgViewer.IListener() {
                            @Override
                            public void onClose() {
                                viewerDialog = null;
                            }

                            @Override
                            public void onSelected(int pos) {
                                try {
                                    View view = getZoomView();
                                    if (view != null) {
                                        ViewPager vp = (ViewPager) view.findViewById(R.id.pager);
                                        vp.setCurrentItem(pos);
                                    }
                                } catch (Exception e) {
                                    Trace.e(e);
                                }
                            }
                        });
                        viewerDialog.setData(mAdapter.getData());
                        viewerDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }
        return false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        try {
            // Intercepts only when zooming is enabled and the gallery cell exists.
            if (mZoomEnabled && mAdapter != null && mAdapter.getProductCellTopGalleryView() != null) {
                boolean isCollapseAnimation = false;
                if (getOverScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent) || isCollapseAnimation) {
                    return true;
                }

                return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
            }
        } catch (Exception e) {
            Trace.e(e);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
    }

    /**
     * Repeated heights are skipped through mZoomLastResizeHeight. The frame is looked up from the
     * list rather than from the cell.
     */
    public void resizeZoomViewIfNeed(View view, int toHeight, String from) {
        try {
            if (view instanceof ViewGroup) {
                if (mZoomLastResizeHeight != toHeight) {
                    ViewGroup vg = (ViewGroup) view;
                    View frameView = findViewById(R.id.topGalleryFrame);
                    if (frameView != null) {
                        ViewGroup.LayoutParams lp = frameView.getLayoutParams();
                        lp.height = toHeight;
                    }
                    View pagerView = vg.findViewById(R.id.pager);
                    if (pagerView != null && pagerView instanceof ViewPager) {
                        ViewGroup vp = (ViewGroup) pagerView;
                        for (int i = 0; i < vp.getChildCount(); i++) {
                            View iv = vp.getChildAt(i).findViewById(R.id.image);
                            if (iv != null && iv instanceof NetworkImageView) {
                                NetworkImageView nv = (NetworkImageView) iv;

                                //줌전에는 이미지 풀스케일로 보여줌
                                if (mZoomDefaultHeight >= toHeight) {
                                    nv.getLayoutParams().width = FlexScreen.getInstance().getScreenWidth();
                                    nv.getLayoutParams().height = FlexScreen.getInstance().getScreenWidth();
                                } else {
                                    nv.getLayoutParams().width = toHeight;
                                    nv.getLayoutParams().height = toHeight;
                                }
                            }
                        }
                    }
                    mZoomLastResizeHeight = toHeight;

                    vg.requestLayout();
                }
            } else {
                Trace.e("ProductZoomListView", "Can't resize because view is not ViewGroup");
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Animates the gallery from its current height to toHeight. For example, from 900 to 600 the
     * offset is -300, so at t=0.5 the height is 600+150 = 750.
     */
    public class ResetZoomAnimimation extends Animation {
        View view;
        int extraHeight;
        int originalHeight;
        int toHeight;

        protected ResetZoomAnimimation(View view, int toHeight) {
            this.view = view;
            this.toHeight = toHeight;
            this.originalHeight = view.getHeight();
            this.extraHeight = this.toHeight - originalHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            try {
                int newHeight = (int) (toHeight - extraHeight * (1 - interpolatedTime));
                resizeZoomViewIfNeed(view, newHeight, "applyTransformation");
            } catch (Exception e) {
                Trace.e(e);
            }
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {

            return super.onScaleBegin(detector);
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            try {
                // Pinches are ignored until canScale is called.
                if (ProductZoomListView.this.canSanpshotScale == true) {
                    mScaleFactor *= detector.getScaleFactor();

                    // Don't let the object get too small or too large.
                    mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 3.0f));

                    //x축 limit
                    final float max = getWidth() * mScaleFactor - getWidth();

                    //center horizontally
                    mPanX = -max / 2;

                    invalidate();
                }
            } catch (Exception e) {
                Trace.e(e);
            }
            // Returning true marks the event as handled, so the next getScaleFactor is relative to
            // this event.
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // Any ended pinch enables panning, even one ignored because scaling was off.
            mPanMode = true;
            super.onScaleEnd(detector);
        }
    }
}
