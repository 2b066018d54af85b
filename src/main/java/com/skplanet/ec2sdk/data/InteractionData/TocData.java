/*
 * Holds the parameters of a chat interaction and carries them between Android components as a
 * Parcelable. These are the product, view type, app id, user, room, seller, product data and
 * free-form action maps. The convenience constructors all chain to the six-argument constructor,
 * which sets the shared core; each then overwrites the one or two fields specific to its case.
 * Several string getters turn null or empty values into "". The Parcel constructor reads fields in
 * exactly the sequence writeToParcel writes them, so the two must change together.
 */
package com.skplanet.ec2sdk.data.InteractionData;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class TocData implements Parcelable {
    protected HashMap<String, String> actionMap = new HashMap<String, String>();
    protected String prdNo; // 상품번호
    protected String seller = ""; // 판매자 USN
    protected String viewType; // (웹/엑티비티)화면 타입
    protected String appId; // 사업부 구분
    protected String userNo; // 회원번호
    protected String roomId; // 채팅방 ID
    protected String webUrl; // 연결 wapUrl
    protected int unReadCount = 0; 
    protected String part = "SB";
    protected String useChatbot = "";
    protected int eventNo = 0; // 이벤트 번호
    protected String tabName = "friend"; // default 친구탭
    protected String conciergeNew = "N"; // 컨시어지 메시지 
    public HashMap<String, String> etcMap;
    protected ProductData prodData; // 상품 정보
    
    /**
     * Each read must mirror the write at the same position in writeToParcel. Inserting or
     * reordering one field shifts every later value, for example a string being read where an int
     * was written.
     */
    protected TocData(Parcel in) {
    	eventNo = in.readInt();
		part = in.readString();
    	prdNo = in.readString();    	
    	viewType =  in.readString();    	
    	appId =  in.readString();
    	userNo =  in.readString();   
    	roomId = in.readString();				
    	webUrl = in.readString();
    	// readHashMap returns an untyped map, so these casts assume the writer put only String
    	// keys and values into both maps.
    	actionMap = (HashMap<String, String>)in.readHashMap(String.class.getClassLoader());
    	etcMap = (HashMap<String, String>)in.readHashMap(String.class.getClassLoader());
    	unReadCount = in.readInt();
    	tabName = in.readString();
    	conciergeNew = in.readString();
    	prodData = (ProductData)in.readParcelable(ProductData.class.getClassLoader());
    	seller = in.readString();
    	useChatbot = in.readString();
	}

    public TocData() {
    	super();
	}
    
    /**
     * When conciergeNew is "Y", the roomId argument is treated as the seller: part becomes "OB",
     * seller takes that value and roomId stays unset, so getRoomId returns "". Otherwise part and
     * roomId are stored as given. Example: ("SB", "P1", v, a, u, "777", "Y", map) yields part
     * "OB", seller "777" and roomId null.
     */
    public TocData(String part, String prdNo, String viewType, String appId, String userNo, String roomId, String conciergeNew, HashMap<String, String> actionMap) {
        // Chaining passes a null seller, which replaces the "" default, and a fresh ProductData,
        // so prodData is never null for objects built through these constructors.
        this(viewType, appId, userNo, null, actionMap, new ProductData());

        // 컨시어지 메시지는 roomId 자리에 판매자가 전달된다
        if("Y".equals(conciergeNew)) {
        	this.part = "OB";
        	this.seller = roomId;
        } else {
        	this.part = part;
        	this.roomId = roomId;
        }
        this.prdNo = prdNo;        
        this.conciergeNew = conciergeNew;
    }

    public TocData(String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, int unReadCount) {
    	this(viewType, appId, userNo, null, actionMap, new ProductData());

    	this.prdNo = prdNo;
        this.unReadCount = unReadCount;
    }

    public TocData(String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, String tabName) {
    	this(viewType, appId, userNo, null, actionMap, new ProductData());

    	this.prdNo = prdNo;
        this.tabName = tabName;
    }

    public TocData(int eventNo, String prdNo, String viewType, String appId, String userNo, HashMap<String, String> actionMap, int unReadCount) {
    	this(viewType, appId, userNo, null, actionMap, new ProductData());		

    	this.eventNo = eventNo;
    	this.prdNo = prdNo;        
        this.unReadCount = unReadCount;
    }

    /**
     * Core constructor that the others chain to. It stores the actionMap reference as passed
     * rather than a copy, and leaves part "SB", tabName "friend" and conciergeNew "N" at their
     * defaults.
     */
    public TocData(String viewType, String appId, String userNo, String seller, HashMap<String, String> actionMap, ProductData prodData) {
    	this.viewType = viewType;
    	this.appId = appId;
    	this.userNo = userNo;
    	this.seller = seller;
    	this.actionMap = actionMap;
    	this.prodData = prodData;
    }
    
    
    /**************************************************************************
     * Getter
     *************************************************************************/
    public String getUseChatbot() { 
    	return useChatbot; 
    }
    public String getConciergeNew() { 
    	return conciergeNew; 
    }
    public String getViewType() { 
    	// Several getters turn an empty or null value into "": getViewType, getUserNo, getRoomId,
    	// getPart, getTabName and getSeller. This lets callers compare without null checks,
    	// whereas getAppId, getWebUrl and getUseChatbot return the raw field.
    	return (TextUtils.isEmpty(viewType)) ? "" : viewType; 
    }
    public void setViewType(String viewType) { 
    	this.viewType = viewType; 
    }    
    public String getAppId() { 
    	return appId;
    }
    public String getUserNo() { 
    	return (TextUtils.isEmpty(userNo)) ? "" : userNo; 
    }    
    public String getRoomId() { 
    	return (TextUtils.isEmpty(roomId)) ? "" : roomId; 
    }
    /**
     * Returns the stored value as well, because the result of the assignment is returned.
     */
    public String setRoomId(String tocRoomId) { 
    	return this.roomId = tocRoomId;
    }          
    public String getWebUrl() { 
    	return webUrl; 
    }    
    public HashMap<String, String> getActionMap() { 
    	return actionMap; 
    }    
    public String getPart() { 
    	return (TextUtils.isEmpty(part)) ? "" : part; 
    }
    public Boolean hasPart() { 
    	return (!TextUtils.isEmpty(part)); 
    }    
    public void setPart(String part) { 
    	this.part = part; 
    }    
    public int getEventNo() { 
    	return eventNo; 
    }    
    public Boolean hasEventNo() { 
    	// Only positive numbers count, so the default 0 or any negative number means there is no
    	// event.
    	return (eventNo > 0); 
    }    
    public String getTabName() { 
    	return (TextUtils.isEmpty(tabName)) ? "" : tabName; 
    }    
    public ProductData getProdData() { 
    	return prodData; 
    }    
    public String getSeller() { 
    	return (TextUtils.isEmpty(seller)) ? "" : seller; 
    }    

    
    /**************************************************************************
    * Serialization
    **************************************************************************/
    @Override
    public int describeContents() {
    	return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    	dest.writeInt(eventNo);
    	dest.writeString(part);
    	dest.writeString(prdNo);
    	dest.writeString(viewType);
    	dest.writeString(appId);
    	dest.writeString(userNo);
    	dest.writeString(roomId);
    	dest.writeString(webUrl);
    	dest.writeMap(actionMap);
    	dest.writeMap(etcMap);
    	dest.writeInt(unReadCount);
    	dest.writeString(tabName);
    	dest.writeString(conciergeNew);
    	// writeParcelable records the class name before prodData's contents, and readParcelable in
    	// the Parcel constructor uses that name with ProductData's class loader to rebuild it.
    	dest.writeParcelable(prodData, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
    	dest.writeString(seller);
    	dest.writeString(useChatbot);
    }
}
