/*
 * Holds process-wide configuration and session state for the chat SDK in static fields: server and
 * image URLs built once at class load, the user's id, type and auth, the current room and part,
 * the selected tab, and an encryption key derived from the device id and user number. Many getters
 * lazily load from, and setters write to, preferences through PrefUtils using the context given to
 * setMainContext, so that must be set before calling them. Part codes map as empty or SB for
 * seller rooms, B buddy, G group, O operator and OB bot. isNew ties these together by recording
 * the user id and encryption key and comparing the stored identity to tell whether a different
 * user has signed in.
 */
package com.skplanet.ec2sdk;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.skplanet.ec2sdk.data.Banner;
import com.skplanet.ec2sdk.data.RoomData.Room;
import com.skplanet.ec2sdk.db.DBManager;
import com.skplanet.ec2sdk.fragment.commMain.FragmentChangedListener;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.HashMap;
import java.util.Map;

public class Conf {
    public static String ENCRYPT_KEY;
    public static boolean IS_STATE_STAGE = false;
    public static final Boolean DEBUG = true;
    public static String URLSCHEME = "https";
    public static String API_PROFILEDOMAIN = String.format("http://%s", "image.shop.example");
    public static String API_FILEDOMAIN = String.format("https://%s", "image.shop.example");

    public static String API_DOMAIN = "toc-a.shop.example";
    public static String BUDDY_DOMAIN = "toc-b.shop.example";

    /**
     * Built once during class initialization from the fields above; assigning URLSCHEME or a
     * domain later does not rebuild these URLs.
     */
    public static String API_URL = String.format("%s://%s", URLSCHEME, API_DOMAIN);
    public static String BUDDY_URL = String.format("%s://%s", URLSCHEME, BUDDY_DOMAIN);

    /**
     * Static initializers run in text order; getNamespace returns a constant, so it can be called
     * here before later fields are set.
     */
    public static String RELAY_URL = String.format("%s://%s:443/%s", URLSCHEME, "toc-r.shop.example", getNamespace());



    public static String PROFILE_IMG_DOWNLOAD_URL = API_PROFILEDOMAIN + "/11toc/perm/";
    public static String PROFILE_THUMB_DOWNLOAD_URL = API_PROFILEDOMAIN + "/ex_t/R/150x150/1/85/0/0/src/11toc/perm/";
    public static String BUDDY_PROFILE_IMG_DOWNLOAD_URL = API_PROFILEDOMAIN + "/11toc/profile/";
    public static String BUDDY_PROFILE_THUMB_DOWNLOAD_URL = API_PROFILEDOMAIN + "/ex_t/R/150x150/1/85/0/0/src/11toc/profile/";
    public static String MESSAGE_IMG_DOWNLOAD_URL = API_FILEDOMAIN + "/11toc/trans/";
    public static String MESSAGE_THUMB_DOWNLOAD_URL = API_FILEDOMAIN + "/ex_t/R/500x500/1/85/0/0/src/11toc/trans/";

    public static final Integer BOT_VERSION = 1;

    public final static boolean HAS_HONEYCOMB = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    public final static boolean HAS_KICKET = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    public final static boolean HAS_ANDROID_M = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;


    public static int SDK_INT = android.os.Build.VERSION.SDK_INT;


    /**
     * Resolved on external storage once, when the class loads.
     */
    public final static String SAVE_DIRECTORY = (Environment.getExternalStorageDirectory().getAbsolutePath()) + "/CommunicationSDK/";

    public static String TOKEN = "";
    public static String SUBTOKEN = "";

    public enum e_part{seller_room, buddy_room, group_room, concierge_room, operator_room}

    public static Banner BANNER_DATA = null;

    private static FragmentChangedListener mFragmentListener = null;

    private static Map<String, Boolean> mapTyping = new HashMap<>();
    private static Map<String, String> mapFilter = new HashMap<>();

    private static Context mContext = null;

    private static String mUserID = "";
    private static String mUserType = "";
    private static String mUserAuth = "";
    private static HashMap<String, String> actionMap;
    private static String viewType;
    private static String mRoomID = "";
    private static String mPart = "";


    private static Long mLoginTime = null;
    private static long mTimeGap = 0;

    public static boolean IS_SHOW_REMOVE_MDN = false;

    public static volatile Handler applicationHandler = null;
    /**
     * -1 means the tab has not yet been loaded from preferences; getTab replaces it.
     */
    private static int mTab = -1;

    private static boolean mIsConciergeRequest = false;
    /**
     * null means not loaded yet; isUse11Talk fills it from preferences on first use for a seller.
     */
    private static Boolean mUse11Talk = null;

    public static void setStageState(boolean isStageState) {
        IS_STATE_STAGE = isStageState;
    }

    public static boolean isStageState() {
        return IS_STATE_STAGE;
    }

    public static void cleanup() {
    }

    public static String getString(int strID) {
        // Returns an empty string instead of failing when no main context has been set.
        return mContext == null ? "" : mContext.getString(strID);
    }

    public static String setViewType(String viewType) {
        Conf.viewType = viewType;
        return viewType;
    }

    public static Boolean isUse11Talk() {
        PrefUtils prefUtils = new PrefUtils(mContext);
        // Non-sellers always get true without reading preferences; sellers read the stored flag
        // once and then use the cache, which setUse11Talk keeps in step.
        if (!isSeller())
            return true;

        if (mUse11Talk == null) {
            mUse11Talk = prefUtils.getValue("use11talk", false);
        }
        return mUse11Talk;
    }

    public static void setUse11Talk(boolean use) {
        new PrefUtils(mContext).setValue("use11talk", use);
        mUse11Talk = use;
    }


    public static String getPrefName() {
        String prefName = "pref";
        // A switch on a string throws if the user type is null; the unset value "" falls through
        // to the default "pref".
        switch (Conf.getUserType()) {
            case "03":
                prefName = "SHARED_PREFERENCES_SHOCKING_DEAL";
                break;
            case "04":
                prefName = "com.renvadex.seller.preference";
                break;
        }
        return prefName;
    }

    public static e_part getPart(String part) {
        // Empty maps to seller_room, G, B and O to their own rooms, and any other code, SB and OB
        // included, also to seller_room; concierge_room is never returned here.
        return TextUtils.isEmpty(part) ? e_part.seller_room : "G".equals(part) ? e_part.group_room
                : "B".equals(part) ? e_part.buddy_room : "O".equals(part) ? e_part.operator_room : e_part.seller_room;
    }

    public static boolean isSellerOperator(String mPart) {
        // True for empty, SB, O and OB, which is the seller, operator and bot codes together.
        return TextUtils.isEmpty(mPart) || "SB".equals(mPart) || "O".equals(mPart) || "OB".equals(mPart);
    }

    public static boolean isBuddyGroupRoom(String part) {
        boolean bool = false;
        if (!TextUtils.isEmpty(part)) {
            bool = "B".equals(part) || "G".equals(part);
        }
        return bool;
    }

    public static boolean isBuddyRoom(String part) {
        boolean bool = false;
        if (!TextUtils.isEmpty(part)) {
            bool = "B".equals(part);
        }
        return bool;
    }

    public static boolean isGroupRoom(String part) {
        boolean bool = false;
        if (!TextUtils.isEmpty(part)) {
            bool = "G".equals(part);
        }
        return bool;
    }

    public static boolean isOperatorRoom(String part) {
        boolean bool = false;
        if (!TextUtils.isEmpty(part)) {
            bool = "O".equals(part);
        }
        return bool;
    }

    public static boolean isSellerRoom(String part) {
        boolean bool = false;
        // Unlike the other room checks, an empty part counts as a match here.
        if (TextUtils.isEmpty(part) || "SB".equals(part)) {
            bool = true;
        }
        return bool;
    }

    public static boolean isOnlySellerRoom(String mPart) {
        boolean bool = false;
        if (!TextUtils.isEmpty(mPart)) {
            bool = "SB".equals(mPart);
        }
        return bool;
    }

    public static boolean isBotRoom(String part) {
        boolean bool = false;
        if (!TextUtils.isEmpty(part)) {
            bool = "OB".equals(part);
        }
        return bool;
    }

    public static void setActionMap(HashMap<String, String> pActionMap) {
        actionMap = pActionMap;
    }

    public static HashMap<String, String> getActionMap() {
        return actionMap;
    }

    private static String webUrl;

    public static void setWebUrl(String pUrl) {
        webUrl = pUrl;
    }

    public static String getWebUrl() {
        return webUrl;
    }

    public static int getTab() {
        // Loads once; with no main context the sentinel stays and -1 is returned. Anything 3 or
        // above is capped at 2, so a stored 5 loads as 2.
        if(mTab == -1) {
            Context pMainActivity = Conf.getMainContext();
            if (pMainActivity != null) {
                int tab = new PrefUtils(Conf.getMainContext().getApplicationContext()).getValue("tab", 0);
                mTab = tab < 3 ? tab : 2;
            }
        }

        return mTab;
    }

    public static void setTab(int pTab) {
        // Values above 3 reset to 0, so 3 is accepted here, though a fresh load in getTab reads a
        // stored 3 as 2.
        if(pTab > 3) pTab = 0;

        // Writes only on change; the first set after startup compares against -1 and so writes.
        // The main context is dereferenced directly, so it must be set.
        if(mTab != pTab)
            new PrefUtils(Conf.getMainContext().getApplicationContext()).setValue("tab", pTab);

        mTab = pTab;
    }

    public static void setApplicationHandler(Context pContext) {
        // Bound to the main looper, so work posted to this handler runs on the UI thread.
        applicationHandler = new Handler(pContext.getApplicationContext().getMainLooper());
    }

    public static boolean isDirectSeller(String usn) {
        String directSellerUSN = "-42657474";
        return directSellerUSN.equals(usn);
    }

    public static String getNamespace() {
        return "renvadex";
    }

    static void setEncryptKey(Context pContext, String usn) {
        String clientID = android.provider.Settings.Secure.getString(pContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // MD5 of the device's ANDROID_ID joined with the user number, so the same user on the same
        // device always gets the same key; this overload takes its context as a parameter, the
        // public one uses the main context.
        String key = CryptoUtils.getMD5Hash(clientID + usn);
        ENCRYPT_KEY = key;
    }

    public static void setEncryptKey(String usn) {
        String clientID = android.provider.Settings.Secure.getString(getMainContext().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        String key = CryptoUtils.getMD5Hash(clientID + usn);
        ENCRYPT_KEY = key;
    }

    public static String getServerUri() {
        return RELAY_URL;
    }

    public static void setMainContext(Context pMainContext) {
        mContext = pMainContext;
    }

    public static Context getMainContext() {
        return mContext;
    }

    public static String getDownloadThumbUrl(String fileName) {
        return MESSAGE_THUMB_DOWNLOAD_URL + fileName;
    }

    public static String getDownloadImageUrl(String fileName) {
        return MESSAGE_IMG_DOWNLOAD_URL + fileName;
    }

    public static String getDownloadUrl(String fileName, String size) {
        // Example: size "100x100" and "a.jpg" give API_URL + "/resize_100x100/a.jpg"; an empty or
        // null size gives API_URL + "/a.jpg".
        return !TextUtils.isEmpty(size) ? API_URL + String.format("/resize_%s/", size) + fileName : API_URL + "/" + fileName;
    }

    public static Boolean isBuyer() {
        // An unset user type "" is not "04", so it counts as a buyer.
        return !isSeller();
    }

    public static Boolean isSeller() {
        return mUserType.equals("04");
    }

    public static void setUserID(String pUserID) {
        if(getMainContext() != null) {
            PrefUtils prefUtils = new PrefUtils(getMainContext());
            // Written only when absent, so the marker keeps the first user id stored and later
            // calls leave it; isNew compares against it.
            if (!prefUtils.isContainValue("tp_check_new")) {
                prefUtils.setValue("tp_check_new", CryptoUtils.dataEncrypt2(pUserID, pUserID));
            }
        }
        mUserID = pUserID;
    }

    public static void checkIfNeedBotMigration() {
        PrefUtils prefUtils = new PrefUtils(getMainContext());
        // Defaults to 0, so a first run always differs from BOT_VERSION and migrates.
        Integer botVersion = prefUtils.getValue("tp_bot_version", 0);

        if(!BOT_VERSION.equals(botVersion)) {
            try {
                // Resets the request time of bot rooms; the version is saved only after this
                // succeeds, so a failure is retried on the next call, and the exception itself is
                // dropped.
                DBManager.getInstance().updateRoomRequestTime("OB", "0");
                prefUtils.setValue("tp_bot_version", BOT_VERSION);
            } catch(Exception e) {
            }
        }
    }

    public static Boolean isNew(String usn, String type) {
        if(usn == null){
            return false;
        } else {
            Context context = getMainContext();
            if(context != null) {
                PrefUtils pref = new PrefUtils(context);
                // Both values are read before setUserID, which may write tp_check_new, so they
                // reflect the state before this call.
                String tpIDEncrypted = pref.getValue("tp_identify", "");
                String tpNewIDEncrypted = pref.getValue("tp_check_new", "").trim();

                setUserID(usn);
                // isValidEncryptKey below needs ENCRYPT_KEY derived from this user number.
                setEncryptKey(usn);

                // No stored identity at all: without a legacy id the user is new, and setUserID
                // has already stored the marker, so the next call reaches the last branch. A
                // legacy id is hashed, removed and then handled as an old hash.
                if(TextUtils.isEmpty(tpIDEncrypted) && TextUtils.isEmpty(tpNewIDEncrypted)) {
                    if(!pref.isContainValue("id"))
                        return true;
                    tpIDEncrypted = CryptoUtils.getMD5Hash(pref.getValue("id", ""));
                    pref.removeValue("id");
                }

                // Migration: the old MD5 hash gives way to the encrypted marker, and the user
                // counts as new if the key check fails or the hash differs from the MD5 of this
                // number.
                if(!TextUtils.isEmpty(tpIDEncrypted) && TextUtils.isEmpty(tpNewIDEncrypted)) {
                    pref.removeValue("tp_identify");
                    pref.setValue("tp_check_new", CryptoUtils.dataEncrypt2(usn, usn));

                    if(!isValidEncryptKey(type, usn)) {
                        return true;
                    } else {
                        return !tpIDEncrypted.equals(CryptoUtils.getMD5Hash(usn));
                    }
                }

                // Normal case: true when the decrypted marker differs from usn, so another user
                // number on this install reads as new.
                String usnDecrypted = CryptoUtils.dataDecrypt(tpNewIDEncrypted);
                return (!usn.equals(usnDecrypted));
            }
            // Without a main context nothing is recorded and the user is not treated as new.
            return false;
        }
    }

    private static boolean isValidEncryptKey(String type, String usn) {
        // Sellers: valid when the last stored room's owner is a non-empty digit string; with no
        // stored room it falls through to true.
        if(!TextUtils.isEmpty(type) && type.equals("04")) {
            Room pExistRoom = DBManager.getInstance().getLastDBRoomInfo();
            if(pExistRoom != null) {
                if(!TextUtils.isEmpty(pExistRoom.owner) && TextUtils.isDigitsOnly(pExistRoom.owner))
                    return true;
                return false;
            }
        }

        else {
            PrefUtils prefUtils = new PrefUtils(getMainContext().getApplicationContext());
            String encStr = prefUtils.getValue("tp_my_name", "").trim();
            if (!TextUtils.isEmpty(encStr)) {
                // Decrypts the stored name and encrypts it again with the same key; the two match
                // only when ENCRYPT_KEY is the key the name was stored with, and a blank
                // decryption counts as invalid.
                String decStr = CryptoUtils.dataDecrypt(ENCRYPT_KEY, encStr).trim();
                if (!TextUtils.isEmpty(decStr)) {
                    String newEncStr = CryptoUtils.dataEncrypt(ENCRYPT_KEY, decStr);
                    return encStr.equals(newEncStr.trim()) ? true : false;
                }
                return false;
            }
        }

        // No stored name, or no stored room for a seller, counts as valid.
        return true;
    }

    public static String getUserID() {
        return mUserID;
    }

    public static void putFilter(String op, String name) {
        mapFilter.put(op, name);
    }

    public static Map<String, String> getFilter() {
        return mapFilter;
    }

    public static String getUserType() {
        return mUserType;
    }

    public static void setUserType(String pUserType) {
        mUserType = pUserType;
    }

    public static void setRoomId(String pRoomId) {
        mRoomID = pRoomId;
    }

    public static void setPart(String pPart) {
        mPart = pPart;
    }

    public static Boolean hasRoomId() {
        return !TextUtils.isEmpty(mRoomID);
    }

    public static String getRoomId() {
        return TextUtils.isEmpty(mRoomID) ? "" : mRoomID;
    }

    public static String getPart() {
        return TextUtils.isEmpty(mPart) ? "" : mPart;
    }

    public static String getUserAuth() {
        // Reloads from preferences while the cache is empty, so a stored empty value is read again
        // on every call; needs the main context set.
        if(mUserAuth.equals(""))
            mUserAuth = new PrefUtils(getMainContext().getApplicationContext()).getValue("userAuth", "");
        return mUserAuth;
    }

    public static void setUserAuth(String pUserAuth) {
        // Writes to preferences only when the value changes or the cache is empty.
        if(TextUtils.isEmpty(mUserAuth) || !mUserAuth.equals(pUserAuth))
            new PrefUtils(getMainContext().getApplicationContext()).setValue("userAuth", pUserAuth);
        mUserAuth = pUserAuth;
    }

    public static void updateToken() {
        String cookies = CookieManager.getInstance().getCookie("http://global.m.shop.example");
        // No cookies for this URL leaves both tokens as they were.
        if (cookies == null)
            return;

        String[] arrRootCookies = cookies.split(";");
        for (int i = 0; i < arrRootCookies.length; i++) {
            String item = arrRootCookies[i].trim();
            // Each entry is trimmed and the first one containing the name is used; only the name=
            // prefix is stripped, leaving the value.
            if (item.contains("TMALL_AUTH")) {
                TOKEN = item.replace("TMALL_AUTH=", "");
                break;
            }
        }
        for (int i = 0; i < arrRootCookies.length; i++) {
            String item = arrRootCookies[i].trim();
            // Example: cookies "a=1; PCID=xyz" split and trim to "PCID=xyz", giving SUBTOKEN
            // "xyz".
            if (item.contains("PCID")) {
                SUBTOKEN = item.replace("PCID=", "");
                break;
            }
        }
    }
}
