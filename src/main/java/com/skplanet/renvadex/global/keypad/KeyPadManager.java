/*
 * Drives one shared input panel on the Intro screen that edits a copy of another field's text with
 * the soft keyboard. The constructor binds the panel's views and wires the clear, cancel and
 * confirm buttons, the Done key and the back key. showInputView picks the keyboard type and
 * filters by mode, copies the text in and raises the keyboard; hideInputView reverses this.
 * Keyboard-hide results from the input method reach SoftInputResultReceiver, which schedules a
 * delayed message on KeyboardHandler that calls fulldownBottomBar.
 */
package com.skplanet.renvadex.global.keypad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GAOnClickListener;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import skt.tmall.mobile.view.CustomEditText;

public class KeyPadManager implements TextView.OnEditorActionListener, CustomEditText.CustomEditTextListener {
    /**
     * Shared instance, created lazily by getInstance. release drops it, so the next getInstance
     * looks the views up again.
     */
    public static KeyPadManager instance = null;

    public static void release(){
        instance = null;
    }

    public static KeyPadManager getInstance(){
        if (instance == null){
            instance = new KeyPadManager();
        }

        return instance;
    }

    /**
     * Requires Intro.instance to exist with its layout inflated, because every view here is looked
     * up from it. The receiver is built from editInput, so editInput must be found first.
     */
    public KeyPadManager(){
        layoutInput = (ViewGroup) Intro.instance.findViewById(R.id.layout_option_input);
        editInput = (CustomEditText) Intro.instance.findViewById(R.id.edit_option_input);
        mSoftInputResultReceiver = new SoftInputResultReceiver(editInput);
        editInput.setOnEditorActionListener(this);
        editInput.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            // Shows the clear button only while there is text. For example, typing "1" shows it,
            // and clearing back to length 0 hides it.
            public void afterTextChanged(Editable s) {

                if (0 >= s.length())
                    btnInputClear.setVisibility(View.INVISIBLE);
                else
                    btnInputClear.setVisibility(View.VISIBLE);
            }
        });
        editInput.setListener(this);
        btnInputClear = (ImageButton) Intro.instance.findViewById(R.id.btn_option_clear);
        btnInputClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                // Emptying the text fires afterTextChanged, which hides this clear button again.
                editInput.setText("");
            }
        });

        btnInputCancel = (Button) Intro.instance.findViewById(R.id.btn_option_cancel);
        btnInputCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                hideInputView();
            }
        });

        btnInputConfirm = (Button) Intro.instance.findViewById(R.id.btn_option_confirm);
        btnInputConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                GAOnClickListener.onClick(v);
                // The panel closes only when confirmIputValue reports success; otherwise it stays
                // open.
                if (confirmIputValue()) {
                    hideInputView();
                }
            }
        });

    }

    public enum MODE_INPUT {
        OPTION,
        EMPTY_OPTION_COUNT,
        SELECTED_OPTION_COUNT,
        SELECTED_ADD_PRODUCT_COUNT,
        ADD_PRODUCT,
        CAL_OPTION
    }

    private ViewGroup layoutInput = null;
    private CustomEditText editInput = null;
    private ImageButton btnInputClear = null;
    private Button btnInputCancel = null;
    private Button btnInputConfirm = null;

    /**
     * Length limits are 50 characters for text, 3 digits for counts (at most 999) and 10 digits
     * for CAL_OPTION.
     */
    private InputFilter mFilterTextLength = new InputFilter.LengthFilter(50);
    private InputFilter mFilterCountLength = new InputFilter.LengthFilter(3);
    private InputFilter mFilterCountLength5 = new InputFilter.LengthFilter(10);
    /**
     * Drops an inserted chunk only when every character in it is one of <, >, / or !. Typing "<"
     * alone is rejected, but pasting "a<" passes because the whole chunk must match. Returning
     * null keeps the input unchanged.
     */
    private InputFilter mFilterCharacters = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Pattern ps = Pattern.compile("^[<>/!]+$");
            if (ps.matcher(source).matches()) {
                return "";
            }
            return null;
        }
    };

    private SoftInputResultReceiver mSoftInputResultReceiver = null;
    private final KeyboardHandler mKeyboardHandler = new KeyboardHandler(this);

    /**
     * Count modes and CAL_OPTION get a numeric keyboard and all other modes a text keyboard, and
     * every mode keeps the character filter. setFilters replaces the earlier filters, so each call
     * fully resets the limits.
     */
    public void showInputView(EditText editText, MODE_INPUT mode, int idx) {
        String text = editText.getText().toString();
        // 수량 입력 모드는 숫자 키패드로만 입력받기 위함.
        if (MODE_INPUT.EMPTY_OPTION_COUNT == mode || MODE_INPUT.SELECTED_OPTION_COUNT == mode || MODE_INPUT.SELECTED_ADD_PRODUCT_COUNT == mode) {
            editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            editInput.setFilters(new InputFilter[] {mFilterCharacters, mFilterCountLength });
        } else {
            if (MODE_INPUT.CAL_OPTION == mode) {
                editInput.setInputType(InputType.TYPE_CLASS_NUMBER);
                editInput.setFilters(new InputFilter[] {mFilterCharacters, mFilterCountLength5 });
            } else {
                editInput.setInputType(InputType.TYPE_CLASS_TEXT);
                editInput.setFilters(new InputFilter[] {mFilterCharacters, mFilterTextLength });
            }
        }

        editInput.setText(text);
        // The cursor goes after the copied text so typing continues at the end.
        editInput.setSelection(text.length());
        Intro.instance.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        layoutInput.setVisibility(View.VISIBLE);
        layoutInput.invalidate();

        // Focus moves to the panel's field so the keyboard opened next targets it.
        editInput.requestFocus();

        showSoftKeyboard(Intro.instance, editInput);
    }

    /**
     * Hiding only makes the panel invisible. editInput keeps its text until the next showInputView
     * overwrites it.
     */
    public void hideInputView() {
        layoutInput.setVisibility(View.INVISIBLE);
        layoutInput.invalidate();
        hideSoftKeyboard(Intro.instance, editInput);
    }

    /**
     * Resize mode lets the window shrink above the keyboard while it is shown. SHOW_FORCED asks
     * the input method to show the keyboard even without an explicit user request, and the outcome
     * is reported to mSoftInputResultReceiver.
     */
    protected void showSoftKeyboard(Activity context, EditText editText) {
        context.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED, mSoftInputResultReceiver);
        editText.requestFocus();
    }

    protected void hideSoftKeyboard(Activity context, EditText editText) {
        // Switches the window back to pan mode while the keyboard goes away.
        context.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN|LayoutParams.SOFT_INPUT_ADJUST_PAN);
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0, mSoftInputResultReceiver);
    }

    /**
     * Receives the input method's report for show and hide requests, dispatched on the handler of
     * the view it was built from.
     */
    protected class SoftInputResultReceiver extends ResultReceiver {
        public SoftInputResultReceiver(EditText view) {
            super(view.getHandler());
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            switch (resultCode) {
                case InputMethodManager.RESULT_SHOWN:
                    break;
                case InputMethodManager.RESULT_HIDDEN:
                    // Cancels any pending message before posting a new one 200 ms later, so a
                    // burst of hide results ends in a single fulldownBottomBar call.
                    mKeyboardHandler.removeMessages(KeyboardHandler.MSG_KEYBOARD_SHOWN);
                    mKeyboardHandler.sendMessageDelayed(mKeyboardHandler.obtainMessage(KeyboardHandler.MSG_KEYBOARD_SHOWN), 200);
                    break;

            }
        }
    }

    /**
     * Static and holding a weak reference, so a delayed message does not keep the manager alive;
     * if the manager has been collected, the message is ignored. It is created during field
     * initialisation, so it runs on the looper of the thread that builds the manager.
     */
    private static class KeyboardHandler extends Handler {
        WeakReference<KeyPadManager> mInstance = null;

        public KeyboardHandler(KeyPadManager instance) {
            mInstance = new WeakReference<KeyPadManager> (instance);
        }

        public static final int MSG_KEYBOARD_SHOWN = 1000;

        @Override
        public void handleMessage(Message m) {
            KeyPadManager optionManager = mInstance.get();
            if (null == optionManager) {
                return;
            }

            switch(m.what) {
                case MSG_KEYBOARD_SHOWN:
                    optionManager.fulldownBottomBar();
                    break;
            }
        }
    }

    public void fulldownBottomBar() {
    }

    private boolean confirmIputValue() {
        return false;
    }

    @Override
    public void onBackKeyPreIme(CustomEditText customEditText) {
        // Pressing back while the keyboard is up closes the whole panel, not only the keyboard.
        hideInputView();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done is consumed (returns true) whether or not the value is accepted. Other actions
        // return false so the view's default handling runs.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (confirmIputValue()) {
                hideInputView();
            }

            return true;
        }

        return false;
    }
}
