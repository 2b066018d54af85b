/*
 * Lets the user fill in or edit a keyword, question and message, then hands the three texts to a
 * listener. newInstance copies an existing Faq into the arguments, or null texts and number -1
 * when none is given. initWidget prefills the three fields with their length counters and adds
 * watchers that refresh the counter and the ok button colour. The ok button calls the listener
 * only when all three fields hold non-blank text, and it does not dismiss the dialog itself. The
 * close button dismisses the dialog, and the keyword field gets the cursor and keyboard shortly
 * after creation.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.data.Faq;
import com.skplanet.ec2sdk.utils.DisplayUtils;
import com.skplanet.ec2sdk.utils.StringUtils;

public class InsertFaqDialog extends DialogFragment {

    /**
     * Number of the entry being edited, or -1 from newInstance when no Faq was given; it is passed
     * back unchanged to the listener.
     */
    Integer mItemNo;
    EditText mKeywordEditView;
    TextView mKeywordSizeTextView;

    EditText mQuestionEditView;
    TextView mQuestionSizeTextView;

    EditText mMessageEditView;
    TextView mMessageSizeTextView;

    TextView mOkButton;

    ImageButton mCloseButton;

    public interface OnButtonClickListener {
	void onClick(Integer itemNo, String keyword, String question, String message);
    }

    OnButtonClickListener mListener;
    public void setOnButtonClickListener(OnButtonClickListener listener) {
	this.mListener = listener;
    }

    /**
     * A null faq yields null texts, which initWidget treats as empty fields.
     */
    public static InsertFaqDialog newInstance(final Faq faq) {

	InsertFaqDialog f = new InsertFaqDialog();
	Bundle args = new Bundle();
	args.putString("keyword", faq != null ? faq.keyword : null);
	args.putString("question", faq != null ? faq.question : null);
	args.putString("message", faq != null ? faq.message : null);
	args.putInt("no", faq != null ? faq.no : -1);

	f.setArguments(args);

	return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	Dialog dialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
	dialog.setContentView(R.layout.dialog_insert_faq);
	dialog.setCanceledOnTouchOutside(true);
	initWidget(dialog);

	return dialog;
    }

    /**
     * Each field is prefilled before its watcher is added, so prefilling fires no watcher. That is
     * why the counter is set explicitly here, and why the ok colour is set once after all watchers
     * are in place. An empty prefill leaves the counter as the layout defines it.
     */
    private void initWidget(Dialog view) {
	Bundle args = getArguments();
	final String keyword = args.getString("keyword");
	final String question = args.getString("question");
	final String message = args.getString("message");
	mItemNo = args.getInt("no");

	mKeywordEditView = (EditText) view.findViewById(R.id.keyword_edit);
	mKeywordSizeTextView = (TextView) view.findViewById(R.id.keyword_size_textview);

	mQuestionEditView = (EditText) view.findViewById(R.id.question_edit);
	mQuestionSizeTextView = (TextView) view.findViewById(R.id.question_size_textview);

	mMessageEditView = (EditText) view.findViewById(R.id.message_edit);
	mMessageSizeTextView = (TextView) view.findViewById(R.id.message_size_textview);

	mOkButton = (TextView) view.findViewById(R.id.ok_btn);
	mCloseButton = (ImageButton) view.findViewById(R.id.close_btn);

	if (!TextUtils.isEmpty(keyword)) {
	    mKeywordEditView.setText(keyword);
	    mKeywordSizeTextView
		    .setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_15), mKeywordEditView.getText().length()));
	}

	mKeywordEditView.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

		// Recolours the ok button after every edit, then shows the field's new length through its
		// count format string.
		if (isButtonFocus()) {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_active));
		} else {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_inactive));
		}

		mKeywordSizeTextView
		.setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_15), mKeywordEditView.getText().length()));
	    }

	    @Override
	    public void afterTextChanged(Editable editable) {

	    }
	});

	if (!TextUtils.isEmpty(question)) {
	    mQuestionEditView.setText(question);
	    mQuestionSizeTextView
		    .setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_80), mQuestionEditView.getText().length()));
	}

	mQuestionEditView.addTextChangedListener(new TextWatcher() {
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before, int count) {


		if (isButtonFocus()) {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_active));
		} else {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_inactive));
		}

		mQuestionSizeTextView
		.setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_80), mQuestionEditView.getText().length()));
	    }

	    @Override
	    public void afterTextChanged(Editable s) {


	    }
	});

	if (!TextUtils.isEmpty(message)) {
	    mMessageEditView.setText(message);
	    mMessageSizeTextView
		    .setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_150), mMessageEditView.getText().length()));
	}
	mMessageEditView.addTextChangedListener(new TextWatcher() {

	    @Override
	    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

	    }

	    @Override
	    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		if (isButtonFocus()) {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_active));
		} else {
		    mOkButton.setTextColor(DisplayUtils.getColor(InsertFaqDialog.this.getContext(), R.color.tp_inactive));
		}

		mMessageSizeTextView
		.setText(String.format(StringUtils.getResourceString(R.string.tp_string_count_format_150), mMessageEditView.getText().length()));
	    }

	    @Override
	    public void afterTextChanged(Editable editable) {


	    }
	});

	// initial state of the ok button
	if (isButtonFocus()) {
	    mOkButton.setTextColor(DisplayUtils.getColor(getContext(), R.color.tp_active));
	} else {
	    mOkButton.setTextColor(DisplayUtils.getColor(getContext(), R.color.tp_inactive));
	}

	mOkButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		// The inactive colour does not disable the button, so validity is checked again before the
		// listener is called.
		if (isButtonFocus() && mListener != null)
		    mListener.onClick(mItemNo, mKeywordEditView.getText().toString(),
								mQuestionEditView.getText().toString(),
								mMessageEditView.getText().toString());
	    }
	});

	mCloseButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View view) {
		dismiss();
	    }
	});


	// The delay lets the dialog be shown before focusing; setSelection moves the cursor to the end
	// of any prefilled keyword.
	Handler mH = new Handler();

	mH.postDelayed(new Runnable() {

	    @Override
	    public void run() {

		mKeywordEditView.setSelection(mKeywordEditView.length());
		DisplayUtils.showKeyboard(mKeywordEditView, Conf.getMainContext());
	    }
	}, 100);
    }

    /**
     * Trimming means whitespace-only input counts as empty; for example, a keyword of two spaces
     * with question and message filled returns false.
     */
    private boolean isButtonFocus() {
	boolean isFocus = false;

	String keyword = mKeywordEditView.getText().toString();
	String question = mQuestionEditView.getText().toString();
	String message = mMessageEditView.getText().toString();

	if (keyword.trim().length() > 0 && message.trim().length() > 0 && question.trim().length() > 0) {
	    isFocus = true;
	}

	return isFocus;
    }

}
