/*
 * Collects one log event's values in private fields through chained setters and turns them into a
 * single record: a delimited header line followed by a JSON body. The constructor uses reflection
 * to resolve a Field for each name in the static header and body name lists. headerToString reads
 * the header fields in list order and joins them with a delimiter. getBody reads the body fields
 * into a JSON object and drops nulls and unsupported types. toHBString joins the two parts, and
 * toString uses a tab delimiter. Values go through getEscapedValue so tabs and line breaks cannot
 * split the record. Names in encryptedFieldsList go through getEncryptedValue instead. Instances
 * are mutable and never reset, so a reused instance still holds every value set earlier.
 */
package com.skplanet.pdp.sentinel.shuttle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogClientSentinelShuttle {

    /**
     * Names of the three header fields whose values getBody joins with colons into the action key
     * used to look up bodyRule; their order here is the order of the parts in the key.
     */
    private static final ArrayList<String> _$actionKey = new ArrayList<String>() {{
        add("poc_clf");
        add("page_id");
        add("action_id");
    }};

    /**
     *  header frame field
     */
    private static final ArrayList<String> headerFieldNameList = new ArrayList<String>() {{
        // The order of this list is the column order of the header: the constructor resolves
        // fields in this order and headerToString emits them in the same order, each followed by
        // the delimiter. There are 74 names, so a header always carries 74 delimiters when every
        // name resolves; inserting or moving a name shifts every later column for downstream
        // readers.
        add("poc_clf");
        add("page_id");
        add("action_id");
        add("base_time");
        add("local_time");
        add("recv_time");
        add("os_name");
        add("os_version");
        add("resolution");
        add("screen_width");
        add("screen_height");
        add("language_code");
        add("rake_lib");
        add("rake_lib_version");
        add("ip");
        add("recv_host");
        add("token");
        add("log_version");
        add("device_id");
        add("device_model");
        add("manufacturer");
        add("carrier_name");
        add("network_type");
        add("app_release");
        add("app_build_number");
        add("browser_name");
        add("browser_version");
        add("referrer");
        add("url");
        add("document_title");
        add("pcid");
        add("page_version");
        add("service_country_code");
        add("service_language_code");
        add("service_currency_code");
        add("member_no"); // 회원번호
        add("mdn");
        add("birthyear");
        add("gender_code");
        add("pf_clf");
        add("bm_clf");
        add("partner_cd");
        add("advrt_no");
        add("advrt_detail");
        add("gaid");
        add("idfa");
        add("dmpc");
        add("ab_tcs");
        add("atrb_code");
        add("session_id");
        add("xsite_session_id");
        add("eleven_device_id");
        add("app_page_type");
        add("web_log_version");
        add("reserved01");
        add("reserved02");
        add("reserved03");
        add("reserved04");
        add("reserved05");
        add("reserved06");
        add("reserved07");
        add("reserved08");
        add("reserved09");
        add("reserved10");
        add("reserved11");
        add("reserved12");
        add("reserved13");
        add("reserved14");
        add("reserved15");
        add("reserved16");
        add("reserved17");
        add("reserved18");
        add("reserved19");
        add("reserved20");
    }};

    /**
     *  body frame field
     */
    private static final ArrayList<String> bodyFieldNameList = new ArrayList<String>() {{

        // Candidate JSON body keys, each resolved to a same-named field by the constructor;
        // getBody visits them in this order but emits only those whose value passes its type
        // check, so unset entries cost nothing in the output.
        add("abroad_delivery_tax_info_type");
        add("ad_area_gubn");
        add("ad_rank");
        add("ad_trc_no");
        add("ad_typ_gubn");
        add("ad_type");
        add("ad_type_cd");
        add("ad_yn");
        add("address_name");
        add("address_search_type");
        add("advert_statement");
        add("app_name");
        add("area_code");
        add("area_index");
        add("attribute");
        add("bank_code");
        add("basket_product_list");
        add("basket_product_option_sequence");
        add("basket_sequence");
        add("basket_sequence_list");
        add("benefit");
        add("brand_code");
        add("brand_name");
        add("brand_no");
        add("btn_name");
        add("bundle_check_index");
        add("card_company_code");
        add("card_pay_type_code");
        add("card_pay_type_name");
        add("cash_receipt_type_code");
        add("catalog_no");
        add("category_name");
        add("category_no");
        add("cell_type");
        add("check_value");
        add("colloseo_brand_add_display_category_no");
        add("colloseo_brand_code");
        add("colloseo_click_info");
        add("colloseo_id");
        add("colloseo_item_no");
        add("colloseo_mid");
        add("conten_name");
        add("content_image_url");
        add("content_link_url");
        add("content_name");
        add("content_no");
        add("content_type");
        add("country");
        add("coupon_issue_no");
        add("coupon_no");
        add("custom_key");
        add("custom_yn");
        add("date");
        add("date_list");
        add("delivery_company");
        add("depth");
        add("detail_category_name");
        add("detail_category_no");
        add("discount_amount");
        add("disp_space_id");
        add("disp_space_no");
        add("disp_spce_no");
        add("display_category_no");
        add("display_order");
        add("e_coupon_send_type");
        add("end_time");
        add("event_no");
        add("except_keyword");
        add("except_word");
        add("filter_category_name");
        add("filter_category_no");
        add("find_type");
        add("from_time");
        add("generalproduct_prd_cnt");
        add("generalproduct_sub_cnt");
        add("hotkeyword");
        add("include_keyword");
        add("included_ad_type");
        add("index");
        add("input_value");
        add("installment_period_value");
        add("is_adult_product");
        add("is_life_plus");
        add("is_mart");
        add("is_now_delivery");
        add("is_sale");
        add("keyword");
        add("large_category_name");
        add("large_category_no");
        add("last_discount_price");
        add("link_url");
        add("major_product_module_cnt");
        add("mart_basket_sequence");
        add("mart_basket_sequence_list");
        add("menu_name");
        add("meta_category_no");
        add("middle_category_name");
        add("middle_category_no");
        add("movie_name");
        add("movie_no");
        add("notice_no");
        add("number");
        add("option_name");
        add("option_no");
        add("order_no");
        add("order_object");
        add("order_quantity");
        add("order_status");
        add("page_name");
        add("page_no");
        add("page_num");
        add("parent_name");
        add("parent_no");
        add("parent_type");
        add("partner_name");
        add("payment_means_name");
        add("payment_method_code");
        add("payment_method_name");
        add("payment_method_type_name");
        add("plan_name");
        add("plan_no");
        add("position_l1");
        add("position_l2");
        add("position_l3");
        add("price_range_maximum");
        add("price_range_minimum");
        add("product_check_index");
        add("product_image_url");
        add("product_name");
        add("product_no");
        add("product_price");
        add("product_type");
        add("products");
        add("promotion_id");
        add("rank_no");
        add("search_address");
        add("search_call_id");
        add("search_keyword");
        add("search_result_cnt");
        add("search_result_num");
        add("select_value");
        add("seller_name");
        add("seller_nickname");
        add("seller_no");
        add("share_type");
        add("shoppingtalk_id");
        add("small_category_name");
        add("small_category_no");
        add("smartoption");
        add("sohoshop_name");
        add("sort_method");
        add("sort_type");
        add("specialist_name");
        add("specialist_no");
        add("start_time");
        add("stock_no");
        add("store_name");
        add("tab_name");
        add("tag_name");
        add("to_time");
        add("today");
        add("trace_meta_category_no");
        add("trc_no");
        add("user_input_search_keyword");
        add("view_type");
        add("visible");
        add("year_month");

        add("search_view_type");

        /** 정렬순서 **/
        add("search_sort_type");

        /** 상세검색 **/
        add("search_include_keyword");      //포함된 검색 키워드
        add("search_category_no");          //카테고리 번호
        add("search_brand_code");           //브랜드 코드
        add("search_seller_nos");           //판매자 번호
        add("search_max_price");            //최고 가격
        add("search_min_price");            //최저 가격
        add("search_benefit");              //혜택
        add("search_attribute");            //특성
        add("search_ad_show");              //광고 상품 보기
        add("search_custom_yn");            //개별 검색 여부
        add("search_custom_key");           //개별 검색 조건

        /** 검색결과 0건 */
        add("search_no_result_yn");         //검색결과 0 건 여부


        add("rising_keyword");              //급상승 키워드 여부
        add("popular_keyword");             //인기 키워드 여부

        add("sub_area");                    //ab test 영역 값
        add("cart_draw_info");              //장바구니 드로잉 정보

    }};

    /**
     * Names checked by both headerToString and getBody; a matching non-null value goes through
     * getEncryptedValue and skips getEscapedValue, so control characters in such a value are not
     * replaced.
     */
    private static final ArrayList<String> encryptedFieldsList = new ArrayList<String>() {{
        add("device_id");
    }};


    /**
     * Maps an action key in the form poc_clf:page_id:action_id to a list of names; getBody looks
     * the key up and falls back to an empty list when it is absent, which with no entries declared
     * here is every time.
     */
    private static final LinkedHashMap<String, ArrayList<String>> bodyRule = new LinkedHashMap<String, ArrayList<String>>() {{

    }};

    /**
     * Header values. headerToString renders each non-null one with String.valueOf, so the Long
     * fields screen_width, screen_height and page_version appear as plain decimal text, for
     * example 1080 becomes "1080".
     */
    private String poc_clf          = null;
    private String page_id          = null;
    private String action_id        = null;
    private String base_time        = null;
    private String local_time       = null;
    private String recv_time        = null;
    private String os_name          = null;
    private String os_version       = null;
    private String resolution       = null;
    private Long   screen_width     = null;
    private Long   screen_height    = null;
    private String language_code    = null;
    private String rake_lib         = null;
    private String rake_lib_version = null;
    private String ip               = null;
    private String recv_host        = null;
    private String token            = null;
    /**
     * Only header field initialised to a non-null value, so its column is filled even on a fresh
     * instance; no setter in this class changes it.
     */
    private String log_version      = "17.08.07:2.0.0:8";
    private String device_id        = null;
    private String device_model     = null;
    private String manufacturer     = null;
    private String carrier_name     = null;
    private String network_type     = null;
    private String app_release      = null;
    private String app_build_number = null;
    private String browser_name     = null;
    private String browser_version  = null;
    private String referrer         = null;
    private String url              = null;
    private String document_title   = null;
    private String pcid             = null;
    private Long   page_version     = null;
    private String service_country_code  = null;
    private String service_language_code = null;
    private String service_currency_code = null;
    private String member_no        = null;
    private String mdn              = null;
    private String birthyear        = null;
    private String gender_code      = null;
    private String pf_clf           = null;
    private String bm_clf           = null;
    private String partner_cd       = null;
    private String advrt_no         = null;
    private String advrt_detail     = null;
    private String gaid             = null;
    private String idfa             = null;
    private String dmpc             = null;
    private String ab_tcs           = null;
    private String atrb_code        = null;
    private String session_id       = null;
    private String xsite_session_id = null;
    private String eleven_device_id = null;
    private String app_page_type    = null;
    private String web_log_version  = null;
    private String reserved01       = null;
    private String reserved02       = null;
    private String reserved03       = null;
    private String reserved04       = null;
    private String reserved05       = null;
    private String reserved06       = null;
    private String reserved07       = null;
    private String reserved08       = null;
    private String reserved09       = null;
    private String reserved10       = null;
    private String reserved11       = null;
    private String reserved12       = null;
    private String reserved13       = null;
    private String reserved14       = null;
    private String reserved15       = null;
    private String reserved16       = null;
    private String reserved17       = null;
    private String reserved18       = null;
    private String reserved19       = null;
    private String reserved20       = null;

    /**
     * Body values. Every body field here is declared as String, Long or JSONObject, all of which
     * pass getBody's type check, so any field that is non-null becomes a key in the JSON body and
     * a null one is left out.
     */
    private String abroad_delivery_tax_info_type = null;
    private String ad_area_gubn = null;
    private String ad_rank = null;
    private Long ad_trc_no = null;
    private String ad_typ_gubn = null;
    private String ad_type = null;
    private String ad_type_cd = null;
    private String ad_yn = null;
    private String address_name = null;
    private String address_search_type = null;
    private String advert_statement = null;
    private String app_name = null;
    private Long area_code = null;
    private Long area_index = null;
    private String attribute = null;
    private String bank_code = null;
    private String basket_product_list = null;
    private Long basket_product_option_sequence = null;
    private String basket_sequence = null;
    private String basket_sequence_list = null;
    private String benefit = null;
    private String brand_code = null;
    private String brand_name = null;
    private Long brand_no = null;
    private String btn_name = null;
    private String bundle_check_index = null;
    private String card_company_code = null;
    private String card_pay_type_code = null;
    private String card_pay_type_name = null;
    private String cash_receipt_type_code = null;
    private Long catalog_no = null;
    private String category_name = null;
    private Long category_no = null;
    private String cell_type = null;
    private String check_value = null;
    private Long colloseo_brand_add_display_category_no = null;
    private String colloseo_brand_code = null;
    private String colloseo_click_info = null;
    private String colloseo_id = null;
    private Long colloseo_item_no = null;
    private String colloseo_mid = null;
    private String conten_name = null;
    private String content_image_url = null;
    private String content_link_url = null;
    private String content_name = null;
    private Long content_no = null;
    private String content_type = null;
    private String country = null;
    private Long coupon_issue_no = null;
    private Long coupon_no = null;
    private String custom_key = null;
    private String custom_yn = null;
    private String date = null;
    private String date_list = null;
    private String delivery_company = null;
    private String depth = null;
    private String detail_category_name = null;
    private Long detail_category_no = null;
    private String discount_amount = null;
    private String disp_space_id = null;
    private Long disp_space_no = null;
    private String disp_spce_no = null;
    private Long display_category_no = null;
    private String display_order = null;
    private String e_coupon_send_type = null;
    private String end_time = null;
    private Long event_no = null;
    private String except_keyword = null;
    private String except_word = null;
    private String filter_category_name = null;
    private Long filter_category_no = null;
    private String find_type = null;
    private String from_time = null;
    private String generalproduct_prd_cnt = null;
    private String generalproduct_sub_cnt = null;
    private String hotkeyword = null;
    private String include_keyword = null;
    private String included_ad_type = null;
    private Long index = null;
    private String input_value = null;
    private String installment_period_value = null;
    private String is_adult_product = null;
    private String is_life_plus = null;
    private String is_mart = null;
    private String is_now_delivery = null;
    private String is_sale = null;
    private String keyword = null;
    private String large_category_name = null;
    private Long large_category_no = null;
    private Long last_discount_price = null;
    private String link_url = null;
    private String major_product_module_cnt = null;
    private Long mart_basket_sequence = null;
    private String mart_basket_sequence_list = null;
    private String menu_name = null;
    private Long meta_category_no = null;
    private String middle_category_name = null;
    private Long middle_category_no = null;
    private String movie_name = null;
    private Long movie_no = null;
    private Long notice_no = null;
    private String number = null;
    private String option_name = null;
    private Long option_no = null;
    private Long   order_no = null;
    /**
     * Held as a JSONObject, so getBody inserts it as a nested object rather than a string, and its
     * inner strings are not passed through getEscapedValue.
     */
    private JSONObject order_object = null;
    private String order_quantity = null;
    private String order_status = null;
    private String page_name = null;
    private Long   page_no = null;
    private String page_num = null;
    private String parent_name = null;
    private String parent_no = null;
    private String parent_type = null;
    private String partner_name = null;
    private String payment_means_name = null;
    private String payment_method_code = null;
    private String payment_method_name = null;
    private String payment_method_type_name = null;
    private String plan_name = null;
    private Long plan_no = null;
    private Long position_l1 = null;
    private Long position_l2 = null;
    private Long position_l3 = null;
    private String price_range_maximum = null;
    private String price_range_minimum = null;
    private Long product_check_index = null;
    private String product_image_url = null;
    private String product_name = null;
    private Long   product_no = null;
    private Long   product_price = null;
    private String product_type = null;
    private String products = null;
    private String promotion_id = null;
    private Long rank_no = null;
    private String search_address = null;
    private String search_call_id = null;
    private String search_keyword = null;
    private String search_result_cnt = null;
    private String search_result_num = null;
    private String select_value = null;
    private String seller_name = null;
    private String seller_nickname = null;
    private String seller_no = null;
    private String share_type = null;
    private String shoppingtalk_id = null;
    private String small_category_name = null;
    private Long small_category_no = null;
    private String smartoption = null;
    private String sohoshop_name = null;
    private String sort_method = null;
    private String sort_type = null;
    private String specialist_name = null;
    private Long specialist_no = null;
    private String start_time = null;
    private Long stock_no = null;
    private String store_name = null;
    private String tab_name = null;
    private String tag_name = null;
    private String to_time = null;
    private String today = null;
    private Long trace_meta_category_no = null;
    private Long trc_no = null;
    private String user_input_search_keyword = null;
    private String view_type = null;
    private String visible = null;
    private String year_month = null;

    /** 검색결과 view type */
    private String search_view_type = null;

    /** 검색결과 정렬순서 */
    private String search_sort_type = null;

    /** 검색상세 */
    private String search_include_keyword  = null;            // 포함된 검색 키워드
    private Long search_category_no  = null;                  // 카테고리 번호
    private String search_brand_code  = null;                 // 브랜드 코드
    private String search_seller_nos  = null;                 // 판매자 번호
    private Long search_max_price  = null;                    // 최고 가격
    private Long search_min_price  = null;                    // 최저 가격
    private String search_benefit  = null;                    // 혜택
    private String search_attribute  = null;                  // 특성
    private String search_ad_show  = null;                    // 광고 상품 보기
    private String search_custom_yn  = null;                  // 개별 검색 여부
    private String search_custom_key  = null;                 // 개별 검색 조건

    /** 검색결과 0건 */
    private String search_no_result_yn  = null;               // 검색결과 0건 여부


    private String rising_keyword = null;                   //급상승 키워드 여부
    private String popular_keyword = null;                  //인기 키워드 여부

    private String sub_area = null;                         //ab test 영역 값

    /**
     * Nested JSON object like order_object; getBody stores it unchanged under its key, and only
     * the serialized body as a whole is escaped afterwards.
     */
    private JSONObject cart_draw_info = null;               //장바구니 드로잉 정보

    /**
     * Field handles filled by the constructor in headerFieldNameList order; headerToString
     * iterates this list, so its order and size fix the header layout for this instance.
     */
    private ArrayList<Field> privateHeaderMemeberList = new ArrayList<Field>();
    /**
     * Field handles for the body names in bodyFieldNameList order; getBody iterates this list
     * rather than re-resolving names on every call.
     */
    private ArrayList<Field> privatebodyMemeberList   = new ArrayList<Field>();

    /**
     * Resolves the Field objects on every construction. A name with no matching declared field
     * prints a stack trace and is left out of the list, so its header column disappears instead of
     * staying empty. klass is the runtime class, and getDeclaredField searches only that class's
     * own declarations. For that reason the names resolve only when the instance is exactly this
     * class and not a subclass.
     */
    public LogClientSentinelShuttle() {
        Class klass = this.getClass();
        for (String fieldName : headerFieldNameList) {
            try {
                // getDeclaredField finds private fields as well, which is what lets the private
                // header fields be collected here.
                privateHeaderMemeberList.add(klass.getDeclaredField(fieldName));
            } catch (NoSuchFieldException e) {
                // The failure is printed, not rethrown, so construction always completes even when
                // some names do not match a field.
                e.printStackTrace();
            }
        }

        for (String fieldName : bodyFieldNameList) {
            try {
                privatebodyMemeberList.add(klass.getDeclaredField(fieldName));
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }

        // Runs after both field lists are built, as the last step of construction.
        initCryptoOnce();
    }

    /**
     * Each setter of this form stores its argument, null included, and returns this so calls can
     * be chained; passing null later clears a value set earlier. Header fields such as base_time,
     * os_name, ip, token and device_id have no setter in this class, so within it they stay null
     * and their columns stay empty.
     */
    public LogClientSentinelShuttle poc_clf(String poc_clf) {
        this.poc_clf = poc_clf;
        return this;
    }

    public LogClientSentinelShuttle page_id(String page_id) {
        this.page_id = page_id;
        return this;
    }

    public LogClientSentinelShuttle action_id(String action_id) {
        this.action_id = action_id;
        return this;
    }

    public LogClientSentinelShuttle app_release(String app_release) {
        this.app_release = app_release;
        return this;
    }

    public LogClientSentinelShuttle referrer(String referrer) {
        this.referrer = referrer;
        return this;
    }

    public LogClientSentinelShuttle pcid(String pcid) {
        this.pcid = pcid;
        return this;
    }

    /**
     * Stored as Long; in the header it is written with String.valueOf, so 3 becomes the column
     * text "3".
     */
    public LogClientSentinelShuttle page_version(Long page_version) {
        this.page_version = page_version;
        return this;
    }

    public LogClientSentinelShuttle service_country_code(String service_country_code) {
        this.service_country_code = service_country_code;
        return this;
    }

    public LogClientSentinelShuttle service_language_code(String service_language_code) {
        this.service_language_code = service_language_code;
        return this;
    }

    public LogClientSentinelShuttle service_currency_code(String service_currency_code) {
        this.service_currency_code = service_currency_code;
        return this;
    }

    public LogClientSentinelShuttle member_no(String member_no) {
        this.member_no = member_no;
        return this;
    }

    public LogClientSentinelShuttle birthyear(String birthyear) {
        this.birthyear = birthyear;
        return this;
    }

    public LogClientSentinelShuttle gender_code(String gender_code) {
        this.gender_code = gender_code;
        return this;
    }

    public LogClientSentinelShuttle pf_clf(String pf_clf) {
        this.pf_clf = pf_clf;
        return this;
    }

    public LogClientSentinelShuttle bm_clf(String bm_clf) {
        this.bm_clf = bm_clf;
        return this;
    }

    public LogClientSentinelShuttle advrt_no(String advrt_no) {
        this.advrt_no = advrt_no;
        return this;
    }

    public LogClientSentinelShuttle advrt_detail(String advrt_detail) {
        this.advrt_detail = advrt_detail;
        return this;
    }

    public LogClientSentinelShuttle ab_tcs(String ab_tcs) {
        this.ab_tcs = ab_tcs;
        return this;
    }

    /**
     * Header value; a tab or line break inside it is replaced by getEscapedValue so it cannot
     * split the delimited header.
     */
    public LogClientSentinelShuttle session_id(String session_id) {
        this.session_id = session_id;
        return this;
    }

    public LogClientSentinelShuttle xsite_session_id(String xsite_session_id) {
        this.xsite_session_id = xsite_session_id;
        return this;
    }

    public LogClientSentinelShuttle eleven_device_id(String eleven_device_id) {
        this.eleven_device_id = eleven_device_id;
        return this;
    }

    public LogClientSentinelShuttle app_page_type(String app_page_type) {
        this.app_page_type = app_page_type;
        return this;
    }

    public LogClientSentinelShuttle ad_area_gubn(String ad_area_gubn) {
        this.ad_area_gubn = ad_area_gubn;
        return this;
    }

    public LogClientSentinelShuttle ad_rank(String ad_rank) {
        this.ad_rank = ad_rank;
        return this;
    }

    public LogClientSentinelShuttle ad_typ_gubn(String ad_typ_gubn) {

        this.ad_typ_gubn = ad_typ_gubn;
        return this;
    }

    public LogClientSentinelShuttle ad_type(String ad_type) {
        this.ad_type = ad_type;
        return this;
    }

    public LogClientSentinelShuttle ad_yn(String ad_yn) {
        this.ad_yn = ad_yn;
        return this;
    }

    public LogClientSentinelShuttle btn_name(String btn_name) {
        this.btn_name = btn_name;
        return this;
    }

    /**
     * A Long body value is put into the JSON as-is, so it serializes as a JSON number, not a
     * quoted string.
     */
    public LogClientSentinelShuttle category_no(Long category_no) {
        this.category_no = category_no;
        return this;
    }

    public LogClientSentinelShuttle cell_type(String cell_type) {
        this.cell_type = cell_type;
        return this;
    }

    public LogClientSentinelShuttle colloseo_brand_add_display_category_no(Long colloseo_brand_add_display_category_no) {
        this.colloseo_brand_add_display_category_no = colloseo_brand_add_display_category_no;
        return this;
    }

    public LogClientSentinelShuttle colloseo_brand_code(String colloseo_brand_code) {
        this.colloseo_brand_code = colloseo_brand_code;
        return this;
    }

    public LogClientSentinelShuttle colloseo_click_info(String colloseo_click_info) {
        this.colloseo_click_info = colloseo_click_info;
        return this;
    }

    public LogClientSentinelShuttle colloseo_id(String colloseo_id) {
        this.colloseo_id = colloseo_id;
        return this;
    }

    public LogClientSentinelShuttle content_name(String content_name) {
        this.content_name = content_name;
        return this;
    }

    public LogClientSentinelShuttle content_no(Long content_no) {
        this.content_no = content_no;
        return this;
    }

    public LogClientSentinelShuttle content_type(String content_type) {
        this.content_type = content_type;
        return this;
    }

    public LogClientSentinelShuttle detail_category_no(Long detail_category_no) {
        this.detail_category_no = detail_category_no;
        return this;
    }

    public LogClientSentinelShuttle disp_space_no(Long disp_space_no) {
        this.disp_space_no = disp_space_no;
        return this;
    }

    /**
     * Separate body key from disp_space_no; this one holds a String and is escaped, while
     * disp_space_no holds a Long and is emitted as a number.
     */
    public LogClientSentinelShuttle disp_spce_no(String disp_spce_no) {
        this.disp_spce_no = disp_spce_no;
        return this;
    }

    public LogClientSentinelShuttle display_category_no(Long display_category_no) {
        this.display_category_no = display_category_no;
        return this;
    }

    public LogClientSentinelShuttle display_order(String display_order) {
        this.display_order = display_order;
        return this;
    }

    public LogClientSentinelShuttle is_adult_product(String is_adult_product) {
        this.is_adult_product = is_adult_product;
        return this;
    }

    public LogClientSentinelShuttle is_now_delivery(String is_now_delivery) {
        this.is_now_delivery = is_now_delivery;
        return this;
    }

    public LogClientSentinelShuttle is_sale(String is_sale) {
        this.is_sale = is_sale;
        return this;
    }

    public LogClientSentinelShuttle large_category_no(Long large_category_no) {
        this.large_category_no = large_category_no;
        return this;
    }

    public LogClientSentinelShuttle link_url(String link_url) {
        this.link_url = link_url;
        return this;
    }

    public LogClientSentinelShuttle middle_category_no(Long middle_category_no) {
        this.middle_category_no = middle_category_no;
        return this;
    }

    public LogClientSentinelShuttle parent_name(String parent_name) {
        this.parent_name = parent_name;
        return this;
    }

    public LogClientSentinelShuttle parent_no(String parent_no) {
        this.parent_no = parent_no;
        return this;
    }

    public LogClientSentinelShuttle parent_type(String parent_type) {
        this.parent_type = parent_type;
        return this;
    }

    public LogClientSentinelShuttle position_l1(Long position_l1) {
        this.position_l1 = position_l1;
        return this;
    }

    public LogClientSentinelShuttle position_l2(Long position_l2) {
        this.position_l2 = position_l2;
        return this;
    }

    public LogClientSentinelShuttle position_l3(Long position_l3) {
        this.position_l3 = position_l3;
        return this;
    }

    public LogClientSentinelShuttle product_image_url(String product_image_url) {
        this.product_image_url = product_image_url;
        return this;
    }

    public LogClientSentinelShuttle product_name(String product_name) {
        this.product_name = product_name;
        return this;
    }

    public LogClientSentinelShuttle product_no(Long product_no) {
        this.product_no = product_no;
        return this;
    }

    public LogClientSentinelShuttle product_price(Long product_price) {
        this.product_price = product_price;
        return this;
    }

    public LogClientSentinelShuttle product_type(String product_type) {
        this.product_type = product_type;
        return this;
    }

    public LogClientSentinelShuttle search_call_id(String search_call_id) {
        this.search_call_id = search_call_id;
        return this;
    }

    /**
     * String body values are escaped before they go into the JSON; for example "a\tb" is stored
     * with a backslash and the letter t in place of the tab.
     */
    public LogClientSentinelShuttle search_keyword(String search_keyword) {
        this.search_keyword = search_keyword;
        return this;
    }

    public LogClientSentinelShuttle search_result_cnt(String search_result_cnt) {
        this.search_result_cnt = search_result_cnt;
        return this;
    }

    public LogClientSentinelShuttle seller_name(String seller_name) {
        this.seller_name = seller_name;
        return this;
    }

    public LogClientSentinelShuttle seller_no(String seller_no) {
        this.seller_no = seller_no;
        return this;
    }

    public LogClientSentinelShuttle small_category_no(Long small_category_no) {
        this.small_category_no = small_category_no;
        return this;
    }

    public LogClientSentinelShuttle smartoption(String smartoption) {
        this.smartoption = smartoption;
        return this;
    }

    public LogClientSentinelShuttle trace_meta_category_no(Long trace_meta_category_no) {
        this.trace_meta_category_no = trace_meta_category_no;
        return this;
    }

    public LogClientSentinelShuttle trc_no(Long trc_no) {
        this.trc_no = trc_no;
        return this;
    }

    public LogClientSentinelShuttle user_input_search_keyword(String user_input_search_keyword) {
        this.user_input_search_keyword = user_input_search_keyword;
        return this;
    }

    /**
     * 검색 결과 타입
     */
    public LogClientSentinelShuttle search_view_type(String search_view_type) {
        this.search_view_type = search_view_type;
        return this;
    }

    /**
     * 검색결과 정렬순서
     */
    public LogClientSentinelShuttle search_sort_type(String search_sort_type) {
        this.search_sort_type = search_sort_type;
        return this;
    }

    /**
     * 검색 상세
     */
    public LogClientSentinelShuttle search_include_keyword(String search_include_keyword) {
        this.search_include_keyword = search_include_keyword;
        return this;
    }

    public LogClientSentinelShuttle search_category_no(Long search_category_no) {
        this.search_category_no = search_category_no;
        return this;
    }

    public LogClientSentinelShuttle search_brand_code(String search_brand_code) {
        this.search_brand_code = search_brand_code;
        return this;
    }

    public LogClientSentinelShuttle search_seller_nos(String search_seller_nos) {
        this.search_seller_nos = search_seller_nos;
        return this;
    }

    /**
     * Long body value; together with search_min_price it is emitted as a JSON number only when
     * set, and each is left out independently when null.
     */
    public LogClientSentinelShuttle search_max_price(Long search_max_price) {
        this.search_max_price = search_max_price;
        return this;
    }

    public LogClientSentinelShuttle search_min_price(Long search_min_price) {
        this.search_min_price = search_min_price;
        return this;
    }

    public LogClientSentinelShuttle search_benefit(String search_benefit) {
        this.search_benefit = search_benefit;
        return this;
    }

    public LogClientSentinelShuttle search_attribute(String search_attribute) {
        this.search_attribute = search_attribute;
        return this;
    }

    public LogClientSentinelShuttle search_ad_show(String search_ad_show) {
        this.search_ad_show = search_ad_show;
        return this;
    }

    public LogClientSentinelShuttle search_custom_yn(String search_custom_yn) {
        this.search_custom_yn = search_custom_yn;
        return this;
    }

    public LogClientSentinelShuttle search_custom_key(String search_custom_key) {
        this.search_custom_key = search_custom_key;
        return this;
    }

    public LogClientSentinelShuttle search_no_result_yn(String search_no_result_yn) {
        this.search_no_result_yn = search_no_result_yn;
        return this;
    }

    public LogClientSentinelShuttle sub_area(String sub_area) {
        this.sub_area = sub_area;
        return this;
    }

    /**
     * The object is kept by reference; later changes to it by the caller show up in the next
     * serialization of this instance.
     */
    public LogClientSentinelShuttle cart_draw_info(JSONObject cart_draw_info) {
        this.cart_draw_info = cart_draw_info;
        return this;
    }

    /**
     * Returns the full tab-delimited record, so concatenating or logging this object produces the
     * same text as toHBString().
     */
    @Override
    public String toString() {
        return toHBString();
    }

    /**
     * Uses a tab as the header delimiter.
     */
    public String toHBString() {
        return toHBString("\t");
    }

    /**
     * The header already ends with the delimiter, so the JSON body follows it directly with no
     * extra separator. getEscapedValue handles only tab, line feed, carriage return and vertical
     * tab. A custom delimiter made of other characters is therefore not escaped inside values.
     */
    public String toHBString(String delim) {
        return headerToString(delim) + bodyToString();
    }

    /**
     * Walks the resolved header fields in list order and builds one string. Each value is followed
     * by the delimiter, the last one included. For example, with poc_clf "app", page_id "home" and
     * a tab delimiter, the result starts "app\thome\t", followed by empty columns and the
     * log_version column.
     */
    public String headerToString(String delim) {

        StringBuilder headerBuilder = new StringBuilder();
        for(Field member : privateHeaderMemeberList) {
            try {
                member.setAccessible(true);
                Object value = member.get(this);
                // A null value gives an empty column, so a null and an empty string look the same
                // in the header.
                if(value == null) {
                    headerBuilder.append("");
                } else {
                    String fieldValue = String.valueOf(value);
                    // Encrypted names take getEncryptedValue in place of escaping; every other
                    // value is escaped so embedded tabs or line breaks do not add columns or
                    // lines.
                    if (encryptedFieldsList.contains(member.getName())) {
                        fieldValue = getEncryptedValue(fieldValue);
                    } else {
                        fieldValue = getEscapedValue(fieldValue);
                    }
                    headerBuilder.append(fieldValue);
                }
                // The delimiter is appended after every field, the last one included, which is
                // what lets toHBString attach the body without a separator.
                headerBuilder.append(delim);
                // Resets the accessibility flag on the Field object this instance holds.
                member.setAccessible(false);
            } catch (IllegalAccessException e) {
                // An exception for one field is printed and the loop moves on to the next field
                // without appending a delimiter for the failed one.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return headerBuilder.toString();
    }

    /**
     * Builds the JSON body by reflection from the current field values. It returns an empty object
     * when no body names are configured, and null when reflection throws.
     */
    public JSONObject getBody() {

        // When set, this object is returned as-is, with no reflection, type filtering, escaping or
        // encrypted-field handling.
        if (bodyByJSon != null) {
            return bodyByJSon;
        } else {

            // Matches bodyToString's "{}" shortcut for an empty name list.
            if ( bodyFieldNameList.size() == 0) return new JSONObject();

            LinkedHashMap<String, Object> body = new LinkedHashMap<String, Object>();

            // Same runtime-class lookup as the constructor, so the getDeclaredField calls below
            // also resolve only on an exact instance of this class.
            Class klass = this.getClass();
            try {
                // action key 를 조합한다.
                String actionKeyString = "";
                Field actionKey;
                // Builds the action key from the three values in _$actionKey order, writing an
                // empty part for null. For example, poc_clf "app", page_id null and action_id
                // "click" give "app::click".
                for (String actionKeyName : _$actionKey) {
                    actionKey = klass.getDeclaredField(actionKeyName);
                    actionKey.setAccessible(true);
                    Object actionKeyValue = actionKey.get(this);
                    actionKeyString += actionKeyValue == null ? "" : actionKeyValue.toString();
                    // A colon is added after every part except the last; indexOf works here
                    // because the three names are distinct.
                    if(_$actionKey.indexOf(actionKeyName) != _$actionKey.size() - 1) {
                        actionKeyString += ":";
                    }
                    actionKey.setAccessible(true);
                }

                // A missing rule gives an empty list, so the lookup never leaves
                // thisActionLayoutRule null.
                ArrayList<String> thisActionLayoutRule = bodyRule.get(actionKeyString);
                if(thisActionLayoutRule == null) {
                    thisActionLayoutRule = new ArrayList<String>();
                }

                // Visits body fields in bodyFieldNameList order; the LinkedHashMap keeps that
                // insertion order until it is handed to JSONObject.
                for (Field bodyField : privatebodyMemeberList) {

                    String bodyFieldName = bodyField.getName();
                    Object value = bodyField.get(this);

                    boolean isInLog = false;
                    // Only String, Long, Double and JSONObject values, or List and Map values with
                    // at least one element, are logged. Null values and empty collections are
                    // skipped, so no key appears for them. An empty string is still a String, so
                    // it emits its key with the value "". Pass null to leave a key out.
                    if (value != null){
                        // String, Long, Double, JSONObject 이거나 값이 있는 list 나 map 이면 로깅, 아니면 패스
                        if (value instanceof String || value instanceof Long || value instanceof Double || value instanceof JSONObject){
                            isInLog = true;
                        }else if (value instanceof List && ((List) value).size() > 0){
                            isInLog = true;
                        }else if (value instanceof Map && ((Map) value).size() > 0){
                            isInLog = true;
                        }
                    }

                    if (isInLog){
                        if (value == null){
                            body.put(bodyFieldName, "");
                        }else if (value instanceof List){
                            // Non-empty List and Map values are wrapped into a JSONArray or
                            // JSONObject; their elements are not passed through getEscapedValue.
                            body.put(bodyFieldName, new JSONArray((List) value));
                        }else if (value instanceof Map) {
                            body.put(bodyFieldName, new JSONObject((Map) value));
                        }else {
                            // The encrypted check comes before the String check, so an encrypted
                            // name never reaches getEscapedValue, and String.valueOf lets it
                            // accept a Long as well.
                            if (encryptedFieldsList.contains(bodyFieldName)) {
                                body.put(bodyFieldName, getEncryptedValue(String.valueOf(value)));
                            }else if (value instanceof String){
                                // Escapes String values before JSON serialization. A tab becomes a
                                // backslash and a t, and the serializer later writes that
                                // backslash as two, so "a\tb" ends up as a\\tb in the JSON text.
                                body.put(bodyFieldName, getEscapedValue((String) value));
                            }else{
                                // Long, Double and JSONObject values go in unchanged, keeping
                                // their JSON type: numbers stay numbers and nested objects keep
                                // their structure.
                                body.put(bodyFieldName, value);
                            }
                        }
                    }

                }

                // Copies the collected entries into the JSON object that is returned; only keys
                // that passed the checks above are present.
                return new JSONObject(body);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only after an exception has been printed; the caller receives null instead
            // of a body.
            return null;
        }
    }

    public String bodyToString() {
        // The serialized body is escaped once more as a whole, which covers raw tab, line feed,
        // carriage return or vertical tab characters anywhere in the JSON text, including nested
        // objects. The record then stays on one line after the header.
        return (bodyFieldNameList.size() == 0) ? "{}" : getEscapedValue(getBody().toString());
    }

    //
    // 문자열의 수직 탭, 라인 피드, 탭, 캐리지 리턴을 치환한다.
    //
    public String getEscapedValue(String value) {
        // Character code 11 is the vertical tab; the next line builds its replacement from fixed
        // character codes.
        String vt = Character.toString((char) 11);
        String escapedVt = Character.toString((char) 92) + Character.toString((char) 48) + Character.toString((char) 120) + Character.toString((char) 48) + Character.toString((char) 98);
        // Uses the literal replace, so the replacement text needs no regex escaping; value must be
        // non-null, which both callers check before calling.
        String escaped = value.replace(vt, escapedVt);
        // replaceAll treats the replacement as a regex replacement, where a backslash must be
        // doubled. The literal "\\\\n" therefore yields one backslash followed by n, and "a\nb" (3
        // characters) becomes the 4 characters a, backslash, n, b. Switching to replace would need
        // "\\n" instead.
        escaped = escaped.replaceAll("\n", "\\\\n");
        // Tabs are escaped the same way so a value can never add a column to the tab-delimited
        // header.
        escaped = escaped.replaceAll("\t", "\\\\t");
        escaped = escaped.replaceAll("\r", "\\\\r");
        return escaped;
    }

    private void initCryptoOnce(){

    }

    // 암호화 대상 필드 값은 현재 변환 없이 그대로 반환한다.
    private String getEncryptedValue(String value) {
        return value;
    }

    /**
     * Checked first by getBody; when non-null it replaces the reflective body build entirely.
     */
    private JSONObject bodyByJSon = null;
}
