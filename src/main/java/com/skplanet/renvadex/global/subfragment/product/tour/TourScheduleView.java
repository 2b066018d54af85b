/*
 * Shows a list of tour schedule rows built from a JSON object and passes close and row-selection
 * events to a dialog callback. The constructor only inflates the base layout, so setData must be
 * called afterwards to fill the content panel. Each setData call clears the panel and rebuilds it,
 * and shows an empty-state layout when the list is missing or empty. The close button, the back
 * key and row taps all go through mCallback, and nothing happens when it has not been set.
 */
package com.skplanet.renvadex.global.subfragment.product.tour;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class TourScheduleView extends FrameLayout implements CustomScheduleViewDialog.OnKeyCallback {

    public TourScheduleView(Context context) {
        super(context);
        init(context);
    }

    public TourScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The layout is inflated with a null parent, so its root gets the MATCH_PARENT params passed
     * to addView here.
     */
    public void init(Context context) {
        final View root = LayoutInflater.from(context).inflate(R.layout.product_tour_schedule_view, null);
        addView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Safe to call more than once, because each call rebuilds every row from scratch.
     */
    public void setData(JSONObject data) {
        initView(data);
    }

    /**
     * Shared by the close button, row clicks and onBackPressed, and while it is null those events
     * are ignored.
     */
    CustomScheduleViewDialog.OnDialogCallback mCallback;

    public void setDialogCallback(CustomScheduleViewDialog.OnDialogCallback callback) {
        mCallback = callback;
    }

    private void initView(JSONObject data) {
        // The close listener is attached again on every rebuild, and the tracking call runs before
        // the callback.
        findViewById(R.id.close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                if(mCallback!=null)
                    mCallback.onClose();
            }
        });
        final LinearLayout step2Part30Container = (LinearLayout) findViewById(R.id.contentpanel);
        // Old rows are cleared so that repeated setData calls do not stack duplicate rows.
        step2Part30Container.removeAllViews();
        JSONArray list = data.optJSONArray("SELECTED_STEP2_TOUR_JSON_LIST");
        if (list == null || list.length() == 0) {
            final View v = LayoutInflater.from(getContext()).inflate(R.layout.product_tour_schedule_empty, null);
            step2Part30Container.addView(v);
            return;
        }
        for (int i = 0; i < list.length(); i++) {
            // Each list entry keeps its row data under the "tourItem" key, and that object is what
            // a tap on the row reports.
            final JSONObject item = list.optJSONObject(i).optJSONObject("tourItem");
            final View v = LayoutInflater.from(getContext()).inflate(R.layout.product_tour_schedule_view_item, null);

            DisplayUtil.setTextIconTag(item.optJSONArray("rsvStatIcon"), v);  //예약가능상태 아이콘

            String title = item.optString("dprtAirlineNmText");    //항공사명, 상품명
            ((TextView) v.findViewById(R.id.title)).setText(title);

            final NetworkImageView niv = (NetworkImageView) v.findViewById(R.id.ttp_tour_call_agree_airline_img);
            // The airline icon is loaded and shown only when the key exists and is non-empty;
            // otherwise the view's visibility is left as inflated.
            if(item.has("dprtAirlineIcon") && !"".equals(item.optString("dprtAirlineIcon"))) {
                niv.setImageUrl(item.optString("dprtAirlineIcon"), VolleyInstance.getInstance().getImageLoader());  //출국 항공사 아이콘
                niv.setVisibility(VISIBLE);
            }

            ((TextView) v.findViewById(R.id.prsvtn_day)).setText(item.optString("tourDays", ""));    //여행일수

            ((TextView) v.findViewById(R.id.start)).setText("출발 " + item.optString("dprtBgnDy") + " " + item.optString("dprtBgnTime"));
            ((TextView) v.findViewById(R.id.end)).setText("도착 " + item.optString("arrvEndDy") + " " + item.optString("arrvEndTime"));

            ((TextView) v.findViewById(R.id.r_prop)).setText(item.optString("remainSeatqty") + "석");
            // optLong defaults to 0, so a missing price counts as 0. For example, selPrc 50000 and
            // finalPrc 45000 differ, so the original price and price_line are shown. If selPrc is
            // 0 with finalPrc 45000, the original price shows " - ".
            long selPrc = item.optLong("selPrc", 0); //정상가
            long finalPrc = item.optLong("finalPrc", 0); //판매가
            if(selPrc != finalPrc) {
                v.findViewById(R.id.r_price_btn_orig_r_price).setVisibility(View.VISIBLE);
                v.findViewById(R.id.price_line).setVisibility(View.VISIBLE);
                if(selPrc>0) {
                    ((TextView) v.findViewById(R.id.r_price_btn_orig_r_price)).setText(CellCreator.commaInEvery3Digit(String.valueOf(selPrc)));
                } else {
                    ((TextView) v.findViewById(R.id.r_price_btn_orig_r_price)).setText(" - ");
                }
            } else {
                // With equal prices the original price and its line are hidden, so only the sale
                // price remains.
                v.findViewById(R.id.r_price_btn_orig_r_price).setVisibility(View.GONE);
                v.findViewById(R.id.price_line).setVisibility(View.GONE);
                ((TextView) v.findViewById(R.id.r_price_btn_orig_r_price)).setText(" - ");
            }

            // A zero or negative sale price, including a missing one, shows " - " instead of a
            // number.
            if(finalPrc>0) {
                ((TextView) v.findViewById(R.id.r_price_btn_spl_r_price)).setText(CellCreator.commaInEvery3Digit(String.valueOf(finalPrc)));
            } else {
                ((TextView) v.findViewById(R.id.r_price_btn_spl_r_price)).setText(" - ");
            }

            final TextView couponDscRt = (TextView) v.findViewById(R.id.r_price_btn_cupn_r_price);
            // A positive discountRate shows the coupon icon and the bare number, while 0 or a
            // missing key hides the icon and empties the text.
            if(item.optInt("discountRate", 0)>0) {    //쿠폰적용가 할인률
                v.findViewById(R.id.r_price_btn_cupn_r_price_icon).setVisibility(VISIBLE);
                couponDscRt.setText(""+item.optInt("discountRate"));
            } else {
                v.findViewById(R.id.r_price_btn_cupn_r_price_icon).setVisibility(GONE);
                couponDscRt.setText("");
            }

            // Each listener captures its own item, so a tap reports that row's tourItem; an
            // exception from the callback is logged and not rethrown.
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    try {
                        if(mCallback != null)
                            mCallback.onSelected(item, true);
                    } catch(Exception e) {
                        Trace.e("TourScheduleView", e);
                    }
                }
            });
            step2Part30Container.addView(v);
        }
    }


    /**
     * The dialog's back key is handled like the close button.
     */
    @Override
    public void onBackPressed() {
        if(mCallback != null)
            mCallback.onClose();
    }
}
