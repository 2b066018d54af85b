/*
 * Builds and binds a grid cell with four columns (eight on tablets) from a list array. Rows are
 * split between an always-visible container and a collapsible one under a show-more button.
 * updateListCell rebuilds every row on each bind; it gives each item its own click, which tracks
 * the item's index and opens its link, and then sets up the toggle. setHiddenView switches the
 * collapsible container and the button's label and icon. The static mFragmentUrl, shared by every
 * cell of this class, remembers the page URL seen at the last bind. This keeps the expanded state
 * while the page stays the same and collapses it when the page changes.
 */
package com.skplanet.renvadex.global.cell.pui;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.PuiUtil;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.fragment.MainNativeFragment;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.toucheffect.TouchEffectFrameLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

public class CellPuiGridList_ImgText_Col4 {
    /**
     * Shared by every cell of this class. It is emptied at creation, compared with the current
     * page URL during each bind, and then set to that URL at the end of the bind.
     */
    private static String mFragmentUrl;

    public static View createListCell(final Context context, JSONObject opt, final CellCreator.OnCellClickListener cellClickListener) {
        final View convertView = LayoutInflater.from(context).inflate(R.layout.cell_pui_grid_list_img_text_col4, null, false);
        // Clearing the URL and collapsing at creation makes a fresh cell start closed. The empty
        // string also differs from null and from any non-empty URL, so the first bind collapses
        // again.
        mFragmentUrl = "";
        setHiddenView(context, convertView, false);
        return convertView;
    }

    public static void updateListCell(final Context context, final JSONObject optRoot, final View convertView, int position) {
        // The design is applied from the root object, not from the items in its list.
        PuiUtil.setPuiDesignForCell(context, convertView, optRoot);

        // A list array is required. Without it optArray is null and length() throws.
        final JSONArray optArray = optRoot.optJSONArray("list");
        final int array_cnt = optArray.length();
        int column_cnt = 4;
        int innerLayoutId = R.layout.cell_pui_gridlist_imgtext_col4_item;
        // Tablets double the columns and use the wide item layout. colResId holds eight ids, so
        // both layouts fit.
        if (Mobile11stApplication.isTablet) {
            column_cnt = 8;
            innerLayoutId = R.layout.cell_pui_gridlist_imgtext_col4_item_wide;
        }

        float orgWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 90, context.getResources().getDisplayMetrics());
        float orgHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 64, context.getResources().getDisplayMetrics());
        // Each row is one column's width scaled by 64/90. On a 1080 px phone, 1080 / 4 = 270, and
        // 270 * 64 / 90 = 192 px. The two dp values share one density, so only their ratio counts.
        final int rowHeight = (int)(FlexScreen.getInstance().getScreenWidth() / column_cnt * orgHeight / orgWidth);

        // optInt gives 0 for a missing or zero dispMinCnt, and that case is treated as 100 visible
        // rows.
        final int displayRowCnt = optRoot.optInt("dispMinCnt") == 0 ? 100 : optRoot.optInt("dispMinCnt");
        int rowCnt = 0;

        ViewGroup displayView = (ViewGroup) convertView.findViewById(R.id.title_container);
        final ViewGroup hiddenView = (ViewGroup) convertView.findViewById(R.id.content_container);
        // A recycled view still holds the rows from its earlier bind. Clearing both containers
        // stops rows from piling up.
        displayView.removeAllViews();
        hiddenView.removeAllViews();

        // There is one row per column_cnt items. For example, 10 items in 4 columns give rows at i
        // = 0, 4 and 8, and the last row holds 2 items.
        for (int i = 0; i < array_cnt; i += column_cnt) {

            ViewGroup itemView = (ViewGroup)LayoutInflater.from(context).inflate(innerLayoutId, null);
            // The first displayRowCnt rows go to the visible container and the rest to the
            // collapsible one. With dispMinCnt 2 and three rows, the third row is hidden. The row
            // is added before its height is set because addView gives the row, inflated without a
            // parent, the layout params read on the next line.
            if (rowCnt < displayRowCnt)
                displayView.addView(itemView);
            else
                hiddenView.addView(itemView);

            itemView.getLayoutParams().height = rowHeight; // 셀 높이 설정
            rowCnt++;

            for (int arr_i = 0; arr_i < column_cnt; arr_i++) {
                // Columns past the end of the list are skipped, so a short last row leaves its
                // remaining column views as the layout inflated them.
                if (i + arr_i >= array_cnt)
                    break;

                final JSONObject curObj = optArray.optJSONObject(i + arr_i);

                // colResId maps a column position to a view id. The item layout must contain col0
                // through col(column_cnt - 1).
                TouchEffectFrameLayout tLayout = (TouchEffectFrameLayout)itemView.findViewById(colResId[arr_i]);
                tLayout.setVisibility(View.VISIBLE);

                NetworkImageView niv = (NetworkImageView) tLayout.findViewById(R.id.photo);
                niv.setDefaultImageResId(R.drawable.default_image);
                // The image address is passed through PreloadData.createImgUrl before loading,
                // rather than using imageUrl1 as given.
                niv.setImageUrl(PreloadData.getInstance().createImgUrl(curObj.optString("imageUrl1")), VolleyInstance.getInstance().getImageLoader());

                TextView tv = (TextView) tLayout.findViewById(R.id.text);
                tv.setText(curObj.optString("title1"));

                tLayout.tc.isEffectOn = true;

                // A final copy of the item's position in the list, for use in the listener. For
                // example, the row starting at 4, column 1, gives 5.
                final int subIndex = i + arr_i;
                tLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tracking runs outside the try, so only the link load is guarded.
                        GAOnClickListener.onClick(v, subIndex);
                        try {
                            HBComponentManager.getInstance().loadUri(curObj.optString("linkUrl1"));
                        } catch (Exception e) {
                            Trace.e("CellPuiGridList_ImgText_Col4", e);
                        }
                    }
                });
            }
        }

        View showMoreBtn = convertView.findViewById(R.id.show_more);

        // Collapses when the page URL differs from the one seen at the last bind. On the same
        // page, a section the user expanded stays open across rebinds. TextUtils.equals treats two
        // nulls as equal.
        if (!TextUtils.equals(mFragmentUrl, getCurrentUrl())) {
            setHiddenView(context, convertView, false);
        }
        mFragmentUrl = getCurrentUrl();


        // The button appears only when there are more items than the visible rows can hold. For
        // example, 10 items with 4 columns and dispMinCnt 2 give 10 > 8, so it shows; with 8 items
        // it stays GONE.
        if (array_cnt <= column_cnt * displayRowCnt) {
            showMoreBtn.setVisibility(View.GONE);
        } else {
            showMoreBtn.setVisibility(View.VISIBLE);
            showMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);
                        // The current visibility of this bind's collapsible container decides the
                        // direction, so each tap flips the section.
                        if (hiddenView.getVisibility() == View.VISIBLE) {
                            setHiddenView(context, convertView, false);
                        } else {
                            setHiddenView(context, convertView, true);
                        }
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
        }
    }

    /**
     * Only visibility and the button's label and icon change here. The rows stay in the container
     * either way, so toggling rebuilds nothing.
     */
    private static void setHiddenView(Context context, View convertView, boolean show) {
        View showMoreBtn = convertView.findViewById(R.id.show_more);
        View hiddenView = convertView.findViewById(R.id.content_container);
        TextView showMoreText = (TextView) showMoreBtn.findViewById(R.id.show_more_text);

        if (show) {
            hiddenView.setVisibility(View.VISIBLE);
            showMoreText.setText("닫기");
            showMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_close, 0);
        } else {
            hiddenView.setVisibility(View.GONE);
            showMoreText.setText(context.getString(R.string.more));
            showMoreText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_more_open, 0);
        }
    }

    /**
     * The eight ids cover the tablet's eight columns; the phone layout uses the first four.
     */
    private final static int[] colResId = {R.id.col0, R.id.col1, R.id.col2, R.id.col3, R.id.col4, R.id.col5, R.id.col6, R.id.col7};

    /**
     * Returns null when there is no Intro instance, no current fragment or no status. It also
     * returns null when the lookup throws, for example when the current fragment is not a
     * MainNativeFragment.
     */
    public static String getCurrentUrl() {
        String url = null;
        try {
            if (Intro.instance != null) {
                MainNativeFragment currentFragment = (MainNativeFragment)Intro.instance.getCurrentMainFragment();
                if (currentFragment != null && currentFragment.getStatus() != null)
                    url = currentFragment.getStatus().curUrl;
            }
        } catch (Exception e) {
            Trace.e("CellPuiGridList_ImgText_Col4", e);
        }
        return url;
    }
}
