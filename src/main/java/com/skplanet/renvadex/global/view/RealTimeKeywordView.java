/*
 * Shows a ranked list of popular search keywords in two modes. The collapsed mode shows one
 * keyword at a time, rotating every INTERVAL ms; the expanded mode shows the full list. setData
 * reads a three-element JSON array: header, keyword list and footer. It rebuilds mItems, the
 * expanded rows and the rotation. Tapping a row, or the collapsed panel while collapsed, opens
 * that keyword's search URL through HBComponentManager. The rotation is driven by mRunnable, which
 * is posted on mCollapseLayout. It restarts on attach and is cancelled on detach.
 */
package com.skplanet.renvadex.global.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.data.PopularKeywordItem;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class RealTimeKeywordView extends FrameLayout implements View.OnClickListener {
    private final int MODE_EXPAND = 0;
    private final int MODE_COLLAPSE = 1;
    private final int INTERVAL = 3000;

    /**
     * Position in mItems that the next rotation tick will show; it wraps to 0 after the last item.
     */
    private int mCurrRankIndex = 0;

    private int mMode = MODE_COLLAPSE;

    private RelativeLayout mRootLayout;
    private RelativeLayout mCollapseLayout;
    private LinearLayout mExpandLayout;

    private ImageView mIvExpandButton;

    private LinearLayout mRankListLayout;

    private Runnable mRunnable;

    /**
     * Filled only by setData and read by both the expanded list and the rotation, so the two
     * always show the same keywords.
     */
    private ArrayList<PopularKeywordItem> mItems = new ArrayList<PopularKeywordItem>();

    public RealTimeKeywordView(Context context) {
        super(context);
        init();
    }

    public RealTimeKeywordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RealTimeKeywordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout is inflated with attachToRoot false and then added, so mRootLayout is the
        // inflated RelativeLayout itself and can be cast.
        mRootLayout = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_real_time_keyword_view, this, false);
        addView(mRootLayout);
        mIvExpandButton = (ImageView)mRootLayout.findViewById(R.id.ib_expand);
        mIvExpandButton.setOnClickListener(this);

        mCollapseLayout = (RelativeLayout)mRootLayout.findViewById(R.id.rel_collapse_button);

        mExpandLayout = (LinearLayout)mRootLayout.findViewById(R.id.ll_expand_list);

        mRankListLayout = (LinearLayout)mRootLayout.findViewById(R.id.ll_rank_container);

        mRootLayout.findViewById(R.id.ib_collapse).setOnClickListener(this);

        mMode = MODE_COLLAPSE;
    }

    /**
     * Expects popularKeywordArea elements at fixed positions: 0 holds openLayerHeader, 1 holds
     * popularKeywordList and 2 holds openLayerBottom. A null objData does nothing. A missing
     * header or footer only skips that text.
     */
    public void setData(JSONObject objData) {
        if(objData != null) {
            JSONArray array = objData.optJSONArray("popularKeywordArea");
            JSONObject objTitleData = array.optJSONObject(0).optJSONObject("openLayerHeader");
            if(objTitleData != null) {
                TextView tvHeaderTitle = (TextView)findViewById(R.id.tv_header_title);
                tvHeaderTitle.setText(objTitleData.optString("title"));
                // The header's click-code object rides on the expand button's tag.
                mIvExpandButton.setTag(objTitleData.optJSONObject("clickCodeInfo"));
            }

            // Only a present keyword list resets the rotation. Otherwise the previous items and
            // rotation stay in place.
            JSONArray itemArray = array.optJSONObject(1).optJSONArray("popularKeywordList");
            if(itemArray != null) {
                if(mItems != null && !mItems.isEmpty()) {
                    mItems.clear();
                }
                mCurrRankIndex = 0;

                // Entries without a popularKeyword object are skipped, but the index string still
                // comes from the JSON position. With entries at positions 0, 2 and 3, the labels
                // read "1", "3" and "4".
                for (int i = 0; i < itemArray.length(); i++) {
                    JSONObject itemData = itemArray.optJSONObject(i).optJSONObject("popularKeyword");
                    if(mItems != null && itemData != null) {
                        PopularKeywordItem keywordItem = new PopularKeywordItem();
                        keywordItem.setData(itemData);
                        keywordItem.setIndex(Integer.toString(i+1));
                        mItems.add(keywordItem);
                    }
                }
                setRankList();
                animateRankWord();
            }

            JSONObject objUpdateTime = array.optJSONObject(2).optJSONObject("openLayerBottom");
            if(objUpdateTime != null) {
                TextView tvUpdate = (TextView)findViewById(R.id.tv_update);
                tvUpdate.setText(objUpdateTime.optString("title"));
            }

            // On tablets the view is forced open with its toggle buttons hidden.
            if(Mobile11stApplication.isTablet){
                setTabletLayout();
            }
        }
    }

    private void setRankList() {
        if(mRankListLayout != null) {
            mRankListLayout.removeAllViews();
        }
        // Row numbers here come from the position in mItems (1 to size), not from the stored index
        // string. Because skipped entries are absent from mItems, the rows always count 1, 2, 3
        // even where the rotating panel shows a gap.
        for (int i = 1; i <= mItems.size(); i++) {
            TouchEffectRelativeLayout itemLayout = (TouchEffectRelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.layout_real_time_keyword_list_item, null);
            PopularKeywordItem itemData = mItems.get(i - 1);
            TextView tvNum = (TextView)itemLayout.findViewById(R.id.tv_num);
            tvNum.setText(Integer.toString(i));
            TextView tvKeyword = (TextView)itemLayout.findViewById(R.id.tv_keyword);
            tvKeyword.setTypeface(null, Typeface.NORMAL);
            tvKeyword.setText(itemData.getKeyword());
            TextView tvRank = (TextView)itemLayout.findViewById(R.id.tv_type);
            // The type picks the trend icon and text: up and down show the rank change, unchanged
            // shows an empty label, and new shows the word "new" in red. Other values leave the
            // label as inflated.
            switch (itemData.getType()) {
                //type=0(상승), 1(하락), 2(유지), 3(신규)
                case 0 :
                    tvRank.setTextColor(Color.parseColor("#999999"));
                    tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_up, 0);
                    tvRank.setText(itemData.getRankOrder());
                    break;
                case 1 :
                    tvRank.setTextColor(Color.parseColor("#999999"));
                    tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_down, 0);
                    tvRank.setText(itemData.getRankOrder());
                    break;
                case 2 :
                    tvRank.setTextColor(Color.parseColor("#999999"));
                    tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_none, 0);
                    tvRank.setText("");
                    break;
                case 3 :
                    tvRank.setTextColor(Color.parseColor("#f62e3d"));
                    tvRank.setText("new");
                    break;
                default :
                    break;
            }

            if(mRankListLayout != null) {
                // Each row carries its item as a tag so the shared click code can read the search
                // URL from the clicked view.
                itemLayout.setTag(itemData);
                mRankListLayout.addView(itemLayout);
                itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GAOnClickListener.onClick(view);
                        if(view.getId() != R.id.tv_update) {
                            PopularKeywordItem data = (PopularKeywordItem)view.getTag();
                            if(data != null) {
                                String linkUrl = data.getSearchUrl();
                                if(linkUrl != null) {
                                    HBComponentManager.getInstance().loadUri(linkUrl);
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Flips between the two modes. expandLayout and collapseLayout do nothing when already in the
     * target mode, so repeated calls are harmless.
     */
    private void toggleMode() {
        if(mMode == MODE_EXPAND) {
            collapseLayout();
        }else {
            expandLayout();
        }
    }

    /**
     * Swaps the visible container and the button icon, then records the mode used by the collapsed
     * panel's click check.
     */
    private void expandLayout() {
        if(mMode != MODE_EXPAND) {
            mCollapseLayout.setVisibility(View.GONE);
            mExpandLayout.setVisibility(View.VISIBLE);
            mIvExpandButton.setImageResource(R.drawable.p2_btn_shortkeyword_expand_close);
            mMode = MODE_EXPAND;
        }
    }

    private void collapseLayout() {
        if(mMode != MODE_COLLAPSE) {
            mCollapseLayout.setVisibility(View.VISIBLE);
            mExpandLayout.setVisibility(View.GONE);
            mIvExpandButton.setImageResource(R.drawable.p2_btn_shortkeyword_close);
            mMode = MODE_COLLAPSE;
        }
    }

    /**
     * Cancels any running rotation before building a new one, so setData and onAttachedToWindow
     * never leave two timers running. With no items, the method stops there and nothing rotates.
     */
    private void animateRankWord() {
        if(mCollapseLayout != null) {
            mCollapseLayout.removeCallbacks(mRunnable);
            mCollapseLayout.post(null);
            if(mItems.isEmpty()) {
                return;
            }
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    // The rotating panel's views are looked up on every tick rather than cached.
                    TextView tvIndex  = (TextView)mRootLayout.findViewById(R.id.show_panel).findViewById(R.id.tv_num);
                    TextView tvRank = (TextView)mRootLayout.findViewById(R.id.show_panel).findViewById(R.id.tv_type);
                    TextView tvText = (TextView)mRootLayout.findViewById(R.id.show_panel).findViewById(R.id.tv_keyword);

                    // mCurrRankIndex was reset in setData, so it is always below size here. With
                    // three items, ticks show 0, 1, 2, then wrap back to 0.
                    PopularKeywordItem nextData = mItems.get(mCurrRankIndex);
                    tvIndex.setText(nextData.getIndex());
                    tvText.setText(nextData.getKeyword());
                    //type=0(상승), 1(하락), 2(유지), 3(신규)
                    switch (nextData.getType()) {
                        case 0 :
                            tvRank.setTextColor(Color.parseColor("#999999"));
                            tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_up, 0);
                            tvRank.setText(nextData.getRankOrder());
                            break;
                        case 1 :
                            tvRank.setTextColor(Color.parseColor("#999999"));
                            tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_down, 0);
                            tvRank.setText(nextData.getRankOrder());
                            break;
                        case 2 :
                            tvRank.setTextColor(Color.parseColor("#999999"));
                            tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.p2_present_ic_none, 0);
                            tvRank.setText("");
                            break;
                        case 3 :
                            tvRank.setTextColor(Color.parseColor("#f62e3d"));
                            tvRank.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            tvRank.setText("new");
                            break;
                        default :
                            break;
                    }
                    mCurrRankIndex++;
                    if(mCurrRankIndex >=mItems.size()) {
                        mCurrRankIndex = 0;
                    }
                    // The whole root becomes the tap target for the keyword currently shown,
                    // replaced on each tick.
                    mRootLayout.setTag(nextData);

                    mRootLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            GAOnClickListener.onClick(view);
                            // While expanded, taps on the root are ignored so they don't open the
                            // rotating keyword behind the list.
                            if(mMode != MODE_EXPAND) {
                                PopularKeywordItem data = (PopularKeywordItem) view.getTag();
                                if (data != null) {
                                    String linkUrl = data.getSearchUrl();
                                    if (linkUrl != null) {
                                        HBComponentManager.getInstance().loadUri(linkUrl);
                                    }
                                }
                            }
                        }
                    });
                    // When Intro reports paused, the next tick is not scheduled. Rotation resumes
                    // only when animateRankWord runs again, through setData or a reattach.
                    if ( !Intro.instance.paused )
                        mCollapseLayout.postDelayed(mRunnable, INTERVAL);
                }
            };
            // A zero delay shows the first keyword on the next message-loop pass instead of
            // waiting a full interval.
            mCollapseLayout.postDelayed(mRunnable, 0);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
            // Restarts the rotation from the current index, since detaching cancelled it.
            animateRankWord();
        } catch (Exception e) {
            Trace.e("RealTimeKeywordView", e);
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        try {
            // Stops the pending tick before the view leaves the window, so the posted runnable no
            // longer touches this view's layouts.
            mCollapseLayout.removeCallbacks(mRunnable);
            mCollapseLayout.post(null);
            mRunnable = null;
            super.onDetachedFromWindow();
        } catch (Exception e) {
            Trace.e("RealTimeKeywordView", e);
        }
    }

    @Override
    public void onClick(View view) {
        GAOnClickListener.onClick(view);
        JSONObject tag;
        switch (view.getId()) {
            case R.id.ib_expand:
                // The click-code tag is read only when expanding from collapsed; toggling happens
                // either way.
                if(mMode == MODE_COLLAPSE) {
                    tag = (JSONObject)view.getTag();
                }
                toggleMode();
                break;
            case R.id.ib_collapse:
                collapseLayout();
                break;
            default:
                break;
        }
    }

    private void setTabletLayout(){
        // Expanding first leaves mMode at MODE_EXPAND, so root taps stay ignored. Hiding and
        // unhooking the collapse button keeps the list from being closed.
        expandLayout();
        mIvExpandButton.setVisibility(View.GONE);
        mRootLayout.findViewById(R.id.ib_collapse).setVisibility(View.GONE);
        mRootLayout.findViewById(R.id.ib_collapse).setOnClickListener(null);
    }
}
