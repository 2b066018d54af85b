/*
 * A frame layout that works as a bottom drawer whose visible height is the height of its
 * drawer_handle child, changed through DrawerResizeAnimation. Child views are looked up by id on
 * first use, and setBottomOffset must run to compute the closed, minimum and cutline heights in
 * pixels before open and close have real targets. Touches on the layout go through a
 * GestureDetector: drags resize the handle at once, flings and taps open or close with animation,
 * and a release below the cutline snaps it closed. status and userSet are shared by all these
 * paths, and an optional OpenDrawerListener hears about opens, closes and the first drag.
 */
package com.skplanet.renvadex.global.drawer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.product.data.OptionRootData;

import skt.tmall.mobile.util.Trace;

public class OpenDrawer extends FrameLayout {
    /**
     * Fraction of screen height that caps the drawer in boundary and in an opening fling.
     */
    private float MAX_HEIGHT_RATE = 0.75f;

    OptionRootData data;
    View drawer_handle;
    View drawer_content;
    View drawer_handle_icon;
    View option_bottom_row;
    GestureDetector mGestureDetector;  
    int status = 0;  // 0:닫힘   1:열림
    int userSet = 0;  // 0:자동으로 지정됨   1:사용자가 정한 값 유지중
    /**
     * Pixel height of the handle when closed; zero until setBottomOffset runs.
     */
    int closedHeight;
    /**
     * minHeight is the smallest height a drag can reach; cutlineHeight is the height below which
     * releasing a drag closes the drawer.
     */
    int minHeight, cutlineHeight;
    int bottomOffset;
    boolean initialized = false;
    /**
     * Set by ACTION_DOWN on the handle icon and cleared on up or cancel; onDown returns it to
     * decide whether a gesture is tracked.
     */
    boolean drawer_handle_icon_touching = false;
    int bottomRowHeight = -1;  // 아래쪽옵션 때문에 최소 높이가 이것보다는 커야 한다

    public OpenDrawer(Context context) {
        super(context);
    }

    public OpenDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OpenDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The initialized flag makes repeat calls do nothing. Children are found by id, so this must
     * run after the layout is inflated; the public open, close and setBottomOffset paths call it
     * first.
     */
    protected void initIfNotYet() {
        if( !initialized ) {
            initialized = true;

            drawer_handle = findViewById(R.id.drawer_handle);
            drawer_handle_icon = findViewById(R.id.drawer_handle_icon);
            drawer_content = findViewById(R.id.drawer_content);
            option_bottom_row = findViewById(R.id.option_bottom_row);

            mGestureDetector = new GestureDetector(getContext(), new OpenDrawerGestureListener()); 
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The detector is fed every event first, so it also sees up and cancel for
                    // fling and tap detection.
                    boolean gesture = mGestureDetector.onTouchEvent(event);

                    if( event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP ) {
                        drawer_handle_icon_touching = false;
                        drawer_handle_icon.setPressed(false);

                        // An up that no gesture handled, such as a slow drag ending, closes the
                        // drawer only if the handle ended below the cutline; otherwise the dragged
                        // height stays. The event is then reported as consumed.
                        if( gesture == false ) {
                            int to = drawer_handle.getHeight();
                            if( to < cutlineHeight ) {
                                close(true, 300);    
                            } 

                            gesture = true;
                        }

                    }

                    return gesture;
                }
            });

            drawer_handle_icon.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if( event.getAction() == MotionEvent.ACTION_DOWN ) {
                        drawer_handle_icon_touching = true;
                        drawer_handle_icon.setPressed(true);
                    }
                    // Returning false lets the icon's normal touch handling still run after
                    // marking it pressed.
                    return false;
                }
            });

        }
    }

    /**
     * Converts dp to pixels. E.g. offset 10 dp at density 2: bottomOffset 26, icon 56,
     * closedHeight 82, bottomRowHeight 200, minHeight 256, cutlineHeight 346. A closed drawer is
     * then resized at once to the new closed height.
     */
    public void setBottomOffset(int bottomOffsetDp) {
        bottomOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bottomOffsetDp + 3, getContext().getResources().getDisplayMetrics());
        initIfNotYet();
        int drawer_handle_icon_height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getContext().getResources().getDisplayMetrics());

        closedHeight = bottomOffset + drawer_handle_icon_height;
        bottomRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());
        minHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, getContext().getResources().getDisplayMetrics()) + bottomRowHeight;
        cutlineHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 73, getContext().getResources().getDisplayMetrics()) + bottomRowHeight;

        if( status == 0 ) {
            close();    
        }
    }

    public void close() {
        close(false, 0);
    }

    /**
     * Resets status and userSet. The animated path hides the bottom row and content only when the
     * shrink ends, so they stay visible while closing; the instant path hides them at once. The
     * listener is told on every call, even when already closed.
     */
    public void close(boolean animation, long duration) {
        initIfNotYet();
        status = 0;
        userSet = 0;

        drawer_handle_icon.setSelected(false);

        // Cancels any running resize so the new one starts from the current height.
        drawer_handle.clearAnimation();

        if( animation ) {
            DrawerResizeAnimation.start(drawer_handle, closedHeight, new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    option_bottom_row.setVisibility(View.GONE);
                    drawer_content.setVisibility(View.INVISIBLE);
                }
            }, duration);
        } else {
            DrawerResizeAnimation.resize(drawer_handle, closedHeight);  // setHeight
            option_bottom_row.setVisibility(View.GONE);
            drawer_content.setVisibility(View.INVISIBLE);
        }

        if( listener != null ){
            listener.onDrawerClosed();
        }
    }

    /**
     * Opens to half the screen height over 300 ms.
     */
    public void open() {
        open(getProperHeightByListViewSize(), 300);
    }

    public void setData(OptionRootData data) {
        this.data = data;
    }

    public int getOpeningHeight(){
        return drawer_handle.getHeight();
    }

    /**
     * The target is used as given. Content is shown before the resize so it is visible while
     * growing, and the bottom row fades in only after the animation ends. onDrawerOpened fires
     * only on a change from closed to open.
     */
    public void open(int to, long duration) {
        initIfNotYet();
        userSet = 0;

        boolean wasClosed = status == 0;
        status = 1;

        drawer_handle_icon.setSelected(true);
        drawer_content.setVisibility(View.VISIBLE);
        drawer_handle.clearAnimation();

        DrawerResizeAnimation.start(drawer_handle, to, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showBottom();
            }
        }, duration);

        if (listener != null && wasClosed == true) {
            listener.onDrawerOpened();
        }
    }

    /**
     * The visibility check means repeated calls, such as every drag step, start the 200 ms fade
     * only once.
     */
    public void showBottom(){
        if( option_bottom_row.getVisibility() != View.VISIBLE ){
            AlphaAnimation mAnimationBottomLayout = new AlphaAnimation(0f, 1f);
            mAnimationBottomLayout.setDuration(200);
            mAnimationBottomLayout.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }
                public void onAnimationRepeat(Animation animation) {
                }
                public void onAnimationEnd(Animation animation) {
                }
            });
            option_bottom_row.setVisibility(View.VISIBLE);
            option_bottom_row.startAnimation(mAnimationBottomLayout);
        }
    }

    /**
     * Clamps a height to minHeight and the screen cap, e.g. screen 1920 gives cap 1440, and 100
     * with minHeight 256 becomes 256.
     */
    public int boundary(int to) {
        if( to < minHeight ) {
            to = minHeight;
        } else if( to > (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE) ) {
            to = (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
        }
        return to;
    }

    /**
     * Half the screen height, e.g. 960 for a 1920 px screen.
     */
    public int getProperHeightByListViewSize() {
        int r = (int)(FlexScreen.getInstance().getScreenHeight() / 2.0f);

        return r;
    }

    OpenDrawerListener listener = null;
    public interface OpenDrawerListener {
        public void onDrawerOpened();
        public void onDrawerClosed();
        public void onScrollStarted();
    }

    public void setOnOpenDrawerListener(OpenDrawerListener listener) {
        this.listener = listener;
    }

    /**
     * Turns gestures on the layout into drawer heights; touchStartHeight and touchStartY are
     * recorded in onDown and used by every later onScroll of the same gesture.
     */
    class OpenDrawerGestureListener extends GestureDetector.SimpleOnGestureListener {
        int touchStartHeight, touchStartY;

        public OpenDrawerGestureListener() {
            super();
        }

        @Override
        public boolean onDown(MotionEvent e) {
            touchStartHeight = drawer_handle.getHeight();
            touchStartY = (int) e.getY();

            // A false return for touches that did not start on the icon leaves the down
            // unconsumed, so the rest of that gesture is not delivered here.
            return drawer_handle_icon_touching;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            boolean consume = true;

            // Dragging upward lowers the y, so the height grows, e.g. start height 500 and start y
            // 800, now at 700, gives 600 before clamping.
            int to = (int) (touchStartHeight + (touchStartY - e2.getY()));
            to = boundary(to);

            // Fires only while still closed, which in practice is the first scroll step, since
            // status becomes 1 just below.
            if( status == 0 && listener != null ) {
                listener.onScrollStarted();
            }

            boolean wasClosed = status == 0;
            status = 1;

            if( listener != null && wasClosed == true ) {
                listener.onDrawerOpened();
            }

            drawer_handle_icon.setSelected(true);
            drawer_content.setVisibility(View.VISIBLE);
            showBottom();

            Trace.i("OpenDrawer", "onScroll - " + to);
            DrawerResizeAnimation.resize(drawer_handle, to);

            // Marks the height as chosen by the user; open and close set it back to 0.
            userSet = 1;
            return consume;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean consume = false;
            // Only flings of at least one screen height per second count.
            if (Math.abs(velocityY) >= FlexScreen.getInstance().getScreenHeight()) {
                consume = true;
                int to, nowHeight =  drawer_handle.getHeight();
                long duration = 0;

                if (velocityY > 0) {  // 닫히는 방향
                    to = closedHeight;
                    // Time to cover the distance at fling speed, doubled and capped, e.g. height
                    // 800 to 82 at 4000 px/s gives 179, doubled 358, capped to 300 ms.
                    duration = (long) Math.abs((nowHeight  - to) * 1000 / velocityY) * 2;

                    if( duration > 300 ) {
                        duration = 300;
                    }

                    close(true, duration);
                } else {  // 열리는 방향

                    // Below half the screen a fling opens to half; at or above half it opens to
                    // the screen cap.
                    if( drawer_handle.getHeight() < getProperHeightByListViewSize() ){
                        to = getProperHeightByListViewSize();
                        duration = (long) Math.abs((nowHeight  - to) * 1000 / velocityY) * 2;
                        if( duration > 300 ) {
                            duration = 300;
                        }
                        open(to, duration);
                    } else {
                        to = (int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
                        duration = (long) Math.abs((nowHeight  - to) * 1000 / velocityY) * 2;

                        if( duration > 300 ) {
                            duration = 300;
                        }
                        open((int) (FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE), duration);
                    }
                }
            }

            return consume;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            // A tap toggles the drawer between open and closed.
            if( status == 0 ) {
                open();
            } else {
                close(true, 300);
            }

            return true;
        }
    }

}
