/*
 * Shows quick replies as one horizontally scrolling row and turns a tap into an action dispatch.
 * addView is redirected into an inner container. setData fills the container with a 10dp leading
 * spacer, one item view per entry and a 5dp trailing spacer, and attaches the container to the
 * scroll view only when there is at least one entry. onClick writes the tapped item's title into
 * its action as "txt" when that key is absent, then fadeOut either animates before dispatching or
 * dispatches at once. The callback and the effect flag are read at click time, so they may be set
 * after setData.
 */
package com.skplanet.ec2sdk.view.quickReplies;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.bot.StructuredViewAction;
import com.skplanet.ec2sdk.io.json.JsonArray;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

public class QuickRepliesScrollView extends HorizontalScrollView implements View.OnClickListener {
    /**
     * Passed to every dispatch; no shown code assigns it a value other than empty.
     */
    String uuid = "";
    Context context;
    StructuredViewAction.OnCallback callback;
    boolean isEffect = false;
    LinearLayout container;
    View parent;

    public QuickRepliesScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupContainerView(context);
    }

    public QuickRepliesScrollView(Context context) {
        this(context, null);
    }

    public QuickRepliesScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setOnCallBack(StructuredViewAction.OnCallback callback) {
        this.callback = callback;
    }

    public void setClickEffect(boolean isEffect) {
        this.isEffect = isEffect;
    }

    public void setupContainerView(Context context) {
        this.context = context;
        // The scroll row has a fixed height of 33dp.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtil.dip2px(context, 33));
        this.setLayoutParams(layoutParams);

        // The container is created once and reused, and removeAllViews clears any items from an
        // earlier setup.
        if(container == null) {
            container = new LinearLayout(context);
            container.setOrientation(LinearLayout.HORIZONTAL);
            container.setGravity(Gravity.START);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.0F);
            container.setLayoutParams(layoutParams2);
        }
        container.removeAllViews();
    }

    /**
     * A HorizontalScrollView can host only one direct child, so items go into the container here,
     * while setData uses super.addView to attach the container itself.
     */
    @Override
    public void addView(View child) {
        container.addView(child);
    }

    private View createView(String title, String url, Object action) {
        QuickRepliesItemView quickRepliesItemView = new QuickRepliesItemView(getContext());
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(getContext().getApplicationContext())
                    .load(url).into(quickRepliesItemView.getIconImageView());
            quickRepliesItemView.setVisibleIcon(VISIBLE);
        }

        if (!TextUtils.isEmpty(title)) {
            quickRepliesItemView.setText(title);
            quickRepliesItemView.setVisibleText(VISIBLE);
        }

        quickRepliesItemView.setItemLayoutParam();
        quickRepliesItemView.setTag(action);
        quickRepliesItemView.setOnClickListener(this);
        return quickRepliesItemView;
    }

    @Override
    public void onClick(View v) {
        // The tag is a JsonArray from QuickRepliesItemData or a JsonObject. For an array only
        // element 0 is patched, in place, so the dispatched action carries the text. For example,
        // an item titled "Yes" whose first action lacks "txt" gets "txt":"Yes". Any other tag
        // leaves actionObject null, the has() call throws, and the catch below handles it.
        if(v instanceof QuickRepliesItemView) {
            Object action = v.getTag();
            try {
                JsonObject actionObject = null;
                if(action instanceof JsonArray) {
                    JsonArray actionArrary = (JsonArray) action;
                    actionObject = actionArrary.get(0).asObject();
                }
                else if(action instanceof JsonObject) {
                    actionObject = (JsonObject) action;
                }
                if( !actionObject.has("txt")) {
                    String str1 = ((QuickRepliesItemView) v).getTitle();
                    actionObject.put("txt",str1);
                 }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dispatch runs even when the patching above threw, using the tag as it stands.
            fadeOut(action);
        }
    }

    public void setParent(View v) {
        parent = v;
    }

    public void setData(List<QuickRepliesItemData> data){
        // The one-pixel-tall spacers pad the scrolled content by 10dp at the start and 5dp at the
        // end.
        View start = new View(getContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) DisplayUtils.dipToPixels(getContext(),10f),1);
        start.setLayoutParams(params);

        View end = new View(getContext());
        ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams((int) DisplayUtils.dipToPixels(getContext(),5f),1);
        end.setLayoutParams(params2);

        addView(start);
        for(int i =0; i< data.size(); i++){
            QuickRepliesItemData itemData = data.get(i);
            addView(createView(itemData.getTitle(),itemData.getUrl(),itemData.getActions()));
        }
        addView(end);

        // With an empty list the container is never attached, so nothing is shown. Otherwise alpha
        // is reset to full, in case an earlier fadeOut left it at 0.3.
        if(data.size() > 0) {
            super.addView(container);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                setAlpha(1.0f);
            }
        }

    }

    /**
     * With the effect on and API 11 or higher, fades the whole row from alpha 1 to 0.3 over 250 ms
     * and dispatches only in onAnimationEnd. Otherwise it dispatches immediately. The row stays at
     * 0.3 until setData resets it.
     */
    public void fadeOut(final Object action){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && isEffect == true){
            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(this, "alpha",  1f, .3f);
            fadeOut.setDuration(250);
            final AnimatorSet mAnimationSet = new AnimatorSet();
            mAnimationSet.play(fadeOut);
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    StructuredViewAction.onDispatch(action, callback, uuid, "",null);
                }
            });
            mAnimationSet.start();
        }
        else{
            StructuredViewAction.onDispatch(action, callback, uuid, "",null);
        }
    }
}
