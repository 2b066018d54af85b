/*
 * Like button whose pressed or unpressed look comes from a JSON state, replaced by what
 * LikeManager returns for the view's uuid_like_id key. After every layout pass it enlarges its
 * touch area by 30dp on each side through a TouchDelegate set on its parent. getInput and
 * getAction build JSON from the parsed tag_id, state and like_id for callers.
 */
package com.skplanet.ec2sdk.view.smt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.io.json.JsonObject;
import com.skplanet.ec2sdk.manager.LikeManager;
import com.skplanet.ec2sdk.utils.DisplayUtils;

/**
 * 좋아요 기능 View
 */
public class LikeView extends ImageButton {

    /**
     * 'n' means not liked; any other value shows the pressed image.
     */
    String state = "n";
    String tag_id = ""; // 태그아이디
    String uuid = "";
    String likeId = ""; // 액션에 넣는 like_id
    String viewId = ""; // like 의 UniqueId (uuid_like_id)

    /**
     * Margin in pixels added around the hit rect. It starts at 50 and is set to 30dp on each
     * layout pass.
     */
    int touchOutArea = 50;

    public LikeView(Context context) {
        this(context, null);
        // The two-argument constructor has already called init. Because init removes the listener
        // before adding it, the listener stays registered only once.
        init();
    }

    public LikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public String getLikeId() {
        return likeId;
    }

    public String getTagId() {
        return tag_id;
    }

    /**
     * Removing before adding keeps a single registration no matter how often init runs, whether
     * from the constructors or from each onAttachedToWindow.
     */
    private void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering on detach stops layout callbacks from reaching a view that is no longer
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        } else {
            getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Runs after each layout, when the hit rect reflects the current position, so the enlarged
     * area follows the view when it moves.
     */
    ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            touchOutArea = (int) DisplayUtils.dipToPixels(getContext(), 30);
            setTouchDelegate();
        }
    };

    /**
     * Expands the hit rect, which is in parent coordinates, by touchOutArea on all sides and
     * installs it on the parent. A view holds one touch delegate, so this replaces any delegate
     * the parent already had.
     */
    private void setTouchDelegate() {
        Rect delegateArea = new Rect();
        getHitRect(delegateArea);
        delegateArea.left -= touchOutArea;
        delegateArea.top -= touchOutArea;
        delegateArea.bottom += touchOutArea;
        delegateArea.right += touchOutArea;
        TouchDelegate expandedArea = new TouchDelegate(delegateArea, LikeView.this);
        if (View.class.isInstance(getParent())) {
            ((View) getParent()).setTouchDelegate(expandedArea);
        }
    }

    /**
     * A missing tag_id or like_id becomes an empty string, and a missing state becomes 'n'. viewId
     * joins uuid and like_id with an underscore, so uuid 'u1' and like_id '7' give 'u1_7'. state
     * is then replaced by LikeManager's result for that key, with the parsed state as the second
     * argument, before the image is updated.
     */
    public void parse(JsonObject jsonObject, String uuid) {
        try {
            this.state = jsonObject.getString("state", "n");
            this.tag_id = jsonObject.has("tag_id") ? jsonObject.getString("tag_id") : "";
            this.likeId = jsonObject.has("like_id") ? jsonObject.getString("like_id") : "";
            this.uuid = TextUtils.isEmpty(uuid) ? "" : uuid;
            this.viewId = String.format("%s_%s", this.uuid, likeId);
            this.state = LikeManager.getInstance().get(viewId, state);
            updateButton();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void updateButton() {
        setBackgroundResource(state.equals("n") ? R.drawable.bt_like : R.drawable.bt_like_press);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * A single entry keyed by tag_id, whose value is LikeManager.reverse applied to the current
     * state.
     */
    public JsonObject getInput() throws Exception {
        JsonObject jsonObject = new JsonObject();
        jsonObject.add(tag_id, LikeManager.getInstance().reverse(state));
        return jsonObject;
    }

    /**
     * Carries only comp 'like' and the parsed like_id, which is empty if parse found none.
     */
    public JsonObject getAction() throws Exception {
        JsonObject action = new JsonObject();
        action.put("comp", "like");
        action.put("like_id", likeId);
        return action;
    }

    public String getViewId() {
        return viewId;
    }
}
