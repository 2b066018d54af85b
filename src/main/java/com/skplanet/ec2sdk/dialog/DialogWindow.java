/*
 * Builds a full-screen dialog from one content layout, one button row and an optional close
 * button, and reports clicks to a single listener. A static factory stores the image key or the
 * seller id and profile, the two layout enums and the close flag in the arguments. onCreateDialog
 * restores any saved menu texts, sets the layout and calls initWidgets, which inflates the chosen
 * stubs, fills them from mMenuTexts and registers this fragment as their click listener. onClick
 * then either toggles one of the two check rows, whose state lives in fields, or forwards an
 * E_CLICK_EVENT together with one of those check states.
 */
package com.skplanet.ec2sdk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.ec2sdk.R;
import com.skplanet.ec2sdk.view.profile.ProfileImageView;

import java.util.ArrayList;

/**
 * Fragment dialog whose body and button row are picked by enum arguments and inflated from view
 * stubs; clicks are reported through OnDialogClickListener. Menu texts are held in a field, not in
 * the arguments bundle, so they must be set before the dialog is created; the saved state keeps
 * them for a re-created dialog.
 */
public class DialogWindow extends DialogFragment implements View.OnClickListener {

    /**
     * Selects which button-row stub initWidgets inflates: a check row, a single ok button, or
     * cancel and ok buttons.
     */
    public enum E_DIALOG_BOTTOM_TYPE {
	e_checktype, e_ok, e_okcancel
    }

    /**
     * Selects which content stub initWidgets inflates; e_custom has no case there, so no content
     * stub is inflated for it.
     */
    public enum E_DIALOG_CONTENT_TYPE {
	e_first, e_second, e_third, e_fourth, e_fifth, e_six, e_custom
    }

    public enum E_CLICK_EVENT {
	e_click_check, e_click_close, e_click_ok, e_click_cancel,
    }

    /**
     * e_none is the value until a check row is set up by initWidgets or toggled by a tap.
     */
    public enum E_CHECK_STATE {
	e_none, e_check, e_uncheck,
    }

    /**
     * Toggle flags for the content check row (set up only by initSecondContent) and the bottom
     * check row; the state fields below mirror them as e_check or e_uncheck.
     */
    private boolean mIsContetnCheck = false;
    private boolean mIsBottomCheck = false;

    private E_CHECK_STATE mConetentCheckState = E_CHECK_STATE.e_none;
    private E_CHECK_STATE mBottomCheckState = E_CHECK_STATE.e_none;

    /**
     * Ok and cancel pass the content check state, while close passes the bottom check state.
     */
    public interface OnDialogClickListener {
	void onClicked(E_CLICK_EVENT state, E_CHECK_STATE check_state);
    }

    /**
     * Lines of text that the content initializers read by index, starting at 0; the list-taking
     * factories store the caller's list itself rather than a copy.
     */
    ArrayList<String> mMenuTexts;

    public OnDialogClickListener mListener;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
	this.mListener = listener;
    }

    /**
     * Every branch, including the two check toggles, sits inside the listener null check, so with
     * no listener set, taps on the check rows change neither the icon nor the state.
     */
    @Override
    public void onClick(View v) {
	if (mListener != null) {
	    int id = v.getId();
	    if (id == R.id.second_button) {
		mListener.onClicked(E_CLICK_EVENT.e_click_ok, mConetentCheckState);
	    } else if (id == R.id.first_button) {
		mListener.onClicked(E_CLICK_EVENT.e_click_cancel, mConetentCheckState);
	    } else if (id == R.id.check_box_layout) {
		// v is the clicked row, so the check box and its label are looked up inside that row.
		mIsBottomCheck = mIsBottomCheck ? false : true;
		ImageView check_box = (ImageView) v.findViewById(R.id.check_box);
		check_box.setImageResource(mIsBottomCheck ? R.drawable.tp_checkbox_ec2_on : R.drawable.tp_checkbox_ec2_off);
		mBottomCheckState = mIsBottomCheck ? E_CHECK_STATE.e_check : E_CHECK_STATE.e_uncheck;

		// The label uses the normal colour while checked and the disabled colour while unchecked.
		TextView check_box_text = (TextView) v.findViewById(R.id.check_box_textview);
		check_box_text.setTextColor(
			mIsBottomCheck ? ContextCompat.getColor(getContext(), R.color.dialog_window_text_normal)
				: ContextCompat.getColor(getContext(), R.color.dialog_window_text_disable));
	    } else if (id == R.id.close_btn) {
		mListener.onClicked(E_CLICK_EVENT.e_click_close, mBottomCheckState);
	    } else if (id == R.id.check_content_layout) {
		mIsContetnCheck = mIsContetnCheck ? false : true;
		ImageView content_check_box = (ImageView) v.findViewById(R.id.check_box);
		content_check_box.setImageResource(mIsContetnCheck ? R.drawable.tp_checkbox_ec2_on : R.drawable.tp_checkbox_ec2_off);
		mConetentCheckState = mIsContetnCheck ? E_CHECK_STATE.e_check : E_CHECK_STATE.e_uncheck;
	    }
	}
    }

    /**
     * image_key goes to setImageResource for the e_first layout. This factory sets no menu texts,
     * so addMenuText must be called before the dialog is created for any layout that reads them.
     */
    public static DialogWindow newInstance(int image_key, E_DIALOG_CONTENT_TYPE content_type, E_DIALOG_BOTTOM_TYPE bottom_type,
	    boolean isClose) {
	DialogWindow frag = new DialogWindow();
	Bundle args = new Bundle();
	args.putInt("image_kwy", image_key);
	args.putSerializable("content", content_type);
	args.putSerializable("dialog_type", bottom_type);
	args.putBoolean("is_closebtn", isClose);
	frag.setArguments(args);
	return frag;
    }

    /**
     * Creates the list on first use and appends, so the first call fills index 0, the second index
     * 1, and so on.
     */
    public void addMenuText(String text) {
	if (mMenuTexts == null)
	    mMenuTexts = new ArrayList<String>();

	mMenuTexts.add(text);

    }

    /**
     * Same as the image-key factory but also takes the menu texts in display order.
     */
    public static DialogWindow newInstance(int image_key, ArrayList<String> strings, E_DIALOG_CONTENT_TYPE content_type,
	    E_DIALOG_BOTTOM_TYPE bottom_type, boolean isClose) {
	DialogWindow frag = new DialogWindow();
	Bundle args = new Bundle();
	args.putInt("image_kwy", image_key);
	frag.addMenuTexts(strings);
	args.putSerializable("content", content_type);
	args.putSerializable("dialog_type", bottom_type);
	args.putBoolean("is_closebtn", isClose);
	frag.setArguments(args);
	return frag;
    }

    private void addMenuTexts(ArrayList<String> menu_strings) {
	mMenuTexts = menu_strings;
    }

    /**
     * Seller variant for the e_second layout; it stores no image key, so initWidgets falls back to
     * -1.
     */
    public static DialogWindow newInstance(String sellerid, String seller_profile, ArrayList<String> strings,
	    E_DIALOG_CONTENT_TYPE content_type, E_DIALOG_BOTTOM_TYPE bottom_type, boolean isClose) {
	DialogWindow frag = new DialogWindow();
	Bundle args = new Bundle();
	args.putString("seller", sellerid);
	args.putString("seller_profile", seller_profile);
	frag.addMenuTexts(strings);
	args.putSerializable("content", content_type);
	args.putSerializable("dialog_type", bottom_type);
	args.putBoolean("is_closebtn", isClose);
	frag.setArguments(args);
	return frag;
    }

    /**
     * The field is null in a fragment re-created by the system, so the texts come back from the
     * saved state. initWidgets must run after setContentView because it finds the stubs in that
     * layout.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
	Dialog dialog = new Dialog(getActivity(), R.style.CustomFullDialogTheme);
	if (mMenuTexts == null && savedInstanceState != null)
	    mMenuTexts = savedInstanceState.getStringArrayList("menu_texts");
	dialog.setContentView(R.layout.dialog_window);
	dialog.setCanceledOnTouchOutside(true);
	initWidgets(dialog);

	return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
	super.onSaveInstanceState(outState);
	if (mMenuTexts != null)
	    outState.putStringArrayList("menu_texts", mMenuTexts);
    }

    /**
     * Reads the arguments, then inflates at most one content stub and at most one button stub. A
     * missing content or bottom enum makes getSerializable return null, and that step is skipped.
     */
    private void initWidgets(Dialog dialog) {
	int imageKey = -1;
	if (getArguments().containsKey("image_kwy"))
	    imageKey = getArguments().getInt("image_kwy");

	// Empty strings stand in when the arguments came from a factory without seller data.
	String seller = "";
	String seller_profile = "";
	if (getArguments().containsKey("seller"))
	    seller = getArguments().getString("seller");

	if (getArguments().containsKey("seller_profile"))
	    seller_profile = getArguments().getString("seller_profile");

	E_DIALOG_CONTENT_TYPE contetnType = (E_DIALOG_CONTENT_TYPE) getArguments().getSerializable("content");
	E_DIALOG_BOTTOM_TYPE bottomType = (E_DIALOG_BOTTOM_TYPE) getArguments().getSerializable("dialog_type");
	boolean isCloseBtn = getArguments().getBoolean("is_closebtn");

	// When the flag is false, the close button keeps the visibility given in the layout.
	if (isCloseBtn) {
	    ImageView close_btn = (ImageView) dialog.findViewById(R.id.close_btn);
	    close_btn.setVisibility(View.VISIBLE);
	    close_btn.setOnClickListener(this);
	}

	if (contetnType != null) {
	    switch (contetnType) {
	    case e_first:
		ViewStub firstContent = (ViewStub) dialog.findViewById(R.id.dialog_content_first_type);
		View firstView = firstContent.inflate();
		initFirstContent(firstView, imageKey, mMenuTexts);
		break;
	    case e_second:
		ViewStub secondContent = (ViewStub) dialog.findViewById(R.id.dialog_content_second_type);
		View secondView = secondContent.inflate();
		initSecondContent(secondView, seller, seller_profile, mMenuTexts);
		break;
	    case e_third:
		ViewStub thirdContent = (ViewStub) dialog.findViewById(R.id.dialog_content_third_type);
		View thirdView = thirdContent.inflate();
		initThirdContent(thirdView, mMenuTexts);
		break;
	    case e_fourth:
		ViewStub fourthContent = (ViewStub) dialog.findViewById(R.id.dialog_content_fourth_type);
		View fourthView = fourthContent.inflate();
		initFourthContent(fourthView, mMenuTexts);
		break;
	    case e_fifth:
		ViewStub fifthContent = (ViewStub) dialog.findViewById(R.id.dialog_content_fifth_type);
		View fifthView = fifthContent.inflate();
		initFifthContent(fifthView, mMenuTexts);
		break;
	    case e_six:
		// the sixth layout shows a single text, like the third one
		ViewStub sixthContent = (ViewStub) dialog.findViewById(R.id.dialog_content_six_type);
		View sixthView = sixthContent.inflate();
		initThirdContent(sixthView, mMenuTexts);
		break;
	    }
	}

	if (bottomType != null) {
	    switch (bottomType) {
	    case e_checktype:
		ViewStub bottom_view = (ViewStub) dialog.findViewById(R.id.check_viewstub);
		View bottom_inflate = bottom_view.inflate();

		View sub_view = bottom_inflate.findViewById(R.id.check_box_layout);
		sub_view.setOnClickListener(this);

		// With the e_first layout, the bottom check starts checked. For example, e_first with
		// e_checktype gives e_check at once and e_uncheck after one tap, while other layouts stay
		// at e_none until the first tap.
		if (contetnType == E_DIALOG_CONTENT_TYPE.e_first) {
		    mIsBottomCheck = true;
		    ImageView check_box = (ImageView) sub_view.findViewById(R.id.check_box);
		    check_box.setImageResource(mIsBottomCheck ? R.drawable.tp_checkbox_ec2_on : R.drawable.tp_checkbox_ec2_off);
		    mBottomCheckState = mIsBottomCheck ? E_CHECK_STATE.e_check : E_CHECK_STATE.e_uncheck;
		}

		break;
	    case e_ok:
		// This row has only second_button, so onClick can report only e_click_ok from it.
		ViewStub okbutton_view = (ViewStub) dialog.findViewById(R.id.ok_viewstup);
		View okbtutton_inflate = okbutton_view.inflate();

		Button okButton = (Button) okbtutton_inflate.findViewById(R.id.second_button);
		okButton.setOnClickListener(this);
		break;
	    case e_okcancel:
		ViewStub okcancel_view = (ViewStub) dialog.findViewById(R.id.okcancel_viewstub);
		View okcanbcel_inflate = okcancel_view.inflate();

		Button button_cancel = (Button) okcanbcel_inflate.findViewById(R.id.first_button);
		Button button_ok = (Button) okcanbcel_inflate.findViewById(R.id.second_button);

		button_ok.setOnClickListener(this);
		button_cancel.setOnClickListener(this);
		break;
	    }
	}
    }

    /**
     * Expects at least three menu texts, shown in order in the three text views.
     */
    private void initFirstContent(View view, int imageKey, ArrayList<String> strings) {
	ImageView imageView = (ImageView) view.findViewById(R.id.dialog_imageview);
	TextView first_text = (TextView) view.findViewById(R.id.first_textview);
	TextView second_text = (TextView) view.findViewById(R.id.second_textview);
	TextView third_text = (TextView) view.findViewById(R.id.third_textview);

	imageView.setImageResource(imageKey);
	first_text.setText(strings.get(0));
	second_text.setText(strings.get(1));
	third_text.setText(strings.get(2));
    }

    /**
     * Resets the content check to unchecked on each build, so ok and cancel report e_uncheck
     * rather than e_none until the row is tapped.
     */
    private void initSecondContent(View view, String sellerId, String seller_profile, ArrayList<String> strings) {
	ProfileImageView imageView = (ProfileImageView) view.findViewById(R.id.dialog_imageview);
	TextView first_text = (TextView) view.findViewById(R.id.first_textview);
	TextView second_text = (TextView) view.findViewById(R.id.second_textview);

	View content_layout = view.findViewById(R.id.check_content_layout);

	mIsContetnCheck = false;
	ImageView check_box = (ImageView) view.findViewById(R.id.check_box);
	check_box.setImageResource(mIsContetnCheck ? R.drawable.tp_checkbox_ec2_on : R.drawable.tp_checkbox_ec2_off);
	mConetentCheckState = mIsContetnCheck ? E_CHECK_STATE.e_check : E_CHECK_STATE.e_uncheck;

	content_layout.setOnClickListener(this);

	imageView.setNetworkImage("SB", sellerId, seller_profile);
	first_text.setText(strings.get(0));
	second_text.setText(strings.get(1));
    }

    /**
     * Shared by the third and sixth layouts; it sets only the first text, and only when the
     * inflated layout has that view.
     */
    private void initThirdContent(View view, ArrayList<String> strings) {
	TextView first_text = (TextView) view.findViewById(R.id.first_textview);
	if (first_text != null) {
	    first_text.setText(strings.get(0));
	}
    }

    /**
     * Expects at least two menu texts.
     */
    private void initFourthContent(View view, ArrayList<String> strings) {
	TextView first_text = (TextView) view.findViewById(R.id.first_textview);
	TextView second_text = (TextView) view.findViewById(R.id.second_textview);

	first_text.setText(strings.get(0));
	second_text.setText(strings.get(1));
    }

    /**
     * Expects at least four menu texts, one per text view in order.
     */
    private void initFifthContent(View view, ArrayList<String> strings) {
	TextView first_text = (TextView) view.findViewById(R.id.first_textview);
	TextView second_text = (TextView) view.findViewById(R.id.second_textview);
	TextView third_text = (TextView) view.findViewById(R.id.third_textview);
	TextView fourth_text = (TextView) view.findViewById(R.id.fourth_textview);

	first_text.setText(strings.get(0));
	second_text.setText(strings.get(1));
	third_text.setText(strings.get(2));
	fourth_text.setText(strings.get(3));
    }
}
