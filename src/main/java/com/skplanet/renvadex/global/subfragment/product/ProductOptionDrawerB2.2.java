package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerB2 extends ProductOptionDrawer {

	ListView optionList;
	ListView optionPopupList;
	View drawer_handle;
	View drawer_handle_icon;
	
	ProductOptionAdapter optionListAdapter = null;
	ProductOptionSelectAdapter optionSelectListAdapter = null;

	GestureDetector mGestureDetector;
	boolean drawer_handle_icon_touching = false;

	public ProductOptionDrawerB2(Context context) {
		super(context);
	}

	public ProductOptionDrawerB2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initIfNotYet();
	}

	public ProductOptionDrawerB2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initIfNotYet();
	}

	@Override
	public void setPeriodMode(boolean isPeriodMode) {
		this.isPeriodMode = isPeriodMode;
	}

	@Override
	public void setGiftMode(boolean isGiftMode) {
		if (this.isGiftMode == false && isGiftMode == true){
			optionListAdapter.hideAddOption();
		}
		if (this.isGiftMode == true && isGiftMode == false){
			optionListAdapter.showAddOption();
		}
		this.isGiftMode = isGiftMode;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		try {
			int imgDrawerIconTop = FlexScreen.getInstance().getScreenHeight() + FlexScreen.getNavigationBarHeight(Intro.instance) - drawer_handle.getHeight();
			// 화면 하단 핸들 높이 영역 안의 터치는 소비함
			if(imgDrawerIconTop < event.getY()){			
				return true;
			}
		} catch (Exception e) {
			Trace.e(e);
		}
		
		return false;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		// 핸들 아이콘 눌림은 직접 처리함
		if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideOfDrawerIcon(event)) {
			mGestureDetector.onTouchEvent(event);
			drawer_handle_icon_touching = true;
			drawer_handle_icon.setPressed(true);

			return true;
		}

		return super.onInterceptTouchEvent(event);
	}
	
	JSONObject data;
	JSONObject optData;
	
	String prdDtlTypCdParameter = "";
	ProductOptionDrawer.OnCellClickListener onPopupCellClickListener = new OnCellClickListener() {
		public void onClick(int viewType, int clickType, int position, JSONObject itemData) {
			try{
				switch(viewType){
				case 0:
					switch(clickType){
					case 0:
						break;
					case 1:
						break;
					case 2:
						hidePopupOptionSelectListView();
						updatePrice();
						requestCouponInfo();
						break;
					}

					break;
				case 1:
					// 추가상품
					if ("Y".equals(itemData.optString("selected"))){
						// 이미 선택되어 있는 추가상품
					}else{
						// 추가 상품을 선택 가능한 지 검사
						if (!canSelectAddOption(optData.optJSONArray("addPrdList"), itemData.optString("prdCompNo"))){
							AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
							alert.show(Intro.instance);
							return;
						}

						long additionalPrice = itemData.optLong("addCompPrc");
						String optDispName = itemData.optString("prdNm");
						JSONObject selectedOptionData = new JSONObject();
						selectedOptionData.put("optDispName", optDispName);
						selectedOptionData.put("optQty", 1);
						selectedOptionData.put("stckQty", itemData.optLong("stckQty"));
						selectedOptionData.put("price", additionalPrice);
						selectedOptionData.put("prdNo", itemData.optString("prdNo"));
						selectedOptionData.put("prdStckNo", itemData.optString("prdStckNo"));
						selectedOptionData.put("prdCompNo", itemData.optString("prdCompNo"));
						selectedOptionData.put("addCompPrc", itemData.optString("addCompPrc"));
						int indexStart = -1;
						int i = 0;
						// 첫 번째 선택된 추가상품(5번 타입) 앞에 배치
						for(i = 0; i < optionListAdapter.getListType().size() && ((Integer)optionListAdapter.getListType().get(i)).intValue() != 5; i++){
							indexStart = i + 1;
						}
						optionListAdapter.getListType().add(indexStart, 5);
						optionListAdapter.getListData().add(indexStart, selectedOptionData);
						
						for(i = 0; i < optionListAdapter.getListType().size(); i++){
							if(((Integer)optionListAdapter.getListType().get(i)).intValue() != 2 ){
								continue;
							}
							JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
							if(item.optString("addPrdGrpNo").equals(itemData.optString("addPrdGrpNo")) == true){
								item.put("optDispName", optDispName);
								break;
							}
						}
						updatePrice();
						requestCouponInfo();
						hidePopupOptionSelectListView();
						optionList.setSelection(indexStart);
						selectedOptionData.put("animationYN", "Y");
					}
					break;
				case 2:
					// 일반 옵션, 필수옵션
					
					if ("Y".equals(itemData.optString("IS_LEAF")) && (canSelectOption(optData.optJSONArray("optList"), itemData.optString("optNo")) == false)) {
							AlertUtil alert = new AlertUtil(getContext(), "이미 선택되어 있는 옵션입니다.");
							alert.show(Intro.instance);
							return;
					}
					
					boolean is02 = false;
					try {
						if ("02".equals(optData.optJSONArray("optList").optJSONObject(0).optString("optClfCd"))) {
							is02 = true;
						}
					} catch (Exception e) {
						Trace.e(e);
					}
					
					if (isLeafOption(optData.optJSONArray("optList"), itemData.optString("optNo"))) {
						JSONArray calList = optData.optJSONArray("calList");
						if (calList.length() > 0) {
							JSONArray optList = optData.optJSONArray("optList");
							getGroupIndex(optList, itemData.optString("optNo"));
							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));
							JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
							JSONObject nextGroup = calList.optJSONObject(0);
							group.put("isClosed", "Y");
							nextGroup.put("isClosed", "N");
							optionSelectListAdapter.notifyDataSetChanged();
						} else {
							optionSelected(itemData, is02);
						}
					} else {
						// 실제 선택 가능한 말단 옵션인 경우에는 처리하지 않음
						if(is02){
							JSONArray optList = optData.optJSONArray("optList");
							getGroupIndex(optList, itemData.optString("optNo"));
							setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));	
							JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
							JSONObject nextGroup = getNextOptionGroup(optList, itemData.optString("optNo"));
							
							group.put("isClosed", "Y");
							nextGroup.remove("isClosed");
							
							ProductOptionSelectAdapter.lastSearchkeyword = "";
							optionSelectListAdapter.notifyDataSetChanged();
							optionPopupList.setSelection(optionSelectListAdapter.getGroupPositionNextTo(itemData.optString("optNo")));
						} else {
							// 현재 옵션 그룹 -> optList JSON Array 에서 그룹 순번
							JSONArray optList = optData.optJSONArray("optList");
							int groupIndex = getGroupIndex(optList, itemData.optString("optNo"));								

		                    String url = null;
		                    if(groupIndex+2 < optList.length()){
		                    	url = "http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailSubOptionList.tmall?prdNo="+data.optString("prdNo");
		                    }else{
		                    	url = "http://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getProductDetailLastOptionList.tmall?prdNo="+data.optString("prdNo");
		                    }
		                    
		                    JSONObject group = getOptionGroup(optList, itemData.optString("optNo"));
		                    JSONObject nextGroup = getNextOptionGroup(optList, itemData.optString("optNo"));
		                   
		                    String mixOptNoValue = "";
		                    JSONObject selectedOptionData = null;
		                    for (int i = 0; i <= groupIndex; i++) {
		                    	selectedOptionData = getSelectedOption(optList, i);
		                    	if(i == groupIndex){
		                    		selectedOptionData = itemData;
		                    	}
		                    	mixOptNoValue += (i > 0 ? "," : "") + selectedOptionData.optString("optNo");
							}
		                    
		                    url += "&optNo=" + mixOptNoValue;
		                    url += "&selOptCnt=" + (groupIndex+2);
		                    // 하위옵션 요청 시에도 상품상세 구분 코드 포함	
		                    url += prdDtlTypCdParameter; 
		                    showIndicator();
		                    
		                    StringRequestWithCookie requestSubOption = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
		
								@Override
								public void onResponse(String response) {
									try {
										JSONObject json = new JSONObject(response);
										int responseCode = json.getJSONObject("status").optInt("code");
										switch(responseCode){
										case 200:
											setOptionSelected(optData.optJSONArray("optList"), itemData.optString("optNo"));	
											group.put("isClosed", "Y");
											nextGroup.remove("isClosed");
											nextGroup.put("optItemList", json.getJSONArray("optList"));
											for(int i = groupIndex+2; i < optList.length(); i++){
												optList.optJSONObject(i).remove("optItemList");
											}
											ProductOptionSelectAdapter.lastSearchkeyword = "";
											optionSelectListAdapter.notifyDataSetChanged();
											optionPopupList.setSelection(optionSelectListAdapter.getGroupPositionNextTo(itemData.optString("optNo")));
											break;
										default:
											AlertUtil alert = new AlertUtil(getContext(), json.getJSONObject("status").optString("d_message"));
											alert.show(Intro.instance);
											break;
										}
									} catch (Exception e) {
										Trace.e("ProductOptionDrawerB2", e);
									}
									hideIndicator();
								}
							}, new Response.ErrorListener() {
		
								@Override
								public void onErrorResponse(VolleyError error) {
									hideIndicator();
								}
							});
		                    VolleyInstance.getInstance().getRequestQueue().add(requestSubOption);
						}
					}
					break;
				case 3: {
					// 서브옵션
					JSONObject itemData2 = (JSONObject)optionSelectListAdapter.getListData().get(position);
					JSONArray optItemList = itemData2.optJSONArray("optItemList");
					if(optItemList != null && optItemList.length() != 0){
						for(int i = 0; i < optionSelectListAdapter.getListType().size(); i++){
							if(((Integer)optionSelectListAdapter.getListType().get(i)).intValue() != 3 ){
								continue;
							}
							JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(i);
							item.put("isClosed", "Y");
						}
						JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(position);
						item.remove("isClosed");
						optionSelectListAdapter.notifyDataSetChanged();					
					}else{
					}
					break;
				}
				case 7:
					// 옵션 그룹 열기/닫기
					if(((JSONObject)optionSelectListAdapter.getListData().get(position)).has("prdList")){
						JSONObject item = (JSONObject)optionSelectListAdapter.getListData().get(position);
						boolean isOpen = false;
						if("Y".equals(item.optString("isClosed"))){
							isOpen = true;
						}
						for(int i = 0; i < optionSelectListAdapter.getListType().size(); i++){
							if(((Integer)optionSelectListAdapter.getListType().get(i)).intValue() != 7 ){
								continue;
							}
							item = (JSONObject)optionSelectListAdapter.getListData().get(i);
							item.put("isClosed", "Y");
						}
						if(isOpen){
							item = (JSONObject)optionSelectListAdapter.getListData().get(position);
							item.put("isClosed", "N");
						}else{
							item = (JSONObject)optionSelectListAdapter.getListData().get(position);
							item.put("isClosed", "Y");
						}
						optionSelectListAdapter.notifyDataSetChanged();					
					}
					break;
				case 9: {
					// 마지막 옵션그룹의 선택된 아이템을 추가
					JSONArray optList = optData.optJSONArray("optList");
					JSONObject group = optList.optJSONObject(optList.length()-1);
					JSONArray optItemList = group.optJSONArray("optItemList");
					for(int j = 0; j < optItemList.length(); j++){
						if("Y".equals(optItemList.optJSONObject(j).optString("selected"))){
							optionSelected(optItemList.optJSONObject(j), false);
							break;	
						}
					}
					break;
				}
				}		
			}catch(Exception e){
				Trace.e("ProductOptionDrawerB2", e);
			}
		}
	};
	
	boolean shouldShowSyrupPay = true;
	boolean shouldShow1Click = true;

	boolean has1ClickImpossibleCoupon = false;
	
	CartAnimationDialog cartDialog = null;
	
	List<String> gaCommerceProductName = new ArrayList<String>();
	List<String> gaCommercePrice = new ArrayList<String>();
	List<String> gaCommerceSellerNo = new ArrayList<String>();
	List<String> gaCommerceQuantity = new ArrayList<String>();
	List<String> gaCommerceOptionName = new ArrayList<String>();
}
