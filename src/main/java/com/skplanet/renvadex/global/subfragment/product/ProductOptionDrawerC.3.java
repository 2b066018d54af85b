package com.skplanet.renvadex.global.subfragment.product;
import android.content.Intent;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.data.PreloadData;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapterC;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import java.net.URLEncoder;
import org.json.JSONObject;
import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ProductOptionDrawerC extends ProductOptionDrawer {
    
	View  drawer_root;
	View  drawer_handle;
	View drawer_handle_icon;
	
	int closedHeight;
	
	View price_layer;
	
	ListView optionList;
	ListView optionPopupList;
	
	ProductOptionAdapterC optionListAdapter = null;
	ProductOptionSelectAdapterC optionSelectListAdapter = null;
	
	View bottomRoot;

	int bottomHeight;
	int handleIconHeight;
	int minHeight;
	int cutlineHeight;
	float MAX_HEIGHT_RATE = 0.95f;
	int   maxHeight;
	
	
	GestureDetector mGestureDetector;
	
	String prdNo;
	
	boolean drawer_handle_icon_touching = false;
	
	JSONObject data;
	
	int status = 0;

	View.OnClickListener onClickBtnRightBg2 = null;

	boolean initialized = false;
	boolean show11PayToopTip = true;
	
    public void initIfNotYet(){
    	
    	// The flag is set before inflating, so every call after the first does nothing.
    	if(!initialized){

    		
    		initialized = true;
        	
    		LayoutInflater.from(getContext()).inflate(R.layout.v2_product_options, this);
    		
    		drawer_root = (View)findViewById(R.id.drawer_root);
    		drawer_handle = (View)findViewById(R.id.drawer_handle);
    		
    		drawer_handle_icon = (View)findViewById(R.id.drawer_handle_icon);
    		// The icon starts invisible, so both touch listeners below do nothing until it is made
    		// visible.
    		drawer_handle_icon.setVisibility(View.INVISIBLE);
    		
    		price_layer = (View)findViewById(R.id.price_layer);
    		optionList = (ListView)findViewById(R.id.optionList);
    		optionPopupList = (ListView)findViewById(R.id.optionPopupList);
    		
    		bottomRoot = findViewById(R.id.bottom_root);
    		
    		optionListAdapter = new ProductOptionAdapterC(getContext());
    		optionListAdapter.setOptionDrawer(this);
    		
    		optionSelectListAdapter = new ProductOptionSelectAdapterC(getContext());

    		optionList.setAdapter(optionListAdapter);
    		optionPopupList.setAdapter(optionSelectListAdapter);
    		
    		// The closed height is the bottom bar plus the handle icon: 64dp + 25dp = 89dp, the
    		// same as minHeight. The max height is 95% of the screen, e.g. 1920px gives 1824px.
    		bottomHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64, getContext().getResources().getDisplayMetrics());
    		handleIconHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25, getContext().getResources().getDisplayMetrics());
    		closedHeight = bottomHeight + handleIconHeight;
    		
    		minHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 89, getContext().getResources().getDisplayMetrics());
    		cutlineHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getContext().getResources().getDisplayMetrics());
    		maxHeight = (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
    		
    		// Only a drawer still in status 0 is forced closed at setup.
    		if(status == 0) {
    			close();
    		}
    	    
    		mGestureDetector = new GestureDetector(getContext(), new OpenDrawerGestureListener());
    		
    		this.setOnTouchListener(new View.OnTouchListener() {
    			
    	    	@Override
    	    	public boolean onTouch(View v, MotionEvent event) {
    	    		
    	    		// The gesture detector sees every event first. Its result decides below
    	    		// whether the up/cancel branch may close the drawer.
    	    		boolean bresult = mGestureDetector.onTouchEvent(event);

    	    		// Runs only while the handle icon is visible. The touching flag is cleared on
    	    		// every up or cancel, even if the press never reached the handle.
    	    		if (drawer_handle_icon.getVisibility() == View.VISIBLE
    						&& (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP)) {
    					// 혹시 모를 상태값을 초기화
    					drawer_handle_icon_touching = false;
    					drawer_handle_icon.setPressed(false);
    					
    					// GestureDetector 에서 발생된 이벤트가 없는 경우에만 창을 닫아준다.
    					if (!bresult) {
    						// The drawer closes over 300 ms only if the handle was left below the
    						// 100dp cutline. Either way, the event is consumed because the
    						// detector did not handle it.
    						int height = drawer_handle.getHeight();
    						if (height < cutlineHeight) {
    							close(true,300);
    						}
    						bresult = true;
    					}
    				}
    	    		
    	    		return bresult;
    	    	}
    	    });
            
			drawer_handle_icon.setOnTouchListener(new View.OnTouchListener() {
    			
    	    	@Override
    	    	public boolean onTouch(View v, MotionEvent event) {
    	    		// A press only counts when it lands in the middle band of the screen width,
    	    		// between 35% and 65%. On a 1080px-wide screen that is x between 378 and 702.
    	    		// Returning false lets the event carry on to the drawer's own touch listener.
    	    		if(drawer_handle_icon.getVisibility() == View.VISIBLE && event.getAction() == MotionEvent.ACTION_DOWN &&
    	    				FlexScreen.getInstance().getScreenWidth() * 0.35f < event.getX() && FlexScreen.getInstance().getScreenWidth() * 0.65f > event.getX() ) {
    	    			drawer_handle_icon_touching = true;
    	    			drawer_handle_icon.setPressed(true);
        	    	}
					return false;
				}
			});
            
    		findViewById(R.id.btnSkip).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Lite-version products ignore the button entirely, before any click
						// tracking is sent.
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);

						// The popup page is told to refresh its drawer state only when the drawer
						// is not already open.
						if (!isOpened() && SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}

						if (!canBuy(false)) {
							return;
						}
						
						// The cart animation starts before the request. Every failure path below
						// calls goCartCompleteAnimationFailed to undo it.
						goCartCompleteAnimation();
						
						String param = constructOptionParameter(false, false, false);
						
						boolean isGet = true;
						// Parameter strings of 8192 characters or more are sent as a POST body
						// instead of a query string, so long option lists don't produce oversized
						// URLs. For example, a 9000-character param is posted and the URL stays
						// bare.
						if (param != null && param.length() >= 8192) {
							isGet = false;
						}
						
						String url = "https://m.market.example/MW/api/app/renvadex/product/checkBuyJSON.tmall";
						int method = Method.GET;
						if (isGet) {
							method = Method.GET;
							url += "?" + param;
						} else {
							method = Method.POST;
						}

						Trace.d("ProductOptionDrawerB2",
								"ProductOption url=" + url + ", method=" + method + ", param len=" + (param != null ? param.length() : 0));
						
						StringRequestWithCookie req = new StringRequestWithCookie(
							method, 
							getContext(), 
							url,
							"UTF-8",
							new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									try {
										final JSONObject resJson = new JSONObject(response);
										int code = resJson.getJSONObject("status").optInt("code");
										
										// Both 200 and 401 are treated as success and go to the
										// cart. Any other code shows the server's d_message.
										if (code == 200 || code == 401) {
											goCart(false);
											adCartCd(data);
										} else {
											goCartCompleteAnimationFailed();
											
											AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
											alert.show(Intro.instance);
										}
									} catch (Exception e) {
										Trace.e("ProductOptionDrawerB2",e);
										goCartCompleteAnimationFailed();
									}
								}
							}, 
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									goCartCompleteAnimationFailed();
									Toast.makeText(getContext(), "일시적인 네트워크 오류가 발생했습니다. 다시 시도해주세요.", Toast.LENGTH_LONG).show();
								}
							}
						);
						
						// For POST, the parameters travel only in the body; the URL has no query
						// string.
						if (!isGet) { // method is POST 
							req.setBody(param);
						}
						
						VolleyInstance.getInstance().getRequestQueue().add(req);
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			});
    		
    		onClickBtnRightBg2 = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('period') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						if(SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}
						// This check needs an exact "Y", while the buy button also accepts
						// lowercase.
						if("Y".equals(data.optString("IS_BANGMUN"))){
							AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 정기배송을 할 수 없습니다.");
							alert.show(Intro.instance);	
						  }else{
							  // isPeriodMode is left true after this call. A later press of the
							  // buy button passes it on as well.
							  isPeriodMode = true;
							  onClickBuy(false, false, false, isPeriodMode );	
						  }
						
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			};    		
    		findViewById(R.id.btnRightBg2).setOnClickListener(onClickBtnRightBg2);
    		
    		findViewById(R.id.btnGift).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('gift') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						if(SPopupBrowserManager.getInstance().getBrowser() != null) {
							SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
						}
						if("Y".equals(data.optString("IS_BANGMUN"))){
							AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
							alert.show(Intro.instance);	
						  }else{
							  onClickBuy(true, false, false,false);	
						  }
						
					} catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				  }});
    		
    		findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					try {
        						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
        							return;
        						}
        						
        						GAOnClickListener.onClick(v);
        						// Visit-pickup products cannot be bought as gifts. Without gift
        						// mode the purchase goes through with the current modes.
        						if("Y".equalsIgnoreCase(data.optString("IS_BANGMUN")) && isGiftMode){
      							 AlertUtil alert = new AlertUtil(Intro.instance, "방문수령을 선택한 상품은 선물하기를 할 수 없습니다.");
      							 alert.show(Intro.instance);	
        						}else{
        							Trace.d("ProductOptionDrawerB2","OptionBox button action ('purchase') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
                					
                 					onClickBuy(isGiftMode, is1ClickMode, false, isPeriodMode);
        						  }

        					
        					} catch(Exception e) {
        						Trace.e("ProductOptionDrawerB2", e);
        					}
          }});
    		
    		findViewById(R.id.btnOneClick).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						if ("Y".equalsIgnoreCase(data.optString("isLiteVersion"))) {
							return;
						}
						
						GAOnClickListener.onClick(v);
						Trace.d("ProductOptionDrawerB2","OptionBox button action ('OneClick') gift=" + isGiftMode + ", oneClick=" + is1ClickMode + ", period=" + isPeriodMode);
						// One-click always buys with gift and period off, whatever the current
						// flags are.
						onClickBuy(false, true, false, false);	
					}
					catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				  }});    		
    		
    		// 쿠폰 변경 팝업 열기
    		findViewById(R.id.product_translate_btn).setOnClickListener(new View.OnClickListener() {
    			
				@Override
				public void onClick(View v) {
					GAOnClickListener.onClick(v);
					try{
						// Without a selected option, the user is alerted. The isCalOptionSelected
						// check returns without any message.
						if(!isOptionSelected()){
			    			AlertUtil alert = new AlertUtil(getContext(), "옵션을 선택해주세요.");
							alert.show(Intro.instance);
							return;
			    		}
						
						if(!isCalOptionSelected()){
				    		return;
				    	}
			    		
			    		// Users who are not logged in are sent to the login screen with request
			    		// code 79, and the popup is not opened.
			    		if(!Auth.getInstance().isLogin()){
							String url = PreloadData.getInstance().getUrl("login");
							Intent intent = new Intent(Intro.instance, AppLoginActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.putExtra("URL", url);
							Intro.instance.startActivityForResult(intent, 79);
							return;
						}
			    		
			    		String transBuyAbleCheckResultUrl = "https://m.market.example/MW/Product/productDetailCupnPop.tmall?";
		    			transBuyAbleCheckResultUrl += "&prdNo=" + prdNo;
						
						// IS_CHAKBUL "Y" sends delivery cost type 02; anything else sends 01.
						if("Y".equals(data.optString("IS_CHAKBUL"))){
							transBuyAbleCheckResultUrl += "&prdDlvCstStlTyp=02";
						} else {
							transBuyAbleCheckResultUrl += "&prdDlvCstStlTyp=01";
						}
						transBuyAbleCheckResultUrl += "&visitDlvYn="+("Y".equals(data.optString("IS_BANGMUN"))?"Y":"N");	
						if(data.has("martInfo")){
							JSONObject martInfoObj = data.optJSONObject("martInfo");
							transBuyAbleCheckResultUrl += "&strNo="+martInfoObj.optString("strNo");
						} 
			    		
			    		long addPrdAmtSum = 0;
			    		// Each row of type 4 (option) or 6 (single option) appends its own set of
			    		// parameters, so repeated keys are expected. Type 5 rows only add to the
			    		// amount sum. Other types are skipped.
			    		for(int i=0;i<optionListAdapter.getListType().size();i++){
			    			if(((Integer) optionListAdapter.getListType().get(i)).intValue() == 4){
			    				//옵션 개체
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				transBuyAbleCheckResultUrl += "&optionStckNo="+selectData.optString("prdStckNo");
								transBuyAbleCheckResultUrl += "&optionStock="+selectData.optString("optQty");
								transBuyAbleCheckResultUrl += "&optionNm="+URLEncoder.encode(selectData.optString("optDispName"),"UTF-8");
								// Missing coupon numbers are sent empty. The delivery coupon and
								// plus discount default to "0".
								transBuyAbleCheckResultUrl += "&cupnIssNo1=" + (selectData.has("SELECTED_COUPON_NO") ? selectData.optString("SELECTED_COUPON_NO") : "");
								transBuyAbleCheckResultUrl += "&cupnIssNo2=" + (selectData.has("SELECTED_COUPON_BONUS_NO") ? selectData.optString("SELECTED_COUPON_BONUS_NO") : "");
								transBuyAbleCheckResultUrl += "&dlvCupnIssNo=" + (selectData.has("SELECTED_DLV_ISS_CUPN_NO") ? selectData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
								transBuyAbleCheckResultUrl += "&plusDscAmt=" + (selectData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? selectData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
			    			} else if(((Integer) optionListAdapter.getListType().get(i)).intValue() == 6){
			    				//단일옵션 개체
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				// A single-option row uses the product-wide stock number and an
			    				// empty option name.
			    				transBuyAbleCheckResultUrl += "&optionStckNo="+data.optString("totPrdStckNo");
								transBuyAbleCheckResultUrl += "&optionStock="+selectData.optString("optQty");
								transBuyAbleCheckResultUrl += "&optionNm="+URLEncoder.encode("","UTF-8");
								transBuyAbleCheckResultUrl += "&cupnIssNo1=" + (selectData.has("SELECTED_COUPON_NO") ? selectData.optString("SELECTED_COUPON_NO") : "");
								transBuyAbleCheckResultUrl += "&cupnIssNo2=" + (selectData.has("SELECTED_COUPON_BONUS_NO") ? selectData.optString("SELECTED_COUPON_BONUS_NO") : "");
								transBuyAbleCheckResultUrl += "&dlvCupnIssNo=" + (selectData.has("SELECTED_DLV_ISS_CUPN_NO") ? selectData.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
								transBuyAbleCheckResultUrl += "&plusDscAmt=" + (selectData.has("SO_SELECTED_COUPON_PLUS_DSC_AMT") ? selectData.optString("SO_SELECTED_COUPON_PLUS_DSC_AMT") : "0");
			    			} else if(((Integer) optionListAdapter.getListType().get(i)).intValue() == 5){
			    				JSONObject selectData = (JSONObject) optionListAdapter.getListData().get(i);
			    				// The add-on amount is quantity times price per row. For example,
			    				// 2 × 3000 gives 6000, and rows add up.
			    				addPrdAmtSum += selectData.optLong("optQty") * selectData.optLong("price");
			    			}
			    		}
			    		transBuyAbleCheckResultUrl += getCalParameter();
			    		transBuyAbleCheckResultUrl+="&addPrdAmtSum="+addPrdAmtSum;
			    		String spopupParam =  "{\"url\":\""+
  						  transBuyAbleCheckResultUrl+"\",\"title\":\""+
  						  "쿠폰 변경"+"\",\"showTitle\":false,"+
  						  "\"controls\":\""+ "" +"\"}";
			    		
			    		if(SPopupBrowserManager.getInstance().isShowing()) {
				    		SPopupBrowserManager.getInstance().moreBrowser(getContext(), spopupParam);
			    		} else {
			    			String url = "app://popupBrowser/open/";
			    			
							url += URLEncoder.encode(spopupParam,"utf-8");
					        HBComponentManager.getInstance().loadUrl(url);
			    		}
			    		
			    		// Brought to front in both branches, so the coupon page is never left
			    		// behind other views.
			    		SPopupBrowserManager.getInstance().bringToFront();
					}
					catch(Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
					
				  }});
    		
    		// 11페이 안내 tooltip 닫기
    		findViewById(R.id.img_product_options_11pay_close).setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// The tooltip is hidden now, and false is stored under IS_TOOLTIP_11PAY in
						// shared preferences.
						show11PayToopTip = false;
						findViewById(R.id.product_options_11pay_contents).setVisibility(View.GONE);
						UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
					} catch (Exception e) {
						Trace.e(e);
					}
					
				}
			});
    	}
    }
    
}
