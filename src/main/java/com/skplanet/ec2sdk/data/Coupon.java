/*
 * Models a coupon read from JSON, formats its discount and date ranges for display, and can be
 * passed between Android components as a Parcelable. parse fills the string fields from short JSON
 * keys, uses empty strings for absent keys, and keeps the whole source JSON text in messageEtc.
 * The display getters read only those fields plus resource strings. The Parcel constructor and
 * writeToParcel must handle the same fields in the same order, because a Parcel is read back by
 * position.
 */
package com.skplanet.ec2sdk.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon implements Parcelable {
    public String couponNo;
    public String couponName;
    public String couponKindName;
    public String couponType;
    public String issueBeginDate;
    public String issueEndDate;
    public String discountAmaount;
    public String maxDiscountAmount;
    public String discountRatio;
    /**
     * Carried through the Parcel, but parse does not set it.
     */
    public String effectiveCode;
    public String limiteType;               // "0" : 발급 후 일수 기준, 그 외 : 기간 지정
    public String issueLimiteQty;
    public String effectBeginDate;
    public String effectEndDate;
    public String couponExtraCount;
    public String duplicateDiscountYN;
    public String couponIssueObject;
    public String couponTypeName;
    /**
     * Raw JSON text of the object that parse read, stored unchanged.
     */
    public String messageEtc;

    /**
     * Builds an empty coupon for parse to fill; every field stays null until then.
     */
    public Coupon() {
    }

    /**
     * 할인금액
     */
    public String getDiscount() {
        // A non-empty amount other than "0" wins and gets the price resource string appended, so
        // "3000" gives "3000" plus that suffix. An amount of "0" or an empty amount falls through
        // to the ratio, so "10" gives "10%". With neither, the result is an empty string.
        if (!TextUtils.isEmpty(discountAmaount) && !discountAmaount.equals("0")) {
            return discountAmaount + StringUtils.getResourceString(R.string.tp_price);
        } else if (!TextUtils.isEmpty(discountRatio)) {
            return discountRatio + "%";
        } else {
            return "";
        }
    }

    /**
     * 발급 기간
     */
    public String getIssueData() {
        String issueData = "";
        // Both dates are required. Begin "X" and end "Y" give "X ~ Y", and if either is null or
        // empty the result stays empty instead of showing half a range.
        if (!TextUtils.isEmpty(issueBeginDate) && !TextUtils.isEmpty(issueEndDate)) {
            issueData = String.format("%s ~ %s", issueBeginDate, issueEndDate);
        }
        return issueData;
    }

    /**
     * 사용 기간
     */
    public String getEffectDate() {
        String issueData;
        // limiteType must not be null here; parse sets it to at least an empty string once it gets
        // past that key. "0" puts the issue limit quantity into the expiration-date resource
        // format. Any other value joins the effect begin and end dates with " ~ ".
        if (limiteType.equals("0")) {
            issueData = String.format(StringUtils.getResourceString(R.string.tp_expiration_date), issueLimiteQty);
        } else {
            issueData = String.format("%s ~ %s", effectBeginDate, effectEndDate);
        }
        return issueData;
    }

    /**
     * Maps the server's short keys, such as cpn_id, disc_amt and eff_begin_date, onto fields.
     * Returns false on a JSONException, and fields read before the failure keep their new values.
     */
    public boolean parse(JSONObject jsonObject) {
        try {
            couponNo = jsonObject.has("cpn_id") ? jsonObject.getString("cpn_id") : "";
            couponName = jsonObject.has("cpn_name") ? jsonObject.getString("cpn_name") : "";
            couponTypeName = jsonObject.has("cpn_type_name") ? jsonObject.getString("cpn_type_name") : "";
            couponKindName = jsonObject.has("cpn_kind") ? jsonObject.getString("cpn_kind") : "";
            couponIssueObject = jsonObject.has("cpn_iss_name") ? jsonObject.getString("cpn_iss_name") : "";
            couponType = jsonObject.has("cpn_type") ? jsonObject.getString("cpn_type") : "";
            discountAmaount = jsonObject.has("disc_amt") ? jsonObject.getString("disc_amt") : "";
            discountRatio = jsonObject.has("disc_ratio") ? jsonObject.getString("disc_ratio") : "";
            maxDiscountAmount = jsonObject.has("max_disc_amt") ? jsonObject.getString("max_disc_amt") : "";
            issueBeginDate = jsonObject.has("iss_begin_date") ? jsonObject.getString("iss_begin_date") : "";
            issueEndDate = jsonObject.has("iss_end_date") ? jsonObject.getString("iss_end_date") : "";
            issueLimiteQty = jsonObject.has("iss_limit_qty") ? jsonObject.getString("iss_limit_qty") : "";
            effectBeginDate = jsonObject.has("eff_begin_date") ? jsonObject.getString("eff_begin_date") : "";
            effectEndDate = jsonObject.has("eff_end_date") ? jsonObject.getString("eff_end_date") : "";
            limiteType = jsonObject.has("limit_type") ? jsonObject.getString("limit_type") : "";
            couponExtraCount = jsonObject.has("remain_qty") ? jsonObject.getString("remain_qty") : "";
            duplicateDiscountYN = jsonObject.has("is_dupl_disc") ? jsonObject.getString("is_dupl_disc") : "";
            // Stores the full source object as JSON text so that it travels with the coupon,
            // including through the Parcel.
            messageEtc = jsonObject.toString();
        } catch (JSONException e) {
            return false;
        }
        return true;
    }


    // Parcelable *******************
    protected Coupon(Parcel in) {
        // Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
        // field on one side only shifts every later value.
        couponNo = in.readString();
        couponName = in.readString();
        couponKindName = in.readString();
        couponType = in.readString();
        issueBeginDate = in.readString();
        issueEndDate = in.readString();
        discountAmaount = in.readString();
        maxDiscountAmount = in.readString();
        discountRatio = in.readString();
        effectiveCode = in.readString();
        limiteType = in.readString();
        issueLimiteQty = in.readString();
        effectBeginDate = in.readString();
        effectEndDate = in.readString();
        couponExtraCount = in.readString();
        duplicateDiscountYN = in.readString();
        couponIssueObject = in.readString();
        couponTypeName = in.readString();
        messageEtc = in.readString();
    }

    /**
     * Parcelable requires this so that the system can rebuild Coupon objects and arrays from a
     * Parcel.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field for field.
        dest.writeString(couponNo);
        dest.writeString(couponName);
        dest.writeString(couponKindName);
        dest.writeString(couponType);
        dest.writeString(issueBeginDate);
        dest.writeString(issueEndDate);
        dest.writeString(discountAmaount);
        dest.writeString(maxDiscountAmount);
        dest.writeString(discountRatio);
        dest.writeString(effectiveCode);
        dest.writeString(limiteType);
        dest.writeString(issueLimiteQty);
        dest.writeString(effectBeginDate);
        dest.writeString(effectEndDate);
        dest.writeString(couponExtraCount);
        dest.writeString(duplicateDiscountYN);
        dest.writeString(couponIssueObject);
        dest.writeString(couponTypeName);
        dest.writeString(messageEtc);
    }
}
