/*
 * Builds and rebinds a product screen's delivery-information cell from product JSON:
 * createListCell inflates the layout and wires every control, and updateListCell only refreshes
 * the holder and the visit check box. createListCell reads the prdDelivery object to fill the fee
 * label, help rows, reservation and stock dates, and expandable sections that open and close
 * through MorphAnimation. The mart section takes one of three branches: mart product and logged
 * in, mart product and logged out, or neither, which hides it. Taps write choices back into the
 * shared data object under keys such as SELECTED_ADDR_INDEX, SELECTED_MART_STR_NO and IS_BANGMUN,
 * and some taps are forwarded to the caller's OnCellClickListener. updateListCell depends on the
 * CellHolder tag that createListCell puts on the returned view.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator.CellHolder;
import com.skplanet.renvadex.global.cell.CellCreator.OnCellClickListener;
import com.skplanet.renvadex.global.cell.CellPopupDialog;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.anim.MorphAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.ProductFragment;
import com.skplanet.renvadex.global.subfragment.product.WebViewDialog;
import com.skplanet.renvadex.global.toucheffect.TouchEffectTextView;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import com.skplanet.payment.R;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.StringUtils;
import skt.tmall.mobile.util.Trace;

/**
 * Holds no fields; all per-cell state lives in the data JSON, the CellHolder tag and the view
 * tree, so both static methods can serve any number of cells.
 */
public class ProductCellPrdDeliveryB {

	/**
	 * Returns a fully wired view even when setup fails part way, because one outer catch logs any
	 * exception and control still reaches the return; controls set up after the failing step keep
	 * their layout defaults.
	 */
	public static View createListCell(
			final Context context, 
			final JSONObject data, 
			Object cellData, 
			final OnCellClickListener cellClickListener) {
		View convertView = LayoutInflater.from(context).inflate(R.layout.cell_product_prd_delivery_b, null);
		

		// The cast runs before the try block, so a cellData that is not a JSONObject throws to the
		// caller instead of being logged; a null cellData passes the cast.
		final CellHolder holder = new CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0);
		convertView.setTag(holder);

		// The mart popup starts hidden and is shown later only by the mart toggles or by a
		// store-search response.
		convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
		
		try {
			// Shared by every help button in the dlvHelp rows; each button carries its own
			// CellHolder tag, so one listener serves all rows.
			final OnClickListener onHelpClick = new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					
					try {
						// This holder is the one set on the help button itself, whose data is the
						// single dlvHelp item, not the whole cell data, so helpTitle and
						// helpLinkUrl come from that row.
						final CellHolder holder = (CellHolder)v.getTag();
						String title = holder.data.optString("helpTitle");
						final WebViewDialog d = new WebViewDialog(Intro.instance);
						// Both button callbacks only dismiss the dialog, so the two actions behave
						// the same.
						d.construct(title, holder.data.optString("helpLinkUrl"), new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								d.dismiss();
							}
						}, new OnClickListener() {
							@Override
							public void onClick(View v) {
								GAOnClickListener.onClick(v);
								d.dismiss();
							}
						});
						d.show();
						
					} catch(Exception e) {
						Trace.e("ProductCellPrdDelivery", e);
					}
				}
			};

			// If prdDelivery is missing, the next line throws, the outer catch logs it, and every
			// later step is skipped.
			final JSONObject prdDelivery = data.optJSONObject("prdDelivery");
			final JSONArray dlvHelp = prdDelivery.optJSONArray("dlvHelp");
			
			/////// 선택한 배송지에 대한 처리 ///////
			
			boolean martButAddressNotSetted = false;
			
			// 배송지가 있으나 마트 배송가능한 주소가 없는 경우인지 체크
			if(data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart")) && !"Y".equals(prdDelivery.optString("settedMartYn")) ) {
				// Set when the product is a mart item but the server has not marked a mart-capable
				// address as set; the branch chosen at the end of the method reads this flag.
				martButAddressNotSetted = true;
			}
			
			if(!martButAddressNotSetted) {
				//마트배송이 가능한 상태
				//마트배송이 가능한 배송지를 선택한다.
				try {
					// Picks the first address with martAddrYn equal to Y, shows its name and full
					// address, and stores its index in data; e.g. with flags N, Y, Y the index
					// stored is 1.
					JSONArray dlvAddrList = prdDelivery.optJSONArray("dlvAddrList");
					for(int i=0; dlvAddrList != null && i<dlvAddrList.length(); i++) {
						JSONObject item = dlvAddrList.optJSONObject(i);
						if("Y".equals(item.optString("martAddrYn"))) {
							((TextView)convertView.findViewById(R.id.curr_addrnm)).setText(item.optString("addrNm"));
							((TextView)convertView.findViewById(R.id.curr_base_addr)).setText( item.optString("baseAddr") + " " + item.optString("dtlsAddr"));
							// This writes into the caller's JSON, so the index survives into later
							// builds of the same data object and is read by the address popup and
							// the store search.
							data.put("SELECTED_ADDR_INDEX", i);
							break;
						}
					}
					
					// If the key was already in data from an earlier build, this check stays false
					// even when no address matched this time.
					if(!data.has("SELECTED_ADDR_INDEX")) {
						martButAddressNotSetted = true;
					}
					
				} catch(Exception e) {
					Trace.e(e);
				}
			}
			

			// Tapping the title toggles the details section; the selected state of the title view
			// is the only record of whether it is open.
			convertView.findViewById(R.id.title_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					GAOnClickListener.onClick(view);
					
					try {
						// Inverts the selected state, so each tap alternates between open and
						// closed.
						view.setSelected(view.isSelected() ? false : true);
						
						if(view.isSelected()) {
							convertView.findViewById(R.id.details_layout).setVisibility(View.VISIBLE);
						} else {
							convertView.findViewById(R.id.details_layout).setVisibility(View.GONE);
						}
						
						MorphAnimation.morph(convertView.findViewById(R.id.details_layout), MorphAnimation.VERTICAL, 200);
					} catch(Exception e) {
						Trace.e("ProductCellPrdDelivery", e);
					}
				}
			});
			// Hidden at build time so the first tap on the title opens it.
			convertView.findViewById(R.id.details_layout).setVisibility(View.GONE);
			
			boolean isDelivHelpOpen = false;
			// The help container is cleared before rows are added so the row list always matches
			// the current dlvHelp array.
			if(dlvHelp != null && dlvHelp.length() > 0) {
				isDelivHelpOpen = true;
				((LinearLayout)convertView.findViewById(R.id.deliv_help_container)).removeAllViews();
				for(int i=0; i<prdDelivery.optJSONArray("dlvHelp").length(); i++) {
					JSONObject item = prdDelivery.optJSONArray("dlvHelp").optJSONObject(i);
					// Rows with empty text are skipped, but the holder keeps the original array
					// index i, so positions can have gaps.
					if(!"".equals(item.optString("text"))) {
						View itemLayout = LayoutInflater.from(context).inflate(R.layout.cell_product_prd_deliv_help_text, null);
						((TextView)itemLayout.findViewById(R.id.text)).setText(item.optString("text"));
						// Only rows with a non-empty helpLinkUrl get a visible question button;
						// the content description carries helpTitle for accessibility.
						if(item.has("helpLinkUrl") && !"".equals(item.optString("helpLinkUrl"))) {
							// 질문 아이콘이 있다.
							itemLayout.findViewById(R.id.help_button).setTag(new CellHolder(convertView, item, i, 0, 0, 0, 0));
							itemLayout.findViewById(R.id.help_button).setOnClickListener(onHelpClick);
							itemLayout.findViewById(R.id.help_button).setVisibility(View.VISIBLE);
							itemLayout.findViewById(R.id.help_button).setContentDescription(item.optString("helpTitle"));
						} else {
							itemLayout.findViewById(R.id.help_button).setVisibility(View.GONE);
						}
						((LinearLayout)convertView.findViewById(R.id.deliv_help_container)).addView(itemLayout);
					}
				}
			}
			

			try {
				// The fee label concatenates a fixed prefix with abrdText, dlvText and subText,
				// each non-empty part followed by a space, then greys out the prefix and the
				// trailing subText.
				TextView tv = (TextView)convertView.findViewById(R.id.label_text);
				String dlvLabel = "배송비 ";
				String abrdText = prdDelivery.optString("abrdText");
				if(StringUtils.isNotEmpty(abrdText)) {
					abrdText += " ";
				}
				String text = prdDelivery.optString("dlvText");
				if(StringUtils.isNotEmpty(text)) {
					text += " ";
				}
				String subText = prdDelivery.optString("subText");
				if(StringUtils.isNotEmpty(subText)) {
					subText += " ";
				}
				
				// Example: a 4-char prefix, empty abrdText, text "AB " and subText "CD " give an
				// 11-char string; grey spans cover 0 to 4 and 8 to 11.
				String totText = dlvLabel + abrdText + text + subText;
				
				SpannableStringBuilder sp = new SpannableStringBuilder(totText);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, dlvLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// When subText is empty the second span starts and ends at the string length,
				// which colours nothing.
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), totText.length()-subText.length(), totText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(sp);
				
			} catch(Exception e) {
				Trace.e("ProductCellPrdDelivery", e);
			}
			
			// Shared prefix for the address lines in both mart branches; its length bounds the
			// grey span each time.
			final String addressLabel = "배송지 ";

			// Only when dispVisitDlvYn is Y does the visit-pickup row appear and get its check box
			// and map link wired.
			boolean dispVisitDlvYn = "Y".equals(prdDelivery.optString("dispVisitDlvYn"));
			if(dispVisitDlvYn) {
				convertView.findViewById(R.id.check_visit_deliv_layout).setVisibility(View.VISIBLE);
				
				
				OnClickListener onCheckBoxClick = new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						
						try {
							// Toggles the check box, records the choice in data as IS_BANGMUN Y or
							// N, then notifies the caller with codes 30 and 101 for on or 102 for
							// off; updateListCell restores the box from the same key.
							if(v.isSelected()) {
								v.setSelected(false);
								data.put("IS_BANGMUN", "N");
								cellClickListener.onClick(holder, 30, 102);
							} else {
								v.setSelected(true);
								data.put("IS_BANGMUN", "Y");
								cellClickListener.onClick(holder, 30, 101);
							}
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				};
				convertView.findViewById(R.id.visit_deliv_check_box).setOnClickListener(onCheckBoxClick);
				
				TouchEffectTextView location = (TouchEffectTextView)convertView.findViewById(R.id.location);
				// Adds the underline flag to the existing paint flags instead of replacing them.
				location.setPaintFlags(location.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
				convertView.findViewById(R.id.location).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);

						try {
							// Substitutes the product number from data for the {{prdNo}}
							// placeholder before the link is opened.
							String visitDlvLinkUrl = prdDelivery.optString("visitDlvLinkUrl");
							visitDlvLinkUrl = visitDlvLinkUrl.replace("{{prdNo}}", data.optString("prdNo"));
							
							String url = "app://popupBrowser/open/";
							url += "{\"url\":\"" + visitDlvLinkUrl + "\",\"title\":\"위치 보기\",\"showTitle\":true,\"controls\":\"\"}";
							HBComponentManager.getInstance().loadUrl(url); 
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				});
								
			} else {
				convertView.findViewById(R.id.check_visit_deliv_layout).setVisibility(View.GONE);
			}
			
			
			// The expand icon and title tap stay only when there is something to expand: help rows
			// or the visit-pickup row.
			if(isDelivHelpOpen || dispVisitDlvYn) {
				
				// 기본 라벨이 보임
				
			} else {
				// 펼칠 내용이 없으면 열기 아이콘과 클릭을 없앤다.
				convertView.findViewById(R.id.icon_open).setVisibility(View.GONE);
				// Removing the listener and then making the view unclickable keeps taps from
				// reaching it; the second call matters because setOnClickListener makes a view
				// clickable again.
				convertView.findViewById(R.id.title_layout).setOnClickListener(null);
				convertView.findViewById(R.id.title_layout).setClickable(false);
			}

			
			
			// optString returns an empty string for absent keys, so the length checks below treat
			// a missing date as no date.
			String planSelDy = prdDelivery.optString("planSelDy");
			String wrhsPlnDy = prdDelivery.optString("wrhsPlnDy");
			

			// 예약판매기간
			final View reservationTitleLayout = convertView.findViewById(R.id.reservation_title_layout);
			final View reservationContentLayout = convertView.findViewById(R.id.reservation_content_layout);
			// The reservation details start collapsed; the title tap toggles them by its own
			// selected state.
			reservationContentLayout.setVisibility(View.GONE);
			if(planSelDy.length() > 0) {
				reservationTitleLayout.setVisibility(View.VISIBLE);
				String label = "예약판매 ";
				String label1 = "예약기간 ";
				// Only the first label is greyed; the period label and the date keep the default
				// colour.
				SpannableStringBuilder sp = new SpannableStringBuilder(label + label1 + planSelDy);
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)reservationTitleLayout.findViewById(R.id.title_text)).setText(sp);
				
				reservationTitleLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						try {
							if(!view.isSelected()) {
								view.setSelected(true);
								reservationContentLayout.setVisibility(View.VISIBLE);
							} else {
								view.setSelected(false);
								reservationContentLayout.setVisibility(View.GONE);
							}
							MorphAnimation.morph(reservationContentLayout, MorphAnimation.VERTICAL, 200);
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}					
				});
				
			} else {
				reservationTitleLayout.setVisibility(View.GONE);
			}
			
			// With no wrhsPlnDy the date view keeps whatever text the layout gives it.
			if(wrhsPlnDy.length() > 0) {
				String label = "입고예정일 ";
				((TextView)convertView.findViewById(R.id.deliv_in_plan_date)).setText(label + wrhsPlnDy);
			}
			

			// The store-search result area stays hidden until a search response arrives.
			convertView.findViewById(R.id.area_result).setVisibility(View.GONE);
			
			// 마트상품 이면서 로그인 한경우..
			if(data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart")) && Auth.getInstance().isLogin()) {
				// This box toggles the mart popup and swaps the arrow image between its open and
				// closed drawables.
				convertView.findViewById(R.id.see_martarr_box).setSelected(false);
				convertView.findViewById(R.id.see_martarr_box).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							GAOnClickListener.onClick(v);
							if(v.isSelected()) {
								v.setSelected(false);
								((ImageView)convertView.findViewById(R.id.see_martarr_btn_img)).setImageResource(R.drawable.selector_prd_a_btn_arr);
								convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
							} else {
								v.setSelected(true);
								((ImageView)convertView.findViewById(R.id.see_martarr_btn_img)).setImageResource(R.drawable.selector_prd_a_btn_arr_u);
								convertView.findViewById(R.id.martpop_layout).setVisibility(View.VISIBLE);
							}
							MorphAnimation.morph(convertView.findViewById(R.id.martpop_layout), MorphAnimation.VERTICAL, 200);
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				});
				

				final JSONArray dlvAddrList = prdDelivery.optJSONArray("dlvAddrList");
				// Forwards to the caller with codes 30 and 0 and the holder read from the view tag
				// at tap time, which updateListCell may have changed since the build.
				convertView.findViewById(R.id.go_to_deliv_address).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						
						CellHolder holder = (CellHolder)convertView.getTag();
						cellClickListener.onClick(holder, 30, 0);
					}
				});
				// Collapses the mart popup and resets the box and arrow to closed, also hiding any
				// search result.
				convertView.findViewById(R.id.cancel_martarr).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							GAOnClickListener.onClick(v);
							convertView.findViewById(R.id.see_martarr_box).setSelected(false);
							((ImageView)convertView.findViewById(R.id.see_martarr_btn_img)).setImageResource(R.drawable.selector_prd_a_btn_arr);
							convertView.findViewById(R.id.area_result).setVisibility(View.GONE);
							convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
							MorphAnimation.morph(convertView.findViewById(R.id.martpop_layout), MorphAnimation.VERTICAL, 200);
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				});
				
				
				convertView.findViewById(R.id.view_store).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						try {
							// Copies the current address index under a second key before the
							// selected address is looked up from data.
							data.put("SELECTED_ADDR_INDEX2", data.optInt("SELECTED_ADDR_INDEX"));
							
							String url = "https://m.shop.example/MW/Product/Detail/martDeliveryStoreSearchAjax.tmall?";
							JSONObject addrItem = ProductFragment.getSelectedDeliveryAddr(data);
							// The request carries the chosen address's addrSeq, the mart number
							// from martInfo and a fixed multiMartYn of N.
							url += "&addrSeq=" + addrItem.optString("addrSeq");
							url += "&martNo=" + data.optJSONObject("martInfo").optString("martNo");
							url += "&multiMartYn=" + "N";
							
							StringRequestWithCookie request = new StringRequestWithCookie(context, url, "UTF-8", new Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										// A null mdaList throws here and is logged by the catch
										// below, leaving the result area hidden.
										JSONArray mdaList = new JSONObject(response).optJSONArray("mdaList");
										
										// Treated as no stores when the list is empty or its first
										// entry has a missing or empty strNm; only the first entry
										// is checked.
										if(!(mdaList.length() != 0 && mdaList.optJSONObject(0).has("strNm") && !"".equals(mdaList.optJSONObject(0).optString("strNm")))) {
											// 이용 가능한 지점이 없는 경우
											((TextView)convertView.findViewById(R.id.available_store1)).setText("해당 배송지 주소로 이용 가능한 지점이 없습니다. 배송지를 설정 후 주문이 가능합니다.");
											convertView.findViewById(R.id.change_member_info).setVisibility(View.GONE);
											convertView.findViewById(R.id.available_store1).setVisibility(View.VISIBLE);
											convertView.findViewById(R.id.available_store2).setVisibility(View.GONE);
										} else {
											// One store shows the fixed-text line and records its
											// strNo; several stores show the first on a tappable
											// line that opens a chooser.
											if(mdaList.length() == 1) {
												final JSONObject item = mdaList.optJSONObject(0);
												((TextView)convertView.findViewById(R.id.available_store1)).setText(item.optString("martNm") + " " + item.optString("strNm") + '\uC5D0'+'\uC11C'+' '+'\uBC30'+'\uC1A1'+'\uB429'+'\uB2C8'+'\uB2E4'+'.');
												convertView.findViewById(R.id.change_member_info).setVisibility(View.VISIBLE);
												convertView.findViewById(R.id.available_store1).setVisibility(View.VISIBLE);
												convertView.findViewById(R.id.available_store2).setVisibility(View.GONE);
												// SELECTED_MART_STR_NO is the chosen branch; later
												// chooser taps overwrite it.
												data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
											} else {
												// With several stores, the first is shown and
												// saved as the chosen store, and tapping it opens
												// a chooser.
												JSONObject item = mdaList.optJSONObject(0);
												data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
												
												convertView.findViewById(R.id.change_member_info).setVisibility(View.VISIBLE);
												convertView.findViewById(R.id.available_store1).setVisibility(View.GONE);
												((TextView)convertView.findViewById(R.id.available_store2)).setText(item.optString("martNm") + " " + item.optString("strNm") + '\uC5D0'+'\uC11C'+' '+'\uBC30'+'\uC1A1'+'\uB429'+'\uB2C8'+'\uB2E4'+'.');
												convertView.findViewById(R.id.available_store2).setVisibility(View.VISIBLE);
												
												((TextView)convertView.findViewById(R.id.available_store2)).setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														GAOnClickListener.onClick(v);
														try {
															// The chooser lists every store returned by the
															// search and marks the one whose strNo matches the
															// saved choice.
															final CellPopupDialog d = new CellPopupDialog(Intro.instance, R.layout.popup_mart_store);
															
															int[] xy = new int[2];
															v.getLocationInWindow(xy);
															
															LinearLayout sorting_popup_item_container = (LinearLayout)d.findViewById(R.id.sorting_popup_item_container).findViewById(R.id.sorting_popup_item_container);
															JSONArray list = mdaList;
															
															String selectedMartStrNo = null;
															if(data.has("SELECTED_MART_STR_NO")) {
																selectedMartStrNo = data.optString("SELECTED_MART_STR_NO");
															}
															
															for(int i=0; i<list.length(); i++) {
																final JSONObject item = list.optJSONObject(i);
																View cell_search_sorting_popup_item = LayoutInflater.from(context).inflate(R.layout.cell_search_sorting_popup_item, null, true);
																sorting_popup_item_container.addView(cell_search_sorting_popup_item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
																
																((TextView)cell_search_sorting_popup_item.findViewById(R.id.title)).setText(item.optString("martNm") + " " + item.optString("strNm") + '\uC5D0'+'\uC11C'+' '+'\uBC30'+'\uC1A1'+'\uB429'+'\uB2C8'+'\uB2E4'+'.');
																
																// With no saved choice the first entry is marked;
																// otherwise the entry whose strNo equals the saved
																// one is, and its text becomes the popup title.
																if((selectedMartStrNo == null && i == 0) || item.optString("strNo").equals(selectedMartStrNo) ) {
																	((TextView)d.findViewById(R.id.popup_title)).setText(item.optString("martNm") + " " + item.optString("strNm") + '\uC5D0'+'\uC11C'+' '+'\uBC30'+'\uC1A1'+'\uB429'+'\uB2C8'+'\uB2E4'+'.');
																	cell_search_sorting_popup_item.findViewById(R.id.title).setSelected(true);
																	data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
																}
																
																cell_search_sorting_popup_item.findViewById(R.id.title).setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		GAOnClickListener.onClick(v);
																		try {
																			// Saves the tapped store and updates the visible
																			// line before closing the dialog.
																			data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
																			((TextView)convertView.findViewById(R.id.available_store2)).setText(item.optString("martNm") + " " + item.optString("strNm") + '\uC5D0'+'\uC11C'+' '+'\uBC30'+'\uC1A1'+'\uB429'+'\uB2C8'+'\uB2E4'+'.');
																			d.dismiss();
																		} catch(Exception e) {
																			Trace.e("ProductCellPrdDelivery", e);
																		}
																	}
																});
															}
															
															// Anchors the dialog at the tapped view's window
															// position minus the status bar height; e.g. y 500
															// with a 60-pixel bar places it at 440.
															d.construct(xy[0], xy[1]-FlexScreen.getInstance().getStatusBarHeight());
															d.show();
														} catch(Exception e) {
															Trace.e("ProductCellPrdDelivery", e);
														}
													}
												});
											}
										}
										
										// Runs for each result case, so the result area and the
										// popup morph happen whether or not a store was found.
										convertView.findViewById(R.id.area_result).setVisibility(View.VISIBLE);
										MorphAnimation.morph(convertView.findViewById(R.id.martpop_layout), MorphAnimation.VERTICAL, 200);
									} catch(Exception e) {
										Trace.e("ProductCellPrdDelivery", e);
									}
								}
							}, new ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									
								}
							});
							
							// The request runs asynchronously; the response listener above updates
							// the views later.
							VolleyInstance.getInstance().getRequestQueue().add(request);
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				});
				
				// Forwards to the caller with codes 30 and 1 and the current holder from the view
				// tag.
				convertView.findViewById(R.id.change_member_info).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
						
						try {
							CellHolder holder = (CellHolder)convertView.getTag();
							cellClickListener.onClick(holder, 30, 1);
							
						} catch(Exception e) {
							Trace.e("ProductCellPrdDelivery", e);
						}
					}
				});
				
				// Repeats the mart-address selection from earlier so the shown address and
				// SELECTED_ADDR_INDEX match the list whose popup is wired below; with an empty or
				// missing list no popup listener is set.
				if(dlvAddrList != null && dlvAddrList.length() > 0) {
					for(int i=0; i<dlvAddrList.length(); i++) {
						JSONObject item = dlvAddrList.optJSONObject(i);
						if("Y".equals(item.optString("martAddrYn"))) {
							((TextView)convertView.findViewById(R.id.curr_addrnm)).setText(item.optString("addrNm"));
							((TextView)convertView.findViewById(R.id.curr_base_addr)).setText( item.optString("baseAddr") + " " + item.optString("dtlsAddr"));
							data.put("SELECTED_ADDR_INDEX", i);
							break;
						}
					}
					
					// 배송지 목록 팝업
					convertView.findViewById(R.id.my_deliv_add).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							try {
							
								// Address chooser sized to the tapped view's width, listing each
								// address by name and marking the current index.
								final CellPopupDialog d = new CellPopupDialog(Intro.instance, R.layout.popup_sorting);
								
								int[] xy = new int[2];
								v.getLocationInWindow(xy);
								

								d.findViewById(R.id.sorting_popup).getLayoutParams().width = v.getWidth();
								
								LinearLayout sorting_popup_item_container = (LinearLayout)d.findViewById(R.id.sorting_popup_item_container).findViewById(R.id.sorting_popup_item_container);
								JSONArray list = dlvAddrList;
								
								((TextView)d.findViewById(R.id.popup_title)).setText("배송지 목록");
								
								for(int i=0; i<list.length(); i++) {
									final JSONObject item = list.optJSONObject(i);
									View cell_search_sorting_popup_item = LayoutInflater.from(context).inflate(R.layout.cell_search_sorting_popup_item, null, true);
									sorting_popup_item_container.addView(cell_search_sorting_popup_item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
									
									((TextView)cell_search_sorting_popup_item.findViewById(R.id.title)).setText(item.optString("addrNm"));
									
									// optInt yields 0 when the key is absent, so the first address
									// is marked when no index has been stored.
									if(data.optInt("SELECTED_ADDR_INDEX") == i) {
										((TextView)d.findViewById(R.id.popup_title)).setText(item.optString("addrNm"));
										cell_search_sorting_popup_item.findViewById(R.id.title).setSelected(true);
									}
									// Copies the loop index into a final local so each row's
									// listener keeps its own index.
									final int index = i;
									cell_search_sorting_popup_item.findViewById(R.id.title).setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											GAOnClickListener.onClick(v);
											try {
												// Saves the tapped index and refreshes the shown
												// name and full address before closing the popup.
												data.put("SELECTED_ADDR_INDEX", index);
												((TextView)convertView.findViewById(R.id.curr_addrnm)).setText(item.optString("addrNm"));
												((TextView)convertView.findViewById(R.id.curr_base_addr)).setText( item.optString("baseAddr") + " " + item.optString("dtlsAddr"));
												
												d.dismiss();
											} catch(Exception e) {
												Trace.e("ProductCellPrdDelivery", e);
											}
										}
									});
								}
								
								d.construct(xy[0], xy[1]-FlexScreen.getInstance().getStatusBarHeight());
								d.show();

							} catch(Exception e) {
								Trace.e("ProductCellPrdDelivery", e);
							}
						}
					});
				}
				
				// 배송지 설정 안된 경우..
				if(martButAddressNotSetted) {
					
					// 마트배송 가능지 설정 후 주문이 가능하다.
					SpannableStringBuilder sp = new SpannableStringBuilder(addressLabel + "설정 후 주문이 가능합니다.");
					sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, addressLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView)convertView.findViewById(R.id.deliv_address_text1)).setText(sp);
					
					// With no mart address set, this row takes over the popup toggle and mirrors
					// its state onto the hidden box and arrow image.
					convertView.findViewById(R.id.title_layout1).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							GAOnClickListener.onClick(v);
							
							try {
								v.setSelected(v.isSelected() ? false : true);
								
								if(v.isSelected()) {
									convertView.findViewById(R.id.see_martarr_box).setSelected(true);
									((ImageView)convertView.findViewById(R.id.see_martarr_btn_img)).setImageResource(R.drawable.selector_prd_a_btn_arr_u);
									convertView.findViewById(R.id.martpop_layout).setVisibility(View.VISIBLE);
								} else {
									convertView.findViewById(R.id.see_martarr_box).setSelected(false);
									((ImageView)convertView.findViewById(R.id.see_martarr_btn_img)).setImageResource(R.drawable.selector_prd_a_btn_arr);
									convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
								}
								MorphAnimation.morph(convertView.findViewById(R.id.martpop_layout), MorphAnimation.VERTICAL, 200);
							} catch(Exception e) {
								Trace.e("ProductCellPrdDelivery", e);
							}
						}
					});
					// The box is hidden here because title_layout1 replaces it as the toggle in
					// this case.
					convertView.findViewById(R.id.see_martarr_box).setVisibility(View.GONE);
					
				} else {
					convertView.findViewById(R.id.title_layout1).setVisibility(View.GONE);
					
					convertView.findViewById(R.id.see_martarr_box).setVisibility(View.VISIBLE);
					
					
					// Uses the first dlvTitle entry as the mart address line; a missing array
					// throws, skipping the rest of setup through the outer catch.
					JSONObject martJson = prdDelivery.optJSONArray("dlvTitle").optJSONObject(0);
					SpannableStringBuilder sp = new SpannableStringBuilder(addressLabel + martJson.optString("text"));
					sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, addressLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					((TextView)convertView.findViewById(R.id.my_store_addr)).setText(sp);
					// The question icon is shown only when the entry has helpLinkUrl; the tap
					// listener below is set either way.
					if(martJson.has("helpLinkUrl")) {
						convertView.findViewById(R.id.icon_question).setVisibility(View.VISIBLE);
						
					} else {
						convertView.findViewById(R.id.icon_question).setVisibility(View.GONE);
					}
					
					convertView.findViewById(R.id.icon_question).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							GAOnClickListener.onClick(view);
							
							try {
								final WebViewDialog d = new WebViewDialog(Intro.instance);
								d.construct("지점정보", martJson.optString("helpLinkUrl"), new OnClickListener() {
									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										d.dismiss();
									}
								}, new OnClickListener() {
									@Override
									public void onClick(View v) {
										GAOnClickListener.onClick(v);
										d.dismiss();
									}
								});
								d.show();
								
							} catch(Exception e) {
								Trace.e(e);
							}
						}
					});
				}
				
				// Whichever address branch ran, the popup starts collapsed; it opens only through
				// the toggles or a search response.
				convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
				
			} else if(data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart")) && !Auth.getInstance().isLogin() ) {
				convertView.findViewById(R.id.see_martarr_box).setVisibility(View.GONE);
				convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);

				
				/////// 로그인처리 필요함
				convertView.findViewById(R.id.title_layout1).setVisibility(View.VISIBLE);
				// Same greyed prefix as the logged-in case, followed by a suffix built from char
				// literals.
				SpannableStringBuilder sp = new SpannableStringBuilder(addressLabel + '\uC124'+'\uC815'+' '+'\uD6C4'+' '+'\uC8FC'+'\uBB38'+'\uC774'+' '+'\uAC00'+'\uB2A5'+'\uD569'+'\uB2C8'+'\uB2E4'+'.');
				sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, addressLabel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView)convertView.findViewById(R.id.deliv_address_text1)).setText(sp);
				convertView.findViewById(R.id.title_layout1).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						GAOnClickListener.onClick(v);
			        	try {
			        		// Opens the login screen with the preloaded login URL, started for a
			        		// result with request code 79 from Intro.instance; the clear-top and
			        		// single-top flags reuse an existing instance of the screen.
			        		String url = PreloadData.getInstance().getUrl("login");
			        		Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
			        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        		intent.putExtra("URL", url);
			        		Intro.instance.startActivityForResult(intent, 79);
			        	} catch(Exception e) {
			        		Trace.e(e);
			        	}
					}
				});
			} else {
				// Not a mart product: all mart-specific rows are hidden.
				convertView.findViewById(R.id.see_martarr_box).setVisibility(View.GONE);
				convertView.findViewById(R.id.martpop_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.title_layout1).setVisibility(View.GONE);
			}
			
			
			
		} catch(Exception e) {
			Trace.e("ProductCellPrdDelivery", e);
		}

		return convertView;
	}

	/**
	 * Rebinds a recycled view: reuses the CellHolder set by createListCell, points it at the new
	 * data and position, and restores only the visit-pickup check box.
	 */
	@SuppressLint("NewApi")
	public static void updateListCell(Context context, JSONObject data, Object cellData, View convertView, int position, OnCellClickListener cellClickListener) {
		CellHolder holder = (CellHolder) convertView.getTag();
		// Listeners that read the holder from the view tag at tap time see this new data; those
		// built in createListCell still use the data they captured.
		holder.data = data;
		holder.position = position;
		
		// 방문수령 체크한 경우..
		if("Y".equals(data.optString("IS_BANGMUN"))) {
			// Reflects IS_BANGMUN, which the check box listener writes, so the box matches data
			// after recycling.
			convertView.findViewById(R.id.visit_deliv_check_box).setSelected(true);
		} else {
			convertView.findViewById(R.id.visit_deliv_check_box).setSelected(false);
		}
	}
}
