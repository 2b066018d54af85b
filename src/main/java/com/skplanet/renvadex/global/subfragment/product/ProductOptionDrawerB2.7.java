package com.skplanet.renvadex.global.subfragment.product;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavifen.api.Quavifen;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.netf.QuavifenDialog;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

/**
 * Purchase drawer whose rows carry selection state as JSONObjects in optionListAdapter. Row types
 * handled here are 4 (stock option), 6 (product with no options) and 5 (additional option).
 */
public class ProductOptionDrawerB2 extends ProductOptionDrawer {

    private interface QuavifenCallback {
        public void onSuccess();
    }
    
    JSONObject data;
    JSONObject optData;
    String prdNo;
    ProductOptionAdapter optionListAdapter = null;
    private String changeCupnYN = null;

    boolean shouldShowSyrupPay = true;
    boolean shouldShow1Click = true;

    // 1클릭 불가능 쿠폰 포함 여부
    boolean has1ClickImpossibleCoupon = false;

    /**
     * Recomputes the count and payable total from the adapter rows. Example: a type-4 row with
     * price 10000 and optQty 2 and no coupon adds 2 to the count and 20000 to totalAmt.
     */
    public void updatePrice() throws UnsupportedEncodingException {
        long totalPrice = 0;
        long count = 0;
        long totalAmt = 0;
        long totalDiscount = 0;
        long totalPlusDiscount = 0;
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {

            if (optionListAdapter.getListType().get(i) == 4) {

                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                totalPrice += (selectedOption.optLong("price") * selectedOption.optLong("optQty"));
                count += selectedOption.optLong("optQty");
                // SELECTED_COUPON_TOTAL_AMT marks a row that has coupon results. The server total
                // then replaces price times quantity, and the discount fields are only read here.
                if (selectedOption.has("SELECTED_COUPON_TOTAL_AMT")) {
                    totalDiscount += selectedOption.optLong("SO_SELECTED_COUPON_DISCOUNT") + selectedOption.optLong("SELECTED_COUPON_DISCOUNT") + selectedOption.optLong("SELECTED_COUPON_BONUS_DISCOUNT");
                    totalPlusDiscount += selectedOption.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");
                    totalAmt += selectedOption.optLong("SELECTED_COUPON_TOTAL_AMT");
                }
                else {
                    // Without coupon results the row uses its own price, plus calResult per unit
                    // when calList is non-empty. Example: price 10000, calResult 500, optQty 2
                    // gives 21000.
                    totalAmt += (selectedOption.optLong("price") * selectedOption.optLong("optQty"));
                    JSONArray joptList = optData.optJSONArray("calList");
                    if(joptList.length() > 0) totalAmt += (selectedOption.optLong("calResult") * selectedOption.optLong("optQty"));
                }

            } else if (optionListAdapter.getListType().get(i) == 6) {

                JSONObject noneOptSelelctedOption = (JSONObject) optionListAdapter.getListData().get(i);
                totalPrice += (noneOptSelelctedOption.optLong("price") * noneOptSelelctedOption.optLong("optQty"));
                count += noneOptSelelctedOption.optLong("optQty");
                if (noneOptSelelctedOption.has("SELECTED_COUPON_TOTAL_AMT")) {
                    totalDiscount += noneOptSelelctedOption.optLong("SO_SELECTED_COUPON_DISCOUNT") + noneOptSelelctedOption.optLong("SELECTED_COUPON_DISCOUNT") + noneOptSelelctedOption.optLong("SELECTED_COUPON_BONUS_DISCOUNT");
                    totalPlusDiscount += noneOptSelelctedOption.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");
                    totalAmt += noneOptSelelctedOption.optLong("SELECTED_COUPON_TOTAL_AMT");
                }
                else {
                    totalAmt += (noneOptSelelctedOption.optLong("price") * noneOptSelelctedOption.optLong("optQty"));
                    JSONArray joptList = optData.optJSONArray("calList");
                    if(joptList.length() > 0) totalAmt += (noneOptSelelctedOption.optLong("calResult") * noneOptSelelctedOption.optLong("optQty"));
                }
            } else if (optionListAdapter.getListType().get(i) == 5) {
                JSONObject addOptSelectedObj = (JSONObject) optionListAdapter.getListData().get(i);

                totalPrice += (addOptSelectedObj.optLong("price") * addOptSelectedObj.optLong("optQty"));
                totalAmt += (addOptSelectedObj.optLong("price") * addOptSelectedObj.optLong("optQty"));
                count += addOptSelectedObj.optLong("optQty");
            }
        }

        String addText = "";

        // Example: a plus discount of 1500 produces "1,500원 복수구매".
        if ( totalPlusDiscount > 0 ) {
            addText = CellCreator.commaInEvery3Digit( Long.toString( totalPlusDiscount )) + "원 복수구매";
        }

        // With no coupon discount the label holds only the plus-discount text, or nothing.
        // Otherwise both parts are joined with " / ", for example "1,500원 복수구매 / 2,000원 쿠폰 자동적용".
        if ( totalDiscount == 0 ) {
            ((TextView)findViewById(2131494672)).setText(addText+"");

        }
        else {

            if ( !"".equals( addText ) ) {
                addText += " / ";
            }

            ((TextView)findViewById(2131494672)).setText(addText+CellCreator.commaInEvery3Digit( Long.toString( totalDiscount ) ) + "원 쿠폰 자동적용" );

        }
        ((TextView)findViewById(2131494674)).setText(Long.toString(count) + "개 선택됨");
        ((TextView)findViewById(2131494675)).setText(CellCreator.commaInEvery3Digit(Long.toString(totalAmt - totalPlusDiscount)));

        // This only hides the view. Nothing here makes it visible again when the count drops back
        // to 0.
        if (count > 0)
        {
            findViewById(2131494687).setVisibility(View.GONE);
        }

        optionListAdapter.notifyDataSetChanged();
    }

    /**
     * Builds the coupon-price query from product data. Values are appended without URL encoding.
     */
    public static String couponInfoBaseParameter( JSONObject data, String prdNo ) {

        String url = "http://m.shop.example/MW/Product/productOptCupnPrcAjax.tmall?prdNo=" + prdNo;
        url += "&selMnbdNo=" + data.optString("cpnSelMnbdNo");
        url += "&selMthdCd=" + data.optString("selMthdCd");
        url += "&lDispCtgrNo=" + data.optString("lDispCtgrNo");
        url += "&mDispCtgrNo=" + data.optString("mDispCtgrNo");
        url += "&sDispCtgrNo=" + data.optString("sDispCtgrNo");
        url += "&dispCtgrNo=" + data.optString("dispCtgrNo");
        url += "&brd_cd=" + data.optString("brd_cd");
        url += "&selPrc=" + data.optString("cpnParamSelPrc");
        url += "&soCupnAmt=" + data.optString("soDscAmt");
        url += "&moCupnAmt=" + data.optString("moDscAmt");
        // cpnAddParam is appended raw, so it must be empty or start with "&" for the query to stay
        // well formed.
        url += data.optString("cpnAddParam");

        return url;
    }

    /**
     * Returns true if any type-4 or type-6 row held a delivery coupon number other than "0". The
     * key is removed from every such row either way.
     */
    @Override
    public boolean removeDlvCoupon() {

        boolean r = false;

        for( int j = 0; j < optionListAdapter.getListType().size(); j++ ) {

            if ((optionListAdapter.getListType().get(j) == 4) ||
                (optionListAdapter.getListType().get(j) == 6)) {

                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);

                if ( selectedOption.has("SELECTED_DLV_ISS_CUPN_NO") && !"0".equals( selectedOption.optString("SELECTED_DLV_ISS_CUPN_NO") ) ) {
                    r = true;
                }

                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");

            }
        }

        return r;
    }

    /**
     * Clears earlier coupon results and shows the uncouponed price, then asks the server for new
     * coupon prices.
     */
    public void requestCouponInfo() throws UnsupportedEncodingException {

        for (int j = 0; j < optionListAdapter.getListType().size(); j++) {

            if ((optionListAdapter.getListType().get(j) == 4) ||
                (optionListAdapter.getListType().get(j) == 6)) {

                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);

                // SO_SELECTED_COUPON_DISCOUNT and SO_SELECTED_COUPON_PLUS_DSC_AMT stay on the row.
                // updatePrice ignores them once SELECTED_COUPON_TOTAL_AMT is gone.
                selectedOption.remove("SELECTED_COUPON_NO");
                selectedOption.remove("SELECTED_COUPON_DISCOUNT");
                selectedOption.remove("SELECTED_COUPON_BONUS_NO");
                selectedOption.remove("SELECTED_COUPON_BONUS_DISCOUNT");
                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");
                selectedOption.remove("SELECTED_COUPON_TOTAL_AMT");

            }

        }

        // Runs before the login check, so logged-out users and period mode keep the cleared,
        // uncouponed totals.
        updatePrice();

        if ( Auth.getInstance().isLogin() && !isPeriodMode ) {

            String url = couponInfoBaseParameter( data, prdNo );

            // Each selected row adds one optionStckNo/optionStock/optionPrc triple. The repeated
            // parameters follow row order.
            for( int i = 0; i < optionListAdapter.getListType().size(); i++ ) {

                if (optionListAdapter.getListType().get(i) == 4) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                    url += ("&optionStckNo=" + selectedOption.optString("prdStckNo"));
                    url += ("&optionStock=" + selectedOption.optString("optQty"));
                    long addPrc = selectedOption.optLong("addPrc");
                    // Example: addPrc 500 with calResult 200 sends optionPrc=700.
                    if(selectedOption.has("calResult")) addPrc += selectedOption.optLong("calResult");
                    url += ("&optionPrc=" + addPrc);
                } else if(optionListAdapter.getListType().get(i) == 6) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(i);
                    // A no-option row has no stock number of its own, so the product-level
                    // totPrdStckNo is sent instead.
                    url += ("&optionStckNo=" + data.optString("totPrdStckNo"));
                    url += ("&optionStock=" + selectedOption.optString("optQty"));
                    long addPrc = 0;
                    if(selectedOption.has("calResult")) addPrc += selectedOption.optLong("calResult");
                    url += ("&optionPrc=" + addPrc);
                }

            }

            url += getCalParameter();

            // Coupon prices are applied asynchronously. The indicator is hidden on success, on a
            // non-200 result, on a parse failure and on a network error.
            StringRequestWithCookie couponInfoRequest = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        JSONObject resJson = new JSONObject(response);

                        // Only resultCode 200 applies prices. Any other code shows the server's
                        // d_message when a status object is present.
                        if ( resJson.has("resultCode") && resJson.optInt("resultCode") == 200 ) {

                            updateCouponPrice( resJson );

                        }
                        else {
                            JSONObject status = resJson.optJSONObject("status");
                            if(status != null) {
                                AlertUtil alert = new AlertUtil(getContext(), status.optString("d_message"));
                                alert.show(Intro.instance);
                            }
                        }

                    }
                    catch( Exception e ) {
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

            VolleyInstance.getInstance().getRequestQueue().add(couponInfoRequest);

        }

    }

    /**
     * Copies each coupon result onto the matching rows and then redraws the totals.
     */
    @Override
    public void updateCouponPrice( JSONObject couponReponse ) throws UnsupportedEncodingException, JSONException {

        JSONArray resultList = couponReponse.optJSONArray("result");

        // Reset before the scan, so the flag reflects only this response.
        has1ClickImpossibleCoupon = false;

        for (int i = 0; i < resultList.length(); i++) {

            JSONObject curObj = resultList.optJSONObject(i);

            long soDscAmt = curObj.optLong("SO_DSC_AMT");
            long dscAmt = curObj.optLong("ADD_DSC_AMT");
            long dscBonusAmt = curObj.optLong("BONUS_DSC_AMT");
            long plusDscAmt = curObj.optLong("PLUS_DSC_AMT");

            for (int j = 0; j < optionListAdapter.getListType().size(); j++) {

                if (optionListAdapter.getListType().get(j) == 4) {

                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);

                    // Type-4 rows are matched by stock number. Rows without a matching result keep
                    // no coupon data, because requestCouponInfo cleared them.
                    if (selectedOption.optString("prdStckNo").equals(curObj.optString("STOCK_NO"))) {

                        selectedOption.put("SELECTED_COUPON_NO", curObj.optString("ADD_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_BONUS_NO", curObj.optString("BONUS_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_DISCOUNT", dscAmt);
                        selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", soDscAmt);
                        selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDscAmt);
                        selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", dscBonusAmt);
                        selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", curObj.optString("DLV_ISS_CUPN_NO"));
                        selectedOption.put("SELECTED_COUPON_TOTAL_AMT", curObj.optString("TOTAL_AMT"));

                    }

                }
                else if (optionListAdapter.getListType().get(j) == 6) {

                    // Type-6 rows take every result entry without matching, so the last entry in
                    // the result list is the one that remains.
                    JSONObject noneOptSelelctedOption = (JSONObject) optionListAdapter.getListData().get(j);

                    noneOptSelelctedOption.put("SELECTED_COUPON_NO", curObj.optString("ADD_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_BONUS_NO", curObj.optString("BONUS_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_DISCOUNT", dscAmt);
                    noneOptSelelctedOption.put("SO_SELECTED_COUPON_DISCOUNT", soDscAmt);
                    noneOptSelelctedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDscAmt);
                    noneOptSelelctedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", dscBonusAmt);
                    noneOptSelelctedOption.put("SELECTED_DLV_ISS_CUPN_NO", curObj.optString("DLV_ISS_CUPN_NO"));
                    noneOptSelelctedOption.put("SELECTED_COUPON_TOTAL_AMT", curObj.optString("TOTAL_AMT"));

                }

                // 1-Click 불가능 쿠폰 검사한다.
                if ( curObj.has( "SYRUP_CUPN_YN" ) && "N".equals( curObj.optString( "SYRUP_CUPN_YN" ) ) ) {
                    // One entry with SYRUP_CUPN_YN "N" is enough to mark the selection as not
                    // usable with 1-Click.
                    has1ClickImpossibleCoupon = true;
                }

                // Set inside the row loop, so it is updated only when the result list and the
                // adapter are both non-empty. Otherwise the previous value stays.
                if ( couponReponse.has("changeCupnYN") ) {
                    changeCupnYN = couponReponse.optString("changeCupnYN");
                }
                else {
                    changeCupnYN = null;
                }

            }
        }

        updatePrice();

    }
    
    @Override
    public void shouldShowSyrupPay(boolean shouldShowSyrupPay) {

        this.shouldShowSyrupPay = false;
    }

    /**
     * Turning 1-Click on also turns Syrup Pay off. Turning it off leaves shouldShowSyrupPay
     * unchanged.
     */
    @Override
    public void shouldShow1Click(boolean shouldShow1Click) {

        if(shouldShow1Click) {
            this.shouldShowSyrupPay = false;
        }
        this.shouldShow1Click = shouldShow1Click;
    }

    @Override
    public void shouldShowCart(boolean showCart) {
        if(showCart) findViewById(2131494678).setVisibility(View.VISIBLE);
        else findViewById(2131494678).setVisibility(View.GONE);
    }
    
    @Override
    public void shouldShowPeriod(boolean showPeriod) {
        Trace.d("ProductOptionDrawerB2", "Not supported shouldShowPeriod()");
    }

    @Override
    public void updateGiftBtn() {
        Trace.d("ProductOptionDrawerB2", "Not supported updateGiftBtn()");
    }

    /**
     * The gift button is hidden when gifting is off for the product, when IS_BANGMUN is "Y", or
     * when the drawer is open outside gift mode.
     */
    private void updateGiftBtn(boolean isOpen) {
        FrameLayout gift_btn_layer = (FrameLayout)findViewById(2131494684);

        if(data == null || !"Y".equals(data.optString("giftYn")) || "Y".equals(data.optString("IS_BANGMUN"))) {
            gift_btn_layer.setVisibility(View.GONE);
            return;
        }

        if(isOpen && !isGiftMode) {

            gift_btn_layer.setVisibility(View.GONE);

        } else {
            gift_btn_layer.setVisibility(View.VISIBLE);

            TextView txt = (TextView)gift_btn_layer.findViewById(2131494685);
            ImageView img = (ImageView)gift_btn_layer.findViewById(2131494686);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)gift_btn_layer.getLayoutParams();

            // Open in gift mode, the button takes the full width with a text label. In every other
            // visible case it is a 48dp icon.
            if(isGiftMode && isOpen) { // 옵션 펼쳐져 있을때
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                txt.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
            } else {
                params.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
                txt.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);
            }
            // The layout params were changed in place, so a new layout pass is needed for the
            // width to apply.
            gift_btn_layer.requestLayout();
        }
    }

    @Override
    public void setBtnBuyString(String buyString) {
        try {
            // && binds tighter than ||. The label is set for "다운로드", the 쇼킹딜앱 string, or any text
            // other than "정기배송 신청" and "선물하기". Those two leave the current label as it is.
            if("다운로드".equals(buyString) || "쇼킹딜앱 전용상품(쇼킹딜앱 실행)".equals(buyString)
                    || !"정기배송 신청".equals(buyString)
                    && !"선물하기".equals(buyString)){
                final TextView totalTxt = (TextView)findViewById(2131494680);
                totalTxt.setText(buyString);
            }
        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }

    /**
     * Runs quavifenCallback only when the queue lets the request through. With quaviFenYN "N" it
     * runs at once and no dialog is shown.
     */
    public void quavifen(final String serviceId, final String actionId, final QuavifenCallback quavifenCallback) {
        if ("N".equals(data.optString("quaviFenYN"))) { // Quavifen 미사용 시 바로 진행
            quavifenCallback.onSuccess();
            return;
        }

        Quavifen.BEGIN(serviceId, actionId, QuavifenDialog.Show(Intro.instance),
                new Handler() {
                    public void handleMessage(Message msg) {
                        try {
                            msg.getData();
                            Quavifen.EvnetCode evt = Quavifen.EvnetCode.toEnum(msg.what);
                            Quavifen mQuavifen = (Quavifen) msg.obj;

                            // Continue events mean the user is still queued, so the dialog stays
                            // open and no callback runs.
                            if (evt.isContinue()) {
                                mQuavifen.getContinueData();
                                if (evt == Quavifen.EvnetCode.ContinueInterval) {
                                }
                            }
                            else {
                                // Every terminal event closes the dialog. Success and error both
                                // proceed, blocking does nothing further, and stop reports the
                                // cart animation as failed.
                                QuavifenDialog.Close();

                               /*
                                * Quavifen 의 처리에 대한 결과를 성공/실패(에러)로 판단한다.
                                *
                                * 서버에서 내려주는 서버 응답 코드로 판단하는 것이 아니며,
                                * Quavifen 자체적인 처리 결과를 성공/실패로 판단한다.
                                */
                                if (evt.isSuccess()) {
                                    // 성공적으로 처리 된 경우
                                    quavifenCallback.onSuccess();

                                    if (evt == Quavifen.EvnetCode.Success) {
                                        // 대기열 처리 없이 성공한 경우
                                    } else if (evt == Quavifen.EvnetCode.NotUsed) {
                                        // Activate Off 상태에서 성공한 경우
                                    } else if (evt == Quavifen.EvnetCode.Bypass) {
                                        // 생성된 Http Query 가 없지만 성공했다고 판단하는 경우
                                    } else if (evt == Quavifen.EvnetCode.ErrorBypass) {
                                        // 처리 중 에러가 발생했지만 성공했다고 판단하는 경우
                                    } else if (evt == Quavifen.EvnetCode.ExpressNumber) {
                                        // 신속 처리 번호가 발행 된 경우
                                    }
                                } else if (evt.isBlocking()) {
                                    // 대기열 차단(Blocking)에 걸린 경우
                                    if (evt == Quavifen.EvnetCode.Block) {
                                        // 운영자에 설정에 의해 대기열이 차단된 경우
                                    } else if (evt == Quavifen.EvnetCode.IpBlock) {
                                        // IP 제한에 걸린 경우
                                    }
                                } else if (evt.isStop()) {
                                    // 대기열이 중지 된 경우
                                    goCartCompleteAnimationFailed();
                                } else if (evt.isError()) {
                                    // 처리 중 에러가 발생하여 실패한 경우에도 진행한다.
                                    quavifenCallback.onSuccess();
                                }

                                // Ends the queue session after any terminal event, whether the
                                // callback ran or not.
                                Quavifen.END();
                            }

                        }catch(Exception e) {
                            Trace.e("ProductOptionDrawerB2", e);
                        }
                    }
                });
    }
}
