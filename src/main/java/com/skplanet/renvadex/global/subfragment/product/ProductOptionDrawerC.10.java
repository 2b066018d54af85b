package com.skplanet.renvadex.global.subfragment.product;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import com.skplanet.renvadex.global.accesslog.AccessLogger;
import com.skplanet.renvadex.global.drawer.DrawerResizeAnimation;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;
import com.skplanet.renvadex.global.tracker.Log20Tracker;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.popupbrowser.SPopupBrowserManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerC extends ProductOptionDrawer {

	OnInitRequestCallback callback;
	JSONObject optData;
	int maxHeight, closedHeight;
	View drawer_handle;
	View drawer_handle_icon;
	float MAX_HEIGHT_RATE = 0.95F;
	boolean drawer_handle_icon_touching = false;
	int status = 0;
	boolean initializedRequest = false;
	
	@Override
	public void putOption(final String ctlgStckNo, final String optName){
		try { 
			findViewById(2131494687).setVisibility(View.GONE);
			show11PayToopTip = false;
			// The callback is kept in a field so it can run after the initial request completes.
			callback = new OnInitRequestCallback() {
				@Override
				public void onComplete() {
					try {
						
						JSONArray jao_optlist = optData.optJSONArray("optList");
						
						// With more than one option list, or a catalog stock number of "0", the
						// option is matched by display name in the first list; otherwise it is
						// matched by stock number. Only the first list's items are searched either
						// way.
						if(jao_optlist.length() > 1 || "0".equals(ctlgStckNo)){
							JSONArray arr = jao_optlist.optJSONObject(0).optJSONArray("optItemList");
							for(int i=0; i < arr.length(); i++){
								JSONObject jao = arr.optJSONObject(i);
								if(jao.optString("dtlOptNm").equals(optName)){
									if(!canSelectOption(optData.optJSONArray("optList"), jao.optString("optNo"))){
										AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
										alert.show(Intro.instance);
										return;
									}
									// Fires with code 3 before the popup click with code 2. Keep
									// this order when editing; the stock-number branch below sends
									// only the popup click.
									onCellClickListener.onClick(3, -1, -1,  null);
									onPopupCellClickListener.onClick(2, -1, -1, jao);
									break;
								}
							}
						}else{
							if(jao_optlist.length() > 0){
								JSONArray arr = jao_optlist.optJSONObject(0).optJSONArray("optItemList");
								for(int i=0; i < arr.length(); i++){
									JSONObject jao = arr.optJSONObject(i);
									if(ctlgStckNo.equals(jao.optString("stckNo"))){
										if(!canSelectOption(optData.optJSONArray("optList"), jao.optString("optNo"))){
											AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
											alert.show(Intro.instance);
											return;
										}

										onPopupCellClickListener.onClick(2, -100, 0, jao);
										break;
									}
								}
							}
						}
						

						// Opens to maxHeight over 300 ms even when no item matched. It is skipped
						// only when the option was already selected and the alert returned early.
						open(maxHeight, 300);
					} catch (Exception e) {
						Trace.e("ProductOptionDrawerB2", e);
					}
				}
			};
			
			// When the request has already run, the callback runs here at once and is cleared, so
			// the same callback never runs twice.
			if(!initializedRequest){
				initRequestIfNotYet();
			}else{
				callback.onComplete();
				callback = null;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
	}
	
	@Override
	public void putOption(JSONObject json){
		// Does nothing until the initial request has run, because optData is read below. The
		// drawer is not opened either.
		if(!initializedRequest)
			return;
		
		open();
		
		JSONArray optList = optData.optJSONArray("optList");
		
		String optionNm = json.optString("optionNm");
		if(optList.length() > 0){
			JSONArray arr = optList.optJSONObject(0).optJSONArray("optItemList");
			for(int i=0; i < arr.length(); i++){
				JSONObject jao = arr.optJSONObject(i);
				if(optionNm.equals(jao.optString("dtlOptNm"))){
					
					// A "Y" flag marks an item already chosen. It shows the alert instead of
					// sending a second click.
					if("Y".equals(jao.optString("selected"))){
						AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
						alert.show(Intro.instance);
						return;
					}
					onPopupCellClickListener.onClick(2, -1, 0, jao);
					
					break;
				}
				
			}
		}
	}
	
	public static interface OnInitRequestCallback {
		public void onComplete();
	}


	private interface QuavifenCallback {
		public void onSuccess();

	}
	
	class OpenDrawerGestureListener extends GestureDetector.SimpleOnGestureListener{

		int touchStartY, touchStartHeight;
		boolean dirty = true;
		
		@Override
		public boolean onSingleTapUp(MotionEvent ev) {
			
			try {
				// Only taps inside a visible handle icon are handled.
				if(drawer_handle_icon.getVisibility() == View.GONE || drawer_handle_icon.getVisibility() == View.INVISIBLE
						 || !isInsideOfDrawerIcon(ev))
					return false;
				
				// A tap in the period area while closed is passed to onClickBtnRightBg2 instead of
				// toggling the drawer.
				if(isInsideOfPeriod(ev) && !isOpened())
				{
					onClickBtnRightBg2.onClick(findViewById(2131494681));
					return false;
				}
				
				GATracker.sendClickEvent("option", "옵션 탭");
				
				// status 0 means closed. Opening also tells the popup browser through a script
				// guarded by try/catch.
				if(status == 0){
					if(SPopupBrowserManager.getInstance().getBrowser() != null){
						SPopupBrowserManager.getInstance().getBrowser().loadScript("javascript:try{setOptionDrawer();}catch(e){}");
					}
					open();
				}else{
					close(true, 300);
				}
			}catch(Exception e){Trace.e("ProductOptionDrawerB2", e);}
			
			return true;
		}
		
		@Override
		public boolean onDown(MotionEvent e) {
			if(drawer_handle_icon.getVisibility() == View.VISIBLE){
				touchStartHeight = drawer_handle.getHeight();
				touchStartY = (int)e.getY();
				dirty = true;
			
				// The down event is claimed only while the icon is being touched.
				return drawer_handle_icon_touching;
			}
			return false;
		};
		
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			
			try {
				if(drawer_handle_icon.getVisibility() == View.VISIBLE){
					// The new height is the starting height plus the upward drag, then clamped by
					// boundary. For example, starting at 200 px with the touch at y=500 and now at
					// y=400 gives 300 before the clamp.
					final int to = boundary((int)(touchStartHeight + (touchStartY - e2.getY())));
					
					// dirty is reset on every onDown, so the GA tag and init request fire once per
					// drag, not once per scroll event.
					if(dirty) {
						// dirty처리 된 최초 한번만 태깅
						GATracker.sendClickEvent("option_drag", "옵션 드레그");
						dirty = false;
						
						initRequestIfNotYet();
					}
					
					// Scroll-start and coupon request run only on the closed-to-open transition
					// (status 0). A failed coupon request is logged and does not stop the resize.
					if(status == 0 && listener != null)// close->open
					{
						listener.onScrollStarted();
					
						try {
							requestCouponInfo();
						}catch(Exception e){
							Trace.e("ProductOptionDrawerB2", e);
						}
					}
					
					// Captured before status is forced to 1, so onDrawerOpened fires only when
					// this drag opened the drawer.
					boolean wasClosed = (status == 0);
					status = 1;
					if(listener != null && wasClosed){
						listener.onDrawerOpened();
					}
					
					drawer_handle_icon.setSelected(true);
					
					DrawerResizeAnimation.resize(drawer_handle, to);
					userSet = 1;
				}
			}catch(Exception e){Trace.e("ProductOptionDrawerB2", e);}

			return true;
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			
			if(drawer_handle_icon.getVisibility() == View.GONE)
				return false;
			
			// Flings slower than one screen height per second are ignored and left to the scroll
			// handling.
			if(Math.abs(velocityY) < FlexScreen.getInstance().getScreenHeight() )
				return false;
			
			
			final int nowHeight = drawer_handle.getHeight();
			
			// A positive velocityY is a downward fling, which closes the drawer.
			if(velocityY > 0){ 
				final int to = closedHeight;
				// Duration is twice the time the remaining distance takes at fling speed, capped
				// at 300 ms. For example, 600 px at 3000 px/s gives 200 ms, doubled to 400 ms,
				// then capped to 300 ms.
				long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
				if(duration > 300L) duration = 300L;
				close(true, duration);
				
			}else{ //opening
				// Below the list-fitting height, the drawer opens to that height; otherwise it
				// opens to 95% of the screen.
				if(drawer_handle.getHeight() < getProperHeightByListViewSize()){
					final int to = getProperHeightByListViewSize();
					long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
					if(duration > 300L) duration = 300L;

					open(to, duration);
				}else{
					final int to = (int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE);
					long duration = (long)Math.abs((nowHeight - to) * 1000 / velocityY) * 2;
					if(duration > 300L) duration = 300L;
					open((int)(FlexScreen.getInstance().getScreenHeight() * MAX_HEIGHT_RATE), duration);
				}
				
			}
            
			return true;
		}
		
	}
	
	boolean show11PayToopTip = true;
	
	ProductOptionAdapterC optionListAdapter = null;
	
	int userSet = 0;
	
	private void show1ClickImpossibleDialog() {
		AlertUtil alert = new AlertUtil(getContext(), "결제수단 제한 쿠폰이 적용되었습니다.\nSyrup Pay로 결제가능한 쿠폰을 적용해주세요.");
		alert.show(Intro.instance);
	}
	
	View.OnClickListener onClickBtnRightBg2 = null;
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);  
	}    

	@Override
	public void hide() {
		setVisibility(View.GONE);
	}
	
	public void adCartCd(JSONObject json){
		try {
			long cartTotalPrice = 0;
			long cartTotalCnt = 0;
			long cartTotalAmt = 0;
			
			JSONArray coloseoArray = new JSONArray();
			
			JSONArray logArray = new JSONArray();	//cart logData
			JSONArray childProductArray = new JSONArray();
			
			JSONObject logData = json.optJSONObject("prdLogData"); //product logData

			for(int i = 0; i < optionListAdapter.getListType().size(); i++){
				int stype = (Integer) optionListAdapter.getListType().get(i);
				// Types 4 and 6 are option rows and type 5 is an add-on product. Add-ons never use
				// the coupon amount.
				if(stype == 4 || stype == 6)
				{
					JSONObject jao2 = (JSONObject) optionListAdapter.getListData().get(i);
					
					cartTotalPrice += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalCnt += jao2.optLong("optQty");
					
					// Uses the coupon total when present, otherwise price times quantity.
					// cartTotalPrice always stays pre-coupon.
					if(jao2.has("SELECTED_COUPON_TOTAL_AMT")){
						cartTotalAmt += jao2.optLong("SELECTED_COUPON_TOTAL_AMT"); 
					}else{
						cartTotalAmt += jao2.optLong("price") * jao2.optLong("optQty");
					}
					
					JSONObject obj = new JSONObject();
					obj.put("stck_no", jao2.optString("prdStckNo"));
					obj.put("opt_no", jao2.optString("mixOptNo"));
					obj.put("name", jao2.optString("optDispName"));
					obj.put("qty", jao2.optString("optQty"));
					coloseoArray.put(obj);
					JSONObject optionLogJson = new JSONObject();
					optionLogJson.put("stock_no", jao2.optString("prdStckNo"));
					optionLogJson.put("option_no", jao2.optString("mixOptNo"));
					optionLogJson.put("option_name", jao2.optString("optDispName"));
					optionLogJson.put("option_quantity", jao2.optString("optQty"));
					logArray.put(optionLogJson);
				}else if(stype == 5)
				{
					JSONObject jao2 = (JSONObject) optionListAdapter.getListData().get(i);
					cartTotalPrice += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalAmt += jao2.optLong("price") * jao2.optLong("optQty");
					cartTotalCnt += jao2.optLong("optQty");
					
					//cart childProduct
					JSONObject childProduct = new JSONObject();
					childProduct.put("product_no", jao2.optString("prdNo"));
					childProduct.put("product_name", jao2.optString("optDispName"));
					childProduct.put("product_price",jao2.optString("addCompPrc"));
					
					childProduct.put("product_quantity", String.valueOf(jao2.optLong("optQty", 0)));
					childProduct.put("add_product_yn", "Y");
					childProduct.put("add_product_no",jao2.optString("prdCompNo"));
					
					if(logData != null){
						childProduct.put("main_product_no", logData.optString("product_no"));
					}else{
						childProduct.put("main_product_no", "");
					}
					
					childProductArray.put(childProduct);
				}
			}
			
			// recopick
			String cartLogUrl = "";
			if(json.has("recopickLogUrl") && !"".equals(json.optString("recopickLogUrl"))){
				cartLogUrl = json.optString("recopickLogUrl").replace("{{actionType}}", "basket");
				cartLogUrl = cartLogUrl.replace("{{count}}", String.valueOf(cartTotalCnt));
				String coloseoStr = "";
				// With no option rows, the placeholder is replaced by an empty string rather than
				// an empty JSON array.
				if(coloseoArray.length() > 0)
					coloseoStr = URLEncoder.encode(coloseoArray.toString(), "utf-8");
				cartLogUrl = cartLogUrl.replace("{{optionInfo}}", coloseoStr);
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, cartLogUrl);
			}
			
			// log 2.0 ( cart )
			if(logData != null && logArray != null && logArray.length() > 0){
				logData.put("options", logArray);
				childProductArray.put(logData);
			
				JSONObject cartObject = new JSONObject();
				cartObject.put("product_object", childProductArray);
			
				Log20 logObj = new Log20("click.draw.cart");
				logObj.putBody(39, cartObject);
				Log20Tracker.sendEvent(logObj);
			}

			// Syrup Ad
			String syrupLogUrl = ""; 
			if(json.has("syrupAdLogUrl") && !"".equals(json.optString("syrupAdLogUrl"))){
				syrupLogUrl = json.optString("syrupAdLogUrl").replace("{{action}}", "basket");  
				syrupLogUrl = syrupLogUrl.replace("{{count}}", String.valueOf(cartTotalCnt));  
				// total_sales uses the pre-coupon price total.
				syrupLogUrl = syrupLogUrl.replace("{{total_sales}}", String.valueOf(cartTotalPrice));
				syrupLogUrl = syrupLogUrl.replace("{{deviceUId}}", "");
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, syrupLogUrl);
			} 
			
			//11st Prd Tracking
			if(json.has("ad11stPrdLogUrl") && !"".equals(json.optString("ad11stPrdLogUrl"))){
				String log11stUrl = json.optString("ad11stPrdLogUrl").replace("{{actionType}}", "basket");
				log11stUrl = log11stUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, log11stUrl);
			}
			
			//HOTCLICK PAIRING
			if(json.has("hotClickPairingLogUrl") && !"".equals(json.optString("hotClickPairingLogUrl"))){
				String hotClickPairingLogUrl = json.optString("hotClickPairingLogUrl").replace("{{method}}", "cart");
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, hotClickPairingLogUrl);
			}
			
		}catch(Exception err){Trace.e("ProductOptionDrawerB2", err);}
	}
	
	public void adBuyCd(JSONObject json){
		try{
			// 11st Prd Tracking
			if(json.has("ad11stPrdLogUrl") && !"".equals(json.optString("ad11stPrdLogUrl"))){
				// Same tracking URL as the cart path, but with actionType set to "order".
				String log11stUrl = json.optString("ad11stPrdLogUrl").replace("{{actionType}}", "order");
				log11stUrl = log11stUrl.replace("{{logTime}}", String.valueOf(System.currentTimeMillis()));
				
				AccessLogger.getInstance().sendUrlLog(Intro.instance, log11stUrl);
			}
			
		}catch(Exception err)
		{Trace.e("ProductOptionDrawerB2", err);}		
	}

	
}
