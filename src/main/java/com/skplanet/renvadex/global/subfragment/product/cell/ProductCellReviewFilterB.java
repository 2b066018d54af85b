/*
 * Builds and refreshes a product-page review-filter cell from a JSON object held in a
 * CellCreator.CellHolder. The cell has two sort links, an option list layer and grids of
 * review-type, rating and theme filter chips. createListCell inflates the view, sets the holder as
 * its tag and wires the open/close toggles and chip rows. updateListCell then re-reads the
 * holder's JSON to refresh counts, labels, highlights and per-chip click handlers. A tap only ever
 * fetches data itself for the full option list; otherwise it stores the chosen API URL in
 * holder.extraString1 and reports an event code (57, 74 or 8) to the OnCellClickListener. Three
 * static fields carry state shared by every cell of this type, and updates rely on the child views
 * that the create pass built.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductReviewOptionDialogB;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.view.InScrollView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * Holds only static methods and static state, so every cell built by this class reads and writes
 * the same three fields below.
 */
public class ProductCellReviewFilterB {
    /**
     * Index of the chosen option in the option filter list, shared across all cells of this type.
     * createListCell resets it to 0, an option-item tap or the search dialog callback sets it, and
     * updateReviewFilter reads it to pick the highlighted row and the label text.
     */
    private static int OPTION_SELECTED_POS = 0;
    /**
     * Set by setFilterSelector when any selected chip is a real choice, meaning anything other
     * than a leading "전체" item. updateFilterList resets it before each pass and reads it
     * afterwards to choose the header colour and text.
     */
    private static boolean isFilterChanged = false;
    /**
     * Accumulates ", name" for each selected non-default chip during one updateFilterList pass.
     * For example, it becomes ", A, B" when A and B are selected, and the leading separator is
     * stripped when it is shown.
     */
    private static String filterSelectedName = "";

    /**
     * Inflates a new cell and binds it to `o`, the filter JSON, with `product` kept as
     * holder.productData. The holder goes into the view tag, where updateListCell and the sort
     * links read it back. Only structure and toggles are built here, so callers are expected to
     * call updateListCell afterwards to fill in texts, selection states and chip click handlers.
     */
    public static View createListCell(Context context, final JSONObject product, Object o, CellCreator.OnCellClickListener cellClickListener) {

        final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_review_filter_b, null);

        // The holder carries both JSON objects. holder.data drives layout and labels.
        // holder.productData is where the fetched full option filter is cached under
        // REVIEW_OPTION_FILTER for the search dialog.
        CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject) o, 0, 0, 0, 0, 0);
        holder.productData = product;
        convertView.setTag(holder);

        // A freshly created cell starts with the first option ("all options") selected. This also
        // resets the choice for any other cell sharing the static field.
        OPTION_SELECTED_POS = 0;

        try {
            createReviewFilter(holder, convertView, cellClickListener);

            // The chip grids are built only when at least one of the theme, review-type or rating
            // filters has dispYn "Y". This is the same test createReviewFilter uses to show the
            // filter toggle.
            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                   || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                   || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                createFilterList(context, holder, convertView, cellClickListener);
            }
        } catch (Exception e) {
            // Any failure while building, such as a missing nested object that causes a null
            // dereference, is logged and the partly built view is still returned.
            Trace.e("ProductCellReviewFilterB", e);
        }

        return convertView;
    }

    /**
     * Rebinds an existing cell to new data and position, then refreshes its texts and selection
     * states. The view must have been produced by createListCell, because its tag is cast to
     * CellHolder and the chip rows filled here must already exist.
     */
    public static void updateListCell(Context context, JSONObject product, Object o, View convertView, int position, CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();

        // The holder object is reused, so every listener that captured it or reads it from a view
        // tag sees this new data on its next tap.
        holder.data = (JSONObject) o;
        holder.position = position;

        try {
            updateReviewFilter(holder, convertView, cellClickListener);

            // Uses the same display condition as createListCell. When no filter group is shown,
            // the chip rows are left untouched and the filter header text is not refreshed.
            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                    || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                    || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                updateFilterList(context, holder, convertView, cellClickListener);
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilterB", e);
        }
    }

    /**
     * Toggles the option list layer under rlReviewOption, using the tapped view's tag as state: 0
     * means closed and 1 means open. Opening first closes the filter-chip panel, so at most one of
     * the two panels is open and highlighted at a time. The option rows are inflated only on the
     * first open of this view, from holder.data's optionFilter. The caller may have just replaced
     * that object with the full list fetched from listUrl.
     */
    private static void createReviewOptionLayer(final CellCreator.CellHolder holder, final View convertView, View v, boolean optionView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // The tag is always an Integer here, because createReviewFilter sets 0 before
            // attaching the click listener that leads here.
            int isView = (Integer) v.getTag();

            // Resets the filter-chip toggle to closed (tag 0, panel hidden, closed arrow, not
            // selected), so its next tap opens it again instead of closing an already hidden
            // panel.
            convertView.findViewById(R.id.rlReviewFilter).setTag(0);
            convertView.findViewById(R.id.rlReviewAllFilter).setVisibility(View.GONE);
            convertView.findViewById(R.id.ivReviewFilterArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img);

            convertView.findViewById(R.id.rlReviewFilter).setSelected(false);
            convertView.findViewById(R.id.rlReviewOption).setSelected((isView == 0));

            if (isView == 0) {
                GATracker.sendClickEvent("리뷰필터_오픈","옵션");

                v.setTag(1);
                convertView.findViewById(R.id.ivReviewOptionArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_2);

                // optionView is true whenever this method is reachable, because the rlReviewOption
                // listener is only installed when the option filter is shown.
                convertView.findViewById(R.id.rlReviewOptionList).setVisibility(optionView ? View.VISIBLE : View.GONE);
                LinearLayout llOptionList = (LinearLayout)convertView.findViewById(R.id.llReviewOptionList);
                // The rows are built only when the list is empty, so reopening the layer reuses
                // existing rows. A list fetched after the first open does not replace rows that
                // were already added.
                if ( llOptionList.getChildCount() <= 0 ) {
                    JSONObject optionFilter = holder.data.optJSONObject("optionFilter");
                    if (optionFilter != null) {
                        JSONArray jsonArray = optionFilter.optJSONArray("list");

                        if ( jsonArray != null) {
                            InScrollView scrollView = (InScrollView) convertView.findViewById(R.id.scrollView);
                            // With more than six options, the scroll view is fixed at 204dp
                            // (converted to pixels using the display density) and is allowed to
                            // scroll and take touch events. Six or fewer options keep the layout
                            // height and pass touches on to the outer list.
                            if ( jsonArray.length() > 6) {
                                scrollView.setVerticalScrollBarEnabled(true);
                                scrollView.setInterceptTouchEventEnabled(true);
                                convertView.findViewById(R.id.scrollView).getLayoutParams().height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 204, v.getContext().getResources().getDisplayMetrics());
                            } else {
                                scrollView.setVerticalScrollBarEnabled(false);
                                scrollView.setInterceptTouchEventEnabled(false);
                            }

                            for (int i = 0; i < jsonArray.length(); ++i) {
                                JSONObject jsonData = jsonArray.optJSONObject(i);
                                // Writes each item's own index into its JSON so the row's click
                                // handler can recover its position from the view tag. This mutates
                                // the shared optionFilter list.
                                jsonData.put("OPTION_LIST_POS", i);

                                View itemView = LayoutInflater.from(v.getContext()).inflate(R.layout.product_cell_review_filter_b_2, null);
                                ((TextView) itemView.findViewById(R.id.tvTitle)).setText(jsonData.optString("name"));
                                // Only the first row starts selected. updateReviewFilter later
                                // moves the selection to OPTION_SELECTED_POS.
                                if ( i == 0 ) {
                                    itemView.setSelected(true);
                                }
                                else {
                                    itemView.setSelected(false);
                                }

                                // The tapped row's JSON is kept in its tag and supplies both the
                                // apiUrl and the stored position when clicked.
                                itemView.findViewById(R.id.option_filter_item).setTag(jsonData);
                                itemView.findViewById(R.id.option_filter_item).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        try {
                                            GATracker.sendClickEvent("리뷰필터_클릭","옵션");

                                            GAOnClickListener.onClick(v);

                                            JSONObject data = (JSONObject) v.getTag();
                                            holder.extraString1 = data.optString("apiUrl");
                                            // Remembers the chosen row so the next
                                            // updateReviewFilter pass highlights it and the search
                                            // dialog opens on it.
                                            OPTION_SELECTED_POS = data.optInt("OPTION_LIST_POS");

                                            // Event code 57 reports an option choice. The listener
                                            // is expected to load the reviews from
                                            // holder.extraString1.
                                            cellClickListener.onClick(holder, 57, 0);
                                        } catch (Exception e) {
                                            Trace.e("ProductCellReviewFilterB", e);
                                        }
                                    }
                                });

                                llOptionList.addView(itemView);
                            }
                        }
                    }
                }

                // The open and close paths log different Log20 events for the same view.
                GAOnClickListener.onClick(v, new Log20("click.review.open_filter"));
            } else {
                // Closing only hides the layer and resets the arrow. The rows are kept for the
                // next open.
                v.setTag(0);
                convertView.findViewById(R.id.rlReviewOptionList).setVisibility(View.GONE);
                convertView.findViewById(R.id.ivReviewOptionArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img);

                GAOnClickListener.onClick(v, new Log20("click.review.close_filter"));
            }
        } catch ( Exception e ) {
            Trace.e(e);
        }
    }

    /**
     * Runs once per created cell. It sets the visibility of the sort area, the option toggle and
     * the filter toggle, and installs the listeners that do not depend on later data: the
     * search-help alert, the option search dialog and the two panel toggles. The whole
     * rlReviewSort bar is hidden only when neither the option filter nor any chip filter group has
     * dispYn "Y".
     */
    private static void createReviewFilter(final CellCreator.CellHolder holder, final View convertView, final CellCreator.OnCellClickListener cellClickListener) {
        try {

        /////////////////////////////////////////
        // 사용자 컨텐츠 리뷰 정렬
        ////////////////////////////////////////
            View rlReviewListSortArea = convertView.findViewById(R.id.rlReviewListSortArea);
            if (holder.data.has("sort") && "Y".equals(holder.data.optJSONObject("sort").optString("dispYn"))) {
                rlReviewListSortArea.setVisibility(View.VISIBLE);
            } else {
                rlReviewListSortArea.setVisibility(View.GONE);
            }

            boolean optionFlag = false;
            boolean filterFlag = false;

            // optJSONObject returns null for a missing key, so a missing optionFilter simply
            // leaves the option toggle off.
            JSONObject optionFilter = holder.data.optJSONObject("optionFilter");
            if ( optionFilter != null && "Y".equals(optionFilter.optString("dispYn"))) {
                optionFlag = true;
            }

            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                    || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                    || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                filterFlag = true;
            }

            // Shows a static help alert about searching by option name, attached to the
            // application's Intro instance rather than to this view's context.
            convertView.findViewById(R.id.ivReviewSearchInformation).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);

                        AlertUtil alantUtil = new AlertUtil(Intro.instance, "옵션이 너무 많은 경우 원하는 상품 키워드를 적으면 빠르게 검색할 수 있어요. 예를 들어 티셔츠, 원피스 등 판매 상품군이 다양한 경우 내가 찾고 싶은 상품군만 입력하여 찾으면 편리합니다.");
                        alantUtil.setCancelable(true);
                        alantUtil.setTitle("옵션명 검색 안내");
                        alantUtil.show(Intro.instance);
                    } catch ( Exception ex) {
                        Trace.e(ex);
                    }
                }
            });


            // Opens the option search dialog only after the full option filter has been cached in
            // productData. That happens only when the listUrl fetch in the option toggle succeeds,
            // so before that a tap on the search icon does nothing.
            convertView.findViewById(R.id.ivReviewSearch).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        GAOnClickListener.onClick(v);

                        JSONObject reviewOptionFilter = holder.productData.optJSONObject("REVIEW_OPTION_FILTER");
                        if ( reviewOptionFilter != null ) {
                            // The dialog receives the current OPTION_SELECTED_POS as its initial
                            // selection. Its callback stores the new position and reports event
                            // 57, the same way a direct row tap does.
                            ProductReviewOptionDialogB dlg = new ProductReviewOptionDialogB(Intro.instance, reviewOptionFilter, OPTION_SELECTED_POS, new ProductReviewOptionDialogB.ReviewOptionCallback() {
                                @Override
                                public void onSelected(JSONObject data, int selectedPos) {
                                    try {
                                        holder.extraString1 = data.optString("apiUrl");
                                        OPTION_SELECTED_POS = selectedPos;
                                        cellClickListener.onClick(holder, 57, 0);
                                    } catch (Exception e) {
                                        Trace.e("ProductCellReviewFilterB", e);
                                    }
                                }
                            });
                            dlg.setCancelable(true);
                            dlg.show();
                        }
                    } catch ( Exception ex) {
                        Trace.e(ex);
                    }
                }
            });

            if ( !optionFlag && !filterFlag ) {
                convertView.findViewById(R.id.rlReviewSort).setVisibility(View.GONE);
            } else {
                // Copied into final locals so the anonymous listeners below can capture them.
                final boolean optionView = optionFlag;
                final boolean filterView = filterFlag;
                convertView.findViewById(R.id.rlReviewSort).setVisibility(View.VISIBLE);

                if (optionFlag) {
                    convertView.findViewById(R.id.rlReviewOption).setVisibility(View.VISIBLE);
                    // Tag 0 marks the option layer as closed. createReviewOptionLayer flips it
                    // between 0 and 1.
                    convertView.findViewById(R.id.rlReviewOption).setTag(0);

                    convertView.findViewById(R.id.rlReviewOption).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            try {
                                // IS_REQ_LIST_URL is set to true only on an optionFilter that came
                                // back from the listUrl fetch. Once it is stored in holder.data,
                                // later taps open the layer without another request.
                                if ( holder.data.optJSONObject("optionFilter").optBoolean("IS_REQ_LIST_URL",false) ) {
                                    createReviewOptionLayer(holder, convertView, v, optionView, cellClickListener);
                                }
                                else {
                                    // Load the full option list once before opening the layer
                                    if ( (holder.data.optJSONObject("optionFilter").has("listUrl") && StringUtils.isNotEmpty(holder.data.optJSONObject("optionFilter").optString("listUrl"))) ) {
                                        // The request goes through Volley's shared queue, and the
                                        // layer is opened from its callbacks. The layer therefore
                                        // appears only after the response or error arrives.
                                        String url = holder.data.optJSONObject("optionFilter").optString("listUrl");

                                        StringRequestWithCookie jsonObjRequest = new StringRequestWithCookie(v.getContext(), url, "UTF-8",
                                                new Response.Listener<String>() {
                                                    @Override
                                                    public void onResponse(String response) {
                                                        try {
                                                            JSONObject json = new JSONObject(response);
                                                            JSONObject optionFilter = json.optJSONObject("optionFilter");
                                                            if ( optionFilter != null ) {
                                                                // Marks the fetched object so the check above skips
                                                                // the fetch next time, then stores the same object
                                                                // for both the dialog (productData) and the layer
                                                                // (holder.data).
                                                                optionFilter.put("IS_REQ_LIST_URL", true);
                                                                holder.productData.put("REVIEW_OPTION_FILTER", optionFilter);
                                                                holder.data.put("optionFilter", optionFilter);
                                                            }

                                                            // The layer opens even when the response has no
                                                            // optionFilter, in which case the list from the
                                                            // original data is used.
                                                            createReviewOptionLayer(holder, convertView, v, optionView, cellClickListener);
                                                        } catch (Exception e) {
                                                            Trace.e("ProductCellReviewFilterB",e);
                                                            // A response that cannot be parsed still opens the
                                                            // layer with the existing data, so a tap always
                                                            // produces a toggle.
                                                            createReviewOptionLayer(holder, convertView, v, optionView, cellClickListener);
                                                        }
                                                    }
                                                },
                                                new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError error) {
                                                        try {
                                                            // Network errors fall back to opening the layer with
                                                            // whatever option list holder.data already holds.
                                                            createReviewOptionLayer(holder, convertView, v, optionView, cellClickListener);
                                                        } catch (Exception e) {
                                                            Trace.e("ProductCellReviewFilterB",e);
                                                        }
                                                    }
                                                });

                                        VolleyInstance.getInstance().getRequestQueue().add(jsonObjRequest);
                                    } else {
                                        // With no listUrl there is nothing to fetch, so the layer
                                        // is built from the embedded list.
                                        createReviewOptionLayer(holder, convertView, v, optionView, cellClickListener);
                                    }
                                }
                            } catch (Exception e) {
                                Trace.e(e);
                            }
                        }
                    });
                } else {
                    convertView.findViewById(R.id.rlReviewOption).setVisibility(View.GONE);
                }

                if (filterFlag) {
                    convertView.findViewById(R.id.rlReviewFilter).setVisibility(View.VISIBLE);
                    // Tag 0 marks the filter-chip panel as closed. Its listener flips the tag
                    // between 0 and 1.
                    convertView.findViewById(R.id.rlReviewFilter).setTag(0);
                    convertView.findViewById(R.id.rlReviewFilter).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int isView = (Integer) v.getTag();
                                // Opening or closing the chip panel always closes the option layer
                                // and resets its tag to 0, mirroring what createReviewOptionLayer
                                // does to this panel.
                                convertView.findViewById(R.id.rlReviewOptionList).setVisibility(View.GONE);
                                convertView.findViewById(R.id.rlReviewOption).setTag(0);
                                convertView.findViewById(R.id.ivReviewOptionArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img);

                                convertView.findViewById(R.id.rlReviewFilter).setSelected((isView == 0));
                                convertView.findViewById(R.id.rlReviewOption).setSelected(false);

                                if (isView == 0) {
                                    GATracker.sendClickEvent("리뷰필터_오픈","사진유무,별점,키워드");

                                    v.setTag(1);
                                    convertView.findViewById(R.id.ivReviewFilterArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_2);
                                    // filterView is always true inside this listener, since it is
                                    // only attached when filterFlag is set.
                                    convertView.findViewById(R.id.rlReviewAllFilter).setVisibility(filterView ? View.VISIBLE : View.GONE);

                                    GAOnClickListener.onClick(v, new Log20("click.review.open_filter"));
                                } else {
                                    v.setTag(0);
                                    convertView.findViewById(R.id.ivReviewFilterArrow).setBackgroundResource(R.drawable.product_cell_review_filter_b_img);
                                    convertView.findViewById(R.id.rlReviewAllFilter).setVisibility(View.GONE);

                                    GAOnClickListener.onClick(v, new Log20("click.review.close_filter"));
                                }
                            } catch ( Exception e ) {
                                Trace.e(e);
                            }
                        }
                    });
                } else {
                    // The chip panel toggle is hidden when no chip group is displayed, even if the
                    // option filter is shown.
                    convertView.findViewById(R.id.rlReviewFilter).setVisibility(View.GONE);
                }
            }
        } catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB",e);
        }
    }

    /**
     * Builds the three chip groups (review type, rating, theme) in that fixed order. Each group
     * whose dispYn is "Y" is shown with its title, defaulting to 종류, 평점 or 주제, and gets its rows
     * from createFilterSelector. A spacer under a group is shown only if a later group in the
     * order is also displayed, so the last visible group has no trailing gap.
     */
    private static void createFilterList(Context context, CellCreator.CellHolder holder, View convertView, CellCreator.OnCellClickListener cellClickListener) {
        try {
        /////////////////////////////////////////
        // 리뷰 종류 필터
        ////////////////////////////////////////
            if (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.rlReviewTypeFilter).setVisibility(View.VISIBLE);

                ((TextView) convertView.findViewById(R.id.tvReviewTypeTitle)).setText(holder.data.getJSONObject("reviewTypeFilter").optString("name", "종류"));

                // getJSONArray throws when "list" is missing, which stops building all remaining
                // groups through the outer catch. The null check is only reached for a present
                // list, and the length check skips an empty one.
                JSONArray types = holder.data.getJSONObject("reviewTypeFilter").getJSONArray("list");
                if (types != null && types.length() > 0) {
                    ViewGroup llReviewTypeList = (ViewGroup) convertView.findViewById(R.id.llReviewTypeList);

                    createFilterSelector(context, holder, types, llReviewTypeList, cellClickListener);
                }

                // The type group is followed by either the rating or the theme group, so its
                // bottom space depends on those two.
                if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                        || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                    convertView.findViewById(R.id.vReviewTypeBottomSpace).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.vReviewTypeBottomSpace).setVisibility(View.GONE);
                }

            } else {
                convertView.findViewById(R.id.rlReviewTypeFilter).setVisibility(View.GONE);
            }

        /////////////////////////////////////////
        // 평점 필터
        ////////////////////////////////////////
            if (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.rlReviewPntFilter).setVisibility(View.VISIBLE);

                ((TextView) convertView.findViewById(R.id.tvReviewPntTitle)).setText(holder.data.getJSONObject("pntFilter").optString("name", "평점"));

                JSONArray types = holder.data.getJSONObject("pntFilter").getJSONArray("list");
                if (types != null && types.length() > 0) {
                    ViewGroup llReviewPntList = (ViewGroup) convertView.findViewById(R.id.llReviewPntList);

                    createFilterSelector(context, holder, types, llReviewPntList, cellClickListener);
                }

                // Only the theme group comes after the rating group, so only its display flag
                // decides the rating group's spacer.
                if (holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn"))) {
                    convertView.findViewById(R.id.vReviewPntBottomSpace).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.vReviewPntBottomSpace).setVisibility(View.GONE);
                }

            } else {
                convertView.findViewById(R.id.rlReviewPntFilter).setVisibility(View.GONE);
            }

        /////////////////////////////////////////
        // 주제 필터
        ////////////////////////////////////////
            if (holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.rlReviewThemeFilter).setVisibility(View.VISIBLE);

                ((TextView) convertView.findViewById(R.id.tvReviewThemeTitle)).setText(holder.data.getJSONObject("themeFilter").optString("name", "주제"));

                // The theme group is last, so it has no bottom spacer to manage.
                JSONArray reviewThemeTypes = holder.data.getJSONObject("themeFilter").getJSONArray("list");
                if (reviewThemeTypes != null && reviewThemeTypes.length() > 0) {
                    ViewGroup llReviewThemeList = (ViewGroup) convertView.findViewById(R.id.llReviewThemeList);

                    createFilterSelector(context, holder, reviewThemeTypes, llReviewThemeList, cellClickListener);
                }
            } else {
                convertView.findViewById(R.id.rlReviewThemeFilter).setVisibility(View.GONE);
            }
        } catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB",e);
        }
    }

    /**
     * Lays out the chips in rows of three and fills in only their names. Click handlers and
     * selected icons are attached later by setFilterSelector, which expects exactly the rows made
     * here in the same order.
     */
    private static void createFilterSelector(final Context context, final CellCreator.CellHolder holder, JSONArray jsonArray, ViewGroup parentView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // Clears earlier rows so building the same group twice does not duplicate chips.
            parentView.removeAllViews();

            // Steps by three, so n items give ceil(n/3) rows. For example, 7 items give rows
            // starting at 0, 3 and 6.
            for (int i = 0; i < jsonArray.length(); i = i + 3) {
                final View convertView = LayoutInflater.from(context).inflate(R.layout.product_cell_review_filter_b_3, null, false);

                TouchEffectRelativeLayout itemLayout1 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter1);
                TouchEffectRelativeLayout itemLayout2 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter2);
                TouchEffectRelativeLayout itemLayout3 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter3);

                // Always true inside the loop, so the first slot of every row is filled.
                if (jsonArray.length() > i) {
                    final JSONObject data = jsonArray.getJSONObject(i);

                    ((TextView) convertView.findViewById(R.id.tvReviewFilterName1)).setText(data.optString("name"));

                    itemLayout1.setVisibility(View.VISIBLE);
                }

                if (jsonArray.length() > (i + 1)) {
                    final JSONObject data = jsonArray.getJSONObject(i + 1);

                    ((TextView) convertView.findViewById(R.id.tvReviewFilterName2)).setText(data.optString("name"));

                    itemLayout2.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's width, so a short last row
                    // stays aligned with full rows. With 7 items, the third row shows item 6 and
                    // two blank slots.
                    itemLayout2.setVisibility(View.INVISIBLE);
                }

                if (jsonArray.length() > (i + 2)) {
                    final JSONObject data = jsonArray.getJSONObject(i + 2);

                    ((TextView) convertView.findViewById(R.id.tvReviewFilterName3)).setText(data.optString("name"));

                    itemLayout3.setVisibility(View.VISIBLE);
                } else {
                    itemLayout3.setVisibility(View.INVISIBLE);
                }

                // Rows are appended in item order. setFilterSelector relies on child i holding
                // items 3i to 3i+2.
                parentView.addView(convertView);
            }
        } catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB",e);
        }
    }

    /**
     * Refreshes the parts that change with each response: the review title and count, the two sort
     * links and their handlers, and which option row is marked. It must run after
     * createReviewFilter, since it only updates rows that already exist in llReviewOptionList.
     */
    private static void updateReviewFilter(final CellCreator.CellHolder holder, final View convertView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            if (holder.data.has("reviewTopArea")) {
                JSONObject reviewTopArea = holder.data.getJSONObject("reviewTopArea");

                // The count stays empty when reviewTopArea has no totalCnt. The "0" text is used
                // only when the whole reviewTopArea is missing.
                String totalCount = "";
                if ( reviewTopArea.has("totalCnt"))
                    totalCount = NumberUtil.getCommaString(reviewTopArea.optString("totalCnt"));

                if ( reviewTopArea.has("name") )
                    ((TextView)convertView.findViewById(R.id.tvReviewTitle)).setText(reviewTopArea.optString("name"));

                ((TextView)convertView.findViewById(R.id.tvReviewCount)).setText(totalCount);
            } else {
                ((TextView)convertView.findViewById(R.id.tvReviewCount)).setText("0");
            }

        /////////////////////////////////////////
        // 사용자 컨텐츠 리뷰 정렬
        ////////////////////////////////////////
            if (holder.data.has("sort") && "Y".equals(holder.data.optJSONObject("sort").optString("dispYn"))) {
                // The sort list is read by fixed position: entry 0 feeds tvReviewBest and entry 1
                // feeds tvReviewNew. Any further entries are ignored.
                JSONArray sorts = holder.data.optJSONObject("sort").getJSONArray("list");
                if ( sorts != null ) {
                    TextView tvReviewBest = (TextView)convertView.findViewById(R.id.tvReviewBest);
                    tvReviewBest.setText(sorts.optJSONObject(0).optString("name"));
                    // URL and selected flag are captured at bind time. The listener is replaced on
                    // every update, so it always reflects the latest data.
                    final String bestUrl = sorts.optJSONObject(0).optString("apiUrl");
                    final String selectedStrBest = sorts.optJSONObject(0).optString("selectedYn");
                    // The selected sort is drawn in the highlight colour and the other in grey.
                    if ( "Y".equals(selectedStrBest) ) {
                        tvReviewBest.setTextColor(Color.parseColor("#f43142"));
                    } else {
                        tvReviewBest.setTextColor(Color.parseColor("#999999"));
                    }

                    // The holder is read back from the view tag when clicked, and it is the same
                    // object captured here.
                    tvReviewBest.setTag(holder);
                    tvReviewBest.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the already selected sort does nothing. An empty apiUrl also
                            // suppresses the event.
                            if ( !"Y".equals(selectedStrBest)) {
                                GAOnClickListener.onClick(v, new Log20("click.review.sort_recommend"));

                                CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                if (StringUtils.isNotEmpty(bestUrl)) {
                                    holder.extraString1 = bestUrl;

                                    // Event code 74 reports a sort change, with the target URL in
                                    // holder.extraString1.
                                    cellClickListener.onClick(holder, 74, 0);
                                }
                            }
                        }
                    });

                    TextView tvReviewNew = (TextView)convertView.findViewById(R.id.tvReviewNew);
                    tvReviewNew.setText(sorts.optJSONObject(1).optString("name"));
                    final String newUrl = sorts.optJSONObject(1).optString("apiUrl");
                    final String selectedStrNew = sorts.optJSONObject(1).optString("selectedYn");
                    if ( "Y".equals(selectedStrNew) ) {
                        tvReviewNew.setTextColor(Color.parseColor("#f43142"));
                    } else {
                        tvReviewNew.setTextColor(Color.parseColor("#999999"));
                    }

                    // Same pattern as the first sort link, using the second list entry and its own
                    // log event.
                    tvReviewNew.setTag(holder);
                    tvReviewNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if ( !"Y".equals(selectedStrNew)) {
                                GAOnClickListener.onClick(v, new Log20("click.review.sort_recent"));

                                CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                if (StringUtils.isNotEmpty(newUrl)) {
                                    holder.extraString1 = newUrl;

                                    cellClickListener.onClick(holder, 74, 0);
                                }
                            }
                        }
                    });
                }
            }

            // Applies OPTION_SELECTED_POS to the option rows. If the layer has never been opened
            // there are no rows yet, so nothing is marked and the option label is not refreshed.
            JSONObject optionFilter = holder.data.optJSONObject("optionFilter");
            if ( optionFilter != null && "Y".equals(optionFilter.optString("dispYn"))) {
                LinearLayout llReviewOptionList = (LinearLayout)convertView.findViewById(R.id.llReviewOptionList);

                for ( int i = 0; i< llReviewOptionList.getChildCount(); ++i) {
                    View view = llReviewOptionList.getChildAt(i);
                    // Exactly one row, the one at OPTION_SELECTED_POS, ends up selected. A
                    // position past the last row leaves all rows unselected and the label
                    // unchanged.
                    if ( OPTION_SELECTED_POS == i) {
                        view.setSelected(true);
                        TextView textView = (TextView)convertView.findViewById(R.id.tvReviewOptionName);
                        // Position 0 is the default "all" entry, so the label returns to its
                        // neutral text and colour.
                        if ( OPTION_SELECTED_POS == 0 ) {
                            textView.setTextColor(Color.parseColor("#333333"));
                            textView.setText("상품 옵션 별");
                        } else {
                            // The label comes from optionFilter's name rather than from the chosen
                            // row. It is URL-decoded and then loses any `["` or `"]` markers. For
                            // example, an encoded `["Red"]` decodes to `["Red"]` and is shown as
                            // `Red`.
                            String optionFilterStr = URLDecoder.decode(holder.data.optJSONObject("optionFilter").optString("name"), "UTF-8").replaceAll("(\\[\"|\"\\])","");


                            textView.setTextColor(Color.parseColor("#f43142"));

                            textView.setText(optionFilterStr);
                        }
                    } else {
                        view.setSelected(false);
                    }
                }
            }
        }  catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB", e);
        }
    }

    /**
     * Refreshes the three chip groups' icons and handlers and rebuilds the filter header text. The
     * static flag and joined name are reset first and then filled by each setFilterSelector call
     * in type, rating, theme order. Groups are included here whenever their key exists, regardless
     * of dispYn.
     */
    private static void updateFilterList(Context context, CellCreator.CellHolder holder, View convertView, CellCreator.OnCellClickListener cellClickListener) {
        try {
            // The statics must be cleared before every pass. Otherwise names selected in an
            // earlier update, or in another cell, would stay in the header.
            isFilterChanged = false;
            filterSelectedName = "";
            // The neutral header joins the group titles with ", ". With all three groups and
            // default titles it reads "종류, 평점, 주제 별".
            String defaultFilterName = "";

        /////////////////////////////////////////
        // 리뷰 종류 필터
        ////////////////////////////////////////
            if (holder.data.has("reviewTypeFilter")) {
                JSONArray types = holder.data.getJSONObject("reviewTypeFilter").getJSONArray("list");
                if (types != null && types.length() > 0) {
                    ViewGroup llReviewTypeList = (ViewGroup) convertView.findViewById(R.id.llReviewTypeList);

                    setFilterSelector(context, holder, types, llReviewTypeList, holder.data.getJSONObject("reviewTypeFilter").optString("name", "종류"), cellClickListener);

                    // The type group contributes its title without a leading separator, while the
                    // later groups add ", " first.
                    defaultFilterName += holder.data.getJSONObject("reviewTypeFilter").optString("name", "종류");
                }
            }

        /////////////////////////////////////////
        // 평점 필터
        ////////////////////////////////////////
            if (holder.data.has("pntFilter")) {
                JSONArray pnts = holder.data.getJSONObject("pntFilter").getJSONArray("list");
                if (pnts != null && pnts.length() > 0) {
                    ViewGroup llReviewPntList = (ViewGroup) convertView.findViewById(R.id.llReviewPntList);

                    setFilterSelector(context, holder, pnts, llReviewPntList, holder.data.getJSONObject("pntFilter").optString("name", "평점"), cellClickListener);

                    defaultFilterName += ", " + holder.data.getJSONObject("pntFilter").optString("name", "평점");
                }
            }

        /////////////////////////////////////////
        // 주제 필터
        ////////////////////////////////////////
            if (holder.data.has("themeFilter")) {
                JSONArray themes = holder.data.getJSONObject("themeFilter").getJSONArray("list");
                if (themes != null && themes.length() > 0) {
                    ViewGroup llReviewThemeList = (ViewGroup) convertView.findViewById(R.id.llReviewThemeList);

                    setFilterSelector(context, holder, themes, llReviewThemeList, holder.data.getJSONObject("themeFilter").optString("name", "주제"), cellClickListener);

                    defaultFilterName += ", " + holder.data.getJSONObject("themeFilter").optString("name", "주제");
                }
            }

            // Chosen after all groups are processed, because isFilterChanged and
            // filterSelectedName are only complete then.
            TextView tvReviewFilter = (TextView)convertView.findViewById(R.id.tvReviewFilterName);
            if ( isFilterChanged ) {
                tvReviewFilter.setTextColor(Color.parseColor("#f43142"));
                // filterSelectedName always starts with ", ", so removing the first occurrence
                // gives the plain list. For example, ", A, B" becomes "A, B".
                tvReviewFilter.setText(filterSelectedName.replaceFirst(", ",""));
            } else {
                tvReviewFilter.setTextColor(Color.parseColor("#333333"));
                tvReviewFilter.setText(defaultFilterName + " 별");
            }
        } catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB",e);
        }
    }

    /**
     * Binds one chip group's data onto the rows made by createFilterSelector, walking existing
     * children instead of inflating. For row i it fills slots with items 3i, 3i+1 and 3i+2. It
     * sets each chip's selected icon and attaches a click handler that reports event code 8 with
     * the chip's apiUrl. It also adds selected chips to the shared isFilterChanged and
     * filterSelectedName, so it should only be called from updateFilterList after those are reset.
     */
    private static void setFilterSelector(final Context context, final CellCreator.CellHolder holder, JSONArray jsonArray, ViewGroup parentView, final String parentTitle, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // If the data now has fewer items than the rows can hold, the unmatched slots keep
            // their previous text and listener, since only slots with data are rewritten.
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View convertView = parentView.getChildAt(i);
                if ( convertView != null ) {
                    TouchEffectRelativeLayout itemLayout1 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter1);
                    TouchEffectRelativeLayout itemLayout2 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter2);
                    TouchEffectRelativeLayout itemLayout3 = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rlReviewFilter3);

                    // Slot 1 of row i holds item 3i. Row 2, for example, reads item 6.
                    if (jsonArray.length() > (i * 3)) {
                        final int index = i * 3;
                        final JSONObject data = jsonArray.getJSONObject(i * 3);

                        ((TextView) convertView.findViewById(R.id.tvReviewFilterName1)).setText(data.optString("name"));

                        // A selected chip always shows the selected icon. The header only counts
                        // it as a real choice if it is not the leading "전체" item.
                        if ("Y".equals(data.optString("selectedYn"))) {
                            // Only index 0 can be the default. A "전체" at any other position still
                            // counts as a selection.
                            if (index != 0 || !"전체".equals(data.optString("name"))) {
                                if (!isFilterChanged) {
                                    isFilterChanged = true;
                                }

                                filterSelectedName += ", " + data.optString("name");
                            }

                            convertView.findViewById(R.id.ivReviewFilter1).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_3);
                        } else {
                            convertView.findViewById(R.id.ivReviewFilter1).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_4);
                        }

                        // The URL and holder are captured per chip, so each chip reports its own
                        // target even though all three handlers share the same code.
                        final String apiUrl = data.optString("apiUrl");
                        itemLayout1.setTag(holder);

                        itemLayout1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭","사진유무,별점,키워드");

                                    // Numbered custom variables sent with the Log20 event: the
                                    // chip name goes in slot 3 and the group title in slot 5,
                                    // while the other slots hold fixed values.
                                    Map<Integer, Object> customVariable = new HashMap<>();
                                    customVariable.put(1, 0);
                                    customVariable.put(2, "ATTRIBUTE");
                                    customVariable.put(3, data.optString("name"));
                                    customVariable.put(4, 0);
                                    customVariable.put(6, "ATTRIBUTE");
                                    customVariable.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", customVariable));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;

                                    // Event code 8 reports a filter-chip choice. The listener is
                                    // expected to load reviews from holder.extraString1.
                                    cellClickListener.onClick(holder, 8, 0);
                                } catch ( Exception e ) {
                                    Trace.e("ProductCellReviewFilterB",e);
                                }
                            }
                        });
                    }

                    // Slot 2 holds item 3i+1, with the same selection, header and click logic as
                    // slot 1.
                    if (jsonArray.length() > (i * 3 + 1)) {
                        final int index = i * 3 + 1;
                        final JSONObject data = jsonArray.getJSONObject(i * 3 + 1);

                        ((TextView) convertView.findViewById(R.id.tvReviewFilterName2)).setText(data.optString("name"));

                        if ("Y".equals(data.optString("selectedYn"))) {
                            if (index != 0 || !"전체".equals(data.optString("name"))) {
                                if (!isFilterChanged) {
                                    isFilterChanged = true;
                                }

                                // Selected names are appended in item order across all groups,
                                // which sets the order they appear in the header.
                                filterSelectedName += ", " + data.optString("name");
                            }

                            convertView.findViewById(R.id.ivReviewFilter2).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_3);
                        } else {
                            convertView.findViewById(R.id.ivReviewFilter2).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_4);
                        }

                        final String apiUrl = data.optString("apiUrl");
                        itemLayout2.setTag(holder);

                        itemLayout2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭","사진유무,별점,키워드");

                                    Map<Integer, Object> customVariable = new HashMap<>();
                                    customVariable.put(1, 0);
                                    customVariable.put(2, "ATTRIBUTE");
                                    customVariable.put(3, data.optString("name"));
                                    customVariable.put(4, 0);
                                    customVariable.put(6, "ATTRIBUTE");
                                    customVariable.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", customVariable));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;

                                    cellClickListener.onClick(holder, 8, 0);
                                } catch ( Exception e ) {
                                    Trace.e("ProductCellReviewFilterB",e);
                                }
                            }
                        });
                    }

                    // Slot 3 holds item 3i+2, with the same handling as the other two slots.
                    if (jsonArray.length() > (i * 3 + 2)) {
                        final int index = i * 3 + 2;
                        final JSONObject data = jsonArray.getJSONObject(i * 3 + 2);

                        ((TextView) convertView.findViewById(R.id.tvReviewFilterName3)).setText(data.optString("name"));

                        if ("Y".equals(data.optString("selectedYn"))) {
                            if (index != 0 || !"전체".equals(data.optString("name"))) {
                                if (!isFilterChanged) {
                                    isFilterChanged = true;
                                }

                                filterSelectedName += ", " + data.optString("name");
                            }

                            convertView.findViewById(R.id.ivReviewFilter3).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_3);
                        } else {
                            convertView.findViewById(R.id.ivReviewFilter3).setBackgroundResource(R.drawable.product_cell_review_filter_b_img_4);
                        }

                        final String apiUrl = data.optString("apiUrl");
                        itemLayout3.setTag(holder);

                        // The third slot's handler uses the same event code and logging as the
                        // other slots, differing only in the captured name and URL.
                        itemLayout3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭","사진유무,별점,키워드");

                                    Map<Integer, Object> customVariable = new HashMap<>();
                                    customVariable.put(1, 0);
                                    customVariable.put(2, "ATTRIBUTE");
                                    customVariable.put(3, data.optString("name"));
                                    customVariable.put(4, 0);
                                    customVariable.put(6, "ATTRIBUTE");
                                    customVariable.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", customVariable));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;

                                    cellClickListener.onClick(holder, 8, 0);
                                } catch ( Exception e ) {
                                    Trace.e("ProductCellReviewFilterB",e);
                                }
                            }
                        });
                    }
                }
            }
        } catch ( Exception e ) {
            Trace.e("ProductCellReviewFilterB", e);
        }
    }
}
