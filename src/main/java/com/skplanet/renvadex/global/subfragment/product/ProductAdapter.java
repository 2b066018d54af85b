/*
 * Turns one product JSON object into two parallel lists, integer cell type codes and per-row
 * payloads, and feeds them to an Android list through PCellCreator. setData picks one of two
 * builders by an A/B flag. Each builder clears the lists and always emits a gallery row (0) and a
 * type 13 row. It then adds either a single lite row or a long run of rows, each gated by keys in
 * the JSON, and writes a few marker keys back into that JSON. getView creates or reuses a row
 * view, binds it, and keeps the latest view for types 0, 1, 13 and 69 so callers can reach them.
 * The tab helpers treat every row after the type 1 row as tab content and copy or remove it.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.cell.PCellCreator;
import com.skplanet.renvadex.global.subfragment.product.cell.PCellType;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellNoData;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSmartOptionWebView;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellSnapshotWebView;
import com.skplanet.renvadex.global.subfragment.product.cell.ProductCellWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.util.Trace;

public class ProductAdapter extends BaseAdapter {

	/**
	 * listType and listData are parallel: index i of each describes row i, so every add or remove
	 * must touch both lists in the same order. getCount and getItemViewType read only listType.
	 */
	List<Integer> listType = new ArrayList<Integer>();
	/**
	 * Payloads are mixed: the whole product JSON, a sub-object that may be null, Boolean.TRUE or
	 * FALSE, an image URL string, or a JSON built by a cell helper. The cell for that row's type
	 * decides how to read it.
	 */
	List<Object> listData = new ArrayList<Object>();

	Context context = null;
	/**
	 * Product JSON from the last setData call. It is passed to every create and update call
	 * alongside the row payload, and the builders add marker keys to this same object.
	 */
	JSONObject data = null;

	/**
	 * Top Gallery Cell 을 저장하기 위함
	 */
	View productCellTopGalleryView = null;
	/**
	 * Stays -1 until a build runs. Each builder sets it to 0 because the gallery row is always
	 * appended first into the emptied list.
	 */
	int productCellTopGalleryIndex = -1;

	/**
	 * Tab Cell 을 저장하기 위함
	 */
	View prdTabConvertView = null;
	/**
	 * Only a full (non-lite) build assigns this. A lite build leaves whatever value was there
	 * before, which is -1 if no full build has run.
	 */
	int prdTabConvertViewIndex = -1;

	/**
	 * 상품상세 Cell 을 저장하기 위함
	 */
	View detailConvertView = null;
	/**
	 * Each builder sets this to 1, right after the gallery row. The matching view is stored by
	 * getView.
	 */
	int detailConvertViewIndex = -1;

	/**
	 * 투어 리스트 Cell 을 저장하기 위함
	 */
	View tourConvertView = null;
	/**
	 * Each builder resets this to -1. It is set only when a type 69 row is appended, and it is
	 * recorded before the add so it equals that row's position.
	 */
	int tourConvertViewIndex = -1;

	/**
	 * Handed to every cell the adapter creates or updates, including the detached view built in
	 * getTourConvertView.
	 */
	CellCreator.OnCellClickListener cellClickListener = null;

	/**
	 * The lists start empty, so getCount returns 0 until setData runs.
	 */
	public ProductAdapter(Context context, CellCreator.OnCellClickListener cellClickListener){
		this.context = context;
		this.cellClickListener = cellClickListener;
	}

	public List<Integer> getListType(){
		return listType;
	}

	public List<Object> getListData(){
		return listData;
	}

	public JSONObject getData(){
		return data;
	}

	View getProductCellTopGalleryView(){
		return productCellTopGalleryView;
	}

	int getProductCellTopGalleryIndex(){
		return productCellTopGalleryIndex;
	}

	public View getPrdTabConvertView(){
		return prdTabConvertView;
	}

	public int getPrdTabConvertViewIndex(){
		return prdTabConvertViewIndex;
	}

	/**
	 * Returns the cached type 69 view, or lazily builds one with a null parent (not attached to
	 * the list) when getView has not stored one yet. Because the result is cached, a later getView
	 * for a type 69 row reuses this same instance. Call after setData, since the row payload comes
	 * from listData.
	 */
	public View getTourConvertView(){
		if(tourConvertView==null)
		{
			int idx = 1;
			// Finds the first type 69 row. Example: types [0,13,67,35,69,...] give idx 4; if no 69
			// exists, idx keeps its starting value 1.
			for( int ii=0; ii<listType.size(); ii++ )
			{
				if(listType.get(ii)==69)
				{
					idx = ii;
					break;
				}
			}
			tourConvertView = PCellCreator.createListCell(null,  this.context, 69, this.data, listData.get(idx), cellClickListener);
			// Binding must follow creation so the new view shows that row's data before it is
			// returned.
			PCellCreator.updateListCell(this.context, 69, this.data, listData.get(idx), tourConvertView, idx, cellClickListener);
		}
		return tourConvertView;
	}

	public int getTourConvertViewIndex(){
		return tourConvertViewIndex;
	}

	/**
	 * Chooses the builder by the flag ProductFragment.isBType reports for this key: setDataB when
	 * true, setDataA otherwise.
	 */
	public void setData(JSONObject jsonObj, boolean isLiteVersion){
		if(ProductFragment.isBType("상품상세_ATF개선_0919")) setDataB( jsonObj, isLiteVersion );
		else setDataA( jsonObj, isLiteVersion );
	}

	/**
	 * Rebuilds the row lists from scratch for one product. Rows are appended in a fixed order, and
	 * positions recorded along the way (gallery, detail, tour, tab) are list indexes that getView
	 * and the tab helpers depend on.
	 */
	public void setDataB(JSONObject jsonObj, boolean isLiteVersion){

		// Drops the type 69 view of the previous product so getView and getTourConvertView build a
		// fresh one for the new data.
		tourConvertView = null;
		tourConvertViewIndex = -1;

		data = jsonObj;

		listType.clear();
		listData.clear();

		// optString returns "" for a missing key, so every comparison with "29" or "30" below is
		// simply false then.
		String prdTypCd = data.optString("prdTypCd");

		productCellTopGalleryIndex = listType.size();
		listType.add(0);
		// optJSONObject returns null when prdImg is absent or not an object, so the gallery
		// payload may be null.
		listData.add(data.optJSONObject("prdImg"));

		detailConvertViewIndex = listType.size();
		listType.add(13);
		listData.add(data);
		// A lite build stops at three rows, types 0, 13 and 76, and does not touch the tab index.
		if( isLiteVersion )
		{
			listType.add(76);
			listData.add(data);
		}else{
			if( data.has("retailDlvInfoArea"))
			{
				listType.add(90);
				listData.add(data);
			}
			if( data.has("specifiedDateDlvArea") )
			{
				listType.add(81);
				listData.add(data);
			}
			listType.add(67);
			// Types 67, 35, 3 and 72 carry a Boolean, not JSON, as their payload.
			listData.add(Boolean.TRUE);

			// The delivery row is skipped for types 29 and 30 even when prdDelivery is present.
			if( !"29".equals(prdTypCd) && !"30".equals(prdTypCd) && data.has("prdDelivery") )
			{
				listType.add(30);
				listData.add(data);
			}

			if(data.has("prdSalPeriod"))
			{
				listType.add(42);
				listData.add(data);
			}


			if(data.has("prdUsePeriod"))
			{
				listType.add(43);
				listData.add(data);
			}


			// 마트전용행사이면서 원포인트 정보가 있을 때
			if( data.has("martInfo") &&
					"Y".equals(data.optJSONObject("martInfo").optString("isMart")) &&
					data.has("prdPromotion"))
			{
				listType.add(61);
				listData.add(data);
				try {
					// Writes the starting index into the shared product JSON so the type 61 cell
					// reads 0 first. The catch only logs.
					data.put("SELECTED_DUM_INDEX", 0); // 초기화
				} catch (Exception e) {
					Trace.e(e);
				}
			}

			// Type 27 is added only when the display flag is "Y" and the score is above 0;
			// optDouble gives NaN for a missing score, and NaN > 0 is false. Any exception is
			// logged and no row is added, because the add is the last step.
			if( "30".equals(prdTypCd) )
			{
				try
				{
					if( data.has("tourInfo") )
					{
						if( data.optJSONObject("tourInfo").has("tripAdvisor") )
						{
							if( "Y".equals(data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewDisplayYn")) &&
									data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optDouble("tripAdvisorEvlScore")>0 )
							{
								listType.add(27);
								listData.add(data);
							}
						}
					}
				}catch(Exception e){
					Trace.e(e);
				}
			}
			if("Y".equals(data.optString("dealPrdYn"))){
				listType.add(14);
				listData.add(data);
			}

			try{
				// For type 30, the 35 spacer is appended before hotelTypeOptionInfo is read. If
				// tourInfo or hotelTypeOptionInfo is absent, the NullPointerException is caught
				// after that row exists, so only the spacer remains.
				if( "30".equals(prdTypCd) )
				{
					listType.add(35);
					listData.add(Boolean.TRUE);

					JSONObject hotelTypeOptionInfo = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo");
					String strHotelIntro = hotelTypeOptionInfo.optString("hotelIntro", "");
					JSONArray hotelComs = hotelTypeOptionInfo.optJSONArray("hotelOption");
					// Needs more than two options. Example: 3 options plus an intro give rows 73,
					// 72, 71; 2 options plus an intro give only 71.
					if( hotelComs!=null && hotelComs.length()>2 ){
						listType.add(73);
						listData.add(data);
						if(!"".equals(strHotelIntro)){
							listType.add(72);
							listData.add(Boolean.FALSE);
						}
					}

					if(!"".equals(strHotelIntro)) {
						listType.add(71);
						listData.add(data);
					}
				}
			}catch(Exception e){
				Trace.e(e);
			}

			// Row 69 appears only when selStatStmt is absent and the type is 29 or 30. Type 29
			// gets its 35 spacer here; type 30 already got one in the hotel block.
			boolean noStat = true;
			if(data.has("selStatStmt"))
			{
				noStat = false;
			}
			if(noStat && ("29".equals(prdTypCd) || "30".equals(prdTypCd)) )
			{
				if( "29".equals(prdTypCd) )
				{
					listType.add(35);
					listData.add(Boolean.TRUE);
				}
				tourConvertViewIndex = listType.size();
				listType.add(69);
				listData.add(data);
			}

			if(data.has("specialBenefitInfoArea")
					&& data.optJSONObject("specialBenefitInfoArea").optJSONArray("items").length() > 0 )
			{
				listType.add(63);
				listData.add(data);
			}

			if( data.has("rentalGuideArea") )
			{
				listType.add(64);
				listData.add(data);
			}
			if( data.has("rentalInfoArea") )
			{
				listType.add(65);
				listData.add(data);
			}

			//3) 북 상품 정보영역 제품일 경우
			if(	 ("Y").equals(data.optString("bookPrdYn")) &&
					data.has("prdBookSeries") )
			{
				listType.add(34);
				listData.add(data);
			}

			//4) 렌탈 상품 구분 값이 N일 경우 dummy 보여줌
			if(("N").equalsIgnoreCase(data.optString("rentalPrdYn")))
			{
				listType.add(35);
				listData.add(Boolean.TRUE);
			}

			// optString yields "" for a missing key, so length > 0 means a non-empty URL is
			// present.
			if(data.optString("nowRcmListApiUrl").length() > 0)
			{
				listType.add(89);
				listData.add(data);
			}


			// Kept for reuse further down, where the same test adds type 25. Rows 88 and 25
			// therefore appear together or not at all.
			JSONObject miniMall = data.optJSONObject("miniMall");
			if( miniMall != null && "Y".equalsIgnoreCase(miniMall.optString("dispYn")) )
			{
				listType.add(88);
				listData.add(data);
			}


            // Types 86 and 82 are added in every full build, regardless of the JSON.
            listType.add(86);
            listData.add(data);
            listType.add(82);
            listData.add(data);

			if( data.has("movie") && data.optJSONObject("movie").has("movieNo") )
			{
				listType.add(79);
				listData.add(data.optJSONObject("movie"));
			}

			// Everything appended after this position is what getTabTypeList, getTabDataList and
			// removeTabData work on.
			prdTabConvertViewIndex = listType.size();
			listType.add(1);
			listData.add(data);

			//카탈로그 상품 속성 정보 추가
			if(data.has("ctlgAttr"))
			{
				listType.add(85);
				listData.add(data.optJSONObject("ctlgAttr"));
			}

			if(data.has("descriptionImageBanners"))
			{
				listType.add(62);
				listData.add(data.optJSONObject("descriptionImageBanners"));
			}

			if(data.has("sellerNotiLinkUrl") && data.optString("sellerNotiLinkUrl").length() > 0)
			{
				listType.add(51);
				listData.add(data);
			}

			if(data.has("promotionlineBanner") && data.optJSONObject("promotionlineBanner").has("bannerLink"))
			{
				listType.add(53);
				listData.add(data.optJSONObject("promotionlineBanner"));
			}

			if(data.has("martLineBanner") && data.optJSONObject("martLineBanner").has("bannerLink"))
			{
				listType.add(48);
				listData.add(data.optJSONObject("martLineBanner"));
			}

			// The detail area has three outcomes: a type 4 notice row when prdImgViewYn is not
			// "Y"; detail content when prdDescImage exists and prdDetailImgViewYn is "Y";
			// otherwise nothing.
			if(!"Y".equals(data.optString("prdImgViewYn")))
			{
				listType.add(4);
				listData.add(ProductCellNoData.createDefaultJson("현재 판매중인 상품이 아닙니다.", false));
			}
			else if( data.has("prdDescImage") && "Y".equals(data.optString("prdDetailImgViewYn")) )
			{
				JSONObject prdDescImage = data.optJSONObject("prdDescImage");
				//만약 webview 가 떨어졌다면 무조건 webview 하나만 보여야 한다.
				if("webview".equals(prdDescImage.optString("detailViewType")))
				{
					listType.add(68);
					listData.add(ProductCellSnapshotWebView.createDefaultJson(prdDescImage.optString("webViewUrl")));
				}
				else if("tagging".equals(prdDescImage.optString("detailViewType")))
				{
					listType.add(46);
					listData.add(ProductCellSmartOptionWebView.createDefaultJson(prdDescImage.optString("smartOptionURL")));
				}
				else{
					// Defaults to 10 images when dispImgCnt is missing or not numeric.
					int imgCount = prdDescImage.optInt("dispImgCnt", 10);
					JSONArray images = prdDescImage.optJSONArray("images");
					if(images!=null && images.length() > 0 )
					{
						try{
							// Adds a 35 spacer unless the previous row is the tab row. The size
							// check is always true here, since the gallery row exists.
							if( listType.size()>0 && listType.get(listType.size()-1) != 1 )
							{
								listType.add(35);
								listData.add(Boolean.TRUE);
							}
						}catch(Exception e){
							Trace.e(e);
						}

						listType.add(3);
						listData.add(Boolean.TRUE);
						//이미지 보여주는 개수가 제한이 있을 경우 이미지 개수를 제한 해줌
						for( int ii=0; ii<images.length(); ii++ )
						{
							listType.add(2);
							listData.add(images.optString(ii));

							if( ii>=imgCount-1 )
							{
								break;
							}
						}

						// The flag goes into the shared product JSON and is set only when every
						// image fit under the limit.
						if( images.length()<=imgCount )
						{
							try {
								data.put("ProductCellSnapshotNoMore", "Y");
							} catch (Exception e) {
								Trace.e(e);
							}
						}

						// 하단버튼 추가
						listType.add(23);
						// The type 23 row carries the prdDescImage object itself, not the product
						// JSON.
						listData.add(prdDescImage);
					}
					else{
						// With no images, a type 4 notice row replaces the image rows, and the
						// type 23 row is still added after it.
						listType.add(4);
						listData.add(ProductCellNoData.createDefaultJson("저장된 이미지가 없습니다.\n원본보기를 이용해주세요.", false));

						// 하단버튼 추가
						listType.add(23);
						listData.add(prdDescImage);
					}

					// Both image outcomes end with a 35 spacer.
					listType.add(35);
					listData.add(Boolean.TRUE);
				}

			}

			if(data.has("townShopBranch"))
			{
				listType.add(26);
				listData.add(data);
			}

			// Defaults to "0" when prdReviewPost is absent. If prdReviewPost lacks totalCount,
			// optString gives "", which is not "0", so the row can still appear when the display
			// flag is "Y".
			String reviewTotalCount = "0";
			if( data.has("prdReviewPost") )
			{
				reviewTotalCount = data.optJSONObject("prdReviewPost").optString("totalCount");
			}
			if(!"0".equals(reviewTotalCount) && "Y".equals(data.optString("reviewPostDispYN", "N")))
			{
				listType.add(18);
				listData.add(data);
				try {
					// Marks the shared JSON so other code can tell a type 18 row exists.
					data.put("ProductCellReviewSummary", "Y");
				} catch (Exception e) {
					Trace.e(e);
				}
			}

			if( data.optJSONObject("tourInfo") != null )
			{
				try {
					// parseInt throws on "" and the chain throws when tripAdvisor is absent.
					// Either way the catch skips only the 50 row, and the timeHotel handling below
					// still runs because it sits outside this try.
					int tripAdvisorReviewCount = Integer.parseInt( data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewCount") );
					if( tripAdvisorReviewCount>0 && "Y".equals( data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewDisplayYn") ))
					{
						String url = data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorMoreReviewUrl");
						listType.add(50);
						listData.add(ProductCellWebView.createDefaultJson(url));
					}
				} catch (Exception e) {
					Trace.e(e);
				}

				// Types 77, 78 and 33 take the matching timeHotel sub-objects as payload, not the
				// product JSON.
				JSONObject timeHotel = data.optJSONObject("tourInfo").optJSONObject("timeHotel");
				if( timeHotel!=null )
				{
					//  지도
					if(timeHotel.has("mapLayer"))
					{
						listType.add(77);
						listData.add(timeHotel.optJSONObject("mapLayer"));
					}

					// 가격 비교
					if(timeHotel.has("priceComparison"))
					{
						listType.add(78);
						listData.add(timeHotel.optJSONObject("priceComparison"));
					}

					// 광고
					if(timeHotel.has("bannerInfo"))
					{
						listType.add(33);
						listData.add(timeHotel.optJSONObject("bannerInfo"));
					}
				}
			}

			// Type 20 is added for product types 29 and 30 whether or not row 69 was added.
			if( "29".equals(prdTypCd) || "30".equals(prdTypCd) )
			{
				listType.add(20);
				listData.add(data);
			}


			if(data.optString("hotClkRcmListApiUrl").length() > 0)
			{
				listType.add(83);
				listData.add(data);
			}



			if(data.optString("imageSearchApiUrl").length() > 0)
			{
				listType.add(87);
				listData.add(data);
			}

			if(miniMall != null && "Y".equalsIgnoreCase(miniMall.optString("dispYn")))
			{
				listType.add(25);
				listData.add(data);
			}

			//브랜드샵
			if(data.has("brandShop"))
			{
				listType.add(15);
				listData.add(data);
			}

			if (data.optString("prdRecommURL").length() > 0) {
				listType.add(60);
				listData.add(data);
			}

			JSONObject recommend = data.optJSONObject("prdRecommend");
			if(recommend != null && recommend.optString("recommendListApiUrl").length() > 0)
			{
				listType.add(22);
				listData.add(data);
			}

		}
	}


	/**
	 * Follows the same reset-and-append steps as setDataB, but the order and gating near the top
	 * differ: type 88 comes right after the detail row, type 90 is never added, and type 66 is
	 * added after the 61 block.
	 */
	public void setDataA(JSONObject jsonObj, boolean isLiteVersion){

		tourConvertView = null;
		tourConvertViewIndex = -1;

		data = jsonObj;

		listType.clear();
		listData.clear();

		String prdTypCd = data.optString("prdTypCd");

		productCellTopGalleryIndex = listType.size();
		listType.add(0);
		listData.add(data.optJSONObject("prdImg"));

		detailConvertViewIndex = listType.size();
		listType.add(13);
		listData.add(data);
		if( isLiteVersion )
		{
			listType.add(76);
			listData.add(data);
		}else{

			JSONObject miniMall = data.optJSONObject("miniMall");
			if( miniMall != null && "Y".equalsIgnoreCase(miniMall.optString("dispYn")) )
			{
				listType.add(88);
				listData.add(data);
			}

			if( data.has("specifiedDateDlvArea") )
			{
				listType.add(81);
				listData.add(data);
			}

			listType.add(67);
			listData.add(Boolean.TRUE);

			if( !"29".equals(prdTypCd) && !"30".equals(prdTypCd) && data.has("prdDelivery") )
			{
				listType.add(30);
				listData.add(data);
			}

			if(data.has("prdSalPeriod"))
			{
				listType.add(42);
				listData.add(data);
			}


			if(data.has("prdUsePeriod"))
			{
				listType.add(43);
				listData.add(data);
			}


			// 마트전용행사이면서 원포인트 정보가 있을 때
			if( data.has("martInfo") &&
					"Y".equals(data.optJSONObject("martInfo").optString("isMart")) &&
					data.has("prdPromotion"))
			{
				listType.add(61);
				listData.add(data);
				try {
					data.put("SELECTED_DUM_INDEX", 0); // 초기화
				} catch (Exception e) {
					Trace.e(e);
				}
			}


			// Type 66 needs either retailDlvInfoArea or a non-empty bundleDlvMoreUrl.
			if( data.has("retailDlvInfoArea") ||
						data.optString("bundleDlvMoreUrl").length()>0 )
			{
				listType.add(66);
				listData.add(data);
			}

			if( "30".equals(prdTypCd) )
			{
				try
				{
					if( data.has("tourInfo") )
					{
						if( data.optJSONObject("tourInfo").has("tripAdvisor") )
						{
							if( "Y".equals(data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewDisplayYn")) &&
									data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optDouble("tripAdvisorEvlScore")>0 )
							{
								listType.add(27);
								listData.add(data);
							}
						}
					}
				}catch(Exception e){
					Trace.e(e);
				}
			}
			if("Y".equals(data.optString("dealPrdYn"))){
                listType.add(14);
                listData.add(data);
            }

            try{
				// Same hotel rows as setDataB. If tourInfo or hotelTypeOptionInfo is missing, the
				// catch leaves only the 35 spacer.
				if( "30".equals(prdTypCd) ) {
					listType.add(35);
					listData.add(Boolean.TRUE);

					JSONObject hotelTypeOptionInfo = data.optJSONObject("tourInfo").optJSONObject("hotelTypeOptionInfo");
					String strHotelIntro = hotelTypeOptionInfo.optString("hotelIntro", "");
					JSONArray hotelComs = hotelTypeOptionInfo.optJSONArray("hotelOption");
					if( hotelComs!=null && hotelComs.length()>2 ){
						listType.add(73);
						listData.add(data);
						if(!"".equals(strHotelIntro)){
							listType.add(72);
							listData.add(Boolean.FALSE);
						}
					}

					if(!"".equals(strHotelIntro)) {
						listType.add(71);
						listData.add(data);
					}
				}
			}catch(Exception e){
				Trace.e(e);
			}

			boolean noStat = true;
			if(data.has("selStatStmt"))
			{
				noStat = false;
			}
			// Same rule as in setDataB: row 69 needs no selStatStmt and type 29 or 30, and its
			// index is recorded before the add.
			if(noStat && ("29".equals(prdTypCd) || "30".equals(prdTypCd)) )
			{
				if( "29".equals(prdTypCd) )
				{
					listType.add(35);
					listData.add(Boolean.TRUE);
				}
				tourConvertViewIndex = listType.size();
				listType.add(69);
				listData.add(data);
			}

			if(data.has("specialBenefitInfoArea")
					&& data.optJSONObject("specialBenefitInfoArea").optJSONArray("items").length() > 0 )
			{
				listType.add(63);
				listData.add(data);
			}

			if( data.has("rentalGuideArea") )
			{
				listType.add(64);
				listData.add(data);
			}
			if( data.has("rentalInfoArea") )
			{
				listType.add(65);
				listData.add(data);
			}

			//3) 북 상품 정보영역 제품일 경우
			if(	 ("Y").equals(data.optString("bookPrdYn")) &&
					data.has("prdBookSeries") )
			{
				listType.add(34);
				listData.add(data);
			}

			//4) 렌탈 상품 구분 값이 N일 경우 dummy 보여줌
			if(("N").equalsIgnoreCase(data.optString("rentalPrdYn")))
			{
				listType.add(35);
				listData.add(Boolean.TRUE);
			}

			if(data.optString("nowRcmListApiUrl").length() > 0)
			{
				listType.add(89);
				listData.add(data);
			}

            listType.add(86);
            listData.add(data);
            listType.add(82);
            listData.add(data);



			if( data.has("movie") && data.optJSONObject("movie").has("movieNo") )
			{
				listType.add(79);
				listData.add(data.optJSONObject("movie"));
			}


			// Row positions after this tab row define the tab content range for the tab helpers.
			prdTabConvertViewIndex = listType.size();
			listType.add(1);
			listData.add(data);

			//카탈로그 상품 속성 정보 추가
			if(data.has("ctlgAttr"))
			{
				listType.add(85);
				listData.add(data.optJSONObject("ctlgAttr"));
			}

			if(data.has("descriptionImageBanners"))
			{
				listType.add(62);
				listData.add(data.optJSONObject("descriptionImageBanners"));
			}

			if(data.has("sellerNotiLinkUrl") && data.optString("sellerNotiLinkUrl").length() > 0)
			{
				listType.add(51);
				listData.add(data);
			}

			if(data.has("promotionlineBanner") && data.optJSONObject("promotionlineBanner").has("bannerLink"))
			{
				listType.add(53);
				listData.add(data.optJSONObject("promotionlineBanner"));
			}

			if(data.has("martLineBanner") && data.optJSONObject("martLineBanner").has("bannerLink"))
			{
				listType.add(48);
				listData.add(data.optJSONObject("martLineBanner"));
			}

			if(!"Y".equals(data.optString("prdImgViewYn")))
			{
				listType.add(4);
				listData.add(ProductCellNoData.createDefaultJson("현재 판매중인 상품이 아닙니다.", false));
			}
			else if( data.has("prdDescImage") && "Y".equals(data.optString("prdDetailImgViewYn")) )
			{
				JSONObject prdDescImage = data.optJSONObject("prdDescImage");
				//만약 webview 가 떨어졌다면 무조건 webview 하나만 보여야 한다.
				if("webview".equals(prdDescImage.optString("detailViewType")))
				{
					listType.add(68);
					listData.add(ProductCellSnapshotWebView.createDefaultJson(prdDescImage.optString("webViewUrl")));
				}
				else if("tagging".equals(prdDescImage.optString("detailViewType"))) {
					listType.add(46);
					listData.add(ProductCellSmartOptionWebView.createDefaultJson(prdDescImage.optString("smartOptionURL")));
				}else{
					int imgCount = prdDescImage.optInt("dispImgCnt", 10);
					JSONArray images = prdDescImage.optJSONArray("images");
					if(images!=null && images.length() > 0 )
					{
						try{
							// Spacer before the detail images unless the tab row is directly
							// above.
							if( listType.size()>0 && listType.get(listType.size()-1) != 1 )
							{
								listType.add(35);
								listData.add(Boolean.TRUE);
							}
						}catch(Exception e){
							Trace.e(e);
						}
						listType.add(3);
						listData.add(Boolean.TRUE);
						//이미지 보여주는 개수가 제한이 있을 경우 이미지 개수를 제한 해줌
						for( int ii=0; ii<images.length(); ii++ )
						{
							listType.add(2);
							listData.add(images.optString(ii));

							if( ii>=imgCount-1 )
							{
								break;
							}
						}

						if( images.length()<=imgCount )
						{
							try {
								data.put("ProductCellSnapshotNoMore", "Y");
							} catch (Exception e) {
								Trace.e(e);
							}
						}

						// 하단버튼 추가
						listType.add(23);
						listData.add(prdDescImage);
					}
					else{
						listType.add(4);
						listData.add(ProductCellNoData.createDefaultJson("저장된 이미지가 없습니다.\n원본보기를 이용해주세요.", false));
						// 하단버튼 추가
						listType.add(23);
						listData.add(prdDescImage);
					}

					listType.add(35);
					listData.add(Boolean.TRUE);
				}

			}


            if(data.has("townShopBranch"))
            {
                listType.add(26);
                listData.add(data);
            }

			String reviewTotalCount = "0";
			if( data.has("prdReviewPost") )
			{
				reviewTotalCount = data.optJSONObject("prdReviewPost").optString("totalCount");
			}
			if(!"0".equals(reviewTotalCount) && "Y".equals(data.optString("reviewPostDispYN", "N")))
			{
				listType.add(18);
				listData.add(data);
				try {
					data.put("ProductCellReviewSummary", "Y");
				} catch (Exception e) {
					Trace.e(e);
				}
			}

			if( data.optJSONObject("tourInfo") != null )
			{
				try {
					// Any parse or missing-object failure drops only the 50 row; the timeHotel
					// rows below are still considered.
					int tripAdvisorReviewCount = Integer.parseInt( data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewCount") );
					if( tripAdvisorReviewCount>0 && "Y".equals( data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorReviewDisplayYn") ))
					{
						String url = data.optJSONObject("tourInfo").optJSONObject("tripAdvisor").optString("tripAdvisorMoreReviewUrl");
						listType.add(50);
						listData.add(ProductCellWebView.createDefaultJson(url));
					}
				} catch (Exception e) {
					Trace.e(e);
				}

				JSONObject timeHotel = data.optJSONObject("tourInfo").optJSONObject("timeHotel");
				if( timeHotel!=null )
				{
					//  지도
					if(timeHotel.has("mapLayer"))
					{
						listType.add(77);
						listData.add(timeHotel.optJSONObject("mapLayer"));
					}

					// 가격 비교
					if(timeHotel.has("priceComparison"))
					{
						listType.add(78);
						listData.add(timeHotel.optJSONObject("priceComparison"));
					}

					// 광고
					if(timeHotel.has("bannerInfo"))
					{
						listType.add(33);
						listData.add(timeHotel.optJSONObject("bannerInfo"));
					}
				}
			}

			if( "29".equals(prdTypCd) || "30".equals(prdTypCd) )
			{
				listType.add(20);
				listData.add(data);
			}

			if(data.optString("hotClkRcmListApiUrl").length() > 0)
			{
				listType.add(83);
				listData.add(data);
			}

			if(data.optString("imageSearchApiUrl").length() > 0)
			{
				listType.add(87);
				listData.add(data);
			}

			if(miniMall != null && "Y".equalsIgnoreCase(miniMall.optString("dispYn")))
			{
				listType.add(25);
				listData.add(data);
			}

			//브랜드샵
			if(data.has("brandShop"))
			{
				listType.add(15);
				listData.add(data);
			}

			if (data.optString("prdRecommURL").length() > 0) {
				listType.add(60);
				listData.add(data);
			}

			JSONObject recommend = data.optJSONObject("prdRecommend");
			if(recommend != null && recommend.optString("recommendListApiUrl").length() > 0)
			{
				listType.add(22);
				listData.add(data);
			}

		}
	}



	/**
	 * Row count comes from listType alone, which holds only while both lists have the same size.
	 */
	@Override
	public int getCount() {
		return listType.size();
	}

	/**
	 * Android requires every value from getItemViewType to lie in [0, getViewTypeCount), so every
	 * code appended by the builders must fit inside PCellType's count.
	 */
	@Override
	public int getViewTypeCount() {
		return PCellType.getTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return listType.get(position);
	}

	/**
	 * Returns the row's type code, not its payload.
	 */
	@Override
	public Object getItem(int position) {
		return listType.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so ids are not stable across rebuilds.
		return position;
	}

	/**
	 * Creates a view only when there is none to reuse, but always rebinds it with the row payload
	 * and position. Afterwards it stores the view for the tracked types.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int viewType = getItemViewType(position);

		// A type 69 row always shows the cached instance, even over the recycled convertView, so
		// the view built by getTourConvertView and the one in the list are the same object.
		if(viewType == 69)
		{
			if( tourConvertView!=null )
			{
				convertView = tourConvertView;
			}
		}

		if(convertView==null)
		{
			convertView = PCellCreator.createListCell(parent, this.context, viewType, this.data, listData.get(position), cellClickListener);
		}
		PCellCreator.updateListCell(this.context, viewType, this.data, listData.get(position), convertView, position, cellClickListener);

		// Since views are recycled, each stored reference is the last view bound for that type.
		if(viewType == 1)
		{
			this.prdTabConvertView = convertView;
		}
		else if(viewType == 0)
		{
			this.productCellTopGalleryView = convertView;
		}
		else if(viewType == 13)
		{
			this.detailConvertView = convertView;
		}
		else if(viewType == 69)
		{
			this.tourConvertView = convertView;
		}

		return convertView;
	}

	/**
	 * Copies the type codes of every row after the tab row. Example: tab index 12 in 20 rows gives
	 * rows 13 to 19, seven entries. With the index still -1, the copy starts at 0 and covers the
	 * whole list.
	 */
	public List<Integer> getTabTypeList() {
		List<Integer> nowListTypeShouldRemove = new ArrayList<Integer>();
        List<Object> nowListDataShouldRemove = new ArrayList<Object>();

		int total = this.listType.size();
		for( int ii=prdTabConvertViewIndex+1; ii<total; ii++ )
		{
			nowListTypeShouldRemove.add( this.listType.get(ii) );
			nowListDataShouldRemove.add( this.listData.get(ii) );
		}

        return nowListTypeShouldRemove;
    }

	/**
	 * Copies the payloads over the same range as getTabTypeList, so the two results line up index
	 * by index.
	 */
	public List<Object> getTabDataList() {
		List<Integer> nowListTypeShouldRemove = new ArrayList<Integer>();
		List<Object> nowListDataShouldRemove = new ArrayList<Object>();

		int total = this.listType.size();
		for( int ii=prdTabConvertViewIndex+1; ii<total; ii++ )
		{
			nowListTypeShouldRemove.add( this.listType.get(ii) );
			nowListDataShouldRemove.add( this.listData.get(ii) );
		}

		return nowListDataShouldRemove;
	}
	/**
	 * Removes every row after the tab row from both lists. The loop runs total-1 times, and each
	 * pass removes at index+1 while the tail shifts down. Example: 20 rows with tab index 12 give
	 * total 8, so seven removals leave 13 rows with the tab row last. With index -1, it removes at
	 * position 0 size times, which empties both lists.
	 */
	public void removeTabData(){
		int total = this.listType.size()-this.prdTabConvertViewIndex;
		for( int ii=1; ii<total; ii++ )
		{
			this.listType.remove(this.prdTabConvertViewIndex+1);
			this.listData.remove(this.prdTabConvertViewIndex+1);
		}
	}
}
