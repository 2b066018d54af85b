/*
 * Shows a floating summary view over the main screen whose price counts up to a value fetched from
 * the server. requestFloatingData fetches JSON while the user is logged in, and its response
 * either calls setData or removes the view. setData builds or reuses the single view inside the
 * floating container, animates the price, fills the delivery label and the click target, then
 * calls showFloatingView. showFloatingView shows the container only on the NOWDLV tab, and both it
 * and removal move the browser top button to match. The static handler, pending runnable and price
 * fields carry the animation state from one call to the next.
 */
package com.skplanet.renvadex.global.intro;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.text.DecimalFormat;

import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class NowDlvFloating {
    /**
     * Formats prices with thousands grouping, so 12500 is shown as "12,500".
     */
    private static final DecimalFormat df = new DecimalFormat("###,###");
    private static Handler handler = new Handler();
    /**
     * Pending count-up step, kept so that a new price or a removal can cancel it before anything
     * else runs.
     */
    private static Runnable floatingRunnable = null;

    /**
     * Last target price. The next animation starts from it, and removal resets it to 0 so that a
     * view shown again counts up from zero.
     */
    private static int mPrice = 0;
    /**
     * Value shown at the current step of the count-up.
     */
    private static int mAnimPrice = 0;

    /**
     * True only for an exact match with the key; a null key gives false.
     */
    public static boolean isNowDlvTab(String tabKey) {
        boolean retVal = false;

        String nowDlvTabKey = "NOWDLV";
        if (nowDlvTabKey.equals(tabKey)) {
            retVal = true;
        }

        return retVal;
    }

    public static void requestFloatingData() {
        try {
            // Nothing is requested while logged out, and a missing or empty URL in the preload
            // data also skips the request.
            if (Auth.getInstance().isLogin()) {
                String url = PreloadData.getInstance().getUrl("nowDlvFloatingUrl");
                if (url != null && url.length() > 0) {
                    StringRequestWithCookie request = new StringRequestWithCookie(Intro.instance, url, "utf-8", new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject json = new JSONObject(response);

                                // Any other result code leaves the current floating view as it is.
                                if (json.optInt("resultCode") == 200) {
                                    JSONObject data = json.optJSONObject("data");

                                    // A zero or negative price removes the view. A missing data
                                    // object throws here, and the catch below only logs it.
                                    if(data.optInt("price") > 0)
                                        setData(Intro.instance, data.optInt("price"), data.optString("nowDlvPrice"), data.optString("cartUrl"));
                                    else {
                                        removeFloatingView();
                                    }
                                }


                            } catch (Exception e) {
                                Trace.e("NowDlvFloating", e);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Trace.e("NowDlvFloating", error);
                        }
                    });

                    VolleyInstance.getInstance().getRequestQueue().add(request);
                }
            }
        } catch (Exception e) {
            Trace.e(e);
        }
    }

    /**
     * Works on the UI through Intro.instance, so it must run on the main thread.
     */
    public static void setData( Context context, int price, String dlvPrice, final String linkUrl ){
        View convertView = constructFloatingView(context);
        setSwitcherPrice(context, convertView, price);

        TextView dlvTextView = (TextView) convertView.findViewById(R.id.tv_floating_dlv);

        // optString returns an empty string for a missing key, which hides the label.
        if(!"".equals(dlvPrice)){
            dlvTextView.setText(dlvPrice);
            dlvTextView.setVisibility(View.VISIBLE);
        }else{
            dlvTextView.setVisibility(View.GONE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                try {
                    HBComponentManager.getInstance().loadUri(linkUrl);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });

        showFloatingView();
    }

    /**
     * The container holds at most this one view: a child is added only when it has none, and later
     * calls look the existing one up instead of inflating again.
     */
    private static View constructFloatingView(Context context){
        FrameLayout floatingContainer = (FrameLayout) Intro.instance.findViewById(R.id.nowdlv_floating_container);

        View v;
        if(floatingContainer.getChildCount() > 0){
            v = floatingContainer.findViewById(R.id.cl_floating);
        }else{
            v = LayoutInflater.from(context).inflate(R.layout.layout_nowdlv_floating_view, null, false);
            FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            floatingContainer.addView(v, fl);
        }
        return v;
    }

    private static void removeFloatingView(){
        // Cancels any running count-up so that it cannot write into a view that is about to be
        // detached.
        handler.removeCallbacks(floatingRunnable);
        floatingRunnable = null;
        mPrice = 0;

        FrameLayout floatingContainer = (FrameLayout) Intro.instance.findViewById(R.id.nowdlv_floating_container);
        floatingContainer.removeAllViews();

        // Lowers the top button again because no floating view remains.
        moveBrowserTopButton(false);
    }

    public static void showFloatingView(){
        try {
            ViewGroup floatingContainer = (ViewGroup) Intro.instance.findViewById(R.id.nowdlv_floating_container);

            MainNativeFragment currentMain = (MainNativeFragment) Intro.instance.getCurrentMainFragment();
            String key = currentMain.getKey();

            // All three must hold: the current tab is NOWDLV, the user is logged in, and a
            // floating view exists. If the current fragment is not a MainNativeFragment, the cast
            // throws and the visibility stays as it was.
            if (isNowDlvTab(key) && Auth.getInstance().isLogin() && floatingContainer.getChildCount() > 0) {
                floatingContainer.setVisibility(View.VISIBLE);
                moveBrowserTopButton(true);
            }else{
                floatingContainer.setVisibility(View.GONE);
                moveBrowserTopButton(false);
            }
        }catch (Exception e){
            Trace.e(e);
        }
    }


    public static void moveBrowserTopButton(boolean up){
        View mainBrowserBtnTopContainer = Intro.instance.findViewById(R.id.main_browser_btn_top_container);
        FrameLayout.LayoutParams l = (FrameLayout.LayoutParams) mainBrowserBtnTopContainer.getLayoutParams();

        if(up) {
            // Raises the top button 60dp so the floating view does not cover it.
            l.bottomMargin = PuiUtil.dpToPx(60);
        }else{
            l.bottomMargin = 0;
        }

        // Needed so the changed margin is applied to the layout.
        mainBrowserBtnTopContainer.requestLayout();
    }

    public static void setSwitcherPrice(final Context mContext, final View convertView, final int toPrice){

        TextSwitcher timeSwitcher = (TextSwitcher) convertView.findViewById(R.id.tv_floating_price);
        // Installs the factory only on first use, while the switcher has no children yet, so that
        // a reused view does not get more text views added.
        if(timeSwitcher.getChildCount() == 0){
            timeSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView myText = new TextView(mContext);
                    myText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    myText.setTextSize(14);
                    myText.setTextColor(Color.WHITE);
                    myText.setTypeface(Typeface.DEFAULT_BOLD);
                    return myText;
                }
            });
        }

        Animation in = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);

        timeSwitcher.setInAnimation(in);
        timeSwitcher.setOutAnimation(out);

        // Shows the previous price at once, so the fade animation starts from the old value.
        timeSwitcher.setText(String.valueOf(df.format(mPrice)));

        // count the displayed price up or down to the new price in five steps
        mAnimPrice = mPrice;
        // Step size for each tick, truncated by integer division. For example, 0 to 1003 gives a
        // gap of 200, which shows 200, 400, 600, 800, 1000, then 1200 overshoots and is clamped to
        // 1003.
        final int gap = (toPrice - mAnimPrice) / 5;
        mPrice = toPrice;

        // Stops any earlier count-up so that two runnables never advance mAnimPrice at the same
        // time.
        handler.removeCallbacks(floatingRunnable);
        floatingRunnable = new Runnable() {
            @Override
            public void run() {
                boolean isRun = true;
                try {
                    mAnimPrice += gap;
                    // Stops once the value passes the target in either direction, or at once when
                    // the difference is under 5 (gap 0), clamping the display to the exact target.
                    if(gap == 0 || (gap >= 0 && mAnimPrice > toPrice) || (gap < 0 && mAnimPrice < toPrice)){
                        mAnimPrice = toPrice;
                        isRun = false;
                    }
                    timeSwitcher.setText(String.valueOf(df.format(mAnimPrice)));
                    // Schedules the next step 50ms later, so a full count-up takes about a quarter
                    // of a second.
                    if(isRun)
                        handler.postDelayed(this, 50);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        };

        handler.postDelayed(floatingRunnable, 50);
    }

}
