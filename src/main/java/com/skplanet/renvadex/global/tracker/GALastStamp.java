/*
 * Carries the context of the most recent screen or action: search filters, category levels, A/B
 * slots, ad and log attributes and search result details, mostly as String fields, plus a public
 * lastUseTime. setFromContent starts a new context by nulling almost every field before it stores
 * the new screen value, while justFromContent replaces that value alone. copy moves the context
 * fields into a fresh instance, and compareTo orders instances by lastUseTime, newest first.
 * equals and hashCode both use object identity, so two instances with equal content still count as
 * different objects in hash-based collections.
 */
package com.skplanet.renvadex.global.tracker;

import java.io.Serializable;

import skt.tmall.mobile.util.Trace;

/**
 * 마지막 정보 객체
 */
public class GALastStamp  implements Serializable, Comparable {



	/**
	 * Sort key read by compareTo; callers write it directly since it is public, it starts at 0,
	 * and setFromContent leaves it untouched.
	 */
	public long lastUseTime = 0;

    /**
     * Starts at -1 and is kept apart from the int position field; setFromContent resets neither
     * this nor dispSpceId nor rakeTrTypeCd, so these outlive a context switch.
     */
    private int rakePosition = -1;
    private String dispSpceId = null;
    private String rakeTrTypeCd = null;


    /**
     * Five A/B slots, all cleared together by setFromContent and all carried over by copy.
     */
    private String abTest = null;
    private String abTest2 = null;
    private String abTest3 = null;
    private String abTest4 = null;
    private String abTest5 = null;

    private String vialUrl = null;
    private String justBeforeKeyword = null;

    private String shorkingDeal = null;
    private String nowDelivery = null;
    private String productType = null;
    private String retail = null;
    private String smartOption = null;

    private String subIndex = null;
    private String contentKey = null;
    private String seg = null;
    public String appArea = null;




    /**
     * The search_* accessors below read and write the public search fields declared further down,
     * which setFromContent clears as a group.
     */
    public String getSearch_call_id()
    {
        return search_call_id;
    }

    public void setSearch_call_id(String search_call_id)
    {
        this.search_call_id = search_call_id;
    }

    public String getSearch_result_cnt()
    {
        return search_result_cnt;
    }

    public void setSearch_result_cnt(String search_result_cnt)
    {
        this.search_result_cnt = search_result_cnt;
    }

    public String getSearch_view_type()
    {
        return search_view_type;
    }

    public void setSearch_view_type(String search_view_type)
    {
        this.search_view_type = search_view_type;
    }

    public String getSearch_ad_show()
    {
        return search_ad_show;
    }

    public void setSearch_ad_show(String search_ad_show)
    {
        this.search_ad_show = search_ad_show;
    }

    public String getSearch_custom_yn()
    {
        return search_custom_yn;
    }

    public void setSearch_custom_yn(String search_custom_yn)
    {
        this.search_custom_yn = search_custom_yn;
    }

    public String getSearch_custom_key()
    {
        return search_custom_key;
    }

    public void setSearch_custom_key(String search_custom_key)
    {
        this.search_custom_key = search_custom_key;
    }

    public String getSearch_no_result_yn()
    {
        return search_no_result_yn;
    }

    public void setSearch_no_result_yn(String search_no_result_yn)
    {
        this.search_no_result_yn = search_no_result_yn;
    }

    /**
     * Public search result fields, each one carried over by copy and set back to null by
     * setFromContent.
     */
    public String search_call_id = null;//sr_id
    public String search_result_cnt = null;//sr_cnt
    public String search_view_type = null;//sr_view
    public String search_ad_show = null;//sr_ad
    public String search_custom_yn = null;//sr_tailor_yn
    public String search_custom_key = null;//sr_tailor_key
    public String search_no_result_yn = null;//sr_type

    /**
     * Public ad and position fields that only have setters; callers read them directly, and copy
     * and setFromContent both handle every one of them.
     */
    public String disp_spce_no = null;
    public String ad_yn = null;
    public String ad_typ_gubn = null;
    public String ad_area_gubn = null;
    public String trc_no = null;
    public String ad_rank = null;
    public String position_l1 = null;
    public String position_l3 = null;
    public String position_l2 = null;

    public void setDisp_spce_no(String disp_spce_no) {
        this.disp_spce_no = disp_spce_no;
    }

    public void setAd_yn(String ad_yn) {
        this.ad_yn = ad_yn;
    }

    public void setAd_typ_gubn(String ad_typ_gubn) {
        this.ad_typ_gubn = ad_typ_gubn;
    }

    public void setAd_area_gubn(String ad_area_gubn) {
        this.ad_area_gubn = ad_area_gubn;
    }

    public void setTrc_no(String trc_no) {
        this.trc_no = trc_no;
    }

    public void setAd_rank(String ad_rank) {
        this.ad_rank = ad_rank;
    }

    public void setPosition_l1(String position_l1) {
        this.position_l1 = position_l1;
    }

    public void setPosition_l3(String position_l3) {
        this.position_l3 = position_l3;
    }

    public void setPosition_l2(String position_l2) {
        this.position_l2 = position_l2;
    }

    /**
     * The log20 accessors below work on public fields, so callers may also bypass them; only the
     * first three have getters.
     */
    public String getLog20ActionAreaAndLabel() {
        return log20ActionAreaAndLabel;
    }

    public void setLog20ActionAreaAndLabel(String log20ActionAreaAndLabel) {
        this.log20ActionAreaAndLabel = log20ActionAreaAndLabel;
    }

    public String getLog20ContentNo() {
        return log20ContentNo;
    }

    public void setLog20ContentNo(String log20ContentNo) {
        this.log20ContentNo = log20ContentNo;
    }

    public String getLog20ContentType() {
        return log20ContentType;
    }

    public void setLog20ContentType(String log20ContentType) {
        this.log20ContentType = log20ContentType;
    }

    public void setLog20ContentName(String log20ContentName) {
        this.log20ContentName = log20ContentName;
    }

    public void setLog20ParentNo(String log20ParentNo) {
        this.log20ParentNo = log20ParentNo;
    }

    public void setLog20ParentType(String log20ParentType) {
        this.log20ParentType = log20ParentType;
    }

    public void setLog20ParentName(String log20ParentName) {
        this.log20ParentName = log20ParentName;
    }

    /**
     * Log 2.0 content and parent attributes; copy carries each one over, and setFromContent nulls
     * each one.
     */
    public String log20ActionAreaAndLabel = null;
    public String log20ContentNo = null;
    public String log20ContentType = null;
    public String log20ContentName = null;
    public String log20ParentNo = null;
    public String log20ParentType = null;
    public String log20ParentName = null;








    /**
     * Orders by lastUseTime in descending order: with this.lastUseTime = 200 and b.lastUseTime =
     * 100, b is smaller, so the result is -1 and this sorts first. Equal times give 0 even though
     * equals compares identity, so a sorted set using this ordering would treat two stamps with
     * the same time as one. A null argument makes the cast fail.
     */
    @Override
    public int compareTo(Object o) {
        GALastStamp b = (GALastStamp)o;
        return (b.lastUseTime < this.lastUseTime) ? -1 : ((b.lastUseTime == this.lastUseTime) ? 0 : 1);
    }

    /**
     * Identity equality, so a copy never equals its source.
     */
    @Override
	public boolean equals(Object o) {
		return this == o;
	}

    /**
     * Uses the identity hash to stay consistent with the identity-based equals above.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    /**
     * Returns a new instance whose context fields point at the same String objects; this is enough
     * for independence because Strings are immutable, and reassigning a field on one object leaves
     * the other unchanged.
     */
    public GALastStamp copy() {
        GALastStamp r = new GALastStamp();
        r.fromContent   = this.fromContent;
        r.fromCell          = this.fromCell;

        r.keyword           = this.keyword;
        r.reKeyword         = this.reKeyword;
        r.sortCd            = this.sortCd;
        r.categoryNo        = this.categoryNo;
        r.sameProduct       = this.sameProduct;
        r.brand             = this.brand;
        r.partner           = this.partner;
        r.attrribute        = this.attrribute;
        r.maxCost           = this.maxCost;
        r.minCost           = this.minCost;
        r.inResultKeyword   = this.inResultKeyword;
        r.searchDetailCheck = this.searchDetailCheck;
        r.addInfo1          = this.addInfo1;
        r.addInfo2          = this.addInfo2;
        r.addInfo3          = this.addInfo3;
        r.sellerNo          = this.sellerNo;
        r.category1          = this.category1;
        r.category2          = this.category2;
        r.category3          = this.category3;
        r.category4          = this.category4;

        // Carries over the rake fields, which setFromContent does not reset.
        r.rakePosition      = this.rakePosition;
        r.dispSpceId        = this.dispSpceId;
        r.rakeTrTypeCd      = this.rakeTrTypeCd;

        r.abTest            = this.abTest;
        r.abTest2           = this.abTest2;
        r.abTest3           = this.abTest3;
        r.abTest4           = this.abTest4;
        r.abTest5           = this.abTest5;

        r.vialUrl               = this.vialUrl;
        // Copies the int position as is, which includes the -1 that setFromContent leaves behind.
        r.position              = this.position;

        r.shorkingDeal          = this.shorkingDeal;
        r.nowDelivery          = this.nowDelivery;

        r.productType          = this.productType;

        r.retail          = this.retail;
        r.smartOption          = this.smartOption;

        r.justBeforeKeyword = this.justBeforeKeyword;

        r.subIndex = this.subIndex;
        r.contentKey = this.contentKey;
        r.seg = this.seg;

        //log 2.0
        r.position_l1 = this.position_l1;
        // Copies the three position levels in the order l1, l2, l3, the same order setFromContent
        // uses to clear them.
        r.position_l2 = this.position_l2;
        r.position_l3 = this.position_l3;

        r.log20ActionAreaAndLabel = this.log20ActionAreaAndLabel;

        r.log20ContentNo = this.log20ContentNo;
        r.log20ContentType = this.log20ContentType;
        r.log20ContentName = this.log20ContentName;

        r.log20ParentNo = this.log20ParentNo;
        r.log20ParentType = this.log20ParentType;
        r.log20ParentName = this.log20ParentName;

        r.disp_spce_no = this.disp_spce_no;
        r.ad_yn = this.ad_yn;
        r.ad_typ_gubn = this.ad_typ_gubn;
        r.ad_area_gubn = this.ad_area_gubn;
        r.trc_no = this.trc_no;
        r.ad_rank = this.ad_rank;

        //검색결과
        r.search_call_id = this.search_call_id;
        r.search_result_cnt = this.search_result_cnt;
        r.search_view_type = this.search_view_type;
        r.search_ad_show = this.search_ad_show;
        r.search_custom_yn = this.search_custom_yn;
        r.search_custom_key = this.search_custom_key;
        r.search_no_result_yn = this.search_no_result_yn;

        r.appArea = this.appArea;
        return r;
    }

    /**
     * 화면
     */
    private String fromContent      = null;//화면
    /**
     * 액션셀 또는 카테고리 선택구문에 대한 한글 이름
     */
    private String fromCell         = null;
    /**
     * 키워드
     */
    private String keyword          = null;//키워드
    /**
     * 재검색 키워드
     */
    private String reKeyword        = null;//재검색 키워드
    /**
     * 정렬 코드
     */
    private String sortCd           = null;//정렬

    /**
     * 카테고리
     */
    private String categoryNo       = null;//카테고리

    /**
     * 동일상품?
     */
    private String sameProduct      = null;//동일상품?

    /**
     * 브랜드
     */
    private String brand            = null;//브랜드

    /**
     * Like the other search filter fields, cleared by setFromContent and carried over by copy.
     */
    private String partner          = null;//제휴사

    /**
     * Read and written only through getAttrribute and setAttrribute, under that exact spelling.
     */
    private String attrribute       = null;

    /**
     * 최고가
     */
    private String maxCost          = null;//최고가
    /**
     * 최저가
     */
    private String minCost          = null;//최저가

    /**
     * 결과내검색
     */
    private String inResultKeyword  = null;//결과내검색

    /**
     * Filter flag that setFromContent nulls along with the other search fields.
     */
    private String searchDetailCheck= null;

	/**
	 * The three addInfo fields have plain setters with no filtering, unlike the category setters.
	 */
	private String addInfo1         = null;
    private String addInfo2         = null;
    private String addInfo3         = null;

    /**
     * 판매자 번호
     */
    private String sellerNo         = null;

	//전시정보(카테고리정보)
    private String category1         = null;
    /**
     * category2 through category4 have setters that ignore empty strings, so a stored value
     * survives a later empty update.
     */
    private String category2         = null;
    private String category3         = null;
    private String category4         = null;

    /**
     * A new instance starts with 0 here, but after setFromContent the value is -1, so the two
     * states can be told apart.
     */
    private int position;
    public void setPosition(int position) {
        this.position  = position;
    }

    public int getPosition() {
        return position;
    }


    public void setSubIndex(String subIndex) {
        this.subIndex  = subIndex;
    }

    public String getSubIndex() {
        return subIndex;
    }

    public String getAbTest5() {
        return abTest5;
    }


    public String getAbTest2() {
        return abTest2;
    }
    public void setAbTest2(String abTest2) {
        this.abTest2  = abTest2;
    }

    public String getAbTest3() {
        return abTest3;
    }
    public void setAbTest3(String abTest3) {
        this.abTest3 = abTest3;
    }

    public String getAbTest4() {
        return abTest4;
    }
    public void setAbTest4(String abTest4) {
        this.abTest4 = abTest4;
    }



    public void setContentKey(String contentKey) {
		this.contentKey = contentKey;
	}
    public String getContentKey() {
		return contentKey;
	}
    public void setSeg(String seg) {
        this.seg = seg;
    }

    public String getSeg() {
        return seg;
    }
    public void setAppArea(String appArea) {
        this.appArea = appArea;
    }

    public String getAppArea() {
        return appArea;
    }

	/**
	 * Returns rakePosition, which is separate from the position field despite the setter's
	 * parameter name.
	 */
	public int getRakePosition() {
        return rakePosition;
    }
    /**
     * The parameter is named position, but only rakePosition is written.
     */
    public void setRakePosition(int position) {
    	this.rakePosition = position;
    }


    public String getSellerNo() {
        return sellerNo;
    }

    public void setSellerNo(String sellerNo) {
        this.sellerNo = sellerNo;
    }


    public String getCategory1() {
        return category1;
    }

    /**
     * An empty string is ignored and the previous value stays; null is not rejected, because
     * "".equals(null) is false, so setCategory1(null) clears the field. For example, after
     * setCategory1("A"), a call to setCategory1("") leaves "A" in place.
     */
    public void setCategory1(String category1) {
        if (!"".equals(category1)) {
            this.category1 = category1;
        }
    }

    public String getCategory2() {
        return category2;
    }

    /**
     * Same rule as setCategory1: an empty string keeps the old value, and null clears it.
     */
    public void setCategory2(String category2) {
        if (!"".equals(category2)) {
            this.category2 = category2;
        }
    }

    public String getCategory3() {
        return category3;
    }

    /**
     * Same rule as setCategory1: an empty string keeps the old value, and null clears it.
     */
    public void setCategory3(String category3) {
        if (!"".equals(category3)) {
            this.category3 = category3;
        }
    }

    public String getCategory4() {
        return category4;
    }

    /**
     * Also rejects the literal four-character text "null", so only a real null reference can clear
     * this level.
     */
    public void setCategory4(String category4) {
        if (!"".equals(category4) && !"null".equals(category4)) {
            this.category4 = category4;
        }
    }

    public void setAddInfo1(String addInfo1) {
        this.addInfo1 = addInfo1;
    }
	public String getAddInfo1() {
        return addInfo1;
    }
	public void setAddInfo2(String addInfo2) {
        this.addInfo2 = addInfo2;
    }
    public String getAddInfo2() {
        return addInfo2;
    }
    public void setAddInfo3(String addInfo3) {
        this.addInfo3 = addInfo3;
    }
    public String getAddInfo3() {
        return addInfo3;
    }
    public String getSearchDetailCheck() {
		return searchDetailCheck;
	}
	public void setSearchDetailCheck(String searchDetailCheck) {
		this.searchDetailCheck = searchDetailCheck;
	}
	public String getSortCd() {
        return sortCd;
    }
    public void setSortCd(String sortCd) {
        this.sortCd = sortCd;
    }
    public String getCategoryNo() {
        return categoryNo;
    }

    /**
     * Parses categoryNo and returns 0 for null, empty or non-numeric text: "123" gives 123, while
     * "12a" throws NumberFormatException, which is caught and turned into 0. This means a real "0"
     * and a failed parse look the same to the caller.
     */
    public Long getCategoryNoLong(){
        try{
           return Long.parseLong(categoryNo);
        }catch(Exception e){
            Trace.e(e);
            return 0L;
        }
    }

    public void setCategoryNo(String categoryNo) {
        this.categoryNo = categoryNo;
    }

    public String getSameProduct() {
        return sameProduct;
    }

    public void setSameProduct(String sameProduct) {
        this.sameProduct = sameProduct;
    }
    public String getBrand() {
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    
    public String getPartner() {
    	return partner;
    }
    public void setPartner(String partner) {
    	this.partner = partner;    
    }
    public String getMaxCost() {
        return maxCost;
    }

    /**
     * Same parsing rule as getCategoryNoLong but with a primitive return: "5000" gives 5000, and
     * null or "abc" give 0.
     */
    public long getMaxCostLong(){
        try{
            return Long.parseLong(maxCost);
        }catch(Exception e){
            Trace.e(e);
            return 0L;
        }
    }
    public void setMaxCost(String maxCost) {
        this.maxCost = maxCost;
    }

    /**
     * Parses minCost with the same fallback to 0 on any exception, so a missing minimum and a
     * minimum of "0" cannot be told apart.
     */
    public long getMinCostLong(){
        try{
            return Long.parseLong(minCost);
        }catch(Exception e){
            Trace.e(e);
            return 0L;
        }
    }

    public String getMinCost() {
        return minCost;
    }
    public void setMinCost(String minCost) {
        this.minCost = minCost;
    }

    public String getInResultKeyword() {
        return inResultKeyword;
    }

    public void setInResultKeyword(String inResultKeyword) {
        this.inResultKeyword = inResultKeyword;
    }

    public String getFromCell() {
        return fromCell;
    }
    public void setFromCell(String fromCell) {
        this.fromCell = fromCell;
    }
    public String getFromContent() {
        return fromContent;
    }

    /**
     * Resets the context before storing the new screen: every search, category, A/B, ad, log and
     * search-result field becomes null, and position becomes -1. The new fromContent is assigned
     * last so it is the one value left set. lastUseTime, rakePosition, dispSpceId and rakeTrTypeCd
     * are not touched.
     */
    public void setFromContent(String fromContent) {
        this.fromCell          =  null;
        this.keyword           =  null;
        this.reKeyword         =  null;
        this.sortCd            =  null;
        this.categoryNo        =  null;
        this.sameProduct       =  null;
        this.brand             =  null;
        this.partner           =  null;
        this.attrribute        =  null;
        this.maxCost           =  null;
        this.minCost           =  null;
        this.inResultKeyword   =  null;
        this.searchDetailCheck =  null;
        this.addInfo1          =  null;
        this.addInfo2          =  null;
        this.addInfo3          =  null;

        this.category1          =  null;
        this.category2          =  null;
        this.category3          =  null;
        this.category4          =  null;
        this.category4          =  null;

        this.vialUrl           = null;

        this.abTest = null;
        this.abTest2 = null;
        this.abTest3 = null;
        this.abTest4 = null;
        this.abTest5 = null;
        this.position = -1;

        this.sellerNo = null;

        this.justBeforeKeyword = null;
        this.shorkingDeal = null;
        this.nowDelivery = null;
        this.productType = null;

        this.retail = null;
        this.smartOption = null;

        this.subIndex = null;
        this.contentKey = null;
        this.seg = null;

        this.position_l1 = null;
        this.position_l2 = null;
        this.position_l3 = null;

        this.log20ActionAreaAndLabel = null;

        this.log20ContentNo = null;
        this.log20ContentType = null;
        this.log20ContentName = null;

        this.log20ParentNo = null;
        this.log20ParentType = null;
        this.log20ParentName = null;

        this.disp_spce_no = null;
        this.ad_yn = null;
        this.ad_typ_gubn = null;
        this.ad_area_gubn = null;
        this.trc_no = null;
        this.ad_rank = null;
        
        this.search_call_id = null;
        this.search_result_cnt = null;
        this.search_view_type = null;
        this.search_ad_show = null;
        this.search_custom_yn = null;
        this.search_custom_key = null;
        this.search_no_result_yn = null;

        this.appArea = null;

        this.fromContent = fromContent;
    }
    /**
     * Changes only the screen value and keeps every other field, unlike setFromContent.
     */
    public void justFromContent(String fromContent) {
        this.fromContent = fromContent;
    }
    public String getKeyword() {
        return keyword;
    }
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
    public String getReKeyword() {
        return reKeyword;
    }
    public void setReKeyword(String reKeyword) {
        this.reKeyword = reKeyword;
    }
    public String getAttrribute() {
        return attrribute;
    }
    public void setAttrribute(String attrribute) {
        this.attrribute = attrribute;
    }

    /**
     * vialUrl is one of the fields setFromContent nulls, so it must be set again after each
     * context switch.
     */
    public String getVialUrl(){
        return vialUrl;
    }
    public void setVialUrl(String val){
        this.vialUrl = val;
    }

    public String getAbTest(){
        return abTest;
    }

    public void setAbTest(String val){
        this.abTest = val;
    }
    /**
     * There is no setter for dispSpceId among these accessors, and setFromContent does not reset
     * it; a value stays in place until it is written directly.
     */
    public String getDispSpceId(){
        return dispSpceId;
    }


    /**
     * justBeforeKeyword is cleared by setFromContent and carried over by copy, like the keyword
     * fields.
     */
    public void setJustBeforeKeyword(String val){
        this.justBeforeKeyword = val;
    }

    public String getJustBeforeKeyword(){
        return this.justBeforeKeyword;
    }

    public void setProductType(String val){
        this.productType = val;
    }

    public String getProductType(){
        return this.productType;
    }

    public void setNowDelivery(String val){
        this.nowDelivery = val;
    }

    public String getNowDelivery(){
        return this.nowDelivery;
    }

    /**
     * The attributes from here to the end are plain accessors; setFromContent clears each of them,
     * and copy carries each of them over.
     */
    public void setShorkingDeal(String val){
        this.shorkingDeal = val;
    }

    public String getShorkingDeal(){
        return this.shorkingDeal;
    }


    public void setSmartOption(String val){
        this.smartOption = val;
    }

    public String getSmartOption(){
        return this.smartOption;

    }

    public void setRetail(String val){
        this.retail = val;
    }

    public String getRetail(){
        return this.retail;

    }

}
