/*
 * Holds a seller profile read from JSON. Flags are kept as "Y"/"N" strings, coupon details come
 * from a nested favorite_cpn object, and some nested JSON (recent_sell, concierge_info) is stored
 * as text and parsed again on each getter call. parse fills the fields; the getters turn flags
 * into booleans and pull values out of the stored text; toMember and toMembers turn the seller
 * into a room Member of type "S". Because the class is Serializable, all its fields travel with it
 * when serialized.
 */
package com.skplanet.ec2sdk.data;

import android.text.TextUtils;

import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 판매자 정보
 */
public class Seller implements Serializable {
    public String usn = null;
    public String name = null;
    public String id = null;
    public String profileMessage = null;
    public String profileImage = null;
    public String serverName = null;
    public String localName = null;
    public String recentSell = null;
    public String isRecommend = null;
    public String grade = null;
    public String prodList = null;
    public String isHoliday = null;
    /**
     * Private and read only through isBot. parse sets it to an empty string when the key is
     * absent.
     */
    private String chatbot = "N";
    public String display = "N";
    public String concierge_info = null;
    public String isFavorite = "N";
    public String tel = "N";
    public String avgDelivery = null;
    public String pushFlag = "N";
    public String isFavoriteCpn = "N";
    public String couponType = "";
    public String couponValue = "";
    public String shopNo = "";
    /**
     * Set from favorite_cpn.issue_time through DateUtils.convertTimeStamp and compared in
     * isShowNewBadge.
     */
    public long couponIssueTime = 0;
    public String profileBackground = "";
    /**
     * isShowNewBadge compares couponIssueTime with this value. At the default of 0, any positive
     * issue time counts as newer.
     */
    public long sellerProfileEnterTime = 0;
    public String chatbot_version = "1.00.00.00";

    public Seller() {
    }

    public boolean isShowNewBadge() {
        // The badge shows only when the seller is not recommended, has a favorite-coupon flag
        // other than "N", and got the coupon after the profile-enter time. For example,
        // isRecommend "N", isFavoriteCpn "Y", couponIssueTime 200 and sellerProfileEnterTime 100
        // give true, while an issue time of 100 gives false.
        return !"Y".equals(this.isRecommend) && !"N".equals(this.isFavoriteCpn) && (this.couponIssueTime > sellerProfileEnterTime);
    }

    public void setFavorite(Boolean isFavorite) {
        // The Boolean argument is unboxed, so it must not be null.
        this.isFavorite = isFavorite ? "Y" : "N";
    }

    public Boolean isFavorite() {
        // Only exactly "Y" counts. Null, empty or any other string gives false.
        return TextUtils.isEmpty(isFavorite) ? false : isFavorite.equals("Y");
    }

    public String getRecentSellTitie() {
        // recentSell holds JSON text that is parsed again on every call. Empty or malformed text,
        // or a missing title key, yields an empty string.
        if (TextUtils.isEmpty(recentSell)) {
            return "";
        }

        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(recentSell);
            value = jsonObject.has("title") ? jsonObject.getString("title"): "";
        } catch (JSONException e) {

        }
        return value;
    }

    public String getRecentSellValue() {
        if (TextUtils.isEmpty(recentSell)) {
            return "";
        }

        String value = "";
        try {
            JSONObject jsonObject = new JSONObject(recentSell);
            // Same parsing as the title getter, but reads the value key.
            value = jsonObject.has("value") ? jsonObject.getString("value"): "";
        } catch (JSONException e) {

        }
        return value;
    }

    public JSONObject getConciergeInfo() {
        try {
            // Returns a new object on each call. Empty or unparsable text gives an empty
            // JSONObject, so callers always get an object.
            return TextUtils.isEmpty(concierge_info) ? new JSONObject() : new JSONObject(concierge_info);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
    
    public Boolean isBot(){
        // True only when chatbot is exactly "Y".
        return TextUtils.isEmpty(chatbot) ? false : chatbot.equals("Y");
    }

    /**
     * parsing from Data
     */
    public boolean parse(JSONObject jsonObject) {
        try {

            // basic data
            id = jsonObject.has("id") ? jsonObject.getString("id") : "";
            usn = jsonObject.has("usn") ? jsonObject.getString("usn") : "";
            // name and profile_message are assigned only when their keys are present, so otherwise
            // they keep their earlier values. An explicit JSON null becomes an empty string.
            if (jsonObject.has("name")) {
                name = !jsonObject.isNull("name") ? jsonObject.getString("name") : "";
            }

            if (jsonObject.has("profile_message")) {
                profileMessage = !jsonObject.isNull("profile_message") ? jsonObject.getString("profile_message") : "";
            }

            profileImage = jsonObject.has("profile_image") ? jsonObject.getString("profile_image") : "";
            // An absent is_favorite becomes an empty string, which isFavorite reads as false.
            isFavorite = jsonObject.has("is_favorite") ? jsonObject.getString("is_favorite") : "";
            isRecommend = jsonObject.has("is_recommend") ? jsonObject.getString("is_recommend") : "";
            tel = jsonObject.has("tel") ? jsonObject.getString("tel") : "";
            serverName = jsonObject.has("seller_image") ? jsonObject.getString("seller_image") : "";
            // An absent or null avg_delivery becomes an empty string.
            avgDelivery = jsonObject.has("avg_delivery") ? !jsonObject.isNull("avg_delivery") ? jsonObject.getString("avg_delivery") : "" : "";
            // Stored as raw text; getRecentSellTitie and getRecentSellValue parse it later.
            recentSell = jsonObject.has("recent_sell") ? jsonObject.getString("recent_sell") : "";
            prodList = jsonObject.has("prod_list") ? jsonObject.getString("prod_list") : "";
            grade = jsonObject.has("grade") ? jsonObject.getString("grade") : "";
            // Any non-empty value here makes isOperator return true.
            concierge_info = jsonObject.has("concierge_info") ? jsonObject.getString("concierge_info") : "";
            // Defaults differ by field: is_holiday and display fall back to "N", chatbot to an
            // empty string, and chatbot_version to the field's own default.
            isHoliday = jsonObject.has("is_holiday") ? jsonObject.getString("is_holiday") : "N";
            chatbot = jsonObject.has("chatbot") ? jsonObject.getString("chatbot") : "";
            display = jsonObject.has("display") ? jsonObject.getString("display") : "N";
            shopNo = jsonObject.has("shop_no") ? jsonObject.getString("shop_no") : "";
            profileBackground = jsonObject.has("profile_background") ? jsonObject.getString("profile_background") : "";
            chatbot_version = jsonObject.has("chatbot_version") ? jsonObject.getString("chatbot_version") : "1.00.00.00";

            // 쿠폰 정보
            JSONObject couponData = jsonObject.has("favorite_cpn") ? jsonObject.getJSONObject("favorite_cpn") : new JSONObject();
            // Without favorite_cpn an empty object is used. is_cpn then falls back to "N", while
            // couponType, couponValue and couponIssueTime keep their previous values.
            isFavoriteCpn = couponData.has("is_cpn") ? couponData.getString("is_cpn") : "N";
            if (couponData.has("type")) {
                couponType = couponData.getString("type");
            }

            if (couponData.has("disc")) {
                couponValue = couponData.getString("disc");
            }

            if (couponData.has("issue_time")) {
                String time = couponData.getString("issue_time");
                // The text is converted to a long so that isShowNewBadge can compare it with
                // sellerProfileEnterTime.
                couponIssueTime = DateUtils.convertTimeStamp(time);
            }
        } catch (Exception e) {
            // Catches any exception, including one from DateUtils, and reports false. Fields set
            // before the failure keep their new values.
            return false;
        }
        return true;
    }

    /**
     * Returns a one-element list that holds this seller as a member.
     */
    public ArrayList<Member> toMembers() {
        ArrayList<Member> members = new ArrayList<>();
        members.add(toMember());
        return members;
    }

    public Member toMember() {
        // Copies only usn, name and profile image. The type is always "S" for members built from a
        // Seller.
        Member member = new Member();
        member.usn = usn;
        member.name = name;
        member.profile_image = profileImage;
        member.type = "S";
        return member;
    }

    public boolean isOperator(){
        // True for any non-empty concierge_info text, even text that is not valid JSON.
        return !TextUtils.isEmpty(concierge_info);
    }

    public String getIsFavoriteCpn() {
        return isFavoriteCpn;
    }
}
