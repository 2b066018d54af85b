package com.skplanet.renvadex.global.subfragment.product;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapterC;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the purchase query string from the product JSON (data), the option definitions (optData)
 * and the rows held by optionListAdapter.
 */
public class ProductOptionDrawerC extends ProductOptionDrawer {

    JSONObject data;
    JSONObject optData;

    ProductOptionAdapterC optionListAdapter = null;
    /**
     * This stays null unless it is set elsewhere. It is then appended as changeCupnYN.
     */
    String changeCupnYN = null;

    List<String> gaCommerceProductName = new ArrayList<>();
    List<String> gaCommercePrice = new ArrayList<>();
    List<String> gaCommerceSellerNo = new ArrayList<>();
    List<String> gaCommerceQuantity = new ArrayList<>();
    List<String> gaCommerceOptionName = new ArrayList<>();

    /**
     * Builds the query-string parameters for the selected options, add-on products,
     * coupons and mart details. List types: 4 = option, 6 = no option, 5 = add-on product.
     */
    public String constructOptionParameter(boolean isGift, boolean isSyrup,
                                           boolean isPeriod) throws UnsupportedEncodingException {

        // Every parameter starts with "&", so the returned string also begins with "&".
        String r = "";
        r += "&prdNo=" + data.optString("prdNo");

        // These lists are cleared so that repeated calls don't accumulate. Afterwards they hold
        // one entry per option or no-option row, in list order.
        gaCommerceProductName.clear();
        gaCommercePrice.clear();
        gaCommerceSellerNo.clear();
        gaCommerceQuantity.clear();
        gaCommerceOptionName.clear();

        String optQtyString = "";
        String optPrcString = "";
        String optionParameter = "";
        int i;
        // getListType() and getListData() are read as parallel lists. Index i of one describes the
        // same row as index i of the other.
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if ((Integer) optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                optQtyString += item.optString("optQty") + ":=:";
                optPrcString += item.optString("addPrc") + ":=:";
                optionParameter += "&optionPrc=" + item.optString("addPrc");
                optionParameter += "&optionStock=" + item.optString("optQty");
                optionParameter += "&optionStckNo=" + item.optString("prdStckNo");
                optionParameter += "&optionStockHid=" + item.optString("stckQty");

                String optArr = "";
                // Every comma-separated entry in mixOptNo must contain ":", or split(":")[1]
                // throws ArrayIndexOutOfBoundsException. For example, "A:B,C:D" gives
                // "0_A!=!B_%20@=@0_C!=!D_%20@=@". The literal "%20" is encoded again by
                // URLEncoder, as "%2520".
                for (String optNo : item.optString("mixOptNo").split(",")) {
                    optArr += "0_" + optNo.split(":")[0] + "!=!";
                    optArr += optNo.split(":")[1] + "_%20@=@";
                }
                optArr += item.optString("optNo") + ",";
                optionParameter += "&optArr=" + URLEncoder.encode(optArr, "UTF-8");

                gaCommerceProductName.add(data.optString("prdNm"));
                long addPrc = item.optLong("addPrc");
                // prdPrice must be present and finalDscPrc must be numeric. A missing object
                // throws NullPointerException, and an empty string throws NumberFormatException
                // from parseLong.
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc"));
                // The tracked unit price is the option surcharge plus the discounted price, for
                // example 1000 + 25000 = "26000".
                gaCommercePrice.add(Long.toString(addPrc + finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));

            } else if ((Integer) optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                optQtyString += item.optString("optQty") + ":=:";
                optPrcString += item.optString("price") + ":=:";
                optionParameter += "&optionPrc=" + item.optString("price");
                optionParameter += "&optionStock=" + item.optString("optQty");
                optionParameter += "&optionStckNo=" + data.optString("totPrdStckNo");
                optionParameter += "&optionStockHid=" + data.optString("totStock");

                gaCommerceProductName.add(data.optString("prdNm"));
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc"));
                gaCommercePrice.add(Long.toString(finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));
            }
        }

        // Each option and no-option row adds one value followed by ":=:". Quantities 1 and 2 give
        // "1:=:2:=:".
        r += "&optQtyString=" + URLEncoder.encode(optQtyString, "UTF-8");
        r += "&optPrcString=" + URLEncoder.encode(optPrcString, "UTF-8");

        String optString = "";
        String optionTextParameter = "";
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if ((Integer) optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                for (String optNo : item.optString("mixOptNo").split(",")) {
                    optString += "0_" + optNo.split(":")[0] + "!=!";
                    optString += optNo.split(":")[1] + "_%20@=@";
                }

                JSONArray inputList = optData.optJSONArray("inputList");
                int j;
                for (j = 0; j < inputList.length(); j++) {
                    JSONObject inputItem = inputList.optJSONObject(j);
                    // Entry j of the row's inputText pairs with entry j of inputList. A shorter
                    // array yields "" for the missing entries. The row must carry inputText
                    // whenever inputList is non-empty.
                    JSONArray inputTextInSelectedOption = item.optJSONArray("inputText");
                    optString += "1_" + inputItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(inputTextInSelectedOption.optString(j),
                            "UTF-8") + "@=@";
                    optionTextParameter += "&optionText=" +
                            URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8");
                    optionTextParameter += "&optionName=" +
                            URLEncoder.encode(inputItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo=" +
                            URLEncoder.encode(inputItem.optString("optItemNo"), "UTF-8");
                }

                JSONArray calList = optData.optJSONArray("calList");
                for (j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_" + calItem.optString("optItemNo");
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    // "⊥" separates the display name from the calcOptItemNo:value pairs, which are
                    // joined by "|". An example is "2_N_name⊥a:1|b:2@=@".
                    optString += "⊥";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
                        if (k > 0) {
                            optString += "|";
                        }
                        optString += list.optJSONObject(k).optString("calcOptItemNo") + ":"
                                + calTextInSelectedOption.optString(k);
                    }
                    optString += "@=@";
                }
                // Each option row's segment in optString ends with ":=:".
                optString += ":=:";

            } else if ((Integer) optionListAdapter.getListType().get(i) == 6) {
                optString += "";
                boolean added = false;
                JSONArray inputList = optData.optJSONArray("inputList");
                int j;
                for (j = 0; j < inputList.length(); j++) {
                    JSONObject inputItem = inputList.optJSONObject(j);
                    optString += "1_" + inputItem.optString("optItemNo");
                    // No-option rows take the input text from the inputList entries themselves,
                    // not from the selected row.
                    optString += "_" + URLEncoder.encode(inputItem.optString("inputText"), "UTF-8") + "@=@";
                    optionTextParameter += "&optionText=" +
                            URLEncoder.encode(inputItem.optString("inputText"), "UTF-8");
                    optionTextParameter += "&optionName=" +
                            URLEncoder.encode(inputItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo=" +
                            URLEncoder.encode(inputItem.optString("optItemNo"), "UTF-8");
                    added = true;
                }

                if (inputList.length() > 0) {
                    if (!added) {
                        optString += "1_";
                    }
                    optString += ":=:";
                }

                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                for (j = 0; j < calList.length(); j++) {
                    JSONObject calItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_";
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    JSONArray list = calItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
                        if (k > 0) {
                            optString += "|";
                        }
                        optString += list.optJSONObject(k).optString("calcOptItemNo") + ":"
                                + calTextInSelectedOption.optString(k);
                    }
                }
            }
        }

        r += getCalParameter();
        r += "&optString=" + URLEncoder.encode(optString, "UTF-8");
        r += optionTextParameter;

        String addArrPrdNoString = "";
        String addPrdParameter = "";
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if ((Integer) optionListAdapter.getListType().get(i) == 5) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                addArrPrdNoString += item.optString("prdNo") + ":" + item.optString("prdCompNo") + ":";
                addArrPrdNoString += item.optString("optQty") + ":"
                        + item.optString("prdStckNo") + "_";
                addPrdParameter += "&addPrdQty=" + item.optString("optQty");
                addPrdParameter += "&addPrdStckNo=" + item.optString("prdStckNo");
                addPrdParameter += "&addCurrStokQty=" + item.optString("stckQty");
            }
        }
        // Each add-on row adds "prdNo:prdCompNo:optQty:prdStckNo_", for example "10:2:1:77_". This
        // value is appended without URL encoding.
        r += "&addArrPrdNoString=" + addArrPrdNoString;
        r += addPrdParameter;

        r += optionParameter;
        r += "&selPrc=" + data.optJSONObject("prdPrice").optString("selPrc");

        int selOptCnt = 0;
        int insOptCnt = 0;
        if (optData.has("inputList")) {
            insOptCnt = optData.optJSONArray("inputList").length();
        }
        // optList must be present in optData, or length() throws NullPointerException. insOptCnt
        // is 0 when inputList is absent.
        if (optData.optJSONArray("optList").length() > 0) {
            selOptCnt = optData.optJSONArray("optList").length();
        }
        int optCnt = selOptCnt + insOptCnt;

        r += "&optCnt=" + optCnt;
        r += "&insOptCnt=" + insOptCnt;
        r += "&selOptCnt=" + selOptCnt;
        r += "&incommingCode=" + data.optString("incommingCode");

        // The comparison is case-sensitive ("Y" only), unlike martPrdYn below, which ignores case.
        if ("Y".equals(data.optString("IS_CHAKBUL"))) {
            r += "&prdDlvCstStlTyp=02";
        } else {
            r += "&prdDlvCstStlTyp=01";
        }
        r += "&iscpn=N";
        r += "&lDispCtgrNo=" + data.optString("lDispCtgrNo");
        r += "&dispCtgrNo=" + data.optString("dispCtgrNo");

        if ("Y".equals(data.optString("IS_BANGMUN"))) {
            r += "&prdVisitDlvYn=Y";
        } else {
            r += "&prdVisitDlvYn=N";
        }

        r += "&selMthdCd=" + data.optString("selMthdCd");
        r += "&prdAppmtDbDlvCd=01";

        if ("Y".equalsIgnoreCase(data.optString("martPrdYn"))) {
            // martInfo must be present whenever martPrdYn is "Y".
            JSONObject martInfo = data.optJSONObject("martInfo");

            r += "&isMart=Y";
            r += "&strNo=" + martInfo.optString("strNo");
            r += "&mailNo=" + martInfo.optString("mailNo");
            r += "&mailNoSeq=" + martInfo.optString("mailNoSeq");

            JSONObject prdPromotion = data.optJSONObject("prdPromotion");
            if (prdPromotion != null) {

                // -1 matches no index, so no promotion is sent unless SELECTED_DUM_INDEX is set.
                // At most one promotion is appended.
                int selectedDumIndex = -1;
                if (data.has("SELECTED_DUM_INDEX")) {
                    selectedDumIndex = data.optInt("SELECTED_DUM_INDEX");
                }
                JSONArray list = prdPromotion.optJSONArray("promotionLayer");
                for (i = 0; list != null && i < list.length(); i++) {
                    if (i == selectedDumIndex) {
                        JSONObject item = list.optJSONObject(i);
                        r += "&martPrmtSeq=" + item.optString("martPrmtSeq");
                        r += "&martPrmtNm=" + URLEncoder.encode(
                                item.optString("martPrmtNm"), "UTF-8");
                        r += "&martPrmtCd=" + item.optString("martPrmtCd");
                        break;
                    }
                }
            }

        }

        // This sums optQty * price over option, no-option and add-on rows. It reads "price" even
        // for option rows, whose query values use addPrc. A missing key counts as 0, so 2 x 15000
        // + 1 x 3000 gives 33000.
        long addAllSelPrc = 0;
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if ((Integer) optionListAdapter.getListType().get(i) == 4 ||
                    (Integer) optionListAdapter.getListType().get(i) == 6 ||
                    (Integer) optionListAdapter.getListType().get(i) == 5) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                addAllSelPrc += item.optLong("optQty") * item.optLong("price");
            }
        }
        r += "&addAllSelPrc=" + addAllSelPrc;

        if (isGift) {
            r += "&SendGiftYn=Y";
        }

        if (isSyrup) {
            r += "&syrupPayYn=Y";
        }

        boolean dlvCupnIssNoAdded = false;
        for (i = 0; i < optionListAdapter.getListType().size(); i++) {
            if ((Integer) optionListAdapter.getListType().get(i) == 4) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1=" + (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2=" + (item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                // dlvCupnIssNo is sent only once, taken from the first option or no-option row,
                // and defaults to "0". cupnIssNo1 and cupnIssNo2 repeat for every such row and are
                // empty when no coupon is selected.
                if (!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo=" + (item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            } else if ((Integer) optionListAdapter.getListType().get(i) == 6) {
                JSONObject item = (JSONObject) optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1=" + (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2=" + (item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if (!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo=" + (item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
        }

        // buyParameter is appended as is, without encoding, after every other parameter.
        if (data.has("buyParameter")) {
            r += data.optString("buyParameter");
        }

        // When changeCupnYN is null, the parameter is left out entirely.
        if (changeCupnYN != null) {
            r += "&changeCupnYN=" + changeCupnYN;
        }

        return r;
    }

}
