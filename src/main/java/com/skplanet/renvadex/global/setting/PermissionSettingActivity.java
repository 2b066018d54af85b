/*
 * Shows a settings screen with five check boxes (microphone, location, storage, camera, contacts)
 * whose checked states mirror boolean flags kept in shared preferences. onCreate finds the boxes
 * and makes the activity their shared click listener. It then loads the five flags and pushes them
 * onto the boxes before setting up the title bar. Each click flips one in-memory flag, writes it
 * back under the same preference key it was read from, and re-syncs every box from the flags.
 */
package com.skplanet.renvadex.global.setting;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.util.UtilSharedPreferences;
import com.skplanet.renvadex.global.R;

public class PermissionSettingActivity extends HBBaseActivity implements View.OnClickListener {

    /**
     * Each box is both display and input, but its checked state is only ever set from the matching
     * bPermission flag by toggleButton and is never read back.
     */
    private CheckBox mToggleBtnMic, mToggleBtnLocation, mToggleBtnStorage, mToggleBtnCamera, mToggleBtnContacts;

    private View mBtnNaviBarLeft;
    private TextView mTxtNaviBarTitle;
    private TextView mBtnNaviBarRight;

    private ViewGroup mContentsLayout;
    private ViewGroup mProgressLayout;

    // 권한 설정 여부에 대한 플래그
    private boolean bPermissionMic = false;
    private boolean bPermissionLocation = false;
    private boolean bPermissionStorage = false;
    private boolean bPermissionCamera = false;
    private boolean bPermissionContacts = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blow_permission_setting_activity);
        overridePendingTransition(R.anim.hold, R.anim.slide_out_left);

        mToggleBtnMic = (CheckBox) findViewById(R.id.permission_mic_toggle_btn);
        mToggleBtnLocation = (CheckBox) findViewById(R.id.permission_location_toggle_btn);
        mToggleBtnStorage = (CheckBox) findViewById(R.id.permission_storage_toggle_btn);
        mToggleBtnCamera = (CheckBox) findViewById(R.id.permission_camera_toggle_btn);
        mToggleBtnContacts = (CheckBox) findViewById(R.id.permission_contacts_toggle_btn);

        // All five boxes share this activity's onClick, which dispatches on the clicked view's id.
        mToggleBtnMic.setOnClickListener(this);
        mToggleBtnLocation.setOnClickListener(this);
        mToggleBtnStorage.setOnClickListener(this);
        mToggleBtnCamera.setOnClickListener(this);
        mToggleBtnContacts.setOnClickListener(this);

        // Must run after the findViewById calls above, because toggleButton writes to the boxes.
        initButtonStatus();

        this.initLayout();
        GATracker.sendScreenView("설정>권한관리");
    }

    /**
     * Layout 초기화.
     */
    public void initLayout() {
        mTxtNaviBarTitle = (TextView) findViewById(R.id.txt_titlebar);
        mTxtNaviBarTitle.setText("권한설정");

        mBtnNaviBarLeft = this.findViewById(R.id.lbtn_titlebar);
        mBtnNaviBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);

                onBackPressed();
            }
        });

        mBtnNaviBarRight = (TextView) findViewById(R.id.rbtn_titlebar);
        // This screen has no right-hand action, so the title bar's right button is hidden.
        mBtnNaviBarRight.setVisibility(View.GONE);

        mContentsLayout = (ViewGroup) findViewById(R.id.layout_contents);
        mProgressLayout = (ViewGroup) findViewById(R.id.layout_progress);
    }

    /**
     * Copies all five flags onto their boxes, whichever one changed. A CheckBox flips its own
     * state on click before onClick runs, so this call keeps each box equal to the stored flag
     * rather than to what the click did.
     */
    private void toggleButton() {
        if (bPermissionMic) {
            mToggleBtnMic.setChecked(true);
        } else {
            mToggleBtnMic.setChecked(false);
        }

        if (bPermissionLocation) {
            mToggleBtnLocation.setChecked(true);
        } else {
            mToggleBtnLocation.setChecked(false);
        }

        if (bPermissionStorage) {
            mToggleBtnStorage.setChecked(true);
        } else {
            mToggleBtnStorage.setChecked(false);
        }

        if (bPermissionCamera) {
            mToggleBtnCamera.setChecked(true);
        } else {
            mToggleBtnCamera.setChecked(false);
        }

        if (bPermissionContacts) {
            mToggleBtnContacts.setChecked(true);
        } else {
            mToggleBtnContacts.setChecked(false);
        }
    }

    /**
     * 권한 설정 상태 체크
     */
    private void initButtonStatus() {
        // Each key defaults to false when it was never written, so on first launch every box
        // starts unchecked; these key strings must match the ones written in onClick.
        bPermissionMic = UtilSharedPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_MIC", false);
        bPermissionLocation = UtilSharedPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_ACCESS_FINE_LOCATION", false);
        bPermissionStorage = UtilSharedPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE", false);
        bPermissionCamera = UtilSharedPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_CAMERA", false);
        bPermissionContacts = UtilSharedPreferences.getBoolean(this, "SPF_BLOW_M_PERMISSION_READ_CONTACTS", false);

        toggleButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each case flips one flag, persists it at once under the key read in
            // initButtonStatus, then re-syncs the boxes; e.g. mic stored false, click, flag
            // becomes true, true is written and the mic box is shown checked.
            case R.id.permission_mic_toggle_btn: {
                bPermissionMic = !bPermissionMic;
                UtilSharedPreferences.putBoolean(this, "SPF_BLOW_M_PERMISSION_MIC", bPermissionMic);
                toggleButton();
                break;
            }
            case R.id.permission_location_toggle_btn: {
                bPermissionLocation = !bPermissionLocation;
                UtilSharedPreferences.putBoolean(this, "SPF_BLOW_M_PERMISSION_ACCESS_FINE_LOCATION", bPermissionLocation);
                toggleButton();
                break;
            }
            case R.id.permission_storage_toggle_btn: {
                bPermissionStorage = !bPermissionStorage;
                UtilSharedPreferences.putBoolean(this, "SPF_BLOW_M_PERMISSION_WRITE_EXTERNAL_STORAGE", bPermissionStorage);
                toggleButton();
                break;
            }
            case R.id.permission_camera_toggle_btn: {
                bPermissionCamera = !bPermissionCamera;
                UtilSharedPreferences.putBoolean(this, "SPF_BLOW_M_PERMISSION_CAMERA", bPermissionCamera);
                toggleButton();
                break;
            }
            case R.id.permission_contacts_toggle_btn: {
                bPermissionContacts = !bPermissionContacts;
                UtilSharedPreferences.putBoolean(this, "SPF_BLOW_M_PERMISSION_READ_CONTACTS", bPermissionContacts);
                toggleButton();
                break;
            }
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this slide replaces the default exit transition, matching the
        // one set in onCreate.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
}
