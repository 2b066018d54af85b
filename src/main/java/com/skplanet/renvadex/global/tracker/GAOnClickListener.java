/*
 * Records analytics events for cell-based list screens: impressions when cells scroll into view,
 * and clicks on views inside cells. The impression entry points (impressedOfListView,
 * viewPagerSelected, findSubListView) and the click entry point onClick all call
 * getProductIfThisCellIsProduct, which turns a CellHolder's JSON plus a sub-index into a
 * ProductAndPrdNo. Impressions are reported once per JSON node: after reporting, the node gets
 * "GAIMPRESSED"="Y", and later scans skip any node already marked. For a click, the code walks up
 * the view tree to find the owning CellHolder and the index inside its container. It then fills
 * the GALastStampManager current stamp and hands the event to GATracker.
 */
package com.skplanet.renvadex.global.tracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvadex.R;
import com.google.android.gms.analytics.ecommerce.Product;
import com.renvadex.review.photo.PhotoReviewMultiPartUtil;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellType;
import com.skplanet.renvadex.global.cell.pui.CellGridView;
import com.skplanet.renvadex.global.gird.GridListAdapter;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.ProductAdapter;
import com.skplanet.renvadex.global.test.DebugConsole;
import com.skplanet.renvadex.global.view.FixedHorizontalScrollView;
import com.skplanet.renvadex.global.view.HorizontalListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class GAOnClickListener {
	/**
	 * Filled lazily on the first onClick from the Auth context. onClick uses it to strip the
	 * "package:id/" prefix from the clicked view's resource name.
	 */
	static String packageName = null;
	/**
	 * When true, every onClick also screenshots the window, outlines the clicked view in red,
	 * saves a JPEG and uploads it on a background thread. It is public and static so other code
	 * can switch it on and off.
	 */
	public static boolean captureMode = false;
	
	
	/**
	 * Impression hook for a newly selected pager page. It passes isImpression=true, so cell types
	 * that expand into several items put them in additionalProduct rather than returning a single
	 * product.
	 */
	public static void viewPagerSelected(CellCreator.CellHolder holder, int subIndex) {
		List<ProductAndPrdNo> additionalProduct = new ArrayList<ProductAndPrdNo>();
		ProductAndPrdNo product = getProductIfThisCellIsProduct(holder, subIndex, true, additionalProduct);
		addProductImpressionWIthProductNoAndArray(product, additionalProduct, holder);
		return;
	}
	
	/**
	 * Reports the main product and any expanded items, at most once per JSON node. product is null
	 * when the cell is not a product, or when its case put everything into additionalProduct and
	 * returned null. The current stamp is attached to the main product before the dedupe check, so
	 * an already-impressed product still carries the latest stamp.
	 */
	public static void addProductImpressionWIthProductNoAndArray(ProductAndPrdNo product, List<ProductAndPrdNo> additionalProduct, CellCreator.CellHolder holder) {
		if (product != null) {
			GALastStampManager.getInstance().setStameToProduct(product.product, GALastStampManager.getInstance().getCurrentStamp(), null);
			
	    	// Cases that never assign markData leave nodeForMark null. The row's own data then
	    	// becomes the dedupe node, so the whole cell is marked as impressed.
	    	if (product.nodeForMark == null) {
	    		product.nodeForMark = holder.data;
	    	}
	    	
	    	// optString returns "" for a missing key, so any value other than "Y", including none
	    	// at all, counts as not yet reported.
	    	if ("Y".equals(product.nodeForMark.optString("GAIMPRESSED")) == false) {
	    		Trace.i("GAOnClickListener", "impression - "+holder.groupName+" : "+holder.position);
	    		GALastStampManager.getInstance().setStameToProduct(product.product, GALastStampManager.getInstance().getCurrentStamp(), null);
	    		GATracker.getInstance().addProductImpression(product, holder);
	    	}
	    	
	    	// Marking runs after the report and whether or not a report was sent. A failed put is
	    	// only logged, and the product may then be reported again on the next scan.
	    	try {
	    		product.nodeForMark.put("GAIMPRESSED", "Y");
	    	} catch (Exception e) {
	    		Trace.e(e);
	    	}
		}
    	
    	// Expanded entries are deduplicated one by one on their own nodeForMark. Unlike the main
    	// product, each entry is marked before it is reported. An entry whose node is already "Y"
    	// gets neither a stamp nor a report.
    	if (additionalProduct.isEmpty() == false) {
	    	for (int i=0; i<additionalProduct.size(); i++) {
	    		if ("Y".equals(additionalProduct.get(i).nodeForMark.optString("GAIMPRESSED")) == false) {
	    			try {
	    				additionalProduct.get(i).nodeForMark.put("GAIMPRESSED", "Y");
	    			}catch (Exception e) {
	    				Trace.e(e);
	    	    	}
	    			GALastStampManager.getInstance().setStameToProduct(additionalProduct.get(i).product, GALastStampManager.getInstance().getCurrentStamp(), null);
	    			GATracker.getInstance().addProductImpression(additionalProduct.get(i), holder);
	        		Trace.i("GAOnClickListener", "impression - "+holder.groupName+" : "+holder.position);
	    		}
	    	}
    	}
    	return;
	}
	
	
	/**
	 * Searches a cell's view subtree for nested horizontal containers and reports their visible
	 * items. depth starts at 0 and the search stops at 4, so the root and three levels of
	 * descendants are examined. The first matching container on a branch handles itself and is not
	 * descended into. Plain ViewGroups are searched child by child.
	 */
	public static void findSubListView(CellCreator.CellHolder holder, View v, int depth) {
		if (depth >= 4)
			return;
		
		if (v instanceof FixedHorizontalScrollView) {
			FixedHorizontalScrollView lv = (FixedHorizontalScrollView)v;
			// Both horizontal list types report their own visible products through
			// sendCurrentGAProduct. No CellHolder is needed for them here.
			lv.sendCurrentGAProduct();
		} else if (v instanceof HorizontalListView) {
			HorizontalListView lv = (HorizontalListView)v;
			lv.sendCurrentGAProduct();
		} else if (v instanceof ViewPager) {
			ViewPager vp = (ViewPager)v;
			PagerAdapter adapter = vp.getAdapter();
			// The modulo maps a looping pager's raw position onto a real page. For example,
			// getCurrentItem()=13 with 5 pages gives subIndex 3. A zero count throws
			// ArithmeticException, and impressedOfListView catches it because it wraps this call.
			int subIndex = vp.getCurrentItem() % adapter.getCount();
			
			List<ProductAndPrdNo> additionalProduct = new ArrayList<ProductAndPrdNo>();
    		ProductAndPrdNo product = getProductIfThisCellIsProduct(holder, subIndex, true, additionalProduct);
        	addProductImpressionWIthProductNoAndArray(product, additionalProduct, holder);
		} else if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for (int i=0; i<vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				findSubListView(holder, child, depth+1);
			}
		}
	}
	
	/**
	 * Impression scan for a plain product list. It walks the visible rows from first to last
	 * visible position. Each row's child view is found by subtracting the first visible position,
	 * because the list only has children for on-screen rows. One exception stops the scan of the
	 * remaining rows and is logged.
	 */
	public static void impressedOfListView(AbsListView view, ProductAdapter adapter) {
    	try {
	    	for (int i=view.getFirstVisiblePosition(); i<=view.getLastVisiblePosition(); i++) {
	        	View convertView = view.getChildAt(i-view.getFirstVisiblePosition());
	        	
	        	// The instanceof test is also false for a null tag. Header, footer and other rows
	        	// without a CellHolder are skipped.
	        	if (convertView.getTag() instanceof CellHolder == false) {
	        		continue;
	        	}
	        	
	        	// Rows whose data is already marked are skipped as a whole. This includes their
	        	// nested containers, so scrolling back over a row reports nothing new.
	        	if ("Y".equals(((CellHolder)convertView.getTag()).data.optString("GAIMPRESSED")) == false) {
		        	CellHolder holder = (CellHolder)convertView.getTag();
		        	
		        	// This is the one-argument click-style lookup (subIndex -1, isImpression
		        	// false), so expanding cases add no items here. When it yields nothing, the
		        	// row's nested horizontal containers are searched instead.
		        	ProductAndPrdNo product = getProductIfThisCellIsProduct(holder);
		        	if (product != null) {
		        		GALastStampManager.getInstance().setStameToProduct(product.product, GALastStampManager.getInstance().getCurrentStamp(), null);
		        		GATracker.getInstance().addProductImpression(product, holder);
		        		Trace.i("GAOnClickListener", "impression - "+holder.groupName+" : "+holder.position);
		        	} else {
		        		findSubListView(holder, convertView, 0);
		        	}
		        	
		        	// The row's own data is marked even when the product came from a nested node.
		        	// The next scan then skips both the row and its nested-container search.
		        	holder.data.put("GAIMPRESSED", "Y");
	        	}
	    	}
    	} catch (Exception e) {
    		Trace.e(e);
    	}
		
		return;
	}
	
	/**
	 * Impression scan for a grid-backed list, where one list row may hold several cells. For each
	 * product it also gathers Rake impression data into three parallel lists. Every add puts one
	 * entry in each list together, so index k of all three lists describes the same product. The
	 * gathered data goes out in a single batch after the loop.
	 */
	public static void impressedOfListView(AbsListView view, GridListAdapter adapter) {
    	try {
	    	adapter.getDataPositionFromListPosition(view.getFirstVisiblePosition());
	    	adapter.getDataPositionFromListPosition(view.getLastVisiblePosition());
	    	
	    	List<String> prdNosForRake = new ArrayList<String>();
	    	List<String> tracIdsForRake = new ArrayList<String>();
	    	List<String> dispIdsForRake = new ArrayList<String>();
	    	for (int i=view.getFirstVisiblePosition(); i<=view.getLastVisiblePosition(); i++) {
	    		int[] cc = adapter.getColcount(i);
	    		
	    		// When cc[1] is greater than 1, the row view is treated as a container and its
	    		// first cc[0] children are visited as separate cells. Otherwise the row view
	    		// itself is the cell.
	    		if (cc[1] > 1) {
	    			View convertViewMother = view.getChildAt(i-view.getFirstVisiblePosition());
	    			for (int j=0; j<cc[0]; j++) {
	    				View convertView = ((ViewGroup)convertViewMother).getChildAt(j);
	    				if (convertView.getTag() instanceof CellHolder == false) {
	    		        	continue;
	    				}
	                	
	    	        	if ("Y".equals(((CellHolder)convertView.getTag()).data.optString("GAIMPRESSED")) == false) {
	    		        	CellHolder holder = (CellHolder)convertView.getTag();
	    		        	
	    		        	ProductAndPrdNo product = getProductIfThisCellIsProduct(holder);
	    		        	if (product != null) {
	    		        		
	    		        		GALastStampManager.getInstance().setStameToProduct(product.product, GALastStampManager.getInstance().getCurrentStamp(), null);
	    		        		GATracker.getInstance().addProductImpression(product, holder);
	    		        		Trace.i("GAOnClickListener", "impression - "+holder.groupName+" : "+holder.position);
	    		        		
	    		        		// Only products that carry both a rank (rakePosition not below
	    		        		// zero) and a Rake tracking type join the Rake batch. For example,
	    		        		// case 14 always yields a non-null rakeTrTypeCd, because optString
	    		        		// returns "" rather than null.
	    		        		if (product.rakePosition >= 0 && product.rakeTrTypeCd != null) {
	    		        			prdNosForRake.add(product.prdNo);
	    		        			tracIdsForRake.add(product.rakeTrTypeCd);
	    		        			dispIdsForRake.add(product.dispSpceId);
	    		        		}
	    		        	} else {
	    		        		// Grid sub-cells with no product fall back to searching their own
	    		        		// nested horizontal containers, as in the list variant.
	    		        		findSubListView(holder, convertView, 0);
	    		        	}
	    		        	
	    		        	holder.data.put("GAIMPRESSED", "Y");
	    	        	}
	    			}
	    		} else {
	    		
		        	// Single-cell rows use the impression lookup with an expansion list.
		        	// addProductImpressionWIthProductNoAndArray then handles stamping, reporting
		        	// and marking of both the main product and the expanded items.
		        	View convertView = view.getChildAt(i-view.getFirstVisiblePosition());
		        	
		        	if (convertView.getTag() instanceof CellHolder == false) {
		        		continue;
		        	}
		        	
		        	if ("Y".equals(((CellHolder)convertView.getTag()).data.optString("GAIMPRESSED")) == false) {
			        	CellHolder holder = (CellHolder)convertView.getTag();
			        	
			        	List<ProductAndPrdNo> additionalProduct = new ArrayList<ProductAndPrdNo>();
			        	ProductAndPrdNo product = getProductIfThisCellIsProduct(holder, true, additionalProduct);
			        	addProductImpressionWIthProductNoAndArray(product, additionalProduct, holder);
			        	
			        	if (product != null && product.rakePosition >= 0 && product.rakeTrTypeCd != null) {
	    		        	prdNosForRake.add(product.prdNo);
	    		        	tracIdsForRake.add(product.rakeTrTypeCd);
	    		        	dispIdsForRake.add(product.dispSpceId);
	    		        }
			        	
			        	// Nested containers are searched when the row has no product, or when the
			        	// case asked for both (case 206 sets shouldFindAlsoWhenImpression). That
			        	// lets a banner row with an inner carousel report both levels.
			        	if (product == null || product.shouldFindAlsoWhenImpression) {
			        		findSubListView(holder, convertView, 0);
			        	}
			        	
			        	holder.data.put("GAIMPRESSED", "Y");
		        	}
		        }
	    	}
	    	
	    	// The Rake batch is sent only if at least one visible product qualified. A scan with
	    	// nothing new sends no empty request.
	    	if (prdNosForRake.size() > 0) {
	    		RakeTracker.sendImpressionShuttle(dispIdsForRake, prdNosForRake, tracIdsForRake);
	    	}
	    	
	    	// The flush runs after every scan, even one that reported nothing, and only if no
	    	// exception stopped the scan earlier.
	    	GATracker.flushColloseoViewLog();
	    	
    	} catch (Exception e) {
    		Trace.e("GAOnClickListener", e);
    	}
		
		return;
	}
	
	/**
	 * Click-style lookup for the whole cell: subIndex -1, isImpression false, no expansion list.
	 */
	public static ProductAndPrdNo getProductIfThisCellIsProduct(CellHolder holder) {
		return getProductIfThisCellIsProduct(holder, -1);
	}
	
	/**
	 * Click-style lookup for one item. Every write to addProduct in the full method is guarded by
	 * isImpression, so passing a null list is allowed when isImpression is false.
	 */
	public static ProductAndPrdNo getProductIfThisCellIsProduct(CellHolder holder, int subIndex) {
		return getProductIfThisCellIsProduct(holder, subIndex, false, null);
	}
	
	/**
	 * Impression lookup for the whole cell (subIndex -1). Expanding cases fill addProduct, and
	 * several of them then return null.
	 */
	public static ProductAndPrdNo getProductIfThisCellIsProduct(CellHolder holder, boolean isImpression, List<ProductAndPrdNo> addProduct) {
		return getProductIfThisCellIsProduct(holder, -1, isImpression, addProduct);
	}
	
	/**
	 * Reads four category numbers from the dispCtgr1No..dispCtgr4No keys. A slot stays null when
	 * its key is missing or its value is "0". For example, {"dispCtgr1No":"12","dispCtgr2No":"0"}
	 * gives ["12", null, null, null]. A key present with an empty value is stored as "".
	 */
	private static String[] getCategoryNoFromJson2(JSONObject data) {
		String[] categor = new String[] {null, null, null, null};
		if (data.has("dispCtgr1No") && "0".equals(data.optString("dispCtgr1No")) == false) {
			categor[0] = data.optString("dispCtgr1No");
		}
		if (data.has("dispCtgr2No") && "0".equals(data.optString("dispCtgr2No")) == false) {
			categor[1] = data.optString("dispCtgr2No");
		}
		if (data.has("dispCtgr3No") && "0".equals(data.optString("dispCtgr3No")) == false) {
			categor[2] = data.optString("dispCtgr3No");
		}
		if (data.has("dispCtgr4No") && "0".equals(data.optString("dispCtgr4No")) == false) {
			categor[3] = data.optString("dispCtgr4No");
		}
		
		return categor;
	}
	
	/**
	 * Finds the logData object for a cell or item and flattens its dataBody into a
	 * Log20JsonBodyFromServer. It looks first in data.logData, then in data[groupName].logData. On
	 * the impression path only, it then tries the first element of data's "list" or "items" array,
	 * and then of the same arrays under data[groupName].
	 */
	private static Log20JsonBodyFromServer getLog20DataFromJson(JSONObject data, boolean isImpression) {
		Log20JsonBodyFromServer r = new Log20JsonBodyFromServer();
		JSONObject logData = data.optJSONObject("logData");
		
		// optString("groupName") is "" when the key is missing, so the lookup under groupName
		// finds nothing unless some object is stored under that name.
		if (logData == null && data.optJSONObject(data.optString("groupName")) != null) {
			logData = data.optJSONObject(data.optString("groupName")).optJSONObject("logData");
		}
		
		// Only impressions borrow logData from the first list element. A whole-cell impression
		// then gets an area and label even when the cell object itself has none.
		if (logData == null && isImpression) {
			JSONArray list = null;
			if (data.has("list")) {
				list = data.optJSONArray("list");
			}
			if (list == null && data.has("items")) {
				list = data.optJSONArray("items");
			}
			if (list == null && data.optJSONObject(data.optString("groupName")) != null && data.optJSONObject(data.optString("groupName")).has("list")) {
				list = data.optJSONObject(data.optString("groupName")).optJSONArray("list");
			}
			if (list == null && data.optJSONObject(data.optString("groupName")) != null && data.optJSONObject(data.optString("groupName")).has("items")) {
				list = data.optJSONObject(data.optString("groupName")).optJSONArray("items");
			}
			
			if (list != null && list.length() > 0) {
				logData = list.optJSONObject(0).optJSONObject("logData");
			}
		}
		
		// When logData exists, missing area or label keys fall back to "area" and "nl". With no
		// logData the same defaults are set below, so both fields are always non-null in the
		// result.
		if (logData != null) {
			r.log20ActionArea = logData.optString("area", "area");
			r.log20ActionLabel = logData.optString("label", "nl");
			
			JSONObject body = logData.optJSONObject("dataBody");

			// Every dataBody field defaults to null rather than "". The builder copies each value
			// only when it is non-null, so a key missing here leaves the product's field
			// untouched.
			if (body != null) {
				r.log20ContentNo = body.optString("content_no", null);
				r.log20ContentName = body.optString("content_name", null);
				r.log20ContentType = body.optString("content_type", null);
				
				r.log20ContentNo2 = body.optString("content_no2", null);
				r.log20ContentName2 = body.optString("content_name2", null);
				r.log20ContentType2 = body.optString("content_type2", null);
				
				r.log20ContentNo3 = body.optString("content_no3", null);
				r.log20ContentName3 = body.optString("content_name3", null);
				r.log20ContentType3 = body.optString("content_type3", null);
				
				r.disp_spce_no = body.optString("disp_spce_no", null);
				r.ad_yn = body.optString("ad_yn", null);
				r.ad_typ_gubn = body.optString("ad_typ_gubn", null);
				r.ad_area_gubn = body.optString("ad_area_gubn", null);
				r.trc_no = body.optString("trc_no", null);
				r.ad_rank = body.optString("ad_rank", null);
				
				r.log20ParentNo = body.optString("parent_no", null);
				r.log20ParentType = body.optString("parent_type", null);
				r.log20ParentName = body.optString("parent_name", null);
				
				r.link_url = body.optString("link_url", null);
				
				r.colloseo_channel_id = body.optString("colloseo_channel_id", null);
				r.colloseo_click_info = body.optString("colloseo_click_info", null);
				
				r.display_order = body.optString("display_order", null);
				r.search_brand_code = body.optString("search_brand_code", null);
				r.seller_no_enc = body.optString("seller_no", null);
				r.search_view_type = body.optString("search_view_type", null);
				r.ad_type = body.optString("ad_type", null);
			}
			
		} else {
			r.log20ActionArea = "area";
			r.log20ActionLabel = "nl";
		}
		
		return r;
	}
	
	/**
	 * Same as getCategoryNoFromJson2, but reads the largeCategoryNo, midCategoryNo,
	 * smallCategoryNo and detailCategoryNo keys. Which reader a case uses depends on the key names
	 * its JSON carries.
	 */
	private static String[] getCategoryNoFromJson(JSONObject data) {
		String[] categor = new String[] {null, null, null, null};
		if (data.has("largeCategoryNo") && "0".equals(data.optString("largeCategoryNo")) == false) {
			categor[0] = data.optString("largeCategoryNo");
		}
		if (data.has("midCategoryNo") && "0".equals(data.optString("midCategoryNo")) == false) {
			categor[1] = data.optString("midCategoryNo");
		}
		if (data.has("smallCategoryNo") && "0".equals(data.optString("smallCategoryNo")) == false) {
			categor[2] = data.optString("smallCategoryNo");
		}
		if (data.has("detailCategoryNo") && "0".equals(data.optString("detailCategoryNo")) == false) {
			categor[3] = data.optString("detailCategoryNo");
		}
		
		return categor;
	}
	
	
	
	/**
	 * 
	 * @param holder
	 * @param subIndex
	 * @return null when not product
	 */
	public static ProductAndPrdNo getProductIfThisCellIsProduct(CellHolder holder, int subIndex, boolean isImpression, List<ProductAndPrdNo> addProduct) {
		// product 는 반드시 여기에서 만들어야함
		// 그래야 impression이나 listner에서 동시에 사용될 수 있음
		ProductAndPrdNo r = null;
		// A null holder yields null. Otherwise a switch on the cell type fills the locals below,
		// and a ProductAndPrdNo is built at the end only if prdNo was assigned. Any case that
		// leaves prdNo null, including the default, returns null. subIndex selects an item when it
		// is 0 or more and means the whole cell at -1. Values of -2 and below pick case-specific
		// sub-actions that mainly rewrite the log label.
		if (holder == null) {
			return r;
		}
		String name = null;
		String prdNo = null;
		
		// price stays 0 unless a case parses one. Parsing removes commas first, so "12,900"
		// becomes 12900. An empty or non-numeric price throws NumberFormatException, which leaves
		// this method uncaught.
		int price = 0;
		JSONObject markData = null;
		List<String> addInfo = new ArrayList<String>();
		
		String[] category = null;
		
		// -1 marks "not set". The result's rakePosition is only overwritten when a case changes
		// this value.
		int rakePosition = -1;
		String dispSpceId = null;
		String rakeTrTypeCd = null;
		
		String viaUrl = null;
		
		String contentKey = null;
		String appArea = null;
		
		Log20JsonBodyFromServer log20Body = null;
		
		// Set only by case 206 on impressions. It tells the grid scan to search nested containers
		// even though a product was found.
		boolean shouldFindAlsoWhenImpression = false;
		
		// Holders flagged as product holders read from holder.productData under the key "pd_" plus
		// the type. For example, type 25 with subIndex 2 reads productData["pd_25"][2]. log20Body
		// stays null on this path, so those results carry no log fields. Types not listed here
		// return null.
		if (holder.isProductCellHoler) { //type별로 처리
			switch(holder.type) {
				case 22:
				case 25:
				case 83:
				case 87:
				case 89:
					// A negative subIndex leaves prdNo null here, so a whole-cell lookup on these
					// types returns null.
					if (subIndex >= 0) {
						markData = holder.productData.optJSONArray("pd_"+holder.type).optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name  = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
					}
					break;
				case 60:
					prdNo = "0";
					name = "no name";
					price = 0;
					break;
			}
		} else {
			// groupId is the CellType code of the data's groupName. The case labels below are
			// those codes.
			int groupId = CellType.fromString(holder.data.optString("groupName"));
			
			// The cell-level log body is computed first. Item cases replace it with the body of
			// the chosen item. Negative-subIndex cases instead edit the label or content fields of
			// this cell-level body.
			log20Body = getLog20DataFromJson(holder.data, isImpression);
			appArea = log20Body.log20ActionArea;
			
			switch(groupId) {
				case 34:
					// Only clicks on an item build a product here. The ad "title" serves as both
					// id and name, and the index string goes into addInfo.
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data;
						JSONObject prodData = markData.optJSONObject("cacheData").optJSONObject("CONTENTS").optJSONArray("ads").optJSONObject(subIndex);
						prdNo = prodData.optString("title");
						name = prdNo;
						viaUrl = prodData.optString("vUrl");
						addInfo.add(Integer.toString(subIndex));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 3:
					// markData is left null, so impressions mark holder.data through the fallback
					// in addProductImpressionWIthProductNoAndArray.
					prdNo = holder.data.optJSONObject("commonProduct").optString("prdNo");
					name = holder.data.optJSONObject("commonProduct").optString("prdNm");
					price = Integer.parseInt(holder.data.optJSONObject("commonProduct").optString("finalDscPrc").replaceAll(",", ""));
					category = getCategoryNoFromJson2(holder.data.optJSONObject("commonProduct"));
					break;
				case 14:
					markData = holder.data;
					prdNo = holder.data.optJSONObject("bannerProduct").optString("prdNo");
					name = holder.data.optJSONObject("bannerProduct").optString("prdNm");
					price = Integer.parseInt(holder.data.optJSONObject("bannerProduct").optString("finalDscPrc").replaceAll(",", ""));
					category = getCategoryNoFromJson2(holder.data.optJSONObject("bannerProduct"));
					// optInt returns 0 for a missing dispSpceRank, so this case always sets a rank
					// of 0 or more. The dispSpceId is stored both as the Rake id and as the first
					// addInfo entry.
					rakePosition = holder.data.optJSONObject("bannerProduct").optInt("dispSpceRank");
					dispSpceId = holder.data.optJSONObject("bannerProduct").optString("dispSpceId");
					rakeTrTypeCd = holder.data.optJSONObject("bannerProduct").optString("rakeTrTypeCd");
					
					addInfo.add(holder.data.optJSONObject("bannerProduct").optString("dispSpceId"));
					if (markData.has("RANK_TYPE")) { //신상품, 베스트 구분해 줌.
						addInfo.add(markData.optString("RANK_TYPE"));
					}
					
					// The movie sub-action adds "_movie" to the cell's label and reports the movie
					// number as content of type MOVIE. It needs bannerProduct.movie to be present.
					if (subIndex == -2) { //무비
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_movie";
						log20Body.log20ContentNo = holder.data.optJSONObject("bannerProduct").optJSONObject("movie").optString("movieNo");
						log20Body.log20ContentType = "MOVIE";
					}
					break;
				case 18:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("text");
						name = prdNo;
						addInfo.add(Integer.toString(subIndex));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 116:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("text");
						name = prdNo;
						addInfo.add(Integer.toString(subIndex));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 23:
				case 40:
				case 237:
				case 238:
				case 239:
				case 139:
				case 164:
				case 260:
				case 261:
				case 262:
				case 265:
				case 32:
				case 33:
					// These codes share the flat product layout, with fields at the top level of
					// holder.data. The prdNo is trimmed. PRODUCT_NUMBER defaults to -1, so the
					// rank stays unset when it is missing.
					markData = holder.data;
					prdNo = holder.data.optString("prdNo").trim();
					name = holder.data.optString("prdNm");
					price = Integer.parseInt(holder.data.optString("finalPrc").replaceAll(",", ""));
					
					if (holder.data.has("productType")) {
						addInfo.add(holder.data.optString("productType"));
					}
					
					category = getCategoryNoFromJson(holder.data);
					rakePosition = holder.data.optInt("PRODUCT_NUMBER", -1);
					
					// Sub-actions map to fixed labels, and code 23 differs from its siblings for
					// -2 and -3. For example, subIndex -3 gives "keywordtag" for 23 but
					// "likecancel" for 40. Values -5 and -6 also report the priceComparison
					// catalogNo as CATALOG content.
					if (subIndex == -2 && groupId == 23) {
						log20Body.log20ActionLabel = "seemore";
					} else if (subIndex == -2) {
						log20Body.log20ActionLabel = "likeadd";
					} else if (subIndex == -3 && groupId == 23) {
						log20Body.log20ActionLabel = "keywordtag";
					} else if (subIndex == -3) {
						log20Body.log20ActionLabel = "likecancel";
					} else if (subIndex == -4) {
						log20Body.log20ActionLabel = "similarstyle";
					} else if (subIndex == -5) {
						log20Body.log20ActionLabel = "sameproduct";
						log20Body.log20ContentType = "CATALOG";
						log20Body.log20ContentNo = markData.optJSONObject("priceComparison").optString("catalogNo");
					} else if (subIndex == -6) {
						log20Body.log20ActionLabel = "specification";
						log20Body.log20ContentType = "CATALOG";
						log20Body.log20ContentNo = markData.optJSONObject("priceComparison").optString("catalogNo");
					} else if (subIndex == -7) {
						log20Body.log20ActionLabel = "ad";
					} else if (subIndex == -8) {
						log20Body.log20ActionLabel = "review";
					}
					
					// On impressions, each present sub-object (reviews, priceComparison,
					// imgPrdSchInfo) becomes an extra entry marked on that sub-object. Each area
					// is therefore deduplicated separately from the main product. Its area and
					// label become the cell area plus ".review", ".sameproduct" or
					// ".similarstyle".
					if (isImpression && markData.has("reviews")) {
						ProductAndPrdNo reviewImpression = new ProductAndPrdNo(markData.optJSONObject("reviews"), prdNo, name, price, holder.position,
								null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(markData, isImpression));
						reviewImpression.log20ActionAreaAndLabel = ""+log20Body.log20ActionArea+".review";
						addProduct.add(reviewImpression);
					}
					
					if (isImpression && markData.has("priceComparison")) {
						ProductAndPrdNo reviewImpression = new ProductAndPrdNo(markData.optJSONObject("priceComparison"), prdNo, name, price, holder.position,
								null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(markData, isImpression));
						reviewImpression.log20ActionAreaAndLabel = ""+log20Body.log20ActionArea+".sameproduct";
						addProduct.add(reviewImpression);
					}
					
					if (isImpression && markData.has("imgPrdSchInfo")) {
						ProductAndPrdNo reviewImpression = new ProductAndPrdNo(markData.optJSONObject("imgPrdSchInfo"), prdNo, name, price, holder.position,
								null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(markData, isImpression));
						reviewImpression.log20ActionAreaAndLabel = ""+log20Body.log20ActionArea+".similarstyle";
						addProduct.add(reviewImpression);
					}
					
					break;
				case 31:
					// Any subIndex reports the hidden banner with a fixed id "0" and its link as
					// viaUrl.
					markData = holder.data.optJSONObject("hiddenBanner");
					prdNo = "0";
					name = "히든배너";
					viaUrl = markData.optString("dispObjLnkUrl");
					log20Body = getLog20DataFromJson(markData, isImpression);
					break;
				case 36:
					// Item cases of this shape use the item's own category numbers and log body.
					// This case also copies the cell-level productType into addInfo.
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						addInfo.add(holder.data.optString("productType"));
						category = getCategoryNoFromJson(markData);
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 38:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						category = getCategoryNoFromJson(markData);
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 256:
					markData = holder.data;
					prdNo = holder.data.optString("prdNo");
					name = holder.data.optString("prdNm");
					price = Integer.parseInt(markData.optString("prdPrice").replaceAll(",", ""));
					break;
				case 42:
					prdNo = "0";
					name = holder.data.optJSONObject("eventPlanBanner").optString("text");
					viaUrl = holder.data.optJSONObject("eventPlanBanner").optString("linkUrl");
					break;
				case 60:
					if (subIndex >= 0) {
						// Item clicks read the first banner group's list. Sub-actions -8 and -9
						// read group index 4 and pick the item at holder.secondPosition rather
						// than at subIndex.
						markData = holder.data.optJSONArray("homeBillBannerGroup").optJSONObject(0).optJSONArray("homeBillBannerList").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optJSONObject("homeBillBanner").optString("dispObjNm");
						viaUrl = markData.optJSONObject("homeBillBanner").optString("dispObjLnkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else if (subIndex == -8) {
						// -8 reads the first entry of recommendServiceArea and its "items" array.
						JSONArray list = holder.data.optJSONArray("homeBillBannerGroup").optJSONObject(4).optJSONArray("recommendServiceArea").optJSONObject(0).optJSONArray("items");
						markData = list.optJSONObject(holder.secondPosition);
						log20Body = getLog20DataFromJson(markData, isImpression);
						prdNo = "0";
						name = markData.optString("dispObjNm");
					} else if (subIndex == -9) {
						// -9 reads the second entry and chooses its array by the user's sex: "M"
						// uses maleItems, "F" uses femaleItems, and anything else uses totalItems.
						String sex = Auth.getInstance().getSex();
						String itemElementName = "totalItems";
						if ("M".equals(sex)) {
							itemElementName = "maleItems";
						} else if ("F".equals(sex)) {
							itemElementName = "femaleItems";
						}
						JSONArray list = holder.data.optJSONArray("homeBillBannerGroup").optJSONObject(4).optJSONArray("recommendServiceArea").optJSONObject(1).optJSONArray(itemElementName);
						markData = list.optJSONObject(holder.secondPosition);
						log20Body = getLog20DataFromJson(markData, isImpression);
						prdNo = "0";
						name = markData.optString("dispObjNm");
					}
					break;
				case 68:
					prdNo = "0";
					addInfo.add("");
					addInfo.add(holder.data.optString("accountIndex"));
					name = holder.data.optJSONObject("billGroupBanner").optString("dispObjNm");
					viaUrl = holder.data.optJSONObject("billGroupBanner").optString("dispObjLnkUrl");
					break;
				case 74:
					prdNo = "0";
					name = holder.data.optJSONObject("brandBanner").optString("gaTitle");
					viaUrl = holder.data.optJSONObject("brandBanner").optString("dispObjLnkUrl");
					break;
				case 71:
					markData = holder.data;
					prdNo = "0";
					name = holder.data.optJSONObject("tworldDirect").optString("phoneName");
					break;
				case 79:
					// prdNo is "0" for every subIndex, so this case always returns a product. The
					// -2 and -3 sub-actions add "_prev" or "_next" to the cell-level label.
					markData = holder.data;
					prdNo = "0";
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("nowTrend").optJSONArray("items").optJSONObject(subIndex);
						name = markData.optString("gaTitle");
						viaUrl = markData.optString("url");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					if (subIndex == -2) {
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_prev";
					}
					if (subIndex == -3) {
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_next";
					}
					break;
				case 80:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("nowPopKeyword").optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 81:
					// On impressions every tip becomes its own entry, indexed 0..n-1, with
					// contentKey set to title plus boldTitle. prdNo stays null, so the main result
					// is null and only the list is reported.
					if (isImpression) {
						markData = holder.data;
						JSONArray arr= holder.data.optJSONObject("talkAndStyleTip").optJSONArray("items");
						contentKey = holder.data.optJSONObject("talkAndStyleTip").optString("title") +
								holder.data.optJSONObject("talkAndStyleTip").optString("boldTitle");
						
						for (int i=0; i<arr.length(); i++) {
							JSONObject item = arr.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, "0", item.optString("text"), 0, holder.position,
									null, null, item.optString("url"), i, contentKey, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
					} else if (subIndex >= 0) {
						markData = holder.data.optJSONObject("talkAndStyleTip").optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
						contentKey = holder.data.optJSONObject("talkAndStyleTip").optString("title") +
								holder.data.optJSONObject("talkAndStyleTip").optString("boldTitle");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 83:
					// On impressions the cell itself becomes a product (prdNo "0", marked on
					// holder.data). Items from imgContents and then listContents are numbered with
					// one running index. For example, 3 image items and 2 list items get indices
					// 0..4.
					if (isImpression) {
						markData = holder.data;
						JSONArray imgContents = holder.data.optJSONObject("recommendContents").optJSONArray("imgContents");
						JSONArray listContents = holder.data.optJSONObject("recommendContents").optJSONArray("listContents");
						prdNo = "0";
						contentKey = holder.data.optJSONObject("recommendContents").optJSONObject("recommendTitle").optString("subTitle");
						name = contentKey;
						
						int index = 0;
						for (int i=0; i<imgContents.length(); i++) {
							JSONObject item = imgContents.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, "0", item.optString("text"), 0, holder.position,
									null, null, item.optString("url"), index++, contentKey, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						for (int i=0; i<listContents.length(); i++) {
							JSONObject item = listContents.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, "0", item.optString("text"), 0, holder.position,
									null, null, item.optString("url"), index++, contentKey, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
					} else if (subIndex >= 0) {
						JSONArray imgContents = holder.data.optJSONObject("recommendContents").optJSONArray("imgContents");
						JSONArray listContents = holder.data.optJSONObject("recommendContents").optJSONArray("listContents");
						// Click indices use that same running numbering. With 3 image items,
						// subIndex 1 reads imgContents[1] and subIndex 4 reads listContents[1].
						if (subIndex < imgContents.length()) {
							markData = imgContents.optJSONObject(subIndex);
						} else {
							markData = listContents.optJSONObject(subIndex-imgContents.length());
						}
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
						contentKey = holder.data.optJSONObject("recommendContents").optJSONObject("recommendTitle").optString("subTitle");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 86:
					if (subIndex >= 0) {
						// Any subIndex of 0 or more reads the first directPlan item. A negative
						// subIndex reports the plan object itself under a fixed name.
						markData = holder.data.optJSONObject("directPlan").optJSONArray("items").optJSONObject(0);
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("link");
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else {
						markData = holder.data.optJSONObject("directPlan");
						prdNo = "0";
						name = "기본";
					}
					break;
				case 118:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 102:
					// Only clicks produce a product here. Impressions return null and fall through
					// to the nested-container search.
					if (isImpression == false) {
						markData = holder.data;
						prdNo = "0";
						name = "filter";
					}
					break;
				case 6:
					prdNo = "0";
					name = holder.data.optJSONObject("lineBanner").optString("text");
					// optString never returns null, so the fallback to dispObjNm happens exactly
					// when "text" is missing or empty.
					if (name == null || name.length() == 0) {
						name = holder.data.optJSONObject("lineBanner").optString("dispObjNm");
					}
					viaUrl = holder.data.optJSONObject("lineBanner").optString("dispObjLnkUrl");
					break;
				case 108:
					markData = holder.data;
					prdNo = "0";
					name = holder.data.optJSONObject("homeTopLineBanner").optString("lnkBnnrImgUrl");
					viaUrl = holder.data.optJSONObject("homeTopLineBanner").optString("dispObjLnkUrl");
					break;
				case 113:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("recopickProductList").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
						
						// Rake fields are filled only when the item carries dispSpceRank.
						// Otherwise the rank stays -1 and the item is left out of the Rake batch.
						if (markData.has("dispSpceRank")) {
							rakePosition = markData.optInt("dispSpceRank");
							dispSpceId = markData.optString("dispSpceId");
							rakeTrTypeCd = markData.optString("rakeTrTypeCd");
						}
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 136:
					// subIndex 0 is the cell's own product, and subIndex n > 0 maps to items[n-1].
					// Only item clicks replace the log body.
					if (subIndex == 0) {
						markData = holder.data;
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						addInfo.add(holder.data.optString("productType"));
						category = getCategoryNoFromJson(markData);
					} else if (subIndex > 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex-1);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						addInfo.add(holder.data.optString("productType"));
						category = getCategoryNoFromJson(markData);
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 137:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("bnnrNm");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 141:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 142:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("bnnrNm");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 143:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("selPrc").replaceAll(",", ""));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 144:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						
						addInfo.add(holder.data.optString("addInfo"));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 145:
					// The upper bound check makes an out-of-range subIndex return null instead of
					// reading a missing item.
					if (subIndex >= 0 && subIndex < holder.data.optJSONArray("items").length()) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						
						addInfo.add(holder.data.optString("addInfo"));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 146:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("brandNm");
						log20Body = getLog20DataFromJson(markData, isImpression);
						// The brand code and type BRAND override the content fields taken from the
						// item's log body.
						log20Body.log20ContentNo = markData.optString("brandCd");
						log20Body.log20ContentType = "BRAND";
					}
					break;
				case 148:
				case 202:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 149:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("text");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 160:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("newLifeProductBanner").optJSONArray("items").optJSONObject(subIndex).optJSONObject("item");
						// The product number comes from the prdNo query parameter of the item's
						// link. A link without that parameter gives null and therefore no product.
						// The price is read as a number with optInt, with no comma stripping.
						Uri uri = Uri.parse(markData.optString("linkUrl"));
						prdNo = uri.getQueryParameter("prdNo");
						name = markData.optString("prdNm");
						price = markData.optInt("finalDscPrc");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 103:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("martBillBannerGroup").optJSONObject(0).optJSONArray("martBillBannerList").optJSONObject(subIndex);
						name = markData.optJSONObject("martBillBanner").optString("dispObjNm");
						prdNo = "0";
						viaUrl = markData.optJSONObject("martBillBanner").optString("dispObjLnkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 163:
					prdNo = holder.data.optJSONObject("departmentBannerProduct").optString("prdNo").trim();
					name = holder.data.optJSONObject("departmentBannerProduct").optString("prdNm");
					price = Integer.parseInt(holder.data.optJSONObject("departmentBannerProduct").optString("selPrc").replaceAll(",", ""));
					break;
				case 168:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("departmentPlan").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						
						addInfo.add(Integer.toString(subIndex));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 171:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						addInfo.add(holder.data.optString("productType"));
						category = getCategoryNoFromJson(markData);
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 172:
					prdNo = "0";
					// The name is the same on both paths. Only a click sets viaUrl, from
					// holder.extraString2.
					if (isImpression) { // impression
						name = "나우배송카테고리";
					} else { // press
						name = "나우배송카테고리";
						viaUrl = holder.extraString2;
					}
					break;
				case 173:
					// -1 reports the whole banner list under a fixed name, and item clicks report
					// the banner's own name and link.
					if (subIndex == -1) {
						markData = holder.data;
						prdNo = "0";
						name = "favoriteBannerList";
					} else if (subIndex >= 0) {
						markData = holder.data.optJSONArray("favoriteBannerList").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("dispObjNm");
						viaUrl = markData.optString("dispObjLnkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 174:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("bigDealBannerList").optJSONObject(subIndex);
						String url = markData.optString("dispObjLnkUrl");
						// prdNo is taken from the link only when Defines.isProductUrl accepts it.
						// For other links the case builds a log body but still returns null.
						if (Defines.isProductUrl(url)) {
							Uri uri = Uri.parse(url);
				    		prdNo = uri.getQueryParameter("prdNo");
				    		name = markData.optString("dispObjNm");
						}
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 178:
					if (subIndex >= 0) {
						// A non-negative subIndex means another option from morePrdList and is
						// tagged with a fixed addInfo text. Any other subIndex reports the cell's
						// own product.
						JSONArray morePrdList = holder.data.optJSONArray("morePrdList");
						prdNo = morePrdList.optJSONObject(subIndex).optString("prdNo");
						name = morePrdList.optJSONObject(subIndex).optString("prdNm");
						price = Integer.parseInt(morePrdList.optJSONObject(subIndex).optString("finalPrc").replaceAll(",", ""));
						addInfo.add("동일상품다른옵션");
						
						log20Body = getLog20DataFromJson(morePrdList.optJSONObject(subIndex), isImpression);
					} else {
						prdNo = holder.data.optString("prdNo");
						name = holder.data.optString("prdNm");
						price = Integer.parseInt(holder.data.optString("finalPrc").replaceAll(",", ""));
					}
					
					// holder.extraInt1 selects a sub-action: -2 adds "_cart", -3 adds "_data_info"
					// and -4 adds "_option_more" to the label. Each records the cell's own product
					// as parent. When an option item was clicked, the item's log body is the one
					// that gets the suffix.
					if (holder.extraInt1 == -2) {
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_cart";
						log20Body.log20ParentNo = holder.data.optString("prdNo");
						log20Body.log20ParentName = holder.data.optString("prdNm");
						log20Body.log20ParentType = "PRODUCT";
					}
					if (holder.extraInt1 == -3) {
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_data_info";
						log20Body.log20ParentNo = holder.data.optString("prdNo");
						log20Body.log20ParentName = holder.data.optString("prdNm");
						log20Body.log20ParentType = "PRODUCT";
					}
					if (holder.extraInt1 == -4) {
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_option_more";
						log20Body.log20ParentNo = holder.data.optString("prdNo");
						log20Body.log20ParentName = holder.data.optString("prdNm");
						log20Body.log20ParentType = "PRODUCT";
					}
					
					break;
				case 180:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						// The name comes from "text" or "alt" depending on the item's groupName.
						// Any other groupName leaves name null while still building the product.
						// link_url is forced to the item url.
						if ("recommendSearchText".equals(markData.optString("groupName"))) {
							name = markData.optString("text");
						} else if ("brandSlot".equals(markData.optString("groupName"))) {
							name = markData.optString("text");
						} else if ("jbpCommon".equals(markData.optString("groupName"))) {
							name = markData.optString("alt");
						}
						viaUrl = markData.optString("url");
						log20Body = getLog20DataFromJson(markData, isImpression);
						log20Body.link_url = viaUrl;
					}
					break;
				case 181:
				case 182:
					markData = holder.data;
					prdNo = "0";
					name = markData.optString("alt");
					viaUrl = markData.optString("url");
					break;
				case 183:
					if (isImpression == false && subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 184:
					markData = holder.data;
					prdNo = markData.optString("prdNo");
					name = markData.optString("prdNm");
					price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
					addInfo.add(holder.data.optString("productType"));
					viaUrl = markData.optString("catalogUrl");
					category = getCategoryNoFromJson(markData);
					log20Body = getLog20DataFromJson(markData, isImpression);
					// -2 relabels the click as "product_buy". A non-negative subIndex is a tapped
					// attribute tag: its name becomes TEXT content under the label "keywordtag".
					if (subIndex == -2) {
						log20Body.log20ActionLabel = "product_buy";
					} else if (subIndex >= 0) {
						log20Body.log20ActionLabel = "keywordtag";
						log20Body.log20ContentName = markData.optJSONArray("attributes").optJSONObject(subIndex).optString("name");
						log20Body.log20ContentType = "TEXT";
					}
					break;
				case 187:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("tourPromotion").optJSONArray("items").optJSONObject(subIndex);
						// prdNo is "" rather than null, so a product is still built with an empty
						// id.
						prdNo = "";
						name = markData.optString("text");
						viaUrl = markData.optString("linkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 189:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("recommendTourProductList").optJSONArray("items").optJSONObject(subIndex).optJSONObject("item");
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 192:
					markData = holder.data;
					prdNo = markData.optJSONObject("tourProductBanner").optString("prdNo");
					name = markData.optJSONObject("tourProductBanner").optString("prdNm");
					price = Integer.parseInt(markData.optJSONObject("tourProductBanner").optString("finalDscPrc").replaceAll(",", ""));
					break;
				case 193:
					markData = holder.data;
					prdNo = markData.optJSONObject("tourDealProductBanner").optString("prdNo");
					name = markData.optJSONObject("tourDealProductBanner").optString("prdNm");
					price = Integer.parseInt(markData.optJSONObject("tourDealProductBanner").optString("finalDscPrc").replaceAll(",", ""));
					break;
				case 194:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("lifeRentalProductArea").optJSONArray("items").optJSONObject(subIndex).optJSONObject("item");
						Uri uri = Uri.parse(markData.optString("linkUrl"));
						prdNo = uri.getQueryParameter("prdNo");
						name = markData.optString("prdNm");
						price = markData.optInt("finalDscPrc");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 196:
					prdNo = holder.data.optJSONObject("hotBannerProduct").optString("prdNo");
					name = holder.data.optJSONObject("hotBannerProduct").optString("prdNm");
					price = Integer.parseInt(holder.data.optJSONObject("hotBannerProduct").optString("finalDscPrc").replaceAll(",", ""));
					addInfo.add(holder.data.optJSONObject("hotBannerProduct").optString("dispSpceId"));
					
					if (subIndex == -2) { //무비
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_movie";
						log20Body.log20ContentNo = holder.data.optJSONObject("hotBannerProduct").optJSONObject("movie").optString("movieNo");
						log20Body.log20ContentType = "MOVIE";
					}
					break;
				case 200:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("departmentPlanV2").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						
						addInfo.add(Integer.toString(subIndex));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 204:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("topCategoryFashionList").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("dispObjNm");
						viaUrl = markData.optString("dispObjLnkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else {
						markData = holder.data;
						prdNo = "0";
						name = "topCategoryFashionList";
					}
					break;
				case 205:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("sohoGalleryGroup").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("selNckNm");
						price = Integer.parseInt(markData.optString("selPrc").replaceAll(",", ""));
						
						addInfo.add(Integer.toString(subIndex));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					// On impressions every gallery item is added with the caller's subIndex, and
					// the main product is built too if subIndex is 0 or more. Each item's selPrc
					// must parse as an integer.
					if (isImpression) { // impression일때
						JSONArray items = holder.data.optJSONObject("sohoGalleryGroup").optJSONArray("items");
						for (int i=0; i<items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("selNckNm"), Integer.parseInt(item.optString("selPrc").replaceAll(",", "")),
									holder.position, null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
					}
					break;
				case 206:
					// Flags the product so the grid scan also searches the row's nested containers
					// after reporting it.
					if (isImpression) {
						shouldFindAlsoWhenImpression = true;
					}
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("fashionBannerProduct").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("selPrc").replaceAll(",", ""));
						
						addInfo.add(Integer.toString(subIndex));
						addInfo.add(holder.data.optJSONObject("fashionBannerProduct").optString("gaTitle"));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else {
						// A negative subIndex reports the mini-mall link with addInfo ["-1",
						// gaTitle], so it matches the item-click shape [index, gaTitle].
						markData = holder.data.optJSONObject("fashionBannerProduct");
						prdNo = "0";
						name = "miniMallUrl";
						viaUrl = markData.optString("miniMallUrl");
						addInfo.add(Integer.toString(-1));
						addInfo.add(holder.data.optJSONObject("fashionBannerProduct").optString("gaTitle"));
					}
					break;
				case 207:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("fashionStyleGroup").optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title");
						viaUrl = markData.optString("linkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					if (isImpression) { // impression일때
						JSONArray items = holder.data.optJSONObject("fashionStyleGroup").optJSONArray("items");
						for (int i=0; i<items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, "0", item.optString("title"), 0, holder.position,
									null, null, item.optString("linkUrl"), subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
					}
					break;
				case 208:
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						// Only entries whose type is "product" are reported. Other entry types
						// return null.
						if ("product".equals(holder.data.optJSONObject("departmentBrandProductList").optJSONArray("items").optJSONObject(subIndex).optString("type"))) {
							markData = holder.data.optJSONObject("departmentBrandProductList").optJSONArray("items").optJSONObject(subIndex).optJSONObject("item");
							prdNo = markData.optString("prdNo");
							name = markData.optString("prdNm");
							price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
							
							addInfo.add(Integer.toString(subIndex));
							
							log20Body = getLog20DataFromJson(markData, isImpression);
						}
					}
					break;
				case 210:
					markData = holder.data.optJSONObject("fashionProduct");
					prdNo = markData.optString("prdNo");
					name = markData.optString("prdNm");
					price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
					addInfo.add(Integer.toString(subIndex));
					break;
				case 211:
					if (subIndex >= 0) {
						markData = holder.data.optJSONObject("commonBillBanner").optJSONArray("items").optJSONObject(subIndex);
						name = markData.optString("gaTitle");
						prdNo = "0";
						viaUrl = markData.optString("url");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 212:
					prdNo = "0";
					name = holder.data.optJSONObject("fashionCaption").optString("title");
					viaUrl = holder.data.optJSONObject("fashionCaption").optString("linkUrl");
					break;
				case 213:
					prdNo = "0";
					name = holder.data.optJSONObject("fashionBottomLink").optString("linkText");
					viaUrl = holder.data.optJSONObject("fashionBottomLink").optString("linkUrl");
					break;
				case 214:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else {
						// A negative subIndex returns null without reading anything.
						break;
					}
					
					// A click reports the single item at subIndex. An impression treats subIndex
					// as a row number and expands that whole row.
					if (isImpression == false) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						
						if (markData.has("productType")) {
							addInfo.add(markData.optString("productType"));
						}
						
						category = getCategoryNoFromJson(markData);
					} else {
						// The row width comes from the groupName of the item at subIndex.
						// searchProductGrid uses 2 on phones and 4 on tablets, searchProductBanner
						// uses 1 or 2, and anything else uses 1.
						int len = 1;
						int i = subIndex+1;
						
						if ("searchProductGrid".equals(markData.optString("groupName"))) {
							if (Mobile11stApplication.isTablet) {
								len = 4;
							} else {
								len = 2;
							}
						} else if ("searchProductBanner".equals(markData.optString("groupName"))) {
							if (Mobile11stApplication.isTablet) {
								len = 2;
							} else {
								len = 1;
							}
						}
						
						// Items from subIndex*len up to but not including subIndex*len+len are
						// added. For example, a tablet grid with subIndex 3 adds items 12 to 15.
						// Expanded entries carry price 0, and null is returned so only the list is
						// reported.
						int from = subIndex*len;
						int to = subIndex*len+len;
						
						for (int i2=from; i2<to; i2++) {
							JSONObject item = holder.data.optJSONArray("items").optJSONObject(i2);
							List<String> thisAddInfo = new ArrayList<String>();
							if (item.has("productType")) {
								thisAddInfo.add(item.optString("productType"));
							}
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("prdNm"), 0, holder.position, thisAddInfo,
									getCategoryNoFromJson(item), item.optString("linkUrl"), subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						return null;
					}
					break;
				case 215:
					markData = holder.data;
					prdNo = "0";
					name = markData.optString("title");
					viaUrl = markData.optString("url");
					break;
				case 216:
					// The impression for the whole cell adds the banner entry, marked on
					// holder.data, plus one entry per item. An empty finalDscPrc counts as price
					// 0. All these entries share the same addInfo list of [title, accountIndex].
					if (subIndex == -1 && isImpression) { // impression일때
						markData = holder.data.optJSONObject("bannerProductTypeA");
						contentKey = markData.optString("title");
						addInfo.add(contentKey);
						addInfo.add(holder.data.optString("accountIndex"));
						addProduct.add(new ProductAndPrdNo(holder.data, "0", markData.optString("title"), 0, holder.position,
								addInfo, null, markData.optString("linkUrl"), subIndex, contentKey, null, appArea, getLog20DataFromJson(markData, isImpression)));
						
						JSONArray items = holder.data.optJSONObject("bannerProductTypeA").optJSONArray("items");
						for (int i=0; i<items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("prdNm"), "".equals(item.optString("finalDscPrc")) ? 0 : Integer.parseInt(item.optString("finalDscPrc").replaceAll(",", "")),
									holder.position, addInfo, null, null, subIndex, contentKey, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						return null;
					} else if (subIndex == -1) {
						markData = holder.data;
						prdNo = "0";
						name = markData.optJSONObject("bannerProductTypeA").optString("title");
						viaUrl = markData.optJSONObject("bannerProductTypeA").optString("linkUrl");
						contentKey = holder.data.optJSONObject("bannerProductTypeA").optString("title");
						addInfo.add(contentKey);
						addInfo.add(holder.data.optString("accountIndex"));
					} else if (subIndex >= 0) {
						markData = holder.data.optJSONObject("bannerProductTypeA").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						
						if ("".equals(markData.optString("finalDscPrc"))) {
							price = 0;
						} else {
							price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
						}
						
						contentKey = holder.data.optJSONObject("bannerProductTypeA").optString("title");
						addInfo.add(contentKey);
						addInfo.add(holder.data.optString("accountIndex"));
						addInfo.add(holder.data.optString("experiment_order"));
						
						log20Body = getLog20DataFromJson(markData, isImpression);
						
						// An item with a viewLogLink has that URL fetched once per click path.
						// viewLogSent is then set to "Y" on the item JSON so later clicks on the
						// same data do not send it again.
						if ("".equals(markData.optString("viewLogLink")) == false && "Y".equals(markData.optString("viewLogSent")) == false) { // 광고인데 노출로그 아직 안감
							AccessLogger.getInstance().sendUrlLog(Intro.instance, markData.optString("viewLogLink"));
							try {
								markData.put("viewLogSent", "Y");
							} catch (Exception e) {
								Trace.nothing(e);
							}
						}
					}
					break;
				case 217:
					if (subIndex == -1) {
						markData = holder.data;
						prdNo = "0";
						name = markData.optJSONObject("bannerProductTypeB").optString("title");
						viaUrl = markData.optJSONObject("bannerProductTypeB").optString("linkUrl");
						contentKey = holder.data.optJSONObject("bannerProductTypeB").optString("title");
						addInfo.add(contentKey);
						addInfo.add(holder.data.optString("accountIndex"));
					} else if (subIndex >= 0) {
						markData = holder.data.optJSONObject("bannerProductTypeB").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
						contentKey = holder.data.optJSONObject("bannerProductTypeB").optString("title");
						addInfo.add(contentKey);
						addInfo.add(holder.data.optString("accountIndex"));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 218:
					markData = holder.data;
					// On impressions the items are added first and the banner entry last. All
					// share addInfo ["", accountIndex], and null is returned.
					if (isImpression) {
						addInfo.add("");
						addInfo.add(holder.data.optString("accountIndex"));
						JSONArray items = holder.data.optJSONObject("bannerProductTypeC").optJSONArray("items");
						for (int i=0; i<items.length(); i++) {
							JSONObject item = items.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("prdNm"), Integer.parseInt(item.optString("finalDscPrc").replaceAll(",", "")),
									holder.position, addInfo, null, null, subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						addProduct.add(new ProductAndPrdNo(markData, "0", markData.optJSONObject("bannerProductTypeC").optString("title"), 0, holder.position,
								addInfo, null, markData.optJSONObject("bannerProductTypeC").optString("linkUrl"), subIndex, null, null, appArea, getLog20DataFromJson(markData, isImpression)));
						return null;
					} else if (subIndex >= 0) {
						markData = holder.data.optJSONObject("bannerProductTypeC").optJSONArray("items").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
						addInfo.add("");
						addInfo.add(holder.data.optString("accountIndex"));
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else {
						markData = holder.data;
						prdNo = "0";
						name = markData.optJSONObject("bannerProductTypeC").optString("title");
						viaUrl = markData.optJSONObject("bannerProductTypeC").optString("linkUrl");
						addInfo.add("");
						addInfo.add(holder.data.optString("accountIndex"));
					}
					break;
				case 219:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("lnkBnnrImgUrl");
						viaUrl = markData.optString("linkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 220:
					// On impressions every listed product is added and the method returns null.
					// Only clicks on an item build a single product.
					if (isImpression) {
						markData = holder.data;
						JSONArray arr = holder.data.optJSONArray("pluPrdList");
						for (int i=0; i<arr.length(); i++) {
							JSONObject item = arr.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("prdNm"), Integer.parseInt(item.optString("finalPrc").replaceAll(",", "")),
									holder.position, null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						return null;
					}
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("pluPrdList").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 221:
					// Same impression expansion as the previous case, but for link banners with
					// prdNo "0" and price 0.
					if (isImpression) {
						markData = holder.data;
						JSONArray arr = holder.data.optJSONArray("cornerDirectBannerList");
						for (int i=0; i<arr.length(); i++) {
							JSONObject item = arr.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, "0", item.optString("dispObjNm"), 0, holder.position,
									null, null, item.optString("dispObjLnkUrl"), subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						return null;
					}
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("cornerDirectBannerList").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("dispObjNm");
						viaUrl = markData.optString("dispObjLnkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 222:
					if (subIndex >= 0) {
						markData = holder.data.optJSONArray("fashionEventBannerList").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("dispObjNm");
						viaUrl = markData.optString("dispObjLnkUrl");
					}
					break;
				case 224:
					// Impressions treat subIndex as a row of bigDealPrdList and add every product
					// in that inner array.
					if (isImpression && subIndex >= 0) {
						JSONArray arr = holder.data.optJSONArray("bigDealPrdList").optJSONArray(subIndex);
						for (int i=0; i<arr.length(); i++) {
							JSONObject item = arr.optJSONObject(i);
							addProduct.add(new ProductAndPrdNo(item, item.optString("prdNo"), item.optString("prdNm"), Integer.parseInt(item.optString("finalPrc").replaceAll(",", "")),
									holder.position, null, null, null, subIndex, null, null, appArea, getLog20DataFromJson(item, isImpression)));
						}
						return null;
					}
					if (subIndex >= 0) {
						// Clicks use a flattened index with three products per row. For example,
						// subIndex 7 reads row 2, column 1.
						int subIndex1 = subIndex / 3;
						int subIndex2 = subIndex % 3;
						
						markData = holder.data.optJSONArray("bigDealPrdList").optJSONArray(subIndex1).optJSONObject(subIndex2);
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
					
				case 226:
				case 227:
					if (subIndex >= 0) {
						// The container key is the cell's own groupName, so both codes read
						// holder.data[groupName].items.
						markData = holder.data.optJSONObject(holder.data.optString("groupName")).optJSONArray("items").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("linkUrl");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 233:
					markData = holder.data.optJSONObject("lifePlusCategoryBestTabProduct");
					prdNo = markData.optString("prdNo");
					name = markData.optString("prdNm");
					price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
					break;
				case 236:
					prdNo = "0";
					name = holder.data.optJSONObject("videoBanner").optString("extraText");
					break;
				case 242:
					if (isImpression == false && subIndex >= 0) {
						
						prdNo = "0";
						price = 0;
						// Cells with "items" report a category name and use ctgrNo as content
						// number. Cells with only "tabs" report the tab title.
						if (holder.data.has("items")) {
							markData = holder.data.optJSONArray("items").optJSONObject(subIndex);
							name = markData.optString("ctgrNm");
						} else if (holder.data.has("tabs")) {
							markData = holder.data.optJSONArray("tabs").optJSONObject(subIndex);
							name = markData.optString("title");
						}
						log20Body = getLog20DataFromJson(markData, isImpression);
						if (holder.data.has("items")) {
							log20Body.log20ContentNo = markData.optString("ctgrNo");
						}
					}
					break;
				case 502:
				case 503:
				case 504:
				case 505:
				case 506:
				case 507:
				case 508:
				case 509:
					// These codes report a fixed id "0", with the PUI_C_KEY value as name.
					markData = holder.data;
					prdNo = "0";
					name = markData.optString("PUI_C_KEY");
					break;
				case 255:
					markData = holder.data;
					prdNo = markData.optString("prdNo");
					name = markData.optString("prdNm");
					price = Integer.parseInt(markData.optString("finalDscPrc").replaceAll(",", ""));
					break;
				case 263:
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						markData = holder.data.optJSONArray("productList").optJSONObject(subIndex);
						prdNo = markData.optString("prdNo").trim();
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalPrc").replaceAll(",", ""));
						if (markData.has("productType")) {
							addInfo.add(markData.optString("productType"));
						}
						category = getCategoryNoFromJson(markData);
						log20Body = getLog20DataFromJson(markData, isImpression);
					} else if (subIndex == -2) {
						markData = holder.data.optJSONObject("content01");
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
					} else if (subIndex == -3) {
						markData = holder.data.optJSONObject("content02");
						prdNo = "0";
						name = markData.optString("text");
						viaUrl = markData.optString("url");
					}
					break;
				case 500:
					markData = holder.data;
					prdNo = "0";
					name = markData.optString("title");
					viaUrl = markData.optString("moreLink");
					break;
				case 539:
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						markData = holder.data.optJSONArray("list").optJSONObject(subIndex);
						// A non-negative holder.secondPosition selects an entry inside the chosen
						// list entry's own items array.
						if (holder.secondPosition >= 0) {
							markData = markData.optJSONArray("items").optJSONObject(holder.secondPosition);
						}
						prdNo = "0";
						name = markData.optString("title1");
						viaUrl = markData.optString("linkUrl1");
						contentKey = markData.optString("PUI_C_KEY");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 530:
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						markData = holder.data.optJSONArray("list").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title1");
						viaUrl = markData.optString("linkUrl1");
						contentKey = markData.optString("PUI_C_KEY");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 524:
				case 545:
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						markData = holder.data.optJSONArray("list").optJSONObject(subIndex);
						prdNo = "0";
						name = markData.optString("title1");
						viaUrl = markData.optString("linkUrl1");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 532:
				case 546:
				case 533:
				case 534: // PUI CELL
					if (subIndex >= 0) { //클릭시만 파라미터로 추출
						markData = holder.data;
						prdNo = "0";
						name = markData.optString("title1");
						viaUrl = markData.optString("linkUrl1");
						contentKey = markData.optString("PUI_C_KEY");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 535:
				case 514:
					if (subIndex >= 0) {
						markData = holder.data;
						prdNo = markData.optString("prdNo");
						name = markData.optString("title1");
						price = Integer.parseInt(markData.optString("finalDscPrice").replaceAll(",", ""));
						category = getCategoryNoFromJson2(markData);
						contentKey = markData.optString("PUI_C_KEY");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 548:
					if (subIndex >= 0) {
						markData = holder.data;
						prdNo = markData.optString("prdNo");
						name = markData.optString("prdNm");
						price = Integer.parseInt(markData.optString("finalDscPrice").replaceAll(",", ""));
						category = getCategoryNoFromJson2(markData);
						contentKey = markData.optString("PUI_C_KEY");
						log20Body = getLog20DataFromJson(markData, isImpression);
					}
					break;
				case 549:
				case 550:
				case 536:
				case 521:
				case 528:
				case 544:
				case 556:
					markData = holder.data;
					prdNo = markData.optString("prdNo");
					// A prdNo of "0" is reported as "1000".
					if ("0".equals(prdNo)) {
						prdNo = "1000";
					}
					name = markData.optString("prdNm");
					price = Integer.parseInt(markData.optString("finalDscPrice").replaceAll(",", ""));
					category = getCategoryNoFromJson2(markData);
					
					// The -2 "more" sub-action reports linkUrl2. It adds "_more" to the label,
					// moves the second content set into the primary content fields, and records
					// this product as parent.
					if (subIndex == -2) {
						viaUrl = markData.optString("linkUrl2");
						
						log20Body.log20ActionLabel = log20Body.log20ActionLabel+"_more";
						log20Body.log20ContentNo = log20Body.log20ContentNo2;
						log20Body.log20ContentName = log20Body.log20ContentName2;
						log20Body.log20ContentType = log20Body.log20ContentType2;
						log20Body.log20ParentNo = prdNo;
						log20Body.log20ParentName = name;
						log20Body.log20ParentType = "PRODUCT";
					}
					// The action area is stored as the first addInfo entry, so sendGAWithCellHoler
					// puts it in the stamp's addInfo1.
					addInfo.add(log20Body.log20ActionArea);
					break;
				case 517:
				case 518:
				case 519:
				case 520:
				case 523:
				case 525:
				case 526:
				case 527:
				case 540:
				case 541:
				case 543:
				case 531:
				case 537:
				case 538:
				case 542:
				case 552:
				case 554:
					// Non-product cells of these codes report title1, linkUrl1 and PUI_C_KEY for
					// any subIndex.
					markData = holder.data;
					prdNo = "0";
					name = markData.optString("title1");
					viaUrl = markData.optString("linkUrl1");
					contentKey = markData.optString("PUI_C_KEY");
					break;
					
				// Unlisted codes leave prdNo null, so the lookup returns null and callers fall
				// back to the nested-container search or to plain click events.
				default:
					break;
			}
		}

		// The analytics ecommerce Product gets the id, name, price and the holder's position. The
		// other fields copy the locals, and optional ones overwrite the object's defaults only
		// when set.
		if (prdNo != null) {
			r = new ProductAndPrdNo();
			r.product = new Product().setId(prdNo).setName(name).setPrice(price).setPosition(holder.position);
			r.prdNo = prdNo;
			r.prdName = name;
			r.price = price;
			r.nodeForMark = markData;
			r.addInfo = addInfo;
			
			if (category != null) {
				r.category1 = category[0];
				r.category2 = category[1];
				r.category3 = category[2];
				r.category4 = category[3];
			}
			
			if (rakePosition != -1) {
				r.rakePosition = rakePosition;
			}
			if (dispSpceId != null) {
				r.dispSpceId = dispSpceId;
			}
			if (rakeTrTypeCd != null) {
				r.rakeTrTypeCd = rakeTrTypeCd;
			}
			
			r.shouldFindAlsoWhenImpression = shouldFindAlsoWhenImpression;
			
			
			r.position = holder.position;
			if (viaUrl != null) {
				r.viaUrl = viaUrl;
			}
			// subIndex is stored as a string only for item indices. Whole-cell results and
			// sub-action results keep the object's default.
			if (subIndex >= 0) {
				r.subIndex = String.valueOf(subIndex);
			}
			
			if (contentKey != null) {
				if (contentKey != null) {
					r.contentKey = contentKey;
				}
			}
			
			
			if (appArea != null) {
				r.appArea = appArea;
			}
			
			// PL1 and PL2 come from the cell data ("" when missing). For item clicks PL2 is
			// replaced by the 1-based item index, so subIndex 0 becomes "1".
			r.position_l1 = holder.data.optString("PL1");
			r.position_l2 = holder.data.optString("PL2");
			
			if (subIndex >= 0) {
				r.position_l2 = String.valueOf(subIndex+1);
			}
			
			if (log20Body != null) {
				// Area and label join with a dot. A cell with no logData therefore yields
				// "area.nl", and one with area "home" and label "banner" yields "home.banner".
				if (log20Body.log20ActionArea != null && log20Body.log20ActionLabel != null) {
					r.log20ActionAreaAndLabel = log20Body.log20ActionArea+"."+log20Body.log20ActionLabel;
				}
				if (log20Body.log20ContentNo != null) {
					r.log20ContentNo = log20Body.log20ContentNo;
				}
				if (log20Body.log20ContentType != null) {
					r.log20ContentType = log20Body.log20ContentType;
				}
				if (log20Body.log20ContentName != null) {
					r.log20ContentName = log20Body.log20ContentName;
				}
				
				if (log20Body.log20ParentNo != null) {
					r.log20ParentNo = log20Body.log20ParentNo;
				}
				if (log20Body.log20ParentNo != null) {
					r.log20ParentNo = log20Body.log20ParentNo;
				}
				if (log20Body.log20ParentType != null) {
					r.log20ParentType = log20Body.log20ParentType;
				}
				if (log20Body.log20ParentName != null) {
					r.log20ParentName = log20Body.log20ParentName;
				}
				if (log20Body.disp_spce_no != null) {
					r.disp_spce_no = log20Body.disp_spce_no;
				}
				if (log20Body.ad_yn != null) {
					r.ad_yn = log20Body.ad_yn;
				}
				if (log20Body.ad_typ_gubn != null) {
					r.ad_typ_gubn = log20Body.ad_typ_gubn;
				}
				if (log20Body.ad_area_gubn != null) {
					r.ad_area_gubn = log20Body.ad_area_gubn;
				}
				if (log20Body.trc_no != null) {
					r.trc_no = log20Body.trc_no;
				}
				if (log20Body.ad_rank != null) {
					r.ad_rank = log20Body.ad_rank;
				}
				
				if (log20Body.sub_area != null) {
					r.sub_area = log20Body.sub_area;
				}
				if (log20Body.link_url != null) {
					r.link_url = log20Body.link_url;
				}
				
				if (log20Body.colloseo_click_info != null) {
					r.colloseo_click_info = log20Body.colloseo_click_info;
				}
				
				if (log20Body.colloseo_channel_id != null) {
					r.colloseo_channel_id = log20Body.colloseo_channel_id;
				}
				
				if (log20Body.display_order != null) {
					r.display_order = log20Body.display_order;
				}
				
				if (log20Body.search_brand_code != null) {
					r.search_brand_code = log20Body.search_brand_code;
				}
				
				if (log20Body.seller_no_enc != null) {
					r.seller_no_enc = log20Body.seller_no_enc;
				}
				
				if (log20Body.search_view_type != null) {
					r.search_view_type = log20Body.search_view_type;
				}
				
				if (log20Body.ad_type != null) {
					r.ad_type = log20Body.ad_type;
				}
			}
		}
		
		return r;
	}
	
	
	
	/*
	 * call contently view (mostly listview or grid performance consideration) 
	 */
	public static String getLabelWithCellHolder(View v, CellHolder holder, int subIndex, List<String> addInfo) {
		// Builds the text label for a click event. Product-like codes use "prdNo_prdNm" or
		// "prdNo_productType_prdNm", and others use a title field from the JSON. Unlisted codes
		// use visible view text. Some codes also append to the caller's addInfo list, which is the
		// only source of addInfo on the fallback send paths.
		String label = "";
		
		try {
			int groupId = CellType.fromString(holder.data.optString("groupName"));
			
			switch(groupId) {
				case 3:
					label = holder.data.optJSONObject("commonProduct").optString("prdNo")+"_"+holder.data.optJSONObject("commonProduct").optString("prdNm");
					break;
				case 14:
					label = holder.data.optJSONObject("bannerProduct").optString("prdNo")+"_"+holder.data.optJSONObject("bannerProduct").optString("prdNm");
					addInfo.add(holder.data.optJSONObject("bannerProduct").optString("dispSpceId"));
					break;
				case 22:
					label = holder.data.optString("title");
					break;
				case 23:
				case 40:
				case 237:
				case 238:
				case 143:
				case 32:
				case 33:
				case 139:
				case 260:
				case 261:
				case 262:
				case 239:
					label = holder.data.optString("prdNo")+"_"+holder.data.optString("productType")+"_"+holder.data.optString("prdNm"); //prdNo+ productType+ prdNm
					addInfo.add(holder.data.optString("productType"));
					break;
				case 136:
					// subIndex 0 is the cell's own product and labels it from top-level fields.
					// Item clicks read items[subIndex-1].
					if (subIndex == 0) {
						label = holder.data.optString("prdNo")+"_"+holder.data.optString("productType")+"_"+holder.data.optString("prdNm"); //prdNo+ productType+ prdNm
						addInfo.add(holder.data.optString("productType"));
					} else if (subIndex == holder.data.optJSONArray("items").length()+1) {
						// One past the item count is the "see more" element: with 4 items,
						// subIndex 5 takes its label from the view's text.
						label = getLabelFrom(v); // see more
					} else {
						label = holder.data.optJSONArray("items").optJSONObject(subIndex-1).optString("prdNo")+"_"+holder.data.optJSONArray("items").optJSONObject(subIndex-1).optString("productType")+"_"+holder.data.optJSONArray("items").optJSONObject(subIndex-1).optString("prdNm"); //prdNo+ productType+ prdNm
						addInfo.add(holder.data.optString("productType"));
					}
					break;
				case 38:
					// Positive indices read items[subIndex] directly. subIndex 0 and negative
					// values take the label from the view.
					if (subIndex > 0) {
						label = holder.data.optJSONArray("items").optJSONObject(subIndex).optString("prdNo") +"_"+ holder.data.optJSONArray("items").optJSONObject(subIndex).optString("prdNm");
					} else {
						label = getLabelFrom(v);
					}
					break;
				case 74:
					label = holder.data.optJSONObject("brandBanner").optString("gaTitle");
					break;
				case 42:
					label = holder.data.optJSONObject("eventPlanBanner").optString("text");
					break;
				case 60:
					if (subIndex >= 0) {
						label = holder.data.optJSONArray("homeBillBannerGroup").optJSONObject(0).optJSONArray("homeBillBannerList").optJSONObject(subIndex).optJSONObject("homeBillBanner").optString("dispObjNm");
					} else {
						// -1 and -2 give a fixed literal label. Lower sub-actions take the label
						// from the view.
						if (subIndex >= -2) { //전체보기
							label = "전체보기";
						} else { //나머지는 리스트 전체로 나옴
							label = getLabelFrom(v);
						}
					}
					break;
				case 79:
					if (subIndex >= 0) {
						label = holder.data.optJSONObject("nowTrend").optJSONArray("items").optJSONObject(subIndex).optString("gaTitle");
					}
					break;
				case 117:
					label = holder.data.optJSONObject("listingLineBanner").optString("text");
					break;
				case 144:
					addInfo.add(holder.data.optString("addInfo"));
					label = getLabelFrom(v);
					break;
				case 145:
					addInfo.add(holder.data.optString("addInfo"));
					label = getLabelFrom(v);
					break;
				case 163:
					label = holder.data.optJSONObject("departmentBannerProduct").optString("dispObjNm");
					break;
				case 169:
					if (subIndex >= 0) {
						label = holder.data.optJSONArray("departmentSellerGroupList").optJSONObject(subIndex).optString("title");
					}
					break;
				case 211:
					if (subIndex >= 0) {
						label = holder.data.optJSONObject("commonBillBanner").optJSONArray("items").optJSONObject(subIndex).optString("gaTitle");
					} else {
						label = getLabelFrom(v);
					}
					break;
				case 212:
					label = holder.data.optJSONObject("fashionCaption").optString("title");
					break;
				case 216:
					if (subIndex == -1) {
						label = holder.data.optJSONObject("bannerProductTypeA").optString("title");
						addInfo.add(holder.data.optJSONObject("bannerProductTypeA").optString("title"));
					}else {
						label = getLabelFrom(v);
					}
					break;
				case 217:
					if (subIndex == -1) {
						label = holder.data.optJSONObject("bannerProductTypeB").optString("title");
						addInfo.add(holder.data.optJSONObject("bannerProductTypeB").optString("title"));
					}else {
						label = holder.data.optJSONObject("bannerProductTypeB").optJSONArray("items").optJSONObject(subIndex).optString("prdNm");
						addInfo.add(holder.data.optJSONObject("bannerProductTypeB").optString("title"));
					}
					break;
				case 219:
					if (subIndex >= 0) {
						label = holder.data.optJSONArray("items").optJSONObject(subIndex).optString("text");
					}
					break;
				case 174:
					if (subIndex >= 0) {
						label = holder.data.optJSONArray("bigDealBannerList").optJSONObject(subIndex).optString("dispObjNm");
					}
					break;
				case 196:
					label = holder.data.optJSONObject("hotBannerProduct").optString("prdNo") + "_" + holder.data.optJSONObject("hotBannerProduct").optString("prdNm");
					break;
				case 521: // PUI CELL
					label = holder.data.optString("prdNm");
					break;
				case 200:
					if (subIndex >= 0) {
						label = holder.data.optJSONObject("departmentPlanV2").optJSONArray("items").optJSONObject(subIndex).optString("prdNm");
					}
					break;
					
				default:
					label = getLabelFrom(v);
			}

		} catch (Exception e) {
			// Missing JSON objects surface as exceptions and fall back to view text. addInfo may
			// already contain entries added before the failure.
			Trace.e(e);
			label = getLabelFrom(v); 
		}
		
		return label;
	}
	
	/**
	 * Label precedence is customLabel, then the cell's "galabel", then getLabelWithCellHolder.
	 * Only the last fills addInfo. For a product cell, the product's context is copied into the
	 * current stamp before the stamp is attached to the product. Then one click event is sent,
	 * chosen by whether log20, a fromContent and a product exist.
	 */
	public static void sendGAWithCellHoler(View v, String action, CellHolder holder, int subIndex, String customLabel, Log20 log20) {
		List<String> addInfo = new ArrayList<String>();
		String label;
		if (customLabel != null) {
			label = customLabel;
		} else if (holder.data.has("galabel")) {
			label = holder.data.optString("galabel");
		} else {
			label = getLabelWithCellHolder(v, holder, subIndex, addInfo);
		}
		
		ProductAndPrdNo product = getProductIfThisCellIsProduct(holder, subIndex);
		if (product != null) {
			GALastStampManager.getInstance().getCurrentStamp().setFromCell(holder.groupName);
			// Only the first three addInfo entries reach the stamp, as addInfo1..3.
			if (product.addInfo.size() > 0) {
				GALastStampManager.getInstance().getCurrentStamp().setAddInfo1(product.addInfo.get(0));
			}
			if (product.addInfo.size() > 1) {
				GALastStampManager.getInstance().getCurrentStamp().setAddInfo2(product.addInfo.get(1));
			}
			if (product.addInfo.size() > 2) {
				GALastStampManager.getInstance().getCurrentStamp().setAddInfo3(product.addInfo.get(2));
			}
			
			if (product.category1 != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategory1(product.category1);
			}
			if (product.category2 != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategory2(product.category2);
			}
			if (product.category3 != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategory3(product.category3);
			}
			if (product.category4 != null) {
				GALastStampManager.getInstance().getCurrentStamp().setCategory4(product.category4);
			}
			
			// Fields guarded by null checks or the -1 sentinel keep the stamp's earlier value when
			// this product lacks them.
			if (product.rakePosition != -1) {
				GALastStampManager.getInstance().getCurrentStamp().setRakePosition(product.rakePosition);
			}
			
			if (product.viaUrl != null) {
				GALastStampManager.getInstance().getCurrentStamp().setVialUrl(product.viaUrl);
			}
			
			if (product.subIndex != null) {
				GALastStampManager.getInstance().getCurrentStamp().setSubIndex(product.subIndex);
			}
			
			if (product.position != -1) {
				GALastStampManager.getInstance().getCurrentStamp().setPosition(product.position);
			}
			
			if (product.contentKey != null) {
				GALastStampManager.getInstance().getCurrentStamp().setContentKey(product.contentKey);
			}
			
			if (product.appArea != null) {
				GALastStampManager.getInstance().getCurrentStamp().setAppArea(product.appArea);
			}
			
			// The fields set from here on are written unconditionally. A null in this product
			// clears whatever an earlier click left in the stamp.
			GALastStampManager.getInstance().getCurrentStamp().setSellerNo(product.sellerNo);
			
			GALastStampManager.getInstance().getCurrentStamp().setPosition_l1(product.position_l1);
			GALastStampManager.getInstance().getCurrentStamp().setPosition_l2(product.position_l2);
			GALastStampManager.getInstance().getCurrentStamp().setPosition_l3(product.position_l3);
			
			GALastStampManager.getInstance().getCurrentStamp().setLog20ActionAreaAndLabel(product.log20ActionAreaAndLabel);
			GALastStampManager.getInstance().getCurrentStamp().setLog20ContentNo(product.log20ContentNo);
			GALastStampManager.getInstance().getCurrentStamp().setLog20ContentType(product.log20ContentType);
			GALastStampManager.getInstance().getCurrentStamp().setLog20ContentName(product.log20ContentName);
			
			GALastStampManager.getInstance().getCurrentStamp().setLog20ParentNo(product.log20ParentNo);
			GALastStampManager.getInstance().getCurrentStamp().setLog20ParentType(product.log20ParentType);
			GALastStampManager.getInstance().getCurrentStamp().setLog20ParentName(product.log20ParentName);
			
			GALastStampManager.getInstance().getCurrentStamp().setDisp_spce_no(product.disp_spce_no);
			GALastStampManager.getInstance().getCurrentStamp().setAd_yn(product.ad_yn);
			GALastStampManager.getInstance().getCurrentStamp().setAd_typ_gubn(product.ad_typ_gubn);
			GALastStampManager.getInstance().getCurrentStamp().setAd_area_gubn(product.ad_area_gubn);
			GALastStampManager.getInstance().getCurrentStamp().setTrc_no(product.trc_no);
			GALastStampManager.getInstance().getCurrentStamp().setAd_rank(product.ad_rank);
			
			// The via URL is saved together with the current stamp.
			if (product.viaUrl != null) {
				GATracker.saveViaUrlHttp(product.viaUrl, GALastStampManager.getInstance().getCurrentStamp());
			}
			
			String exceptionalEvent = null;
			// This applies only on the search-keyword screen, identified by the stamp's
			// fromContent literal. For search product codes, addInfo1 (the productType) picks the
			// event: PLUS or COMMON gives search_product_click, and TOP, HOT or POWER gives
			// ad_product_click.
			if ("검색>키워드".equals(GALastStampManager.getInstance().getCurrentStamp().getFromContent())) {// 검색 페이지의 키워드와 관련된 이벤트를 추가
				int type = CellType.fromString(holder.groupName);
				if (type == 23 || type == 32
					|| type == 33 || type == 261
					|| type == 260 || type == 262
					|| type == 263) {
					String productType = GALastStampManager.getInstance().getCurrentStamp().getAddInfo1();
					
					if ("PLUS".equals(productType) || "COMMON".equals(productType)) {
						exceptionalEvent = "search_product_click";
					} else if ("TOP".equals(productType) || "HOT".equals(productType) || "POWER".equals(productType)) {
						exceptionalEvent = "ad_product_click";
					}
					
					// Attribute-tag, like and price-comparison actions cancel the extra event even
					// for a matching productType.
					if ("searchProductV2_attrText".equals(action) || "search_add_like".equals(action) || "searchProductV2_priceComparisonLayer".equals(action)) {
						exceptionalEvent = null;
					}
				} else if (type == 36) {
					// Code 36 on the keyword screen always sends the ad click event.
					exceptionalEvent = "ad_product_click";
				}
			}
			
			// This call must come after every stamp change above, so that the product carries this
			// click's context.
			GALastStampManager.getInstance().setStameToProduct(product.product, GALastStampManager.getInstance().getCurrentStamp(), null);
			
			// 부가 이벤트 발송
			if (exceptionalEvent != null) {
				// The extra event is sent before the main click event, with subIndex -1 and no
				// addInfo, product or log data.
				GATracker.sendClickEvent(exceptionalEvent, label, holder.position, -1, null, null, null);
			}
		}
		
		// An explicit log20 always wins and is sent without the product. Without it, the product
		// path needs a non-null product.
		if (log20 != null) {
			GATracker.sendClickEvent(action, label, holder.position, subIndex, addInfo, log20);
		} else if (GALastStampManager.getInstance().getCurrentStamp().getFromContent() != null && product != null) {
			// This path also records the product in the debug console. For two fixed fromContent
			// literals it also resets the click and scroll timestamps used by the content visit
			// rate.
			GATracker.sendClickEvent(action, label, holder.position, subIndex, GALastStampManager.getInstance().getCurrentStamp().getFromContent(), product, addInfo);
			DebugConsole.getInstance(Intro.instance).setProductClick(product.product.toString());
			if ("메인>패션".equals(GALastStampManager.getInstance().getCurrentStamp().getFromContent())) {
				GALastStampManager.getInstance().getContentVisitRate().setFashionLasttimeOnClick(System.currentTimeMillis());
				GALastStampManager.getInstance().getContentVisitRate().setFashionLasttimeOnScroll(System.currentTimeMillis());
			} else if ("메인>NOW배송".equals(GALastStampManager.getInstance().getCurrentStamp().getFromContent())) {
				GALastStampManager.getInstance().getContentVisitRate().setNowDeliveryLasttimeOnClick(System.currentTimeMillis());
				GALastStampManager.getInstance().getContentVisitRate().setNowDeliveryLasttimeOnScroll(System.currentTimeMillis());
			}
		} else if (product != null) {
			GATracker.sendClickEvent(action, label, holder.position, subIndex, GALastStampManager.getInstance().getCurrentStamp().getFromContent(), product, addInfo);
		} else {
			GATracker.sendClickEvent(action, label, holder.position, subIndex, addInfo);
		}
	}
	
	/**
	 * Returns the CellHolder that owns a view. v's own tag is used when it is a holder with a
	 * groupName and parentPass false. Otherwise up to 10 ancestors are checked, and the first one
	 * meeting the same test wins. The result is null when none qualifies within that limit or the
	 * top of the tree is reached.
	 */
	public static CellHolder getParentHolder(View v) {
		CellHolder r = null;
		
		String foundParentIdAsString = null;
		if (v.getTag() instanceof CellHolder == false || ((CellHolder)v.getTag()).groupName == null || ((CellHolder)v.getTag()).parentPass) {
			View c = (View)v.getParent();
			int index = 0;
			// A holder with parentPass set is stepped over on purpose, so the climb continues to
			// an outer holder.
			while (c != null && index < 10) {
				if (c.getTag() instanceof CellHolder && ((CellHolder)c.getTag()).groupName != null && ((CellHolder)c.getTag()).parentPass == false) {
					r = (CellHolder)c.getTag();
					
					if (c.getId() >= 0) {
						String IdAsString = c.getResources().getResourceName(c.getId());
						IdAsString = IdAsString.replace("com.renvadex:id/", "");
					}
					
					return r;
				}
				
				if (c.getId() >= 0 && foundParentIdAsString == null) {
					foundParentIdAsString = c.getResources().getResourceName(c.getId());
					foundParentIdAsString = foundParentIdAsString.replace("com.renvadex:id/", "");
				}
				
				try {
					// The top View's parent is not a View, and that ends the climb.
					if (c.getParent() instanceof View) {
						c = (View)c.getParent();
					} else {
						break;
					}
				} catch (Exception e) {
					Trace.e(e);
					break;
				}
				
				index++;
			}
		} else {
			r = (CellHolder)v.getTag();
		}
		
		
		return r;
	}
	
	/**
	 * All short overloads use -1 for "take subIndex from the container" and null for the derived
	 * action and label.
	 */
	public static void onClick(View v) {
		onClick(null, v, null, -1, null);
	}
	
	public static void onClick(View v, Log20 log20) {
		onClick(null, v, null, -1, log20);
	}
	
	public static void onClick(View v, String customLabel) {
		onClick(null, v, customLabel, -1, null);
	}
	
	public static void onClick(View v, String customLabel, Log20 log20) {
		onClick(null, v, customLabel, -1, log20);
	}
	
	public static void onClick(View v, int customSubIndex) {
		onClick(null, v, null, customSubIndex, null);
	}
	
	/**
	 * A click goes through five steps. First, v's id becomes a name. Second, the owning CellHolder
	 * is found. Third, the nearest scrolling container gives a sub-index. Fourth, the action is
	 * built from the groupName plus a suffix and sent through sendGAWithCellHoler or GATracker.
	 * Finally, capture mode may screenshot the screen. Any exception is logged and ends the
	 * handling.
	 */
	public static void onClick(String customAction, View v, String customLabel, int customSubIndex, Log20 log20) {
		try {
			if (packageName == null) {
				packageName = Auth.getInstance().getContext().getPackageName();
			}
			
			// "0" stays when the view has no id and no ga_holder_key_other tag. With an id,
			// "<package>:id/buy_btn" becomes "buy_btn".
			String IdAsString = "0";
			if (v.getId() > 0) {
				IdAsString = v.getResources().getResourceName(v.getId());
				IdAsString = IdAsString.replace(packageName+":id/", "");
			} else if (v.getTag(R.id.ga_holder_key_other) != null) {
				IdAsString = (String)v.getTag(R.id.ga_holder_key_other);
			}
			
			CellHolder parentCellHolder = null;
			String foundParentIdAsString = null;
			// This climb matches getParentHolder but also records a name for the action. Before a
			// holder is found, it keeps the id name of the first ancestor that has an id. When the
			// holder's own view has an id, that name wins, otherwise "noId".
			if (v.getTag() instanceof CellHolder == false || ((CellHolder)v.getTag()).groupName == null || ((CellHolder)v.getTag()).parentPass) {
				View c = (View)v.getParent();
				int index = 0;
				while (c != null && index < 10) {
					if (c.getTag() instanceof CellHolder && ((CellHolder)c.getTag()).groupName != null && ((CellHolder)c.getTag()).parentPass== false) {
						parentCellHolder = (CellHolder)c.getTag();
						
						if (c.getId() >= 0) {
							foundParentIdAsString = c.getResources().getResourceName(c.getId());
							foundParentIdAsString = foundParentIdAsString.replace("com.renvadex:id/", "");
						} else {
							foundParentIdAsString = "noId";
						}
						
						break;
					}
					
					if (c.getId() >= 0 && foundParentIdAsString == null) {
						foundParentIdAsString = c.getResources().getResourceName(c.getId());
						foundParentIdAsString = foundParentIdAsString.replace("com.renvadex:id/", "");
					}
					
					try {
						if (c.getParent() instanceof View) {
							c = (View)c.getParent();
						} else {
							break;
						}
					} catch (Exception e) {
						Trace.e(e);
						break;
					}
					
					index++;
				}
			}
			
			
			
			// This second climb looks for the nearest scrolling container at or below the owning
			// cell and works out v's position in it. The climb stops at the first container, or at
			// a usable holder, or after 10 levels.
			boolean isInHorizontalListView = false;
			boolean isInViewPager = false;
			boolean isInHorizontalScrollView = false;
			boolean isInListView = false;
			int index = 0;
			int subIndex = -1;
			
			// parentDepth counts ancestors visited. A value of 1 means v's direct parent was the
			// container. The loop breaks before advancing, so c still refers to the container
			// afterwards.
			int parentDepth = 0;
			View c = (View)v.getParent();
			View prevC = v;
			View prevPrevC = v;
			while (c != null && index < 10) {
				parentDepth++;
				// A ListView sets only the flag. subIndex stays -1 unless the caller passed one.
				if (c instanceof ListView) {
					ListView listView = (ListView)c;
					for (int i=0; i<listView.getChildCount(); i++) {
						View child = listView.getChildAt(i);
						if (child == prevC) {
							break;
						}
					}
					isInListView = true;
					break;
				} else if (c instanceof HorizontalListView) {
					// The position is the child's index plus the first visible adapter position.
					// For example, the third visible child with first visible position 5 gives
					// subIndex 7.
					HorizontalListView hListView = (HorizontalListView)c;
					for (int i=0; i<hListView.getChildCount(); i++) {
						View child = hListView.getChildAt(i);
						if (child == prevC) {
							subIndex = i+hListView.getFirstVisiblePosition(); 
							break;
						}
					}
					isInHorizontalListView = true;
					break;
					
				} else if (c instanceof CellGridView) {
					// A PUI grid uses the sub-position stored on v's holder, or on the parent
					// holder, and sets no container flag.
					CellGridView grid = (CellGridView) c;
					if (v.getTag() instanceof CellHolder) {
						subIndex = ((CellHolder)v.getTag()).inPuiSubPosition;
					} else if (parentCellHolder != null) {
						subIndex = parentCellHolder.inPuiSubPosition;
					}
					break;
				} else if (c instanceof ViewPager) {
					// The raw current item is used, without the modulo that findSubListView
					// applies.
					ViewPager viewPager = (ViewPager)c;
					subIndex = viewPager.getCurrentItem(); 
					isInViewPager = true;
					break;
				} else if (c instanceof HorizontalScrollView) {
					// The index is counted inside the scroll view's single inner container.
					// prevPrevC is the item two levels below the scroll view, the child of that
					// inner container.
					ViewGroup hScrollView = (ViewGroup) ((HorizontalScrollView)c).getChildAt(0);
					for (int i=0; i<hScrollView.getChildCount(); i++) {
						View child = hScrollView.getChildAt(i);
						if (child == prevPrevC) {
							subIndex = i; 
							break;
						}
					}
					isInHorizontalScrollView = true;
					break;
				}
				
				// Stopping at the owning cell keeps containers outside the cell, such as the
				// page's main list, from supplying a sub-index.
				if (c.getTag() instanceof CellHolder && ((CellHolder)c.getTag()).groupName != null && ((CellHolder)c.getTag()).parentPass== false) {
					break;
				}
				
				prevPrevC = prevC;
				prevC = c;
				
				try {
					if (c.getParent() instanceof View) {
						c = (View)c.getParent();
					} else {
						break;
					}
				} catch (Exception e) {
					Trace.e(e);
					break;
				}
				
				index++;
			}
			
			// A caller's explicit sub-index replaces whatever the container walk found.
			if (customSubIndex != -1) {
				subIndex = customSubIndex;
			}
			
			// A clicked view that carries its own holder builds its action as groupName plus "_"
			// plus its id name, and that holder handles the event.
			if (v.getTag() instanceof CellHolder && ((CellHolder)v.getTag()).groupName != null && ((CellHolder)v.getTag()).parentPass == false) {
				CellHolder holder = (CellHolder) v.getTag();
				String action = (holder.groupName == null ? holder.data.optString("groupName") : holder.groupName)+"_"+IdAsString;
				
				if (customAction != null) {
					action = customAction;
				}
				
				if (holder.inPuiGrid) {
					sendGAWithCellHoler(v, action, holder, subIndex, null, log20);
				} else if (holder.inPuiHorizontal) {
					sendGAWithCellHoler(v, action, holder, subIndex, null, log20);
				} else {
					sendGAWithCellHoler(v, action, holder, subIndex, null, log20);
				}
			} else if (parentCellHolder != null) {//자식이 없는 녀석인데 부모가 PUI 일때
				// A clicked view without an id borrows the ancestor id name found during the first
				// climb.
				if (v.getId() < 0) {
					IdAsString = foundParentIdAsString;
				}
				
				
				
				// List clicks are sent directly with a label from getLabelWithCellHolder, so no
				// product lookup or stamp update happens on this path.
				if (isInListView) {
					String action = (parentCellHolder.groupName == null ? parentCellHolder.data.optString("groupName") : parentCellHolder.groupName)+"_list";
					String label;
					List<String> addInfo = new ArrayList<String>();
					if (parentCellHolder == null) {
						label = getLabelFrom(v);
					} else {
						label = getLabelWithCellHolder(v, parentCellHolder, subIndex, addInfo);
					}
					
					GATracker.sendClickEvent(action, label, parentCellHolder.position, subIndex, addInfo, log20);
				} else {
					// Horizontal lists, pagers and scroll views use the suffixes "_hlist",
					// "_pager" and "_hscroll" and go through sendGAWithCellHoler. Only the pager
					// path passes customLabel on.
					if (isInHorizontalListView) {
						String action = (parentCellHolder.groupName == null ? parentCellHolder.data.optString("groupName") : parentCellHolder.groupName)+"_hlist";
						List<String> addInfo = new ArrayList<String>();

						if (parentCellHolder == null) {
							String label = getLabelFrom(v);
							if (customAction != null) {
								action = customAction;
							}
							
							GATracker.sendClickEvent(action, label, parentCellHolder.position, subIndex, addInfo, log20);
						} else {
							if (customAction != null) {
								action = customAction;
							}
							sendGAWithCellHoler(v, action, parentCellHolder, subIndex, null, log20);
						}
					} else {
						if (isInViewPager) {
							String action = (parentCellHolder.groupName == null ? parentCellHolder.data.optString("groupName") : parentCellHolder.groupName)+"_pager";
							List<String> addInfo = new ArrayList<String>();
	
							if (parentCellHolder == null) {
								String label = getLabelFrom(v);
								if (customAction != null) {
									action = customAction;
								}
								
								GATracker.sendClickEvent(action, label, parentCellHolder.position, subIndex, addInfo, log20);
							} else {
								if (customAction != null) {
									action = customAction;
								}
								sendGAWithCellHoler(v, action, parentCellHolder, subIndex, customLabel, log20);
							}
						} else {
							if (isInHorizontalScrollView) {
								String action = (parentCellHolder.groupName == null ? parentCellHolder.data.optString("groupName") : parentCellHolder.groupName)+"_hscroll";
								List<String> addInfo = new ArrayList<String>();

								if (parentCellHolder == null) {
									String label = getLabelFrom(v);
									if (customAction != null) {
										action = customAction;
									}
									
									GATracker.sendClickEvent(action, label, parentCellHolder.position, subIndex, addInfo, log20);
								} else {
									if (customAction != null) {
										action = customAction;
									}
									sendGAWithCellHoler(v, action, parentCellHolder, subIndex, null, log20);
								}
							} else {
								// Clicks outside any container use groupName plus "_" plus the id
								// name.
								String action = (parentCellHolder.groupName == null ? parentCellHolder.data.optString("groupName") : parentCellHolder.groupName)+"_"+IdAsString;
								if (customAction != null) {
									action = customAction;
								}
								sendGAWithCellHoler(v, action, parentCellHolder, subIndex, null, log20);
							}
						}
					}
				}
			} else if (v.getId() >= 0) {
				// There is no holder anywhere above v. A view with an id reports that id name as
				// the action, with the view's text or customLabel as label.
				String label;
				if (customLabel == null) {
					label = getLabelFrom(v);
				} else {
					label = customLabel;
				}
				GATracker.sendClickEvent(IdAsString, label, log20);
			} else if (parentDepth == 1 && isInListView && c.getId() > 0) {
				IdAsString = c.getResources().getResourceName(c.getId());
				IdAsString = IdAsString.replace("com.renvadex:id/", "");
				
				String action = IdAsString+"_list";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (parentDepth == 1 && isInHorizontalListView && c.getId() > 0) {
				IdAsString = c.getResources().getResourceName(c.getId());
				IdAsString = IdAsString.replace("com.renvadex:id/", "");
	
				String action = IdAsString+"_hlist";
				String label = getLabelFrom(v);
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (parentDepth == 1 && isInViewPager && c.getId() > 0) {
				IdAsString = c.getResources().getResourceName(c.getId());
				IdAsString = IdAsString.replace("com.renvadex:id/", "");
	
				String action = IdAsString+"_pager";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (parentDepth == 1 && isInHorizontalScrollView && c.getId() > 0) {
				IdAsString = c.getResources().getResourceName(c.getId());
				IdAsString = IdAsString.replace("com.renvadex:id/", "");
	
				String action = IdAsString+"_hscroll";
				String label = getLabelFrom(v);
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (v instanceof TextView) {
				TextView tv = (TextView) v;
				String action = String.valueOf(tv.getText());
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, String.valueOf(tv.getText()), log20);
			} else if (isInListView) {
				String action = foundParentIdAsString+"_list";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (isInHorizontalListView) {
				String action = foundParentIdAsString+"_hlist";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (isInViewPager) {
				String action = foundParentIdAsString+"_pager";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (isInHorizontalScrollView) {
				String action = foundParentIdAsString+"_hscroll";
				String label = getLabelFrom(v);
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, -1, subIndex, log20);
			} else if (foundParentIdAsString != null) {
				String label;
				if (customLabel != null) {
					label = customLabel;
				} else {
					label = getLabelFrom(v);
				}
				GATracker.sendClickEvent(foundParentIdAsString, label, log20);
			} else {
				String label = getLabelFrom(v);
				String action = label;
				
				if (customAction != null) {
					action = customAction;
				}
				
				GATracker.sendClickEvent(action, label, log20);
			}
			
			// Capture mode runs after the event has been sent.
			if (captureMode) {
				View rv = v;
				// The top View's parent is not a View, so the cast there throws. The catch then
				// ends the loop with rv at the window's root view.
				while (rv.getParent() != null) {
					try {
						rv = (View)rv.getParent();
					} catch (Exception e) {
						Trace.e("GAOnClickListener", e);
						break;
					}
				}

				// Draws a 10-pixel red outline over v's window position onto a bitmap of the whole
				// root view.
				Bitmap b = loadBitmapFromView(rv);
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.STROKE);//set what type of shape (rect in this case) and then style
				paint.setStrokeWidth(10);//thickness in pixels
				paint.setColor(Color.RED);//the color
				Canvas canvas = new Canvas(b);
				int[] xy = new int[2];
				
				v.getLocationInWindow(xy);
				int cc = 0;
				canvas.drawRect(xy[0], xy[1]-cc, xy[0] + v.getWidth(), xy[1]+v.getHeight()-cc, paint);//bounds for rectangle
				
				File dir = Intro.instance.getExternalCacheDir();
				
				// The file is named after GATracker.lastAction, read after the events above were
				// sent. Each action therefore overwrites its own single capture in the external
				// cache.
				final String faction = GATracker.lastAction;
				String path = dir.getPath()+"/gacapture" + faction + ".jpg";
				File fileCacheItem = new File(path);
				fileCacheItem.createNewFile();
				
	            FileOutputStream fOut = new FileOutputStream(fileCacheItem.getPath());
	            
	            // The upload is scaled to half size, so a 1080x1920 capture becomes 540x960. It is
	            // then saved as a JPEG at quality 100.
	            b = Bitmap.createScaledBitmap(b, b.getWidth()/2, b.getHeight()/2, true);
				b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
	            fOut.close();
	            
	            final String frPath = fileCacheItem.getPath();
	            
	            // The upload runs off the UI thread and sends the action name and file as a
	            // multipart request. The success toast must be posted to the main looper because
	            // Toast needs that thread.
	            Thread thd = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							PhotoReviewMultiPartUtil m = new PhotoReviewMultiPartUtil(Intro.instance, "http://appdev.tracker.example:9090/ga_upload.jsp", new PhotoReviewMultiPartUtil.ProgressListener() {
								@Override
								public void onStart() {
									
								}
								@Override
								public void onProgressChanged(int percent) {
								}
								@Override
								public void onReceive() {
								}
								@Override
								public void onFinish() {
								}
							}, "utf-8");
							m.addParameter("action", faction);
			                m.addFile("file", new File(frPath));
			                String response = m.request();
			                Trace.i("GA", response);
			                
			                Handler mainHandler = new Handler(Intro.instance.getMainLooper());
			                Runnable myRunnable = new Runnable() {
			                	 public void run() {
			                		 Toast.makeText(Intro.instance, faction+"의 자동 화면 캡처가 성공적으로 전송되었습니다. ", Toast.LENGTH_LONG).show();
				                 }
			                };
			                mainHandler.post(myRunnable);
				            } catch (Exception e) {
				                Trace.e("GA", e);
				            }
			            }//end. run()
	                });//end. thread
	                thd.start();
			}
			
			
		} catch (Exception e) {
				Trace.e("GAOnClickListener", e);
		}
	}
	
	/**
	 * Renders a view into a new RGB_565 bitmap of its current size, laying it out again at its
	 * existing bounds first. A width or height of 0 makes createBitmap throw.
	 */
	public static Bitmap loadBitmapFromView(View v) {
	    Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
	    Canvas c = new Canvas(b);
	    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	    v.draw(c);
	    return b;
	}
	
	/**
	 * Finds a readable label in v's first three levels of descendants, searching depth-first in
	 * child order. It takes the first visible, non-empty TextView whose text is not "Sold out". If
	 * v is itself a TextView, its text is returned without these filters. Any other view returns
	 * "none".
	 */
	public static String getLabelFrom(View v) {
		
		String label = "none";
		String number = "[0-9]+";
		
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup)v;
			for (int i=0; i<vg.getChildCount(); i++) {
				View v2 = vg.getChildAt(i);
				if (v2 instanceof ViewGroup) {
					ViewGroup vg2 = (ViewGroup)v2;
					for (int i2=0; i2<vg2.getChildCount(); i2++) {
						View v3 = vg2.getChildAt(i2);
						if (v3 instanceof ViewGroup) {
							ViewGroup vg3 = (ViewGroup)v3;
							for (int i3=0; i3<vg3.getChildCount(); i3++) {
								View v4 = vg3.getChildAt(i3);
								if (v4 instanceof TextView) {
									TextView tv = (TextView)v4;
									label = String.valueOf(tv.getText());
									
									// Purely numeric texts such as "3" or "1200" are skipped on
									// the second and third levels. Direct children skip only
									// empty, hidden or "Sold out" texts.
									if (label.length() == 0 || tv.getVisibility()!=View.VISIBLE || label.matches(number) || label.equals("Sold out")) {continue;}
									return label;
								}
							}
						} else if (v3 instanceof TextView) {
							TextView tv = (TextView) v3;
							label = String.valueOf(tv.getText());
							
							if (label.length() == 0 || tv.getVisibility()!=View.VISIBLE || label.matches(number) || label.equals("Sold out")) {continue;}
							return label;
						}
					}
				} else if (v2 instanceof TextView) {
					TextView tv = (TextView)v2;
					label = String.valueOf(tv.getText());
					// When every candidate is rejected, label still holds the text of the last
					// TextView examined. "none" is therefore returned only when no TextView was
					// reached at all.
					if (label.length() == 0 || tv.getVisibility()!=View.VISIBLE || label.equals("Sold out")) {continue;}
					
					return label;
				}
			}
		} else if (v instanceof TextView) {
			TextView tv = (TextView)v;
			label = String.valueOf(tv.getText());
		}
		
		
		return label;
	}
}
