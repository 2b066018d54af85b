/*
 * Holds the login state and member details of a JSON login response, copied in by setData either
 * through the JSONObject constructor or by a later call on an existing instance. Top-level flags
 * and URLs are read directly, while user, one-ID and biometric fields come from the nested
 * "memberInfo", "oneIdMemberInfo" and "bioAuthInfo" objects. Only some fields have getters; the
 * others are package-visible.
 */
package skt.tmall.mobile.push.domain;

import org.json.JSONObject;

public class LoginInfoData {
    private String errCode;
    private String errMsg;
    boolean isLogin;
    boolean isAutoLogin;
    boolean isPushActive;
    boolean showWebView;
    String loginUrl;
    String logoutUrl;
    String autoLoginUrl;
    String autoLoginMsg;
    String userId;
    String userNm;
    String memNo;
    String oneIdText;
    String oneIdUrl;
    String oneIdType;
    String oneIdAlertText;
    String bioAuthFlag;
    String bioAuthTitle;
    String fidoDeviceId;
    String bioAuthFlagUrl;

    public LoginInfoData() {
    }

    /**
     * setData runs after the empty constructor, so a null object yields an instance whose fields
     * are all null or false.
     */
    public LoginInfoData(JSONObject jo) {
        this();
        setData(jo);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public boolean isLogin() {
        return isLogin;
    }

    public boolean isAutoLogin() {
        return isAutoLogin;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogoutUrl() {
        return logoutUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getBioAuthFlag(){
        return bioAuthFlag;
    }

    public String getBioAuthFlagUrl(){
        return bioAuthFlagUrl;
    }

    /**
     * A null argument leaves every field as it was. Missing top-level keys become "" or false
     * through optString and optBoolean. A missing or non-object nested block skips its assignments
     * instead, so those fields keep their earlier values, which are null on a fresh instance.
     */
    public void setData(JSONObject jo) {
        if (jo != null) {
            errCode = jo.optString("errCode");
            errMsg = jo.optString("errMsg");
            isLogin = jo.optBoolean("isLogin");
            isAutoLogin = jo.optBoolean("isAutoLogin");
            isPushActive = jo.optBoolean("isPushActive");
            showWebView = jo.optBoolean("showWebView");
            loginUrl = jo.optString("loginUrl");
            logoutUrl = jo.optString("logoutUrl");
            autoLoginUrl = jo.optString("autoLoginUrl");
            autoLoginMsg = jo.optString("autoLoginMsg");

            JSONObject joMemberInfo = jo.optJSONObject("memberInfo");
            if (joMemberInfo != null) {
                userId = joMemberInfo.optString("id");
                userNm = joMemberInfo.optString("userName");
                memNo = joMemberInfo.optString("number");
            }

            JSONObject joOneIdMemberInfo = jo.optJSONObject("oneIdMemberInfo");
            if (joOneIdMemberInfo != null) {
                oneIdText = joOneIdMemberInfo.optString("text");
                oneIdUrl = joOneIdMemberInfo.optString("url");
                oneIdType = joOneIdMemberInfo.optString("type");
                oneIdAlertText = joOneIdMemberInfo.optString("alertText");
            }

            JSONObject joBioAuthInfo = jo.optJSONObject("bioAuthInfo");
            if (joBioAuthInfo != null) {
                bioAuthFlag = joBioAuthInfo.optString("bioAuthFlag");
                bioAuthTitle = joBioAuthInfo.optString("bioAuthTitle");
                fidoDeviceId = joBioAuthInfo.optString("fidoDeviceId");
                // The key is spelled "bioAuthFlagURL", which differs in case from the field name,
                // and JSON keys are case-sensitive.
                bioAuthFlagUrl = joBioAuthInfo.optString("bioAuthFlagURL");
            }
        }
    }

}
