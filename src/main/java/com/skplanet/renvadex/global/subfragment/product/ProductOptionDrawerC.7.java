package com.skplanet.renvadex.global.subfragment.product;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.quavifen.api.Quavifen;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.auth.Auth;
import com.skplanet.renvadex.global.cell.CellCreator;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.netf.QuavifenDialog;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

public class ProductOptionDrawerC extends ProductOptionDrawer {

    ProductOptionAdapterC optionListAdapter = null;

    JSONObject optData;
    JSONObject data;
    String prdNo;

    String changeCupnYN = null;

    boolean shouldShowSyrupPay = true;
    boolean shouldShow1Click = true;

    private interface QuavifenCallback {
        void onSuccess();
    }

    @Override
    public void shouldShowCart(boolean shouldShowCart) {
        if(shouldShowCart) {
            findViewById(R.id.llt_btn_cart).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.llt_btn_cart).setVisibility(GONE);
        }
    }


    @Override
    public void shouldShow1Click(boolean shouldShow1Click) {
        // Enabling 1-click also clears shouldShowSyrupPay. Disabling it leaves that flag as it is.
        if(shouldShow1Click) {
            shouldShowSyrupPay = false;
        }
        this.shouldShow1Click = shouldShow1Click;
    }

    @Override
    public void shouldShowPeriod(boolean shouldShowPeriod) {
        Trace.d("ProductOptionDrawerB2", "Not supported shouldShowPeriod()");
    }

    @Override
    public void updateGiftBtn() {
        Trace.d("ProductOptionDrawerB2", "Not supported updateGiftBtn()");
    }

    private void updateGiftBtn(boolean shouldShowGift) {
        final View giftView = findViewById(R.id.llt_btn_gift);
        // The button is hidden when data is null, when giftYn is not "Y", or when IS_BANGMUN is
        // "Y". These checks come before any mode check.
        if(data == null || ! "Y".equals(data.optString("giftYn")) || "Y".equals(data.optString("IS_BANGMUN"))) {
            giftView.setVisibility(GONE);
        } else  if (shouldShowGift && ! isGiftMode) { // 선물하기가 열림. 선물하기모드가 아니면 안보여줌
            giftView.setVisibility(GONE);
        } else {
            giftView.setVisibility(VISIBLE);
            TextView giftText = (TextView) giftView.findViewById(R.id.txv_btn_gift);
            ImageView giftIcon = (ImageView) giftView.findViewById(R.id.imv_btn_gift);
            // Text shows only in gift mode with gift requested. Otherwise the icon shows.
            if(isGiftMode && shouldShowGift) {
                giftText.setVisibility(VISIBLE);
                giftIcon.setVisibility(GONE);
            } else {
                giftText.setVisibility(GONE);
                giftIcon.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void setBtnBuyString(String buyString) {
        try {
            // 정기배송 신청과 선물하기는 버튼 문구를 바꾸지 않음
            if("다운로드".equals(buyString) ||
                    "쇼킹딜앱 전용상품(쇼킹딜앱 실행)".equals(buyString) ||
                    !"정기배송 신청".equals(buyString) && !"선물하기".equals(buyString)) {
                TextView buyButton = (TextView) findViewById(R.id.txv_btn_buy);
                buyButton.setText(buyString);
            }
        } catch (Exception e) {
            Trace.e("ProductOptionDrawerB2", e);
        }
    }


    public void updatePrice() throws UnsupportedEncodingException {
        long sum = 0l;
        long totalSoCupnDcAmt = 0l;
        long totalSyrupCupnDcAmt = 0l;
        long cnt = 0l;
        long totalProductPrc = 0l;

        // Types 4 and 6 are selected option rows that can carry coupons. Type 5 rows are add-on
        // options priced as price times quantity. Other types are skipped.
        for(int i=0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");

                // With a coupon, the row total is SELECTED_COUPON_TOTAL_AMT as returned by the
                // server, not price times quantity.
                if(item.has("SELECTED_COUPON_TOTAL_AMT"))  {
                    // 쿠폰이 있는경우
                    totalSoCupnDcAmt += item.optLong("SO_SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_BONUS_DISCOUNT");

                    totalSyrupCupnDcAmt += item.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");

                    totalProductPrc += item.optLong("SELECTED_COUPON_TOTAL_AMT");
                } else {
                    // 쿠폰이 없는경우
                    totalProductPrc += item.optLong("price") * item.optLong("optQty");
                    // optData is expected to hold a calList array here. When it is non-empty,
                    // calResult per unit is added. For example, price 10000, calResult 500 and
                    // optQty 2 give 21000.
                    JSONArray calList = optData.optJSONArray("calList");

                    if(calList.length()>0) {
                        totalProductPrc += item.optLong("calResult") * item.optLong("optQty");
                    }
                }

            } else if(optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");

                if(item.has("SELECTED_COUPON_TOTAL_AMT"))  {
                    // 쿠폰이 있는경우
                    totalSoCupnDcAmt += item.optLong("SO_SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_DISCOUNT")
                            + item.optLong("SELECTED_COUPON_BONUS_DISCOUNT");

                    totalSyrupCupnDcAmt += item.optLong("SO_SELECTED_COUPON_PLUS_DSC_AMT");

                    totalProductPrc += item.optLong("SELECTED_COUPON_TOTAL_AMT");


                } else {
                    // 쿠폰이 없는경우
                    totalProductPrc += item.optLong("price") * item.optLong("optQty");
                    JSONArray calList = optData.optJSONArray("calList");

                    if(calList.length()>0) {
                        totalProductPrc += item.optLong("calResult") * item.optLong("optQty");
                    }
                }
            } else if(optionListAdapter.getListType().get(i) == 5) {
                // 추가옵션
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                sum += item.optLong("price") * item.optLong("optQty");
                totalProductPrc += item.optLong("price") * item.optLong("optQty");
                cnt += item.optLong("optQty");
            }
        }

        String totalSyrupCupnDcAmtString = "";
        if(totalSyrupCupnDcAmt >0l ) {
            totalSyrupCupnDcAmtString = CellCreator.commaInEvery3Digit(Long.toString(totalSyrupCupnDcAmt)) + "원 복수구매";
        }

        // With syrup 1000 and coupon 0, the text is only the 복수구매 part. With both non-zero, the
        // two parts are joined by " / ". With both 0, the text is empty.
        if(totalSoCupnDcAmt==0l) {
            ((TextView) findViewById(R.id.txv_total_coupon_discount)).setText(totalSyrupCupnDcAmtString + "");

        } else {
            if(!"".equals(totalSyrupCupnDcAmtString))   {
                totalSyrupCupnDcAmtString += " / ";
            }

            ((TextView) findViewById(R.id.txv_total_coupon_discount)).setText(totalSyrupCupnDcAmtString + CellCreator.commaInEvery3Digit(Long.toString(totalSoCupnDcAmt)) + "원 쿠폰 자동적용");
        }

        SpannableStringBuilder sb = new SpannableStringBuilder("총 수량 " + Long.toString(cnt) + "개");
        // The bold span covers only the count. For "총 수량 3개" it runs from index 5 to 6.
        sb.setSpan(new StyleSpan(Typeface.BOLD), "총 수량 ".length(), ("총 수량 " + Long.toString(cnt)).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((TextView) findViewById(R.id.txv_total_option_cnt)).setText(sb);
        ((TextView) findViewById(R.id.txv_total_option_price)).setText(CellCreator.commaInEvery3Digit(Long.toString(totalProductPrc - totalSyrupCupnDcAmt)));

        // Rows may have gained or lost coupon keys, so the list is redrawn after the totals.
        optionListAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean removeDlvCoupon() {
        boolean isFreeDelCasheFromCoupon = false;
        for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
            if(optionListAdapter.getListType().get(j) == 4 || optionListAdapter.getListType().get(j) == 6) {
                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                if (selectedOption.has("SELECTED_DLV_ISS_CUPN_NO") && !"0".equals(selectedOption.optString("SELECTED_DLV_ISS_CUPN_NO"))) {
                    isFreeDelCasheFromCoupon = true; //무료배송캐쉬적용 쿠폰이 하나라도 있는경우
                }
                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");
            }
        }
        return isFreeDelCasheFromCoupon;
    }


    // 쿠폰을 가져오기위한 base url
    public static String couponInfoBaseParameter(JSONObject data, String prdNo) {
        // Values are appended without URL encoding. cpnAddParam is appended verbatim at the end.
        String url = "https://m.shop.example/MW/Product/productOptCupnPrcAjax.tmall?";
        url += "prdNo=" + prdNo;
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
        url += data.optString("cpnAddParam");

        return url;
    }

    public void requestCouponInfo() throws UnsupportedEncodingException {
        //req 전송전 선택된 쿠폰정보 삭제
        for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
            if(optionListAdapter.getListType().get(j) == 4 || optionListAdapter.getListType().get(j) == 6) {
                JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                selectedOption.remove("SELECTED_COUPON_NO");
                selectedOption.remove("SELECTED_COUPON_DISCOUNT");
                selectedOption.remove("SELECTED_COUPON_BONUS_NO");
                selectedOption.remove("SELECTED_COUPON_BONUS_DISCOUNT");
                selectedOption.remove("SELECTED_DLV_ISS_CUPN_NO");
                selectedOption.remove("SELECTED_COUPON_TOTAL_AMT");
            }
        }
        updatePrice();

        // 비로그인 또는 기간 모드에서는 쿠폰을 조회하지 않음
        if(!Auth.getInstance().isLogin() || isPeriodMode) {
            return;
        }

        String url = couponInfoBaseParameter(data, prdNo);

        // Each selected row adds its own optionStckNo, optionStock and optionPrc, so the query
        // repeats these three keys once per row, in list order.
        for(int i=0; i < optionListAdapter.getListType().size(); i++) {
            if(optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                url += "&optionStckNo=" + item.optString("prdStckNo");
                url += "&optionStock=" + item.optString("optQty");
                long itemOptionPrice = item.optLong("addPrc");

                if(item.has("calResult")){
                    itemOptionPrice += item.optLong("calResult");
                }

                url += "&optionPrc=" + itemOptionPrice;
            } else if(optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject)optionListAdapter.getListData().get(i);
                // A type 6 row sends the product-level totPrdStckNo rather than a row stock
                // number. Its price starts at 0 instead of addPrc.
                url += "&optionStckNo=" + data.optString("totPrdStckNo");
                url += "&optionStock=" + item.optString("optQty");
                long itemOptionPrice = 0l;

                if(item.has("calResult")){
                    itemOptionPrice += item.optLong("calResult");
                }

                url += "&optionPrc=" + itemOptionPrice;
            }
        }

        url += getCalParameter();

        StringRequestWithCookie stringRequestWithCookie = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                try {
                    JSONObject resJson = new JSONObject(res);
                    if(resJson.has("resultCode") && resJson.optInt("resultCode") == 200) {
                        updateCouponPrice(resJson);
                    } else {
                        JSONObject status = resJson.optJSONObject("status");

                        if(status != null){
                            AlertUtil alertUtil = new AlertUtil(getContext(), status.optString("d_message"));
                            alertUtil.show(Intro.instance);
                        }
                    }
                } catch (Exception e) {
                    Trace.e("ProductOptionDrawerB2", e);
                }
                // Called after both a handled response and a parse failure. The error listener
                // below also calls it, so every outcome clears the indicator.
                hideIndicator();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideIndicator();
            }
        });

        VolleyInstance.getInstance().getRequestQueue().add(stringRequestWithCookie);
    }

    boolean has1ClickImpossibleCoupon = false;
    @Override
    public void updateCouponPrice(JSONObject jsonObject) throws UnsupportedEncodingException, JSONException {
        JSONArray couponList = jsonObject.optJSONArray("result");
        // Reset on each response, so the flag only reflects the latest coupon list.
        has1ClickImpossibleCoupon = false;
        //쿠폰 json에서 가져와서 해당 아답터에 적용을 함. price부분에 쿠폰할인금액만큼 계산을 해놓음
        for(int i=0 ; i<couponList.length() ; i++) {
            //다중 옵션일때에 stockno를 기준으로 매칭을 시켜놓음.
            JSONObject item = couponList.optJSONObject(i);
            long totalDCAmt = item.optLong("SO_DSC_AMT");
            long addDCAmt = item.optLong("ADD_DSC_AMT");
            long bonusDCAmt = item.optLong("BONUS_DSC_AMT");
            long plusDCAmt = item.optLong("PLUS_DSC_AMT");

            for(int j=0 ; j<optionListAdapter.getListType().size() ; j++) {
                // Type 4 rows match a coupon entry by stock number, so each row only takes the
                // entry whose STOCK_NO equals its prdStckNo.
                if(optionListAdapter.getListType().get(j) == 4) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                    if (selectedOption.optString("prdStckNo").equals(item.optString("STOCK_NO")))   {
                        // 쿠폰번호
                        selectedOption.put("SELECTED_COUPON_NO", item.optString("ADD_ISS_CUPN_NO"));
                        // 쿠폰보너스번호
                        selectedOption.put("SELECTED_COUPON_BONUS_NO", item.optString("BONUS_ISS_CUPN_NO"));
                        // 쿠폰할인금액
                        selectedOption.put("SELECTED_COUPON_DISCOUNT", addDCAmt);
                        // S/O 할인금액
                        selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", totalDCAmt);
                        // 복수구매에 대한 할인금액
                        selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDCAmt);
                        // 쿠폰보너스할인금액
                        selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", bonusDCAmt);
                        // 무료배송쿠폰
                        selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", item.optString("DLV_ISS_CUPN_NO"));
                        // 쿠폰 적용 후 최종 total값
                        selectedOption.put("SELECTED_COUPON_TOTAL_AMT", item.optString("TOTAL_AMT"));
                    }
                } else if(optionListAdapter.getListType().get(j) == 6) {
                    JSONObject selectedOption = (JSONObject) optionListAdapter.getListData().get(j);
                    // 쿠폰번호
                    selectedOption.put("SELECTED_COUPON_NO", item.optString("ADD_ISS_CUPN_NO"));
                    // 쿠폰보너스번호
                    selectedOption.put("SELECTED_COUPON_BONUS_NO", item.optString("BONUS_ISS_CUPN_NO"));
                    // 쿠폰할인금액
                    selectedOption.put("SELECTED_COUPON_DISCOUNT", addDCAmt);
                    // S/O 할인금액
                    selectedOption.put("SO_SELECTED_COUPON_DISCOUNT", totalDCAmt);
                    // 복수구매에 대한 할인금액
                    selectedOption.put("SO_SELECTED_COUPON_PLUS_DSC_AMT", plusDCAmt);
                    // 쿠폰보너스할인금액
                    selectedOption.put("SELECTED_COUPON_BONUS_DISCOUNT", bonusDCAmt);
                    // 무료배송쿠폰
                    selectedOption.put("SELECTED_DLV_ISS_CUPN_NO", item.optString("DLV_ISS_CUPN_NO"));
                    // 쿠폰 적용 후 최종 total값
                    selectedOption.put("SELECTED_COUPON_TOTAL_AMT", item.optString("TOTAL_AMT"));
                }
                // This check and the changeCupnYN update sit inside the row loop, so they only run
                // when the adapter has at least one row.
                if(item.has("SYRUP_CUPN_YN") && "N".equals(item.optString("SYRUP_CUPN_YN"))) {
                    has1ClickImpossibleCoupon = true;
                }

                if(jsonObject.has("changeCupnYN")) {
                    changeCupnYN = jsonObject.optString("changeCupnYN");
                } else {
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


    public void quavifen(String key, String action, QuavifenCallback quavifenCallback) {
        // With quaviFenYN "N", the callback runs at once and no queue dialog is opened. data must
        // be non-null here.
        if("N".equals(data.optString("quaviFenYN"))) {
            quavifenCallback.onSuccess();
        } else {
            Quavifen.BEGIN(key, action, QuavifenDialog.Show(Intro.instance), new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        msg.getData();
                        Quavifen.EvnetCode code = Quavifen.EvnetCode.toEnum(msg.what);

                        Quavifen nf = (Quavifen) msg.obj;
                        // Continue codes only poll for more data. The dialog stays open until a
                        // terminal code arrives.
                        if (code.isContinue()) {
                            nf.getContinueData();

                            if(code == Quavifen.EvnetCode.ContinueInterval) {                    //ContinueInterval
                            }
                        } else {                                                            //END
                            // The dialog closes before the callback runs, for every terminal code.
                            QuavifenDialog.Close();

                            if(code.isSuccess()) {                                        //Quavifen success
                                quavifenCallback.onSuccess();

                                if (code == Quavifen.EvnetCode.Success) {                    // 성공
                                } else if (code == Quavifen.EvnetCode.NotUsed) {            //Quavifen 미사용
                                } else if (code == Quavifen.EvnetCode.Bypass) {            //Quavifen 우회
                                } else if (code == Quavifen.EvnetCode.ErrorBypass) {        //Quavifen 통신에러 우회
                                } else if (code == Quavifen.EvnetCode.ExpressNumber) {
                                }
                            } else if (code.isBlocking()) {                                //Quavifen Blocking...
                                // Blocked users get no callback and no failure animation.
                                if (code == Quavifen.EvnetCode.Block) {        //사용자 대기열 차단
                                } else if (code == Quavifen.EvnetCode.IpBlock) {        //사용자 IP 차단
                                }
                            } else if (code.isStop()) {                                    //action process stop
                                // Stop is the only terminal code that signals failure to the cart
                                // animation.
                                goCartCompleteAnimationFailed();
                            } else if (code.isError()) {                                //Quavifen 에러

                                // Quavifen errors are treated like success, so the action still
                                // runs when the queue itself fails.
                                quavifenCallback.onSuccess();
                            }

                            // Every terminal code reaches END, including block and stop.
                            Quavifen.END();
                        }
                    } catch (Exception e){
                        Trace.e("ProductOptionDrawerB2", e);
                    }
                }
            });
        }
    }
}
