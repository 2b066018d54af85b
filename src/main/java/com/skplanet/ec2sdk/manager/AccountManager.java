/*
 * Holds the signed-in account's name, user ID, profile image URL and profile message in one shared
 * instance. The fields are filled from preferences at start and refreshed by member or seller info
 * requests. init must run first: it stores the Context that info later uses to write preferences,
 * restores only the name from the encrypted tp_my_name preference and clears the other fields.
 * getAccountInfo picks the seller or member request by Conf.isSeller(). Each request updates the
 * fields, writes some of them back to preferences and reports a boolean to a ResultCallback, and
 * getMyProfile turns the cached name and image into a Member.
 */
package com.skplanet.ec2sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.RoomData.Member;
import com.skplanet.ec2sdk.data.Seller;
import com.skplanet.ec2sdk.utils.CryptoUtils;
import com.skplanet.ec2sdk.utils.PrefUtils;

import java.util.Map;

public class AccountManager {
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built instance.
     */
    private volatile static AccountManager mInstance;

    private String mName = "";
    private String mUserID = "";
    private String mMdn = "";
    public String mProfileUrl = "";
    public String mProfileMessage = "";
    /**
     * Set after a successful member info request so later info calls answer true without a network
     * call; init and a failed request reset it.
     */
    private boolean mRequestSuccess = false;
    private Context mContext;

    public String getName() {
        return mName;
    }

    public String getUserID() {
        return mUserID;
    }

    public static AccountManager getInstance() {
        if (mInstance == null) {
            synchronized (AccountManager.class) {
                if (mInstance == null)
                    mInstance = new AccountManager();
            }
        }

        return mInstance;
    }

    public void init(Context context) {
        mContext = context;
        PrefUtils prefUtils = new PrefUtils(context);

        String encodeName = prefUtils.getValue("tp_my_name", "");
        mName = CryptoUtils.dataDecrypt(encodeName);

        // Only the name survives init; the other fields stay empty until info or sellerInfo
        // succeeds, and clearing mRequestSuccess makes the next info call go to the network.
        mUserID = "";
        mMdn = "";
        mProfileUrl = "";
        mProfileMessage = "";
        mRequestSuccess = false;

        // Deletes the my_name, auth_mdn and userid preference keys when present; this class reads
        // the name only from tp_my_name.
        removePref(prefUtils);
    }

    private void removePref(PrefUtils prefUtils) {
        if (prefUtils.isContainValue("my_name"))
            prefUtils.removeValue("my_name");

        if (prefUtils.isContainValue("auth_mdn"))
            prefUtils.removeValue("auth_mdn");

        if (prefUtils.isContainValue("userid"))
            prefUtils.removeValue("userid");
    }

    public void getAccountInfo(String usn, final ResultCallback callback) {
        if (Conf.isSeller()) {
            sellerInfo(usn, callback);
        } else {
            info(callback);
        }
    }

    public void info(final ResultCallback callback) {
        // The member request runs at most once per init; after a success every later call answers
        // true at once with the cached fields.
        if (!mRequestSuccess) {
            API api = new API();
            api.member().info(new API.ResponseHandler() {
                @Override
                public void onSuccess(Object... objects) {
                    Map<String, String> _info = (Map<String, String>) objects[0];

                    // An absent key becomes an empty string rather than leaving the previous value
                    // in place.
                    mName = _info.containsKey("name") ? _info.get("name") : "";
                    mProfileUrl = _info.containsKey("profile_image") ? _info.get("profile_image") : "";
                    mUserID = _info.containsKey("userid") ? _info.get("userid") : "";
                    mRequestSuccess = true;
                    PrefUtils prefUtils = new PrefUtils(mContext);

                    // The name is stored encrypted so init can restore it next time; this uses
                    // mContext, so init must have run before the response arrives.
                    prefUtils.setValue("tp_my_name", CryptoUtils.dataEncrypt(mName));

                    callback.onResult(true);
                }

                @Override
                public void onError(Object... objects) {
                    callback.onResult(false);
                    mRequestSuccess = false;
                }
            });
        } else {
            callback.onResult(true);
        }
    }

    public void sellerInfo(String usn, final ResultCallback callback) {
        API api = new API();
        // Unlike info, this request is sent on every call, with no success flag to skip it.
        api.seller().info(usn, null, null, null, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... objects) {
                // info passes the seller it stored; a failed request reports false through onError.
                if (objects.length > 0) {
                    Seller seller = (Seller) objects[0];
                    mName = seller.name;
                    mProfileUrl = seller.profileImage;
                    mProfileMessage = seller.profileMessage;

                    // The image and message go to preferences through Conf.getMainContext() rather
                    // than mContext, and mUserID is left untouched.
                    PrefUtils prefUtils = new PrefUtils(Conf.getMainContext());
                    prefUtils.setValue("profile_image", mProfileUrl);
                    prefUtils.setValue("profile_message", mProfileMessage);
                }

                callback.onResult(true);
            }

            @Override
            public void onError(Object... objects) {
                callback.onResult(false);
            }
        });

    }

    public void profileSave(final String profileUrl, final ResultCallback callback) {
        API api = new API();
        api.member().profileSave(profileUrl, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... objects) {
                PrefUtils prefUtils = new PrefUtils(Conf.getMainContext());
                prefUtils.setValue("profile_image", profileUrl);
                mProfileUrl = profileUrl;

                // local_profile is written only for a URL of two or more characters, so saving an
                // empty or one-character value updates profile_image but keeps the earlier
                // local_profile.
                if (!TextUtils.isEmpty(profileUrl) && profileUrl.length() > 1) {
                    prefUtils.setValue("local_profile", profileUrl);
                }

                callback.onResult(true);
            }

            @Override
            public void onError(Object... objects) {
                callback.onResult(false);
            }
        });
    }

    public void saveProfileMessage(final String profileMessage, final ResultCallback callback) {
        new API().seller().optionSave("profile_message", profileMessage, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... Object) {
                mProfileMessage = profileMessage;

                PrefUtils prefUtils = new PrefUtils(Conf.getMainContext());
                prefUtils.setValue("profile_message", profileMessage);
                callback.onResult(true);
            }

            @Override
            public void onError(Object... Object) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Returns null while no name is known, for example before init restored one or after a member
     * response without a name; usn comes from Conf.getUserID(), not mUserID.
     */
    public Member getMyProfile() {
        if (TextUtils.isEmpty(mName))
            return null;

        Member buddy = new Member();
        buddy.usn = Conf.getUserID();
        buddy.name = mName;
        buddy.name = mName;
        buddy.profile_image = mProfileUrl;

        return buddy;
    }

    public interface ResultCallback {
        void onResult(boolean isSuccess);
    }
}
