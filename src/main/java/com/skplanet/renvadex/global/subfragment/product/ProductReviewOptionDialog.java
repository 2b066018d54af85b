/*
 * Shows a dialog listing product option filters and reports the chosen option and its position
 * through ReviewOptionCallback. It fetches the list from a URL when needed. The fetched list and
 * the last selected position live in static fields, so every instance shares them until
 * resetOptionFilterData clears them. The constructor reuses the cached list when it is non-empty
 * and came from the same listUrl; otherwise requestReviewOptionList loads it. Both paths reach
 * setReviewOptionListView, which copies the current filter fields onto the cached object, after
 * which setListView marks the selected row and binds the adapter.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductReviewOptionSelectAdapter;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductReviewOptionDialog extends Dialog {

	    private ListView listView;
	    private ProductReviewOptionSelectAdapter adapter;
	    private ProductReviewOptionDialog.ReviewOptionCallback callback;

	    private Object tagObject;
        /**
         * The loading view of this dialog. Show and
         * hide both act on that view.
         */
        private ImageView imgViewLoading;

    /**
     * Cached option list shared by all dialogs. It is the object setListView marks and binds, so
     * the selectedYn values written there persist in the cache.
     */
    private static JSONObject reviewOptionList = null;
    /**
     * Index of the last chosen option, shared across dialogs. It starts at 0, so the first option
     * is marked until a selection is made.
     */
    private static int selectedPosition = 0;

    /**
     * Copied into the cached optionFilter as addTabParam each time the list is shown.
     */
    private String selectedTabParam = "";

    public ProductReviewOptionDialog(Context context, JSONObject data, Object tag, String tabParam, ProductReviewOptionDialog.ReviewOptionCallback callback){
            super(context);

            this.callback = callback;
            this.tagObject = tag;
            this.selectedTabParam = tabParam;

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            setContentView(R.layout.product_review_option_dialog);
            imgViewLoading = (ImageView) this.findViewById(R.id.imgViewLoading);
            setCancelable(true);

            this.findViewById(R.id.select_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	GAOnClickListener.onClick(v);
                try {
                    // The select area toggles the dropdown between visible and gone.
                    View view = ProductReviewOptionDialog.this.findViewById(R.id.dropdown);
                    if (view.getVisibility() == View.VISIBLE) {
                        view.setVisibility(View.GONE);
                    }else{
                        view.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Trace.e("ProductReviewOptionDialog", e);
                }
            }
        });

        this.findViewById(R.id.close_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	GAOnClickListener.onClick(v);
                try {
                    ProductReviewOptionDialog.this.dismiss();
                } catch (Exception e) {
                    Trace.e("ProductReviewOptionDialog", e);
                }
            }
        });

        try {
            // The cache is reused only when it has a non-empty list and its listUrl equals the
            // incoming one. A cached list from a different listUrl, or an empty one, triggers a
            // new request.
            if (reviewOptionList != null && reviewOptionList.optJSONObject("optionFilter").has("list")) {
                JSONArray listArr = reviewOptionList.optJSONObject("optionFilter").optJSONArray("list");
                if (listArr == null || listArr.length() == 0
                        || !reviewOptionList.optJSONObject("optionFilter").optString("listUrl").equals(data.optJSONObject("optionFilter").optString("listUrl"))) {
                    requestReviewOptionList(context, data);
                }else{
                    setReviewOptionListView(context, data);
                }

            } else {
                requestReviewOptionList(context, data);
            }
        }catch (Exception e) {
            Trace.e("ProductReviewOptionDialog", e);
        }
    }


    private void requestReviewOptionList(final Context context, final JSONObject data) {
        // The cache is cleared first, so a failed or still pending request leaves it null and the
        // next dialog asks again.
        setReviewOptionList(null);
        // With a non-empty listUrl the list comes from the network. Without one, the incoming data
        // itself becomes the cache and is shown at once.
        if (data.optJSONObject("optionFilter").has("listUrl") && StringUtils.isNotEmpty(data.optJSONObject("optionFilter").optString("listUrl"))) {
            showIndicator(context);
            String url = data.optJSONObject("optionFilter").optString("listUrl");
            StringRequestWithCookie request = new StringRequestWithCookie(context, url, "UTF-8", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        // The indicator is hidden before parsing, so it also disappears when
                        // parsing fails. In that case the cache stays null and no list is built.
                        hideIndicator();
                        JSONObject resultObj = new JSONObject(response);
                        setReviewOptionList(resultObj);
                        setReviewOptionListView(context, data);

                    } catch (Exception e) {
                        hideIndicator();
                        Trace.e("ProductReviewOptionDialog", e);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        // A network error only hides the indicator, and the list area stays
                        // unfilled.
                        hideIndicator();
                    } catch (Exception e) {
                        Trace.e("ProductReviewOptionDialog", e);
                    }
                }
            });

            // Volley calls the listeners later, so the constructor returns while the indicator is
            // still showing.
            VolleyInstance.getInstance().getRequestQueue().add(request);
        } else {
            setReviewOptionList(data);
            setReviewOptionListView(context, data);
        }

    }

    private void showIndicator(Context context) {
        // Six frames of 300 ms each loop without end, one full cycle every 1.8 seconds;
        // hideIndicator only changes the view's visibility.
        AnimationDrawable frameAnimation = new AnimationDrawable();
        Drawable drawable1 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_1, null);
        Drawable drawable2 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_2, null);
        Drawable drawable3 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_3, null);
        Drawable drawable4 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_4, null);
        Drawable drawable5 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_5, null);
        Drawable drawable6 = ResourcesCompat.getDrawable(context.getResources(), R.drawable.loading_frame_6, null);
        frameAnimation.addFrame(drawable1, 300);
        frameAnimation.addFrame(drawable2, 300);
        frameAnimation.addFrame(drawable3, 300);
        frameAnimation.addFrame(drawable4, 300);
        frameAnimation.addFrame(drawable5, 300);
        frameAnimation.addFrame(drawable6, 300);
        frameAnimation.setOneShot(false);
        imgViewLoading.setImageDrawable(frameAnimation);
        frameAnimation.start();
        imgViewLoading.setVisibility(View.VISIBLE);
    }

    private void hideIndicator() {
        imgViewLoading.setVisibility(View.INVISIBLE);
    }


    private void setListView(Context context, JSONObject data) {
        RelativeLayout listLayout = (RelativeLayout) this.findViewById(R.id.rlListLayout);
        // The list area stays invisible while rows are marked and the adapter is bound, and is
        // shown at the end.
        listLayout.setVisibility(View.INVISIBLE);

        //선택값에 따라 selectedYn 값 변경
        try {
            JSONArray dataList = data.optJSONObject("optionFilter").optJSONArray("list");
            for (int i = 0, cnt = dataList.length(); i < cnt; i++) {
                // With selectedPosition 2 and four options, index 2 gets "Y" and indices 0, 1 and
                // 3 get "N". A position past the end leaves every option at "N".
                if (selectedPosition == i) {
                    data.optJSONObject("optionFilter").optJSONArray("list").optJSONObject(i).putOpt("selectedYn", "Y");
                }else{
                    data.optJSONObject("optionFilter").optJSONArray("list").optJSONObject(i).putOpt("selectedYn", "N");
                }
            }
        }catch (Exception e) {
            Trace.e("ProductReviewOptionDialog", e);
        }

        this.listView = (ListView) this.findViewById(R.id.product_option_drawer_b2_option_list);
        this.adapter = new ProductReviewOptionSelectAdapter(context, new ProductReviewOptionSelectAdapter.ReviewOptionCallback() {
            @Override
            public void onSelected(JSONObject data, int position) {
                try {
                    if( ProductReviewOptionDialog.this.callback != null ){
                        // The event is sent and the position stored only when a callback exists,
                        // but the dialog closes either way.
                        GATracker.sendClickEvent("리뷰필터_클릭", "옵션");
                        // Storing the position statically makes the next dialog mark this option
                        // as selected.
                        ProductReviewOptionDialog.setPosition(position);
                        ProductReviewOptionDialog.this.callback.onSelected(data, ProductReviewOptionDialog.this.tagObject, position);
                    }
                    ProductReviewOptionDialog.this.dismiss();
                } catch (Exception e) {
                    Trace.e("ProductReviewOptionDialog", e);
                }
            }
        });
        // The adapter receives the whole optionFilter object plus the header layout.
        this.adapter.setData( data.optJSONObject("optionFilter"), (LinearLayout)findViewById(R.id.review_option_header));
        this.listView.setAdapter(this.adapter);

        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Static, so the selection it sets applies to every later dialog.
     */
    public static void setPosition(int position) {
        selectedPosition = position;
    }

    public static void setReviewOptionList(JSONObject optionList) {
        reviewOptionList = optionList;
    }

    /**
     * Clearing both fields makes the next dialog fetch its list again and mark the first option.
     */
    public static void resetOptionFilterData() {
        reviewOptionList = null;
        selectedPosition = 0;
    }

    private void setReviewOptionListView(Context context, JSONObject data) {
        try {
            // The cached list may have come from listUrl, so filteredYn, keywordYn, name and
            // apiUrl are copied from the incoming data, and addTabParam is taken from the
            // constructor. Every caller sets reviewOptionList to a non-null object before calling
            // this.
            reviewOptionList.optJSONObject("optionFilter").putOpt("filteredYn", data.optJSONObject("optionFilter").optString("filteredYn"));
            reviewOptionList.optJSONObject("optionFilter").putOpt("addTabParam", selectedTabParam);
            reviewOptionList.optJSONObject("optionFilter").putOpt("keywordYn", data.optJSONObject("optionFilter").optString("keywordYn"));
            reviewOptionList.optJSONObject("optionFilter").putOpt("name", data.optJSONObject("optionFilter").optString("name"));
            reviewOptionList.optJSONObject("optionFilter").putOpt("apiUrl", data.optJSONObject("optionFilter").optString("apiUrl"));
        }catch (Exception e) {
            Trace.e("ProductReviewOptionDialog", e);
        }
        // The list is built from the cache rather than from data, so the copied fields and
        // selection marks land in the shared object.
        setListView(context, reviewOptionList);
    }


    public interface ReviewOptionCallback{
        void onSelected(JSONObject data, Object tag, int position);
    }

}
