/*
 * Shows a list of review options in a dialog, remembers which one the user taps, and passes that
 * choice to the caller's callback when OK is pressed. The constructor does all the setup. It sizes
 * the window by device type and wires Cancel and OK. It then creates the adapter, whose inner
 * callback records the tapped item and enables OK. Finally it restores any preselected index from
 * the JSON "list" array. The adapter callback and the OK handler share selectedItem and
 * selectedPos, and OK reports a choice only when both hold a selection.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductReviewOptionSelectAdapterB;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * 옵션선택 다이얼로그
 *
 */
public class ProductReviewOptionDialogB extends Dialog {
    private ProductReviewOptionSelectAdapterB adapter;
    private ListView listView;
    private ReviewOptionCallback callback;
    private JSONObject selectedItem;
    /**
     * -1 means nothing is chosen; the OK handler requires a value of at least 0 before it reports.
     */
    private int selectedPos = -1;

    /**
     * Receives the chosen option object and its list index; it is called only from the OK button,
     * and only when a selection exists.
     */
    public interface ReviewOptionCallback {
        void onSelected(JSONObject jsonObject, int pos);
    }

    public ProductReviewOptionDialogB(Context context, JSONObject json, int position, ReviewOptionCallback cb) {
        super(context);
        try {
            this.callback = cb;
            // The title feature must be requested before setContentView, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.product_review_option_dialog_b);

            WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
            if (Mobile11stApplication.isTablet == false) {
                wmlp.width = FlexScreen.getInstance().getScreenWidth() - Mobile11stApplication.dp36;
                // Phones get the full width minus a fixed margin and 2.8/4 (70%) of the height
                // below the status bar, e.g. 1800 px gives 1260.
                wmlp.height = (int) ((float)FlexScreen.getInstance().getScreenHeightWithoutStatusBar() * 2.8f / 4.0f);
            } else {
                // Tablets get half the screen in each direction.
                wmlp.width = FlexScreen.getInstance().getScreenWidth() / 2;
                wmlp.height = FlexScreen.getInstance().getScreenHeightWithoutStatusBar() / 2;
            }

            findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);
                        dismiss();
                    } catch (Exception e) {
                        Trace.e("ProductReviewOptionDialogB", e);
                    }
                }
            });

            // OK stays disabled until a row is tapped or a valid preselection is restored below.
            findViewById(R.id.ok).setEnabled(false);
            findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);
                        // The dialog closes either way, but the caller is told only when a
                        // callback, an item and a non-negative index are all present.
                        if(callback != null && selectedItem != null && selectedPos >= 0) {
                            GATracker.sendClickEvent("리뷰필터_클릭","옵션");
                            callback.onSelected(selectedItem, selectedPos);
                        }
                        ProductReviewOptionDialogB.this.dismiss();
                    } catch (Exception e) {
                        Trace.e("ProductReviewOptionDialogB", e);
                    }
                }
            });

            listView = (ListView)findViewById(R.id.list);
            // The index is stored before the adapter is built, so the adapter receives the initial
            // index.
            this.selectedPos = position;
            adapter = new ProductReviewOptionSelectAdapterB(context, this.selectedPos, new ProductReviewOptionSelectAdapterB.ReviewOptionCallback() {
                @Override
                public void onSelected(JSONObject item, int pos) {
                    try {
                        // Taps are ignored when no caller callback was given, so OK is not enabled
                        // by tapping in that case.
                        if (callback != null) {
                            selectedItem = item;
                            selectedPos = pos;
                            findViewById(R.id.ok).setEnabled(true);
                            ((TextView) findViewById(R.id.ok)).setTextColor(Color.parseColor("#111111"));
                            // Redraws the rows so they reflect the new pick.
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        Trace.e("ProductReviewOptionDialogB", e);
                    }
                }
            });
            adapter.setData(json, (LinearLayout)findViewById(R.id.header));
            listView.setAdapter(adapter);

            // Only a positive index restores a selection, so 0 or -1 leave OK disabled and
            // selectedItem null.
            if(this.selectedPos > 0) {
                JSONArray list = json.optJSONArray("list");
                if(list != null) {
                    // optJSONObject yields null for an out-of-range index; OK is then still
                    // enabled, but pressing it skips the callback because selectedItem is null.
                    selectedItem = list.optJSONObject(this.selectedPos);
                }
                listView.setSelection(this.selectedPos);

                findViewById(R.id.ok).setEnabled(true);
                ((TextView) findViewById(R.id.ok)).setTextColor(Color.parseColor("#111111"));
            }

            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any setup failure is only logged, so the dialog may show partly built.
            Trace.e(e);
        }
    }

}
