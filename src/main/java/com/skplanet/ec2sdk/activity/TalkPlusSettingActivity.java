/*
 * Hosts settings pages as fragments in one container, choosing the page from a Settings value in
 * the intent extras or saved state. onCreate reads the page, onRestoreInstanceState may overwrite
 * it, and onPostCreate opens it through selectItem. selectItem pushes a tagged fragment unless one
 * with that tag already exists. Back presses pop to the previous entry and record its page from
 * the entry's name; with one entry or none left, the activity finishes with result 200. Settings
 * maps each page to a "SETTING_<index>" tag and back.
 */
package com.skplanet.ec2sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.fragment.setting.BlockUserFragment;
import com.skplanet.ec2sdk.fragment.setting.BuyerSettingProfileFragment;
import com.skplanet.ec2sdk.fragment.setting.RegistFaqFragment;
import com.skplanet.ec2sdk.fragment.setting.SellerSettingProfileFragment;
import com.skplanet.ec2sdk.fragment.setting.SellerSettingServiceTimeFragment;
import com.skplanet.ec2sdk.fragment.setting.SettingFragmentChangeListener;
import com.skplanet.ec2sdk.fragment.setting.SettingMainFragment;
import com.skplanet.ec2sdk.manager.TocManager;
import com.skplanet.ec2sdk.utils.StringUtils;

public class TalkPlusSettingActivity extends TalkPlusActivity implements SettingFragmentChangeListener {

    /**
     * Page currently shown. NONE falls to the default branch of selectItem and opens the main
     * settings fragment.
     */
    private Settings mSettingPage = Settings.NONE;
    /**
     * Saved and restored, but onBackPressed recomputes it from the back stack before reading it.
     */
    private boolean mHasBackStack = true;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same keys as the intent extras, so onCreate and onRestoreInstanceState
        // read either source the same way.
        outState.putSerializable("setting_page", mSettingPage);
        outState.putBoolean("allowBackStack", mHasBackStack);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            mSettingPage = (Settings) StringUtils.getBundleSerializable(savedInstanceState, "setting_page", Settings.NONE);
            mHasBackStack = savedInstanceState.getBoolean("allowBackStack", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tp_activity_setting);

        // Intent extras win over saved state. After recreation, onRestoreInstanceState then
        // overwrites these values with the saved ones.
        Bundle bundle = getIntent().getExtras()==null?savedInstanceState:getIntent().getExtras();
        if (bundle != null) {
            mSettingPage = (Settings) StringUtils.getBundleSerializable(bundle, "setting_page", Settings.NONE);
            mHasBackStack = bundle.getBoolean("allowBackStack", true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // After recreation, a page whose fragment is still registered is skipped by selectItem, so
        // no second copy is added.
        super.onPostCreate(savedInstanceState);
        // This runs after onRestoreInstanceState, so the restored page is used. After recreation
        // the fragment with that tag already exists, so no second copy is added. A restored
        // SET_ALARM page has no fragment, so push settings are not opened again.
        if (savedInstanceState == null || mSettingPage != Settings.SET_ALARM)
            selectItem(mSettingPage);
    }

    public static boolean shouldDisplay(FragmentManager fm, String tag) {
        // Returns true when a fragment with the tag is already present; selectItem adds a page
        // only when this is false.
        Fragment fragment = fm.findFragmentByTag(tag);
        return (fragment != null);
    }

    @Override
    public void selectItem(Settings position) {
        // The tag, for example "SETTING_1" for SET_SELLER_PROFILE, serves as both fragment tag and
        // back-stack entry name, which onBackPressed maps back through Settings.from.
        if (!shouldDisplay(getSupportFragmentManager(), Settings.toString(position))) {
            String tag = Settings.toString(position);
            switch (position) {
                // These cases add nothing, yet mSettingPage is still set to them below.
                case DELETE_CHAT_MSG:
                    break;
                case SET_ALARM:
                    // Opens push settings through TocManager with no fragment or back-stack entry.
                    // The tag check never finds it, so each selection opens it again.
                    TocManager.getInstance().showPushSetting(this);
                    break;
                case SET_SERVICE_TIME:
                    SellerSettingServiceTimeFragment fm1 = new SellerSettingServiceTimeFragment();
                    FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                    transaction1.replace(R.id.fragment_seller_setting_container, fm1, tag);
                    transaction1.addToBackStack(tag);
                    transaction1.commit();
                    break;
                case SET_SELLER_PROFILE:
                    SellerSettingProfileFragment fm2 = new SellerSettingProfileFragment();
                    FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                    transaction2.replace(R.id.fragment_seller_setting_container, fm2, tag);
                    transaction2.addToBackStack(tag);
                    transaction2.commit();
                    break;
                case SHOW_BLOCK_SELLER:
                    BlockUserFragment fm3 = BlockUserFragment.newInstance("SB");
                    FragmentTransaction transaction3 = getSupportFragmentManager().beginTransaction();
                    transaction3.replace(R.id.fragment_seller_setting_container, fm3, tag);
                    transaction3.addToBackStack(tag);
                    transaction3.commit();
                    break;
                case SET_BUYER_PROFILE:
                    BuyerSettingProfileFragment fm4 = new BuyerSettingProfileFragment();
                    FragmentTransaction transaction4 = getSupportFragmentManager().beginTransaction();
                    transaction4.replace(R.id.fragment_seller_setting_container, fm4, tag);
                    transaction4.addToBackStack(tag);
                    transaction4.commit();
                    break;
                case SET_BUYER_FRIEND:
                case SHOW_BLOCK_FRIEND:
                    break;
                case REGIST_FAQ:
                    RegistFaqFragment fm5 = new RegistFaqFragment();
                    FragmentTransaction transaction5 = getSupportFragmentManager().beginTransaction();
                    transaction5.replace(R.id.fragment_seller_setting_container, fm5, tag);
                    transaction5.addToBackStack(tag);
                    transaction5.commit();
                    break;
                default:
                    // Reached only by NONE. The main page receives the intent extras as its
                    // arguments.
                    SettingMainFragment fragment0 = new SettingMainFragment();
                    fragment0.setArguments(getIntent().getExtras());
                    FragmentTransaction tx0 = getSupportFragmentManager().beginTransaction();
                    tx0.replace(R.id.fragment_seller_setting_container, fragment0, tag);
                    tx0.addToBackStack(tag);
                    tx0.commit();
                    break;
            }
            // Recorded only when the page was not already present.
            mSettingPage = position;
        }
    }


    @Override
    public void onFragmentBackPressed() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        int stackCount = fm.getBackStackEntryCount();

        if (stackCount > 1) {
            String tag = getSupportFragmentManager().getBackStackEntryAt(stackCount - 2).getName(); // -1 for current, -2 for prev
            mSettingPage = Settings.from(tag);
        }
        mHasBackStack = stackCount > 1;

        if (mHasBackStack)
            super.onBackPressed();
        else {
            Intent data = new Intent();
            setResult(200, data);
            finish();
        }
    }

    /**
     * Each page carries an index that forms its tag; NONE uses -1 and stands for the main page.
     */
    public enum Settings {
        SET_SERVICE_TIME(0), SET_SELLER_PROFILE(1), @Deprecated DELETE_CHAT_MSG(2), SET_ALARM(3), SHOW_BLOCK_SELLER(4),
        SET_BUYER_PROFILE(5), SET_BUYER_FRIEND(6), SHOW_BLOCK_FRIEND(7),
        REGIST_FAQ(8), NONE(-1);
        private int index;

        Settings(int type) {
            this.index = type;
        }

        public int value() {
            return this.index;
        }

        /**
         * Linear search over all values. A null or unknown tag yields NONE.
         */
        public static Settings from(String tag) {
            for (Settings s : Settings.values()) {
                if (Settings.toString(s).equals(tag))
                    return s;
            }
            return Settings.NONE;
        }

        /**
         * A static helper, separate from Enum.toString(), which returns the constant's name.
         * REGIST_FAQ gives "SETTING_8" and NONE gives "SETTING_-1".
         */
        public static String toString(Settings s) {
            return "SETTING_" + s.value();
        }
    }
}
