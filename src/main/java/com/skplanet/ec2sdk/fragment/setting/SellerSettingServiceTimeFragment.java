/*
 * Lets a seller switch the chat service on or off, set one weekday and one weekend service-hour
 * range, and choose or edit a welcome notice. onCreateView binds views, routes nearly every tap to
 * onClick, sets spinner defaults, and starts requestSellerSetting, which fetches a SellerOption
 * asynchronously and fills the hours and notice from it. Every change goes through
 * saveSellerOption or SellerManager.setSellerUse, and a successful call re-runs
 * requestSellerSetting so the screen shows the server state. mSellerOption is shared state:
 * makeAllowServiceTimeData reads the slot not being edited from it, so it needs a completed fetch
 * first.
 */
package com.skplanet.ec2sdk.fragment.setting;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.api.API;
import com.skplanet.ec2sdk.data.SellerOption;
import com.skplanet.ec2sdk.dialog.DialogWindow;
import com.skplanet.ec2sdk.dialog.TalkServiceDialog;
import com.skplanet.ec2sdk.dialog.TimePickerCustomDialog;
import com.skplanet.ec2sdk.manager.EventManager;
import com.skplanet.ec2sdk.manager.SellerManager;
import com.skplanet.ec2sdk.utils.DateUtils;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.StringUtils;
import com.skplanet.ec2sdk.view.ViewHeader;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SellerSettingServiceTimeFragment extends Fragment implements View.OnClickListener {
    ViewHeader mViewHeader;
    RadioGroup mUseRadioGroup;
    RadioButton mUseRadioBtn;
    RadioButton mUnUseRadioBtn;
    Button mAddButton;
    Button mFirstLayoutDeletButton;
    Button mSecondLayoutDeleteButton;
    ScrollView mLayoutScrollView;
    LinearLayout mContentLayout;

    TextView mFirstTimeTextView;
    TextView mSecondTimeTextView;

    /**
     * Keys for looking up serviceTimeMap in the fetched SellerOption: WEEK_DAY for the weekday
     * range and WEEK_END for the weekend range.
     */
    private final int WEEK_DAY = 1;
    private final int WEEK_END = 6;

    TextView mDaySpiner;
    TextView mStartTimeSpiner;
    TextView mEndTimeSpiner;

    RadioGroup mNoticeRadioGroup;
    RadioButton mDefaultNoticeRadio;
    RadioButton mInputNoticeRadio;
    EditText mInputNoticeEdit;
    TextView mInputCountTextView;
    Button mNoticeSaveBtn;
    TextView mNoticeTextview;

    /**
     * Default and custom welcome texts, taken from entries 0 and 1 of the welcome message's
     * "entry" array; mInputNotice is also replaced when a custom notice is saved.
     */
    String mDefaultNotice = "";
    String mInputNotice = "";

    /**
     * Host activity callback, set in onAttach and used by the header back button.
     */
    SettingFragmentChangeListener mFragmentChangeListener;

    /**
     * Null until the first successful fetch and replaced on every refresh;
     * makeAllowServiceTimeData copies the untouched slot from it.
     */
    SellerOption mSellerOption;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SettingFragmentChangeListener, or this cast throws
        // ClassCastException during attach.
        mFragmentChangeListener = (SettingFragmentChangeListener) context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seller_setting_service_time, container, false);

        mViewHeader = (ViewHeader) view.findViewById(R.id.viewheader);
        mUseRadioGroup = (RadioGroup) view.findViewById(R.id.use_radio_group);
        mUseRadioBtn = (RadioButton) view.findViewById(R.id.btn_use);
        mUnUseRadioBtn = (RadioButton) view.findViewById(R.id.btn_un_use);
        mAddButton = (Button) view.findViewById(R.id.add_btn);
        mFirstLayoutDeletButton = (Button) view.findViewById(R.id.first_time_delete_btn);
        mSecondLayoutDeleteButton = (Button) view.findViewById(R.id.second_time_delete_btn);
        mDaySpiner = (TextView) view.findViewById(R.id.day_spiner);
        mStartTimeSpiner = (TextView) view.findViewById(R.id.start_time_spiner);
        mEndTimeSpiner = (TextView) view.findViewById(R.id.end_time_spiner);
        mFirstTimeTextView = (TextView) view.findViewById(R.id.first_time_text);
        mSecondTimeTextView = (TextView) view.findViewById(R.id.second_time_text);

        mNoticeRadioGroup = (RadioGroup) view.findViewById(R.id.use_notice);
        mDefaultNoticeRadio = (RadioButton) view.findViewById(R.id.btn_default_notice);
        mInputNoticeRadio = (RadioButton) view.findViewById(R.id.btn_input_notice);
        mInputNoticeEdit = (EditText) view.findViewById(R.id.notice_edit);
        mInputCountTextView = (TextView) view.findViewById(R.id.input_count_textview);
        mNoticeSaveBtn = (Button) view.findViewById(R.id.btn_notice_save);
        mLayoutScrollView = (ScrollView) view.findViewById(R.id.layout_scrollview);
        mContentLayout = (LinearLayout) view.findViewById(R.id.layout_content);
        mNoticeTextview = (TextView) view.findViewById(R.id.notice_textview);

        mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
            @Override
            public void OnHeaderLeftClicked(View v) {

            }
        });

        mUseRadioBtn.setOnClickListener(this);
        mUnUseRadioBtn.setOnClickListener(this);
        mAddButton.setOnClickListener(this);
        mFirstLayoutDeletButton.setOnClickListener(this);
        mSecondLayoutDeleteButton.setOnClickListener(this);
        mEndTimeSpiner.setOnClickListener(this);
        mDaySpiner.setOnClickListener(this);
        mStartTimeSpiner.setOnClickListener(this);
        mDefaultNoticeRadio.setOnClickListener(this);
        mInputNoticeRadio.setOnClickListener(this);
        mNoticeSaveBtn.setOnClickListener(this);
        mNoticeTextview.setOnClickListener(this);

        mInputNoticeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Scrolls the content down by up to 1000 px when the notice editor gains
                    // focus, so the field is brought into view; ScrollView clamps the amount to
                    // its range.
                    mLayoutScrollView.smoothScrollBy(0, 1000);
                }
            }
        });

        mInputNoticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int stringLength = s.length();
                String inputText = s.toString();

                // Caps input at 80 characters: pasting 85 keeps the first 80 and puts the cursor
                // at the end. setText fires this callback again with 80 characters, which passes
                // the check, so there is no loop.
                if (stringLength > 80) {


                    inputText = inputText.substring(0, 80);
                    mInputNoticeEdit.setText(inputText);
                    mInputNoticeEdit.setSelection(80);
                }
                setNoticeCount(inputText.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The settings area stays hidden until a fetch reports the service as in use.
        mContentLayout.setVisibility(View.GONE);

        mViewHeader.setOnHeaderLeftClickListener(new ViewHeader.OnHeaderLeftClickListener() {
            @Override
            public void OnHeaderLeftClicked(View v) {
                mFragmentChangeListener.onFragmentBackPressed();
            }
        });

        // The fetch is asynchronous, so the defaults below are shown first, and the response may
        // later check the custom notice radio and fill the hour texts.
        requestSellerSetting();

        mDaySpiner.setText(getString(R.string.tp_weekday));
        mStartTimeSpiner.setText(getString(R.string.tp_default_start_times));
        mEndTimeSpiner.setText(getString(R.string.tp_default_end_times));
        mNoticeRadioGroup.check(mDefaultNoticeRadio.getId());

        return view;
    }

    /**
     * Loads options for Conf.getUserID() and redraws from them. params[0] is cast to SellerOption,
     * and a null result leaves the screen untouched. Errors are ignored, so the screen keeps its
     * last state. It is called on create, after each successful option save and after each use
     * toggle.
     */
    private void requestSellerSetting() {
        SellerManager.getInstance(getContext()).optionList(Conf.getUserID(), new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                mSellerOption = (SellerOption) params[0];

                if (mSellerOption != null) {
                    // Visibility follows the local Conf flag, not a field of the fetched option.
                    if (Conf.isUse11Talk() == false) {
                        mUseRadioGroup.check(mUnUseRadioBtn.getId());
                        mContentLayout.setVisibility(View.GONE);
                    } else {
                        mUseRadioGroup.check(mUseRadioBtn.getId());
                        mContentLayout.setVisibility(View.VISIBLE);

                        String allow_time_weekday = mSellerOption.serviceTimeMap.get(WEEK_DAY);
                        String allow_time_weekend = mSellerOption.serviceTimeMap.get(WEEK_END);

                        parseSellerSetting(allow_time_weekday, true);
                        parseSellerSetting(allow_time_weekend, false);

                        // The welcome message is parsed as JSON with "type" and "entry"; malformed
                        // or incomplete JSON is only logged, and the notice fields keep their
                        // previous values.
                        if (!TextUtils.isEmpty(mSellerOption.getWelcomeMessage())) {
                            try {
                                parseSellerNotice(new JSONObject(mSellerOption.getWelcomeMessage()));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(Object... params) {

            }
        });
    }

    /**
     * Reads the notice choice from the welcome message JSON. getInt and getJSONArray throw
     * JSONException when a key is missing, and the caller catches it. Entries are read only when
     * the array has exactly two items; otherwise the previous texts remain. Type 0 selects the
     * default text, and any other value selects the custom text.
     */
    private void parseSellerNotice(JSONObject noticeObject) throws JSONException {
        int noticeType = noticeObject.getInt("type");
        JSONArray noticeArray = noticeObject.getJSONArray("entry");
        if (noticeArray.length() == 2) {
            mDefaultNotice = noticeArray.getString(0);
            mInputNotice = noticeArray.getString(1);
        }

        if (noticeType == 0) {
            mNoticeRadioGroup.check(R.id.btn_default_notice);
            setNoticeText(mDefaultNotice, false);
        } else {
            mNoticeRadioGroup.check(R.id.btn_input_notice);
            setNoticeText(mInputNotice, true);
        }
    }

    /**
     * Shows the text in the read-only view. When the counter is requested, the count is capped at
     * 80, so a 95-character text shows 80. Otherwise the counter is set INVISIBLE, which keeps its
     * layout space.
     */
    private void setNoticeText(String noticeText, boolean isShowCount) {
        mNoticeTextview.setText(noticeText);
        int length = noticeText.length();
        if (length > 80) {
            length = 80;
        }

        if (isShowCount) {
            setNoticeCount(length);
        } else {
            mInputCountTextView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Renders one slot from a range string such as "09:00-18:00". Null or empty shows the closed
     * text and disables that slot's delete button. Otherwise the text is "<day label> <range>" and
     * the delete button is enabled. Only the exact range "00:00-23:59" gets the all-day suffix
     * appended.
     */
    private void parseSellerSetting(String timeData, boolean isWeekday) {
        if (TextUtils.isEmpty(timeData) || timeData.equalsIgnoreCase("")) {
            if (isWeekday) {
                mFirstTimeTextView.setText(R.string.tp_weekday_closed);
                mFirstLayoutDeletButton.setEnabled(false);
            } else {
                mSecondTimeTextView.setText(R.string.tp_weekend_closed);
                mSecondLayoutDeleteButton.setEnabled(false);
            }
            return;
        }

        StringBuilder time = new StringBuilder();
        time.append(String.format("%s %s", (isWeekday == false ? StringUtils.getResourceString(R.string.tp_weekend) : StringUtils.getResourceString(R.string.tp_weekday)), timeData));
        if (timeData.equalsIgnoreCase("00:00-23:59")) {
            time.append(StringUtils.getResourceString(R.string.tp_all_day_service_time));
        }
        if (isWeekday) {
            mFirstTimeTextView.setText(time.toString());
            mFirstLayoutDeletButton.setEnabled(true);
        } else {
            mSecondTimeTextView.setText(time.toString());
            mSecondLayoutDeleteButton.setEnabled(true);
        }
    }

    /**
     * Shows a one-message dialog with an OK button; any click dismisses it.
     */
    private void showDialog(int resID) {
        ArrayList<String> strings = new ArrayList<>();
        strings.add(getResources().getString(resID));

        final DialogWindow dialogWindow = DialogWindow.newInstance(0, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
        dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
            @Override
            public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                dialogWindow.dismiss();
            }
        });
        dialogWindow.show(getFragmentManager(), "AlertDialog");
    }

    /**
     * Saves one option key. On success it runs a side effect chosen by key and then refetches. On
     * failure it only shows a toast and does not refetch, so any change already drawn, such as a
     * new range or a disabled delete button, stays until the next refresh.
     */
    private void saveSellerOption(final String optKey, final String optValue) {
        SellerManager.getInstance(getContext()).optionSave(optKey, optValue, new API.ResponseHandler() {
            @Override
            public void onSuccess(Object... params) {
                // Event 221 is sent only when "allow_chat" is saved as "Y"; the welcome message
                // key shows a toast, and the service time key shows a dialog.
                if (optKey.equals("allow_chat") && optValue.equals("Y")) {
                    // 채팅서비스 허용시 발송 이벤트
                    EventManager.getInstance().sendEvent(221);
                } else if (optKey.equals("welcome_message")) {
                    // 환영 메시지가 등록 된 경우
                    DialogUtils.showToast(getString(R.string.tp_option_save_success));
                } else if (optKey.equals("allow_service")) { // 서비스시간이 변경된 경우
                    showDialog(R.string.tp_so_service_time_changed);
                }

                requestSellerSetting();
            }

            @Override
            public void onError(Object... params) {
                DialogUtils.showToast(getString(R.string.tp_option_save_fail));
            }
        });
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // Turning the service on needs agreement in the dialog. Declining puts the radio back to
        // the current state. Conf is updated only after the server reports success.
        if (i == R.id.btn_use) {
            final TalkServiceDialog dialog = TalkServiceDialog.newInstance();
            dialog.setOnDialogClickListener(new TalkServiceDialog.OnDialogClickListener() {
                @Override
                public void onClicked(TalkServiceDialog.E_CLICK click) {
                    if (click == TalkServiceDialog.E_CLICK.e_agree) {
                        // The preference is written to Conf only after the server reports success;
                        // the refetch then shows the settings area.
                        SellerManager.getInstance(getContext()).setSellerUse("Y", "Y", new SellerManager.SellerRequestCallback() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    Conf.setUse11Talk(true);

                                    requestSellerSetting();
                                }
                            }
                        });
                        dialog.dismiss();
                    } else {
                        mUseRadioGroup.check(Conf.isUse11Talk() ? mUseRadioBtn.getId() : mUnUseRadioBtn.getId());
                        dialog.dismiss();
                    }
                }
            });

            dialog.show(getFragmentManager(), "talkDialog");
        } else if (i == R.id.btn_un_use) {
            // Turning the service off sets Conf to false and refetches whatever the callback
            // reports, so the settings area is hidden even if the request fails.
            SellerManager.getInstance(getContext()).setSellerUse("N", "N", new SellerManager.SellerRequestCallback() {
                @Override
                public void onResult(boolean isSuccess) {
                    Conf.setUse11Talk(false);
                    requestSellerSetting();
                }
            });
        } else if (i == R.id.add_btn) {
            // Start and end are compared as minutes since midnight, for example 09:30 → 570 and
            // 18:00 → 1080. A start at or after the end is rejected, so equal times and overnight
            // ranges such as 22:00-02:00 are refused.
            String day = mDaySpiner.getText().toString();
            String startTime = mStartTimeSpiner.getText().toString();
            String endTime = mEndTimeSpiner.getText().toString();

            //시간 체크
            if (DateUtils.getHour(startTime) * 60 + DateUtils.getMinutes(startTime) >=
                    DateUtils.getHour(endTime) * 60 + DateUtils.getMinutes(endTime)) {
                showDialog(R.string.tp_so_service_time_error);
            } else {
                // Builds the "HH:MM-HH:MM" range string that is stored and later rendered by
                // parseSellerSetting.
                String settingTime = String.format(Locale.KOREA, "%s-%s", startTime, endTime);

                // The day is decided by comparing the label with the weekday resource string; any
                // other label is treated as the weekend.
                String allow_service = makeAllowServiceTimeData(settingTime, day.equals(getResources().getString(R.string.tp_weekday)));
                saveSellerOption("allow_service", allow_service);

                // Shows the new range at once, before the server answers; the refetch after a
                // successful save redraws it from the server.
                if (day.equals(getResources().getString(R.string.tp_weekday))) {
                    parseSellerSetting(settingTime, true);
                } else {
                    parseSellerSetting(settingTime, false);
                }
            }
        } else if (i == R.id.first_time_delete_btn) {
            // Deleting sends an array that keeps only the other slot, taken from mSellerOption.
            // The button is disabled right away, and the refetch restores the real state after a
            // successful save.
            mFirstLayoutDeletButton.setEnabled(false);
            String allow_service = makeAllowServiceTimeData("", true);

            saveSellerOption("allow_service", allow_service);
        } else if (i == R.id.second_time_delete_btn) {
            mSecondLayoutDeleteButton.setEnabled(false);
            String allow_service = makeAllowServiceTimeData("", false);
            saveSellerOption("allow_service", allow_service);
        } else if (i == R.id.start_time_spiner) {
            // The picker opens at the time currently shown and uses 24-hour mode; a pick of 9 h 5
            // min is written back as "09:05".
            String time = mStartTimeSpiner.getText().toString();

            TimePickerCustomDialog dialog = new TimePickerCustomDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mStartTimeSpiner.setText(String.format(Locale.KOREA, "%02d:%02d", hourOfDay, minute));

                }
            }, DateUtils.getHour(time), DateUtils.getMinutes(time), true);

            // android.app.AlertDialog.THEME_HOLO_LIGHT 배경이 화이트
            dialog.setTitle(StringUtils.getResourceString(R.string.tp_start_service_time));
            dialog.show();
        } else if (i == R.id.end_time_spiner) {
            // Same as the start picker, but it edits the end time label.
            String time = mEndTimeSpiner.getText().toString();

            TimePickerCustomDialog dialog = new TimePickerCustomDialog(getContext(), AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                    mEndTimeSpiner.setText(String.format(Locale.KOREA, "%02d:%02d", hourOfDay, minute));
                }
            }, DateUtils.getHour(time), DateUtils.getMinutes(time), true);
            dialog.setTitle(StringUtils.getResourceString(R.string.tp_end_service_time));
            dialog.show();
        } else if (i == R.id.day_spiner) {
            // Only the first two items of tp_days update the day label; choosing any other item
            // just closes the list.
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setItems(R.array.tp_days, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    switch (which) {
                        case 0:
                        case 1:
                            String[] days = getResources().getStringArray(R.array.tp_days);
                            mDaySpiner.setText(days[which]);
                            break;
                    }
                }
            });

            b.show();

        } else if (i == R.id.btn_default_notice) {
            // Choosing the default notice hides the editor and its keyboard, shows the default
            // text and hides the counter. Nothing is saved until the save button is pressed.
            closeKeyboard(mInputNoticeEdit);
            mInputNoticeEdit.setVisibility(View.GONE);
            mNoticeTextview.setVisibility(View.VISIBLE);
            setNoticeText(mDefaultNotice, false);
        } else if (i == R.id.btn_input_notice) {
            // With no saved custom text the empty editor is shown. Otherwise the saved text
            // appears in the read-only view and is preloaded into the editor for a later tap.
            if (TextUtils.isEmpty(mInputNotice)) {
                mNoticeTextview.setVisibility(View.GONE);
                mInputNoticeEdit.setVisibility(View.VISIBLE);
            } else {
                mNoticeTextview.setVisibility(View.VISIBLE);
                setNoticeText(mInputNotice, true);
                mInputNoticeEdit.setText(mInputNotice);
            }
            // The counter always shows the saved custom text's length, 0 when none is saved,
            // whichever branch ran.
            setNoticeCount(mInputNotice.length());
        } else if (i == R.id.btn_notice_save) {
            // If the custom notice is selected, the editor text is saved, or an alert is shown
            // when the editor is empty. If the default notice is selected, an empty string is
            // saved as the welcome message.
            if (mNoticeRadioGroup.getCheckedRadioButtonId() == R.id.btn_input_notice) {
                // Checks the editor, not the read-only view, so a saved text that is only on
                // display still counts as empty here.
                if (mInputNoticeEdit.getText().length() == 0) {
                    ArrayList<String> strings = new ArrayList<>();
                    strings.add(getResources().getString(R.string.tp_so_empty_message));

                    final DialogWindow dialogWindow = DialogWindow.newInstance(-1, strings, DialogWindow.E_DIALOG_CONTENT_TYPE.e_third, DialogWindow.E_DIALOG_BOTTOM_TYPE.e_ok, false);
                    dialogWindow.show(getFragmentManager(), "alert");
                    dialogWindow.setOnDialogClickListener(new DialogWindow.OnDialogClickListener() {
                        @Override
                        public void onClicked(DialogWindow.E_CLICK_EVENT click_event, DialogWindow.E_CHECK_STATE check_state) {
                            dialogWindow.dismiss();
                            // The keyboard request is posted to the view's queue, so it runs after
                            // the dismiss has been handled.
                            mInputNoticeEdit.post(new Runnable() {
                                @Override
                                public void run() {
                                    showKeyboard(mInputNoticeEdit);
                                }
                            });
                        }
                    });
                } else {
                    // mInputNotice is updated before the server answers, and the screen then
                    // switches back to read-only display of the new text.
                    mInputNotice = mInputNoticeEdit.getText().toString();
                    saveSellerOption("welcome_message", mInputNotice);
                    mInputNoticeEdit.setVisibility(View.GONE);
                    setNoticeText(mInputNotice, true);
                    mNoticeTextview.setVisibility(View.VISIBLE);
                    closeKeyboard(mInputNoticeEdit);
                }
            } else {
                saveSellerOption("welcome_message", "");
            }
        } else if (i == R.id.notice_textview) {
            // Tapping the shown text reopens the editor only when the custom notice is selected:
            // it copies the text, places the cursor at the end and raises the keyboard.
            int checkId = mNoticeRadioGroup.getCheckedRadioButtonId();
            if (checkId == R.id.btn_input_notice) {
                String noticeText = mNoticeTextview.getText().toString();
                mNoticeTextview.setVisibility(View.GONE);
                mInputNoticeEdit.setText(noticeText);
                setNoticeCount(noticeText.length());
                mInputNoticeEdit.setVisibility(View.VISIBLE);
                mInputNoticeEdit.setSelection(mInputNoticeEdit.getText().length());
                showKeyboard(mInputNoticeEdit);
            }
        }
    }

    /**
     * Fills the counter through the resource format string with the given length and makes the
     * counter visible if it was hidden or invisible.
     */
    private void setNoticeCount(int length) {
        String inputCount = String.format(StringUtils.getResourceString(R.string.tp_string_count_format_80), length);
        mInputCountTextView.setText(inputCount);

        if (mInputCountTextView.getVisibility() != View.VISIBLE) {
            mInputCountTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Focus is requested before showSoftInput so the keyboard attaches to this field. When the
     * fragment has no activity, the NullPointerException is caught and logged.
     */
    private void showKeyboard(EditText editText) {
        if (editText != null) {
            try {
                InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                editText.requestFocus();
                inputMethodManager.showSoftInput(editText, 0);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard using the editor's window token; a missing activity is caught and logged
     * in the same way as in showKeyboard.
     */
    private void closeKeyboard(EditText editText) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the full service-time JSON array that the server stores for "allow_service". The
     * edited slot takes the given time, and an empty time drops it. The other slot is copied from
     * mSellerOption. The weekday entry always comes first. For example, weekday "09:00-18:00" with
     * stored weekend "10:00-15:00" gives
     * [{"week":"11111000","time":"09:00-18:00"},{"week":"00000111","time":"10:00-15:00"}]. If
     * mSellerOption is null, the lookup throws, the exception is swallowed, and the array holds
     * only the entries added before that point.
     */
    private String makeAllowServiceTimeData(String time, boolean isWeekday) {
        JSONArray ja = new JSONArray();
        try {
            if (isWeekday) {
                if (!TextUtils.isEmpty(time)) {
                    JSONObject jo = new JSONObject();
                    jo.put("week", "11111000");
                    jo.put("time", time);
                    ja.put(jo);
                }

                if (!TextUtils.isEmpty(mSellerOption.serviceTimeMap.get(WEEK_END))) {
                    JSONObject jo = new JSONObject();
                    jo.put("week", "00000111");
                    jo.put("time", mSellerOption.serviceTimeMap.get(WEEK_END));
                    ja.put(jo);
                }

            } else {
                if (!TextUtils.isEmpty(mSellerOption.serviceTimeMap.get(WEEK_DAY))) {
                    JSONObject jo = new JSONObject();
                    jo.put("week", "11111000");
                    jo.put("time", mSellerOption.serviceTimeMap.get(WEEK_DAY));
                    ja.put(jo);
                }

                if (!TextUtils.isEmpty(time)) {
                    JSONObject jo = new JSONObject();
                    jo.put("week", "00000111");
                    jo.put("time", time);
                    ja.put(jo);
                }
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        return ja.toString();
    }
}
