/*
 * Maps each numeric product-detail cell type to a cell class that builds or refreshes that cell's
 * view, using two parallel switches: one creates a view for a type, the other fills a recycled
 * view for a row. A view made by createListCell is meant to come back later as convertView to
 * updateListCell with the same type, which reads the CellHolder tag set at creation. Three types
 * choose between two cell classes at call time through ProductFragment.isBType, and both methods
 * repeat the same check. The shared CellCreator.jsonMode flag adds a debug label to each cell that
 * opens the cell's raw JSON. Both methods catch any Exception and log it through Trace instead of
 * passing it to the caller.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellJsonDialog;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.tour.TourStepView;

import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

/**
 * Holds no state of its own. Both methods are static and read CellCreator.jsonMode and the
 * ProductFragment.isBType answers on every call, so the same type can yield a different view or
 * update path when those change.
 */
public class PCellCreator {
    /**
     * Builds a new view for one cell type by calling that type's createListCell, then adds two
     * shared extras: a debug overlay in JSON mode, and a placeholder CellHolder tag when the cell
     * class set no tag. Any Exception along the way is logged, and the view is replaced with the
     * undefined-cell layout. A cell class that returns null also ends in that fallback, because
     * v.getTag() then throws a NullPointerException that the catch block takes.
     */
    public static View createListCell(ViewGroup parent, final Context context, final int type, final JSONObject productData, final Object cellData, final CellCreator.OnCellClickListener onCellClickListener) {
        // Every path through the switch assigns this, because the default covers types with no
        // case. After the switch it is null only if a cell class returned null.
        View v = null;
        try {
            // Type numbers are sparse: values such as 8, 10, 16, 17 and 19 have no case and fall
            // to the default placeholder.
            switch(type) {
                case 0 : v = ProductCellTopGalleryB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                // Each case passes context, productData, cellData and the listener through
                // unchanged, so the cell class decides how to read the two data arguments.
                case 1 : v = ProductCellTab.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 2 : v = ProductCellSnapshot.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 3 : v = ProductCellSnapshotTip.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 4 : v = ProductCellNoData.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 5 : v = ProductCellQnaRow.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 6 : v = ProductCellQnaWrite.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 7 : v = ProductCellReviewRow.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 9 : v = ProductCellReviewTwoTab.createListCell(context, productData, cellData, onCellClickListener) ; break;
                // Type 11 shares its cell class with type 49 further down.
                case 11 : v = ProductCellWebView.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 12 : v = ProductCellReviewAfterRow.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 13 : v = ProductCellDetailC.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 14 : v = ProductCellShockingDealB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 15 : v = ProductCellSnapshotBrandB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 18 : v = ProductCellSnapshotReviewB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 20 : v = ProductCellSnapshotTwoButton.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 22 : v = ProductCellViewTogetherProduct.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 23 : v = ProductCellSnapshotMoreC.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 24 : v = ProductCellSnapshotProduct.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 25 : v = ProductCellSnapshotCategoryMinimallB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 26 : v = ProductCellSnapshotJijumB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 27 : v = ProductCellPrdSatisfyTripAdvisor.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 29 : v = ProductCellBnfBenefitB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 30 : {
                    // Type 30 chooses between two cell classes by asking ProductFragment.isBType
                    // with a flag key. Type 88 uses the same key, so the two types switch
                    // together. updateListCell repeats this check for type 30 to pick the matching
                    // update method.
                    if ( ProductFragment.isBType("상품상세_ATF개선_0919") ) {
                        v = ProductCellPrdDeliveryC.createListCell(context, productData, cellData, onCellClickListener);
                    } else {
                        v = ProductCellPrdDeliveryB.createListCell(context, productData, cellData, onCellClickListener);
                    }
                    break;
                }
                case 33 : v = ProductCellLineBanner.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 34 : v = ProductCellPrdBookSeries.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 35 : v = ProductCellDivier.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 37 : v = ProductCellSnapshotSmartOption.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 38 : v = ProductCellSnapshotSmartOptionGrid.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 39 : v = ProductCellSnapshotSmartOptionRow.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 40 : v = ProductCellSnapshotSmartOptionCaption.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 41 : v = ProductCellSnapshotSmartOptionInput.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 42 : v = ProductCellPrdSalPeriodB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 43 : v = ProductCellPrdUsePeriodB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 44 : v = ProductCellReviewMore.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 45 : v = ProductCellMartQna.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 46 : v = ProductCellSmartOptionWebView.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 47 : v = ProductCellSnapshotBrandInfo.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 48 : v = ProductCellMartLineBanner.createListCell(context, productData, cellData, onCellClickListener) ; break;
                // Type 49 builds the same ProductCellWebView as type 11, and updateListCell also
                // sends both of these types to that class.
                case 49 : v = ProductCellWebView.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 50 : v = ProductCellSnapshotTripAdviserB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 51 : v = ProductCellSnapshotNotice.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 52 : v = ProductCellReviewSatisfyB2.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 53 : v = ProductCellSnapshotBanner.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 54 : v = ProductCellPhotoReviewB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 55 : v = ProductCellReviewCatalogPrdMore.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 58 : v = ProductCellQnaTabFilter.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 59 : v = ProductCellTextBanner.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 60 : v = ProductCellRecommendModuleB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 61 : v = ProductCellPrdDeliveryDumB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 62 : v = ProductCellDescImgBanners.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 63 : v = ProductCellRentalSpecialBenefit.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 64 : v = ProductCellRentalGuideArea.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 65 : v = ProductCellRentalInfoArea.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 66 : v = ProductCellRetailBundleDlv.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 67 : v = ProductCellDivierSmall.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 68 : v = ProductCellSnapshotWebView.createListCell(context, productData, cellData, onCellClickListener) ; break;
                // Type 69 is built by TourStepView rather than a ProductCell class. updateListCell
                // has no case for 69, so refreshing such a view only rewrites its holder and JSON
                // label.
                case 69 : v = TourStepView.createListCell(context, productData, cellData, onCellClickListener); break;
                case 70 : v = ProductCellSnapshotScheduleWebView.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 71 : v = ProductCellTourIntro.createListCell(context, productData, cellData, onCellClickListener); break;
                case 72 : v = ProductCellHalfDivider.createListCell(context, productData, cellData, onCellClickListener); break;
                case 73 : v = ProductCellProvideService.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 74 : {
                    // Type 74 uses a different flag key from types 30 and 88, so its choice can
                    // change independently of theirs.
                    if ( ProductFragment.isBType("리뷰_필터개선_0919") ) {
                        v = ProductCellReviewFilterB.createListCell(context, productData, cellData, onCellClickListener) ;
                    } else {
                        v = ProductCellReviewFilter.createListCell(context, productData, cellData, onCellClickListener) ;
                    }
                    break;
                }
                case 75 : v = ProductCellNoFilteredData.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 76 : v = ProductCellLoading.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 77 : v = ProductCellMapLayerB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 78 : v = ProductCellPriceComparisonB.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 79 : v = ProductCellMovie.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 81 : v = ProductCellSpecifiedDateDlvArea.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 82 : v = ProductCellPrdLikeShare.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 83 : v = ProductCellSnapshotAdHotClick.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 84 : v = ProductCellReviewSummary.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 85 : v = ProductCellCatalogAttribute.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 86: v = ProductCellAdBenefit.createListCell(context, productData, cellData, onCellClickListener); break;
                case 87: v = ProductCellImageSearchB.createListCell(context, productData, cellData, onCellClickListener); break ;
                // This if/else has no braces. The break two lines down belongs to case 88 and runs
                // after either branch. The flag key is the same one used for type 30.
                case 88: if ( ProductFragment.isBType("상품상세_ATF개선_0919") )
                    v = ProductCellMinimallB.createListCell(context, productData, cellData, onCellClickListener);
                else
                    v = ProductCellMinimall.createListCell(context, productData, cellData, onCellClickListener);
                    break;
                case 89 : v = ProductCellRetailNowPrd.createListCell(context, productData, cellData, onCellClickListener) ; break;
                case 90 : v = ProductCellDeliveryDueDate.createListCell(context, productData, cellData, onCellClickListener) ; break;
                // Any type without a case, including negative numbers, inflates the generic
                // undefined-cell layout with no parent, so an unknown type shows a placeholder
                // instead of failing.
                default: v = LayoutInflater.from(context).inflate(R.layout.product_cell_undefined, null, false); break;
            }

            // In JSON mode the debug overlay is attached to every created cell, including the
            // default placeholder. updateListCell then sets the label text and click action on the
            // cell_json_text view when it finds one.
            if (CellCreator.jsonMode) {
                // A LinearLayout would lay the overlay out after its own children along its axis.
                // Such a view is therefore wrapped first in a FrameLayout, which stacks its
                // children so the overlay sits on top of the cell. The wrapper itself carries no
                // tag, so it receives the placeholder holder below even when the inner view had
                // one.
                if (v instanceof LinearLayout) {
                    FrameLayout fl = new FrameLayout(context);
                    fl.addView(v);
                    v = fl;
                }
                // With attachToRoot true, the overlay becomes the last child of v. The cast
                // expects v to be a ViewGroup. A cell whose root is a plain View throws
                // ClassCastException here and ends in the undefined-cell fallback.
                LayoutInflater.from(context).inflate(R.layout.cell_json_view, (ViewGroup) v, true);
            }

            // ga holder set
            if (v.getTag() == null) {
                // Only a view with no tag gets this holder, built around an empty JSONObject, so
                // that updateListCell can record group, type and position on it too. A cell class
                // that set some other kind of tag keeps that tag, and updateListCell then skips
                // the holder step for it.
                JSONObject jsonObject = new JSONObject();

                // Whatever these -1 arguments hold, updateListCell later sets the holder's
                // position and type fields directly.
                CellCreator.CellHolder cellHolder = new CellCreator.CellHolder(v, jsonObject, -1, -1, -1, -1, -1);
                v.setTag(cellHolder);
            }
        } catch (Exception e) {
            // An Exception from a cell class, the JSON overlay or the tag step replaces the view
            // with a fresh undefined-cell layout. This fallback gets neither a CellHolder tag nor
            // a JSON overlay, so later updateListCell calls skip the holder step for it. A failure
            // of this inflate call itself is not caught here.
            v = LayoutInflater.from(context).inflate(R.layout.product_cell_undefined, null, false);
            Trace.e("PCellCreator", e);
        }
        // The result is the cell's own view, its FrameLayout wrapper in JSON mode, or the
        // undefined-cell fallback.
        return v;
    }


    /**
     * Refills a recycled view for the row at position in three steps. It first stamps the view's
     * CellHolder with the current type, position and product data, then sets the JSON-mode label,
     * and finally calls the matching cell class's updateListCell. The switch picks the update
     * method by type alone and never checks what the view contains, so convertView should come
     * from createListCell for the same type. An Exception is logged and swallowed, leaving the
     * view with whatever content it had when the exception hit.
     */
    public static void updateListCell(final Context context, final int type, final JSONObject productData, final Object cellData, final View convertView, final int position, final CellCreator.OnCellClickListener onCellClickListener) {
        try {
            // Views from createListCell normally carry a CellHolder. The fallback view from its
            // catch block, or a view whose cell class set another kind of tag, does not. In that
            // case this block is skipped, but the per-type update below still runs.
            if (convertView.getTag() instanceof CellCreator.CellHolder) {
                CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
                // groupName is built from the type: type 7 gives pd_7. The JSON label below uses
                // the same prefix.
                holder.groupName = "pd_" + type;
                holder.productData = productData;
                // These fields are written on every call rather than once at creation, because the
                // placeholder holder from createListCell is built without them.
                holder.isProductCellHoler = true;
                holder.convertView = convertView;
                // Position and type change as the view is recycled between rows, so they are
                // rewritten here, before the per-type update runs.
                holder.position = position;
                holder.type = type;
            }

            // JSON mode labels each cell with its type and row. For example, type 5 at position 3
            // reads pd_5>3. Tapping the label opens a dialog showing the cell's data.
            if (CellCreator.jsonMode) {
                // The child is looked up by id on each call. A view that lacks it is skipped
                // instead of throwing.
                if (convertView.findViewById(R.id.cell_json_text) != null) {
                    ((TextView) convertView.findViewById(R.id.cell_json_text)).setText("pd_" + type + ">" + position);
                    // A new listener replaces the old one on every update. The view is recycled,
                    // so the listener must capture this row's cellData rather than the data of the
                    // row it last showed.
                    convertView.findViewById(R.id.cell_json_text).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // cellData is typed Object. Only a JSONObject is shown as is; anything
                            // else, including null, opens the dialog on an empty JSONObject.
                            if (cellData instanceof JSONObject) {
                                // The dialog is built on Intro.instance rather than on the context
                                // passed in, so it relies on that static field being set when the
                                // label is tapped.
                                CellJsonDialog d = new CellJsonDialog(Intro.instance, (JSONObject) cellData);
                                d.show();
                            }
                            else {
                                CellJsonDialog d = new CellJsonDialog(Intro.instance, new JSONObject());
                                d.show();
                            }
                        }
                    });
                }
            }

            // Each case calls the update method of a cell class for the type. There is no default,
            // so a type with no case returns after the holder and label steps with nothing more
            // done.
            switch(type) {
                case 0 : ProductCellTopGalleryB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 1 : ProductCellTab.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 2 : ProductCellSnapshot.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 3 : ProductCellSnapshotTip.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 4 : ProductCellNoData.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 5 : ProductCellQnaRow.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 6 : ProductCellQnaWrite.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 7 : ProductCellReviewRow.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 9 : ProductCellReviewTwoTab.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 11 : ProductCellWebView.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 12 : ProductCellReviewAfterRow.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 13 : ProductCellDetailC.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 14 : ProductCellShockingDealB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 15 : ProductCellSnapshotBrandB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 18 : ProductCellSnapshotReviewB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 20 : ProductCellSnapshotTwoButton.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 22 : ProductCellViewTogetherProduct.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 23 : ProductCellSnapshotMoreC.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 24 : ProductCellSnapshotProduct.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 25 : ProductCellSnapshotCategoryMinimallB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 26 : ProductCellSnapshotJijumB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 27 : ProductCellPrdSatisfyTripAdvisor.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 29 : ProductCellBnfBenefitB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                // Uses the same flag key as createListCell, so creation and update pick the same
                // class as long as the answer stays the same. Changing the key in only one of the
                // two methods would pair a view with another class's update.
                case 30 : {
                    if ( ProductFragment.isBType("상품상세_ATF개선_0919") ) {
                        ProductCellPrdDeliveryC.updateListCell(context, productData, cellData, convertView, position, onCellClickListener);
                    } else {
                        ProductCellPrdDeliveryB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener);
                    }
                    break;
                }
                case 33 : ProductCellLineBanner.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 34 : ProductCellPrdBookSeries.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 35 : ProductCellDivier.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 37 : ProductCellSnapshotSmartOption.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 38 : ProductCellSnapshotSmartOptionGrid.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 39 : ProductCellSnapshotSmartOptionRow.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 40 : ProductCellSnapshotSmartOptionCaption.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 41 : ProductCellSnapshotSmartOptionInput.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 42 : ProductCellPrdSalPeriodB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 43 : ProductCellPrdUsePeriodB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 44 : ProductCellReviewMore.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 45 : ProductCellMartQna.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 46 : ProductCellSmartOptionWebView.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 47 : ProductCellSnapshotBrandInfo.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 48 : ProductCellLineBanner.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 49 : ProductCellWebView.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 50 : ProductCellSnapshotTripAdviserB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 51 : ProductCellSnapshotNotice.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 52 : ProductCellReviewSatisfyB2.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 53 : ProductCellSnapshotBanner.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 54 : ProductCellPhotoReviewB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 55 : ProductCellReviewCatalogPrdMore.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 58 : ProductCellQnaTabFilter.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 59 : ProductCellTextBanner.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 60 : ProductCellRecommendModuleB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 61 : ProductCellPrdDeliveryDumB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 62 : ProductCellDescImgBanners.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 63 : ProductCellRentalSpecialBenefit.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 64 : ProductCellRentalGuideArea.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 65 : ProductCellRentalInfoArea.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 66 : ProductCellRetailBundleDlv.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 67 : ProductCellDivierSmall.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 68 : ProductCellSnapshotWebView.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 70 : ProductCellSnapshotScheduleWebView.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 71 : ProductCellTourIntro.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 72 : ProductCellHalfDivider.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 73 : ProductCellProvideService.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                // Repeats createListCell's flag key for type 74. Both places must be changed
                // together for the view and its update to stay on the same class.
                case 74 : {
                    if ( ProductFragment.isBType("리뷰_필터개선_0919") ) {
                        ProductCellReviewFilterB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ;
                    } else {
                        ProductCellReviewFilter.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ;
                    }
                    break;
                }
                case 75 : ProductCellNoFilteredData.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 76 : ProductCellLoading.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 77 : ProductCellMapLayerB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 78 : ProductCellPriceComparisonB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 79 : ProductCellMovie.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 81 : ProductCellSpecifiedDateDlvArea.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 82 : ProductCellPrdLikeShare.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 83 : ProductCellSnapshotAdHotClick.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 84 : ProductCellReviewSummary.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 85 : ProductCellCatalogAttribute.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 86: ProductCellAdBenefit.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break;
                case 87: ProductCellImageSearchB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener); break ;
                // As in createListCell, the unbraced if/else runs exactly one update, and the
                // break after it ends the case.
                case 88: if ( ProductFragment.isBType("상품상세_ATF개선_0919") )
                    ProductCellMinimallB.updateListCell(context, productData, cellData, convertView, position, onCellClickListener);
                else
                    ProductCellMinimall.updateListCell(context, productData, cellData, convertView, position, onCellClickListener);
                    break;
                case 89 : ProductCellRetailNowPrd.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
                case 90 : ProductCellDeliveryDueDate.updateListCell(context, productData, cellData, convertView, position, onCellClickListener) ; break;
            }
        } catch (Exception e) {
            // Failures in the holder, label or per-type step are logged under the same tag as
            // createListCell. A null convertView also ends here, because getTag throws before any
            // other work is done.
            Trace.e("PCellCreator", e);
        }
    }
}
