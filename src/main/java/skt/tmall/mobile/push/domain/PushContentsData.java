/*
 * Carries the content of one push message: popup and notification text, image and link URLs,
 * display options and delivery flags. setData fills it from a JSON payload. The Parcelable members
 * let the same object pass between Android components, with writeToParcel and readFromParcel
 * (reached through CREATOR and the Parcel constructor) walking the fields in one fixed order. The
 * no-argument constructor starts most strings as "" and the flags as false, so getters can be read
 * before any payload arrives.
 */
package skt.tmall.mobile.push.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PushContentsData implements Parcelable {

    private String errCode;
    private String errMsg;
    private String formTime;
    private String toTime;
    private String popupType;

    private String notiTitle;
    private String notiMessage;

    /**
     * title and message have no setters, so only setData and readFromParcel change them; message
     * also has no getter in this class.
     */
    private String title;
    private String message;

    private String warnMessage;
    private String thumbnailUrl;
    private String bannerUrl;
    private String detailUrl;
    private String imgTypCd;
    private boolean isSilent;
    private String pushPopupBtnLabel;
    private String bannerImgTyp;
    private String popupViewType;
    private String popupDuration;
    private String directPushVersion;
    private boolean isDirectPush;
    private String memNo;
    private String rootType;
    /**
     * pushNotiCallToLog and pushNotiCallToLogTimeOut are not set by the no-argument constructor,
     * so they stay null until setData or their setters run, and their getters can return null.
     */
    private String pushNotiCallToLog;
    private String pushNotiCallToLogTimeOut;
    private String deviceId;
    private String testId;

    /**
     * delayPushHour is 0 both after the no-argument constructor and when the payload lacks
     * "delayPushHour".
     */
    private int delayPushHour;


    /**
     * Parcelable requires this static CREATOR. createFromParcel rebuilds an instance through the
     * Parcel constructor, and newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<PushContentsData> CREATOR
            = new Parcelable.Creator<PushContentsData>() {

        @Override
        public PushContentsData[] newArray(int size) {
            return new PushContentsData[size] ;
        }
        @Override
        public PushContentsData createFromParcel(Parcel source) {
            return new PushContentsData(source);
        }
    };

    public PushContentsData() {
        errCode = "";
        errMsg = "";
        formTime = "";
        toTime = "";
        popupType = "";
        title = "";
        this.message = "";
        notiTitle = "";
        notiMessage = "";
        warnMessage = "";
        thumbnailUrl = "";
        bannerUrl = "";
        detailUrl = "";
        imgTypCd = "";
        isSilent = false;
        pushPopupBtnLabel = "";
        bannerImgTyp = "";
        popupViewType = "";
        popupDuration = "";
        directPushVersion = "";
        isDirectPush = false;
        memNo = "";
        rootType = "";
        deviceId = "";
        testId = "";
        delayPushHour = 0;
    }

    /**
     * Does not call the no-argument constructor, because readFromParcel assigns every field
     * itself; a string written as null comes back as null rather than "".
     */
    public PushContentsData(Parcel in) {
        readFromParcel(in);
    }

    public void setDelayPushHour(int delayPushHour) {
        this.delayPushHour = delayPushHour;
    }

    public int getDelayPushHour() {
        return delayPushHour;
    }

    public String getTestId() {
        return testId;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getPopupType() {
        return popupType;
    }

    public void setPopupType(String popupType) {
        this.popupType = popupType;
    }

    public String getTitle() {
        return title;
    }

    public String getNotiTitle() {
        return notiTitle;
    }

    public void setNotiTitle(String notiTitle) {
        this.notiTitle = notiTitle;
    }

    public String getNotiMessage() {
        return notiMessage;
    }

    public void setNotiMessage(String notiMessage) {
        this.notiMessage = notiMessage;
    }

    public String getWarnMessage() {
        return warnMessage;
    }

    public void setWarnMessage(String warnMessage) {
        this.warnMessage = warnMessage;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getImgTypCd() {
        return imgTypCd;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean isSilent) {
        this.isSilent = isSilent;
    }

    public String getPushPopupBtnLabel() {
        return pushPopupBtnLabel;
    }

    public String getBannerImgTyp() {
        return bannerImgTyp;
    }

    public String getPopupViewType() {
        return popupViewType;
    }

    public String getPopupDuration() {
        return popupDuration;
    }

    public void setDirectPushVersion(String directPushVersion) {
        this.directPushVersion = directPushVersion;
    }

    /**
     * Sets the isDirectPush flag, which has no getter and is read only by writeToParcel.
     */
    public void setDirectPushYN(boolean isDirectPush){
        this.isDirectPush = isDirectPush;
    }

    public void setMemNo(String memNo) {
        this.memNo = memNo;
    }

    public String getRootType() {
        return rootType;
    }

    public void setRootType(String rootType) {
        this.rootType = rootType;
    }

    public String getPushNotiCallToLog() {
        return pushNotiCallToLog;
    }

    public void setPushNotiCallToLog(String pushNotiCallToLog) {
        this.pushNotiCallToLog = pushNotiCallToLog;
    }

    public String getPushNotiCallToLogTimeOut() {
        return pushNotiCallToLogTimeOut;
    }

    public void setPushNotiCallToLogTimeOut(String pushNotiCallToLogTimeOut) {
        this.pushNotiCallToLogTimeOut = pushNotiCallToLogTimeOut;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Overwrites every field on each call rather than merging. Keys absent from jo become "",
     * false or 0 through optString, optBoolean and optInt, and a null jo changes nothing. For
     * example, {"title":"Sale","delayPushHour":3} leaves message "" and isSilent false, and sets
     * delayPushHour to 3.
     */
    public void setData(JSONObject jo) {
        if (jo != null) {
            this.errCode = jo.optString("errCode");
            this.errMsg = jo.optString("errMsg");

            this.formTime = jo.optString("formTime");
            this.toTime = jo.optString("toTime");
            this.popupType = jo.optString("popupType");

            this.title = jo.optString("title");
            this.message = jo.optString("message");

            this.notiTitle = jo.optString("notiTitle");
            this.notiMessage = jo.optString("notiMessage");

            this.warnMessage = jo.optString("warnMessage");
            this.thumbnailUrl = jo.optString("thumbnailUrl");
            this.bannerUrl = jo.optString("bannerUrl");
            this.detailUrl = jo.optString("detailUrl");
            this.imgTypCd = jo.optString("imgTypCd");
            this.isSilent = jo.optBoolean("isSilent");
            this.pushPopupBtnLabel = jo.optString("pushPopupBtnLabel");

            this.bannerImgTyp = jo.optString("bannerImgTyp");
            this.popupViewType = jo.optString("popupViewType");
            this.popupDuration = jo.optString("popupDuration");
            this.directPushVersion = jo.optString("directPushVersion");
            this.isDirectPush = jo.optBoolean("isDirectPush");
            this.memNo = jo.optString("memNo");
            this.rootType = jo.optString("roomType");
            this.pushNotiCallToLog = jo.optString("pushNotiCallToLog");
            this.pushNotiCallToLogTimeOut = jo.optString("pushNotiCallToLogTimeOut");
            this.deviceId = jo.optString("deviceId");

            // testId has a getter but no setter, so setData and the parcel are its only sources.
            this.testId = jo.optString("testId");
            this.delayPushHour = jo.optInt("delayPushHour");

        }
    }

    /**
     * Returns 0 because the parcel carries only strings and ints, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the read order in readFromParcel. Inserting, removing or
     * reordering a field on one side only shifts every later value into the wrong field. The flags
     * argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(errCode);
        dest.writeString(errMsg);

        dest.writeString(formTime);
        dest.writeString(toTime);
        dest.writeString(popupType);

        dest.writeString(title);
        dest.writeString(message);

        dest.writeString(notiTitle);
        dest.writeString(notiMessage);

        dest.writeString(warnMessage);
        dest.writeString(thumbnailUrl);
        dest.writeString(bannerUrl);
        dest.writeString(detailUrl);
        dest.writeString(imgTypCd);
        // The boolean is stored as an int, 1 for true and 0 for false, which the == 1 test undoes
        // when reading.
        dest.writeInt(isSilent ? 1 : 0);
        dest.writeString(pushPopupBtnLabel);
        dest.writeString(bannerImgTyp);
        dest.writeString(popupViewType);
        dest.writeString(popupDuration);
        dest.writeString(directPushVersion);
        dest.writeInt(isDirectPush ? 1 : 0);
        dest.writeString(memNo);
        dest.writeString(rootType);
        dest.writeString(pushNotiCallToLog);
        dest.writeString(pushNotiCallToLogTimeOut);
        dest.writeString(deviceId);
        dest.writeString(testId);
        // delayPushHour is written last, after testId, so readFromParcel must read it last as
        // well.
        dest.writeInt(delayPushHour);



    }

    /**
     * Mirrors writeToParcel one field at a time. Any int other than 1 read for isSilent or
     * isDirectPush gives false.
     */
    private void readFromParcel(Parcel in) {
        errCode = in.readString();
        errMsg = in.readString();
        formTime = in.readString();
        toTime = in.readString();
        popupType = in.readString();
        title = in.readString();
        message = in.readString();
        notiTitle = in.readString();
        notiMessage = in.readString();
        warnMessage = in.readString();
        thumbnailUrl = in.readString();
        bannerUrl = in.readString();
        detailUrl = in.readString();
        imgTypCd = in.readString();
        isSilent = in.readInt() == 1 ? true : false ;
        pushPopupBtnLabel = in.readString();
        bannerImgTyp = in.readString();
        popupViewType = in.readString();
        popupDuration = in.readString();
        directPushVersion = in.readString();
        isDirectPush = in.readInt() == 1 ? true : false ;
        memNo = in.readString();
        rootType = in.readString();
        pushNotiCallToLog = in.readString();
        pushNotiCallToLogTimeOut = in.readString();
        deviceId = in.readString();
        testId = in.readString();
        delayPushHour = in.readInt();


    }

}
