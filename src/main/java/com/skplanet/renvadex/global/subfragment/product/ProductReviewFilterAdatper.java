/*
 * Binds a JSON array of filter options to list rows and reports the tapped row's JSON object
 * through Callback. setData picks the array and the filter type. In getView, the type then decides
 * which layout is inflated, whether a count or a progress bar is drawn, and whether rows can be
 * enabled. getView inflates a new view on every call. Enabled rows get a click listener on the
 * select1_touch area. That listener reads the row position back from the view tag and passes
 * getItem(position) to the callback.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.CustomProgress;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductReviewFilterAdatper extends BaseAdapter {
    private Context context;
    /**
     * Rows read by getCount, getItem and getView. It stays null until setData receives non-null
     * data, and each entry is expected to be a JSONObject.
     */
    private JSONArray list;
    private ProductReviewFilterAdatper.Callback callback;
    /**
     * Starts as the view filter type, so getView has a branch to take even before setData runs. It
     * is compared against the dialog's LIST_TYPE constants.
     */
    private int filterType = ProductReviewFilterDialog.LIST_TYPE_VIEW_FILTER;

    public interface Callback{
        void onSelected(JSONObject data);
    }

    public ProductReviewFilterAdatper(Context context, ProductReviewFilterAdatper.Callback callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * The QNA_KIND type reads the qaKindFilter array and every other type reads list. A null data
     * keeps whatever array was set before, yet filterType is still replaced.
     */
    public void setData(JSONObject data, int filterType){
        if ( data != null ) {
            if (filterType == ProductReviewFilterDialog.LIST_TYPE_QNA_KIND_FILTER) {
                this.list = data.optJSONArray("qaKindFilter");
            } else {
                this.list = data.optJSONArray("list");
            }
        }
        this.filterType = filterType;
    }

    @Override
    public int getCount() {
        // Zero rows while no array has been set.
        return (this.list != null ? this.list.length() : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a missing array or for an entry that is not a JSONObject; getView and
        // the click listener cast this result directly.
        return (this.list != null ? this.list.optJSONObject(position) : null);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The passed convertView is never reused, because a layout is inflated on every call. Any
        // exception while binding is logged, and the view built so far is returned, or the
        // original convertView if inflation never ran.
        try {
            JSONObject data = (JSONObject) getItem(position);
            if( filterType == ProductReviewFilterDialog.LIST_TYPE_VIEW_FILTER
                    || filterType == ProductReviewFilterDialog.LIST_TYPE_THEME_FILTER
                    || filterType == ProductReviewFilterDialog.LIST_TYPE_QNA_KIND_FILTER ) {
                convertView = LayoutInflater.from(context).inflate(R.layout.product_review_filter_adatper, null);
            }else{
                // For the PNT type, rows with an empty pntRate use the plain layout and the others
                // use the second layout, whose progress bar, dot icon and percent text are bound
                // further down.
                if ("".equals(data.optString("pntRate"))) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.product_review_filter_adatper, null);
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.product_review_filter_adatper_2, null);
                }
            }

            boolean isEnabled = false;
            // Disabled rows get the third icon and lighter text and no click listener. The
            // QNA_KIND type ignores unserviceYn and enables every row.
            if( "N".equals( data.optString("unserviceYn")) || filterType == ProductReviewFilterDialog.LIST_TYPE_QNA_KIND_FILTER ) {
                isEnabled = true;
            }

            if( filterType == ProductReviewFilterDialog.LIST_TYPE_VIEW_FILTER
                    || filterType == ProductReviewFilterDialog.LIST_TYPE_THEME_FILTER
                    || filterType == ProductReviewFilterDialog.LIST_TYPE_QNA_KIND_FILTER ) {

                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.product_review_filter_adatper, null);
                }
                convertView.setTag(position);
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(data.optString("name"));

                TextView count = (TextView) convertView.findViewById(R.id.count);
                // Only view and theme rows fill the count: reviewCnt for view, themeCnt for theme.
                // An empty value hides the count view, and QNA_KIND rows leave it as inflated.
                if( filterType == ProductReviewFilterDialog.LIST_TYPE_VIEW_FILTER
                        || filterType == ProductReviewFilterDialog.LIST_TYPE_THEME_FILTER) {

                    String countStr = "";
                    if( filterType == ProductReviewFilterDialog.LIST_TYPE_VIEW_FILTER ){
                        countStr = data.optString("reviewCnt");
                    }else if( filterType == ProductReviewFilterDialog.LIST_TYPE_THEME_FILTER ){
                        countStr = data.optString("themeCnt");
                    }

                    if( !"".equals(countStr) ){
                        count.setText( countStr );
                        count.setVisibility(View.VISIBLE);
                    }else{
                        count.setVisibility(View.GONE);
                    }
                }

                if (isEnabled) {
                    // Enabled rows with selectedYn "Y" get the first icon and the highlight color,
                    // and other enabled rows get the second icon and darker text.
                    if ("Y".equals(data.optString("selectedYn"))) {
                        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img);
                        ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#6782dc"));
                    } else {
                        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img_2);
                        ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img_3);
                    ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#bbbbbb"));
                }

            }else {
                // PNT branch: the name and selection style follow the same rules as above. The
                // progress bar is bound only when pntRate is non-empty, since only then was the
                // second layout inflated.
                TextView text = (TextView) convertView.findViewById(R.id.text);
                text.setText(data.optString("name"));

                if (isEnabled) {
                    if ("Y".equals(data.optString("selectedYn"))) {
                        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img);
                        ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#6782dc"));
                    } else {
                        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img_2);
                        ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#333333"));
                    }
                } else {
                    ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(R.drawable.product_review_filter_adatper_img_3);
                    ((TextView) convertView.findViewById(R.id.text)).setTextColor(Color.parseColor("#bbbbbb"));
                }

                if (!"".equals(data.optString("pntRate"))) {
                    // The percent sign is stripped before parsing, so "45%" gives 45 and a bar
                    // maximum of 0.45. A value that is not an integer after stripping throws, and
                    // the exception is logged by the outer catch.
                    int pntRate = Integer.parseInt(data.optString("pntRate", "0").replace("%", ""));
                    CustomProgress progressBar = ((CustomProgress) convertView.findViewById(R.id.custom_progress));
                    progressBar.setMaximumPercentage(pntRate * 0.01F);
                    progressBar.setProgressColor(Color.parseColor("#f8b907"));
                    progressBar.setProgressBackgroundColor(Color.parseColor("#f0f0f0"));

                    // The first dot needs both a positive rate and an enabled row; 0% or a
                    // disabled row gets the other dot.
                    if (pntRate > 0 && isEnabled) {
                        ((ImageView) convertView.findViewById(R.id.dot_icon)).setImageResource(R.drawable.product_review_filter_adatper_img_4);
                    } else {
                        ((ImageView) convertView.findViewById(R.id.dot_icon)).setImageResource(R.drawable.product_review_filter_adatper_img_5);
                    }

                    ((TextView) convertView.findViewById(R.id.percent)).setText(data.optString("pntRate"));
                    if (isEnabled) {
                        ((TextView) convertView.findViewById(R.id.percent)).setTextColor(Color.parseColor("#888888"));
                    } else {
                        ((TextView) convertView.findViewById(R.id.percent)).setTextColor(Color.parseColor("#bbbbbb"));
                    }
                }
            }

            // The last row hides its left divider: with 5 rows, position 4 hides it and positions
            // 0 to 3 show it.
            if(position+1 == this.getCount()){
                convertView.findViewById(R.id.left_divider).setVisibility(View.GONE);
            }else{
                convertView.findViewById(R.id.left_divider).setVisibility(View.VISIBLE);
            }

            TouchEffectRelativeLayout select1Touch = (TouchEffectRelativeLayout) convertView.findViewById(R.id.select1_touch);
            // The position travels in the tag so the listener can look the row up again at click
            // time.
            select1Touch.setTag(position);

            // The touch effect flag and the enabled state are switched together, so a disabled row
            // neither shows the effect nor responds.
            if(isEnabled) {
                select1Touch.tc.isEffectOn = true;
                select1Touch.setEnabled(true);
                select1Touch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Reads the tag set above. A failure here or in the callback is logged
                            // rather than thrown into click dispatch.
                            int position = (int) v.getTag();

                            JSONObject data = (JSONObject) getItem(position);

                            GAOnClickListener.onClick(v);
                            ProductReviewFilterAdatper.this.callback.onSelected(data);
                        } catch (Exception e) {
                            Trace.e("ProductReviewFilterAdatper", e);
                        }
                    }
                });
            }else{
                select1Touch.tc.isEffectOn = false;
                select1Touch.setEnabled(false);
            }

        } catch (Exception e) {
            Trace.e("ProductReviewFilterAdatper", e);
        }
        return convertView;
    }
}
