/*
 * Builds and later refreshes the delivery section of a product detail list from the JSON `data`
 * object and its nested `prdDelivery` object. createListCell inflates the layout and configures
 * several areas: the collapsible help list, the delivery-fee line, the visit-pickup checkbox, the
 * reservation-sale panel, the mart address and store selection, and the bundle banner. It puts a
 * CellHolder on the root view's tag, and click handlers read that tag at click time. Handlers
 * share state through keys written into `data`: SELECTED_ADDR_INDEX, SELECTED_ADDR_INDEX2,
 * SELECTED_MART_STR_NO and IS_BANGMUN. Choices are reported upward through cellClickListener with
 * the holder and integer codes. updateListCell casts the tag that createListCell set, so it must
 * only receive views that createListCell produced.
 */
package com.skplanet.renvadex.global.subfragment.product.cell;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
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

// 상품 상세 > 배송 셀
public class ProductCellPrdDeliveryC {

    // 상품 상세 > 배송관련 > 배송 > 리스트 셀 create
    public static View createListCell(final Context context, final JSONObject data,
                                      Object cellData, final CellCreator.OnCellClickListener cellClickListener) {
        // 1. inflate layout
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with a null parent, so the returned root is detached and the caller decides
        // where to attach it.
        final View convertView = layoutInflater.inflate(R.layout.cell_product_delivery_list, null);

        // 2. holder 만들기
        final CellCreator.CellHolder holder = new CellCreator.CellHolder(convertView, (JSONObject) cellData, 0, 0, 0, 0, 0);
        // The holder starts with cellData, not data, as its data; the cast runs before the try
        // block, so a cellData that is not a JSONObject throws straight to the caller. The tag
        // lets later handlers and updateListCell reach this holder.
        convertView.setTag(holder);
        // The mart detail area starts hidden; every mart branch below also hides or collapses it,
        // so it only opens on a user tap or a store lookup.
        convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
        // Assigned only when the visit-pickup row is shown; otherwise it stays unassigned and
        // unused.
        View.OnClickListener onCheckBoxClick;
        
        // Any exception from here on is caught and logged at the end, and the partly configured
        // view is still returned, so later sections silently keep their inflated defaults.
        try {
        	// Shared by every help icon in the help list. It reads the CellHolder that was tagged
        	// on the tapped icon, whose data is that help item, so helpTitle and helpLinkUrl come
        	// from the item rather than from `data`.
        	final View.OnClickListener onHelpClick = new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
                    GAOnClickListener.onClick(v);
                    try {
                        CellCreator.CellHolder selectedHolder = (CellCreator.CellHolder) v.getTag();
                        String title = selectedHolder.data.optString("helpTitle");
                        // The dialog is built on Intro.instance rather than on the passed context,
                        // so it depends on that static activity reference being set.
                        final WebViewDialog d = new WebViewDialog(Intro.instance);
                        // Both button listeners only dismiss the dialog; neither reports anything
                        // back to the cell listener.
                        d.construct(title, selectedHolder.data.optString("helpLinkUrl"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                GAOnClickListener.onClick(v);
                                d.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                                GAOnClickListener.onClick(v);
                                d.dismiss();
                    }
                });
            
                        d.show();

                    } catch (Exception ex) {
                        // Errors from building or showing the dialog are logged and the tap does
                        // nothing more.
                        Trace.e("ProductCellPrdDelivery", ex);
                    }
        		}
        	};
        	
        	// If prdDelivery is absent, optJSONObject yields null and the next line throws, so the
        	// outer catch skips all remaining setup.
        	JSONObject prdDelivery = data.optJSONObject("prdDelivery");
        	JSONArray dlvHelp = prdDelivery.optJSONArray("dlvHelp");
        	
        	// Becomes true for a mart product whose delivery address is not yet usable; it is read
        	// only in the logged-in mart branch further down.
        	boolean martButAddressNotSetted = false;
        	
        	// Requires martInfo.isMart to be "Y" and settedMartYn not "Y"; a martInfo value that
        	// is not an object makes optJSONObject return null and throws into the outer catch.
        	if (data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart")) && !"Y".equals(prdDelivery.optString("settedMartYn"))) { 
        		// 11마트 상품이고 배송지 설정되지 않음
        		martButAddressNotSetted = true;
        	}
   
        	
        	// Even when the server says the address is set, a matching entry must exist in
        	// dlvAddrList, or the flag is raised anyway.
        	if (!martButAddressNotSetted) {
        		// 기존 주소 선택
        		try {
        			JSONArray dlvAddrList = prdDelivery.optJSONArray("dlvAddrList");

        			// The null check sits in the loop condition, so a missing list runs zero
        			// iterations. Example: three addresses with only the second marked martAddrYn
        			// "Y" store SELECTED_ADDR_INDEX 1 and fill the name and address from it.
        			for (int i = 0 ; dlvAddrList != null && i < dlvAddrList.length() ; i++) {
        				JSONObject addr = dlvAddrList.optJSONObject(i);

        				// Only the first "Y" entry is used, because of the break; a null entry
        				// throws and is caught by the inner catch.
        				if ("Y".equals(addr.optString("martAddrYn"))) {
        					((TextView)convertView.findViewById(R.id.mart_contact_name)).setText(addr.optString("addrNm"));
        					((TextView)convertView.findViewById(R.id.mart_address)).setText(addr.optString("baseAddr") + " " + addr.optString("dtlsAddr"));
        					data.put("SELECTED_ADDR_INDEX", i);
        					break;
        				}
        			}

        			// The check is on the key's presence, so an index left in `data` by an earlier
        			// bind keeps the flag false even when no entry matched this time.
        			if (!data.has("SELECTED_ADDR_INDEX")) {
        				martButAddressNotSetted = true;
        			}
        		} catch (Exception ex) {
        			// An error here is logged without changing the flag, so the cell carries on
        			// with whatever state was reached.
        			Trace.e(ex);
        		}
        	}


        	// 접기/펼치기
        	convertView.findViewById(R.id.title_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The title row's selected state records whether the detail is expanded.
                        // Toggling it first and then picking VISIBLE or GONE keeps the two in
                        // step, and MorphAnimation animates the change.
                        GAOnClickListener.onClick(view);
                        try {
                            view.setSelected(!view.isSelected());
                            if (view.isSelected()) {
                                convertView.findViewById(R.id.detail_layout).setVisibility(View.VISIBLE);
                            } else {
                                convertView.findViewById(R.id.detail_layout).setVisibility(View.GONE);
                            }
                            MorphAnimation.morph(convertView.findViewById(R.id.detail_layout), MorphAnimation.VERTICAL, 200);
                        } catch (Exception ex) {
                            // A failure during the toggle is logged; the selected state may
                            // already have flipped.
                            Trace.e("ProductCellPrdDelivery", ex);
                        }
                    }
                });
        	// 처음에는 접혀있음
        	convertView.findViewById(R.id.detail_layout).setVisibility(View.GONE);

        	// 배송 안내 항목 추가
        	if(dlvHelp != null && dlvHelp.length() > 0){
	        	((LinearLayout)convertView.findViewById(R.id.delivery_jjim_layout)).removeAllViews();
	        	
	        	// The array is fetched again by key on each pass and is the same one checked as
	        	// dlvHelp. The index i stays the array index even when items are skipped, so each
	        	// holder's position matches the item's place in dlvHelp.
	        	for(int i=0; i<prdDelivery.optJSONArray("dlvHelp").length(); i++) {
	                JSONObject item = prdDelivery.optJSONArray("dlvHelp").optJSONObject(i);
	
	                // Items whose text is empty or missing add no row at all; a null item throws
	                // into the outer catch.
	                if(!"".equals(item.optString("text"))){
	                    View itemLayout = layoutInflater.inflate(R.layout.cell_product_delivery_list_jjim_item, null);
	                    ((TextView)itemLayout.findViewById(R.id.detail_text)).setText(item.optString("text"));
	                    // The help icon appears only when helpLinkUrl is present and non-empty;
	                    // otherwise it is hidden and gets no listener.
	                    if(item.has("helpLinkUrl") && !"".equals(item.optString("helpLinkUrl"))){
	                    	// Each icon gets its own holder that wraps this help item, which
	                    	// onHelpClick reads back from the tag.
	                    	itemLayout.findViewById(R.id.calView).setTag(new CellCreator.CellHolder(convertView, item, i, 0, 0, 0, 0));
	                    	itemLayout.findViewById(R.id.calView).setOnClickListener(onHelpClick);
	                    	itemLayout.findViewById(R.id.calView).setVisibility(View.VISIBLE);
	                    	// The help title doubles as the icon's accessibility description.
	                    	itemLayout.findViewById(R.id.calView).setContentDescription(item.optString("helpTitle"));
	                    } else {
	                    	itemLayout.findViewById(R.id.calView).setVisibility(View.GONE);
	                    }
	                    ((LinearLayout)convertView.findViewById(R.id.delivery_jjim_layout)).addView(itemLayout);
	                }
	            }
        	}
        	
        	// 배송비 문구
        	try{
            	// Combines up to three optional server strings into one line and greys the fixed
            	// prefix and the trailing sub text.
            	TextView deliveryTextTV = (TextView)convertView.findViewById(R.id.delivery_text); 
            	String textPrefix = "배송비 ";
            	String abrd = prdDelivery.optString("abrdText");
            	// Each non-empty part gains one trailing space, so empty parts add nothing and
            	// leave no double spaces.
            	if(StringUtils.isNotEmpty(abrd))
            		abrd += " ";
            	String dlv = prdDelivery.optString("dlvText");
            	if(StringUtils.isNotEmpty(dlv))
            		dlv += " ";
            	String sub = prdDelivery.optString("subText");
            	if(StringUtils.isNotEmpty(sub))
            		sub += " ";
            	
                // Example: abrdText "", dlvText "무료" and subText "(조건)" give "배송비 무료 (조건) ", 13
                // characters long.
                String deliveryText = textPrefix+abrd+dlv+sub;
            	SpannableStringBuilder spd  = new SpannableStringBuilder(deliveryText);
            	// Greys characters 0 to 4, which is exactly the "배송비 " prefix.
            	spd.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, textPrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            	// Greys the last sub.length() characters, the sub text plus its space; in the
            	// example that is 7 to 13. With an empty sub the range is zero-length.
            	spd.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), deliveryText.length() - sub.length(), deliveryText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            	deliveryTextTV.setText(spd);
    		}catch(Exception ex){
    			// A failure here only leaves the fee line at its layout default; the rest of the
    			// cell still builds.
    			Trace.e("ProductCellPrdDelivery", ex);
    		}

        	
        	// 방문수령 지점 문구
            String martAddress = "배송지 ";
        	// The visit-pickup row is shown only when dispVisitDlvYn is exactly "Y".
        	boolean isShowBangmun = "Y".equals(prdDelivery.optString("dispVisitDlvYn"));
        	if(isShowBangmun){
        		convertView.findViewById(R.id.banmun_layout).setVisibility(View.VISIBLE);
        		// Selected state is the checkbox value. Each tap flips it, records "Y" or "N"
        		// under IS_BANGMUN in `data` so updateListCell can restore it, and notifies the
        		// listener with code 30 and 101 when checking or 102 when unchecking.
        		onCheckBoxClick = new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        	            GAOnClickListener.onClick(v);
        				try {
        					if(v.isSelected()){
        						v.setSelected(false);        						
        						data.put("IS_BANGMUN", "N");
        						// A null cellClickListener throws here after IS_BANGMUN is already
        						// written; the catch logs it.
        						cellClickListener.onClick(holder, 30, 102);
        					} else {
        						v.setSelected(true);
        						data.put("IS_BANGMUN", "Y");
        						cellClickListener.onClick(holder, 30, 101);
        					}
        				} catch (Exception ex) {
        					Trace.e("ProductCellPrdDelivery", ex);
        				}
        			}
        		};
                convertView.findViewById(R.id.banmun_check).setOnClickListener(onCheckBoxClick);
                
                TouchEffectTextView bangmunLinkBtn = (TouchEffectTextView) convertView.findViewById(R.id.banmun_link);
                // OR-ing the underline flag keeps whatever paint flags the view already had.
                bangmunLinkBtn.setPaintFlags(bangmunLinkBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                convertView.findViewById(R.id.banmun_link).setOnClickListener(new View.OnClickListener() {
                                                                                  @Override
                                                                                  public void onClick(View v) {
                                                                                      GAOnClickListener.onClick(v);
                                                                                      try {
                                                                                          // The {{prdNo}} placeholder in visitDlvLinkUrl is
                                                                                          // replaced with this product's prdNo before the URL
                                                                                          // is opened.
                                                                                          String url = prdDelivery.optString("visitDlvLinkUrl");
                                                                                          url = url.replace("{{prdNo}}", data.optString("prdNo"));

                                                                                          String templateUrl = "app://popupBrowser/open/";
                                                                                          String jsonString = "{\"url\":\"" + url + "\",\"title\":\"위치 보기\",\"showTitle\":true,\"controls\":\"\"}";
                                                                                          templateUrl = templateUrl + jsonString;
                                                                                          HBComponentManager.getInstance().loadUrl(templateUrl);
                                                                                      } catch (Exception ex) {
                                                                                          Trace.e("ProductCellPrdDelivery", ex);
                                                                                      }
                                                                                  }
                                                                              }
                );
        	} else {
        		// Without visit pickup the row is hidden and onCheckBoxClick is never created.
        		convertView.findViewById(R.id.banmun_layout).setVisibility(View.GONE);
        	}

            // When there are neither help items nor a pickup row, the detail area has nothing to
            // show, so the arrow is hidden and the title stops responding.
            if((dlvHelp == null || dlvHelp.length() == 0) && !isShowBangmun){
            	convertView.findViewById(R.id.title_right_down).setVisibility(View.GONE);	
            	// setClickable(false) must come after this, because setting an OnClickListener on
            	// an Android View, even a null one, makes the view clickable again.
            	convertView.findViewById(R.id.title_layout).setOnClickListener(null);
            	convertView.findViewById(R.id.title_layout).setClickable(false);
            }
            
            // 배송비 > 예약판매
            String reserveSellText = "예약판매 ";
            // optString returns an empty string for missing keys, so the length checks below treat
            // absent dates as not set.
            String reserveSellDate = prdDelivery.optString("planSelDy");
            String releaseDate = prdDelivery.optString("wrhsPlnDy");

            final View title_reserve_layout = convertView.findViewById(R.id.title_reserve_layout);
            final View contents_scroll = convertView.findViewById(R.id.contents_scroll);
            // The reservation details always start collapsed, whether or not the panel is shown.
            contents_scroll.setVisibility(View.GONE);
            // Example: planSelDy "X" shows "예약판매 예약기간 X" with the first 5 characters, "예약판매 ",
            // greyed.
            if(reserveSellDate.length() > 0) {
                title_reserve_layout.setVisibility(View.VISIBLE);
                String reserveDate = reserveSellText+"예약기간 "+reserveSellDate;
                SpannableStringBuilder spr  = new SpannableStringBuilder(reserveDate);
                spr.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, reserveSellText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
                TextView reserveText = (TextView)title_reserve_layout.findViewById(R.id.title_reserve_text);
                reserveText.setText(spr);
                // Same selected-state toggle pattern as the main title, but this handler does not
                // call GAOnClickListener.
                title_reserve_layout.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View view) {
                                                                try {
                                                                    if(!view.isSelected()){
                                                                        view.setSelected(true);
                                                                        contents_scroll.setVisibility(View.VISIBLE);
                                                                    }else{
                                                                        view.setSelected(false);
                                                                        contents_scroll.setVisibility(View.GONE);
                                                                    }
                                                                    MorphAnimation.morph(contents_scroll, MorphAnimation.VERTICAL, 200);
                                                                } catch (Exception ex) {
                                                                    Trace.e("ProductCellPrdDelivery", ex);
                                                                }
                                                            }
                                                        }
                );
            } else {
                title_reserve_layout.setVisibility(View.GONE);
            }

            // Without wrhsPlnDy the release text keeps its layout default instead of being
            // cleared.
            if(releaseDate.length() > 0) {
                TextView releaseText = (TextView)convertView.findViewById(R.id.release_text);
                releaseText.setText("입고예정일 "+releaseDate);
            }

        	// PROCESS 마트배송
        	convertView.findViewById(R.id.mart_layout).setVisibility(View.GONE);
        	
            // Three mutually exclusive cases follow: a mart product with a logged-in user, a mart
            // product with no login, and every other product.
            if (       data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart"))
            		&& Auth.getInstance().isLogin()) { // 11마트 상품이면서 로그인 상태
            	
            	// 마트 상품 접기/펼치기
            	convertView.findViewById(R.id.mart_title_layout).setSelected(false);
            	// Tapping the mart title toggles its selected state and swaps the plus and minus
            	// icons to match the detail area.
            	convertView.findViewById(R.id.mart_title_layout).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
                        try {
                GAOnClickListener.onClick(v);
                            if (v.isSelected()) {
                v.setSelected(false);
                ((ImageView)convertView.findViewById(R.id.mart_title_right_down)).setImageResource(R.drawable.ic_title_plus);
                convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
                            } else {
                v.setSelected(true);
                ((ImageView)convertView.findViewById(R.id.mart_title_right_down)).setImageResource(R.drawable.ic_title_minus);
                convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.VISIBLE);
                            }
                            MorphAnimation.morph(convertView.findViewById(R.id.mart_detail_layout), MorphAnimation.VERTICAL, 200);
                        } catch (Exception ex) {
                            Trace.e("ProductCellPrdDelivery", ex);
                        }
            		}
            	});
            	
            	// Captured as final so the address spinner handler further down can read the same
            	// list later.
            	final JSONArray dlvAddrList = prdDelivery.optJSONArray("dlvAddrList");
            	// The holder is read from convertView's tag at tap time, so after updateListCell
            	// the listener gets the refreshed data and position; the codes are 30 and 0.
            	convertView.findViewById(R.id.mart_tip_layout).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
                GAOnClickListener.onClick(v);
        				CellCreator.CellHolder selectedHolder = (CellCreator.CellHolder) convertView.getTag();
        				cellClickListener.onClick(selectedHolder, 30, 0);
        			}
        		});
            	// Closing the tip hides the whole mart area and resets the title to collapsed, so
            	// the plus icon and hidden detail agree when the area is shown again.
            	convertView.findViewById(R.id.mart_tip_close).setOnClickListener(new View.OnClickListener() {
            		@Override
            		public void onClick(View v) {
            			try {
                GAOnClickListener.onClick(v);
		        			convertView.findViewById(R.id.mart_title_layout).setSelected(false);
		        			((ImageView)convertView.findViewById(R.id.mart_title_right_down)).setImageResource(R.drawable.ic_title_plus);
		        			convertView.findViewById(R.id.mart_layout).setVisibility(View.GONE);
		        			convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
		        			MorphAnimation.morph(convertView.findViewById(R.id.mart_detail_layout), MorphAnimation.VERTICAL, 200);
            			} catch(Exception ex) {
            				Trace.e("ProductCellPrdDelivery", ex);
            			}
            		}
            	});
            	
            	// Looks up which stores can serve the currently selected address and fills the
            	// store area once the asynchronous response arrives.
            	convertView.findViewById(R.id.mart_change_address).setOnClickListener(new View.OnClickListener() { // 배송지 변경
        			@Override
        			public void onClick(View v) {
                GAOnClickListener.onClick(v);
        				try {
		        			// The previous address index is copied aside first; optInt returns 0
		        			// when no index was ever stored.
		        			data.put("SELECTED_ADDR_INDEX2", data.optInt("SELECTED_ADDR_INDEX")); // 선택했던 배송지를 저장해둠.
		        					String URL = "https://m.store.example/MW/Product/Detail/martDeliveryStoreSearchAjax.tmall?";
		        					
		        					// If ProductFragment.getSelectedDeliveryAddr yields null, the
		        					// next line throws and the catch below logs it before any
		        					// request is sent.
		        					JSONObject selected_addr = ProductFragment.getSelectedDeliveryAddr(data); // 현재 선택되어있는 배송 주소
		    						// The base URL already ends in "?", so the query starts
		    						// "?&addrSeq=..."; martNo comes from martInfo and multiMartYn
		    						// is always "N".
		    						URL += "&addrSeq="+selected_addr.optString("addrSeq");
		    						URL += "&martNo="+data.optJSONObject("martInfo").optString("martNo");
		    						URL += "&multiMartYn="+"N";
		    						
		    						// Volley calls these listeners on the main thread, so the
		    						// response handler can change views directly.
		    						StringRequestWithCookie sr = new StringRequestWithCookie(context, URL, "UTF-8",
		    				                new Response.Listener<String>() {
		    				                    @Override
		    				                    public void onResponse(String response) {
                                        try {
                                            // A response without mdaList makes the length call
                                            // throw; the catch logs it and mart_layout is not
                                            // shown.
                                            JSONArray mdaList = new JSONObject(response).optJSONArray("mdaList");

                                            // No store counts when the list is empty or the first
                                            // entry has no strNm or an empty one. The no-store
                                            // message is shown and both the order button and the
                                            // spinner are hidden, so no order can be placed from
                                            // here.
                                            if (mdaList.length() == 0 || !mdaList.optJSONObject(0).has("strNm") || "".equals(mdaList.optJSONObject(0).optString("strNm"))) {
                                                // 지점이 없음
                                                ((TextView)convertView.findViewById(R.id.mart_pickup_msg2)).setText("해당 배송지 주소로 이용 가능한 지점이 없습니다. 배송지를 설정 후 주문이 가능합니다.");
                                                convertView.findViewById(R.id.mart_ok).setVisibility(View.GONE);
                                                convertView.findViewById(R.id.mart_pickup_msg2).setVisibility(View.VISIBLE);
                                                convertView.findViewById(R.id.mart_pickup_spinner).setVisibility(View.GONE);
                                            } else {
                                                // With exactly one store, a plain message replaces
                                                // the spinner and that store's strNo is stored for
                                                // ordering.
                                                if (mdaList.length() == 1) {
                                                    JSONObject item = mdaList.optJSONObject(0);
                                                    ((TextView)convertView.findViewById(R.id.mart_pickup_msg2)).setText(item.optString("martNm") + " " + item.optString("strNm") + "에서 배송됩니다."); // 1개
                                                    convertView.findViewById(R.id.mart_ok).setVisibility(View.VISIBLE);
                                                    convertView.findViewById(R.id.mart_pickup_msg2).setVisibility(View.VISIBLE);
                                                    convertView.findViewById(R.id.mart_pickup_spinner).setVisibility(View.GONE);
                                                    data.put("SELECTED_MART_STR_NO", item.optString("strNo")); // 1개의 경우는 strNo를 바로 저장해둔다
                                                } else {
                                                    // In the several-stores case SELECTED_MART_STR_NO is
                                                    // set to the first store shown in the spinner until
                                                    // another item is picked.
                                                    JSONObject item = mdaList.optJSONObject(0);
                                                    // With several stores the first is preselected and
                                                    // stored, and the spinner text shows it until the
                                                    // user picks another.
                                                    data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
                                                    convertView.findViewById(R.id.mart_ok).setVisibility(View.VISIBLE);
                                                    convertView.findViewById(R.id.mart_pickup_msg2).setVisibility(View.GONE);
                                                    ((TextView)convertView.findViewById(R.id.mart_pickup_spinner)).setText(item.optString("martNm") + " " + item.optString("strNm") + "에서 배송됩니다."); // 2개 이상일경우 최초 선택되어있는것으로 노출함
                                                    convertView.findViewById(R.id.mart_pickup_spinner).setVisibility(View.VISIBLE);

                                                    // spinner 만듬
                                                    convertView.findViewById(R.id.mart_pickup_spinner).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(final View v) {
                                                            // Each tap builds a new popup dialog and new rows
                                                            // from mdaList, so the popup always reflects the
                                                            // latest stored selection.
                                                            GAOnClickListener.onClick(v);
                                                        try {
					        						final CellPopupDialog d = new CellPopupDialog(Intro.instance, R.layout.cell_search_sorting_popup_mart_store);

					        						// Window coordinates of the tapped spinner position
					        						// the popup; the status bar height is subtracted
					        						// when the dialog is constructed.
					        						int[] xy = new int[2];
					        						v.getLocationInWindow(xy);

					        						// The second lookup uses the same id, and
					        						// findViewById matches the view itself, so it
					        						// returns the same container.
					        						LinearLayout sorting_popup_item_container = (LinearLayout)d.findViewById(R.id.sorting_popup_item_container).findViewById(R.id.sorting_popup_item_container);
					        						JSONArray list = mdaList;

					        						// Stays null only when no store was ever stored, and
					        						// then the first row is highlighted.
					        						String selectedItemValue = null;
					        						if(data.has("SELECTED_MART_STR_NO"))
					        							selectedItemValue = data.optString("SELECTED_MART_STR_NO");    // 현재 선택되어있는 strNo를 구함

					        						for(int i=0; i<list.length(); i++) {

					        							final JSONObject item = list.optJSONObject(i);
					        							View cell_search_sorting_popup_item = LayoutInflater.from(context).inflate(R.layout.cell_search_sorting_popup_item, null, true);

					        							sorting_popup_item_container.addView(cell_search_sorting_popup_item, new ViewGroup.LayoutParams(
					        									ViewGroup.LayoutParams.MATCH_PARENT,
					        									ViewGroup.LayoutParams.WRAP_CONTENT));

					        							((TextView)cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text)).setText(item.optString("martNm") + " " + item.optString("strNm") + "에서 배송됩니다.");
					        							// Highlights the row whose strNo matches the stored
					        							// one and copies its name into the popup title.
					        							// Example: stores s1 and s2 with s2 stored highlight
					        							// the second row; with nothing stored, the first row
					        							// is highlighted and s1 is stored.
					        							if((selectedItemValue == null && i == 0) || item.optString("strNo").equals(selectedItemValue)) {
					        								((TextView)d.findViewById(R.id.sorting_popup_title)).setText(item.optString("martNm") + " " + item.optString("strNm") + "에서 배송됩니다.");
					        								cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text).setSelected(true);
					        								data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
					        							}

					        							cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text).setOnClickListener(new View.OnClickListener() {
					        								@Override
					        								public void onClick(View v) {
                                                    GAOnClickListener.onClick(v);
                                                    try {
                                                        // Picking a row stores its strNo, updates the
                                                        // spinner text and closes the popup; the listener is
                                                        // not notified until the order button is tapped.
                                                        data.put("SELECTED_MART_STR_NO", item.optString("strNo"));
                                                        ((TextView)convertView.findViewById(R.id.mart_pickup_spinner)).setText(item.optString("martNm") + " " + item.optString("strNm") + "에서 배송됩니다.");
					        									d.dismiss();
                                                    } catch (Exception ex) {
                                                        Trace.e("ProductCellPrdDelivery", ex);
                                                    }
					        								}
					        							});
					        						}

                                            // The x and y come from getLocationInWindow above,
                                            // with y reduced by the status bar height.
                                            d.construct(xy[0], xy[1] - FlexScreen.getInstance().getStatusBarHeight());
					        						d.show();
                                                        } catch (Exception ex) {
                                                            Trace.e("ProductCellPrdDelivery", ex);
                                                        }
                                                        }
					        					});
                						}
                                            }

                						// Runs after every branch above, including the no-store
                						// case, so the mart area becomes visible once a response
                						// is parsed.
                						convertView.findViewById(R.id.mart_layout).setVisibility(View.VISIBLE);
                						MorphAnimation.morph(convertView.findViewById(R.id.mart_detail_layout), MorphAnimation.VERTICAL, 200);
                                    } catch (Exception ex) {
                                        Trace.e("ProductCellPrdDelivery", ex);
                                    }
		    				                	}
		    				                },
		    				                new Response.ErrorListener() {
					    				        // Network errors are ignored: the screen stays as it
					    				        // was and SELECTED_ADDR_INDEX2 keeps the saved
					    				        // index.
					    				        @Override
					    				        public void onErrorResponse(VolleyError error) {
					    				        }
			    				            }
		    				        );
		    						// Queuing returns at once; the response handler above runs
		    						// later and changes convertView asynchronously.
		    						VolleyInstance.getInstance().getRequestQueue().add(sr);
        				} catch (Exception ex) {
        					Trace.e("ProductCellPrdDelivery", ex);
        				}
        			}
        		});
            	
            	// 해당 배송지로 주문
            	convertView.findViewById(R.id.mart_ok).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
                GAOnClickListener.onClick(v);
                        try {
        				// Ordering reports the tagged holder with codes 30 and 1; the chosen store
        				// and address are expected to be read from the holder's data.
        				CellCreator.CellHolder selectedHolder = (CellCreator.CellHolder) convertView.getTag();
        				cellClickListener.onClick(selectedHolder, 30, 1);
                        } catch (Exception ex) {
                            Trace.e("ProductCellPrdDelivery", ex);
                        }
        			}
        		});
            	
            	// 마트 배송지 선택
            	if(dlvAddrList != null && dlvAddrList.length() > 0) {
	            	// Same first-match search as at the start of this method, so
	            	// SELECTED_ADDR_INDEX is rewritten when a "Y" entry exists and left alone
	            	// otherwise.
	            	for(int i=0; i<dlvAddrList.length(); i++) {
	            		JSONObject item = dlvAddrList.optJSONObject(i);
	            	
	            		if("Y".equals(item.optString("martAddrYn"))) {
	            			((TextView)convertView.findViewById(R.id.mart_contact_name)).setText(item.optString("addrNm"));
	            			((TextView)convertView.findViewById(R.id.mart_address)).setText(item.optString("baseAddr") + " " + item.optString("dtlsAddr"));
	            			data.put("SELECTED_ADDR_INDEX", i); // 현재 선택한 주소의 인덱스를 별도로 저장
	            			break;
	            		}
	            	}
            	
	            	// 배송지가 1개 뿐이어도 스피너로 보여준다.
	    			convertView.findViewById(R.id.mart_contact_spinner_btn).setOnClickListener(new View.OnClickListener() { 
		        			@Override
		        			public void onClick(final View v) {
                GAOnClickListener.onClick(v);
        				try {
		        					// The popup lists every address, even when there is only one.
		        					final CellPopupDialog d = new CellPopupDialog(Intro.instance, R.layout.cell_search_sorting_popup_with_title);
		        					
		        					int[] xy = new int[2];
		        					v.getLocationInWindow(xy);
		        					
		        					// The popup is made as wide as the button that opened it.
		        					d.findViewById(R.id.sorting_popup_layout).getLayoutParams().width = v.getWidth();
		        					
		        					LinearLayout sorting_popup_item_container = (LinearLayout)d.findViewById(R.id.sorting_popup_item_container).findViewById(R.id.sorting_popup_item_container);

		        					JSONArray list = dlvAddrList;
		        					
		        					((TextView)d.findViewById(R.id.sorting_popup_title)).setText("배송지 목록");
		        						        					
		        					for(int i=0; i<list.length(); i++) {
		        					
		        						final JSONObject item = list.optJSONObject(i);
		        						final int index = i; // 선택된 것이 몇번째 인덱스인지 저장
	            						View cell_search_sorting_popup_item = LayoutInflater.from(context).inflate(R.layout.cell_search_sorting_popup_item, null, true);
	            						
		        						sorting_popup_item_container.addView(cell_search_sorting_popup_item, new ViewGroup.LayoutParams(
		        			                     ViewGroup.LayoutParams.MATCH_PARENT,
		        			                     ViewGroup.LayoutParams.WRAP_CONTENT));
		        						
	    			        			((TextView)cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text)).setText(item.optString("addrNm"));
	    			        			// optInt falls back to 0, so the first address is
	    			        			// highlighted when no index is stored.
	    			        			if(data.optInt("SELECTED_ADDR_INDEX") == index) {
	    			        				((TextView)d.findViewById(R.id.sorting_popup_title)).setText(item.optString("addrNm"));
	    			        				cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text).setSelected(true);
	    			        			}
	    			        			
	    			        			cell_search_sorting_popup_item.findViewById(R.id.cell_search_sorting_popup_item_text).setOnClickListener(new View.OnClickListener() {
				        					@Override
				        					public void onClick(View v) {
                                        GAOnClickListener.onClick(v);
                                        try {
                                            // Picking an address updates the stored index and the
                                            // shown name and address; the store list is refreshed
                                            // only through the change-address action.
                                            data.put("SELECTED_ADDR_INDEX", index);
                                            ((TextView)convertView.findViewById(R.id.mart_contact_name)).setText(item.optString("addrNm"));
                                            ((TextView)convertView.findViewById(R.id.mart_address)).setText(item.optString("baseAddr") + " " + item.optString("dtlsAddr"));
					        							d.dismiss();				        						
                                        } catch (Exception ex) {
                                            Trace.e("ProductCellPrdDelivery", ex);
                                        }
				        					}
				        				});
	    			        			
		        					}	
		        					
                                // Positioned like the store popup, at the button's window location
                                // less the status bar height.
                                d.construct(xy[0], xy[1] - FlexScreen.getInstance().getStatusBarHeight());
		        					d.show();
                            } catch (Exception ex) {
                                Trace.e("ProductCellPrdDelivery", ex);
                            }
		        				
		        			}
                    });
            	}
            	
            	// 배송지 미설정
            	if(martButAddressNotSetted) {
	            	// Builds the same greyed "배송지 " prompt used in the logged-out branch.
	            	String martAddressMsg = martAddress + "설정 후 주문이 가능합니다.";
	
	            	SpannableStringBuilder spm  = new SpannableStringBuilder(martAddressMsg);
	            	// Greys the first 4 characters, the length of "배송지 ".
	            	spm.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, martAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	            	((TextView)convertView.findViewById(R.id.mart_address_msg)).setText(spm);
	            	
	            	// The message row stands in for the hidden title. Its selected state drives
	            	// expansion, and the title's selected state and icon are kept in step so the
	            	// mart detail opens and closes consistently.
	            	convertView.findViewById(R.id.mart_address_msg_layout).setOnClickListener(new View.OnClickListener() {
	        			@Override
	        			public void onClick(View v) {
                    GAOnClickListener.onClick(v);
	                            try {
	        					v.setSelected(!v.isSelected());
	        					
	        					if(v.isSelected()) {
	        						convertView.findViewById(R.id.mart_title_layout).setSelected(true);
	        						((ImageView)convertView.findViewById(R.id.mart_title_right_down)).setImageResource(R.drawable.ic_title_minus);
	        						convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.VISIBLE);
	        					} else {
	        						convertView.findViewById(R.id.mart_title_layout).setSelected(false);
	        						((ImageView)convertView.findViewById(R.id.mart_title_right_down)).setImageResource(R.drawable.ic_title_plus);
	        						convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
	        					}
	        					
	        					MorphAnimation.morph(convertView.findViewById(R.id.mart_detail_layout), MorphAnimation.VERTICAL, 200);
	                            } catch (Exception ex) {
	                                Trace.e("ProductCellPrdDelivery", ex);
	                            }
	        			}
	        		});
	            	// The title is hidden because the message row acts as the toggle when no
	            	// address is set.
	            	convertView.findViewById(R.id.mart_title_layout).setVisibility(View.GONE);
	            	} else {
	            	// With an address set, the message row is hidden and the title becomes the
	            	// toggle.
	            	convertView.findViewById(R.id.mart_address_msg_layout).setVisibility(View.GONE);
	            	convertView.findViewById(R.id.mart_title_layout).setVisibility(View.VISIBLE);
	                            // 배송지 메세지... 배송 형태....
	        			final JSONObject dlvTitle = prdDelivery.optJSONArray("dlvTitle").optJSONObject(0);
	        			// The line above takes element 0 of dlvTitle; if that array is missing or
	        			// empty it throws into the outer catch, and the bundle banner below is
	        			// never configured.
	        			String dlvTitleText = martAddress + dlvTitle.optString("text");
	            	
	        			SpannableStringBuilder spmt  = new SpannableStringBuilder(dlvTitleText);
	        			spmt.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, martAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
	        			((TextView)convertView.findViewById(R.id.mart_title_text)).setText(spmt);
	            	
	        			// Visibility depends only on the key's presence, even with an empty value;
	        			// the listener below is attached in both cases.
	        			if ( dlvTitle.has("helpLinkUrl") ) {
	        				convertView.findViewById(R.id.mart_shipping_help).setVisibility(View.VISIBLE);
	        			} else {
	        				convertView.findViewById(R.id.mart_shipping_help).setVisibility(View.GONE);
	        			}
	        			convertView.findViewById(R.id.mart_shipping_help).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GAOnClickListener.onClick(view);
	        					    try {
	        						    // PROCESS 마트 지점 정보 보기 (HELP LINK INTENT)
                            final WebViewDialog d = new WebViewDialog(Intro.instance);
	        						    // The dialog is titled "지점정보" and loads the dlvTitle help
	        						    // URL; both buttons only dismiss it.
	        						    d.construct("지점정보", dlvTitle.optString("helpLinkUrl"), new View.OnClickListener() {
	        							    @Override
	        							    public void onClick(View v) {
                                    GAOnClickListener.onClick(v);
	        								    d.dismiss();
	        							    }
	        						    }, new View.OnClickListener() {
	        							    @Override
	        							    public void onClick(View v) {
                                    GAOnClickListener.onClick(v);
	        								    d.dismiss();
	        							    }
	        						    });
	        						    d.show();
	        					    } catch (Exception ex) {
	        						    Trace.e(ex);
	        					    }
                        }
	        				});
            	}

            	// Whatever the address state, the mart detail ends up collapsed after setup.
            	convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
            	
            } else if ( data.has("martInfo") && "Y".equals(data.optJSONObject("martInfo").optString("isMart")) && !Auth.getInstance().isLogin() ) {        
            	// 11마트 상품이면서 비로그인 상태: 로그인 화면으로 이동
            	convertView.findViewById(R.id.mart_title_layout).setVisibility(View.GONE);
            	convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
            	convertView.findViewById(R.id.mart_address_msg_layout).setVisibility(View.VISIBLE);
            	
            	String martAddressMsg = martAddress + "설정 후 주문이 가능합니다.";
            	SpannableStringBuilder spm  = new SpannableStringBuilder(martAddressMsg);
            	spm.setSpan( new ForegroundColorSpan(Color.parseColor("#999999")), 0, martAddress.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            	
            	((TextView)convertView.findViewById(R.id.mart_address_msg)).setText(spm);
            	
            	convertView.findViewById(R.id.mart_address_msg_layout).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
                GAOnClickListener.onClick(v);
        				try{
	        				// The login page URL comes from PreloadData under the key "login" and
	        				// is passed to the activity as the URL extra.
	        				String loginUrl = PreloadData.getInstance().getUrl("login");
	        				Intent nextAct = new Intent(Intro.instance, AppLoginActivity.class);
	        				// SINGLE_TOP with CLEAR_TOP reuses an existing login activity on the
	        				// stack and clears anything above it rather than stacking a new one.
	        				nextAct.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        				nextAct.putExtra("URL", loginUrl);
	        				// The result is delivered to Intro.instance's onActivityResult with
	        				// request code 79.
	        				Intro.instance.startActivityForResult(nextAct, 79);
        				}catch(Exception ex){
        					Trace.e(ex);
        				}
        			}
                });
            } else {
            	// 11마트 아닌 상품
            	convertView.findViewById(R.id.mart_title_layout).setVisibility(View.GONE);
            	// For products that are not mart products, the whole mart area stays hidden.
            	convertView.findViewById(R.id.mart_detail_layout).setVisibility(View.GONE);
            	convertView.findViewById(R.id.mart_address_msg_layout).setVisibility(View.GONE);
            }

            // 묶음배송 더보기 배너
        	if(data.optString("bundleDlvMoreUrl").length() > 0) {
        		convertView.findViewById(R.id.mainbanner).setVisibility(View.VISIBLE);
        		convertView.findViewById(R.id.mainbanner_img).setVisibility(View.VISIBLE);
        		convertView.findViewById(R.id.mainbanner_divider).setVisibility(View.VISIBLE);
        		convertView.findViewById(R.id.mainbanner).setOnClickListener(new View.OnClickListener() {
        			@Override
        			public void onClick(View v) {
        				try{
                            GAOnClickListener.onClick(v);
		        			// The stored URL is handed unchanged to HBComponentManager.
		        			HBComponentManager.getInstance().loadUrl(data.optString("bundleDlvMoreUrl"));
        				}catch(Exception ex){
        					Trace.e(ex);
        				}
        			}
        		});
        	} else {
        		convertView.findViewById(R.id.mainbanner).setVisibility(View.GONE);
        		convertView.findViewById(R.id.mainbanner_img).setVisibility(View.GONE);
        		convertView.findViewById(R.id.mainbanner_divider).setVisibility(View.GONE);
        	}
        	
        } catch(Exception ex) {
            // Catches anything that escaped the section-level handlers, including missing
            // prdDelivery or dlvTitle.
            Trace.e("ProductCellPrdDelivery", ex);
        }

        // Always returned, even when setup stopped partway, so the list never receives a null
        // view.
        return convertView;
    }
    /**
     * Rebinds a recycled view: the tag holder gets the new data and position, and only the
     * visit-pickup checkbox is synced from IS_BANGMUN. The listeners created in createListCell
     * still hold the data object passed at creation.
     */
    @SuppressLint("NewApi")
	public static void updateListCell(final Context context, final JSONObject data,
                                      Object cellData, View convertView, int position, final CellCreator.OnCellClickListener cellClickListener) {
        // Works only for views built by createListCell, which put the CellHolder on the tag.
        final CellCreator.CellHolder holder = (CellCreator.CellHolder) convertView.getTag();
        // From here the holder carries `data` itself rather than the cellData used at creation, so
        // tap handlers that read the tag see the full object.
        holder.data = data;
        holder.position = position;

        // Anything other than "Y", including a missing key, leaves the checkbox unselected.
        if("Y".equals(data.optString("IS_BANGMUN")))
    		convertView.findViewById(R.id.banmun_check).setSelected(true);
        else
    		convertView.findViewById(R.id.banmun_check).setSelected(false);
    }
}
