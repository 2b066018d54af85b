/*
 * Builds a reusable top bar from an inflated layout with left, right, left-of-right and center
 * slots, each a FrameLayout around a button or text. The constructor binds the child views and
 * applies any headerAttribute values from XML through the same public setters callers use later.
 * It then routes slot clicks to onClick, which picks one of the four header listener interfaces by
 * the clicked view's id. Key events go to an optional OnImeKeyListener before the input method
 * sees them, and the layout listener is registered and removed as the view attaches to and
 * detaches from its window.
 */
package com.skplanet.ec2sdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;

public class ViewHeader extends LinearLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    private ImageButton mLeftButton;
    private ImageButton mRightButton;
    private Button mLeftOfRightButton;
    private TextView mRightText;
    private ImageView mCenterImageView;
    public Button getCenterButton(){
    return mCenterButton;
    }
    public void setRightTextColor(int color){
        mRightText.setTextColor(color);
    }
    /**
     * Disables both the button and its wrapping layout, because onClick takes right clicks from
     * either view and checks only the clicked view's own enabled state.
     */
    public void setRightEnabled(boolean isEnable){
        mRightButton.setEnabled(isEnable);
        mRightLayout.setEnabled(isEnable);
    }
    private Button mCenterButton;
    private TextView mCenterText;

    private FrameLayout mLeftLayout;
    private FrameLayout mRightLayout;
    private FrameLayout mRightLeftLayout;
    private FrameLayout mCenterButtonLayout;
    private FrameLayout mCenterTextLayout;

    private RelativeLayout mRootLayout;

    /**
     * Each listener slot holds one listener; setting a new one replaces the old, and null turns
     * that callback off.
     */
    private OnHeaderLeftClickListener mLeftListener;
    private OnHeaderRightClickListener mRightListener;
    private OnHeaderLeftOfRightClickListener mLeftOfRightListener;
    private OnHeaderCenterClickListener mCenterListener;

    private OnImeKeyListener mImeKeyListener;

    public interface OnHeaderLeftClickListener {

        public void OnHeaderLeftClicked(View view);

    }

    public interface OnHeaderRightClickListener {

        public void OnHeaderRightClicked(View view);

    }

    public interface OnHeaderLeftOfRightClickListener {
        public void OnHeaderLeftOfRightClicked(View view);
    }

    public interface OnHeaderCenterClickListener {

        public void OnHeaderCenterClicked(View view);

    }

    public interface OnImeKeyListener {
        public void OnImeKeyEvent(KeyEvent event);
    }

    public ViewHeader(Context context) {
        this(context, null);
    }

    /**
     * Because inflate attaches the layout to this view, the returned view is this header itself,
     * so findViewById on either one searches the same tree.
     */
    public ViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater flater = LayoutInflater.from(context);
        View view = flater.inflate(R.layout.layout_view_header, this);
        mLeftButton = (ImageButton) view.findViewById(R.id.left_button);
        mRightButton = (ImageButton) view.findViewById(R.id.right_button);
        mRightText = (TextView) view.findViewById(R.id.right_text);
        mLeftOfRightButton = (Button) view.findViewById(R.id.leftOfRight_button);
        mCenterButton = (Button) view.findViewById(R.id.centerButton);
        mCenterText = (TextView) view.findViewById(R.id.centerText);

        mCenterTextLayout = (FrameLayout) view.findViewById(R.id.centerTextLayout);
        mLeftLayout = (FrameLayout) view.findViewById(R.id.leftLayout);
        mRightLayout = (FrameLayout) view.findViewById(R.id.rightLayout);
        mRightLeftLayout = (FrameLayout) view.findViewById(R.id.leftOfRightLayout);
        mCenterButtonLayout = (FrameLayout) view.findViewById(R.id.centerButtonLayout);

        mRootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);

        mCenterImageView  = (ImageView)findViewById(R.id.centerImage);

        // Only attributes actually declared in XML are counted by getIndexCount, so each setter
        // below runs only for declared attributes and the rest keep the layout's defaults.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.headerAttribute);

        for (int i = 0; i < array.getIndexCount(); i++) {
            int index = array.getIndex(i);

            // One index can match only one attribute, so a separate if here behaves the same as
            // joining the chain below.
            if (index == R.styleable.headerAttribute_left_button) {

                int id = array.getResourceId(R.styleable.headerAttribute_left_button, 0);
                if (id != 0) {
                    setLeftButton(id);
                }
            }
            if (index == R.styleable.headerAttribute_left_button_src) {

                int id = array.getResourceId(R.styleable.headerAttribute_left_button_src, 0);
                if (id != 0) {
                    setLeftButtonSrc(id);
                }
            } else if (index == R.styleable.headerAttribute_right_button) {

                int id = array.getResourceId(R.styleable.headerAttribute_right_button, 0);
                if (id != 0) {
                    setRightButton(id);
                }

            } else if (index == R.styleable.headerAttribute_right_button_src) {

                int id = array.getResourceId(R.styleable.headerAttribute_right_button_src, 0);
                if (id != 0) {
                    setRightButtonSrc(id);
                }

            } else if (index == R.styleable.headerAttribute_rightleft_button) {

                int id = array.getResourceId(R.styleable.headerAttribute_rightleft_button, 0);
                if (id != 0) {
                    setRightLeftButton(id);
                }

            } else if (index == R.styleable.headerAttribute_title_button) {

                int id = array.getResourceId(R.styleable.headerAttribute_title_button, 0);
                if (id != 0) {
                    setCenterButton(id);
                }

            } else if (index == R.styleable.headerAttribute_title_text) {

                String str = array.getString(R.styleable.headerAttribute_title_text);
                if (!TextUtils.isEmpty(str)) {
                    setTitleText(str);
                }

            } else if (index == R.styleable.headerAttribute_title_text_color) {

                // Applied even when the resolved color is 0, unlike the right text color below.
                int color = array.getColor(R.styleable.headerAttribute_title_text_color, 0);
                setTitleTextColor(color);

            } else if (index == R.styleable.headerAttribute_right_text) {

                // Background, width and height are read from their own attributes at this point,
                // each defaulting to -1 when absent, which setRightText treats as no background
                // and no explicit size.
                String str = array.getString(R.styleable.headerAttribute_right_text);
                if (!TextUtils.isEmpty(str)) {
                    int resourceId = array.getResourceId(R.styleable.headerAttribute_right_button_src, -1);
                    int width = array.getDimensionPixelSize(R.styleable.headerAttribute_right_width, -1);
                    int height = array.getDimensionPixelSize(R.styleable.headerAttribute_right_height, -1);
                    setRightText(str, resourceId, width, height);
                }

            } else if (index == R.styleable.headerAttribute_right_text_color) {

                int color = array.getColor(R.styleable.headerAttribute_right_text_color, 0);
                // A resolved value of 0 is skipped, so a fully transparent color cannot be set for
                // the right text from XML.
                if (color != 0)
                    setRightTextColor(color);

            } else if (index == R.styleable.headerAttribute_right_text_size) {

                // The integer is passed on to setRightTextSize, where TextView.setTextSize reads
                // it in scaled pixels.
                int size = array.getInt(R.styleable.headerAttribute_right_text_size, 14);
                setRightTextSize(size);

            }
        }
        // Returns the TypedArray to the framework; it must not be read after this call.
        array.recycle();

        // Layouts are registered alongside their buttons so a tap on the area around a button also
        // reaches onClick.
        mLeftLayout.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mRightLayout.setOnClickListener(this);
        mRightButton.setOnClickListener(this);
        mLeftOfRightButton.setOnClickListener(this);
        mCenterTextLayout.setOnClickListener(this);
        mCenterButtonLayout.setOnClickListener(this);
        mCenterButton.setOnClickListener(this);

        // Registered on the observer the view holds before it is attached; onAttachedToWindow
        // repeats the registration on the window's observer.
        getViewTreeObserver().addOnGlobalLayoutListener(this);

    }

    /**
     * Changes the height of the inner root layout, not of this LinearLayout; the existing params
     * object is edited and set back so a new layout pass is requested. It depends on the root
     * layout already having params, which it gets when inflated into its parent.
     */
    public void setHeight(int height) {
        ViewGroup.LayoutParams layoutParams = mRootLayout.getLayoutParams();
        layoutParams.height = height;
        mRootLayout.setLayoutParams(layoutParams);
    }

    public void setOnHeaderLeftClickListener(OnHeaderLeftClickListener left) {
        this.mLeftListener = left;
    }

    public void setOnHeaderRightClickListener(OnHeaderRightClickListener right) {
        this.mRightListener = right;
    }

    public void setOnHeaderLeftOfRightClickListener(OnHeaderLeftOfRightClickListener leftOfRight) {
        this.mLeftOfRightListener = leftOfRight;
    }

    public void setOnHeaderCenterClickListener(OnHeaderCenterClickListener center) {
        this.mCenterListener = center;
    }

    public void setOnImeKeyListener(OnImeKeyListener listener) {
        this.mImeKeyListener = listener;
    }

    /**
     * An id of 0 hides the left slot with INVISIBLE, so it keeps its space; any other id becomes
     * the button background and shows both layout and button. The right-side setters use GONE
     * instead, which removes their slot from the layout.
     */
    public void setLeftButton(int res_id) {
        if (res_id != 0) {
            mLeftButton.setBackgroundResource(res_id);
        }
        mLeftLayout.setVisibility(res_id != 0 ? VISIBLE : INVISIBLE);
        mLeftButton.setVisibility(res_id == 0 ? INVISIBLE : VISIBLE);
    }

    /**
     * Same visibility rule as setLeftButton, but the id is set as the image content rather than
     * the background.
     */
    public void setLeftButtonSrc(int res_id) {
        if (res_id != 0) {
            mLeftButton.setImageResource(res_id);
        }
        mLeftLayout.setVisibility(res_id != 0 ? VISIBLE : INVISIBLE);
        mLeftButton.setVisibility(res_id == 0 ? INVISIBLE : VISIBLE);
    }

    public void setRightVisibility(int visibility) {
        mRightLayout.setVisibility(visibility);
    }

    /**
     * Takes a string resource id and changes only the text, leaving visibility as it is.
     */
    public void setRightText(int str) {

        if (mRightText != null) {
            mRightText.setText(str);
        }

    }

    /**
     * Shows the right slot in one of two modes. With a null or empty string the text is hidden and
     * resourceId goes to setRightButtonSrc as an icon. Otherwise resourceId, when not -1, becomes
     * the text's background, and width and height are applied only when both are at least 0; the
     * text is shown and the icon button is hidden. For example, a drawable id with width -1 and
     * height 40 sets the background but no size.
     */
    public void setRightText(String str, int resourceId, int width, int height) {
        if (mRightText != null) {
            mRightLayout.setVisibility(VISIBLE);

            boolean isEmpty = TextUtils.isEmpty(str);
            if (isEmpty) {
                mRightText.setVisibility(GONE);
                setRightButtonSrc(resourceId);
            } else {
                if (resourceId != -1) {
                    mRightText.setBackgroundResource(resourceId);
                    if (width > -1 && height > -1) {
                        mRightText.setWidth(width);
                        mRightText.setHeight(height);
                    }
                }
                mRightText.setVisibility(VISIBLE);
                mRightText.setText(str);

                mRightButton.setVisibility(GONE);
            }
        }

    }

    /**
     * An id of 0 collapses the right slot with GONE; any other id becomes the button background
     * and shows it.
     */
    public void setRightButton(int res_id) {
        if (res_id != 0) {
            mRightButton.setBackgroundResource(res_id);
        }
        mRightLayout.setVisibility(res_id != 0 ? VISIBLE : GONE);
        mRightButton.setVisibility(res_id == 0 ? GONE : VISIBLE);
    }

    public void setRightButtonSrc(int res_id) {
        if (res_id != 0) {
            mRightButton.setImageResource(res_id);
        }
        mRightLayout.setVisibility(res_id != 0 ? VISIBLE : GONE);
        mRightButton.setVisibility(res_id == 0 ? GONE : VISIBLE);
    }

    /**
     * Same rule as setRightButton, applied to the left-of-right slot.
     */
    public void setRightLeftButton(int res_id) {
        if (res_id != 0) {
            mLeftOfRightButton.setBackgroundResource(res_id);
        }
        mRightLeftLayout.setVisibility(res_id != 0 ? VISIBLE : GONE);
        mLeftOfRightButton.setVisibility(res_id == 0 ? GONE : VISIBLE);
    }

    /**
     * Same rule as setRightButton, applied to the center button slot.
     */
    public void setCenterButton(int resId) {
        if (resId != 0) {
            mCenterButton.setBackgroundResource(resId);
        }
        mCenterButtonLayout.setVisibility(resId != 0 ? VISIBLE : GONE);
        mCenterButton.setVisibility(resId == 0 ? GONE : VISIBLE);
    }

    /**
     * Only false has an effect: it hides the center button and removes the click listeners from
     * both center layouts, so taps there stop reaching onClick. Passing true changes nothing and
     * does not restore those listeners.
     */
    public void isShowCenterButton(boolean show){
        if(show == false){
            mCenterButton.setVisibility(GONE);
            mCenterButtonLayout.setOnClickListener(null);
            mCenterTextLayout.setOnClickListener(null);
        }
    }

    /**
     * A null or empty title hides the center slot with INVISIBLE and stores an empty string, so
     * setText never receives null.
     */
    public void setTitleText(String str) {

        if (mCenterText != null) {
            boolean isEmpty = TextUtils.isEmpty(str);
            mCenterTextLayout.setVisibility(isEmpty ? INVISIBLE : VISIBLE);
            mCenterText.setVisibility(isEmpty ? INVISIBLE : VISIBLE);

            str = isEmpty ? "" : str;
            mCenterText.setText(str);

        }

    }

    public void setTitleTextSize(float size) {
        if (mCenterText != null) {
            mCenterText.setTextSize(size);
        }
    }

    public void setRightTextSize(float size) {
        if (mRightText != null) {
            mRightText.setTextSize(size);
        }
    }

    /**
     * Keeps the current typeface family and swaps only its style between bold and normal.
     */
    public void setRightTextBold(boolean isBold) {
        if (mRightText != null) {
            mRightText.setTypeface(mRightText.getTypeface(), isBold? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Switches the center between title text and image; the hidden one is set to GONE so it takes
     * no space.
     */
    public void setVisibleCenterImage(boolean visible){
        if(visible){
            mCenterText.setVisibility(GONE);
            mCenterImageView.setVisibility(VISIBLE);
        }else{
            mCenterText.setVisibility(VISIBLE);
            mCenterImageView.setVisibility(GONE);
        }
    }
    /**
     * A slot's layout and its button lead to the same listener. Left, right and left-of-right
     * calls also need the clicked view to be enabled, which is how setRightEnabled blocks right
     * clicks, while center clicks skip that check. Nothing happens when the matching listener is
     * unset.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();

        if (id == R.id.leftLayout || id == R.id.left_button) {

            if (mLeftListener != null && view.isEnabled()) {
                mLeftListener.OnHeaderLeftClicked(view);
            }

        } else if (id == R.id.rightLayout || id == R.id.right_button) {

            if (mRightListener != null && view.isEnabled()) {
                mRightListener.OnHeaderRightClicked(view);
            }

        } else if (id == R.id.leftOfRightLayout || id == R.id.leftOfRight_button) {

            if (mLeftOfRightListener != null && view.isEnabled()) {
                mLeftOfRightListener.OnHeaderLeftOfRightClicked(view);
            }

        } else if (id == R.id.centerTextLayout || id == R.id.centerButtonLayout || id == R.id.centerButton) {

            if (mCenterListener != null) {
                mCenterListener.OnHeaderCenterClicked(view);
            }
        }
    }

    /**
     * 여기부터 setter
     */

    public void setTitleTextColor(int color) {
        mCenterText.setTextColor(color);
    }

    /**
     * This and the next two methods change only the button's visibility; its wrapping layout keeps
     * its own visibility and its click listener.
     */
    public void setVisibleRightBtn(int visible) {
        mRightButton.setVisibility(visible);
    }

    public void setVisibleLeftBtn(int visible) {
        mLeftButton.setVisibility(visible);
    }

    public void setVisibleCenterBtn(int visible) {
        mCenterButton.setVisibility(visible);
    }

    /**
     * Passes every key event to the listener before the input method handles it; the listener
     * cannot consume the event, since the return value always comes from the superclass.
     */
    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if(mImeKeyListener != null){
            mImeKeyListener.OnImeKeyEvent(event);
        }
        return super.dispatchKeyEventPreIme(event);
    }

    /**
     * Removing before adding keeps the header registered only once, even if the observer already
     * holds it from the constructor or an earlier attach.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Unregisters before detaching so the window's observer keeps no reference to this header
     * after it leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeGlobalOnLayoutListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Runs on each global layout pass while registered and reads the window's visible display
     * frame into a local rectangle.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        getWindowVisibleDisplayFrame(r);

    }
}
