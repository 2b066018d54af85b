/*
 * Builds a product-screen recommendation module. createListCell inflates an empty container and
 * queues a Volley request for the URL in "prdRecommURL". On a 200 status, it appends one child
 * view per entry of recmData.recmList, chosen by its viewType: A gives a seller list, B a tabbed
 * image list, C/BC and D/BD a tabbed grid, and E/F a horizontal scroller. The tabbed builders and
 * the shared click listeners pass state through CellCreator.CellHolder tags: the tab holders carry
 * the module root and a tab index, and the "more" holders carry a list container, column count and
 * catalog flag. isShow19Icon decides, from the item flag, login state and a cookie, whether an
 * item image is replaced by the adult-only placeholder.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.subfragment.product.ProductCommonList;
import com.skplanet.renvadex.global.toucheffect.TouchEffectLinearLayout;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.view.HorizontalListView;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

public class ProductCellRecommendModuleB {

	/**
	 * Ids of the five star views, ordered from the first point to the fifth.
	 */
	private static int[] starResId = { R.id.star_point_1,
		R.id.star_point_2,
		R.id.star_point_3,
		R.id.star_point_4,
		R.id.star_point_5 };


	/**
	 * Returns the inflated view at once with an empty list layout; the children appear only when
	 * the queued request's response is delivered, so callers see an empty module until then.
	 * cellData and cellClickListener are not read here.
	 */
	public static View createListCell(Context context,
			JSONObject data, 
			Object cellData, CellCreator.OnCellClickListener cellClickListener) {
		
		final View convertView = LayoutInflater.from(context).inflate(R.layout.tw_recommendmodule, null, false);
		String url = data.optString("prdRecommURL");
		StringRequestWithCookie _request = new StringRequestWithCookie(context,
				url,
				"UTF-8", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// A malformed body, or a missing recmData or recmList, throws inside this
						// block and is logged. Children already appended by earlier loop
						// iterations stay in place.
						try {
							JSONObject ajaxData = new JSONObject(response);

							// Only a status object whose code is 200 fills the module; any other
							// code leaves the container empty without logging.
							if(ajaxData.optJSONObject("status") != null
									&& ajaxData.optJSONObject("status").optInt("code") == 200) {
								LinearLayout main_layout = (LinearLayout)convertView.findViewById(R.id.recommend_list_layout);
									JSONArray recmList = ajaxData.optJSONObject("recmData").optJSONArray("recmList");
									
									// Entries are appended in server order, each as a full-width
									// child of recommend_list_layout.
									for(int i=0; i<recmList.length(); i++) {
										JSONObject curData = recmList.optJSONObject(i);
										// build the child view for this entry according to its viewType
										View view= null;
										if("A".equals(curData.optString("viewType"))) {
											view = createCellA(context, curData);
										} else if("B".equals(curData.optString("viewType"))) {
											view = createCellB(context, curData);
										} else if("C".equals(curData.optString("viewType")) || "BC".equals(curData.optString("viewType")))  {
											view = createCellC(context, curData, 3);
										} else if("D".equals(curData.optString("viewType")) || "BD".equals(curData.optString("viewType"))) {
											view = createCellC(context, curData, 2);
										} else if("E".equals(curData.optString("viewType")) || "F".equals(curData.optString("viewType"))) {
											view = createCellEF(context, curData);
										} 
										
										// A null view comes from an unknown viewType or from a
										// builder that found neither recmData1 nor recmData2; such
										// entries are skipped.
										if(view != null) {
											( (LinearLayout)convertView.findViewById(R.id.recommend_list_layout)).addView(view);
										}
									}	
							} 
						} catch (Exception e) {
							Trace.e("ProductCellRecommendModule", e);
						}
					}
				}, new Response.ErrorListener() {
					// Network failures are ignored, so the module simply stays empty.
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		VolleyInstance.getInstance().getRequestQueue().add(_request);

		return convertView;
	}

	/**
	 * The body is empty, so a recycled view keeps whatever entries it received when it was
	 * created.
	 */
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position,
			CellCreator.OnCellClickListener cellClickListener) {
	}
	
	/**
	 * Click handler handed to ProductCommonList for grid items; it expects the tapped view's tag
	 * to be a URL string. A null or empty tag is only tracked, not opened.
	 */
	static View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			String url = (String)v.getTag();
			if(StringUtils.isNotEmpty(url)) {
				HBComponentManager.getInstance().loadUri(url);
			}
		}
	};
	
	/**
	 * Tab tags are the holders set in createCellB and createCellC: convertView is the module root
	 * and position is 0 or 1. A tag of another type throws and is logged, so the tab does not
	 * switch.
	 */
	static View.OnClickListener tabClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			try {
				CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
				activateTab(holder.convertView, holder.position);
			} catch (Exception e) {
				Trace.e("ProductCellRecommendModule", e);
			}
		}
	}; 	
	
	/**
	 * Tags come only from createCellC. convertView is one tab's list container, not the module
	 * root. position carries the column count and secondPosition the catalog flag (0 or 1), so the
	 * next page is drawn with the same layout as the first.
	 */
	static View.OnClickListener moreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GAOnClickListener.onClick(v);
			try {
				CellCreator.CellHolder holder = (CellCreator.CellHolder) v.getTag();
				String url = holder.data.optString("moreUrl");
				final View convertView = holder.convertView;
				final int columnCnt = holder.position;
				final int isCatalog = holder.secondPosition;
				final Context context = v.getContext();
				
				StringRequestWithCookie _request = new StringRequestWithCookie(v.getContext(),
						url,
						"UTF-8", new Response.Listener<String>() {

							@Override
							public void onResponse(String response) {
								try {
									JSONObject ajaxData = new JSONObject(response);

									if(ajaxData.optJSONObject("status") != null
											&& ajaxData.optJSONObject("status").optInt("code") == 200) {
										JSONArray dataList = ajaxData.optJSONObject("recmData").optJSONArray("recmList");
										// The fetched recmList is drawn into this tab's own
										// itemList, which is why the holder stores the container
										// rather than the root.
										ProductCommonList.productCommonList(context, convertView.findViewById(R.id.itemList) , dataList, columnCnt, isCatalog, itemClickListener);
										
									}
								} catch (Exception e) {
									Trace.e("ProductCellRecommendModule", e);
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
							}
						});
				VolleyInstance.getInstance().getRequestQueue().add(_request);
				
				// The button is hidden as soon as the request is queued, whether or not it later
				// succeeds, so each tab's "more" fetch can run only once.
				v.setVisibility(View.GONE);
			} catch (Exception e) {
				Trace.e("ProductCellRecommendModule", e);
			}
		}
	};
	
	
	/**
	 * Builds a catalog header and a list of seller rows from recmData1.recmDataList. Nothing here
	 * catches exceptions: a missing recmData1 or list throws into createListCell's handler, which
	 * also stops the remaining entries from being added.
	 */
	private static View createCellA(Context context, JSONObject resData) {
		View v = null;
		if(resData != null) {
			v = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_listitemtypea, null, false);
			
			String priceStr = resData.optString("finalDscPrc");
			String cateNameStr = resData.optString("ctlgNm");
			final String cateUrl = resData.optString("linkUrl");
			String compareCnt = resData.optString("totalRowCount");
			
			((TextView)v.findViewById(R.id.title_text)).setText(cateNameStr.trim());
			((TextView)v.findViewById(R.id.price_text)).setText(priceStr);

			((TextView)v.findViewById(R.id.unit_price)).setText(resData.optString("unitTxt","원") + resData.optString("optPrcText"));
			
			// With no totalRowCount the count text keeps its layout default. Otherwise the count
			// gets the unit suffix, e.g. "12" becomes "12개".
			if(!"".equals(compareCnt)) {
				((TextView)v.findViewById(R.id.compare_cnt_text)).setText(compareCnt + "개");
			}
			
			v.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			v.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					// An empty linkUrl makes a header tap tracked only.
					if(!"".equals(cateUrl)) {
						HBComponentManager.getInstance().loadUrl(cateUrl);						
					}
				}
			});
			
			String titleStr = resData.optJSONObject("recmData1").optString("recmTitle");
			((TextView) v.findViewById(R.id.text)).setText(titleStr);
			

			JSONArray listArr = resData.optJSONObject("recmData1").optJSONArray("recmDataList");
			final LinearLayout container = (LinearLayout)v.findViewById(R.id.list_layout);
			for(int i=0; i<listArr.length(); i++) {
				final JSONObject curData = listArr.optJSONObject(i);
				final View item = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_listitem_contenttype, null);
				((TextView) item.findViewById(R.id.title)).setText(curData.optString("memNm"));
				((TextView) item.findViewById(R.id.name_text)).setText(curData.optString("finalDscPrc"));
				((TextView) item.findViewById(R.id.sellerarea_unitprice)).setText(curData.optString("unitTxt","원") + curData.optString("optPrcText"));
				((TextView) item.findViewById(R.id.free_text)).setText(curData.optString("dlvInfo"));
				((TextView) item.findViewById(R.id.etc_text)).setText(curData.optString("subInfo"));
				if("Y".equals(curData.optString("sellCrdtGrdBestYn"))) {
					item.findViewById(R.id.best_img).setVisibility(View.VISIBLE);					
				}
				if("Y".equals(curData.optString("csSellerYn"))) {
					item.findViewById(R.id.cs_img).setVisibility(View.VISIBLE);
				}

				// Zebra striping: rows 0, 2, 4… get the light grey #f9f9f9 and rows 1, 3… get
				// white, so the first row is grey.
				if(i%2 == 1) {
					item.setBackgroundColor(Color.WHITE);
				} else {
					item.setBackgroundColor(Color.parseColor("#f9f9f9"));
				}

				// curData is final per iteration, so each row opens its own linkUrl.
				item.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						HBComponentManager.getInstance().loadUrl(curData.optString("linkUrl"));
					}
				});
				
				container.addView(item); 
			}
			

		}
		return v;
	}

	/**
	 * Two datasets give two switchable tabs. One dataset gives a plain title with the tabs hidden,
	 * and its list always goes into slot 0. With none, the method returns null and the entry is
	 * skipped.
	 */
	private static View createCellB(Context context, JSONObject resData) {
		View v = null;
		if(resData != null) {
			v = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_tab, null, false);
			
			View titleLayout = v.findViewById(R.id.title_layout);
			TextView title = (TextView)v.findViewById(R.id.title);
			TextView tab1TextView = (TextView)v.findViewById(R.id.tab1);
			TextView tab2TextView = (TextView)v.findViewById(R.id.tab2);

			JSONObject data1 = resData.optJSONObject("recmData1");
			JSONObject data2 = resData.optJSONObject("recmData2");
			int[] containerResId = {R.id.list_layout1, R.id.list_layout2};
			
			JSONArray[] listArr = new JSONArray[2];
			if(data1 != null && data2 != null) {
				tab1TextView.setSelected(true);
				
				tab1TextView.setText(data1.optString("recmTitle"));
				tab2TextView.setText(data2.optString("recmTitle"));
				
				// The CellHolder arguments are the module root, the entry data and the tab index,
				// with the rest zero; tabClickListener reads only convertView and position.
				tab1TextView.setTag(new CellCreator.CellHolder(v, resData, 0, 0, 0, 0, 0));
				tab2TextView.setTag(new CellCreator.CellHolder(v, resData, 1, 0, 0, 0, 0));
				
				tab1TextView.setOnClickListener(tabClickListener);
				tab2TextView.setOnClickListener(tabClickListener);

				listArr[0] = data1.optJSONArray("recmDataList");
				listArr[1] = data2.optJSONArray("recmDataList");
				
			} else if(data1 != null) {
				
				title.setText(data1.optString("recmTitle"));
				
				tab1TextView.setVisibility(View.GONE);
				tab2TextView.setVisibility(View.GONE);
				
				titleLayout.setVisibility(View.VISIBLE);
				
				listArr[0] = data1.optJSONArray("recmDataList");
				
			} else if(data2 != null) {
				title.setText(data2.optString("recmTitle"));
				
				tab1TextView.setVisibility(View.GONE);
				tab2TextView.setVisibility(View.GONE);
				
				titleLayout.setVisibility(View.VISIBLE);
				
				// Putting data2 in slot 0 places it in list_layout1, which activateTab(v, 0) below
				// makes the visible list.
				listArr[0] = data2.optJSONArray("recmDataList");
			} else {
				return null;
			}
			
			// A dataset without recmDataList leaves its slot null and is skipped; with a single
			// dataset, slot 1 is always null.
			for(int i=0; i<listArr.length; i++) {
				
				if(listArr[i] == null) {
					continue;
				}
				
				LinearLayout container = (LinearLayout)v.findViewById(containerResId[i]).findViewById(R.id.itemList);
				for(int j=0; j<listArr[i].length(); j++) {
					final JSONObject curData = listArr[i].optJSONObject(j);
					
					View item = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_tab_contenttype, null);
					((NetworkImageView)item.findViewById(R.id.item_img)).setDefaultImageResId(R.drawable.tw_img_recomm_item_default);
					// Gated items show the placeholder and never load imgPath.
					if(isShow19Icon(curData)) {
						item.findViewById(R.id.onlyadult_img).setVisibility(View.VISIBLE);
						item.findViewById(R.id.item_img).setVisibility(View.GONE);
					} else {
						item.findViewById(R.id.item_img).setVisibility(View.VISIBLE);
						item.findViewById(R.id.onlyadult_img).setVisibility(View.GONE);
						((NetworkImageView) item.findViewById(R.id.item_img)).setImageUrl(curData.optString("imgPath"), VolleyInstance.getInstance().getImageLoader());
					}
					
					((TextView)item.findViewById(R.id.title)).setText(curData.optString("ctlgNm"));
					if(!"".equals(curData.optString("ctlgAttrInfo"))) {
						((TextView)item.findViewById(R.id.sub_text)).setVisibility(View.VISIBLE);
						((TextView)item.findViewById(R.id.sub_text)).setText(curData.optString("ctlgAttrInfo"));
					}
					
					item.findViewById(R.id.rating_layout).setVisibility(View.VISIBLE);					
					((TextView)item.findViewById(R.id.name_text)).setText(curData.optString("finalDscPrc"));
					((TextView)item.findViewById(R.id.sellerarea_unitprice)).setText(curData.optString("unitTxt","원") + curData.optString("optPrcText"));
					// The rating is written only when the key exists, using the double's string
					// form, so a value of 4 shows as "4.0".
					if(curData.has("ctlgAvgEvlPnt")) {
						TextView ratingText = ((TextView)item.findViewById(R.id.rating_text));	

						ratingText.setText("" + curData.optDouble("ctlgAvgEvlPnt"));
					}
					
					item.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							HBComponentManager.getInstance().loadUrl(curData.optString("linkUrl"));
						}
					});
					
					container.addView(item);
				}
			}
			
			// Shows list_layout1 and hides list_layout2; with a single dataset this keeps the
			// empty second list out of view.
			activateTab(v, 0);
		}
		return v;
	}
	
	/**
	 * Draws each tab as a grid through ProductCommonList with the caller's column count (3 or 2).
	 * Items are tapped through itemClickListener, and each tab with a moreUrl gets a one-time
	 * "more" button.
	 */
	private static View createCellC(Context context, JSONObject resData, int columnCnt) {
		View v = null;
		
		if(resData != null) {
			v = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_tab, null, false);
			
			View titleLayout = v.findViewById(R.id.title_layout);
			
			TextView title = (TextView)v.findViewById(R.id.title);
			TextView tab1TextView = (TextView)v.findViewById(R.id.tab1);
			TextView tab2TextView = (TextView)v.findViewById(R.id.tab2);
			int isCatalog = 0;
			// The catalog flag becomes 1 only when recmDataListType equals "CATALOG" in any letter
			// case; it is passed through to ProductCommonList and on into the "more" holder.
			if("CATALOG".equalsIgnoreCase(resData.optString("recmDataListType"))) {
				isCatalog = 1;
			}
			
			JSONObject data1 = resData.optJSONObject("recmData1");
			JSONObject data2 = resData.optJSONObject("recmData2");
			JSONArray listArr1 = null;
			JSONArray listArr2 = null;
			
			
			if(data1 != null && data2 != null) {
				tab1TextView.setSelected(true);
				
				tab1TextView.setText(data1.optString("recmTitle"));
				tab2TextView.setText(data2.optString("recmTitle"));
				
				tab1TextView.setTag(new CellCreator.CellHolder(v, resData, 0, 0, 0, 0, 0));
				tab2TextView.setTag(new CellCreator.CellHolder(v, resData, 1, 0, 0, 0, 0));
				
				tab1TextView.setOnClickListener(tabClickListener);
				tab2TextView.setOnClickListener(tabClickListener);

				listArr1 = data1.optJSONArray("recmDataList");
				listArr2 = data2.optJSONArray("recmDataList");
				
			} else if(data1 != null) {
				title.setText(data1.optString("recmTitle"));
				
				tab1TextView.setVisibility(View.GONE);
				tab2TextView.setVisibility(View.GONE);
				
				titleLayout.setVisibility(View.VISIBLE);
				
				listArr1 = data1.optJSONArray("recmDataList");
			} else if(data2 != null) {
				title.setText(data2.optString("recmTitle"));
				
				tab1TextView.setVisibility(View.GONE);
				tab2TextView.setVisibility(View.GONE);
				
				titleLayout.setVisibility(View.VISIBLE);
				
				// only the second list exists: show it in the first slot
				data1 = data2;
				listArr1 = data2.optJSONArray("recmDataList");
				// Clearing data2 keeps the second-container block below from running for this
				// single-dataset case.
				data2 = null;
			} else {
				return null;
			}
			final LinearLayout container1 = (LinearLayout)v.findViewById(R.id.list_layout1);
			ProductCommonList.productCommonList(context, container1.findViewById(R.id.itemList), listArr1, columnCnt, isCatalog, itemClickListener);
			
			// data1 is non-null here, because the no-data case has already returned and the
			// data2-only case moved data2 into data1.
			if(!"".equals(data1.optString("moreUrl"))) {
				container1.findViewById(R.id.view_more_layout).setVisibility(View.VISIBLE);
				// The holder's convertView is container1, so the "more" response refills this
				// tab's itemList; columnCnt and isCatalog ride in the position and secondPosition
				// fields.
				container1.findViewById(R.id.view_more_btn).setTag(new CellCreator.CellHolder(container1, data1, columnCnt, isCatalog, 0, 0, 0));
				container1.findViewById(R.id.view_more_btn).setOnClickListener(moreClickListener);
			} else {
				container1.findViewById(R.id.view_more_layout).setVisibility(View.GONE);
			}

			if(data2 != null) {
				final LinearLayout container2 = (LinearLayout)v.findViewById(R.id.list_layout2);
				ProductCommonList.productCommonList(context, container2.findViewById(R.id.itemList), listArr2, columnCnt, isCatalog, itemClickListener);
				
				if(!"".equals(data2.optString("moreUrl"))) {
					container2.findViewById(R.id.view_more_layout).setVisibility(View.VISIBLE);
					container2.findViewById(R.id.view_more_btn).setTag(new CellCreator.CellHolder(container2, data2, columnCnt, isCatalog, 0, 0, 0));
					container2.findViewById(R.id.view_more_btn).setOnClickListener(moreClickListener);
				} else {
					container2.findViewById(R.id.view_more_layout).setVisibility(View.GONE);
				}
			}
			
			activateTab(v, 0);
		}
		return v;
	}
	
	/**
	 * Builds a horizontal scroller from recmData1.recmDataList. Any exception is logged here and
	 * the partly filled view is still returned, so a bad E/F entry does not stop later entries.
	 */
	private static View createCellEF(Context context, JSONObject resData) {
		View v = null;
		if(resData != null) {
			v = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_listitemtypeef, null, false);
			try {
				
		 		String viewType = resData.optString("viewType");
		 		// "E" selects the brand item layout with sales quantity and a brand logo; "F" uses
		 		// the other layout with hit counts.
		 		final boolean isViewTypeBrand = "E".equals(viewType);
				
		 		JSONObject data = resData.optJSONObject("recmData1");
		 		String titleStr = data.optString("recmTitle");
		 		((TextView) v.findViewById(R.id.text)).setText(titleStr);
		 		final String moreURL = data.optString("moreLandingUrl");
		 		View moreLayout = v.findViewById(R.id.more_layout);
		 		// The "more" link is shown only with a non-empty moreLandingUrl; otherwise the
		 		// area is hidden.
		 		if(StringUtils.isNotEmpty(moreURL)){
		 			moreLayout.setVisibility(View.VISIBLE);		 		
		 			v.findViewById(R.id.more_layout).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							try {
								GAOnClickListener.onClick(v);
								HBComponentManager.getInstance().loadUrl(moreURL);
							} catch (Exception e) {
								Trace.e("ProductCellRecommendModule", e);
							}
						}
		 			});
		 		}else{
		 			moreLayout.setVisibility(View.GONE);
		 		}
		 		final JSONArray  listArr = data.optJSONArray("recmDataList");
				
				HorizontalListView hListView = (HorizontalListView) v.findViewById(R.id.request_item_list);
				final JSONArray items = listArr;
				
				final int itemLen = items.length();
				// With zero or one item the whole scroller area is hidden; at least two items are
				// needed for it to show.
				if(listArr.length() >= 2) {
				
							hListView.setAdapter(new BaseAdapter() {
								
								@Override
								public View getView(int position, View v, ViewGroup parent) {
		
									JSONObject item = items.optJSONObject(position);						
									
									View view = v;
									
									// Recycled views are reused as-is, so every branch below sets
									// both visible and hidden states to clear what the previous
									// item left behind.
									if(view == null) {
										if(isViewTypeBrand) {
											view = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_listitemtypee_contenttype, null, false);
										} else {
											view = LayoutInflater.from(context).inflate(R.layout.tw_product_recommend_listitemtypeef_contenttype, null, false);
										}
									}
									
									if(isShow19Icon(item)) {
										view.findViewById(R.id.onlyadult_img).setVisibility(View.VISIBLE);
										view.findViewById(R.id.item_img).setVisibility(View.GONE);
									} else {
										view.findViewById(R.id.item_img).setVisibility(View.VISIBLE);
										view.findViewById(R.id.onlyadult_img).setVisibility(View.GONE);
										((NetworkImageView) view.findViewById(R.id.item_img)).setImageUrl(item.optString("imgPath"), VolleyInstance.getInstance().getImageLoader());
									}
									
									((TextView)view.findViewById(R.id.product_name)).setText(item.optString("prdNm")); 
									((TextView)view.findViewById(R.id.item_final_price)).setText(item.optString("finalDscPrc"));
									
									if(isViewTypeBrand) {
										((TextView)view.findViewById(R.id.delivery_text)).setText(item.optString("selQtyInfo"));

									} else {
										// A missing count is written as "" so a recycled view does
										// not keep the previous item's count.
										if(StringUtils.isNotEmpty(item.optString("hitsCnt"))){
											((TextView)view.findViewById(R.id.item_research_cnt)).setText(item.optString("hitsCnt"));
										} else {
											((TextView)view.findViewById(R.id.item_research_cnt)).setText("");
										}
									}
									
									ImageView brandRecommend = (ImageView) view.findViewById(R.id.icon_recommend);
									if("Y".equals(item.optString("brandRecmYn"))) {
										brandRecommend.setVisibility(View.VISIBLE);						
									} else {
										brandRecommend.setVisibility(View.GONE);										
									}				
	
									TextView unitInfoText = (TextView)view.findViewById(R.id.product_cell_recommend_module_b_unit_info_text);
									// The unit line joins unitInfo and optPrcText, and is hidden
									// when unitInfo is empty.
									if(StringUtils.isNotEmpty(item.optString("unitInfo"))){										
										unitInfoText.setText((item.optString("unitInfo") + item.optString("optPrcText")));
										unitInfoText.setVisibility(View.VISIBLE);
									}else{
										unitInfoText.setVisibility(View.GONE);
									}
	
									if(isViewTypeBrand) {
										TouchEffectLinearLayout brandLogoArea = (TouchEffectLinearLayout) view.findViewById(R.id.brand_logo_area);
										// The brand logo shows only with bottomImgPath. It becomes
										// tappable only when a landing URL exists;
										// setClickable(false) stops a recycled view from reusing
										// an old listener.
										if(StringUtils.isNotEmpty(item.optString("bottomImgPath"))){
											brandLogoArea.setClickable(true);
											brandLogoArea.setVisibility(View.VISIBLE);
											((NetworkImageView) view.findViewById(R.id.brand_logo_imageView)).setImageUrl(item.optString("bottomImgPath"), VolleyInstance.getInstance().getImageLoader());
											final String brandMoreUrl = item.optString("bottomImgLandingUrl");
											if(StringUtils.isNotEmpty(brandMoreUrl)) {
												brandLogoArea.setOnClickListener(new View.OnClickListener() {
													@Override
													public void onClick(View v) {
														GAOnClickListener.onClick(v);
														HBComponentManager.getInstance().loadUrl(brandMoreUrl);																				
													}
												});
												
											} else {
												brandLogoArea.setClickable(false);
											}
										}else{
											brandLogoArea.setVisibility(View.GONE);
										}	
									}							
				
									return view;
								}
								
								@Override
								public long getItemId(int position) {
									return position;
								}
								
								@Override
								public Object getItem(int position) {
									// getItem returns the position index itself; click handling
									// reads the JSON straight from items instead.
									return position;
								}
								
								@Override
								public int getCount() {
									return itemLen;
								}
							});
							
							// size the list to the tallest item
							int itemViewHight = 0, width=0, height=0;
				            // Each item view is built once more with a fresh view and measured
				            // with a 0 spec, which is MeasureSpec.UNSPECIFIED, so it reports its
				            // natural height. The tallest wins; for heights 120, 140 and 130 the
				            // list gets height 140.
				            ListAdapter adapter = hListView.getAdapter();
				            
				            if(adapter != null) {
					            int itemCount = adapter.getCount();
					            for(int i=0; i< itemCount; i++){
					                View item = adapter.getView(i,null,hListView);
					                item.measure(width,height);
					                int itemHeight = item.getMeasuredHeight();
					                itemViewHight = (itemHeight > itemViewHight)?itemHeight:itemViewHight;
					            }
				            }

				            ViewGroup.LayoutParams params = hListView.getLayoutParams();
				            params.height = itemViewHight;
				            hListView.setLayoutParams(params);
				            
							// Item taps open that item's linkUrl by position.
							hListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									JSONObject item = items.optJSONObject(position);
									HBComponentManager.getInstance().loadUrl(item.optString("linkUrl"));
								}
							});
							v.findViewById(R.id.request_item_list_layout).setVisibility(View.VISIBLE);
				} else {
					v.findViewById(R.id.request_item_list_layout).setVisibility(View.GONE);
				}
			} catch (Exception e) {
				Trace.e("ProductCellRecommendModule", e);
			}
		}
		return v;
	}
	
	/**
	 * v must be the module root holding both tabs and both list layouts. Index 0 selects the first
	 * tab and list, and any other value selects the second.
	 */
	static private void activateTab(View v, int tabIndex) {
		LinearLayout container1 = (LinearLayout)v.findViewById(R.id.list_layout1);
		LinearLayout container2 = (LinearLayout)v.findViewById(R.id.list_layout2);

		TextView tab1TextView = (TextView)v.findViewById(R.id.tab1);
		TextView tab2TextView = (TextView)v.findViewById(R.id.tab2);
		if(tabIndex == 0) {
			tab1TextView.setSelected(true);
			tab2TextView.setSelected(false);
			
			container1.setVisibility(View.VISIBLE);
			container2.setVisibility(View.GONE);
		} else {
			tab1TextView.setSelected(false);
			tab2TextView.setSelected(true);
			
			container1.setVisibility(View.GONE);
			container2.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Equivalent to: minorSelCnYn is "N" in any case AND (the user is not logged in OR the
	 * TMALL_STATIC cookie is not "Y"). A logged-in user with that cookie set to "Y" sees the
	 * image, and any flag value other than "N" always shows it.
	 */
	public static boolean isShow19Icon(JSONObject o) {
		return ("N".equalsIgnoreCase(o.optString("minorSelCnYn")) && !Auth.getInstance().isLogin()) ||
			("N".equalsIgnoreCase(o.optString("minorSelCnYn")) && !"Y".equals((Auth.getInstance().getCookieValue("TMALL_STATIC"))));
	}
}
