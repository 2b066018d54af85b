/*
 * Static helpers for Android views: they release backgrounds and images from a view tree before it
 * is thrown away, convert dp, sp, px and percent sizes to pixels, set backgrounds and layer types
 * on old and new API levels, and sort chat message types. Methods that take no Context use either
 * Conf.getMainContext() or the system Resources, so their results follow that source's display
 * metrics. removeAllViews walks a tree depth first through removeDrawable. setHeight and
 * dp2px(int) build on dp2px(Context, int), and convertDimenToPixel uses the private dp, sp and
 * width helpers.
 */
package com.skplanet.ec2sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.data.ChatData.MessageType;

import java.lang.reflect.Method;

public class ViewUtil {

    /**
     * View 와 연결된 모든 하위 View 의 배경과 bitmap 을 해제하고 하위 View 를 제거한다.
     */
    public static void removeAllViews(View view) {

        if (view != null) {
            // The view's own background and image are released before its children, and each child
            // is handled by recursion, so every level is cleared before its parent detaches its
            // children.
            removeDrawable(view);

            if (view instanceof ViewGroup) {

                // The loop does not detach the children it visits, only their own children, so
                // getChildCount stays the same while it runs.
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    removeAllViews(((ViewGroup) view).getChildAt(i));
                }

                view.setBackgroundResource(0);
                view.setBackgroundDrawable(null);
                try {
                    // AdapterView rejects removeAllViews with UnsupportedOperationException, so
                    // its children stay attached. The catch keeps a failure in one group from
                    // reaching the caller.
                    if (!(view instanceof AdapterView)) {
                        ((ViewGroup) view).removeAllViews();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clearing the drawable's callback first unlinks the background from this view. A null view is
     * ignored, and exceptions are printed, not thrown.
     */
    public static void removeDrawable(View view) {

        if (view != null) {
            if (view.getBackground() != null) {
                try {
                    view.getBackground().setCallback(null);

                    // View.setBackground exists only from API 16, so older devices use the
                    // deprecated setter.
                    if (android.os.Build.VERSION.SDK_INT < 16) {
                        view.setBackgroundDrawable(null);
                    } else {
                        view.setBackground(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (view instanceof ImageView) {
                try {
                    ((ImageView) view).setImageBitmap(null);
                    ((ImageView) view).setImageDrawable(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The result is truncated toward zero: 3 dip at density 1.5 gives 4.5, which is returned as 4.
     * A null context throws NullPointerException, unlike dp2px.
     */
    public static int dip2px(Context context, int dipValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dipValue, context.getResources().getDisplayMetrics());
    }

    /**
     * Calls View.setLayerType by reflection with a null Paint, and only on API 11 or later. Any
     * reflection failure is printed and swallowed.
     */
    public static void setLayerType(View view, int type) {
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            try {
                Method m = View.class.getMethod("setLayerType",
                        Integer.TYPE, Paint.class);
                m.invoke(view, type, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With a null context the value comes back unchanged, as if it were already pixels. Otherwise
     * it is converted and truncated as in dip2px.
     */
    public static int dp2px(Context context, int value) {
        return (context != null) ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics()) : value;
    }

    public static int dp2px(int value) {
        return dp2px(Conf.getMainContext(), value);
    }

    /**
     * Before Lollipop, the ContextCompat drawable is wrapped with DrawableCompat so compat tint
     * calls can be applied to it.
     */
    public static Drawable getDrawable(int resId) {
        Drawable dr;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Conf.getMainContext().getDrawable(resId);
            dr = Conf.getMainContext().getDrawable(resId);
        } else {
            dr = DrawableCompat.wrap(ContextCompat.getDrawable(Conf.getMainContext(), resId));
        }

        return dr;
    }

    /**
     * A null view is ignored. setBackground is used from JELLY_BEAN (API 16) on, and
     * setBackgroundDrawable below that.
     */
    public static void setDrawable(View v, Drawable dr) {
        if (v != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                v.setBackground(dr);
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                v.setBackground(dr);
            } else {
                v.setBackgroundDrawable(dr);
            }
        }
    }

    /**
     * The layout must already have LayoutParams, because the height is written onto them.
     * requestLayout makes the new height, converted with the main context's density, take effect.
     */
    public static void setHeight(LinearLayout linearLayout, int dp) {
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        params.height = ViewUtil.dp2px(dp);
        linearLayout.setLayoutParams(params);
        linearLayout.requestLayout();
    }

    /**
     * Returns true only for the PRODUCT, RECOM_PRODUCT, SHARE, ORDER and COUPON values that
     * MessageType.from gives for msgType.
     */
    public static boolean isNewMessageView(String msgType) {

        switch (MessageType.from(msgType)) {
            case PRODUCT:
            case RECOM_PRODUCT:
            case SHARE:
            case ORDER:
            case COUPON:
                return true;

            default:
                return false;
        }
    }

    /**
     * Uses the system Resources, not an app Context, so the result follows the system density and
     * font scale.
     */
    private static float spToPx(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, Resources.getSystem().getDisplayMetrics());
    }

    private static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, Resources.getSystem().getDisplayMetrics());
    }

    private static int deviceWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Accepts a dp, sp, px or % suffix, or match_parent or wrap_content. The values -1 and -2
     * equal the LayoutParams MATCH_PARENT and WRAP_CONTENT constants.
     */
    public static float convertDimenToPixel(String folds) {
        // The value stays -3 only when a string without a suffix fails to parse.
        float value = -3;
        if (folds.endsWith("dp")) {
            value = dpToPx(Float.parseFloat(folds.substring(0, folds.length() - 2)));
        } else if (folds.endsWith("sp")) {
            value = spToPx(Float.parseFloat(folds.substring(0, folds.length() - 2)));
        } else if (folds.endsWith("px")) {
            // px takes integers only, so "1.5px" throws NumberFormatException. Parse errors in the
            // dp, sp, px and % branches all reach the caller.
            value = Integer.parseInt(folds.substring(0, folds.length() - 2));
        } else if (folds.endsWith("%")) {

            // Example: "50%" gives 0.5 times what DisplayUtils.pixelsToDip returns for the device
            // width in pixels, truncated to an int.
            value = (int) ((Float.parseFloat(folds.substring(0, folds.length() - 1)) / 100f)
                    * DisplayUtils.pixelsToDip(Conf.getMainContext(), deviceWidth()));

        } else if (folds.equalsIgnoreCase("match_parent")) {
            value = -1;
        } else if (folds.equalsIgnoreCase("wrap_content")) {
            value = -2;
        } else {
            try {
                // A bare number is read as dp, so "12" gives the same result as "12dp".
                value = dpToPx(Float.parseFloat(folds));
            } catch (NumberFormatException e) {
            }
        }

        return value;
    }
}
