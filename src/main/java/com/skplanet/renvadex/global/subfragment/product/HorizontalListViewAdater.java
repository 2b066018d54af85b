/*
 * Drives a horizontal strip of product cells from a JSONArray, optionally followed by one extra
 * "more" cell at the end. When moreState is nonzero, getCount adds one slot, and getItemViewType
 * gives type 0 only to the position equal to the array length. getView then inflates and labels
 * the more cell, or binds a product cell: image or adult-certification placeholder, deal badge,
 * title, price texts and a link tag. Impression tracking writes flags back into each item's
 * JSONObject, so the array is shared state that keeps each impression from being sent twice.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.util.Trace;

public class HorizontalListViewAdater extends BaseAdapter {
    private Context mContext;
    private JSONArray mListItem;
    /**
     * Default product cell layout; the five-argument constructor replaces it only with a positive
     * id.
     */
    private int productLayoutId = R.layout.horizontal_list_view_adater;
    private String JSONTitleStr = "prdNm";
    private String JSONImgStr= "imgUrl";
    private String JSONPriceStr = "finalDscPrc";
    private String JSONLinkStr = "";
    /**
     * Prefix put before every title; empty here, so titles show unchanged.
     */
    private String preTitleStr = "";
    /**
     * 0 means no trailing cell; 1, 2 and 3 pick the label text; any other nonzero value still adds
     * the cell but leaves the label from the layout.
     */
    private int moreState;
    /**
     * Becomes the tag of the trailing more cell, the same way product cells carry their link in
     * the tag.
     */
    private String more;

    public HorizontalListViewAdater(Context c, JSONArray o, int moreState, String more) {
        mContext = c;
        mListItem = o;
        this.moreState = moreState;
        this.more = more;
    }
    
    public HorizontalListViewAdater(Context c, JSONArray o, int moreState, String more, int productLayoutId) {
        mContext = c;
        mListItem = o;
        this.moreState = moreState;
        this.more = more;
        // Zero or negative ids keep the default layout.
        if(productLayoutId > 0) {
            this.productLayoutId = productLayoutId;
        }
    }

    @Override
    public int getCount() {
        int count = 0;
        // For example, 5 items with moreState 1 give 6 rows, the last being the more cell; a null
        // list gives 0 in both branches.
        if(moreState != 0) {
            if(mListItem != null) {
                count = mListItem.length()+1;
            }
        } else {
            if(mListItem != null) count = mListItem.length();
        }

        return count;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the list recycle the more cell and product cells in separate pools, so
        // convertView always matches the layout expected for its type.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // With moreState 0, getCount never reaches position == length, so every row is type 1.
        return mListItem.length() == position ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            int type = getItemViewType(position);
            if(type == 0) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.horizontal_list_view_adater_2, null, false);
                }
                // Labels are set on every bind because a recycled more cell keeps whatever text it
                // had before.
                if(moreState == 1) {
                    ((TextView) convertView.findViewById(R.id.more_textview)).setText("전체보기");
                } else if(moreState == 2) {
                    ((TextView) convertView.findViewById(R.id.more_textview)).setText("카테고리상품\n더보기");
                } else if(moreState == 3) {
                    ((TextView) convertView.findViewById(R.id.more_textview)).setText("BEST상품\n더보기");
                }
                
                // The tag is set on every bind, so a recycled more cell always carries the current
                // more value.
                convertView.setTag(more);
            } else {
                if (convertView == null) {
                    // The default placeholder is set only at inflation; recycled views keep it.
                    convertView = LayoutInflater.from(mContext).inflate(productLayoutId, null, false);
                    ((NetworkImageView) convertView.findViewById(R.id.image_view)).setDefaultImageResId(R.drawable.default_image);
                }
                
                JSONObject o = mListItem.optJSONObject(position);

                // An item is flagged when minorSelCnYn equals "N", ignoring case.
                boolean is19NoDisp = false;
                //19미조회 상품 체크
                if(o.has("minorSelCnYn") && o.optString("minorSelCnYn").equalsIgnoreCase("N")) {
                    is19NoDisp = true;
                }

                // A flagged item shows its real image only when the user is logged in and the
                // TMALL_STATIC cookie equals "Y"; failing either check swaps in cert_img.
                if((is19NoDisp == true && !Auth.getInstance().isLogin()) ||
                        (is19NoDisp == true && !"Y".equals(Auth.getInstance().getCookieValue("TMALL_STATIC")))) {
                    // Both visibilities are set in both branches, so a recycled row never keeps
                    // the previous item's state.
                    convertView.findViewById(R.id.image_view).setVisibility(View.GONE);
                    convertView.findViewById(R.id.cert_img).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.image_view).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.cert_img).setVisibility(View.GONE);
                }

                NetworkImageView imageView = (NetworkImageView) convertView.findViewById(R.id.image_view);
                if(imageView != null) {
                    // The URL is loaded even when the image is hidden; a missing imgUrl passes an
                    // empty string.
                    imageView.setImageUrl(o.optString(JSONImgStr, ""), VolleyInstance.getInstance().getImageLoader());
                }

                if("Y".equalsIgnoreCase(o.optString("dealPrdYn"))) {
                    convertView.findViewById(R.id.timedeal).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.timedeal).setVisibility(View.GONE);
                }

                TextView titleText = (TextView) convertView.findViewById(R.id.title_text);
                if(titleText != null) {
                    titleText.setText(preTitleStr+o.optString(JSONTitleStr, ""));
                    // Wraps the title to the layout-param width minus one pixel, so the layout
                    // must give title_text a fixed width.
                    HBLayoutUtil.applyNewLineCharacter(titleText, titleText.getLayoutParams().width-1);
                }

                TextView priceText = (TextView) convertView.findViewById(R.id.price_text);
                if(priceText != null) {
                    priceText.setText(o.optString(JSONPriceStr, ""));
                }

                TextView priceWon = (TextView) convertView.findViewById(R.id.price_won_text);
                if(priceWon != null) {
                    // The unit defaults to "원" when unitTxt is absent, and optPrcText is appended;
                    // for example, a missing unitTxt and an optPrcText of "~" give "원~".
                    priceWon.setText(o.optString("unitTxt", "원") + o.optString("optPrcText"));
                }

                TextView uniPrice = (TextView) convertView.findViewById(R.id.unitprc_text);
                if(uniPrice != null) {
                    // An empty or missing unitPrc hides the row, so recycled views don't show a
                    // stale unit price.
                    if(o.optString("unitPrc").length() > 0) {
                        uniPrice.setVisibility(View.VISIBLE);
                        uniPrice.setText(o.optString("unitPrc"));
                    } else {
                        uniPrice.setVisibility(View.GONE);
                    }
                }

                if(!"".equals(JSONLinkStr)) {
                    convertView.setTag(o.getString(JSONLinkStr));
                } else {
                    String url = "app://goproduct/"+URLEncoder.encode("http://"+Defines.getDomain()+"/MW/api/app/renvadex/product/getProductDetail.tmall?prdNo="+o.optString("prdNo", ""), "utf-8");
                    convertView.setTag(url);
                }
                                
                JSONArray adDispTrcUrlList = o.optJSONArray("adDispTrcUrlList");
                // The flag lives on the JSONObject inside mListItem, so scrolling back or
                // rebinding a recycled row does not resend the ad impression URLs.
                if(adDispTrcUrlList != null && adDispTrcUrlList.length() > 0 && !o.optBoolean("AD_DISP_TRC_IMPRESSED", false)) {
                    o.put("AD_DISP_TRC_IMPRESSED", true);

                    AccessLogger.getInstance().sendUrlLog(mContext, adDispTrcUrlList);

                }
                // The same once-only rule applies to the Log20 display event, which carries this
                // row's position.
                if(o.has("logData") && !o.optBoolean("DISP_TRC_IMPRESSED", false)) {
                    o.put("DISP_TRC_IMPRESSED", true);

                    Log20Tracker.sendEvent(new Log20(o, -1, position, true));
                }

            }
        } catch (Exception e) {
            // Any failure is only logged; the view is returned possibly half-bound.
            Trace.e("HorizontalListViewAdater", e);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // opt returns null for the more cell's position, which lies past the end of the array.
        return mListItem.opt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
