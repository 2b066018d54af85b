package com.skplanet.renvadex.global.subfragment.product;
import com.skplanet.renvadex.global.subfragment.product.celloption.ProductOptionAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the purchase query parameters from the option rows held by optionListAdapter. It also
 * fills the gaCommerce lists for the same selection.
 */
public class ProductOptionDrawerB2 extends ProductOptionDrawer {
    JSONObject data;
    JSONObject optData;

    ProductOptionAdapter optionListAdapter = null;
	
	private String changeCupnYN = null;
	
	/**
	 * These lists run in parallel. They hold one entry per type 4 or 6 row, in adapter order, so
	 * index i in each list describes the same row.
	 */
	List<String> gaCommerceProductName = new ArrayList<String>();
	List<String> gaCommercePrice = new ArrayList<String>();
	List<String> gaCommerceSellerNo = new ArrayList<String>();
	List<String> gaCommerceQuantity = new ArrayList<String>();
	List<String> gaCommerceOptionName = new ArrayList<String>();
	
    // Builds the query-string parameters for the current option selection.
    public String constructOptionParameter(boolean isGift, boolean isSyrup, boolean isPeriod) throws UnsupportedEncodingException {
    	// Every parameter starts with "&", so the result is a fragment to append to an existing
    	// query string.
    	String r = "";

        // 상품 번호
        r += "&prdNo="+ data.optString("prdNo");

        // The lists are cleared on every call so that repeated builds do not pile up stale rows.
        gaCommerceProductName.clear();
		gaCommercePrice.clear();
		gaCommerceSellerNo.clear();
		gaCommerceQuantity.clear();
		gaCommerceOptionName.clear();

        // 선택옵션
        String optQtyString = "";
        String optPrcString = "";
        String optionParameter="";
        JSONObject item;
        String optArr;
        // Type 4 rows send their own stock number and stock. Type 6 rows send the product-level
        // totPrdStckNo and totStock.
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(((Integer) optionListAdapter.getListType().get(i)) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                // ":=:" ends every entry, so the joined strings keep a trailing separator. For
                // example, quantities 1 and 3 give "1:=:3:=:".
                optQtyString += item.optString("optQty")+":=:";
                optPrcString += item.optString("addPrc")+":=:";

                optionParameter += "&optionPrc="+item.optString("addPrc");
                optionParameter += "&optionStock="+item.optString("optQty");
                optionParameter += "&optionStckNo="+item.optString("prdStckNo");
                optionParameter += "&optionStockHid="+item.optString("stckQty");
                
                optArr = "";
                // Each comma-separated piece of mixOptNo must contain a colon, or indexing [1]
                // throws. For example, mixOptNo "11:Red,12:L" with optNo 7 gives
                // "0_11!=!Red_%20@=@0_12!=!L_%20@=@7,".
                String[] mixOptNo = item.optString("mixOptNo").split(",");
                for (String str : mixOptNo) {
                    optArr += "0_" + str.split(":")[0] + "!=!";
                    optArr += str.split(":")[1] + "_%20@=@";
                }
                optArr += item.optString("optNo") + ",";               
                // The whole string is URL-encoded, so the literal "%20" built above goes out as
                // "%2520".
                optionParameter += "&optArr="+URLEncoder.encode(optArr, "UTF-8");
                
                gaCommerceProductName.add(data.optString("prdNm"));
                long addPrc = item.optLong("addPrc");
                // prdPrice.finalDscPrc must be present and numeric, or this throws. For type 4
                // rows the tracked price is addPrc + finalDscPrc, for example 1000 + 15000 =
                // 16000. Type 6 rows track finalDscPrc alone.
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc"));
                gaCommercePrice.add(Long.toString(addPrc + finalDscPrc));
                gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
                gaCommerceQuantity.add(item.optString("optQty"));
                gaCommerceOptionName.add(item.optString("optDispName"));
            }
            else if(((Integer) optionListAdapter.getListType().get(i)) == 6) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                optQtyString += item.optString("optQty")+":=:";
                optPrcString += item.optString("price")+":=:";

                optionParameter += "&optionPrc="+item.optString("price");
                optionParameter += "&optionStock="+item.optString("optQty");
                optionParameter += "&optionStckNo="+data.optString("totPrdStckNo");
                optionParameter += "&optionStockHid="+data.optString("totStock");
                
                gaCommerceProductName.add(data.optString("prdNm"));
                long finalDscPrc = Long.parseLong(data.optJSONObject("prdPrice").optString("finalDscPrc"));
				gaCommercePrice.add(Long.toString(finalDscPrc));
				gaCommerceSellerNo.add(data.optString("cpnSelMnbdNo"));
				gaCommerceQuantity.add(item.optString("optQty"));
				gaCommerceOptionName.add(item.optString("optDispName"));
            }
        }
        r += "&optQtyString="+URLEncoder.encode(optQtyString, "UTF-8");
        r += "&optPrcString="+URLEncoder.encode(optPrcString, "UTF-8");

        // 조합옵션
        String optString = "";
        String optionTextParameter="";
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(((Integer) optionListAdapter.getListType().get(i)) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                String[] mixOptNo = item.optString("mixOptNo").split(",");
                for (String str : mixOptNo) {
                    optString += "0_" + str.split(":")[0] + "!=!";
                    optString += str.split(":")[1] + "_%20@=@";                        
                }
                // text input
                JSONArray inputList = optData.optJSONArray("inputList");
                for (int j = 0; j < inputList.length(); j++) {
                    JSONObject textOptItem = inputList.optJSONObject(j);
                    JSONArray inputTextInSelectedOption = item.optJSONArray("inputText");
                    optString += "1_" + textOptItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8") + "@=@";
                    
                    optionTextParameter += "&optionText="+URLEncoder.encode(inputTextInSelectedOption.optString(j), "UTF-8");
                    optionTextParameter += "&optionName="+URLEncoder.encode(textOptItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo="+URLEncoder.encode(textOptItem.optString("optItemNo"), "UTF-8");
                }
                JSONArray calList = optData.optJSONArray("calList");
                for (int j = 0; j < calList.length(); j++) {
                	JSONObject calOptItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_" + calOptItem.optString("optItemNo");
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    // "⊥" separates the display name from the "calcOptItemNo:value" pairs, which
                    // are joined by "|". The k-th calText value pairs with the k-th list entry.
                    // For example, "2_55_name⊥101:30|102:40@=@".
                    optString += "⊥";
                    
                    JSONArray list = calOptItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
						if (k > 0) {
							optString += "|";
						}
						optString += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
					}
                    
                    optString += "@=@";
                }
                optString += ":=:";
            }
            else if(((Integer) optionListAdapter.getListType().get(i)) == 6) {
                optString += "";
                
                // text input
                boolean hasTextInput = false;
                JSONArray inputList = optData.optJSONArray("inputList");
                for (int j = 0; j < inputList.length(); j++) {
                    JSONObject textOptItem = inputList.optJSONObject(j);
                    optString += "1_" + textOptItem.optString("optItemNo");
                    optString += "_" + URLEncoder.encode(textOptItem.optString("inputText"), "UTF-8") + "@=@";
                    
                    optionTextParameter += "&optionText="+URLEncoder.encode(textOptItem.optString("inputText"), "UTF-8");
                    optionTextParameter += "&optionName="+URLEncoder.encode(textOptItem.optString("optItemNm"), "UTF-8");
                    optionTextParameter += "&optionNo="+URLEncoder.encode(textOptItem.optString("optItemNo"), "UTF-8");
                    
                    hasTextInput = true;
                }
                if(inputList.length() > 0) {
                    if(!hasTextInput) {
                        optString += "1_";
                    }
                    
                    optString += ":=:";
                }
                
                item = (JSONObject)optionListAdapter.getListData().get(i);
                JSONArray calList = optData.optJSONArray("calList");
                for (int j = 0; j < calList.length(); j++) {
                	JSONObject calOptItem = calList.optJSONObject(j);
                    JSONArray calTextInSelectedOption = item.optJSONArray("calText");
                    optString += "2_";
                    optString += "_" + ProductOptionAdapter.getCalDisplayName(calList, calTextInSelectedOption);
                    optString += "⊥";
                    JSONArray list = calOptItem.optJSONObject("calcOptInfo").optJSONArray("list");
                    for (int k = 0; k < list.length(); k++) {
						if (k > 0) {
							optString += "|";
						}
						optString += list.optJSONObject(k).optString("calcOptItemNo") + ":" + calTextInSelectedOption.optString(k);
					}                    
                }
            }
        }
        r += getCalParameter();
        r += "&optString="+URLEncoder.encode(optString, "UTF-8");
        r += optionTextParameter;
        
        // 추가구성상품
        String addArrPrdNoString = "";
        String addPrdParameter="";

        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(((Integer) optionListAdapter.getListType().get(i)) == 5) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                // Each added product becomes "prdNo:prdCompNo:optQty:prdStckNo_", for example
                // "123:9:2:456_". The string is appended below as built.
                addArrPrdNoString += item.optString("prdNo")+":"+item.optString("prdCompNo")+":";
                addArrPrdNoString += item.optString("optQty")+":"+item.optString("prdStckNo")+"_";
                
                addPrdParameter += "&addPrdQty=" + 			item.optString("optQty");
                addPrdParameter += "&addPrdStckNo=" + 		item.optString("prdStckNo");
                addPrdParameter += "&addCurrStokQty=" + 	item.optString("stckQty");
            }
        }
        r += "&addArrPrdNoString="+addArrPrdNoString;
        r += addPrdParameter;
        
        // 구매수량파라미터 & 가격
        r += optionParameter;
        r += "&selPrc="+data.optJSONObject("prdPrice").optString("selPrc");

        // 옵션카운트
        int selOptCnt = 0;
        int insOptCnt = 0;
        if(optData.has("inputList")) {
            insOptCnt = optData.optJSONArray("inputList").length();
        }
        if(optData.optJSONArray("optList").length() > 0) {
            selOptCnt = optData.optJSONArray("optList").length();
        }
        int optCnt = selOptCnt + insOptCnt;
        r += "&optCnt="+optCnt+"&insOptCnt="+insOptCnt+"&selOptCnt="+selOptCnt+"";

        // 기타 파라미터
        r += "&incommingCode="+data.optString("incommingCode");

        // This check is case-sensitive: only an exact "Y" selects "02". The mart check below
        // ignores case.
        if("Y".equals(data.optString("IS_CHAKBUL"))) {
            r += "&prdDlvCstStlTyp=02";
        } else {
            r += "&prdDlvCstStlTyp=01";
        }

        r += "&iscpn=N";
        r += "&lDispCtgrNo="+data.optString("lDispCtgrNo");
        r += "&dispCtgrNo="+data.optString("dispCtgrNo");

        if("Y".equals(data.optString("IS_BANGMUN"))) {
            r += "&prdVisitDlvYn=Y";
        } else {
            r += "&prdVisitDlvYn=N";
        }

        r += "&selMthdCd="+data.optString("selMthdCd");
        r += "&prdAppmtDbDlvCd="+"01";
        
        // 마트 상품 파라미터
        if("Y".equalsIgnoreCase(data.optString("martPrdYn"))) {
        	// martInfo must be present whenever martPrdYn is "Y" in any case, or the reads below
        	// throw.
        	JSONObject martInfo = data.optJSONObject("martInfo");
        	r += "&isMart=Y";
        	r += "&strNo="+martInfo.optString("strNo");
        	r += "&mailNo="+martInfo.optString("mailNo");
        	r += "&mailNoSeq="+martInfo.optString("mailNoSeq");
        	
        	JSONObject prdPromotion = data.optJSONObject("prdPromotion");
        	if (prdPromotion != null) {
        		// The value -1 means no promotion is chosen, because the loop index never equals
        		// it and no promotion fields are added.
        		int selectedDumIndex = -1;
        		if(data.has("SELECTED_DUM_INDEX")) {
        			selectedDumIndex = data.optInt("SELECTED_DUM_INDEX");
        		}
        		
        		JSONArray list = prdPromotion.optJSONArray("promotionLayer");
        		for (int i = 0; list != null && i < list.length(); i++) {
					if (i == selectedDumIndex) {
						JSONObject prdPromotionLayer = list.optJSONObject(i);
						r += "&martPrmtSeq=" + prdPromotionLayer.optString("martPrmtSeq");
						r += "&martPrmtNm="+URLEncoder.encode(prdPromotionLayer.optString("martPrmtNm"), "UTF-8");
						r += "&martPrmtCd=" + prdPromotionLayer.optString("martPrmtCd");						
						break;
					}
				}
			}						
		}
        
        // add option total price
        long addAllSelPrc = 0;
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(((Integer) optionListAdapter.getListType().get(i)) == 4 || 
            	((Integer) optionListAdapter.getListType().get(i)) == 6 ||
            	((Integer) optionListAdapter.getListType().get(i)) == 5 ) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                addAllSelPrc += item.optLong("optQty") * item.optLong("price");
            }
        }
        
        r += "&addAllSelPrc="+addAllSelPrc;

        // 선물하기 파라미터
        if(isGift) {
            r += "&SendGiftYn="+"Y";
        }

        // 시럽페이 파라미터
        if(isSyrup) {
            r += "&syrupPayYn="+"Y";
        }

        // 쿠폰 발행번호
        boolean dlvCupnIssNoAdded = false;
        for(int i = 0; i < optionListAdapter.getListType().size(); i++) {
            if(((Integer) optionListAdapter.getListType().get(i)) == 4) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1="+ (item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2="+(item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if(!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo="+(item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
            else if(((Integer) optionListAdapter.getListType().get(i)) == 6) {
                item = (JSONObject)optionListAdapter.getListData().get(i);
                r += "&cupnIssNo1="+(item.has("SELECTED_COUPON_NO") ? item.optString("SELECTED_COUPON_NO") : "");
                r += "&cupnIssNo2="+(item.has("SELECTED_COUPON_BONUS_NO") ? item.optString("SELECTED_COUPON_BONUS_NO") : "");
                if(!dlvCupnIssNoAdded) {
                    r += "&dlvCupnIssNo="+(item.has("SELECTED_DLV_ISS_CUPN_NO") ? item.optString("SELECTED_DLV_ISS_CUPN_NO") : "0");
                    dlvCupnIssNoAdded = true;
                }
            }
        }
        
		// buyParameter is appended verbatim, so it must carry its own leading "&".
		if (data.has("buyParameter")) {
			r += data.optString("buyParameter");
		}

		if (changeCupnYN != null) {
			r += "&changeCupnYN=" + changeCupnYN;
		}

        return r;
    }
}
