/*
 * Turns an analytics screen name into a log page path. It drops any query string and looks the
 * rest up in a static table filled on the first call. Names not in the table give "unknown", and
 * the search-result path is swapped for a model-lowest-price path when the shared current stamp is
 * marked as a same-product search.
 */
package com.skplanet.renvadex.global.tracker;

import java.util.HashMap;
import java.util.Map;

public class Log20PageIdFromGA {
    /**
     * Shared across all calls; empty until the first call to get with a non-null name.
     */
    private static Map<String, String> pageIds = new HashMap<String, String>();

    public static String get(String gaScreen) {
        if (gaScreen == null)
            return "unknown";
        int qindex = gaScreen.indexOf('?');
        // Example: "설정>알림?tab=1" is looked up as "설정>알림".
        if (qindex >= 0) gaScreen = gaScreen.substring(0, qindex);

        // Filled only while the table is empty, so the entries are added once and then reused.
        if (pageIds.size() == 0) {
            pageIds.put("Splash", "/splash");
            pageIds.put("메인>홈", "/main/home");
            pageIds.put("메인>베스트", "/main/best");
            pageIds.put("메인>백화점", "/main/department");
            pageIds.put("메인>홈쇼핑", "/main/homeshopping");
            pageIds.put("메인>NOW배송", "/main/nowdlv");
            pageIds.put("메인>패션", "/main/fashion");
            pageIds.put("메인>뷰티", "/main/beauty");
            pageIds.put("메인>디지털", "/main/digital");
            pageIds.put("메인>푸드", "/main/food");
            pageIds.put("메인>인테리어", "/main/interior");
            pageIds.put("메인>여행", "/main/tour");
            pageIds.put("메인>핫픽", "/main/hotpick");
            pageIds.put("메인>배달", "/main/delivery");
            pageIds.put("메인>브랜드", "/main/brand");
            pageIds.put("메인>이벤트", "/main/event");
            pageIds.put("메인>기획전", "/main/plan");
            pageIds.put("메인>히든", "/main/hidden");
            pageIds.put("메인>레저", "/main/leisure");
            pageIds.put("검색입력>기본", "/search_input");
            pageIds.put("검색입력>NOW배송", "/nowdlv/search_input");
            pageIds.put("홈빌배너전체화면", "/main/home/billboard_all");
            pageIds.put("포인트플러스>충전소", "/okcashbaglock/main");
            pageIds.put("설정>기본", "/setting");
            pageIds.put("설정>알림", "/setting/notification");
            pageIds.put("설정>디바이스관리", "/setting/smartphone_management");
            pageIds.put("설정>오픈소스라이선스", "/setting/opensource_license");
            pageIds.put("/okcashbaglock/qna", "/okcashbaglock/qna");
            pageIds.put("/like", "/like");
            pageIds.put("/recent_product", "/recent_product");
            pageIds.put("http://m.11st.co.kr/MW/api/app/renvadex/search/listing.tmall", "/search_result/all");
            pageIds.put("http://m.11st.co.kr/MW/api/app/renvadex/product/getProductDetail.tmall", "/prd_detail");

        }
        if (pageIds.get(gaScreen) == null) {
            return "unknown";
        } else {
            // The override applies only when the mapped path is the search-result path and the
            // current stamp's same-product value is exactly "Y"; any other value keeps the mapped
            // path.
            return "/search_result/all".equals(pageIds.get(gaScreen)) && "Y".equals(GALastStampManager.getInstance().getCurrentStamp().getSameProduct()) ? "/search_result/model_lowest_price" : pageIds.get(gaScreen);
        }
    }

}
