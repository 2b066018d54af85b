/*
 * Shows the user's push notification settings as a screen built from server data, lets the user
 * edit them, and saves the changes back to the server. On each resume a background task fetches a
 * PushSettingRootData, and updateUI rebuilds the whole view tree from its groups, items and
 * sub-items. Checkbox and time-button clicks edit that same model in place and record the item ID
 * in mIsChangedItemIdList; most checkbox clicks then re-render the screen. Saving sends the model,
 * the push registration keys and the changed IDs in a second background task, which then clears
 * the list and stores the silent flag in preferences. A broadcast receiver waits for the push
 * registration result and, on success, uploads the keys with up to three attempts. Both server
 * tasks share mRunning and the progress overlay, and savePushSetting does nothing while that flag
 * is set.
 */
package com.skplanet.renvadex.global.setting;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gcm.GCMRegistrar;
import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.baidu.BaiduRegister;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.tracker.Log20;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.activity.HBBaseActivity;
import skt.tmall.mobile.hybrid.util.HBLayoutUtil;
import skt.tmall.mobile.network.NetworkException;
import skt.tmall.mobile.network.RequestException;
import skt.tmall.mobile.push.PushAPIUtil;
import skt.tmall.mobile.push.PushCommonUtil;
import skt.tmall.mobile.push.domain.DataType;
import skt.tmall.mobile.push.domain.PushDescriptionData;
import skt.tmall.mobile.push.domain.PushGroupData;
import skt.tmall.mobile.push.domain.PushItemData;
import skt.tmall.mobile.push.domain.PushSettingRootData;
import skt.tmall.mobile.push.domain.PushSubItemData;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;
import skt.tmall.mobile.util.UtilSharedPreferences;

public class PushSettingActivity extends HBBaseActivity {
    
    private static final String TAG = "11st-PushSettingActivity";
    private TextView mTxtNaviBarTitle;
    private View mBtnNaviBarLeft;
    private TextView mBtnNaviBarRight;
    
    private ViewGroup mContentsLayout;
    private ViewGroup mProgressLayout;
    
    /**
     * Set by changeRunningStatus(true) when a server task starts and cleared when its
     * onPostExecute calls changeRunningStatus(false). Only savePushSetting checks it, so a reload
     * from onResume can still start while an update is running.
     */
    private boolean mRunning = false;
    
    /**
     * Latest model received from the server, replaced in updateUI. Clicks edit it in place and the
     * update task sends it whole. It is null until the first successful load; until then isLogin
     * and isAutoLogin return false and processLogin only shows a toast.
     */
    private PushSettingRootData mRootData = null;
    
    private PushRegisterTask mPushRegisterTask = null;
    private BroadcastReceiver mHandleGCMReceiver = null;
    
    private AsyncTaskSelectPushSetting mTaskSelectPushSetting;
    private AsyncTaskUpdatePushSetting mTaskUpdatePushSetting;
    
    /**
     * False until the first select task delivers its result. AsyncTaskSelectPushSetting uses it so
     * that a failed first load closes the screen, while a failed later reload only shows a toast.
     */
    private boolean mIsLoad = false;
    /**
     * Both time listeners flip this flag, and each time-button click resets it to false. So the
     * first onTimeSet after opening a picker applies the time, and a second call without another
     * click only resets the flag.
     */
    private boolean mIsTimeDialogSet = false;
    
    /**
     * IDs of items and sub-items edited since the last save. An ArrayList keeps duplicates, so
     * toggling one checkbox twice leaves its ID in the list twice. A non-empty list makes
     * onBackPressed ask for confirmation, and the list is sent with the update. It is cleared only
     * when an update task ends with resultCode 0.
     */
    private List<String> mIsChangedItemIdList = new ArrayList<String>();
    /**
     * Value of item "0303" as last rendered or clicked. After every update task it is written to
     * the BOOLEAN_SETTING_IS_SILENT preference, whatever the result.
     */
    private boolean mIsSilent = false;
    
    /**
     * Kept so that later time-button clicks can reset the picker with updateTime. showDialog
     * caches dialogs by id, so onCreateDialog builds each of these only once.
     */
    CustomTimePickerDialog startTimePickerDialog = null;
    CustomTimePickerDialog endTimePickerDialog = null;
    
    /**
     * Handles a confirmed start time. The hour and minute arguments are not used; the values are
     * read from the picker after clearFocus. They are padded and joined as "HHmm", so 9:05 becomes
     * "0905". The listener then finds the fromTime and toTime entries in the JSONArray of the item
     * tagged on mBtnStartTime and applies the new value unless it equals the end time.
     */
    private TimePickerDialog.OnTimeSetListener mStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            
            try {
                view.clearFocus();
                int hour = view.getCurrentHour();
                int min = view.getCurrentMinute();
                // A call that arrives while the flag is already true only resets it. This way only
                // one onTimeSet per button click takes effect.
                if(mIsTimeDialogSet) {
                    mIsTimeDialogSet = false;
                } else {
                    mIsTimeDialogSet = true;
                    
                    String hourString = pad(hour);
                    String minString = pad(min);
                    
                    JSONObject joFromTime = null;
                    JSONObject joToTime = null;
                    
                    // The tag is the PushItemData of the most recently rendered time-range item.
                    // Its value must be a JSONArray of objects with "timeDiv" and "value".
                    // optString returns an empty string when the key is missing, so entries
                    // without a timeDiv match neither branch.
                    PushItemData itemData = (PushItemData) mBtnStartTime.getTag();
                    JSONArray jarrValue = ((JSONArray) itemData.getValue());
                    for (int i = 0; i < jarrValue.length(); i++) {
                        JSONObject joTemp = ((JSONObject) jarrValue.get(i));
                        if ("fromTime".equals(joTemp.optString("timeDiv"))) {
                            joFromTime = joTemp;
                        } else if ("toTime".equals(joTemp.optString("timeDiv"))) {
                            joToTime = joTemp;
                        }
                    }
                    
                    String fromValue = hourString + minString;
                    // Start and end may not be equal. For example, with toTime "2200", picking
                    // 22:00 gives "2200", so an alert is shown and neither the JSON nor the button
                    // changes. The flag stays true until the next button click.
                    if(joToTime != null && fromValue.equals(joToTime.optString("value"))) {
                        AlertUtil alert = new AlertUtil(PushSettingActivity.this, R.string.push_msg_same_time);
                        alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alert.setCancelable(true);
                        alert.show(PushSettingActivity.this);
                    } else {
                        // Without a fromTime entry only the button text changes. The item ID is
                        // still recorded as changed.
                        if(joFromTime != null) {
                            joFromTime.put("value", fromValue);
                        }
                        mBtnStartTime.setText(String.format("%s:%s", hourString, minString));
                        // Nothing is re-rendered here. The JSON object belongs to mRootData, so
                        // the next updateUI and the next save both see the new value.
                        mIsChangedItemIdList.add(itemData.getItemId());
                    }
                }
            } catch (Exception e) {
                // Catches failures from the cast, JSONArray.get or put. They are logged, and any
                // step that already ran, such as the flag change, is kept.
                Trace.e(TAG, "Fail to parse fromTime." + e.toString(), e);
            }
        }
    };
    
    /**
     * Mirror of mStartTimeSetListener for the end time. It uses mBtnEndTime's item, writes the
     * toTime entry and rejects a value equal to the current fromTime.
     */
    private TimePickerDialog.OnTimeSetListener mEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            
            try {
                view.clearFocus();
                int hour = view.getCurrentHour();
                int min = view.getCurrentMinute();
                if(mIsTimeDialogSet) {
                    mIsTimeDialogSet = false;
                } else {
                    mIsTimeDialogSet = true;

                    String hourString = pad(hour);
                    String minString = pad(min);
                    
                    JSONObject joFromTime = null;
                    JSONObject joToTime = null;
                    
                    PushItemData itemData = (PushItemData) mBtnEndTime.getTag();
                    JSONArray jarrValue = ((JSONArray) itemData.getValue());
                    for (int i = 0; i < jarrValue.length(); i++) {
                        JSONObject joTemp = ((JSONObject) jarrValue.get(i));
                        if ("fromTime".equals(joTemp.optString("timeDiv"))) {
                            joFromTime = joTemp;
                        } else if ("toTime".equals(joTemp.optString("timeDiv"))) {
                            joToTime = joTemp;
                        }
                    }
                    
                    String toValue = hourString + minString;
                    // Rejects an end time equal to the start time. For example, fromTime "0800"
                    // and a picked 08:00 give the alert and no change.
                    if(joFromTime != null && toValue.equals(joFromTime.optString("value"))) {
                        AlertUtil alert = new AlertUtil(PushSettingActivity.this, R.string.push_msg_same_time);
                        alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alert.setCancelable(true);
                        alert.show(PushSettingActivity.this);
                    } else {
                        if(joToTime != null) {
                            joToTime.put("value", toValue);
                        }
                        mBtnEndTime.setText(String.format("%s:%s", hourString, minString));
                        mIsChangedItemIdList.add(itemData.getItemId());
                    }
                }
            } catch (Exception e) {
                Trace.e(TAG, "Fail to parse toTime." + e.toString(), e);
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.push_setting_activity);
        // This slide-in pairs with the reverse slide that the finish override applies when the
        // screen closes.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        
        initLayout();
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the activity's whole life, including while it is paused.
        initGCMRegisterReceiver();
        
        GATracker.sendScreenView("설정>알림");
    }
    
    public void initLayout() {
        mTxtNaviBarTitle = (TextView) findViewById(R.id.navi_title);
        mTxtNaviBarTitle.setText(R.string.push_title);
        
        mBtnNaviBarLeft = findViewById(R.id.navi_left_button);
        // The on-screen back button goes through onBackPressed, so the unsaved-change confirmation
        // covers both ways of leaving.
        mBtnNaviBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v, new Log20("click.top.back"));
                onBackPressed();
            }
        });
        
        mBtnNaviBarRight = (TextView) findViewById(R.id.navi_right_button);
        mBtnNaviBarRight.setVisibility(View.VISIBLE);
        mBtnNaviBarRight.setText(R.string.push_btn_save);
        // Save button. savePushSetting ignores the click while a server task is running.
        mBtnNaviBarRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                savePushSetting();
            }
        });
        
        mContentsLayout = (ViewGroup) findViewById(R.id.push_contents_layout);
        mProgressLayout = (ViewGroup)findViewById(R.id.progress_layout);
    }
    
    protected void initGCMRegisterReceiver() {
        // Handles the push registration result. A missing resultCode extra reads as 0, which
        // matches no branch. On 200 a new PushRegisterTask uploads the keys with the application
        // context. -201 and -202 are only logged. Each 200 replaces the field, so onDestroy can
        // cancel only the latest task.
        mHandleGCMReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                
                int resultCode = intent.getExtras().getInt("resultCode", 0);
                Trace.e(TAG, "GCM 등록요청 결과 : " + intent.toString() + " resultCode: " + resultCode);
                
                if(resultCode == 200) {
                    Trace.e(TAG, "GCM 등록 성공.");
                    mPushRegisterTask = new PushRegisterTask(getApplicationContext());
                    mPushRegisterTask.execute();
                } else if(resultCode == -201) {
                    Trace.e(TAG, "GCM 등록 실패.");
                } else if (resultCode == -202) {
                    Trace.e(TAG, "GCM 등록 해제.");
                }
            }
        };
        registerReceiver(mHandleGCMReceiver, new IntentFilter(PushCommonUtil.REGISTER_RESULT_ACTION));
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Reloads on every resume, including the return from AppLoginActivity, so a new login
        // state is picked up. The reload replaces mRootData while mIsChangedItemIdList keeps its
        // entries.
        requestSelectPushSetting();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // cancel(true) may interrupt the running upload. PushRegisterTask also checks isFinishing
        // before its second and third attempts.
        if(mPushRegisterTask != null && mPushRegisterTask.getStatus() != AsyncTask.Status.FINISHED) {
            mPushRegisterTask.cancel(true);
        }
        mPushRegisterTask = null;
        
        if(mHandleGCMReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException, a RuntimeException, for a
                // receiver that is not registered. Catching it lets onDestroy finish and clear the
                // field.
                unregisterReceiver(mHandleGCMReceiver);
            } catch (RuntimeException e) {
                Trace.e(TAG, "Fail to unregisterReceiver." + mHandleGCMReceiver, e);
            }
            mHandleGCMReceiver = null;
        }
    }
    
    @Override
    public void onBackPressed() {
        
        // Any recorded edit, even one whose dialog was cancelled, triggers the confirmation. OK
        // discards the edits and closes the screen; Cancel stays.
        if(!mIsChangedItemIdList.isEmpty()) {
            AlertUtil alert = new AlertUtil(this, R.string.push_msg_leave_unsaved);
            alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                    finish();
                }
            });
            alert.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            alert.show(this);
        } else {
            finish();
        }
    }
    
    /**
     * Logged in means the server sent member info. Before the first load mRootData is null, so
     * this returns false.
     */
    public boolean isLogin() {
        boolean isLogged = false;
        
        if (mRootData != null && mRootData.getMemberInfo() != null) {
            isLogged = true;
        }
        
        return isLogged;
    }
    
    public boolean isAutoLogin() {
        boolean isAutoLogin = false;
        
        if (mRootData != null && mRootData.isAutoLogin()) {
            isAutoLogin = true;
        }
        
        return isAutoLogin;
    }
    
    /**
     * Does nothing while a server task is running. If GCM has no registration ID (an empty
     * string), registration starts in the background. The update request still runs at once with
     * the current keys. The new key reaches the server later through the receiver's
     * PushRegisterTask.
     */
    public void savePushSetting() {
    	if (mRunning) return;
    	
        String pushKey = GCMRegistrar.getRegistrationId(this);
        if("".equals(pushKey)) {
            Trace.e(TAG, "푸시키 미 존재 : GCM 등록 시작.");
            GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
        }
        
        requestUpdatePushSetting();
    }
    
    /**
     * The flag is set before the overlay is shown and cleared only after it is hidden, so the flag
     * is true whenever the overlay is visible.
     */
    public void changeRunningStatus(boolean isRunning) {
        if (isRunning) {
            mRunning = true;
            mProgressLayout.setVisibility(View.VISIBLE);
        } else {
            mProgressLayout.setVisibility(View.GONE);
            mRunning = false;
        }
    }
    
    /**
     * Unlike savePushSetting this does not check mRunning. An AsyncTask instance can execute only
     * once, so each request builds a new task.
     */
    public void requestSelectPushSetting() {
        changeRunningStatus(true);
        
        mTaskSelectPushSetting = new AsyncTaskSelectPushSetting();
        mTaskSelectPushSetting.execute();
    }
    
    public void requestUpdatePushSetting() {
        changeRunningStatus(true);
        
        mTaskUpdatePushSetting = new AsyncTaskUpdatePushSetting();
        mTaskUpdatePushSetting.execute();
    }
    
    /**
     * Ignores null data and keeps the current screen. Otherwise it stores the model and rebuilds
     * every view from it. Most checkbox clicks call this, so views, listeners, mBtnStartTime and
     * mBtnEndTime are recreated each time, and a view handed to a click handler is detached after
     * the call.
     */
    public void updateUI(PushSettingRootData data) {
        
        if(data != null) {

            mRootData = data;
            
            LayoutInflater inflater = getLayoutInflater();
            
            mContentsLayout.removeAllViews();
            
            List<PushGroupData> groups = data.getGroups();
            if(groups != null) {
                // nIndex is the next insert position, so the notice group lands right after group
                // "02". For groups 01, 02 and 03: 01 at 0, 02 at 1, notice at 2, 03 at 3.
                int nIndex = 0;
                
                Iterator<PushGroupData> iterGroup = groups.iterator();
                while(iterGroup.hasNext()) {
                    
                    PushGroupData groupData = iterGroup.next();
                    
                    Trace.e(TAG, "PushGroupData title=" + groupData.getTitle());
                    
                    ViewGroup groupView = getGroupView(groupData, inflater);
                    mContentsLayout.addView(groupView, nIndex++);
                    
                    // 02 그룹 다음에 동의 안내 그룹 추가
                    if("02".equals(groupData.getGroupId())) {
                        ViewGroup agreeView = getGroupArgeeView(inflater);
                        
                        mContentsLayout.addView(agreeView, nIndex++);
                        mContentsLayout.invalidate();
                    }
                }
            }
        }
    }
    
    /**
     * Builds one group card: title, header and footer are each shown only when non-empty, and one
     * item view per PushItemData is added with dividers. A null groupData yields the inflated card
     * without content changes.
     */
    public ViewGroup getGroupView(PushGroupData groupData, LayoutInflater inflater) {
        
        ViewGroup layoutGroup = (ViewGroup) inflater.inflate(R.layout.push_setting_group, null);
        
        TextView txtTitle = (TextView) layoutGroup.findViewById(R.id.push_group_title);
        TextView txtHeader = (TextView) layoutGroup.findViewById(R.id.push_group_header);
        TextView txtFooter = (TextView) layoutGroup.findViewById(R.id.push_group_footer);
        ViewGroup layoutItems = (ViewGroup) layoutGroup.findViewById(R.id.push_group_items);
        
        if(groupData != null) {
            
            String title = groupData.getTitle();
            if(title != null && title.length() > 0) {
                txtTitle.setVisibility(View.VISIBLE);
                txtTitle.setText(title);
            } else {
                txtTitle.setVisibility(View.GONE);
            }
            
            String header = groupData.getHeader();
            if (header != null && header.length() > 0) {
                txtHeader.setVisibility(View.VISIBLE);
                txtHeader.setText(header);
            } else {
                txtHeader.setVisibility(View.GONE);
            }
            
            // 타이틀 & 헤더가 없을때 
            if (txtTitle.getVisibility() == View.GONE && txtHeader.getVisibility() == View.GONE) {
                layoutGroup.findViewById(R.id.push_group_layout).setMinimumHeight(Mobile11stApplication.dp10);
            }
            
            String footer = groupData.getFooter();
            if (footer != null && footer.length() > 0) {
                txtFooter.setVisibility(View.VISIBLE);
                txtFooter.setText(footer);
            } else {
                txtFooter.setVisibility(View.GONE);
            }
            
            List<PushItemData> items = groupData.getItems();
            if (items != null) {
                Iterator<PushItemData> iterItems = items.iterator();
                while(iterItems.hasNext()){
                    
                    PushItemData item = iterItems.next();
                    
                    Trace.e(TAG, "getGroupView title=" + item.getTitle() + ", name=" + item.getName() + ", value=" + item.getValue());
                    
                    ViewGroup itemView = getItemView(item, inflater);
                    layoutItems.addView(itemView);
                    
                    // Dividers go only between items, never after the last one. Three items get
                    // two 1dp dividers in #f4f4f4, with the height converted from dp to pixels.
                    if(iterItems.hasNext()) {
                        ImageView divider = new ImageView(this);
                        divider.setBackgroundColor(Color.parseColor("#f4f4f4"));
                        
                        ViewGroup.LayoutParams lpDivider = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                (int) HBLayoutUtil.convertDpToPixel(1, this));
                        
                        layoutItems.addView(divider, lpDivider);
                    }
                }
            }
        }
        
        return layoutGroup;
    }
    
    /**
     * Builds the fixed agreement notice card that updateUI places after group "02". It uses the
     * same group layout with title, header and footer hidden and one static item from
     * getItemArgeeView.
     */
    public ViewGroup getGroupArgeeView(LayoutInflater inflater) {
        
        ViewGroup layoutGroup = (ViewGroup) inflater.inflate(R.layout.push_setting_group, null);
        
        TextView txtTitle = (TextView) layoutGroup.findViewById(R.id.push_group_title);
        TextView txtHeader = (TextView) layoutGroup.findViewById(R.id.push_group_header);
        TextView txtFooter = (TextView) layoutGroup.findViewById(R.id.push_group_footer);
        ViewGroup layoutItems = (ViewGroup) layoutGroup.findViewById(R.id.push_group_items);
        
        txtTitle.setVisibility(View.GONE);
        txtHeader.setVisibility(View.GONE);
        txtFooter.setVisibility(View.GONE);
        
        layoutGroup.findViewById(R.id.push_group_layout).setMinimumHeight(Mobile11stApplication.dp10);
        
        ViewGroup itemView = getItemArgeeView(inflater);
        layoutItems.addView(itemView);
        
        return layoutGroup;
    }
    
    /**
     * Opens the login page for items that need login. Without loaded data or without a login URL
     * it shows a toast and stays on this screen.
     */
    public void processLogin() {
        if (mRootData == null) {
            Toast.makeText(this, R.string.push_msg_login_unavailable, Toast.LENGTH_LONG).show();
        } else {
            String loginUrl = mRootData.getLoginUrl();
            if (loginUrl == null) {
                Toast.makeText(this, R.string.push_msg_login_unavailable, Toast.LENGTH_LONG).show();
            } else {
                Intent intent = new Intent(this, AppLoginActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing login activity on the stack instead
                // of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("URL", loginUrl);
                // The request code 3332 is matched in onActivityResult to pass the login result
                // on.
                startActivityForResult(intent, 3332);
            }
        }
    }
    
    /**
     * Sets every bool sub-item to the parent's new value and leaves other types untouched. Null or
     * empty sub-item lists are a no-op. Switching a parent on therefore turns all its bool
     * sub-items on, and switching it off turns them all off.
     */
    protected void updateSubItemsValue(PushItemData itemData, boolean value) {
        List<PushSubItemData> subItems = itemData.getSubItems();
        if(subItems != null && !subItems.isEmpty()) {
            Iterator<PushSubItemData> iterSubItems = subItems.iterator();
            while(iterSubItems.hasNext()) {
                PushSubItemData subItemData = iterSubItems.next();
                
                if(DataType.bool.equals(subItemData.getDataType())) {
                    subItemData.setValue(value);
                }
            }
        }
    }
    
    /**
     * Builds the static agreement item: a title of up to two lines and a description. The
     * checkbox, time range, expanded description and sub-item area are all hidden.
     */
    public ViewGroup getItemArgeeView(LayoutInflater inflater) {
        
        ViewGroup layoutItem = (ViewGroup) inflater.inflate(R.layout.push_setting_item, null);
        
        ViewGroup layoutItemAccessory = (ViewGroup) layoutItem.findViewById(R.id.push_item_layout_check);
        ViewGroup layoutItemMiddle = (ViewGroup) layoutItem.findViewById(R.id.push_item_layout_time);
        
        TextView txtTitle = (TextView) layoutItem.findViewById(R.id.push_item_title);
        TextView txtDescription = (TextView) layoutItem.findViewById(R.id.push_item_description);
        TextView txtDescExpanded = (TextView) layoutItem.findViewById(R.id.push_item_expanded_description);
        
        ViewGroup layoutSubItems = (ViewGroup) layoutItem.findViewById(R.id.push_item_sub_items);
        ImageView layoutSubItemsDivider = (ImageView) layoutItem.findViewById(R.id.push_item_sub_items_divider);
        
        txtTitle.setText(getString(R.string.push_agree_title));
        txtTitle.setSingleLine(false);
        txtTitle.setMaxLines(2);
        
        txtDescription.setText(getString(R.string.push_agree_description));
        
        layoutItemAccessory.setVisibility(View.GONE);
        layoutItemMiddle.setVisibility(View.GONE);
        txtDescExpanded.setVisibility(View.GONE);
        layoutSubItems.setVisibility(View.GONE);
        layoutSubItemsDivider.setVisibility(View.GONE);
        
        return layoutItem;
    }
    
    /**
     * Builds one item row. It picks a description by login state, then adds either a checkbox for
     * bool items or two time buttons for timeRange items, and finally nests sub-item views. The
     * row is wired so clicks edit the model and usually re-render through updateUI.
     */
    public ViewGroup getItemView(PushItemData itemData, LayoutInflater inflater) {
        
        ViewGroup layoutItem = (ViewGroup) inflater.inflate(R.layout.push_setting_item, null);
        
        ViewGroup layoutItemAccessory = (ViewGroup) layoutItem.findViewById(R.id.push_item_layout_check);
        ViewGroup layoutItemMiddle = (ViewGroup) layoutItem.findViewById(R.id.push_item_layout_time);
        
        TextView txtTitle = (TextView) layoutItem.findViewById(R.id.push_item_title);
        TextView txtDescription = (TextView) layoutItem.findViewById(R.id.push_item_description);
        TextView txtDescExpanded = (TextView) layoutItem.findViewById(R.id.push_item_expanded_description);
        
        ViewGroup layoutSubItems = (ViewGroup) layoutItem.findViewById(R.id.push_item_sub_items);
        ImageView layoutSubItemsDivider = (ImageView) layoutItem.findViewById(R.id.push_item_sub_items_divider);
        
        if(itemData != null) {
            
            txtTitle.setText(itemData.getTitle());
            
            String strDesc = "";
            
            PushDescriptionData descData = itemData.getDesc();
            if(descData != null) {
                // Login-dependent description: originDesc is the default. For a needLogin item, a
                // logged-in user without auto-login gets autoLoginDesc, a logged-out user gets
                // logoffDesc, and a user with auto-login keeps originDesc.
                strDesc = descData.getOriginDesc();
                if(itemData.getNeedLogin()) {
                    if(isLogin()) {
                        if(!isAutoLogin()) {
                            strDesc = descData.getAutoLoginDesc();
                        }
                    } else {
                        strDesc = descData.getLogoffDesc();
                    }
                }
            }
            
            // A null or empty description hides the line instead of leaving a blank gap.
            if(strDesc != null && strDesc.length() > 0) {
                txtDescription.setText(strDesc);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                txtDescription.setText("");
                txtDescription.setVisibility(View.GONE);
            }
            
            View viewItemCheckbox = null;
            
            if(DataType.bool.equals(itemData.getDataType())) {
                
                // Bool items must carry a Boolean value; the cast fails for any other type.
                boolean bValue = ((Boolean) itemData.getValue()).booleanValue();
                
                // For an item that is on and has sub-items, a user who is logged in with
                // auto-login sees expandedDesc in place of the text chosen above. The separate
                // expanded-description view is hidden in all three branches.
                if(bValue && (itemData.getSubItems() != null && itemData.getSubItems().size() > 0)) {
                    if(isLogin() && isAutoLogin()) {
                        if (itemData.getDesc() != null) {
                            txtDescription.setText(itemData.getDesc().getExpandedDesc());
                        }
                        // 하위 description 노출안함.
                        txtDescExpanded.setVisibility(View.GONE);
                    } else {
                        txtDescExpanded.setVisibility(View.GONE);
                    }
                } else {
                    txtDescExpanded.setVisibility(View.GONE);
                }
                
                // The inflated checkbox root is the clickable view. Its selected state means on,
                // and its tag is the PushItemData that the click handler reads back.
                viewItemCheckbox = inflater.inflate(R.layout.push_setting_checkbox, null);
                layoutItemAccessory.addView(viewItemCheckbox);
                
                viewItemCheckbox.setSelected(bValue);
                viewItemCheckbox.setTag(itemData);

                // Selected means the item is on, so v.isSelected() being true at click time means
                // the user is switching it off. Every path that applies the change flips the view,
                // writes the value, copies it to bool sub-items and re-renders.
                viewItemCheckbox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        GAOnClickListener.onClick(v);

                        PushItemData itemData = null;
                        
                        Object tag = v.getTag();
                        if(tag != null && tag instanceof PushItemData) {
                            itemData = (PushItemData) tag;
                        }
                        
                        if(itemData != null) {

                            // Recorded before any dialog or login redirect. A cancelled dialog or
                            // a redirect to login still leaves the ID in the list.
                            mIsChangedItemIdList.add(itemData.getItemId());

                            // needLogin items: without login the user is sent to login, and with
                            // login but no auto-login an alert is shown. Only with both can the
                            // value change.
                            if(itemData.getNeedLogin()) {
                                if(isLogin()) {
                                    if(isAutoLogin()) {
                                        if(v.isSelected()) {
                                            
                                            final View targetView = v;
                                            final PushItemData targetItemData = itemData;
                                            
                                            int messageId = R.string.push_msg_confirm_off;
                                            // When the server does not ask for an alert, switching
                                            // off applies at once. Otherwise it waits for OK in
                                            // the confirmation dialog.
                                            if (!itemData.isAlertMessage()) {
                                              targetView.setSelected(targetView.isSelected() ? false : true);
                                              targetItemData.setValue(targetView.isSelected());
                                              
                                              updateSubItemsValue(targetItemData, targetView.isSelected());
                                              // The re-render shows or hides sub-items and
                                              // switches the description to match the new value.
                                              updateUI(mRootData);
                                            } else {
                                              AlertUtil alert = new AlertUtil(PushSettingActivity.this, messageId);
                                              alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                    targetView.setSelected(!targetView.isSelected());
                                                    targetItemData.setValue(targetView.isSelected());
                                                    
                                                    updateSubItemsValue(targetItemData, targetView.isSelected());
                                                    updateUI(mRootData);
                                                }
                                              });
                                              alert.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    dialog.dismiss();
                                                }
                                              });
                                              alert.show(PushSettingActivity.this);
                                            }
                                        } else {
                                            v.setSelected(v.isSelected() ? false : true);
                                            itemData.setValue(v.isSelected());
                                            
                                            updateSubItemsValue(itemData, v.isSelected());
                                            updateUI(mRootData);
                                        }
                                    } else {
                                        // No change is made; the item stays as it was until
                                        // auto-login is enabled.
                                        AlertUtil alert = new AlertUtil(PushSettingActivity.this, R.string.push_msg_need_auto_login);
                                        alert.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                dialog.dismiss();
                                            }
                                        });
                                        alert.show(PushSettingActivity.this);
                                    }
                                } else {
                                    // The value is not changed. After login, onResume reloads the
                                    // settings with the new login state.
                                    processLogin();
                                }
                            } else {
                                // Switching "0201" off asks first. The positive button keeps it
                                // on, and the negative button applies the change. Switching it on,
                                // or toggling any other item, applies at once.
                                if (v.isSelected() && "0201".equals(itemData.getItemId())) {
                                    final View targetView = v;
                                    final PushItemData targetItemData = itemData;
                                    
                                    AlertUtil alert = new AlertUtil(PushSettingActivity.this, "11번가의 깜짝 혜택 초특가 상품 이벤트 등 주요 정보 알림을 받을 수 없게 됩니다.\n유지하시겠습니까?");
                                    alert.setPositiveButton("유지", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    alert.setNegativeButton("변경", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            
                                            targetView.setSelected(!targetView.isSelected());
                                            targetItemData.setValue(targetView.isSelected());
                                            
                                            updateSubItemsValue(targetItemData, targetView.isSelected());
                                            updateUI(mRootData);
                                        }
                                    });
                                    alert.show(PushSettingActivity.this);
                                } else {
                                    v.setSelected(v.isSelected() ? false : true);
                                    itemData.setValue(v.isSelected());
                                    
                                    updateSubItemsValue(itemData, v.isSelected());
                                    updateUI(mRootData);
                                }
                            }
                            
                            // On direct toggles the value is already updated, and the re-render
                            // also set mIsSilent. On dialog paths this reads the value from before
                            // the user's choice.
                            if("0303".equals(itemData.getItemId())) {
                                mIsSilent = ((Boolean) itemData.getValue()).booleanValue();
                            }
                        }
                    }
                });
                
                // Each render writes the server value of item "0303" to preferences unless the item
                // has an unsaved change. A click only changes mIsSilent, which is saved after the
                // next update request finishes.
                if("0303".equals(itemData.getItemId())) {
                    mIsSilent = bValue;
                    if(!mIsChangedItemIdList.contains(itemData.getItemId())) {
                        UtilSharedPreferences.putBoolean(this, "BOOLEAN_SETTING_IS_SILENT", bValue);
                    }
                }
            } else if(DataType.timeRange.equals(itemData.getDataType())) {
                
                // Time-range item: a pair of start and end buttons inside the middle area, both
                // showing "HH:mm" taken from the item's JSONArray.
                View layoutTimeRange = inflater.inflate(R.layout.push_setting_time_range, null);
                layoutItemMiddle.setVisibility(View.VISIBLE);
                layoutItemMiddle.addView(layoutTimeRange);
                
                Button btnStartTime = (Button) layoutTimeRange.findViewById(R.id.push_item_button_time_from);
                String strStartTime = "";
                
                try {
                    JSONObject joFromTime = null;
                    
                    // getString throws JSONException for an entry without timeDiv, which ends the
                    // search. No fromTime entry, or a value shorter than four characters, makes
                    // the format step throw. All of these are caught, and the button is left
                    // empty. "0830" shows as "08:30".
                    JSONArray jarrValue = ((JSONArray) itemData.getValue());
                    for (int i = 0; i < jarrValue.length(); i++) {
                        JSONObject joTemp = ((JSONObject) jarrValue.get(i));
                        if ("fromTime".equals(joTemp.getString("timeDiv"))) {
                            joFromTime = joTemp;
                            break;
                        }
                    }
                    strStartTime = String.format("%s:%s", joFromTime.getString("value").substring(0, 2), joFromTime.getString("value").substring(2, 4));
                } catch (Exception e) {
                    Trace.e(TAG, "Fail to parse fromTime." + e.toString(), e);
                }
                btnStartTime.setText(strStartTime);
                btnStartTime.setTag(itemData);
                // Reassigned on every render. With several time-range items the fields point to
                // the last one rendered, which the listeners and onCreateDialog then use.
                mBtnStartTime = btnStartTime;
                btnStartTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        GAOnClickListener.onClick(v);
                        
                        // Resets the flag so the next onTimeSet applies. updateTime runs only
                        // after the dialog exists; the first show gets its time from the button
                        // text in onCreateDialog. The text must be "HH:mm": "07:30" becomes
                        // "0730", then 7 and 30.
                        mIsTimeDialogSet = false;
                        if (startTimePickerDialog != null) {
                            startTimePickerDialog.updateTime(
                                    Integer.valueOf(mBtnStartTime.getText().toString().replaceAll(":", "").substring(0, 2)),         //Hour
                                    Integer.valueOf(mBtnStartTime.getText().toString().replaceAll(":", "").substring(2, 4)));        //Minute
                        }
                        
                        // Dialog id 0 is the start picker and 1 is the end picker, matching the
                        // switch in onCreateDialog.
                        showDialog(0);
                    }
                });
                
                Button btnEndTime = (Button) layoutTimeRange.findViewById(R.id.push_item_button_time_to);
                String strEndTime = "";
                JSONObject joToTime = null;
                try {
                    JSONArray jarrValue = ((JSONArray) itemData.getValue());
                    for (int i = 0; i < jarrValue.length(); i++) {
                        JSONObject joTemp = ((JSONObject) jarrValue.get(i));
                        if ("toTime".equals(joTemp.getString("timeDiv"))) {
                            joToTime = joTemp;
                            break;
                        }
                    }
                    // Unlike the start time, a missing toTime entry is checked, so the button is
                    // left empty without an exception.
                    if (joToTime != null) {
                        strEndTime = String.format("%s:%s", joToTime.getString("value").substring(0, 2), joToTime.getString("value").substring(2, 4));
                    }
                } catch (Exception e) {
                    Trace.e(TAG, "Fail to parse toTime." + e.toString(), e);
                }
                btnEndTime.setText(strEndTime);
                btnEndTime.setTag(itemData);
                mBtnEndTime = btnEndTime;
                btnEndTime.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        GAOnClickListener.onClick(v);
                        
                        mIsTimeDialogSet = false;
                        if (endTimePickerDialog != null) {
                            endTimePickerDialog.updateTime(
                                    Integer.valueOf(mBtnEndTime.getText().toString().replaceAll(":", "").substring(0, 2)),         //Hour
                                    Integer.valueOf(mBtnEndTime.getText().toString().replaceAll(":", "").substring(2, 4)));        //Minute
                        }
                        
                        showDialog(1);
                    }
                });
            }
            
            // 하위 Item 설정
            List<PushSubItemData> subItems = itemData.getSubItems();
            if(subItems != null && !subItems.isEmpty()) {

                // Sub-items are shown only when the parent value's text is "true", so a Boolean
                // true. A false value, or a JSONArray on a time-range item, hides them. The
                // sub-item divider is made visible only in this branch.
                if(itemData.getValue() != null && "true".equals(itemData.getValue().toString())) {
                    layoutSubItems.setVisibility(View.VISIBLE);
                    layoutSubItemsDivider.setVisibility(View.VISIBLE);
                } else {
                    layoutSubItems.setVisibility(View.GONE);
                }

                Iterator<PushSubItemData> iterSubItems = subItems.iterator();
                while(iterSubItems.hasNext()) {

                    PushSubItemData subItemData = iterSubItems.next();

                    Trace.e(TAG, "PushSubItemData title=" + subItemData.getTitle() + ", name=" + subItemData.getName()
                            + ", value=" + subItemData.getValue());

                    // The parent views are passed in so sub-item clicks can update the parent
                    // without a re-render. viewItemCheckbox is null for non-bool parents, which
                    // turns that parent update off.
                    ViewGroup subItemView = getSubItemView(inflater, subItemData, itemData, layoutSubItems, viewItemCheckbox,
                            txtDescription, txtDescExpanded);
                    layoutSubItems.addView(subItemView);

                    if(iterSubItems.hasNext()) {
                        ImageView divider = new ImageView(this);
                        divider.setBackgroundColor(Color.parseColor("#f4f4f4"));

                        ViewGroup.LayoutParams lpDivider = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT,
                                (int) HBLayoutUtil.convertDpToPixel(1, this));

                        layoutSubItems.addView(divider, lpDivider);
                    }
                }
            } else {
                layoutSubItems.setVisibility(View.GONE);
            }
        }
        
        return layoutItem;
    }
    
    /**
     * Builds one sub-item row with title and description, plus a checkbox for bool sub-items. The
     * checkbox click updates both the sub-item and, through the passed views, its parent's
     * checkbox, value, sub-item area and description.
     */
    public ViewGroup getSubItemView(LayoutInflater inflater, PushSubItemData subItemData
            , PushItemData parentItemData, ViewGroup parentLayoutSubItems, View parentViewItemCheckbox, TextView parentTxtDesc, TextView parentTxtDescExpanded) {
        
        ViewGroup layoutSubItem = (ViewGroup) inflater.inflate(R.layout.push_setting_sub_item, null);
        
        ViewGroup layoutSubItemTop = (ViewGroup) layoutSubItem.findViewById(R.id.push_item_sub_layout_top);
        TextView txtTitle = (TextView) layoutSubItem.findViewById(R.id.push_item_sub_title);
        TextView txtDescription = (TextView) layoutSubItem.findViewById(R.id.push_item_sub_description);
        
        if(subItemData != null) {
            
            txtTitle.setText(subItemData.getTitle());
            
            String strDesc = "";
            
            PushDescriptionData descData = subItemData.getDesc();
            // Sub-items use only originDesc; there are no login-dependent variants here.
            if(descData != null) {
                strDesc = descData.getOriginDesc();
            }
            
            Trace.e(TAG, "Push Setting title=" + subItemData.getTitle() + ", strDesc=" + strDesc);
            
            if(strDesc != null && strDesc.length() > 0) {
                txtDescription.setText(strDesc);
                txtDescription.setVisibility(View.VISIBLE);
            } else {
                txtDescription.setText("");
                txtDescription.setVisibility(View.GONE);
            }
            
            if(DataType.bool.equals(subItemData.getDataType())) {
                
                boolean bValue = ((Boolean) subItemData.getValue()).booleanValue();
                
                View layoutCheckbox = inflater.inflate(R.layout.push_setting_checkbox, null);
                // The clickable view is found by push_item_sub_checkbox inside the inflated
                // layout. For parent items the inflated root itself is clicked.
                View viewCheckbox = layoutCheckbox.findViewById(R.id.push_item_sub_checkbox);
                layoutSubItemTop.addView(layoutCheckbox);
                
                viewCheckbox.setSelected(bValue);
                viewCheckbox.setTag(subItemData);
                viewCheckbox.setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View v) {
                        GAOnClickListener.onClick(v);
                        // The view is flipped first and its new state is written as the value.
                        // Only the sub-item's ID is recorded here, not the parent's.
                        v.setSelected(!v.isSelected());
                        
                        Object tag = v.getTag();
                        if(tag != null && tag instanceof PushSubItemData) {
                            PushSubItemData itemData = (PushSubItemData) tag;
                            itemData.setValue(v.isSelected());
                            mIsChangedItemIdList.add(itemData.getItemId());
                        }
                        
                        if(parentViewItemCheckbox != null && parentItemData != null
                                && parentItemData.getSubItems() != null) {
                            
                            // The parent stays on if any bool sub-item is true. For example, with
                            // A on and B off, switching A off leaves none on, so the parent is
                            // switched off and the sub-item area hidden.
                            boolean isAllOff = true;
                            Iterator<PushSubItemData> iterSubItems = parentItemData.getSubItems().iterator();
                            while(iterSubItems.hasNext()) {
                                PushSubItemData subItemTemp = iterSubItems.next();
                                if(subItemTemp.getValue() != null && DataType.bool.equals(subItemTemp.getDataType())
                                        && Boolean.TRUE.equals(subItemTemp.getValue())) {
                                    isAllOff = false;
                                    break;
                                }
                            }
                            
                            // These writes go straight onto the existing views and the parent's
                            // model value, without calling updateUI.
                            parentViewItemCheckbox.setSelected(isAllOff ? false : true);
                            parentItemData.setValue(isAllOff ? false : true);
                            
                            if(parentLayoutSubItems != null) {
                                parentLayoutSubItems.setVisibility(isAllOff ? View.GONE : View.VISIBLE);
                            }
                            
                            if(parentTxtDesc != null) {

                                PushDescriptionData descData = parentItemData.getDesc();
                                if(descData != null) {
                                    // The description switches between originDesc and expandedDesc
                                    // without the login checks that getItemView applies.
                                    parentTxtDesc.setText(isAllOff ? descData.getOriginDesc()
                                            : descData.getExpandedDesc());
                                }
                            }
                        }
                    }
                });
            }
        }
        
        return layoutSubItem;
    }

    /**
     * showDialog calls this only the first time for each id and reuses the dialog afterwards,
     * which is why the button clicks call updateTime. The initial time is parsed from the button's
     * "HH:mm" text. On a parse failure it logs and returns null.
     */
    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        
        try {
            switch (id) {
            case 0:
                startTimePickerDialog = new CustomTimePickerDialog(this, mStartTimeSetListener,
                        Integer.valueOf(mBtnStartTime.getText().toString().replaceAll(":", "").substring(0, 2)),         //Hour
                        Integer.valueOf(mBtnStartTime.getText().toString().replaceAll(":", "").substring(2, 4)),        //Minute
                        true);
                return startTimePickerDialog;
            case 1:
                endTimePickerDialog = new CustomTimePickerDialog(this, mEndTimeSetListener,
                        Integer.valueOf(mBtnEndTime.getText().toString().replaceAll(":", "").substring(0, 2)),         //Hour
                        Integer.valueOf(mBtnEndTime.getText().toString().replaceAll(":", "").substring(2, 4)),         //Minute
                        true);
                return endTimePickerDialog;
            }
        } catch (Exception e) {
            Trace.e(TAG, "Fail to onCreateDialog." + e.toString(), e);
        }
        
        return null;
    }
    
    private Button mBtnStartTime;
    private Button mBtnEndTime;
    
    /**
     * Time picker in 24-hour mode whose minute snaps to multiples of ten.
     */
    public class CustomTimePickerDialog extends TimePickerDialog {
        
        private boolean mIgnoreEvent = false;
        
        public CustomTimePickerDialog(Context context, OnTimeSetListener callBack, int hourOfDay, int minutes,
                boolean is24HourView) {
            super(context, callBack, hourOfDay, minutes, is24HourView);
        }
        
        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
            
            super.onTimeChanged(view, hourOfDay, minute);
            
            // Snapping example: a step from 30 to 31 gives extra 1 and moves up to 40. A step from
            // 30 down to 29 gives extra 9 and rounds down to 20. A typed 35 becomes 30.
            if(!mIgnoreEvent) {
                if(minute % 10 != 0) {
                    int extra = minute % 10;
                    // 10분 단위에서 1분 증가한 경우 다음 10분 단위로, 그 외는 내림
                    boolean isStepUp = (extra == 1);
                    
                    minute -= extra;
                    if(isStepUp) {
                        minute += 10;
                    }
                    
                    // 51 would round up to 60, so it wraps to 0. The hour is not changed here.
                    if(minute == 60) {
                        minute = 00;
                    }
                    
                    // setCurrentMinute makes the picker call onTimeChanged again. The flag makes
                    // that nested call skip snapping.
                    mIgnoreEvent = true;
                    view.setCurrentMinute(minute);
                    mIgnoreEvent = false;
                }
            }
        }
        
    }
    
    /**
     * Two-digit form used for the "HHmm" values and the button text: 7 gives "07", and 12 stays
     * "12".
     */
    private static String pad(int c) {
        return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
    }
    
    @Override
    public void finish() {
        super.finish();
        
        // Runs after super.finish() so the closing slide goes opposite to the one set in onCreate.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request's result 200 is passed on as this activity's result; every other
        // result is ignored.
        if (requestCode == 3332 && resultCode == 200) {
            setResult(resultCode);
        }
    }
    
    /**
     * Loads the settings. doInBackground maps RequestException, NetworkException and JSONException
     * to -1, -2 and -3, and returns 0 when none is thrown. onPostExecute shows the matching toast
     * or renders the data.
     */
    public class AsyncTaskSelectPushSetting extends AsyncTask<Void, Integer, Integer> {

        PushSettingRootData data = null;
        String errMsg = "";

        @Override
        protected Integer doInBackground(Void... params) {

            int resultCode = 0;
            JSONObject jo = null;

            try {

                jo = PushAPIUtil.selectPushSetting(PushSettingActivity.this);
                data = new PushSettingRootData(jo);
                
                // -905: 푸시키 갱신 후 재조회
                if("-905".equals(data.getErrCode())) {
                    String gcmPushKey = GCMRegistrar.getRegistrationId(PushSettingActivity.this);
                    String baiduPushKey = BaiduRegister.getRegistrationId(PushSettingActivity.this);
                    
                    JSONObject joUpdateKey = PushAPIUtil.updatePushKey(PushSettingActivity.this, gcmPushKey, baiduPushKey);
                    if(joUpdateKey != null && "0".equals(joUpdateKey.optString("errCode"))) {
                        jo = PushAPIUtil.selectPushSetting(PushSettingActivity.this);
                        data = new PushSettingRootData(jo);
                    }
                }
            } catch (RequestException e) {
                resultCode = -1;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            } catch (NetworkException e) {
                resultCode = -2;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            } catch (JSONException e) {
                resultCode = -3;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            boolean isSuccess = false;

            switch (resultCode) {
            case -3:
                Toast.makeText(PushSettingActivity.this, R.string.msg_response_error, Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(PushSettingActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
                break;
            case -1:
                Toast.makeText(PushSettingActivity.this, errMsg, Toast.LENGTH_LONG).show();
                break;
            case 0:
                // Result 0 only means no exception. The server's errCode must also be "0" before
                // the data is rendered; any other errCode shows its message.
                if (data != null) {
                    if ("0".equals(data.getErrCode())) {
                        isSuccess = true;
                        updateUI(data);
                    } else {
                        Toast.makeText(PushSettingActivity.this, data.getErrMsg(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(PushSettingActivity.this, R.string.msg_response_error, Toast.LENGTH_LONG).show();
                }
                break;
            }

            changeRunningStatus(false);
            
            // A first load that fails closes the screen, since nothing is shown yet. After that, a
            // failed reload keeps the screen already rendered.
            if (!isSuccess && !mIsLoad) {
                finish();
            }
            mIsLoad = true;
        }
    }
    
    /**
     * Saves the settings. It uses the same exception-to-code mapping and -905 key-refresh retry as
     * the select task, renders the returned model on success and shows the agreement result popup
     * when item "0201" was changed.
     */
    public class AsyncTaskUpdatePushSetting extends AsyncTask<Void, Integer, Integer> {

        PushSettingRootData data = null;
        String errMsg = "";
        JSONObject jo = null;
        
        @Override
        protected Integer doInBackground(Void... params) {
            
            int resultCode = 0;
            
            try {
                String gcmPushKey = GCMRegistrar.getRegistrationId(PushSettingActivity.this);
                String baiduPushKey = BaiduRegister.getRegistrationId(PushSettingActivity.this);

                // Sends the whole mRootData together with both push keys and the changed-ID list.
                jo = PushAPIUtil.updatePushSetting(PushSettingActivity.this, mRootData, gcmPushKey, baiduPushKey, mIsChangedItemIdList);
                data = new PushSettingRootData(jo);

                // -905: 푸시키 갱신 후 재요청
                if("-905".equals(data.getErrCode())) {
                    JSONObject joUpdateKey = PushAPIUtil.updatePushKey(PushSettingActivity.this, gcmPushKey, baiduPushKey);
                    if(joUpdateKey != null && "0".equals(joUpdateKey.optString("errCode"))) {
                        // The retry calls the updatePushSetting overload that takes no changed-ID
                        // list.
                        jo = PushAPIUtil.updatePushSetting(PushSettingActivity.this, mRootData, gcmPushKey, baiduPushKey);
                        data = new PushSettingRootData(jo);
                    }
                }
            } catch (RequestException e) {
                resultCode = -1;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            } catch (NetworkException e) {
                resultCode = -2;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            } catch (JSONException e) {
                resultCode = -3;
                errMsg = e.getMessage();
                Trace.e(TAG, e.toString(), e);
            }
            
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            
            try {
	            switch (resultCode) {
	            case -3:
	                Toast.makeText(PushSettingActivity.this, R.string.msg_response_error, Toast.LENGTH_LONG).show();
	                break;
	            case -2:
	                Toast.makeText(PushSettingActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
	                break;
	            case -1:
	                Toast.makeText(PushSettingActivity.this, errMsg, Toast.LENGTH_LONG).show();
	                break;
	            case 0:
	                if (data != null) {
	                    if ("0".equals(data.getErrCode())) {
	                        updateUI(data);
	                        Toast.makeText(PushSettingActivity.this, R.string.push_msg_saved, Toast.LENGTH_LONG).show();
	                    } else {
	                        Toast.makeText(PushSettingActivity.this, data.getErrMsg(), Toast.LENGTH_LONG).show();
	                    }
	                } else {
	                    Toast.makeText(PushSettingActivity.this, R.string.msg_response_error, Toast.LENGTH_LONG).show();
	                }
	                
	                // Runs for any resultCode 0 with data, even when errCode is not "0".
	                // getJSONObject throws if pushAgreeInfo is missing; the catch below then skips
	                // the list clear and the preference write. The loops take the value of the
	                // last "0201" item found. If none is found, an empty agreeResult is passed.
	                if(mIsChangedItemIdList.indexOf("0201") >= 0 && data != null) {
	                    JSONObject pushAgreeInfo = jo.getJSONObject("pushAgreeInfo");
	                    String agreeResult = "";
	                    for (int i = 0; i < data.getGroups().size(); i++) {
	                        PushGroupData groupData = data.getGroups().get(i);
	                        
	                        for (int j = 0; j < groupData.getItems().size(); j++) {
	                            
	                            PushItemData itemData = groupData.getItems().get(j);
	                            if ("0201".equals(itemData.getItemId())) {
	                                if ((Boolean) itemData.getValue()) {
	                                    agreeResult = getString(R.string.push_result_agree);
	                                } else {
	                                    agreeResult = getString(R.string.push_result_disagree);
	                                }
	                            }
	                        }
	                    }
	                    PushAPIUtil.showResultPopup(PushSettingActivity.this, pushAgreeInfo, agreeResult);
	                }
	                // Cleared only on resultCode 0. After an exception code the IDs stay recorded,
	                // so the back confirmation still applies and the next save sends them again.
	                mIsChangedItemIdList.clear();
	                break;
	            }
	            
	            // Stores mIsSilent after every update task that got this far, even when the
	            // request failed.
	            UtilSharedPreferences.putBoolean(PushSettingActivity.this, "BOOLEAN_SETTING_IS_SILENT", mIsSilent);
            } catch (Exception e) {
            	Trace.e(TAG, e);
            } finally {
	            // Hides the progress overlay and clears mRunning even when the code above threw.
	            changeRunningStatus(false);
            }
        }
    }
    
    /**
     * Uploads the GCM and Baidu push keys after registration succeeds. It is an inner class so it
     * can check the activity's isFinishing between attempts.
     */
    class PushRegisterTask extends AsyncTask<Void, Integer, Boolean> {

    	/**
    	 * Only a weak reference to the context is held. A null context at construction makes
    	 * doInBackground return false at once.
    	 */
    	private final WeakReference<Context> contextReference;
    	
        public PushRegisterTask(Context context) {
            if (context != null) 
            	contextReference = new WeakReference<Context>(context);
            else 
            	contextReference = null;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
        	if (contextReference != null) {
        		Context context = contextReference.get();
	            String pushKey = GCMRegistrar.getRegistrationId(context);
	            String baiduPushKey = BaiduRegister.getRegistrationId(context);
	            
	            // Up to three attempts with no delay between them. From the second attempt on, it
	            // stops with false if the activity is finishing.
	            for(int i = 0; i < 3 ; i++){
		        	Trace.d(TAG, "Attempt #" + i + " to register push key");
		            
	            	try {
	                    if (i > 0) {
	                        if (isFinishing()) return false;
	                    }
	            		JSONObject jo = PushAPIUtil.updatePushKey(context, pushKey, baiduPushKey);
	                    // 성공 여부 판별
	                    if(jo != null && "0".equals(jo.optString("errCode"))) {
	                    	// The first errCode "0" ends the loop. Exceptions and other error
	                    	// codes move on to the next attempt.
	                    	return true;
	                    }
	            		
	            	} catch (Exception e) {
	            		Trace.e(TAG, e.toString(), e);
	            	}
	            }
        	}
    	    return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {}
    }
}
