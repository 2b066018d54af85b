/*
 * Callbacks the host activity implements so setting fragments can switch to another settings item
 * or go back.
 */
package com.skplanet.ec2sdk.fragment.setting;

import com.skplanet.ec2sdk.activity.TalkPlusSettingActivity;

public interface SettingFragmentChangeListener {

    void selectItem(TalkPlusSettingActivity.Settings select);
    void onFragmentBackPressed();
}
