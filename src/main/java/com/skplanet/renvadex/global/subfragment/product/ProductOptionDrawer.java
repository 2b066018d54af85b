/*
 * Defines the contract for a product option drawer: a FrameLayout that subclasses fill with option
 * data, open and hide, and use to start cart, buy, gift, periodic billing or one-click purchases.
 * It holds only the mode flags and the OpenDrawerListener; every other behavior is abstract and
 * left to subclasses.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProductOptionDrawer extends FrameLayout {
	
	/**
	 * Null until setOnOpenDrawerListener is called; the base class never calls it, so subclasses
	 * send drawer events through it.
	 */
	protected OpenDrawerListener listener = null;		//OpenDrawer 리스너
	
	/**
	 * Public mode flags with no logic here; setPeriodMode and setGiftMode are abstract, so each
	 * subclass decides whether they update these fields.
	 */
	public boolean isPeriodMode = false;
	public boolean isGiftMode = false;
	public boolean is1ClickMode = false;

	/**
	 * Drawer events sent to the host: opened and closed, scroll started, a move to the gift or buy
	 * flow, and a finished add to cart.
	 */
	public interface OpenDrawerListener {

		public void onDrawerOpened();
		public void onDrawerClosed();
		public void onScrollStarted();
		public void onGiftMove();
		public void onBuyMove();
		public void onCartComplete();
	}
	/**
	 * Reports a tapped option cell with its sold-out state as an int, its maximum selectable
	 * count, its option number and its JSON.
	 */
	public interface OnCellClickListener {
		public void onClick(int isSoldOut, int maxPrdSelectCount, int optNo, JSONObject json);
	}
	
	public ProductOptionDrawer(Context context) {
		super(context);
	}
	
	public ProductOptionDrawer(Context context, AttributeSet attr) {
		super(context, attr);
	}
	
	public ProductOptionDrawer(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}
	
	public abstract void initWithData(JSONObject data) throws UnsupportedEncodingException;	//ProductOptionDrawer 초기화
	public abstract void setData(JSONObject data);											//ProductOptionDrawer 데이터 설정
	public abstract void onClickBuy(boolean isBuy, boolean isSyrupPay, boolean isPeriod, boolean isGift) throws UnsupportedEncodingException;	//(장바구니/바로구매) 버튼 클릭
	public abstract void updateCouponPrice(JSONObject json) throws UnsupportedEncodingException, JSONException;				//쿠폰 Price 업데이트
	
	public abstract boolean consumeBackPress();				//Back Key 처리
	public abstract JSONObject getOptData();				//OPT Data 가져오기

	public abstract void putOption(String key, String value);				//옵션값 셋팅
	public abstract void putOption(JSONObject json);						//옵션값 셋팅
	
	public abstract void open();
	public abstract void open(int handleHeight, long delay);
	
	public abstract void hide();	//닫기
	
	public abstract void setPrdNo(String prdNo);	//상품 번호 셋팅
	public abstract void setPeriodMode(boolean isPeriodMode);	//정기과금 모드 셋팅
	public abstract void setGiftMode(boolean isGiftMode);	//선물 모드 설정
	public abstract void shouldShowCart(boolean shouldShow);
	public abstract void shouldShowSyrupPay(boolean shouldShow);
	public abstract void shouldShowPeriod(boolean shouldShow);
	public abstract void shouldShow1Click(boolean shouldShow);

	public abstract void updateGiftBtn();
	public abstract void resetData();
	public abstract void setBtnBuyString(String btn_str);
	public abstract int getProperHeightByListViewSize();
	
	public abstract boolean isOpened();
	public abstract boolean removeDlvCoupon();

	public abstract int getOpeningHeight();

	/**
	 * Replaces any earlier listener; passing null clears it.
	 */
	public void setOnOpenDrawerListener(OpenDrawerListener listener) {
		this.listener = listener;
	}
	

}
