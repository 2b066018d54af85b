/*
 * Builds and refreshes the views for list cells described by JSON objects, choosing a renderer
 * from each object's "groupName" value. createListCell maps the name to an integer through
 * CellType and hands creation to one of the per-layout cell classes, or to the local tab,
 * product-banner and billboard builders; updateListCell uses the same mapping to bind fresh data
 * into a view that already exists. Each created view carries a CellHolder tag that updateListCell
 * refreshes with the current JSON, position and adapter, and click handlers read that tag back. So
 * a view must be created first and updated before its clicks can be handled. Small helpers format
 * discount rates and insert thousands separators into number strings.
 */
package com.skplanet.renvadex.global.cell;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.cell.common.CellFooter;
import com.skplanet.renvadex.global.cell.pui.CellBlockListSlide_4col_A_01;
import com.skplanet.renvadex.global.cell.pui.CellCaptionCarrier;
import com.skplanet.renvadex.global.cell.pui.CellGrid;
import com.skplanet.renvadex.global.cell.pui.CellHorizontal;
import com.skplanet.renvadex.global.cell.pui.CellList_Row_D_03;
import com.skplanet.renvadex.global.cell.pui.CellNoInformation;
import com.skplanet.renvadex.global.cell.pui.CellPuiBannerContentsNowDelivery;
import com.skplanet.renvadex.global.cell.pui.CellPuiBannerContents_NowDeliverySearch;
import com.skplanet.renvadex.global.cell.pui.CellPuiBillBoard;
import com.skplanet.renvadex.global.cell.pui.CellPuiBillBoard_All;
import com.skplanet.renvadex.global.cell.pui.CellPuiCaption_Shocking;
import com.skplanet.renvadex.global.cell.pui.CellPuiContentsGrid_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiContentsGrid_ImgText_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiContentsScroll_ThemeCategory;
import com.skplanet.renvadex.global.cell.pui.CellPuiFlatBtn_Text_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiFlatButtonRight_More;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgTextBadge_Col4;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgTextCard_Col4;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgText_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgText_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgText_Col4;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgText_Col4_Open;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_ImgText_Col5;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_Img_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_TextNewIc_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridList_Text_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridScroll_Keyword;
import com.skplanet.renvadex.global.cell.pui.CellPuiGridScroll_RoundBoxImgTxt;
import com.skplanet.renvadex.global.cell.pui.CellPuiGrid_NowDelivery_Pagination;
import com.skplanet.renvadex.global.cell.pui.CellPuiLineBanner;
import com.skplanet.renvadex.global.cell.pui.CellPuiLineBanner_Pagination;
import com.skplanet.renvadex.global.cell.pui.CellPuiLineText;
import com.skplanet.renvadex.global.cell.pui.CellPuiList_Row_A_01;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductDeal_Shocking;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Basic;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_NowDelivery_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Ranking;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Ranking_Brand;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Ranking_Logo;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Ranking_RealTime;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductGrid_Rising;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductList_Basic;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductScroll_Basic;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductScroll_HomeShopping;
import com.skplanet.renvadex.global.cell.pui.CellPuiProductScroll_NowDelivery;
import com.skplanet.renvadex.global.cell.pui.CellPuiProduct_StoreRanking;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_BoxBtn_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_BoxBtn_Col3_UnderLine;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_ImgTextCircle_Scroll;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_ImgText_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_ImgText_Col2_Left;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_ImgText_Col3_NoBg;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_ImgText_Scroll;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_RedBoxBtn_Col3;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_RoundBtn_Scroll;
import com.skplanet.renvadex.global.cell.pui.CellPuiTabs_Text_Col2;
import com.skplanet.renvadex.global.cell.pui.CellPuiTitleLeft_Blue;
import com.skplanet.renvadex.global.cell.pui.CellPui_Exhibition_Banner_A;
import com.skplanet.renvadex.global.cell.pui.CellReplaceableCarrier;
import com.skplanet.renvadex.global.cell.pui.CellTabCarrier;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

/**
 * Holds only static members. The same integer type code picks the creator in createListCell and
 * the updater in updateListCell, so any type added to one switch needs a matching case in the
 * other.
 */
public class CellCreator {
    /**
     * Debug overlay switch, read from the "JSON_MODE" boolean preference with Intro.instance as
     * the context, defaulting to false. Being a static initializer, it is read once when the class
     * is first initialized, and later writes to that preference do not change it. When true,
     * non-PUI-horizontal and non-PUI-grid cells get a dummy overlay whose label opens a JSON
     * dialog.
     */
    public static boolean jsonMode = UtilSharedPreferences.getBoolean(Intro.instance, "JSON_MODE", false);

    /**
     * Per-view state kept in a view's tag, so click listeners and later updates can find the JSON
     * and position behind a view. The callers here pass -1 for any position that does not apply.
     */
    public static class CellHolder {
        public View convertView;
        /**
         * Row index of the cell in the list. updateListCell overwrites it on every bind; in the
         * tab cell it holds the tab index (0 or 1) instead.
         */
        public int position;
        /**
         * Further nesting indexes. Every caller here sets them to -1; code that needs them sets
         * them on its own holders.
         */
        public int secondPosition;
        public int thirdPosition;
        public int forthPosition;
        public int fifthPosition;
        /**
         * Spare slots for extra values; none of the code here reads or writes them.
         */
        public int extraInt1;
        public int extraInt2;
        public String extraString1;
        public String extraString2;
        /**
         * JSON object the view was last bound to. updateListCell replaces it on each bind, so
         * listeners see the current row's data rather than the data the view was created with.
         */
        public JSONObject data;
        /**
         * Copied from the JSON "groupName" by updateListCell; the constructor leaves it null.
         */
        public String groupName;
        /**
         * Not assigned by the code here; it stays 0 unless other code sets it.
         */
        public int type;
        public boolean isProductCellHoler = false;
        /**
         * Kept next to isProductCellHoler; neither field is assigned by the code here.
         */
        public JSONObject productData;
        /**
         * Set by updateListCell from CellType.isPuiGridCell on the bound type. It is cleared
         * whenever the type is neither a grid nor a horizontal cell.
         */
        public boolean inPuiGrid = false;
        public boolean inPuiHorizontal = false;      //horizontal 이 포함된 셀 그룹 묶음이다.
        public String puiChildGroupName;
        /**
         * Starts at -1; nothing here changes it.
         */
        public int inPuiSubPosition = -1;
        public boolean parentPass = false;
        /**
         * Adapter passed to createListCell or updateListCell. It may be null when the overloads
         * without an adapter were used.
         */
        public GridListAdapter adapter = null;

        /**
         * Sets only the view, data and the five positions. groupName, adapter and the PUI flags
         * are left at their defaults for the caller or updateListCell to fill.
         */
        public CellHolder(View convertView, JSONObject data, int position, int secondPosition, int thirdPosition, int forthPosition, int fifthPosition) {
            this.convertView = convertView;
            this.position = position;
            this.secondPosition = secondPosition;
            this.thirdPosition = thirdPosition;
            this.forthPosition = forthPosition;
            this.fifthPosition = fifthPosition;
            this.data = data;
        }
    }

    /**
     * Callback that cell builders call with the clicked view's holder. btnId and third are chosen
     * by each builder: for example, the tab cell passes 0 and the tab index, and the product
     * banner passes 0 and 0.
     */
    public interface OnCellClickListener {
        public void onClick(CellHolder cellHolder, int btnId, int third);
    }

    /**
     * Shared click listener for views whose tag is a URI string. It records the click through
     * GAOnClickListener and then asks HBComponentManager to load that URI.
     */
    public static View.OnClickListener stringUrlClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tracking runs before navigation, so the click is recorded even if loading the URI
            // then fails.
            com.skplanet.renvadex.global.tracker.GAOnClickListener.onClick(v);
            try {
                // The tag must be a String. Any other tag type throws ClassCastException, which is
                // caught below and only logged, so the click silently does nothing.
                HBComponentManager.getInstance().loadUri((String) v.getTag());
            } catch (Exception e) {
                Trace.e("CellCreator", e);
            }
        }
    };

    /**
     * Convenience overload that creates the cell with no GridListAdapter. Holders made this way
     * have a null adapter until an update supplies one.
     */
    public static View createListCell(ViewGroup parent, Context context, final JSONObject opt, final OnCellClickListener cellClickListener) {
        return createListCell(parent, context, opt, cellClickListener, null);
    }
    /**
     * Builds the view for one JSON cell and tags it with a fresh CellHolder when the creator left
     * no tag of its own. Any exception while building yields the empty placeholder layout instead,
     * so the list still gets a view. For example, a groupName that CellType maps to 502 yields
     * CellHorizontal's view, while one that maps to an unlisted code yields cell_empty_view.
     */
    public static View createListCell(ViewGroup parent, Context context, final JSONObject opt, final OnCellClickListener cellClickListener, GridListAdapter adapter) {
        View r;
        // Set only when the built view was wrapped in a FrameLayout for JSON mode. The holder must
        // then also be copied onto the original view, which is now child 0.
        boolean newJsonModeConvertViewed = false;
        try {
            // optString returns an empty string when "groupName" is absent, so a missing name
            // still reaches CellType.fromString rather than throwing.
            final String strtype = opt.optString("groupName");
            final int type = CellType.fromString(strtype);
            switch (type) {
                // After building the footer, this case hides its margin and notice and passes the
                // view to the current native view item's fragment through updateFooter.
                // updateListCell has no case for this code, so later binds do not touch the footer
                // content.
                case 257:
                    r = CellFooter.createListCellFooter(context, opt, null);
                    CellFooter.hideMarginAndNotice(r);
                    HBComponentManager.getInstance().getCurrentNativeViewItem().fragment.updateFooter(r);
                    break;

                // Codes 1, 7 and 8 use builders defined in this class. The other cases call the
                // static createListCell of a cell class.
                case 1:
                    r = createListCellTab(context, opt, cellClickListener);
                    break;

                case 7:
                    r = createListCellProductBanner(context, opt, cellClickListener);
                    break;

                case 8:
                    r = createListCellBillBoard(context, opt, cellClickListener);
                    break;

                case 500:
                    r = CellCaptionCarrier.createListCell(context, opt, cellClickListener);
                    break;
                case 501:
                    r = CellTabCarrier.createListCell(context, opt, cellClickListener, adapter);
                    break;
                case 502:
                    r = CellHorizontal.createListCell(context, opt, cellClickListener);
                    break;
                case 503:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                // Codes 503 through 509 all share CellGrid's builder; CellGrid receives opt and
                // can tell the variants apart from it.
                case 504:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                case 505:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                case 506:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                case 507:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                case 508:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                case 509:
                    r = CellGrid.createListCell(context, opt, cellClickListener);
                    break;
                // Two codes share one builder here, as 264 and 550 do further down.
                case 268:
                case 510:
                    r = CellNoInformation.createListCell(context, opt, cellClickListener);
                    break;
                case 511:
                    r = CellPuiGridList_TextNewIc_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 542:
                    r = CellPuiGridList_TextNewIc_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 512:
                    r = CellPuiGridList_ImgText_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 531:
                    r = CellPuiGridList_ImgText_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 513:
                    r = CellList_Row_D_03.createListCell(context, opt, cellClickListener);
                    break;
                case 514:
                    r = CellBlockListSlide_4col_A_01.createListCell(context, opt, cellClickListener);
                    break;
                case 515:
                    r = CellPuiGridList_ImgTextBadge_Col4.createListCell(context, opt, cellClickListener);
                    break;
                case 538:
                    r = CellPuiGridList_ImgTextBadge_Col4.createListCell(context, opt, cellClickListener);
                    break;
                case 516:
                    r = CellPuiGridList_ImgText_Col4_Open.createListCell(context, opt, cellClickListener);
                    break;
                case 539:
                    r = CellPuiGridList_ImgText_Col4_Open.createListCell(context, opt, cellClickListener);
                    break;
                case 517:
                    r = CellPuiGridList_ImgText_Col5.createListCell(context, opt, cellClickListener);
                    break;
                case 518:
                    r = CellPuiTabs_RoundBtn_Scroll.createListCell(context, opt, cellClickListener);
                    break;
                case 519:
                    r = CellPuiGridList_Text_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 520:
                    r = CellPuiTabs_BoxBtn_Col3.createListCell(context, opt, cellClickListener);
                    break;
                case 521:
                    r = CellPuiProductGrid_Ranking.createListCell(context, opt, cellClickListener);
                    break;
                case 523:
                    r = CellPuiTabs_ImgText_Col2.createListCell(context, opt, cellClickListener);
                    break;
                case 524:
                    r = CellPuiBillBoard.createListCell(context, opt, cellClickListener);
                    break;
                case 572:
                    r = CellPuiBillBoard_All.createListCell(context,opt,cellClickListener);
                    break;

                case 525:
                    r = CellPuiGridList_Img_Col3.createListCell(context, opt, cellClickListener);
                    break;
                case 526:
                    r = CellPuiLineBanner.createListCell(context, opt, cellClickListener);
                    break;
                case 527:
                    r = CellPuiTabs_ImgText_Scroll.createListCell(context, opt, cellClickListener);
                    break;
                case 528:
                    r = CellPuiProductGrid_Ranking_Brand.createListCell(context, opt, cellClickListener);
                    break;
                case 529:
                    r = CellPuiList_Row_A_01.createListCell(context, opt, cellClickListener);
                    break;
                case 530:
                    r = CellPuiGridList_ImgText_Col4.createListCell(context, opt, cellClickListener);
                    break;

                case 532:
                    r = CellPuiGridScroll_Keyword.createListCell(context, opt, cellClickListener);
                    break;
                case 533:
                    r = CellPuiContentsScroll_ThemeCategory.createListCell(context, opt, cellClickListener);
                    break;
                case 534:
                    r = CellPuiContentsGrid_Col3.createListCell(context, opt, cellClickListener);
                    break;
                case 535:
                    r = CellPuiProductScroll_Basic.createListCell(context, opt, cellClickListener);
                    break;
                case 536:
                    r = CellPuiProductDeal_Shocking.createListCell(context, opt, cellClickListener);
                    break;
                case 537:
                    r = CellPuiTabs_ImgText_Col2_Left.createListCell(context, opt, cellClickListener);
                    break;
                case 540:
                    r = CellPuiGridScroll_RoundBoxImgTxt.createListCell(context, opt, cellClickListener);
                    break;
                case 541:
                    r = CellPuiTabs_BoxBtn_Col3_UnderLine.createListCell(context, opt, cellClickListener);
                    break;
                case 543:
                    r = CellPuiTabs_ImgText_Col3_NoBg.createListCell(context, opt, cellClickListener);
                    break;

                case 545:
                    r = CellPuiLineBanner_Pagination.createListCell(context,opt,cellClickListener);
                    break;

                case 546:
                    r = CellPuiGridList_ImgText_Col3.createListCell(context,opt,cellClickListener);
                    break;

                case 547:
                    r = CellPuiFlatBtn_Text_Col2.createListCell(context,opt,cellClickListener);
                    break;

                case 548:
                    r = CellPuiProductScroll_HomeShopping.createListCell(context,opt,cellClickListener);
                    break;

                case 549:
                    r = CellPuiProductGrid_Ranking_Logo.createListCell(context,opt,cellClickListener);
                    break;

                case 264:
                case 550:
                    r = CellPuiProductGrid_Basic.createListCell(context,opt,cellClickListener);
                    break;

                case 551:
                    r = CellPuiBannerContents_NowDeliverySearch.createListCell(context,opt,cellClickListener);
                    break;

                case 552:
                    r = CellPuiGridList_ImgTextCard_Col4.createListCell(context,opt,cellClickListener);
                    break;

                case 553:
                    r = CellPuiProductScroll_NowDelivery.createListCell(context,opt,cellClickListener);
                    break;

                case 554:
                    r = CellPuiFlatButtonRight_More.createListCell(context,opt,cellClickListener);
                    break;

                case 555:
                    r = CellPuiContentsGrid_ImgText_Col2.createListCell(context,opt,cellClickListener);
                    break;

                case 556:
                    r = CellPuiProductGrid_NowDelivery_Col3.createListCell(context,opt,cellClickListener);
                    break;

                case 557:
                    r = CellPuiTabs_ImgTextCircle_Scroll.createListCell(context,opt,cellClickListener);
                    break;

                case 558:
                    r = CellPuiTitleLeft_Blue.createListCell(context,opt,cellClickListener);
                    break;

                case 559:
                    r = CellPuiBannerContentsNowDelivery.createListCell(context, opt, cellClickListener);
                    break;

                case 560:
                    r = CellReplaceableCarrier.createListCell(context, opt, cellClickListener);
                    break;

                case 562:
                    r = CellPuiTabs_Text_Col2.createListCell(context,opt,cellClickListener);
                    break;

                case 564:
                    r = CellPuiGrid_NowDelivery_Pagination.createListCell(context,opt,cellClickListener);
                    break;

                case 565:
                    r = CellPuiLineText.createListCell(context,opt,cellClickListener);
                    break;

                case 566:
                    r = CellPuiProductGrid_Ranking_RealTime.createListCell(context,opt,cellClickListener);
                    break;

                case 567:
                    r = CellPuiProductGrid_Rising.createListCell(context,opt,cellClickListener);
                    break;

                case 568:
                    r = CellPuiTabs_RedBoxBtn_Col3.createListCell(context,opt,cellClickListener);
                    break;

                case 569:
                    r = CellPuiProduct_StoreRanking.createListCell(context,opt,cellClickListener);
                    break;

                case 570:
                    r = CellPui_Exhibition_Banner_A.createListCell(context,opt,cellClickListener);
                    break;

                case 571:
                    r = CellPuiCaption_Shocking.createListCell(context,opt,cellClickListener);
                    break;

                case 573:
                    r = CellPuiProductList_Basic.createListCell(context,opt,cellClickListener);
                    break;

                // Unknown or unmapped types fall back to an empty layout instead of throwing, so
                // unrecognised server data cannot break the list.
                default:
                    r = LayoutInflater.from(context).inflate(R.layout.cell_empty_view, null, false);
                    break;
            }
            // The overlay is skipped for PUI horizontal and PUI grid cells. updateListCell applies
            // the same test before writing the overlay label, so the two stay consistent.
            if (jsonMode && !CellType.isPuiHorizontalCell(type) && !CellType.isPuiGridCell(type)) {
                // A LinearLayout would place the inflated dummy view after the cell instead of
                // over it. Wrapping both in a FrameLayout stacks the overlay on top of the cell.
                if (r instanceof LinearLayout) {
                    FrameLayout f = new FrameLayout(context);
                    f.addView(r);
                    // Inflating with attachToRoot true adds the dummy layout as the second child
                    // of f, above the cell, which is child 0.
                    LayoutInflater.from(context).inflate(R.layout.cell_dummy_view, f, true);
                    r = f;
                    newJsonModeConvertViewed = true;
                } else {
                    // Non-LinearLayout roots are cast to ViewGroup. A root that is not a ViewGroup
                    // throws ClassCastException here, and the catch below then replaces the whole
                    // cell with the empty view.
                    LayoutInflater.from(context).inflate(R.layout.cell_dummy_view, (ViewGroup) r, true);
                }
            }
        } catch (Exception e) {
            // The fallback is built again here because r may be unset or only partly built when
            // the exception occurred.
            r = LayoutInflater.from(context).inflate(R.layout.cell_empty_view, null, false);
            Trace.e("CellCreator", e);
            // In debug builds the placeholder shows the numeric type code in R.id.text, which
            // makes failing cell types visible on screen. Any error from this step is caught and
            // logged so the fallback view is still returned.
            if (Trace.isDebug) {
                try {
                    final String strtype = opt.optString("groupName");
                    int type = CellType.fromString(strtype);
                    TextView tv = (TextView) r.findViewById(R.id.text);
                    tv.setText(type + "");
                    tv.setVisibility(View.VISIBLE);
                } catch (Exception ee) {
                    Trace.e("CellCreator", ee);
                }
            }
        }
        // A creator may already have put its own tag on the view; only untagged views get a
        // default holder, so such a tag is never overwritten.
        if (r.getTag() == null) {
            // Every position is -1 at creation; updateListCell fills in the real position on the
            // first bind.
            CellHolder holder = new CellHolder(r, opt, -1, -1, -1, -1, -1);
            holder.adapter = adapter;
            r.setTag(holder);
            // When the cell was wrapped, the same holder object also goes on the original view.
            // Listeners attached inside the cell, which read that view's tag, then share state
            // with the wrapper.
            if (newJsonModeConvertViewed) {
                ((ViewGroup) r).getChildAt(0).setTag(holder);
            }
        }
        // Never null on return: every path, including the exception path, assigns a view to r.
        return r;
    }

    /**
     * Convenience overload that binds with a null adapter. Through the holder refresh below, this
     * also clears any adapter stored on the view's holder.
     */
    public static void updateListCell(Context context, final JSONObject opt, View convertView, final int position) {
        updateListCell(context, opt, convertView, position, null);
    }
    /**
     * Binds new JSON data into a view made by createListCell, dispatching on the same type codes.
     * It refreshes the holder before the type-specific update so the updater and its listeners see
     * the current data. Exceptions are caught and logged, and in debug builds the type name is
     * shown in R.id.text.
     */
    public static void updateListCell(Context context, final JSONObject opt, View convertView, final int position, GridListAdapter adapter) {
        String type = opt.optString("groupName");
        try {
            int intType = CellType.fromString(type);

            // Only views whose tag is a CellHolder are refreshed here. Views whose creator set a
            // different tag keep it as it is.
            if (convertView.getTag() instanceof CellHolder) {
                CellHolder holder = ((CellHolder) convertView.getTag());
                holder.convertView = convertView;
                holder.position = position;
                holder.groupName = opt.optString("groupName");
                holder.data = opt;
                holder.adapter = adapter;

                // The two flags are recomputed on every bind because a recycled view may have last
                // held a cell of a different kind. Exactly one or neither of them ends up true.
                if (CellType.isPuiHorizontalCell(intType)) {
                    holder.inPuiHorizontal = true;
                    holder.inPuiGrid = false;
                } else if (CellType.isPuiGridCell(intType)) {
                    holder.inPuiHorizontal = false;
                    holder.inPuiGrid = true;
                } else {
                    holder.inPuiHorizontal = false;
                    holder.inPuiGrid = false;
                }
            }
            // JSON-mode label: only views that carry the overlay's cell_group_name view are
            // labelled. For example, groupName "ABC" at position 4 gives "ABC>4", while a name
            // starting with "PUI_GRID" or "PUI_HORIZONTAL" also shows opt's "type" in parentheses.
            if (jsonMode && !CellType.isPuiHorizontalCell(intType) && !CellType.isPuiGridCell(intType)) {
                if (convertView.findViewById(R.id.cell_group_name) != null) {
                    String n_type = "";
                    // These prefixes are matched on the raw name string, separately from the
                    // integer classification used in the enclosing condition.
                    if (type.startsWith("PUI_GRID") || type.startsWith("PUI_HORIZONTAL")) {
                        n_type = type + "(" + opt.optString("type") + ") >" + position;
                    } else {
                        n_type = type + ">" + position;
                    }

                    ((TextView) convertView.findViewById(R.id.cell_group_name)).setText(n_type);
                    // The listener captures opt from this bind; a listener set by an earlier bind
                    // is replaced on the same view.
                    convertView.findViewById(R.id.cell_group_name).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CellJsonDialog d = new CellJsonDialog(Intro.instance, opt);
                            d.show();
                        }
                    });
                }
            }
            // No default case: a type without an updater keeps whatever content it was created
            // with and only gets the holder refresh and optional label.
            switch (intType) {
                case 1:
                    updateListCellTab(context, opt, convertView, position);
                    break;
                case 7:
                    updateListCellProductBanner(context, opt, convertView, position);
                    break;
                case 8:
                    updateListCellBillBoard(context, opt, convertView, position);
                    break;
                case 500:
                    CellCaptionCarrier.updateListCell(context, opt, convertView, position);
                    break;
                case 501:
                    CellTabCarrier.updateListCell(context, opt, convertView, position, adapter);
                    break;
                case 502:
                    CellHorizontal.updateListCell(context, opt, convertView, position);
                    break;
                case 503:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 504:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 505:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 506:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 507:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 508:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 509:
                    CellGrid.updateListCell(context, opt, convertView, position);
                    break;
                case 268:
                case 510:
                    CellNoInformation.updateListCell(context, opt, convertView, position);
                    break;
                case 511:
                    CellPuiGridList_TextNewIc_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 542:
                    CellPuiGridList_TextNewIc_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 512:
                    CellPuiGridList_ImgText_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 531:
                    CellPuiGridList_ImgText_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 513:
                    CellList_Row_D_03.updateListCell(context, opt, convertView, position);
                    break;
                case 514:
                    CellBlockListSlide_4col_A_01.updateListCell(context, opt, convertView, position);
                    break;
                case 515:
                    CellPuiGridList_ImgTextBadge_Col4.updateListCell(context, opt, convertView, position);
                    break;
                case 538:
                    CellPuiGridList_ImgTextBadge_Col4.updateListCell(context, opt, convertView, position);
                    break;
                case 516:
                    CellPuiGridList_ImgText_Col4_Open.updateListCell(context, opt, convertView, position);
                    break;
                case 539:
                    CellPuiGridList_ImgText_Col4_Open.updateListCell(context, opt, convertView, position);
                    break;
                case 517:
                    CellPuiGridList_ImgText_Col5.updateListCell(context, opt, convertView, position);
                    break;
                case 518:
                    CellPuiTabs_RoundBtn_Scroll.updateListCell(context, opt, convertView, position);
                    break;
                case 519:
                    CellPuiGridList_Text_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 520:
                    CellPuiTabs_BoxBtn_Col3.updateListCell(context, opt, convertView, position);
                    break;
                case 521:
                    CellPuiProductGrid_Ranking.updateListCell(context, opt, convertView, position);
                    break;
                case 523:
                    CellPuiTabs_ImgText_Col2.updateListCell(context, opt, convertView, position);
                    break;
                case 524:
                    CellPuiBillBoard.updateListCell(context, opt, convertView, position);
                    break;
                case 572:
                    CellPuiBillBoard_All.updateListCell(context,opt,convertView,position);
                    break;

                case 525:
                    CellPuiGridList_Img_Col3.updateListCell(context, opt, convertView, position);
                    break;
                case 526:
                    CellPuiLineBanner.updateListCell(context, opt, convertView, position);
                    break;
                case 527:
                    CellPuiTabs_ImgText_Scroll.updateListCell(context, opt, convertView, position);
                    break;
                case 528:
                    CellPuiProductGrid_Ranking_Brand.updateListCell(context, opt, convertView, position);
                    break;
                case 529:
                    CellPuiList_Row_A_01.updateListCell(context, opt, convertView, position);
                    break;
                case 530:
                    CellPuiGridList_ImgText_Col4.updateListCell(context, opt, convertView, position);
                    break;
                case 532:
                    CellPuiGridScroll_Keyword.updateListCell(context, opt, convertView, position);
                    break;
                case 533:
                    CellPuiContentsScroll_ThemeCategory.updateListCell(context, opt, convertView, position);
                    break;
                case 534:
                    CellPuiContentsGrid_Col3.updateListCell(context, opt, convertView, position);
                    break;
                case 535:
                    CellPuiProductScroll_Basic.updateListCell(context, opt, convertView, position);
                    break;
                case 536:
                    CellPuiProductDeal_Shocking.updateListCell(context, opt, convertView, position);
                    break;
                case 537:
                    CellPuiTabs_ImgText_Col2_Left.updateListCell(context, opt, convertView, position);
                    break;
                case 540:
                    CellPuiGridScroll_RoundBoxImgTxt.updateListCell(context, opt, convertView, position);
                    break;
                case 541:
                    CellPuiTabs_BoxBtn_Col3_UnderLine.updateListCell(context, opt, convertView, position);
                    break;
                case 543:
                    CellPuiTabs_ImgText_Col3_NoBg.updateListCell(context, opt, convertView, position);
                    break;
                case 545:
                    CellPuiLineBanner_Pagination.updateListCell(context,opt,convertView,position);
                    break;

                case 546:
                    CellPuiGridList_ImgText_Col3.updateListCell(context,opt,convertView,position);
                    break;

                case 547:
                    CellPuiFlatBtn_Text_Col2.updateListCell(context,opt,convertView,position);
                    break;

                case 548:
                    CellPuiProductScroll_HomeShopping.updateListCell(context,opt,convertView,position);
                    break;

                case 549:
                    CellPuiProductGrid_Ranking_Logo.updateListCell(context,opt,convertView,position);
                    break;

                case 264:
                case 550:
                    CellPuiProductGrid_Basic.updateListCell(context,opt,convertView,position);
                    break;

                case 551:
                    CellPuiBannerContents_NowDeliverySearch.updateListCell(context,opt,convertView,position);
                    break;

                case 552:
                    CellPuiGridList_ImgTextCard_Col4.updateListCell(context,opt,convertView,position);
                    break;

                case 553:
                    CellPuiProductScroll_NowDelivery.updateListCell(context,opt,convertView,position);
                    break;

                case 554:
                    CellPuiFlatButtonRight_More.updateListCell(context,opt,convertView,position);
                    break;

                case 555:
                    CellPuiContentsGrid_ImgText_Col2.updateListCell(context,opt,convertView,position);
                    break;

                case 556:
                    CellPuiProductGrid_NowDelivery_Col3.updateListCell(context,opt,convertView,position);
                    break;

                case 557:
                    CellPuiTabs_ImgTextCircle_Scroll.updateListCell(context,opt,convertView,position);
                    break;

                case 558:
                    CellPuiTitleLeft_Blue.updateListCell(context,opt,convertView,position);
                    break;

                case 559:
                    CellPuiBannerContentsNowDelivery.updateListCell(context, opt, convertView, position);
                    break;

                case 560:
                    CellReplaceableCarrier.updateListCell(context, opt, convertView, position);
                    break;

                case 562:
                    CellPuiTabs_Text_Col2.updateListCell(context,opt,convertView,position);
                    break;

                case 564:
                    CellPuiGrid_NowDelivery_Pagination.updateListCell(context,opt,convertView,position);
                    break;

                case 565:
                    CellPuiLineText.updateListCell(context,opt,convertView,position);
                    break;

                case 566:
                    CellPuiProductGrid_Ranking_RealTime.updateListCell(context,opt,convertView,position);
                    break;

                case 567:
                    CellPuiProductGrid_Rising.updateListCell(context, opt, convertView, position);
                    break;

                case 568:
                    CellPuiTabs_RedBoxBtn_Col3.updateListCell(context, opt, convertView, position);
                    break;

                case 569:
                    CellPuiProduct_StoreRanking.updateListCell(context, opt, convertView, position);
                    break;

                case 570:
                    CellPui_Exhibition_Banner_A.updateListCell(context,opt,convertView,position);
                    break;

                case 571:
                    CellPuiCaption_Shocking.updateListCell(context,opt,convertView,position);
                    break;

                case 573:
                    CellPuiProductList_Basic.updateListCell(context,opt,convertView,position);
                    break;
            }

            // Runs again after the type-specific update, because some updaters, such as the
            // product banner and billboard updaters, put a new CellHolder on the view. This pass
            // copies groupName, data and position onto whatever holder is there now. adapter and
            // the PUI flags are not re-applied in this pass.
            if (convertView.getTag() instanceof CellHolder) {
                CellHolder holder = ((CellHolder) convertView.getTag());
                holder.convertView = convertView;
                holder.position = position;
                holder.groupName = opt.optString("groupName");
                holder.data = opt;
            }
        } catch (Exception e) {
            // Any failure in a type updater lands here. The view keeps whatever the updater
            // managed to bind before it threw.
            Trace.e(e);
            if (Trace.isDebug) {
                try {
                    TextView tv = (TextView) convertView.findViewById(R.id.text);
                    tv.setText(type + "");
                    tv.setVisibility(View.VISIBLE);
                } catch (Exception ee) {
                    Trace.e("CellCreator", ee);
                }
            }
        }
    }

    /**
     * Builds the footer through CellFooter with the given listener. Any failure is logged and
     * replaced by the empty layout, so the caller always gets a view.
     */
    public static View createListCellFooter(ViewGroup parent, Context context, final JSONObject opt, final OnCellClickListener cellClickListener) {
        View r;
        try {
            r = CellFooter.createListCellFooter(context, opt, cellClickListener);
        } catch (Exception e) {
            Trace.e("CellCreator", e);
            r = LayoutInflater.from(context).inflate(R.layout.cell_empty_view, null, false);
        }
        return r;
    }

    /**
     * Binds footer data and only logs failures, leaving the footer view showing its previous
     * content.
     */
    public static void updateListCellFooter(Context context, final JSONObject opt, View convertView, int position) {
        try {
            CellFooter.updateListCellFooter(context, opt, convertView, position);
        } catch (Exception e) {
            Trace.e("CellCreator", e);
        }
    }

    /**
     * Builds the two-tab cell. The shared click handler reads the CellHolder from the clicked
     * tab's tag, which only updateListCellTab sets. updateListCellTab must therefore run before a
     * tab can be clicked, and it reports the tab index as the third argument.
     */
    public static View createListCellTab(Context context, final JSONObject opt, final OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_tab, null, false);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.skplanet.renvadex.global.tracker.GAOnClickListener.onClick(v);
                CellHolder holder = (CellHolder) v.getTag();
                cellClickListener.onClick(holder, 0, holder.position);
            }
        };
        // The layout must contain both tab1 and tab2, or the loop below fails with a
        // NullPointerException.
        View[] tabs = {convertView.findViewById(R.id.tab1), convertView.findViewById(R.id.tab2)};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(onClick);
        }

        try {
            // The divider is hidden only when the first item's title equals this fixed text. If
            // "items" or its first entry is missing, the exception is logged and the divider keeps
            // its layout default.
            if ("모바일 베스트".equals(opt.optJSONArray("items").optJSONObject(0).optString("title"))) {
                convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            } else {
                convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Trace.e("CellCreator", e);
        }
        return convertView;
    }

    /**
     * Gives each tab its title, selected state and its own CellHolder, whose position is the tab
     * index. "items" must hold at least two objects; otherwise a NullPointerException reaches
     * updateListCell's catch.
     */
    public static void updateListCellTab(Context context, JSONObject opt, View convertView, final int position) {
        JSONArray items = opt.optJSONArray("items");
        View[] tabs = {convertView.findViewById(R.id.tab1), convertView.findViewById(R.id.tab2)};
        for (int i = 0; i < tabs.length; i++) {
            ((TextView) tabs[i]).setText(items.optJSONObject(i).optString("title"));
            // A holder is made per tab, not per cell. The click handler therefore gets the tab
            // index in holder.position, while holder.data is the whole cell JSON.
            tabs[i].setTag(new CellHolder(convertView, opt, i, -1, -1, -1, -1));
            // Only the exact string "Y" selects a tab. Any other value, or a missing key, clears
            // the selection, so state from a recycled view never carries over.
            if ("Y".equals(items.optJSONObject(i).optString("selected"))) {
                tabs[i].setSelected(true);
            } else {
                tabs[i].setSelected(false);
            }
        }
    }

    /**
     * Inflates the product banner layout and sets a placeholder image for the product picture. The
     * click handler reads the CellHolder that updateListCellProductBanner puts on the root view
     * and reports it with both ids set to 0.
     */
    public static View createListCellProductBanner(Context context, final JSONObject opt, final OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_banner, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.skplanet.renvadex.global.tracker.GAOnClickListener.onClick(v);
                CellHolder holder = (CellHolder) v.getTag();
                cellClickListener.onClick(holder, 0, 0);
            }
        });
        ((NetworkImageView) convertView.findViewById(R.id.imgProduct)).setDefaultImageResId(R.drawable.dummy_l14x75_1);

        return convertView;
    }

    /**
     * Fills the product banner from flat fields of opt: image URL, discount rate, name and price.
     * The price text is shown exactly as received; it is not passed through commaInEvery3Digit.
     */
    public static void updateListCellProductBanner(Context context, JSONObject opt, View convertView, final int position) {
        // Replaces any existing tag with a new holder. updateListCell's second holder pass then
        // adds groupName to this new holder.
        convertView.setTag(new CellHolder(convertView, opt, position, -1, -1, -1, -1));
        ((NetworkImageView) convertView.findViewById(R.id.imgProduct)).setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("PRD_IMG")),
                VolleyInstance.getInstance().getImageLoader());

        TextView tvRate = (TextView) convertView.findViewById(R.id.tvRate);
        // The rate number uses size 14 and any non-numeric rate text uses size 11. For example,
        // "30" shows as "30%" at size 14.
        updateDiscountRateTextView(tvRate, opt.optString("DSC_RT"), 14, 11);
        // This builder always hides the TV media icon, whatever the data says.
        convertView.findViewById(R.id.imgTVMedia).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.title)).setText(opt.optString("PRD_NM"));
        ((TextView) convertView.findViewById(R.id.tvPrice)).setText(opt.optString("FINAL_PRC"));
    }

    /**
     * Builds the same cell_product_banner layout and click behaviour as
     * createListCellProductBanner. Only the type code that selects it differs.
     */
    public static View createListCellBillBoard(Context context, final JSONObject opt, final OnCellClickListener cellClickListener) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_banner, null, false);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.skplanet.renvadex.global.tracker.GAOnClickListener.onClick(v);
                CellHolder holder = (CellHolder) v.getTag();
                cellClickListener.onClick(holder, 0, 0);
            }
        });
        ((NetworkImageView) convertView.findViewById(R.id.imgProduct)).setDefaultImageResId(R.drawable.dummy_l14x75_1);
        return convertView;
    }

    /**
     * Binds a billboard cell with the same fields and rules as updateListCellProductBanner,
     * including the new holder tag on the root view.
     */
    public static void updateListCellBillBoard(Context context, JSONObject opt, View convertView, final int position) {
        convertView.setTag(new CellHolder(convertView, opt, position, -1, -1, -1, -1));
        ((NetworkImageView) convertView.findViewById(R.id.imgProduct)).setImageUrl(PreloadData.getInstance().createImgUrl(opt.optString("PRD_IMG")),
                VolleyInstance.getInstance().getImageLoader());

        TextView tvRate = (TextView) convertView.findViewById(R.id.tvRate);
        updateDiscountRateTextView(tvRate, opt.optString("DSC_RT"), 14, 11);
        convertView.findViewById(R.id.imgTVMedia).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.title)).setText(opt.optString("PRD_NM"));
        ((TextView) convertView.findViewById(R.id.tvPrice)).setText(opt.optString("FINAL_PRC"));
    }

    /**
     * Shows a discount rate as a whole number followed by "%", or shows the raw text when it is
     * not an integer. The two size arguments are applied with the DIP unit even though they are
     * named SP.
     */
    public static void updateDiscountRateTextView(TextView tv, String discountRate, int numberSizeSP, int textSizeSP) {
        // A null rate leaves the view completely unchanged, including its visibility and text from
        // any earlier bind.
        if (discountRate != null) {
            try {
                // An empty rate makes the view INVISIBLE rather than GONE, so the surrounding
                // layout keeps its space.
                if ("".equals(discountRate)) {
                    tv.setVisibility(View.INVISIBLE);
                } else {
                    tv.setVisibility(View.VISIBLE);
                    // parseInt rejects decimals, surrounding spaces and a "%" sign. For example,
                    // "12.5" throws, and the catch shows "12.5" at the text size; the view stays
                    // VISIBLE because visibility was set before the parse.
                    int rate = Integer.parseInt(discountRate);
                    tv.setText(rate + "%");
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, numberSizeSP);
                }
            } catch (Exception e) {
                // Fallback for non-integer input: the raw string at the smaller text size. The
                // exception is only logged.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeSP);
                tv.setText(discountRate);
                Trace.e("CellCreator", e);
            }
        }
    }

    /**
     * Inserts a comma before every group of three characters, counting from the right, and keeps a
     * leading minus sign. Null returns null and an empty string returns an empty string. Every
     * character counts toward the grouping, not only digits.
     */
    public static String commaInEvery3Digit(String number) {
        if (number == null) {
            return null;
        }
        // Input that already has a comma is returned untouched, so calling this twice never
        // doubles the separators.
        if (number.contains(",")) {
            return number;
        }

        // The sign is removed before grouping so it does not count as a character. Otherwise
        // "-123" would become "-,123".
        boolean minus = false;
        if (number.startsWith("-")) {
            minus = true;
            // replace strips every hyphen, not only the leading one, before the digits are
            // grouped.
            number = number.replace("-", "");
        }

        // The result is built right to left. rLen counts the characters copied so far, starting at
        // 1.
        String r = "";
        int rLen = 1;
        for (int i = number.length() - 1; i >= 0; i--) {
            r = number.charAt(i) + r;
            // After every third character a comma is prepended, unless that character was the
            // first of the string. Tracing "1234567": commas are added after 5 (rLen 3, i 4) and
            // after 2 (rLen 6, i 1), giving "1,234,567". For "123" the third character is at i 0,
            // so no comma is added.
            if (rLen % 3 == 0 && i != 0) {
                r = "," + r;
            }
            rLen++;
        }

        // The sign removed earlier is put back in front of the grouped digits, so "-1234" returns
        // "-1,234".
        if (minus) {
            return "-" + r;
        } else {
            return r;
        }
    }

    /**
     * Formats a long through its decimal string. Long.MIN_VALUE works as well, since only the
     * leading minus is handled specially; for example, -1234567 returns "-1,234,567".
     */
    public static String commaInEvery3Digit(long number) {
        return commaInEvery3Digit(String.valueOf(number));
    }
}
