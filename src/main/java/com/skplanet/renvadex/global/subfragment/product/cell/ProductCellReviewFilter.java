/*
 * Builds and refreshes a list cell for a product's review section, driven by a JSONObject whose
 * sections carry a dispYn flag: review count and state text, two sort buttons, an option picker,
 * and up to three grids of attribute filters. createListCell inflates the layout, attaches a
 * CellCreator.CellHolder as the view's tag and builds the structure. updateListCell must then be
 * called on that same view to bind text, check marks and click handlers. Each click that changes
 * the review query stores a URL in holder.extraString1 and hands the holder to the
 * OnCellClickListener with an integer code. The static selectedTabParam is shared by all cells: it
 * is cleared when filter grids are built, set from optionFilter.addTabParam during update, and
 * appended to option URLs.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductReviewOptionDialog;
import com.skplanet.renvadex.global.toucheffect.TouchEffectRelativeLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductCellReviewFilter {
    /**
     * Shared by every cell because it is static. createFilterList resets it to empty,
     * updateFilterList sets it when addTabParam exists, and the option dialog callback appends it
     * after an "&", so the last cell updated decides what every option click sends.
     */
    private static String selectedTabParam = "";

    /**
     * Inflates a fresh view with no parent, and the holder wraps data cast to JSONObject, so data
     * must be one. Sections are built only where dispYn is exactly "Y"; text and listeners that
     * depend on current data are left to updateListCell.
     */
    public static View createListCell(final Context context, final JSONObject product, final Object data,
            final CellCreator.OnCellClickListener cellClickListener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View convertView = inflater.inflate(R.layout.vw_product_cell_review_filter, null);

        // Position starts at zero here and is set by updateListCell.
        final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject) data,
                0, 0, 0, 0, 0);
        // updateListCell reads this tag back, so any view passed there must have been made by this
        // method.
        convertView.setTag(holder);

        try {
            createReviewCount(holder, convertView);
            // optJSONObject returns null when the key is absent, so the null check treats a
            // missing section as hidden.
            JSONObject filter = holder.data.optJSONObject("optionFilter");
            if (filter != null && "Y".equals(filter.optString("dispYn"))) {
                createReviewOption(holder, convertView, cellClickListener);
            }
            // Here has() guards each section, so a missing key counts as hidden; a key whose value
            // is not an object makes optJSONObject return null, and the call on it throws into the
            // catch below.
            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                    || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                    || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                createFilterList(context, holder, convertView, cellClickListener);
            }
        } catch (Exception e) {
            // A failure in one step is logged and the partly built view is still returned, so the
            // caller never gets null.
            Trace.e("ProductCellReviewFilter", e);
        }

        return convertView;
    }

    /**
     * Rebinds a view made by createListCell to new data at position pos. The holder object is
     * reused, so listeners that read the holder from a view tag see the new data. Section
     * visibility was fixed at creation and is not recomputed here; only text, marks and handlers
     * are.
     */
    public static void updateListCell(final Context context, final JSONObject product, final Object data,
            final View convertView,
            int pos, final CellCreator.OnCellClickListener cellClickListener) {
        // The cast fails if the view did not come from createListCell, and that failure happens
        // outside the try.
        final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();

        holder.data = (JSONObject) data;
        holder.position = pos;

        try {
            // Runs regardless of the filter flags; it checks reviewTopArea and sort itself.
            updateReviewCount(holder, convertView, cellClickListener);
            JSONObject filter = holder.data.optJSONObject("optionFilter");
            if (filter != null && "Y".equals(filter.optString("dispYn"))) {
                updateReviewOption(holder, convertView);
            }
            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                    || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                    || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                // Also refreshes selectedTabParam, which option dialog selections read later when
                // they fire.
                updateFilterList(context, holder, convertView, cellClickListener);
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Sets the sort row's visibility and the expand/collapse toggle for the filter panels; no
     * count text is written here, updateReviewCount does that.
     */
    private static void createReviewCount(final CellCreator.CellHolder holder, final View convertView) {
        try {
            View sortView = convertView.findViewById(R.id.ll_sort_view);
            if (holder.data.has("sort") && "Y".equals(holder.data.optJSONObject("sort").optString("dispYn"))) {
                sortView.setVisibility(View.VISIBLE);
            } else {
                sortView.setVisibility(View.GONE);
            }

            // The flags are computed once and copied into finals for the click listener, so later
            // data with different dispYn values does not change what the toggle opens.
            boolean optionFlag = false;
            boolean filterFlag = false;

            JSONObject filter = holder.data.optJSONObject("optionFilter");
            if (filter != null && "Y".equals(filter.optString("dispYn"))) {
                optionFlag = true;
            }
            if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                    || (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn")))
                    || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                filterFlag = true;
            }
            if (optionFlag || filterFlag) {
                final boolean optionView = optionFlag;
                final boolean filterView = filterFlag;
                // The toggle keeps its open state in its own tag: Integer 0 means closed, 1 means
                // open, starting closed.
                TouchEffectRelativeLayout rlFilterView = (TouchEffectRelativeLayout) convertView.findViewById(R.id.rl_filter_view);
                rlFilterView.setVisibility(View.VISIBLE);
                rlFilterView.setTag(0);
                rlFilterView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Unboxing assumes the tag is still the Integer set above; any other tag
                        // on this view would make the cast throw inside the click.
                        int isView = (Integer) v.getTag();
                        // Opening shows only the panels whose flag was true. For example, option
                        // on and filters off shows ll_filter_option and hides the selector
                        // container.
                        if (isView == 0) {
                            GATracker.sendClickEvent("리뷰필터_오픈", "사진유무,별점,키워드");
                            v.setTag(1);
                            convertView.findViewById(R.id.tv_open_filter_arrow).setBackgroundResource(R.drawable.btn_open_filter);
                            if (optionView) {
                                convertView.findViewById(R.id.ll_filter_option).setVisibility(View.VISIBLE);
                            } else {
                                convertView.findViewById(R.id.ll_filter_option).setVisibility(View.GONE);
                            }
                            if (filterView) {
                                convertView.findViewById(R.id.ll_filter_selector_container).setVisibility(View.VISIBLE);
                            } else {
                                convertView.findViewById(R.id.ll_filter_selector_container).setVisibility(View.GONE);
                            }
                            // Open and close log different Log20 events, and the GA open event is
                            // sent only when opening.
                            GAOnClickListener.onClick(v, new Log20("click.review.open_filter"));
                        } else {
                            // Closing hides both panels whatever the flags were and swaps the
                            // arrow drawable back.
                            v.setTag(0);
                            convertView.findViewById(R.id.tv_open_filter_arrow).setBackgroundResource(R.drawable.btn_close_filter);
                            convertView.findViewById(R.id.ll_filter_option).setVisibility(View.GONE);
                            convertView.findViewById(R.id.ll_filter_selector_container).setVisibility(View.GONE);
                            GAOnClickListener.onClick(v, new Log20("click.review.close_filter"));
                        }
                    }
                });
            } else {
                // With nothing to filter, the toggle row is hidden and no listener is attached.
                convertView.findViewById(R.id.rl_filter_view).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Wires the option row to open ProductReviewOptionDialog; the chosen URL goes back to the list
     * through cellClickListener with code 57.
     */
    private static void createReviewOption(final CellCreator.CellHolder holder, final View convertView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // The holder travels on the view tag, so the click handler and the dialog callback use
            // the live holder that updateListCell mutates.
            convertView.findViewById(R.id.rl_filter_option).setTag(holder);
            convertView.findViewById(R.id.rl_filter_option).setOnClickListener(new View.OnClickListener() {
                // Remembers the last index picked in the dialog for this row's listener, so
                // reopening starts at the previous choice.
                private int optionDlgSelected = 0;

                @Override
                public void onClick(View v) {
                    GATracker.sendClickEvent("리뷰필터_오픈", "옵션");
                    GAOnClickListener.onClick(v);
                    final CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();

                    try {
                        // Marks hasNoFilterResult as N in the shared data before the dialog opens.
                        // If optionFilter is missing, the call throws and is logged, and the
                        // dialog still opens.
                        holder.data.optJSONObject("optionFilter").put("hasNoFilterResult", "N");
                    } catch (Exception e) {
                        Trace.e("ProductCellReviewFilter", e);
                    }
                    ProductReviewOptionDialog.ReviewOptionCallback callback = new ProductReviewOptionDialog.ReviewOptionCallback() {
                        @Override
                        public void onSelected(JSONObject data, Object tag, int selected) {
                            try {
                                // Stored in the enclosing listener's field, which outlives this
                                // callback.
                                optionDlgSelected = selected;
                                CellCreator.CellHolder holder = (CellCreator.CellHolder) tag;
                                String apiUrl = data.optString("apiUrl");
                                if (StringUtils.isNotEmpty(apiUrl)) {
                                    // The tab fragment is appended only when the URL lacks
                                    // searchKwd and the fragment is non-empty. For example, apiUrl
                                    // "list?p=1" with selectedTabParam "tab=2" becomes
                                    // "list?p=1&tab=2", while a URL containing searchKwd is sent
                                    // unchanged.
                                    if (!apiUrl.contains("searchKwd") && StringUtils.isNotEmpty(selectedTabParam)) {
                                        apiUrl += "&" + selectedTabParam;
                                    }
                                    // An empty apiUrl skips the request entirely, though the
                                    // selected index is still remembered.
                                    holder.extraString1 = apiUrl;
                                    cellClickListener.onClick(holder, 57, 0);
                                }
                            } catch (Exception e) {
                                Trace.e("ProductCellReviewFilter", e);
                            }
                        }
                    };

                    // The dialog gets Intro.instance as its context and v.getTag() as its tag,
                    // which comes back to onSelected as the holder.
                    ProductReviewOptionDialog dlg = new ProductReviewOptionDialog(Intro.instance,
                            holder.data, v.getTag(), selectedTabParam, callback);
                    // setPosition is static, so it is set right before show to carry this row's
                    // last choice into the dialog.
                    ProductReviewOptionDialog.setPosition(optionDlgSelected);
                    dlg.show();
                }
            });

            // Runs once while the cell is built, not on each click.
            ProductReviewOptionDialog.resetOptionFilterData();
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Handles the review type, theme and point sections in that order: each one whose dispYn is Y
     * is shown, its title is set, and its rows are built.
     */
    private static void createFilterList(final Context context, final CellCreator.CellHolder holder, final View convertView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // Clearing the shared tab fragment means a freshly created cell sends option URLs
            // without it until updateFilterList sets it again.
            selectedTabParam = "";

            if (holder.data.has("reviewTypeFilter") && "Y".equals(holder.data.optJSONObject("reviewTypeFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.ll_filter_prod_type).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_filter_prod_type_title)).setText(holder.data.getJSONObject("reviewTypeFilter").optString("name", "종류"));
                // getJSONArray throws when list is missing, ending the whole method in the catch
                // and skipping later sections. The title falls back to a default label when name
                // is absent.
                JSONArray filterList = holder.data.getJSONObject("reviewTypeFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_type_container);
                    createFilterSelector(context, holder, filterList, parentView, cellClickListener);
                }
                if ((holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn")))
                        || (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn")))) {
                    // Divider 1 sits under the type section and shows only when a theme or point
                    // section follows it.
                    convertView.findViewById(R.id.ll_filter_line_1).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.ll_filter_line_1).setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.ll_filter_prod_type).setVisibility(View.GONE);
            }
            if (holder.data.has("themeFilter") && "Y".equals(holder.data.optJSONObject("themeFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.ll_filter_prod_theme).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_filter_prod_theme_title)).setText(holder.data.getJSONObject("themeFilter").optString("name", "주제"));
                JSONArray filterList = holder.data.getJSONObject("themeFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_theme_container);
                    createFilterSelector(context, holder, filterList, parentView, cellClickListener);
                }
                if (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn"))) {
                    // Divider 2 sits under the theme section and shows only when a point section
                    // follows it.
                    convertView.findViewById(R.id.ll_filter_line_2).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.ll_filter_line_2).setVisibility(View.GONE);
                }
            } else {
                convertView.findViewById(R.id.ll_filter_prod_theme).setVisibility(View.GONE);
            }
            if (holder.data.has("pntFilter") && "Y".equals(holder.data.optJSONObject("pntFilter").optString("dispYn"))) {
                convertView.findViewById(R.id.ll_filter_prod_point).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_filter_prod_point_title)).setText(holder.data.getJSONObject("pntFilter").optString("name", "평점"));
                JSONArray filterList = holder.data.getJSONObject("pntFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_point_container);
                    createFilterSelector(context, holder, filterList, parentView, cellClickListener);
                }
            } else {
                convertView.findViewById(R.id.ll_filter_prod_point).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Inflates one row per three items, so n items give ceil(n/3) rows. For example, 7 items make
     * rows at i = 0, 3 and 6, and the last row shows item 7 in slot one with slots two and three
     * INVISIBLE. Only titles and visibility are set here; check marks and click handlers come
     * later from setFilterSelector, which relies on this row layout.
     */
    private static void createFilterSelector(final Context context, final CellCreator.CellHolder holder, final JSONArray filterList, final ViewGroup parentView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            // Clearing first keeps rows from stacking when the same container is built again.
            parentView.removeAllViews();

            for (int i = 0; i < filterList.length(); i += 3) {
                View rowView = LayoutInflater.from(context).inflate(R.layout.vw_product_cell_filter_tab_row_item, null, false);

                TouchEffectRelativeLayout rlItem1 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_1);
                TouchEffectRelativeLayout rlItem2 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_2);
                TouchEffectRelativeLayout rlItem3 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_3);

                // Always true inside the loop since i < length, so slot one is shown in every row.
                if (filterList.length() > i) {
                    JSONObject item = filterList.getJSONObject(i);
                    ((TextView) rowView.findViewById(R.id.tv_filter_item_title_1)).setText(item.optString("name"));
                    rlItem1.setVisibility(View.VISIBLE);
                }
                if (filterList.length() > i + 1) {
                    JSONObject item = filterList.getJSONObject(i + 1);
                    ((TextView) rowView.findViewById(R.id.tv_filter_item_title_2)).setText(item.optString("name"));
                    rlItem2.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's width, so a short last row
                    // lines up with the full rows above.
                    rlItem2.setVisibility(View.INVISIBLE);
                }
                if (filterList.length() > i + 2) {
                    JSONObject item = filterList.getJSONObject(i + 2);
                    ((TextView) rowView.findViewById(R.id.tv_filter_item_title_3)).setText(item.optString("name"));
                    rlItem3.setVisibility(View.VISIBLE);
                } else {
                    rlItem3.setVisibility(View.INVISIBLE);
                }

                parentView.addView(rowView);
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Binds the header text and the two sort buttons from current data. The sort handlers capture
     * the selected flag and URL at bind time, so a changed selection takes effect only after the
     * next updateListCell.
     */
    private static void updateReviewCount(final CellCreator.CellHolder holder, final View convertView,
            final CellCreator.OnCellClickListener cellClickListener) {
        try {
            if (holder.data.has("reviewTopArea")) {
                JSONObject jsonObject = holder.data.getJSONObject("reviewTopArea");

                String totalReviewCount = "";
                if (jsonObject.has("totalCnt")) {
                    // totalCnt goes through NumberUtil.getCommaString. Without that key the count
                    // text is empty, while a missing reviewTopArea shows "0" instead.
                    totalReviewCount = NumberUtil.getCommaString(jsonObject.optString("totalCnt"));
                }

                // 리뷰 상태 Text
                if (jsonObject.has("name")) {
                    ((TextView) convertView.findViewById(R.id.tv_review_state)).setText(jsonObject.optString("name"));
                }

                // 리뷰 수 Text
                ((TextView) convertView.findViewById(R.id.tv_review_count)).setText(totalReviewCount);

                // 리뷰 필터 Text
                if (jsonObject.has("filterNm")) {
                    ((TextView) convertView.findViewById(R.id.tv_filter_text)).setText(jsonObject.optString("filterNm"));
                }
            } else {
                ((TextView) convertView.findViewById(R.id.tv_review_count)).setText("0");
            }

            // The list is read as exactly two entries: index 0 binds the best button and index 1
            // the new button. With a single entry, optJSONObject(1) returns null and the next call
            // throws, leaving the new button unbound and logged by the catch.
            if (holder.data.has("sort") && "Y".equals(holder.data.optJSONObject("sort").optString("dispYn"))) {
                JSONArray sortList = holder.data.optJSONObject("sort").getJSONArray("list");
                if (sortList != null) {
                    TextView bestView = ((TextView) convertView.findViewById(R.id.tv_btn_filter_best_review));
                    bestView.setText(sortList.optJSONObject(0).optString("name"));
                    final String bestUrl = sortList.optJSONObject(0).optString("apiUrl");
                    final String selectedStrBest = sortList.optJSONObject(0).optString("selectedYn");
                    // The selected button is red and the other grey. Both colors are set on every
                    // bind because the same view is rebound to new data.
                    if ("Y".equals(selectedStrBest)) {
                        bestView.setTextColor(Color.parseColor("#f43142"));
                    } else {
                        bestView.setTextColor(Color.parseColor("#999999"));
                    }
                    bestView.setTag(holder);
                    bestView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the already selected sort does nothing. Otherwise the URL is
                            // sent with code 74, unless it is empty.
                            if (!"Y".equals(selectedStrBest)) {
                                GAOnClickListener.onClick(v, new Log20("click.review.sort_recommend"));
                                CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                if (StringUtils.isNotEmpty(bestUrl)) {
                                    holder.extraString1 = bestUrl;
                                    cellClickListener.onClick(holder, 74, 0);
                                }
                            }
                        }
                    });

                    // Mirrors the best button for entry 1 and sends the same code 74, so the
                    // listener tells the two apart only by the URL in extraString1.
                    TextView newView = ((TextView) convertView.findViewById(R.id.tv_btn_filter_new_review));
                    newView.setText(sortList.optJSONObject(1).optString("name"));
                    final String newUrl = sortList.optJSONObject(1).optString("apiUrl");
                    final String selectedStrNew = sortList.optJSONObject(1).optString("selectedYn");
                    if ("Y".equals(selectedStrNew)) {
                        newView.setTextColor(Color.parseColor("#f43142"));
                    } else {
                        newView.setTextColor(Color.parseColor("#999999"));
                    }
                    newView.setTag(holder);
                    newView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!"Y".equals(selectedStrNew)) {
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
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Chooses the option label: the decoded optionFilter name, else the name of the first list
     * item whose selectedYn is Y, else empty.
     */
    private static void updateReviewOption(final CellCreator.CellHolder holder, final View convertView) {
        try {
            if (holder.data.has("optionFilter")) {
                // The name is URL-decoded as UTF-8, then every [" and "] is removed. For example,
                // "%5B%22Red%22%5D" decodes to ["Red"] and becomes Red. A malformed escape throws,
                // and the catch leaves the label as it was.
                String displayText = URLDecoder.decode(holder.data.optJSONObject("optionFilter").optString("name"), "UTF-8").replaceAll("(\\[\"|\"\\])", "");
                if (StringUtils.isEmpty(displayText)) {
                    JSONArray list = holder.data.optJSONObject("optionFilter").optJSONArray("list");
                    if (list != null && list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject item = list.optJSONObject(i);
                            if ("Y".equals(item.optString("selectedYn"))) {
                                // List names are only stripped of the brackets and quotes, not
                                // URL-decoded.
                                displayText = item.optString("name").replaceAll("(\\[\"|\"\\])", "");
                                break;
                            }
                        }
                    }
                }
                ((TextView) convertView.findViewById(R.id.tv_filter_prod_option_name)).setText(displayText);
                // When getScreenWidth() is 480 or less the label shrinks to 11dip; otherwise the
                // size is not touched.
                if (FlexScreen.getInstance().getScreenWidth() <= 480) {
                    ((TextView) convertView.findViewById(R.id.tv_filter_prod_option_name)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
                }
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Refreshes selectedTabParam and rebinds the existing filter rows. Unlike createFilterList, it
     * checks only that a section key exists, not its dispYn, so a present but hidden section is
     * still bound.
     */
    private static void updateFilterList(final Context context, final CellCreator.CellHolder holder, final View convertView, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            if (holder.data.has("optionFilter") && holder.data.optJSONObject("optionFilter").has("addTabParam")) {
                // Overwritten only when addTabParam exists; otherwise the value from an earlier
                // update stays, or the empty string set by createFilterList.
                selectedTabParam = holder.data.optJSONObject("optionFilter").optString("addTabParam");
            }

            if (holder.data.has("reviewTypeFilter")) {
                JSONArray filterList = holder.data.getJSONObject("reviewTypeFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_type_container);
                    // The section title, with the same fallback as its header, is passed on for
                    // the click log.
                    setFilterSelector(context, holder, filterList, parentView, holder.data.getJSONObject("reviewTypeFilter").optString("name", "종류"), cellClickListener);
                }
            }

            if (holder.data.has("themeFilter")) {
                JSONArray filterList = holder.data.getJSONObject("themeFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_theme_container);
                    setFilterSelector(context, holder, filterList, parentView, holder.data.getJSONObject("themeFilter").optString("name", "주제"), cellClickListener);
                }
            }

            if (holder.data.has("pntFilter")) {
                JSONArray filterList = holder.data.getJSONObject("pntFilter").getJSONArray("list");
                if (filterList != null && filterList.length() > 0) {
                    ViewGroup parentView = (ViewGroup) convertView.findViewById(R.id.ll_filter_prod_point_container);
                    setFilterSelector(context, holder, filterList, parentView, holder.data.getJSONObject("pntFilter").optString("name", "평점"), cellClickListener);
                }
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }

    /**
     * Binds titles, check marks and click handlers onto the rows that createFilterSelector built.
     * Row i holds items 3i, 3i+1 and 3i+2, so row 2 holds items 6, 7 and 8. The row count comes
     * from the container, so items beyond three per existing row get no slot, and a slot with no
     * item is left as it was.
     */
    private static void setFilterSelector(Context context, final CellCreator.CellHolder holder,
            final JSONArray filterList, final ViewGroup parentView, final String parentTitle, final CellCreator.OnCellClickListener cellClickListener) {
        try {
            for (int i = 0; i < parentView.getChildCount(); i++) {
                View rowView = parentView.getChildAt(i);
                if (rowView != null) {
                    TouchEffectRelativeLayout rlItem1 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_1);
                    TouchEffectRelativeLayout rlItem2 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_2);
                    TouchEffectRelativeLayout rlItem3 = (TouchEffectRelativeLayout) rowView.findViewById(R.id.rl_filter_item_3);

                    // Slot one of row i takes item i*3 when the list is long enough.
                    if (filterList.length() > i * 3) {
                        final JSONObject item = filterList.getJSONObject(i * 3);
                        ((TextView) rowView.findViewById(R.id.tv_filter_item_title_1)).setText(item.optString("name"));
                        // The check drawable follows selectedYn and is set both ways, since rows
                        // are rebound.
                        if ("Y".equals(item.optString("selectedYn"))) {
                            rowView.findViewById(R.id.tv_filter_item_check_1).setBackgroundResource(R.drawable.btn_filter_check);
                        } else {
                            rowView.findViewById(R.id.tv_filter_item_check_1).setBackgroundResource(R.drawable.btn_filter_uncheck);
                        }

                        // The URL and item are captured per slot at bind time, while the holder is
                        // read from the view tag at click time.
                        final String apiUrl = item.optString("apiUrl");
                        rlItem1.setTag(holder);
                        rlItem1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭", "사진유무,별점,키워드");

                                    // The log map holds the item name under key 3 and the section
                                    // title under key 5, with the fixed values shown for the other
                                    // keys.
                                    Map<Integer, Object> m = new HashMap<Integer, Object>();
                                    m.put(1, 0);
                                    m.put(2, "ATTRIBUTE");
                                    m.put(3, item.optString("name"));
                                    m.put(4, 0);
                                    m.put(6, "ATTRIBUTE");
                                    m.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", m));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;
                                    // Every attribute slot reports code 8, with extraString1
                                    // holding that item's apiUrl.
                                    cellClickListener.onClick(holder, 8, 0);
                                } catch (Exception e) {
                                    Trace.e("ProductCellReviewFilter", e);
                                }
                            }
                        });
                    }
                    // Slots two and three repeat the slot-one binding for the next two items of
                    // the row.
                    if (filterList.length() > i * 3 + 1) {
                        final JSONObject item = filterList.getJSONObject(i * 3 + 1);
                        ((TextView) rowView.findViewById(R.id.tv_filter_item_title_2)).setText(item.optString("name"));
                        if ("Y".equals(item.optString("selectedYn"))) {
                            rowView.findViewById(R.id.tv_filter_item_check_2).setBackgroundResource(R.drawable.btn_filter_check);
                        } else {
                            rowView.findViewById(R.id.tv_filter_item_check_2).setBackgroundResource(R.drawable.btn_filter_uncheck);
                        }

                        final String apiUrl = item.optString("apiUrl");
                        rlItem2.setTag(holder);
                        rlItem2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭", "사진유무,별점,키워드");

                                    Map<Integer, Object> m = new HashMap<Integer, Object>();
                                    m.put(1, 0);
                                    m.put(2, "ATTRIBUTE");
                                    m.put(3, item.optString("name"));
                                    m.put(4, 0);
                                    m.put(6, "ATTRIBUTE");
                                    m.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", m));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;
                                    cellClickListener.onClick(holder, 8, 0);
                                } catch (Exception e) {
                                    Trace.e("ProductCellReviewFilter", e);
                                }
                            }
                        });
                    }
                    if (filterList.length() > i * 3 + 2) {
                        final JSONObject item = filterList.getJSONObject(i * 3 + 2);
                        ((TextView) rowView.findViewById(R.id.tv_filter_item_title_3)).setText(item.optString("name"));
                        if ("Y".equals(item.optString("selectedYn"))) {
                            rowView.findViewById(R.id.tv_filter_item_check_3).setBackgroundResource(R.drawable.btn_filter_check);
                        } else {
                            rowView.findViewById(R.id.tv_filter_item_check_3).setBackgroundResource(R.drawable.btn_filter_uncheck);
                        }

                        final String apiUrl = item.optString("apiUrl");
                        rlItem3.setTag(holder);
                        rlItem3.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    GATracker.sendClickEvent("리뷰필터_클릭", "사진유무,별점,키워드");

                                    Map<Integer, Object> m = new HashMap<Integer, Object>();
                                    m.put(1, 0);
                                    m.put(2, "ATTRIBUTE");
                                    m.put(3, item.optString("name"));
                                    m.put(4, 0);
                                    m.put(6, "ATTRIBUTE");
                                    m.put(5, parentTitle);

                                    GAOnClickListener.onClick(v, new Log20("click.review.select_filter", m));

                                    CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
                                    holder.extraString1 = apiUrl;
                                    cellClickListener.onClick(holder, 8, 0);
                                } catch (Exception e) {
                                    Trace.e("ProductCellReviewFilter", e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Trace.e("ProductCellReviewFilter", e);
        }
    }
}
