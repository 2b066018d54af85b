/*
 * Splits a list of quick-reply items into pages of at most two width-limited lines, shows each
 * page in a ViewPager with a row of dot indicators, and dispatches the tapped item's action.
 * setData fills mQuickRepliesMap, which maps each page index to its items. It then creates the
 * adapter, which reads that map for the page count and for each page's items, and builds the dots.
 * onPageSelected keeps the highlighted dot in step with the visible page. Each page view gets this
 * class as its click listener, so a tap goes through onClick and fadeOut to
 * StructuredViewAction.onDispatch, with whatever callback setOnCallBack last stored.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QuickRepliesViewPager extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Usable width of one line in pixels: the screen width minus 10dp on each side, set in init.
     * setData compares each line's summed item widths against it.
     */
    int mScreenWidth;

    ViewPager mViewPager;
    QuickRepliesViewPagerAdapter mAdapter;
    /**
     * Maps page index to that page's items. Keys run 0, 1, 2… in insertion order, which the
     * adapter relies on when it looks up a page by its pager position.
     */
    Map<Integer, List<QuickRepliesItemData>> mQuickRepliesMap;
    LinearLayout mIndicatorLayout;

    StructuredViewAction.OnCallback callback;
    String uuid = "";
    /**
     * fadeOut animates before dispatching only when this is true; otherwise it dispatches at once.
     */
    boolean isEffect = false;

    public QuickRepliesViewPager(Context context) {
        this(context,null);
    }

    public QuickRepliesViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    public QuickRepliesViewPager(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * A tint colour of 0 means no tint, and the source drawable is returned as is. Any other
     * colour wraps the drawable, tints it and sets its bounds to its intrinsic size. setIndicator
     * passes 0 for both of its colours, so its drawables come back unchanged.
     */
    public static Drawable wrapTintDrawable(Drawable sourceDrawable, int tintColor) {
        Drawable targetDrawable = sourceDrawable;

        if (tintColor != 0) {
            targetDrawable = DrawableCompat.wrap(sourceDrawable);

            DrawableCompat.setTint(targetDrawable, tintColor);
            targetDrawable.setBounds(0, 0, targetDrawable.getIntrinsicWidth(), targetDrawable.getIntrinsicHeight());
        }

        return targetDrawable;
    }

    /**
     * Rebuilds the dot row for count pages. With zero or one page the row is hidden, since there
     * is nothing to switch between. Otherwise one ImageView per page is added with equal side
     * margins, and the first dot is marked active.
     */
    private void initIndicator(int count) {
        mIndicatorLayout.removeAllViews();

        if (count <= 1) {
            mIndicatorLayout.setVisibility(GONE);
        } else {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            int indicatorMargin = Math.round(getResources().getDimension(R.dimen.tp_bullet_indicator_dot_margin));
            layoutParams.setMargins(indicatorMargin, 0, indicatorMargin, 0);

            final Drawable drawableInactive = ContextCompat.getDrawable(getContext(), R.drawable.tp_navigation_off);

            for (int i = 0; i < count; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setImageDrawable(drawableInactive);
                mIndicatorLayout.addView(iv, layoutParams);
            }

            setIndicator(0);
        }
    }

    /**
     * Shows the 'on' drawable on the dot at currentPos and the 'off' drawable on every other dot.
     * A currentPos outside the dot range leaves all dots off.
     */
    private void setIndicator(int currentPos) {

        Drawable drawableInactive = ContextCompat.getDrawable(getContext(), R.drawable.tp_navigation_off);
        int inactiveColor = 0;
        drawableInactive = wrapTintDrawable(drawableInactive, inactiveColor);

        final Drawable drawableActive = ContextCompat.getDrawable(getContext(), R.drawable.tp_navigation_on);
        int activeColor = 0;
        Drawable drawableActiveTint = wrapTintDrawable(drawableActive, activeColor);

        final int indicatorItemsCount = mIndicatorLayout.getChildCount();
        for (int i = 0; i < indicatorItemsCount; i++) {
            ImageView imageView = (ImageView)mIndicatorLayout.getChildAt(i);
            if (i != currentPos) {
                imageView.setImageDrawable(drawableInactive);
            } else {
                imageView.setImageDrawable(drawableActiveTint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setData(List<QuickRepliesItemData> quickRepliesItemDataList) {
        int page = 0;
        int lineWidth = 0;
        int line = 1;
        List<QuickRepliesItemData> quickRepliesItemDatas = new ArrayList<>();


        for (QuickRepliesItemData quickRepliesItemData : quickRepliesItemDataList) {
            lineWidth += quickRepliesItemData.getWidth();
            // An item that overflows moves to the next line, and its own width becomes that line's
            // running width.
            if (lineWidth > mScreenWidth) {
                // 2라인 생성 후 처리
                if (line < 2) {
                    line++;
                } else {
                    mQuickRepliesMap.put(page, quickRepliesItemDatas);
                    quickRepliesItemDatas = new ArrayList<>();
                    page ++;
                    line = 1;
                }
                lineWidth = quickRepliesItemData.getWidth();
            }

            quickRepliesItemData.lineIndex = line;
            quickRepliesItemDatas.add(quickRepliesItemData);
        }

        // 남은 Data에 대해 처리
        if (quickRepliesItemDatas.size() > 0) {
            mQuickRepliesMap.put(page, quickRepliesItemDatas);
        }

        // The adapter is created only after the map is filled, because getCount and
        // instantiateItem read mQuickRepliesMap directly.
        mAdapter = new QuickRepliesViewPagerAdapter();
        mAdapter.setOnClickListener(this);

        // One dot per page, since the adapter's count is the number of map entries.
        initIndicator(mAdapter.getCount());

        mViewPager.setAdapter(mAdapter);
    }

    private void init() {
        LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root adds the layout's views as its children, so the
        // findViewById calls below find the pager and the indicator row.
        inflate.inflate(R.layout.quickreplies_view_pager, this);
        mQuickRepliesMap = new LinkedHashMap<>();

        mViewPager = (ViewPager) findViewById(R.id.viewpager_quickreplies);
        // Registering here lets onPageSelected move the active dot when the user swipes.
        mViewPager.addOnPageChangeListener(this);

        mIndicatorLayout = (LinearLayout) findViewById(R.id.layout_indicator);

        mScreenWidth = DisplayUtils.getScreenWidth(getContext()) - ((int)DisplayUtils.dipToPixels(getContext(), 10) * 2);
    }

    public void setOnCallBack(StructuredViewAction.OnCallback callback) {
        this.callback = callback;
    }

    public void setClickEffect(boolean isEffect) {
    }

    /**
     * Dispatches the action, first fading the whole view from full opacity to 0.3 over 250 ms when
     * animators exist (API 11+) and isEffect is set. In that case the dispatch waits for
     * onAnimationEnd.
     */
    public void fadeOut(final Object action) {
        if (Build.VERSION.SDK_INT >= 11 && isEffect)
        {
            final ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
            fadeOut.setDuration(250);
            final AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.play(fadeOut);
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    StructuredViewAction.onDispatch(action, callback, uuid, "", null);
                }
            });

            mAnimationSet.start();
        }
        else
        {
            StructuredViewAction.onDispatch(action, callback, uuid, "", null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only taps on item views are handled. The tag holds the item's action: for a JsonArray
        // its first element is used, and for a JsonObject the object itself. If that object has no
        // 'txt' key, the item's title is written into it. Any exception, including one from a tag
        // of another type, is printed, and the action is still dispatched.
        if (v instanceof QuickRepliesItemView) {
            Object action = v.getTag();
            try {
                JsonObject jsonObject = null;
                if (action instanceof JsonArray) {
                    JsonArray arr = (JsonArray) action;
                    jsonObject = arr.get(0).asObject();
                } else if (action instanceof JsonObject) {
                    jsonObject = (JsonObject) action;
                }

                if (!jsonObject.has("txt")) {

                    String title = ((QuickRepliesItemView) v).getTitle();

                    jsonObject.put("txt", title);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            fadeOut(action);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setIndicator(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds each page on demand from mQuickRepliesMap. Every page view gets the shared click
     * listener, so item taps reach onClick.
     */
    private class QuickRepliesViewPagerAdapter extends PagerAdapter {

        View.OnClickListener mOnClickListener;

        @Override
        public int getCount() {
            return mQuickRepliesMap.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            QuickRepliesPageView quickRepliesPageView = new QuickRepliesPageView(getContext());
            quickRepliesPageView.setOnClickListener(mOnClickListener);
            quickRepliesPageView.setData(mQuickRepliesMap.get(position));

            container.addView(quickRepliesPageView);
            return quickRepliesPageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view that instantiateItem added, so it is removed
            // directly.
            container.removeView((View)object);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            this.mOnClickListener = onClickListener;
        }
    }
}
