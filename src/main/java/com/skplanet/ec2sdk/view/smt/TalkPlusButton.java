package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.bot.StructuredView;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TalkPlusButton extends FrameLayout {

    final String LOCAL_SCHEME = "local://";

    /**
     * The inner TextView that actually shows text and compound drawables; it is not clickable or
     * focusable, so touches go to this layout.
     */
    TextView mTextView;

    int downX;
    int downY;

    /**
     * Recomputed on every move and reset on each down; performClick reads it to reject drags.
     */
    Boolean mDisallowTouchEvent = false;
    Boolean mSetCompoundDrawables = false;

    int mDividerHeight = 1;

    private Paint mDividerPaint;

    private Target mImageTarget;

    /**
     * Horizontal travel in raw pixels needed before a move counts as a drag.
     */
    final int threshold = 25;

    public TalkPlusButton(Context context) {
        super(context);
        init(context, null);
    }

    public TalkPlusButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The delegated constructor already calls init, so the second call finds mTextView set and
     * does nothing.
     */
    public TalkPlusButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
        init(context, attrs);
    }

    public Drawable[] getCompoundDrawables() {
        return mTextView.getCompoundDrawables();
    }

    /**
     * Any call through here marks compound drawables as set, which later stops the network path
     * from adding its transparent placeholder.
     */
    public void setCompoundDrawables(Drawable left, Drawable top,
                                     Drawable right, Drawable bottom) {
        mTextView.setCompoundDrawables(left, top, right, bottom);
        mSetCompoundDrawables = true;
    }

    public void setCompoundDrawablePadding(int pad) {
        mTextView.setCompoundDrawablePadding(pad);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public CharSequence getText() {
        return mTextView.getText();
    }

    /**
     * The paint is built once, colored from R.color.tp_divider; its creation is what turns the
     * divider on in drawDivider.
     */
    public void setDivider(String dividerColor) {
        if (mDividerPaint == null) {
            mDividerPaint = new Paint();
            mDividerPaint.setColor(DisplayUtils.getColor(getContext(), R.color.tp_divider));
        }
        invalidate();
    }

    public void setTextSize(int unit, float size) {
        mTextView.setTextSize(unit, size);
    }

    public void setTextColor(int color) {
        mTextView.setTextColor(color);
    }

    public void setTypeface(Typeface tf, int style) {
        mTextView.setTypeface(tf, style);
    }

    /**
     * CENTER_VERTICAL is always added, so callers can only change horizontal placement.
     */
    public void setGravity(int gravity) {
        mTextView.setGravity(gravity | Gravity.CENTER_VERTICAL);
    }

    public void setMaxLines(int maxlines) {
        mTextView.setMaxLines(maxlines);
    }

    /**
     * Default text style: 15 dp black text, centered and on one line.
     */
    private void init(Context context, AttributeSet attrs) {
        if (mTextView == null) {
            mTextView = new TextView(context);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
            mTextView.setGravity(Gravity.CENTER);
            mTextView.setClickable(false);
            mTextView.setFocusable(false);
            mTextView.setMaxLines(1);
            mTextView.setTextColor(Color.parseColor("#000000"));
            addView(mTextView, createLayoutParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        try {
            super.dispatchDraw(canvas);
            // divider line along the top edge
            if(Build.VERSION.SDK_INT > 16) {
                // Divider covers the top mDividerHeight pixels of the current clip bounds, drawn
                // after children so it stays on top.
                Rect clipRect = new Rect(canvas.getClipBounds());
                clipRect.bottom = clipRect.top + mDividerHeight;

                drawDivider(canvas, clipRect);
            }
        }catch(StackOverflowError e){
            if(Build.VERSION.SDK_INT > 16)
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                    }
                },100);
        }
    }

    void drawDivider(Canvas canvas, Rect clipRect) {
        if (mDividerPaint != null)
            canvas.drawRect(clipRect, mDividerPaint);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        // Raw screen coordinates are used so offsets are unaffected by the view's own position.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) ev.getRawX();
                int currentY = (int) ev.getRawY();

                int dX = Math.abs(currentX - downX);
                int dY = Math.abs(currentY - downY);

                // A drag needs more horizontal than vertical travel and over 25 px, e.g. dX 30 and
                // dY 10 blocks the click, while dX 30 and dY 40 does not.
                if (dX > dY && dX > threshold)
                    mDisallowTouchEvent = true;
                else
                    mDisallowTouchEvent = false;
                break;
            case MotionEvent.ACTION_DOWN:
                mDisallowTouchEvent = false;
                downX = (int) ev.getRawX();
                downY = (int) ev.getRawY();

                // Down sets a faint translucent black tint; up or cancel sets it back to fully
                // transparent.
                setBackgroundColor(Color.parseColor("#0A000000"));
                invalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                setBackgroundColor(Color.parseColor("#00000000"));
                invalidate();
                break;
        }

        return super.dispatchTouchEvent(ev);

    }

    @Override
    public boolean performClick() {
        // Returning false without calling super skips the click listener after a horizontal drag.
        if (mDisallowTouchEvent)
            return false;
        return super.performClick();
    }

    /**
     * Replaces only the left drawable, keeping the other three, sizes it to a 27 x 27 box via
     * ViewUtil and adds 10 dp padding; a null drawable leaves everything unchanged.
     */
    private void setCompoundDrawables(Drawable imageView) {
        if (imageView != null) {
            imageView.setBounds(0, 0, (int) ViewUtil.convertDimenToPixel("27"), (int) ViewUtil.convertDimenToPixel("27"));
            Drawable[] drawable = this.getCompoundDrawables();
            this.setCompoundDrawables(imageView, drawable[1], drawable[2], drawable[3]);
            this.setCompoundDrawablePadding(ViewUtil.dp2px(10));
        }
    }

    /**
     * Puts the arrow on the right with fixed 60 x 60 pixel bounds, keeping the other three
     * drawables.
     */
    public void setCompoundIndicatorDrawables() {
        Drawable img = ContextCompat.getDrawable(getContext(), R.drawable.tp_bt_arrow);
        img.setBounds(0, 0, 60, 60);

        Drawable[] drawable = this.getCompoundDrawables();
        this.setCompoundDrawables(drawable[0], drawable[1], img, drawable[3]);
    }

    /**
     * Defers the network load until layout gives the view a non-zero width and height.
     */
    private boolean setCompoundDrawablesHoneycomb(final String uri) {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                boolean loaded = false;
                if (getWidth() != 0 && getHeight() != 0) {
                    getViewTreeObserver().removeOnPreDrawListener(this);

                    fetchNetworkImage(uri);
                    loaded = true;
                }
                // Returning false cancels the pending draw pass until the size is known and the
                // fetch has started.
                return loaded;
            }
        });
        return false;
    }

    private void fetchNetworkImage(final String uri) {
        Picasso pic = Picasso.with(getContext());
        pic
                .load(uri)
                .into(mImageTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Drawable img = new BitmapDrawable(getContext().getResources(), bitmap);
                        setCompoundDrawables(img);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
    }

    private Drawable getDrawable(String key) {
        // Returns null when the key is not in StructuredView.sIconMap.
        Integer id = StructuredView.sIconMap.get(key);
        if (id != null) {
            return ContextCompat.getDrawable(getContext(), id);
        }
        return null;

    }

    public void setCompoundDrawables(String imageSrc) {
        if (imageSrc.startsWith(LOCAL_SCHEME)) {
            String key = imageSrc.replace(LOCAL_SCHEME, "");
            setCompoundDrawables(getDrawable(key));
        } else {
            // If no compound drawables were set yet, a transparent rectangle first takes the left
            // slot so the text is laid out with room for the icon before it loads.
            if (!getSetCompoundDrawables()) {
                ShapeDrawable drawable = new ShapeDrawable(new RectShape());
                drawable.getPaint().setColor(Color.TRANSPARENT);
                setCompoundDrawables(drawable);
            }
            if (!setCompoundDrawablesHoneycomb(imageSrc))
                fetchNetworkImage(imageSrc);
        }
    }

    public Boolean getSetCompoundDrawables() {
        return mSetCompoundDrawables;
    }

    public static LayoutParams createLayoutParam(int width, int height) {
        return new LayoutParams(width, height, Gravity.CENTER);
    }

}
