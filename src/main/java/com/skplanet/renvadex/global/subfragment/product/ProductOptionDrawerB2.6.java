package com.skplanet.renvadex.global.subfragment.product;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionSelectAdapter;
import com.skplanet.renvadex.global.volley.StringRequestWithCookie;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class ProductOptionDrawerB2 extends ProductOptionDrawer {
    JSONObject data;
    JSONObject optData;
    ProductOptionAdapter optionListAdapter = null;

    /**
     * Exposes the listener inherited from ProductOptionDrawer.
     */
    public ProductOptionDrawer.OnCellClickListener getOnCellClickListener() {
        return onCellClickListener;
    }

    /**
     * Returns the first group whose optItemList holds optNo, or null. Every group must carry an
     * optItemList.
     */
    public JSONObject getOptionGroup(JSONArray optList, String optNo) throws UnsupportedEncodingException {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");

            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    return optList.optJSONObject(i);
                }
            }
        }
        return null;
    }


    /**
     * Keeps at most one "selected"="Y" per group. Marks in other groups are left alone, and an
     * unknown optNo changes nothing.
     */
    public void setOptionSelected(JSONArray optList, String optNo) throws JSONException {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");

            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    for (int k = 0; k < optItemList.length(); k++) {
                        optItemList.optJSONObject(k).remove("selected");
                    }

                    optItemList.optJSONObject(j).put("selected", "Y");
                    return;
                }
            }
        }

    }

    /**
     * Returns the item marked "Y" in the given group, or null if that group has no pick yet.
     */
    public JSONObject getSelectedOption(JSONArray optList, int groupIndex) throws UnsupportedEncodingException {
        JSONArray optItemList = optList.optJSONObject(groupIndex).optJSONArray("optItemList");

        for (int j = 0; j < optItemList.length(); j++) {
            if ("Y".equals(optItemList.optJSONObject(j).optString("selected"))) {
                return optItemList.optJSONObject(j);
            }
        }

        return null;
    }

    /**
     * Returns -1 when optNo is in no group.
     */
    public int getGroupIndex(JSONArray optList, String optNo) throws UnsupportedEncodingException {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");

            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Returns null both when optNo is in the last group and when it is not found.
     */
    public JSONObject getNextOptionGroup(JSONArray optList, String optNo) throws UnsupportedEncodingException {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    if (i + 1 < optList.length()) {
                        return optList.optJSONObject(i + 1);
                    }
                }
            }
        }

        return null;
    }


    int status = 0;

    /**
     * Returns false if a type-5 row already holds this prdCompNo.
     */
    public boolean canSelectAddOption(JSONArray optList, String prdCompNo) throws Exception {
        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 5) {
                if (prdCompNo.equals(((JSONObject) optionListAdapter.getListData().get(i)).optString("prdCompNo"))) {
                    return false;
                }
            }
        }
        return true;
    }

    //결합구성 중복체크 함수
    public boolean canSelectOption(JSONArray optList, String lastLeafOptNo) throws Exception {
        // Joins the earlier groups' selections with the candidate leaf, giving for example
        // "10,22,35". An earlier group with no pick yet counts as selectable.
        String mixOptNoValue = "";

        for (int i = 0; i < optList.length(); i++) {
            JSONObject item = getSelectedOption(optList, i);
            if (i < optList.length() - 1) {
                if (item == null) {
                    return true;
                } else {
                    mixOptNoValue += (i > 0 ? "," : "") + item.optString("optNo");
                }
            } else {
                mixOptNoValue += (i > 0 ? "," : "") + lastLeafOptNo;
            }
        }

        // Returns false if an existing type-4 row already has the same combination.
        for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if (((Integer) optionListAdapter.getListType().get(i)).intValue() == 4) {
                if (mixOptNoValue.equals(((JSONObject) optionListAdapter.getListData().get(i)).optString("mixOptNo"))) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * True only for items in the last group. An optNo found nowhere also yields true.
     */
    public boolean isLeafOption(JSONArray optList, String optNo) {
        for (int i = 0; i < optList.length(); i++) {
            JSONArray optItemList = optList.optJSONObject(i).optJSONArray("optItemList");
            for (int j = 0; j < optItemList.length(); j++) {
                if (optNo.equals(optItemList.optJSONObject(j).optString("optNo"))) {
                    return (i == optList.length() - 1);
                }
            }
        }

        return true;


    }

    //옵션 선택 시 재고를 조회하고 선택 목록에 추가
    public void optionSelected(final JSONObject itemData, final boolean fis02) throws Exception {
        // Zero stock means sold out, so nothing is requested and only the alert is shown.
        if (itemData.optLong("stckQty") != 0L) {
            String url = "https://" + Defines.getDomain() + "/MW/api/app/renvadex/product/getStockInfoByOptNos.tmall?prdNo=" + data.optString("prdNo");
            final JSONArray optList = optData.optJSONArray("optList");
            final String fmixOptNo;
            String optNmListValue = "";
            String mixOptNoValue = "";
            String mixOptNmValue = "";

            // Builds three comma-joined lists in group order, for example mixOptNo "10,22,35". The
            // last group always takes the tapped item, and every earlier group must already have a
            // selection.
            for (int i = 0; i < optList.length(); i++) {
                JSONObject optGroup = optList.getJSONObject(i);
                JSONObject optItem = getSelectedOption(optList, i);

                // The tapped item is not yet marked selected here; it is marked only after the
                // stock reply succeeds.
                if (i + 1 == optList.length()) {
                    optItem = itemData;
                }


                if (optItem == null) {
                    AlertUtil alert = new AlertUtil(getContext(), "이전 단계의 옵션을 먼저 선택해주세요.");
                    alert.show(Intro.instance);
                    return;
                }
                // Names are URL-encoded as UTF-8, while the optNo values are joined as they are.
                optNmListValue += (i > 0 ? "," : "") + URLEncoder.encode(optGroup.optString("optItemNm"), "UTF-8");
                mixOptNoValue += (i > 0 ? "," : "") + optItem.optString("optNo");
                mixOptNmValue += (i > 0 ? "," : "") + URLEncoder.encode(optItem.optString("dtlOptNm"), "UTF-8");
            }
            url += "&optNmList=" + optNmListValue;
            url += "&mixOptNo=" + mixOptNoValue;
            url += "&mixOptNm=" + mixOptNmValue;
            // A final copy, so the response callback can read the joined mixOptNo.
            fmixOptNo = mixOptNoValue;

            JSONObject optGroup = getOptionGroup(optList, itemData.optString("optNo"));

            url += "&selOptCnt=" + optList.length();
            url += "&selOptTyp=" + optGroup.optString("optClfCd");
            // Appended as is, so any non-empty value has to begin with its own "&".
            url += prdDtlTypCdParameter;

            showIndicator();
            StringRequestWithCookie requestOption = new StringRequestWithCookie(getContext(), url, "UTF-8", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject resJson = new JSONObject(response);
                        if (resJson.getJSONObject("status").optInt("code") == 200) {
                            JSONArray optList = optData.optJSONArray("optList");
                            // Marks the tapped item first, so the loop below reads it as the last
                            // group's selection.
                            setOptionSelected(optList, itemData.optString("optNo"));

                            String optDispName = "";

                            JSONObject selectedJson = new JSONObject();
                            JSONArray inputTexts = new JSONArray();
                            selectedJson.put("inputText", inputTexts);

                            long add = 0;
                            for (int i = 0; i < optList.length(); i++) {
                                JSONObject optItem = getSelectedOption(optList, i);
                                optDispName += (i > 0 ? " / " : "") + optItem.optString("dtlOptNm");

                                if (i + 1 == optList.length()) {
                                    // Only the last group's addPrc enters the price. It must parse
                                    // as a plain long, because a comma or an empty value throws
                                    // here.
                                    add = Long.parseLong(optItem.optString("addPrc"));
                                }
                            }

                            selectedJson.put("optDispName", optDispName);
                            selectedJson.put("optNo", itemData.optString("optNo"));
                            selectedJson.put("mixOptNo", fmixOptNo);
                            selectedJson.put("optQty", 1);
                            selectedJson.put("prdStckNo", resJson.optJSONObject("optInfo").optString("prdStckNo"));
                            selectedJson.put("stckQty", resJson.optJSONObject("optInfo").optString("stckQty"));
                            selectedJson.put("addPrc", itemData.optString("addPrc"));
                            // Commas are stripped before parsing: "12,000" plus an add of 500
                            // gives 12500.
                            long price = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc").replaceAll(",", "")) + add;

                            selectedJson.put("price", price);


                            // The new row goes just after the leading rows that are neither type 4
                            // nor type 5. That places it ahead of earlier picks, so the newest
                            // selection shows first.
                            int addPosition = -1;
                            for (int i = 0; i < optionListAdapter.getListType().size(); i++) {
                                if (((Integer) optionListAdapter.getListType().get(i)).intValue() != 4 && ((Integer) optionListAdapter.getListType().get(i)).intValue() != 5) {
                                    addPosition = i + 1;
                                } else {
                                    break;
                                }
                            }

                            JSONArray calList = optData.optJSONArray("calList");

                            JSONArray calTexts = new JSONArray();
                            selectedJson.put("calText", calTexts);

                            // Only the first calc entry is read, and its list must hold at least
                            // two items.
                            if (calList.length() > 0) {
                                JSONObject calItem = calList.optJSONObject(0);
                                JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
                                calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");

                                JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

                                calTexts.put(list.optJSONObject(0).optString("calText"));
                                calTexts.put(list.optJSONObject(1).optString("calText"));

                                selectedJson.put("calResult", calcOptInfo.optString("calResult"));
                            }

                            optionListAdapter.getListType().add(addPosition, Integer.valueOf(4));
                            optionListAdapter.getListData().add(addPosition, selectedJson);
                            optionListAdapter.notifyDataSetChanged();

                            // Resets the picker for the next selection. Every selected mark is
                            // cleared and the first group stays open. Later groups are closed, and
                            // unless fis02 is set their item lists are emptied.
                            for (int i = 0; i < optList.length(); i++) {
                                JSONArray optionItemList = optList.optJSONObject(i).optJSONArray("optItemList");
                                for (int j = 0; j < optionItemList.length(); j++) {
                                    JSONObject item = optionItemList.optJSONObject(j);
                                    item.remove("selected");
                                }
                                if (i > 0) {
                                    optList.optJSONObject(i).put("isClosed", "Y");
                                    if (!fis02) {
                                        optList.optJSONObject(i).put("optItemList", new JSONArray());
                                    }
                                } else {
                                    optList.optJSONObject(i).put("isClosed", "N");
                                }

                                // The calc entry is closed and its typed inputs are cleared, so
                                // the next selection starts blank.
                                if (calList.length() > 0) {
                                    calList.optJSONObject(0).put("isClosed", "Y");
                                    JSONObject calItem = calList.optJSONObject(0);
                                    JSONObject calcOptInfo = calItem.optJSONObject("calcOptInfo");
                                    calItem.optJSONObject("calcOptInfo").optString("calcOptUnit");

                                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");

                                    list.optJSONObject(0).remove("calText");
                                    list.optJSONObject(1).remove("calText");
                                    calcOptInfo.remove("calResult");
                                }
                            }

                            updatePrice();
                            requestCouponInfo();

                            hidePopupOptionSelectListView();

                            // selectedJson is the same object that was added to the adapter, so
                            // this flag reaches the new row.
                            selectedJson.put("animationYN", "Y");
                            //애니메이션을 돌리기 위해 넣어준다.
                            ProductOptionSelectAdapter.lastShouldShowSoldOut = true;
                            ProductOptionSelectAdapter.lastSearchkeyword = "";

                        } else {
                            AlertUtil alert = new AlertUtil(getContext(), resJson.getJSONObject("status").optString("d_message"));
                            alert.show(Intro.instance);
                        }
                    } catch (Exception e) {
                        Trace.e("ProductOptionDrawerB2", e);
                    }

                    // Runs on success, on a non-200 status and after a caught exception. The error
                    // listener covers network failures.
                    hideIndicator();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideIndicator();
                }
            });

            VolleyInstance.getInstance().getRequestQueue().add(requestOption);
        } else {
            AlertUtil alert = new AlertUtil(getContext(), "해당 옵션은 품절등의 사유로 선택이 불가합니다");
            alert.show(Intro.instance);
        }
    }


    ListView optionList;
    ListView optionPopupList;
    View bottomRoot;
    View price_layer;

    /**
     * Swaps the main list, price and bottom bar for the popup list, and turns the 11pay tooltip
     * off.
     */
    public void showPopupOptionSelectListView() {

        try {

            this.findViewById(R.id.viewClose).setVisibility(View.VISIBLE);
            this.findViewById(R.id.drawerTopMenuLayout).setVisibility(View.VISIBLE);
            this.optionPopupList.setVisibility(View.VISIBLE);
            this.optionList.setVisibility(View.GONE);
            this.price_layer.setVisibility(View.GONE);
            this.bottomRoot.setVisibility(View.GONE);
            this.findViewById(R.id.drawerTopLayout_B2).setVisibility(View.GONE);
            show11PayToopTip = false;

            // For a one-click product with tooltip text, the stored tooltip flag is turned off as
            // well.
            if ("Y".equals(data.optString("oneClickPrdYn")) && data.optString("toolTip11pay").length() > 0) {
                UtilSharedPreferences.putBoolean(getContext(), "IS_TOOLTIP_11PAY", false);
            }


        } catch (Exception e) {
            Trace.e(e);
        }
    }

    public void hidePopupOptionSelectListView() {


        this.findViewById(R.id.viewClose).setVisibility(View.GONE);
        this.findViewById(R.id.drawerTopMenuLayout).setVisibility(View.GONE);
        this.optionPopupList.setVisibility(View.GONE);
        this.optionList.setVisibility(View.VISIBLE);
        this.price_layer.setVisibility(View.VISIBLE);
        this.bottomRoot.setVisibility(View.VISIBLE);


    }

    public boolean isShowPopupOptionSelectListView() {
        return optionPopupList.getVisibility() == View.VISIBLE;
    }

    /**
     * The open popup is closed first. The drawer itself is closed only when status is 1.
     */
    @Override
    public boolean consumeBackPress() {
        boolean result = false;
        if (isShowPopupOptionSelectListView()) {
            hidePopupOptionSelectListView();
            result = true;
        } else if (this.status == 1) {
            close();
            result = true;
        }

        return result;
    }

    View connectingView = null;
    boolean showingIndicator = false;


    /**
     * Safe to call repeatedly. The view is removed only while it still has a parent.
     */
    public void hideIndicator() {
        showingIndicator = false;


        if (connectingView == null) {
            return;
        }

        if (connectingView.getParent() != null) {
            ((ViewGroup) connectingView.getParent()).removeView(connectingView);
        }
    }

    String prdDtlTypCdParameter = "";
    boolean show11PayToopTip = true;
}
