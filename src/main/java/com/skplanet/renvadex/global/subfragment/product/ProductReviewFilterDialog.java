/*
 * Shows a titleless dialog that lists filter options through ProductReviewFilterAdatper, then
 * hands the chosen option and the caller's tag back through Callback before closing. The list type
 * given to the constructor picks the title text. It is also passed on to the adapter, which uses
 * it to choose the array and the row style.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductReviewFilterDialog extends Dialog {

    /**
     * Type values shared with the adapter, which compares its filterType against them; callers
     * pass one as list_type.
     */
    public static int LIST_TYPE_VIEW_FILTER = 0;
    public static int LIST_TYPE_PNT_FILTER = 1;
    public static int LIST_TYPE_QNA_KIND_FILTER = 2;
    public static int LIST_TYPE_THEME_FILTER = 3;


    private ListView listView;
    private ProductReviewFilterAdatper adapter;
    private ProductReviewFilterDialog.Callback callback;
    /**
     * Caller value returned unchanged with each selection, so one callback can tell which dialog
     * answered.
     */
    private Object tag;

    public ProductReviewFilterDialog(Context context, JSONObject data, Object tag, int list_type, ProductReviewFilterDialog.Callback callback){
        super(context);
        this.callback = callback;
        this.tag = tag;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        setContentView(R.layout.product_review_filter_dialog);
        setCancelable(true);

        // Any value other than the view, PNT and theme types falls through to the last title.
        if( list_type == LIST_TYPE_VIEW_FILTER ){
            ((TextView) this.findViewById(R.id.title)).setText("리뷰");
        }else if( list_type == LIST_TYPE_PNT_FILTER ){
            ((TextView) this.findViewById(R.id.title)).setText("평점");
        }else if( list_type == LIST_TYPE_THEME_FILTER ){
            ((TextView) this.findViewById(R.id.title)).setText("주제");
        }else {
            ((TextView) this.findViewById(R.id.title)).setText("문의유형");
        }

        this.findViewById(R.id.close_touch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                try {
                    ProductReviewFilterDialog.this.dismiss();
                } catch (Exception e) {
                    Trace.e("ProductReviewFilterDialog", e);
                }
            }
        });

        this.listView = (ListView) this.findViewById(R.id.list);
        this.adapter = new ProductReviewFilterAdatper(context, new ProductReviewFilterAdatper.Callback() {
            @Override
            public void onSelected(JSONObject data) {
                try {
                    // The dialog closes after a selection even when no callback was given.
                    if( ProductReviewFilterDialog.this.callback != null ){
                        ProductReviewFilterDialog.this.callback.onSelected(data, ProductReviewFilterDialog.this.tag);
                    }
                    ProductReviewFilterDialog.this.dismiss();
                } catch (Exception e) {
                    Trace.e("ProductReviewFilterDialog", e);
                }
            }
        });
        // Data is set before the adapter is attached, so the list's first layout already sees the
        // rows.
        this.adapter.setData(data, list_type);
        this.listView.setAdapter(this.adapter);
    }

    public interface Callback{
        void onSelected(JSONObject data, Object tag);
    }


}
