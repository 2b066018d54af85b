/*
 * Renders the chat message input bar and reports user actions to one InputEventCallback as
 * MESSAGE_INPUT_VIEW_EVENT values. Callers push state in through update(MessageInputParam), which
 * chooses the normal, block or overlay look and then may switch the send button into FAQ mode.
 * mIsFaq and mIsBlock remember that mode so that clicks and text changes label and route the send
 * button to match. Every event path dereferences mEventCallback without a null check, so
 * addEventCallback must be called before the view receives clicks, touches or text changes.
 */
package com.skplanet.ec2sdk.view.chat;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Emoticon;
import com.skplanet.ec2sdk.manager.emoticon.EmoticonManager;
import com.skplanet.ec2sdk.utils.DialogUtils;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

public class MessageInputView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnTouchListener
{
    ImageButton mBtnAttach;
    EditText mEditInput;
    ImageButton mBtnEmoticon;
    Button mBtnSend;
    TextView mOverlapTextView;
    View mDim;

    /**
     * Set only by performFaq and never cleared by any method here, so once on, FAQ mode lasts for
     * the life of the view.
     */
    boolean mIsFaq;
    /**
     * True while the block look is shown, when the send button acts as an unblock button; cleared
     * by update() with a null or none state and by tapping send.
     */
    boolean mIsBlock;

    InputEventCallback mEventCallback;

    public interface InputEventCallback
    {
        public void onEvent(MESSAGE_INPUT_VIEW_EVENT type, Object... args);
    }

    public void addEventCallback(InputEventCallback callback)
    {
        mEventCallback = callback;
    }

    public enum MESSAGE_INPUT_VIEW_EVENT
    {
        SEND, EMOTICON, ATTACH, UNBLOCK, HIDE_FAQ, SEND_TYPING, FAQ, TOUCH_INPUT, KEYBOARD_CLOSE
    };

    public MessageInputView(Context context)
    {
        this(context, null);
    }

    public MessageInputView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mIsFaq = false;
        mIsBlock = false;
        initView();
    }

    /**
     * The label becomes "FAQ" only when not blocked, so the unblock label shown by performBlock is
     * not overwritten.
     */
    private void performFaq()
    {
        mIsFaq = true;
        mBtnSend.setBackgroundResource(R.drawable.bg_button_32);
        if (!mIsBlock)
        {
            mBtnSend.setText("FAQ");
        }
    }

    private void initView()
    {
        LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        View view = li.inflate(R.layout.partial_message_input_view, this);
        mBtnAttach = (ImageButton) view.findViewById(R.id.btn_attach);
        mEditInput = (EditText) view.findViewById(R.id.edit_input);
        mBtnEmoticon = (ImageButton) view.findViewById(R.id.btn_emoticon);
        mBtnSend = (Button) view.findViewById(R.id.btn_send);
        mOverlapTextView = (TextView) view.findViewById(R.id.overlap_textview);
        mDim = view.findViewById(R.id.dim);

        mBtnEmoticon.setOnClickListener(this);
        mBtnAttach.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mEditInput.addTextChangedListener(this);
        mEditInput.setOnTouchListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_attach)
        {
            mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.ATTACH);
            DisplayUtils.closeKeyboard(mEditInput);
        }
        else if (v.getId() == R.id.btn_emoticon)
        {
            mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.EMOTICON);
            DisplayUtils.closeKeyboard(mEditInput);
        }
        else if (v.getId() == R.id.btn_send)
        {
            // While blocked, a send tap requests unblocking and clears only the local flag; the
            // input stays disabled until a later update() restores it.
            if (mIsBlock)
            {
                mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.UNBLOCK);
                mIsBlock = false;
            }
            else
            {
                // In FAQ mode, an empty input turns the send tap into an FAQ request.
                if (isFAQ() && mEditInput.getText().length() == 0)
                {
                    mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.FAQ);
                }
                else
                {
                    String message = mEditInput.getText().toString();
                    // Surrounding whitespace is dropped, so "  hi " sends "hi"; input that is only
                    // whitespace sends nothing and stays in the field.
                    message = message.trim();
                    if (!TextUtils.isEmpty(message))
                    {
                        // Clearing first fires the text watcher with empty text, so the callback
                        // receives SEND_TYPING with "" before SEND with the message.
                        mEditInput.setText("");
                        mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.SEND, message);
                    }
                }
            }
        }
        else if (v.getId() == R.id.edit_input)
        {
            DialogUtils.showToast(getContext(), "input click");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    /**
     * Non-blank text gives the active background and send label, and in FAQ mode sends HIDE_FAQ on
     * every change. Blank text shows "FAQ" in FAQ mode; otherwise only the background switches to
     * bg_button_32_1 and the label stays as it was.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String inputText = s.toString();
        if (inputText.trim().length() > 0)
        {
            mBtnSend.setBackgroundResource(R.drawable.bg_button_32);
            if (isFAQ())
                mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.HIDE_FAQ);

            mBtnSend.setText(StringUtils.getResourceString(R.string.tp_send));
        }
        else
        {
            if (isFAQ())
            {
                mBtnSend.setBackgroundResource(R.drawable.bg_button_32);
                mBtnSend.setText("FAQ");
            }
            else
            {
                mBtnSend.setBackgroundResource(R.drawable.bg_button_32_1);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        // Fires for every edit, including the programmatic clear in onClick.
        mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.SEND_TYPING, s.toString());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        if (v.getId() == R.id.edit_input)
        {
            mEditInput.requestFocus();
            mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.TOUCH_INPUT);
        }

        // Returning false lets the EditText handle the touch itself as usual, after focus is
        // requested and TOUCH_INPUT is sent.
        return false;
    }

    /**
     * A null params acts like state none but skips the FAQ check. FAQ is applied after the state
     * so it can replace the send label, except in block, where performFaq leaves the label alone.
     */
    public void update(MessageInputParam params)
    {
        if (params == null)
        {
            performInit();
            mIsBlock = false;
        }
        else
        {
            switch (params.getState())
            {
                case none:
                    performInit();
                    mIsBlock = false;
                    break;

                case block:
                    performBlock();
                    break;

                case overlap:
                    performOverlapView(params);
                    break;
            }

            if (params.isFaq())
            {
                performFaq();
            }
        }
    }

    /**
     * A none overlay type matches no case, so the overlay text keeps its previous value, but
     * KEYBOARD_CLOSE is still sent. Enabled state and the dim view are not touched here.
     */
    private void performOverlapView(MessageInputParam param)
    {
        switch (param.getOverlapViewType())
        {
            case custom:
                setOverlapView(param.getOverlapString());
                break;

            case operator_etiquette:
                setOverlapView(getResources().getString(R.string.tp_keypadblock_etiquette));
                break;

            case operator_terminate:
                setOverlapView(getResources().getString(R.string.tp_keypadblock_operator_end));
                break;

            case operator_start:
                setOverlapView(getResources().getString(R.string.tp_keypadblock_operator_start));
                break;

            case buddy_end:
                setOverlapView(getResources().getString(R.string.tp_chat_input_end_buddy));
                break;

            case buyer_exit:
                setOverlapView(getResources().getString(R.string.tp_keypadblock_exit));
                break;
        }

        mEventCallback.onEvent(MESSAGE_INPUT_VIEW_EVENT.KEYBOARD_CLOSE);
    }

    public void insertEmoticon(Emoticon e)
    {
    	// Content "del" stands for the delete key: instead of inserting anything, KEYCODE_DEL is
    	// passed to the input's onKeyDown.
    	if (!e.getContent().equals("del"))
    	{ 
            EmoticonManager.getInstance(Conf.getMainContext()).insertEmoticonToEditText(mEditInput, e);
        }
    	else
    	{
    		mEditInput.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(0, 0));
    	}
    }

    public boolean isFAQ()
    {
        return mIsFaq;
    }

    /**
     * Restores the normal look; in FAQ mode the send label stays "FAQ" with the active background.
     */
    private void performInit()
    {
        enableWidget(true);
        mOverlapTextView.setVisibility(View.GONE);
        mDim.setVisibility(View.GONE);
        mBtnEmoticon.setVisibility(View.VISIBLE);
        mEditInput.setHint(StringUtils.getResourceString(R.string.tp_chat_input_placeholder));

        if (!isFAQ())
        {
            mBtnSend.setText(StringUtils.getResourceString(R.string.tp_send));
            mBtnSend.setBackgroundResource(R.drawable.bg_button_32_1);
        }
        else
        {
            mBtnSend.setBackgroundResource(R.drawable.bg_button_32);
            mBtnSend.setText("FAQ");
        }
    }

    private void performBlock()
    {
        mIsBlock = true;
        // Only the attach button and the input are disabled; send stays enabled so the user can
        // tap it to unblock.
        enableWidget(false);

        mEditInput.setHint(getResources().getString(R.string.tp_keypadblock_block));

        mBtnSend.setText(StringUtils.getResourceString(R.string.tp_clear_block));
        mBtnEmoticon.setVisibility(View.GONE);
        mBtnSend.setBackgroundResource(R.drawable.bg_button_32);
    }

    public void setOverlapView(String txt)
    {
        mOverlapTextView.setText(txt);
        // Null or empty text hides the overlay.
        mOverlapTextView.setVisibility(!TextUtils.isEmpty(txt) ? View.VISIBLE : View.GONE);
    }

    private void enableWidget(boolean enable)
    {
        mBtnAttach.setEnabled(enable);
        mEditInput.setEnabled(enable);
    }

    public void setAttachButton(int visible)
    {
        // The close icon shows when the passed visibility is VISIBLE, and any other value shows
        // the attach icon.
        if (visible == View.VISIBLE)
            mBtnAttach.setImageResource(R.drawable.tp_btn_chat_attach_close);
        else
            mBtnAttach.setImageResource(R.drawable.tp_btn_chat_attach);
    }

    /**
     * Focus is cleared first, then the result of hideSoftInputFromWindow for the input's window is
     * returned.
     */
    public boolean closeKeyboard()
    {
        InputMethodManager lInputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        mEditInput.clearFocus();

        return lInputMethodManager.hideSoftInputFromWindow(mEditInput.getWindowToken(), 0);
    }

    /**
     * Only switches FAQ mode on; false is ignored.
     */
    public void updateFaq(boolean isFaq)
    {
        if (isFaq)
            performFaq();
    }
}
