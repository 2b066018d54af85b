/*
 * Builds the product-detail summary cell and fills in its price, discount, travel-attribute and
 * satisfaction/review sections from product JSON. createListCell inflates one of two layouts and
 * sets a single CellHolder as the tag of both the root and the review click area. That area logs
 * the click and forwards it to the cell-click listener. updateListCell needs a view made by
 * createListCell. It overwrites that shared holder's position and data, then sets text and
 * visibility for each section from the data object. Exceptions inside the binding are traced, so a
 * bad field stops binding partway and leaves the remaining sections as they were.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.util.DisplayUtil;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONObject;

import skt.tmall.mobile.util.NumberUtil;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductCellDetailC {

    /**
     * Ids of the five star views in the satisfaction row, in order. They are passed to
     * DisplayUtil.drawSatisfyStar together with the on, half and off star drawables.
     */
    private static int[] starResId = {R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5};


    /**
     * The layout is inflated with no parent, so the root's layout_ attributes are not applied
     * until the list attaches it. Because the root and the click area share one holder object, the
     * data that updateListCell puts on it later is what the click handler reads.
     */
    public static View createListCell(final Context context, final JSONObject data, Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
        // The ProductFragment A/B check chooses between two layouts. Both layouts must contain
        // every id that updateListCell looks up. Otherwise findViewById returns null and that
        // update ends in its catch.
        int cellLayout = ProductFragment.isBType("상품상세_ATF개선_0919") ? R.layout.product_basic_cell2 : R.layout.product_basic_cell;

        View v = LayoutInflater.from(context).inflate(cellLayout, null);
        CellCreator.CellHolder holder = new CellCreator.CellHolder(v, (JSONObject) cellData, 0, 0, 0, 0, 0);
        v.setTag(holder);
        View vclick = v.findViewById(R.id.detail_satisfy_click);
        vclick.setTag(holder);
        vclick.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The logged product number comes from the holder's data, which is cellData, not
                // the product JSON that updateListCell displays.
                GAOnClickListener.onClick(v, new Log20("click.atf.review", 7, ((CellCreator.CellHolder) v.getTag()).data.optString("prdNo")));
                // Any failure from the listener, including a null listener, is traced and does not
                // propagate out of the click.
                try {
                    cellClickListener.onClick((CellCreator.CellHolder) v.getTag(), 27, 1);
                } catch (Exception e) {
                    Trace.e("ProductCellDetail", e);
                }
            }
        });
        return v;
    }

    ;

    /**
     * Precondition: convertView was made by createListCell. The holder cast and field writes run
     * outside the try, so a view without a CellHolder tag throws to the caller.
     */
    @SuppressLint("NewApi")
    public static void updateListCell(final Context context, final JSONObject data, Object cellData, final View convertView, final int position, final CellCreator.OnCellClickListener cellClickListener) {
        CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
        holder.position = position;
        holder.data = (JSONObject) cellData;

        try {
            // In lite mode the method returns before the travel and satisfaction sections, so
            // those views keep their previous visibility. The timestamp print after the try block
            // is skipped as well.
            boolean isLiteVersion = "Y".equals(data.optString("isLiteVersion"));

            // optString returns an empty string for a missing key, so each length check like this
            // one hides its view when the key is absent.
            if (data.optString("ctgrBestTxt").length() > 0) {
                convertView.findViewById(R.id.detail_bestseller).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.detail_bestseller_text)).setText(data.optString("ctgrBestTxt"));
            } else {
                convertView.findViewById(R.id.detail_bestseller).setVisibility(View.GONE);
            }

            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(data.optString("prdNm").trim());
            TextView subTitle = (TextView) convertView.findViewById(R.id.subTitle);
            if (data.optString("prdOptDescription").length() > 0) {
                subTitle.setVisibility(View.VISIBLE);
                subTitle.setText(data.optString("prdOptDescription", ""));
            } else {
                subTitle.setVisibility(View.GONE);
            }

            // prdPrice is required. If it is missing, the next line throws and the outer catch
            // leaves every later section unbound.
            JSONObject prdPrice = data.optJSONObject("prdPrice");
            // The price text is the unit text, or the won string resource when unitTxt is missing,
            // followed by optPrcText. For example, with unit "원", type "29" and no optPrcText, the
            // result is "원~".
            String priceWon = prdPrice.optString("unitTxt", context.getString(R.string.won)) + prdPrice.optString("optPrcText");
            if ("29".equals(data.optString("prdTypCd")) && prdPrice.optString("optPrcText").length() == 0) {
                priceWon = priceWon + "~";
            }

            // A sale-status statement replaces the price block and also hides the period text,
            // catalog price and subtitle. The sale caption, discount and price values below are
            // still bound. The catalog-price check that follows can show its view again.
            if (data.optString("selStatStmt").length() > 0) {
                convertView.findViewById(R.id.detail_price_text).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.detail_price).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_rental_price).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.detail_price_text)).setText(data.optString("selStatStmt"));
                convertView.findViewById(R.id.detail_period_txt).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_e_d_price).setVisibility(View.GONE);
                convertView.findViewById(R.id.subTitle).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.detail_price_text).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_price).setVisibility(View.VISIBLE);

                convertView.findViewById(R.id.detail_rental_price).setVisibility(View.GONE);

                // With a null fallback, only a missing key hides the period text. A key whose
                // value is an empty string still makes the view visible.
                if (prdPrice.optString("periodTxt", null) != null) {
                    convertView.findViewById(R.id.detail_period_txt).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.detail_period_txt)).setText(prdPrice.optString("periodTxt", null));
                } else {
                    convertView.findViewById(R.id.detail_period_txt).setVisibility(View.GONE);
                }

                // This inner try keeps an error in the additional-price row from skipping the sale
                // caption, discount and price sections. When prdAddPrice is missing, the rental
                // row stays hidden as set above.
                try {
                    JSONObject prdAddPrice = data.optJSONObject("prdAddPrice");
                    if (prdAddPrice != null) {
                        String addDscPrcLabel = prdAddPrice.optString("addDscPrcLabel");

                        // The label comes from optString, so the empty-string test is the check
                        // that decides. A non-empty label shows the rental row with the
                        // comma-formatted addDscPrc and the unit-and-option text.
                        if (addDscPrcLabel != null && !"".equals(addDscPrcLabel)) {
                            String rentalPrc = "" + prdAddPrice.optString("addDscPrc");
                            ((TextView) convertView.findViewById(R.id.rental_label)).setText(addDscPrcLabel);
                            ((TextView) convertView.findViewById(R.id.rental_price)).setText(CellCreator.commaInEvery3Digit(rentalPrc));
                            if (StringUtils.isNotEmpty(priceWon))
                                ((TextView) convertView.findViewById(R.id.rental_won)).setText(priceWon);
                            convertView.findViewById(R.id.detail_rental_price).setVisibility(View.VISIBLE);
                        } else {
                            convertView.findViewById(R.id.detail_rental_price).setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductCellDetail", e);
                }
            }

            if (data.optString("saleCaption").length() > 0) {
                convertView.findViewById(R.id.detail_sale_caption).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.detail_sale_caption)).setText(data.optString("saleCaption"));
            } else {
                convertView.findViewById(R.id.detail_sale_caption).setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.detail_brand_name)).setText(priceWon);

            String discountRate = prdPrice.optString("discountRate");

            // discountRate picks one of four displays. "판매가" hides every discount view. "특별가"
            // shows only the discount text. A rental product goes through its own branch. Any
            // other value is treated as a numeric rate.
            if ("판매가".equals(discountRate)) {
                convertView.findViewById(R.id.dis_rate1).setVisibility(View.GONE);
                convertView.findViewById(R.id.dis_rate2).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_dot).setVisibility(View.GONE);
                convertView.findViewById(R.id.discount_text).setVisibility(View.GONE);
            } else if ("특별가".equals(discountRate)) {
                convertView.findViewById(R.id.dis_rate1).setVisibility(View.GONE);
                convertView.findViewById(R.id.dis_rate2).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_dot).setVisibility(View.GONE);
                convertView.findViewById(R.id.discount_text).setVisibility(View.VISIBLE);
            } else if ("Y".equals(data.optString("rentalPrdYn"))) {
                convertView.findViewById(R.id.dis_rate1).setVisibility(View.GONE);
                convertView.findViewById(R.id.dis_rate2).setVisibility(View.GONE);
                convertView.findViewById(R.id.detail_dot).setVisibility(View.GONE);
                convertView.findViewById(R.id.discount_text).setVisibility(View.VISIBLE);
                if ("Y".equals(data.optString("dealPrdYn"))) {
                    ((TextView) convertView.findViewById(R.id.discount_text)).setText("렌탈료");
                } else {
                    convertView.findViewById(R.id.discount_text).setVisibility(View.GONE);
                }
            } else {
                // A value that is not a number leaves dRate at 0, so the units branch below shows
                // the raw string in the first view.
                int dRate = 0;
                if (NumberUtil.isNumber(discountRate)) {
                    dRate = Integer.parseInt(discountRate);
                }

                convertView.findViewById(R.id.dis_rate1).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.dis_rate2).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.detail_dot).setVisibility(View.VISIBLE);
                convertView.findViewById(R.id.discount_text).setVisibility(View.GONE);

                // two-digit rates are split into tens and units digits
                if (dRate >= 10) {
                    ((TextView) convertView.findViewById(R.id.dis_rate1)).setText(Integer.toString(dRate / 10));
                    ((TextView) convertView.findViewById(R.id.dis_rate2)).setText(Integer.toString(dRate % 10));
                } else {
                    convertView.findViewById(R.id.dis_rate2).setVisibility(View.GONE);
                    ((TextView) convertView.findViewById(R.id.dis_rate1)).setText(discountRate);
                }
            }

            // The original price row is hidden when selPrc is absent or its string equals
            // finalDscPrc. The comparison is on text, so "9900" and "9,900" count as different.
            // With selPrc "12000" and finalDscPrc "9900", the row shows the formatted 12000.
            if ((!prdPrice.has("selPrc") || prdPrice.optString("selPrc").equals(prdPrice.optString("finalDscPrc")))) {
                convertView.findViewById(R.id.detail_discount_price_layout).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.detail_discount_price_layout).setVisibility(View.VISIBLE);
                ((TextView) convertView.findViewById(R.id.discount_price)).setText(CellCreator.commaInEvery3Digit(prdPrice.optString("selPrc")));
            }
            ((TextView) convertView.findViewById(R.id.detail_real_price)).setText(CellCreator.commaInEvery3Digit(prdPrice.optString("finalDscPrc")));

            // This runs after the sale-status branch, so a catalog price can reappear even when
            // that branch hid it.
            if (prdPrice.optString("catalogPerPrc").length() > 0) {
                ((TextView) convertView.findViewById(R.id.detail_e_d_price)).setText(prdPrice.optString("catalogPerPrc"));
                convertView.findViewById(R.id.detail_e_d_price).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.detail_e_d_price).setVisibility(View.GONE);
            }

            if (isLiteVersion) return;

            // Type "29" needs tourInfo and its prdAttr, and if either is missing the update ends
            // in the outer catch. The rating and review-number views are hidden first, and the
            // checks below show only those with data.
            convertView.findViewById(R.id.detail_rating_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.detail_rating_icon).setVisibility(View.GONE);
            convertView.findViewById(R.id.detail_review_number_text).setVisibility(View.GONE);
            convertView.findViewById(R.id.detail_review_number_icon).setVisibility(View.GONE);
            // Type "29" puts tourPrdType with tourPrdIconUrl in the rating slot and tourDays with
            // calenderIconUrl in the review-number slot. Each one appears only when present and
            // non-empty.
            if ("29".equals(data.optString("prdTypCd"))) {
                JSONObject prdAttr = data.optJSONObject("tourInfo").optJSONObject("prdAttr");
                if (prdAttr.has("tourPrdType") && !"".equals(prdAttr.optString("tourPrdType"))) {
                    convertView.findViewById(R.id.detail_rating_text).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.detail_rating_icon).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.detail_rating_text)).setText(prdAttr.optString("tourPrdType"));
                    NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_rating_icon);
                    niv.setImageUrl(prdAttr.optString("tourPrdIconUrl"), VolleyInstance.getInstance().getImageLoader());
                }
                if (prdAttr.has("tourDays") && !"".equals(prdAttr.optString("tourDays"))) {
                    convertView.findViewById(R.id.detail_review_number_text).setVisibility(View.VISIBLE);
                    convertView.findViewById(R.id.detail_review_number_icon).setVisibility(View.VISIBLE);
                    ((TextView) convertView.findViewById(R.id.detail_review_number_text)).setText(prdAttr.optString("tourDays"));
                    NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_review_number_icon);
                    niv.setImageUrl(prdAttr.optString("calenderIconUrl"), VolleyInstance.getInstance().getImageLoader());
                }
                // The travel info block is shown only if at least one of the two slots was made
                // visible above.
                if (convertView.findViewById(R.id.detail_rating_text).getVisibility() == View.VISIBLE || convertView.findViewById(R.id.detail_review_number_text).getVisibility() == View.VISIBLE) {
                    convertView.findViewById(R.id.travel_company_info).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.travel_company_info).setVisibility(View.GONE);
                }
            } else if ("30".equals(data.optString("prdTypCd"))) {
                // This early VISIBLE is replaced by the either-slot check at the end of this
                // branch. tourInfo and its prdAttr must exist, just as for type "29".
                convertView.findViewById(R.id.travel_company_info).setVisibility(View.VISIBLE);
                JSONObject tourInfo = data.optJSONObject("tourInfo");
                JSONObject prdAttr = tourInfo.optJSONObject("prdAttr");
                // domestic and overseas stays show different attributes
                if ("Y".equals(tourInfo.optString("isDomestic"))) {
                    // For domestic stays, "호텔" types show hotelGrade and every other non-empty
                    // type shows the type itself. The two conditions exclude each other, so at
                    // most one writes the rating slot, and both use hotelGradeIconUrl.
                    if (prdAttr.has("hotelPrdType") && !"".equals(prdAttr.optString("hotelPrdType")) && !"호텔".equals(prdAttr.optString("hotelPrdType"))) {
                        convertView.findViewById(R.id.detail_rating_text).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.detail_rating_icon).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.detail_rating_text)).setText(prdAttr.optString("hotelPrdType"));
                        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_rating_icon);
                        niv.setImageUrl(prdAttr.optString("hotelGradeIconUrl"), VolleyInstance.getInstance().getImageLoader());
                    }
                    if (prdAttr.has("hotelGrade") && !"".equals(prdAttr.optString("hotelGrade")) && "호텔".equals(prdAttr.optString("hotelPrdType"))) {
                        convertView.findViewById(R.id.detail_rating_text).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.detail_rating_icon).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.detail_rating_text)).setText(prdAttr.optString("hotelGrade"));
                        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_rating_icon);
                        niv.setImageUrl(prdAttr.optString("hotelGradeIconUrl"), VolleyInstance.getInstance().getImageLoader());
                    }
                    // The domestic location slot uses sigunguNm, while overseas stays use
                    // hotelCity. Both take locationIconUrl.
                    if (prdAttr.has("sigunguNm") && !"".equals(prdAttr.optString("sigunguNm"))) {
                        convertView.findViewById(R.id.detail_review_number_text).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.detail_review_number_icon).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.detail_review_number_text)).setText(prdAttr.optString("sigunguNm"));
                        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_review_number_icon);
                        niv.setImageUrl(prdAttr.optString("locationIconUrl"), VolleyInstance.getInstance().getImageLoader());
                    }
                } else {
                    // Overseas stays skip the type check and show any non-empty hotelGrade.
                    if (prdAttr.has("hotelGrade") && !"".equals(prdAttr.optString("hotelGrade"))) {
                        convertView.findViewById(R.id.detail_rating_text).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.detail_rating_icon).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.detail_rating_text)).setText(prdAttr.optString("hotelGrade"));
                        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_rating_icon);
                        niv.setImageUrl(prdAttr.optString("hotelGradeIconUrl"), VolleyInstance.getInstance().getImageLoader());
                    }
                    if (prdAttr.has("hotelCity") && !"".equals(prdAttr.optString("hotelCity"))) {
                        convertView.findViewById(R.id.detail_review_number_text).setVisibility(View.VISIBLE);
                        convertView.findViewById(R.id.detail_review_number_icon).setVisibility(View.VISIBLE);
                        ((TextView) convertView.findViewById(R.id.detail_review_number_text)).setText(prdAttr.optString("hotelCity"));
                        NetworkImageView niv = (NetworkImageView) convertView.findViewById(R.id.detail_review_number_icon);
                        niv.setImageUrl(prdAttr.optString("locationIconUrl"), VolleyInstance.getInstance().getImageLoader());
                    }
                }
                if (convertView.findViewById(R.id.detail_rating_text).getVisibility() == View.VISIBLE || convertView.findViewById(R.id.detail_review_number_text).getVisibility() == View.VISIBLE) {
                    convertView.findViewById(R.id.travel_company_info).setVisibility(View.VISIBLE);
                } else {
                    convertView.findViewById(R.id.travel_company_info).setVisibility(View.GONE);
                }
            } else {
                // Product types other than "29" and "30" never show the travel block.
                convertView.findViewById(R.id.travel_company_info).setVisibility(View.GONE);
            }

            // optDouble returns NaN for a missing or non-numeric value. NaN fails the comparison,
            // so the satisfaction row is hidden. A value of exactly 2.75 is shown.
            double satisfiedValue = data.optDouble("prdSatisfy");
            if (satisfiedValue >= 2.75) {
                View dSatisfy = convertView.findViewById(R.id.detail_satisfy);
                dSatisfy.setVisibility(View.VISIBLE);

                // The rating is scaled by 20 and truncated by the int cast. For example, 4.5
                // becomes 90, 2.75 becomes 55 and 4.37 becomes 87.
                int ratingStarCount = (int) (satisfiedValue * 20);
                DisplayUtil.drawSatisfyStar(dSatisfy, ratingStarCount, starResId, new int[]{R.drawable.atf_list_20_star_on, R.drawable.atf_list_20_star_half, R.drawable.atf_list_20_star_off});

                int totalCount = 0;
                // Commas are stripped before parsing, so "1,234" becomes 1234. A missing
                // totalCount reads as "0", and a parse failure is traced and leaves the count at
                // 0.
                if (data.has("prdReviewPost")) {
                    try {
                        totalCount = Integer.parseInt(
                                data.optJSONObject("prdReviewPost").optString("totalCount", "0").replace(",", ""));
                    } catch (Exception e) {
                        Trace.e("ProductCellDetail", e);
                    }
                }
                String totalVal = "리뷰 ";
                // Counts of 100000 or more show the cap, for example 120000 becomes "리뷰 99,999+".
                // A count of 99999 is still formatted normally.
                if (totalCount >= 100000) {
                    totalVal = totalVal + "99,999+";
                } else {
                    totalVal = totalVal + CellCreator.commaInEvery3Digit(String.valueOf(totalCount));
                }
                ((TextView) convertView.findViewById(R.id.detail_satisfy_text)).setText(totalVal);
            } else {
                convertView.findViewById(R.id.detail_satisfy).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Trace.e("ProductCellDetail", e);
        }

        // This runs after the try, so it also runs when binding stopped in the catch. It does not
        // run on the lite-mode return.
        Mobile11stApplication.printTimeStamp("Product detail constructed");

    }

}
