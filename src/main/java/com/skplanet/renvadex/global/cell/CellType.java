/*
 * Maps cell type names to integer cell types and sorts those types into kinds. A name in strings
 * gets its array index, counted from 0. A name in pui_array_strings gets 500 plus its index. The
 * first fromString call fills both the name cache and the horizontal, custom and grid sets, so the
 * isPui...Cell and isDefaultCell checks see members only after that call. getPuiColumnCount then
 * turns a PUI type into a column count.
 */
package com.skplanet.renvadex.global.cell;

import com.skplanet.renvadex.global.Mobile11stApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CellType {

    // PUI cell types are numbered from this value on
    private static final int CELL_INDEX_BASE = 500;

    /**
     * An entry's position is its cell type number, so inserting or removing an entry renumbers
     * every later type; the Dummy entries hold slots open. Indexes must stay below
     * CELL_INDEX_BASE, or they would collide with the PUI range.
     */
    private final static String[] strings = {
            "GRID_CELL",
            "subTwoTab",
            "lineCategory",
            "commonProduct",
            "bestProductCategory",
            "tabDeal",
            "lineBanner",
            "productBanner",
            "billBoard",
            "commonMoreView",
            "specialBestArea",
            "noData",
            "shockingDealTopTab",
            "shockingDealAppLink",
            "bannerProduct",
            "metaCategoryTree",
            "categoryTree",
            "NOT_YET_RESERVERED",
            "relatedSearchText",
            "recommendSearchText",
            "searchTopTab",
            "sorting",
            "searchCaption",
            "searchProduct",
            "popularSearchText",
            "searchMore",
            "ctgrHotClick",
            "ctgrBest",
            "adLineBanner",
            "searchFilter",
            "talkBanner",
            "hiddenBanner",
            "searchProductGrid",
            "searchProductBanner",
            "powerLink",
            "modelSearchProduct",
            "searchHotProduct",
            "noSearchData",
            "shockingDealProduct",
            "categoryNavi",
            "ctgrDealBest",
            "subEventTwoTab",
            "eventPlanBanner",
            "eventZoneGroupBanner",
            "eventWinner",
            "trendBanner",
            "subStyleTwoTab",
            "genderRadioArea",
            "curationLeftGroup",
            "curationRightGroup",
            "autoBannerArea",
            "middleServiceAreaDeprecated",
            "bottomTalkArea",
            "XXX", // Dummy
            "XXX", // Dummy
            "XXX", // Dummy
            "XXX", // Dummy
            "XXX", // Dummy
            "XXX", // Dummy
            "XXX", // Dummy
            "homeBillBannerGroup",
            "homeDirectServiceArea",
            "textLine",
            "randomBannerArea",
            "simpleBestProduct",
            "homeTabletAreaGroup",
            "cornerBanner",
            "billGroupBannerTitle",
            "billGroupBanner",
            "billGroupBannerButtonList",
            "randomDealBannerProductList",
            "tworldDirect",
            "topBrandArea",
            "bottomBrandArea",
            "brandBanner",
            "homeRecopickProductLink",
            "cornerBannerTitle",
            "popularKeywordArea",
            "homeDirectBottomServiceArea",
            "nowTrend",
            "nowPopKeyword",
            "talkAndStyleTip",
            "talkAndStyleBanner",
            "recommendContents",
            "hotNewItems",
            "halfLineBanner",
            "directPlan",
            "shockingDealMoreLink",
            "XXXXX88", // Dummy
            "XXXXX89", // Dummy
            "XXXXX90", // Dummy
            "XXXXX91", // Dummy
            "XXXXX92", // Dummy
            "XXXXX93", // Dummy
            "XXXXX94",
            "XXXXX95",
            "XXXXX96",
            "tourNoData",
            "brand11Slot",
            "tourMain",
            "brandSlot",
            "mainBillExhi",
            "filter",
            "martBillBannerGroup",
            "martFastCartAreaList",
            "martProductTitle",
            "martHomeBestGroup",
            "martMoreView",
            "homeTopLineBanner",
            "howAboutIt",
            "recommendBrand",
            "popularContents",
            "middleTextLine",
            "recopickProductList",
            "tourBanner",
            "scrollServiceArea",
            "reSearchKeyword",
            "listingLineBanner",
            "tagContentsList",
            "popTags",
            "brandSeries",
            "relatedBrands",
            "nowExhibitionImage",
            "nowExhibitionList",
            "popProductsArea",
            "imageSearchCategory",
            "imageSearchSorting",
            "middleServiceDealCategory",
            "XXXX128",
            "XXXX129",
            "XXXX130", // Dummy
            "XXXX131",  // Dummy
            "lifeLocalSaleDealCategory",
            "XXXX133",
            "deliveryCategoryArea",
            "callCenterAreaV2",
            "searchCatalog",
            "ctgrPromoBanner",
            "ctgrNavigation",
            "ctgrProductGrid",
            "ctgrFltrAttr",
            "ctgrPopularItem",
            "ctgrMultiList",
            "ctgrDealList",
            "ctgrBestPrdList",
            "ctgrPlanList",
            "ctgrBrandItem",
            "ctgrContentsList",
            "ctgrLineBannerList",
            "ctgrIconBrandList",
            "ctgrBigBanner",
            "ctgrPageCaption",
            "ctgrPrdTab",
            "ctgrPopularBrand",
            "ctgrRecommBrand",
            "homeAppDownBannerList",
            "cellDivider",
            "curationAdBanner",
            "curationAdBannerForListing",
            "newLifeBanner",
            "newLifeProductBanner",
            "lifeAdviceArea",
            "departmentNavigation",
            "departmentBannerProduct",
            "departmentProductGrid",
            "departmentFilter",
            "departmentFilterList",
            "selectFilter",
            "departmentPlan",
            "departmentSellerGroupList",
            "deptRecommendBrand",
            "nowDeliveryProducts",
            "topLineBanner",
            "favoriteBannerList",
            "bigDealBannerList",
            "categoryType2List",
            "myOrderPrd",
            "bestPrdTitle",
            "bestProduct",
            "prohibitedWordResult",
            "serviceGate",
            "jbpCommon",
            "jbpAlone",
            "searchTab",
            "searchCatalogCard",
            "searchQuickFilter",
            "topCategoryTourList",
            "tourPromotion",
            "recommendTourPlaceList",
            "recommendTourProductList",
            "tourSearchBanner",
            "tourProductSection",
            "tourProductBanner",
            "tourDealProductBanner",
            "lifeRentalProductArea",
            "homeDealNewLineBanner",
            "hotBannerProduct",
            "searchOptionQuickFilter",
            "departmentSection",
            "departmentSellerGroupBottomList",
            "departmentPlanV2",
            "topCategoryLifeTabList",
            "ctgrBannerList",
            "topGenderSelect",
            "topCategoryFashionList",
            "sohoGalleryGroup",
            "fashionBannerProduct",
            "fashionStyleGroup",
            "departmentBrandProductList",
            "fashionAgeGroup",
            "fashionProduct",
            "commonBillBanner",
            "fashionCaption",
            "fashionBottomLink",
            "slideProducts",
            "topPromotionSpace",
            "bannerProductTypeA",
            "bannerProductTypeB",
            "bannerProductTypeC",
            "slideBanner",
            "pluPrdList",
            "cornerDirectBannerList",
            "fashionEventBannerList",
            "subTabInfo",
            "bigDealPrdList",
            "introduceBannerList",
            "categoryDirectMiddleFashionList",
            "categoryDirectBottomFashionList",
            "lifePlusTotService",
            "lifePlusTopBanner",
            "lifePlusCategoryGroup",
            "lifePlusCategoryBestTab",
            "lifePlusCategoryBestTabCopyImg",
            "lifePlusCategoryBestTabProduct",
            "lifePlusBestCaption",
            "lifePlusCategoryGroupFavorite",
            "videoBanner",
            "searchLifeProduct",
            "searchLifeProductGrid",
            "searchLifeProductBanner",
            "listingVideoBanner",
            "lifePlusCategoryBestTabSCategory",
            "categoryQuickFilter",
            "customerVoiceCollect",
            "categoryIconGroup",
            "ctgrBestCaptionTab",
            "ctgrBestFilterTab",
            "ctgrBestPrdTab",
            "ctgrBestProductGrid",
            "ctgrBestLinkTab",
            "ctgrPromoBeltBanner",
            "ctgrEcouponBoxLinkTab",
            "searchCustomerVoiceCollect",
            "fashionStyleNavi",
            "searchPersonalFilter",
            "ctgrBestProduct",
            "leftProductMenu",
            "commonFooter",
            "sktDataFreeBanner",
            "searchCaptionV2",
            "searchProductV2",
            "searchProductGridV2",
            "searchProductGridSimple",
            "searchProductDynamicGroup",
            "imgSearchProductGrid",
            "imgSearchProductInfo",
            "imgSearchProductGrid2Col",
            "imgSearchProductGrid3Col",
            "imgSearchProductNoData",
            "imgSearchProductPadding",
            "tourQuickSearch",
            "pdpFooter",
            "tourProductSectionB",
            "imgSearchProductVOC",
            "searchFlightTicket",
            "searchRelatedKeywords",
    };

    /**
     * Entry i has cell type CELL_INDEX_BASE + i, so with 74 entries PUI types run from 500
     * (CaptionCarrier) to 573 (GL_ProductList_Basic). For example, GridList_ImgText_Col2 is entry
     * 31, which gives 531.
     */
    private final static String[] pui_array_strings = {
    	"CaptionCarrier",
    	"TabCarrier",
    	"PUI_HORIZONTAL",
    	"PUI_GRID_2",
    	"PUI_GRID_3",
    	"PUI_GRID_4",
    	"PUI_GRID_5",
    	"PUI_GRID_6",
    	"PUI_GRID_8",
    	"PUI_GRID_16",
        "NoInformation",
    	"List_Row_D_01",
    	"List_Row_D_02",
    	"List_Row_D_03",
    	"List_Slide_4col_A_01",
    	"List_Img_B_02_COL4",
    	"List_Img_B_01_COL5",
    	"GL_GridList_ImgText_Col5",
    	"Tabs_RoundBtn_Scroll",
    	"GridList_Text_Col2",
    	"Tabs_BoxBtn_Col3",  
    	"GL_ProductGrid_Ranking",
    	"BlankCarrier",
    	"Tabs_ImgText_Col2", 
    	"BillBoard",
    	"GL_GridList_Img_Col3",
    	"GL_LineBanner",
    	"Tabs_ImgText_Scroll_Brown",
    	"ProductGrid_Ranking_Brand", 
       	"List_Row_A_01",
    	"GridList_ImgText_Col4",
    	"GridList_ImgText_Col2",
    	"GridScroll_Keyword",
    	"ContentsScroll_ThemeCategory",
    	"ContentsGrid_Col3",
    	"GL_ProductScroll_Basic",
    	"GL_ProductDeal_Shocking",
    	"Tabs_ImgText_Col2_Left",
    	"GridList_ImgTextBadge_Col4_Brown",
    	"GridList_ImgText_Col4_Open",
    	"GridScroll_RoundBoxImgTxt",
    	"Tabs_BoxBtn_Col3_UnderLine",
    	"GridList_TextNewIc_Col2",
    	"Tabs_ImgText_Col3_Nobg",
    	"ProductDeal_HomeShopping",
    	"LineBanner_Pagination",
    	"GridList_ImgText_Col3",
    	"FlatBtn_Text_Col2",
    	"ProductScroll_HomeShopping",
    	"ProductGrid_Ranking_Logo",
    	"GL_ProductGrid_Basic",
    	"BannerContents_NowDeliverySearch",
    	"GridList_ImgTextCard_Col4",
    	"ProductScroll_NowDelivery",
    	"FlatButtonRight_More",
    	"GL_ContentsGrid_ImgText_Col2",
    	"ProductGrid_NowDelivery_Col3",
    	"Tabs_ImgTextCircle_Scroll",
    	"TitleLeft_Blue",
    	"BannerContents_NowDelivery",
    	"replaceableCarrier",
    	"ProductGrid_CheckerBoard",
    	"Tabs_Text_Col2",
    	"ProductGrid_CheckerBoard_Col4",
    	"ProductGrid_NowDelivery_Pagination", 
    	"LineText",
    	"ProductGrid_Ranking_RealTime",
    	"ProductGrid_Rising",
    	"Tabs_RedBoxBtn_Col3",
    	"ProductGrid_StoreRanking",
    	"GL_ExhibitionBannerA",
    	"GL_Caption_Shocking",
    	"GL_BillBoard_All",
    	"GL_ProductList_Basic",
    };

    /**
     * These are cell type numbers, not indexes, and the first fromString call copies them into
     * puiBlockHorizontal; for example, 514 is List_Slide_4col_A_01 and 557 is
     * Tabs_ImgTextCircle_Scroll.
     */
    private static final int[] PUI_CELL_HORIZONTAL_BLOCKS = {
    	514,
		518,
    	527,
    	532,
		533,
    	535,
    	540,
    	548,
        553,
        557,
    };   

    /**
     * Copied into puiBlockCustom. 545 is listed twice, but the set stores it once. None of these
     * values appears in the horizontal or grid arrays, so each type falls in at most one set.
     */
    private static final int[] PUI_CELL_CUSTOM_BLOCKS = {
    	520,
		524,
    	530,
    	539,
    	541,
    	543,
    	516,
    	545,
    	564,
        545,
        568,
        572
    };
    
    
    /**
     * Copied into puiBlockGrid. Every entry here also has its own branch in getPuiColumnCount,
     * which decides how many columns that grid shows.
     */
    private static final int[] PUI_CELL_GRID_BLOCKS = {
		519,
		513,
		517,
		525,
		523,
		531,
		534,
		537,
		538,
		542,
		511,
		512,
		515,
        546,
        547,
        552,
        555,
        562,
        567
	};      

	
	/**
	 * These sets stay empty until fromString fills them, so membership checks return false before
	 * the first lookup. They are static and shared by every caller.
	 */
	protected static Set<Integer> puiBlockHorizontal = new HashSet<Integer>();
	protected static Set<Integer> puiBlockCustom = new HashSet<Integer>();
	protected static Set<Integer> puiBlockGrid = new HashSet<Integer>();

    /**
     * Picks a column count by testing explicit type lists in order. Any type not listed gets 1,
     * including -1 from an unknown name. For example, 517 gives 5, 531 gives 2 and 546 gives 3.
     */
    public static int getPuiColumnCount(int celltype) {
    	// The starting value of 4 survives only for the first list, and for the device-dependent
    	// list when running on a tablet.
    	int ret = 4;
    	if (celltype == 538
    			|| celltype == 515
    			|| celltype == 552
    			) {
    		ret = 4;
    	}
		else if (celltype == 517) {
			ret = 5;
		}
    	else if (celltype == 511 ||
    		    celltype == 512 ||
    		    celltype == 513 ||
    		    celltype == 523 ||
    		    celltype == 537 || 
    		    celltype == 519 ||
    		    celltype == 531 || 
    		    celltype == 542 ||
    		    celltype == 555 ||
                celltype == 547 ||
                celltype == 562
    			) {
    		ret = 2;
    	}
        else if (celltype == 520
        		|| celltype == 525
				|| celltype == 534
        		|| celltype == 546
        		|| celltype == 561
				|| celltype == 556
                || celltype == 568) {
            ret = 3;
        }
        else if (celltype == 521 ||
                celltype == 567 ||
                celltype == 566 ||
                celltype == 528 ||
                celltype == 549) {
            if (!Mobile11stApplication.isTablet) {
                ret = 2;
            }
        }
    	else {
    		ret = 1;
    	}
		return ret;    	
    }
    
    
    /**
     * fromString resolves the name first, which also fills the block sets; an unknown name becomes
     * -1 and so gets one column.
     */
    public static int getPuiColumnCount(String groupName) {
    	int celltype = fromString(groupName);
    	return getPuiColumnCount(celltype);
    }   
    
    
    /**
     * This is correct only after fromString has filled puiBlockGrid; before that it returns false
     * for every type.
     */
    public static boolean isPuiGridCell(int cellType) {
    	return puiBlockGrid.contains(cellType);
    }
    
    
    public static boolean isPuiHorizontalCell(int cellType) {
    	return puiBlockHorizontal.contains(cellType);
    }
    
    
    public static boolean isPuiCustomCell(int cellType) {
    	return puiBlockCustom.contains(cellType);
    }
    
    
    /**
     * A pure range test that does not depend on the lazily filled sets: it is true for 500 through
     * 573 (500 plus the 74 PUI names) and false otherwise.
     */
    public static boolean isPuiCell(int cellType) {
    	return cellType >= CELL_INDEX_BASE && cellType < (pui_array_strings.length + CELL_INDEX_BASE);
    }

    /**
     * True for a type at or above 500 that is in none of the three block sets, such as 500
     * (CaptionCarrier) or any value above 573. Types below 500 always give false, and before the
     * sets are filled every type from 500 up counts as default.
     */
    public static boolean isDefaultCell(int cellType) {
        boolean retValue = false;
        if (cellType >= CELL_INDEX_BASE) {
            if (!isPuiGridCell(cellType) && !isPuiHorizontalCell(cellType) &&
                    !isPuiCustomCell(cellType)) {
                retValue = true;
            } else {
                retValue = false;
            }
        }

        return retValue;
    }
    
    
    /**
     * A fixed bound of 1000, which is above every value fromString returns (at most 573).
     */
    public static int getTypeCount() {
        return 1000;
    }


    /**
     * Lookup from name to cell type, built in full on the first fromString call.
     */
    private static Map<String, Integer> cache = new HashMap<String, Integer>();

    /**
     * Returns the cell type for a name, matched case-sensitively, or -1 when the name is in
     * neither table. The first call also fills the three block sets that the isPui...Cell checks
     * rely on.
     */
    public static int fromString(String type) {

        int notFound = -1;
        Integer value = notFound;

        if (cache == null) {
            cache = new HashMap<String, Integer>();
        }
        
        // All three sets are filled together, so checking the horizontal set alone shows whether
        // this step has already run.
        if (puiBlockHorizontal.isEmpty()) {
			for (int thisType : PUI_CELL_HORIZONTAL_BLOCKS) {
				puiBlockHorizontal.add(thisType);
			}
			for (int thisType : PUI_CELL_GRID_BLOCKS) {
				puiBlockGrid.add(thisType);
			}
			for (int thisType : PUI_CELL_CUSTOM_BLOCKS) {
				puiBlockCustom.add(thisType);
			}
		}

        // Main names are added first, then PUI names. A name that repeats within or across the
        // arrays keeps the number it was given last, so the repeated "XXX" placeholders all
        // resolve to the index of the last one.
        if (cache.size() == 0) {
            for (int i = 0; i < strings.length; i++) {
                cache.put(strings[i], i);
            }
            for (int i = 0; i < pui_array_strings.length; i++) {
                int idx = i + CELL_INDEX_BASE;
                cache.put(pui_array_strings[i], idx);
            }
        }

        // HashMap accepts a null key, so a null name finds no entry and also returns -1.
        if ((value = cache.get(type)) != null) {
            return value.intValue();
        }

        return notFound;
    }
}
