/*
 * Builds up to two rows of product cells, 2 or 3 per row, and appends each row to convertView,
 * which must be a LinearLayout. Any other column size leaves convertView untouched. Each cell
 * shows its image or an adult-certification placeholder, a title that falls back to the catalog
 * name, optional sub-info, price texts and a link tag with the shared click listener. Slots past
 * the end of the list stay invisible.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellRecommendModuleB;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.util.Trace;

public class ProductCommonList {

    /**
     * JSON keys read from each item; preTitleStr is an empty prefix.
     */
    private static String JSONProductStr = "prdNm";
    private static String JSONCatalogStr = "ctlgNm";
    private static String JSONCalalogInfoStr = "ctlgAttrInfo";
    private static String JSONImgStr = "imgPath";
    private static String JSONPriceStr = "finalDscPrc";
    private static String JSONLinkStr = "linkUrl";
    private static String preTitleStr = "";

    public static void productCommonList(Context context, View convertView, JSONArray list, int columnSize, int isCalalog, View.OnClickListener onclick) {

        if(columnSize == 2 || columnSize == 3) {
            try {
                // Three slots exist; with two columns only the first two are used.
                final int[] resId = new int[]{R.id.product_layout1, R.id.product_layout2, R.id.product_layout3};

                // i is the index of the first item in each row.
                for (int i = 0; i < list.length(); i += columnSize) {
                    // Caps output at two rows: with 3 columns, i = 0 and 3 pass and i = 6 fails,
                    // so 10 items show 6 cells.
                    if (i < columnSize * 2) {
                        View layout;
                        int titleWidth;
                        if (columnSize == 2) {
                            layout = LayoutInflater.from(context).inflate(R.layout.product_common_list, null, false);
                            // Wrap width is 152 dp for two columns and 100 dp for three, converted
                            // to pixels; at density 3, 152 dp is 456 px.
                            titleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 152, context.getResources().getDisplayMetrics());
                        } else {
                            layout = LayoutInflater.from(context).inflate(R.layout.product_common_list_2, null, false);
                            titleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, context.getResources().getDisplayMetrics());
                        }
                        for (int j = 0; j < columnSize; j++) {
                            View v = layout.findViewById(resId[j]);
                            // Empty trailing slots become INVISIBLE rather than GONE, so they keep
                            // their space and the other cells stay the same width.
                            if((i+j) < list.length()) {
                                final JSONObject o = list.optJSONObject(i+j);
                                // When isShow19Icon is true, the image is swapped for cert_img.
                                if(ProductCellRecommendModuleB.isShow19Icon(o)) {
                                    v.findViewById(R.id.image_view).setVisibility(View.GONE);
                                    v.findViewById(R.id.cert_img).setVisibility(View.VISIBLE);
                                } else {
                                    v.findViewById(R.id.image_view).setVisibility(View.VISIBLE);
                                    v.findViewById(R.id.cert_img).setVisibility(View.GONE);
                                }

                                NetworkImageView imageView = (NetworkImageView) v.findViewById(R.id.image_view);
                                if(imageView != null) {
                                    imageView.setDefaultImageResId(R.drawable.default_image);
                                    imageView.setImageUrl(o.optString(JSONImgStr, ""), VolleyInstance.getInstance().getImageLoader());
                                }

                                TextView titleText = (TextView) v.findViewById(R.id.title_text);
                                if(titleText != null) {
                                    // Product name comes first, then catalog name; if both are
                                    // empty, the title keeps the layout's own text.
                                    if(!"".equals(o.optString(JSONProductStr))) {
                                        titleText.setText(preTitleStr+o.optString(JSONProductStr));
                                    } else if(!"".equals(o.optString(JSONCatalogStr))) {
                                        titleText.setText(preTitleStr+o.optString(JSONCatalogStr));
                                    }
                                    HBLayoutUtil.applyNewLineCharacter(titleText, titleWidth);
                                }

                                TextView titleSubText = (TextView) v.findViewById(R.id.title_sub_text);
                                // Sub-info is shown only when ctlgAttrInfo is present; otherwise
                                // the view keeps its layout visibility.
                                if(titleSubText != null && !"".equals(o.optString(JSONCalalogInfoStr))) {
                                    titleSubText.setText(o.optString(JSONCalalogInfoStr));
                                    titleSubText.setVisibility(View.VISIBLE);
                                    HBLayoutUtil.applyNewLineCharacter(titleSubText, titleWidth);
                                }

                                // isCalalog 1 only shows the catalog icon; this code never hides
                                // it.
                                if(isCalalog == 1 && v.findViewById(R.id.catalog_icon) != null) {
                                    v.findViewById(R.id.catalog_icon).setVisibility(View.VISIBLE);
                                }

                                TextView priceText = (TextView) v.findViewById(R.id.price_text);
                                if(priceText != null) {
                                    priceText.setText(o.optString(JSONPriceStr, ""));
                                }

                                TextView priceWon = (TextView) v.findViewById(R.id.price_won_text);
                                if(priceWon != null) {
                                    priceWon.setText(o.optString("unitTxt", "원") + o.optString("optPrcText"));
                                }

                                // JSONLinkStr is "linkUrl", so getString is used. A missing or
                                // empty linkUrl falls back to a link built from prdNo.
                                if(!"".equals(o.optString(JSONLinkStr))) {
                                    v.findViewById(R.id.hb_try_root_view).setTag(o.getString(JSONLinkStr));
                                } else {
                                    String url = "app://goproduct/"+URLEncoder.encode("http://"+Defines.getDomain()+"/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo="+o.optString("prdNo", ""), "utf-8");
                                    v.findViewById(R.id.hb_try_root_view).setTag(url);
                                }

                                // Every cell shares one listener, which tells cells apart by the
                                // tag set above.
                                v.findViewById(R.id.hb_try_root_view).setOnClickListener(onclick);

                                v.setVisibility(View.VISIBLE);
                            } else {
                                v.setVisibility(View.INVISIBLE);
                            }
                        }
                        ((LinearLayout) convertView).addView(layout);
                    }
                }
            }catch (Exception e){
                // An exception stops all remaining rows, but rows already added to convertView
                // stay.
                Trace.e("ProductCommonList", e);
            }
        }
    }
}
