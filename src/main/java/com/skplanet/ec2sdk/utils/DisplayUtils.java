/*
 * Static helpers for screen measurement, soft keyboard control, status bar color and the choice of
 * built-in profile drawables. The density conversions read the DisplayMetrics of the given
 * context. The profile helpers map a user number to a fixed set of drawables: string numbers are
 * bucketed by their remainder when divided by 4, and int seller numbers are matched exactly, with
 * a fallback drawable. The profile helpers share no state, so any of them can be called on its
 * own.
 */
package com.skplanet.ec2sdk.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.skplanet.ec2sdk.Conf;
import com.skplanet.ec2sdk.R;

public class DisplayUtils
{
	/**
	 * Converts a pixel value to dips depending on the screen density.
	 *
	 * @param context
	 *        The {@link Context} used to resolve the correct screen density.
	 * @param pixelsValue
	 *        The pixel value to convert into dips.
	 * @return The converted dips value.
	 */
	public static float pixelsToDip(final Context context, final float pixelsValue) 
	{
		final Resources resources = context.getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// Divides by the density scale; for example, 100 px at density 2.0 gives 50 dp.
		return pixelsValue / metrics.density;
	}

	/**
	 * Converts a dip value into pixels depending on the screen density.
	 * 
	 * @param context
	 *        {@link Context} used to resolve the correct screen density.
	 * @param dipValue
	 *        Value to convert in dips.
	 * @return The converted pixels value.
	 */
	public static float dipToPixels(final Context context, final float dipValue)
	{
		final Resources resources = context.getResources();
		final DisplayMetrics metrics = resources.getDisplayMetrics();
		// applyDimension multiplies by the density for dip units, so 50 dp at density 2.0 gives
		// 100 px, the inverse of pixelsToDip.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	public static int getScreenWidth(Context context)
	{
		Resources resources = context.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		return displayMetrics.widthPixels;
	}

	public static int getBannerHeight(int screenWidth)
	{
		// Keeps a 600:120 (5:1) width-to-height ratio; multiplying before dividing keeps integer
		// precision, so a width of 1080 gives 129600 / 600 = 216.
		return screenWidth * 120 / 600;
	}

	public static void closeKeyboard(View edt_msg)
	{
		try {
			// Uses the app-wide main context instead of the view's context; a null view or a null
			// context throws NullPointerException, which is caught and printed here.
			InputMethodManager imm = (InputMethodManager) Conf.getMainContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edt_msg.getWindowToken(), 0);
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}

	public static void showKeyboard(EditText editText, Context context)
	{
		if (null != editText)
		{
			try {
				InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Focus is requested before showSoftInput, because the input method attaches to
				// the focused view.
				editText.requestFocus();
				inputMgr.showSoftInput(editText, 0);
			} catch (NullPointerException npe) {
				npe.printStackTrace();
			}
		}
	}

	public static boolean isLocalSellerProfile(String profile)
	{
		// An empty profile or the literal "System" counts as local.
		if (TextUtils.isEmpty(profile) || "System".equals(profile)) {
			return true;
		}

		try {
			// Integer.valueOf is used even though the result is stored in a long, so a number
			// outside the int range throws and returns false; "5" gives true, "-3" gives false and
			// "abc" gives false.
			long i = Integer.valueOf(profile);
			return (i >= 0);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static boolean isLocalBuddyProfile(String profile)
	{
		// The literal text "null" is treated the same as an empty profile.
		return TextUtils.isEmpty(profile) || profile.equals("FX") || profile.equals("null");
	}

	public static int getLocalBuddyProfile(String buddyUsn)
	{
		int localProfile;

		if (TextUtils.isEmpty(buddyUsn)) {
			localProfile = R.drawable.custom_profile_0;
		} else if (buddyUsn.equals("FX")) {
			localProfile = R.drawable.custom_profile_not_known;
		} else {
			localProfile = R.drawable.custom_profile_0;
			try {
				long usn = Long.parseLong(buddyUsn);
				// The cast binds before %, so the long is first cut to an int: "7" gives 3 and
				// profile_3, while 4294967297 becomes 1. A negative number gives a negative
				// remainder that matches no case, so the _0 default set above stays.
				switch ((int) usn % 4) {
					case 0:
						localProfile = R.drawable.custom_profile_0;
						break;
					case 1:
						localProfile = R.drawable.custom_profile_1;
						break;
					case 2:
						localProfile = R.drawable.custom_profile_2;
						break;
					case 3:
						localProfile = R.drawable.custom_profile_3;
						break;
				}
			} catch (NumberFormatException ignored) {}
		}

		return localProfile;
	}

	public static int getLocalChatBuddyProfile(String buddyUsn)
	{
		int localChatProfile;

		if (TextUtils.isEmpty(buddyUsn)) {
			localChatProfile = R.drawable.custom_profile_chat_0;
		} else if (buddyUsn.equals("FX")) {
			localChatProfile = R.drawable.custom_profile_not_known;
		} else {
			// Here parsing is not wrapped in a try block, so text that is not a number ends the
			// method with NumberFormatException.
			long usn = Long.parseLong(buddyUsn);
			localChatProfile = R.drawable.custom_profile_chat_0;
			switch ((int) usn % 4) {
				case 0:
					localChatProfile = R.drawable.custom_profile_chat_0;
					break;
				case 1:
					localChatProfile = R.drawable.custom_profile_chat_1;
					break;
				case 2:
					localChatProfile = R.drawable.custom_profile_chat_2;
					break;
				case 3:
					localChatProfile = R.drawable.custom_profile_chat_3;
					break;
			}
		}

		return localChatProfile;
	}

	public static int getLocalSellerProfile(int sellerUsn)
	{
		int localSellerProfile;

		// Matches the exact seller number instead of taking a remainder; 999 shares the drawable
		// of 2, and any unlisted number falls back to the red seller profile.
		switch (sellerUsn)
		{
			case 0:
				localSellerProfile = R.drawable.custom_profile;
				break;
			case 1:
				localSellerProfile = R.drawable.custom_seller_profile_red;
				break;
			case 999:
			case 2:
				localSellerProfile = R.drawable.tp_profile_seller_photo_02;
				break;
			case 3:
				localSellerProfile = R.drawable.tp_profile_seller_photo_03;
				break;
			case 4:
				localSellerProfile = R.drawable.tp_profile_seller_photo_04;
				break;
			case 5:
				localSellerProfile = R.drawable.tp_profile_seller_photo_05;
				break;
			default:
				localSellerProfile = R.drawable.custom_seller_profile_red;
				break;
		}

		return localSellerProfile;
	}

	public static int getLocalRoundSellerProfile(int sellerUsn)
	{
		int localRoundSellerProfile;

		switch (sellerUsn)
		{
			case 0:
				localRoundSellerProfile = R.drawable.custom_profile;
				break;
			case 1:
				localRoundSellerProfile = R.drawable.custom_seller_profile_red;
				break;
			case 999:
			case 2:
				localRoundSellerProfile = R.drawable.tp_profile_seller_photo_02_round;
				break;
			case 3:
				localRoundSellerProfile = R.drawable.tp_profile_seller_photo_03_round;
				break;
			case 4:
				localRoundSellerProfile = R.drawable.tp_profile_seller_photo_04_round;
				break;
			case 5:
				localRoundSellerProfile = R.drawable.tp_profile_seller_photo_05_round;
				break;
			default:
				localRoundSellerProfile = R.drawable.custom_seller_profile_red;
				break;
		}

		return localRoundSellerProfile;
	}

	public static int getLocalChatSellerProfile(int sellerUsn)
	{
		int localProfile;

		switch (sellerUsn)
		{
			// In the chat variant, 0, 1 and any unlisted number all resolve to photo_01_chat.
			case 0:
				localProfile = R.drawable.tp_profile_seller_photo_01_chat;
				break;
			case 1:
				localProfile = R.drawable.tp_profile_seller_photo_01_chat;
				break;
			case 999:
			case 2:
				localProfile = R.drawable.tp_profile_seller_photo_02_chat;
				break;
			case 3:
				localProfile = R.drawable.tp_profile_seller_photo_03_chat;
				break;
			case 4:
				localProfile = R.drawable.tp_profile_seller_photo_04_chat;
				break;
			case 5:
				localProfile = R.drawable.tp_profile_seller_photo_05_chat;
				break;
			default:
				localProfile = R.drawable.tp_profile_seller_photo_01_chat;
				break;
		}

		return localProfile;
	}

	public static int getLocalRoundBuddyProfile(String buddyUsn)
	{
		int localRoundProfile;

		if (TextUtils.isEmpty(buddyUsn)) {
			localRoundProfile = R.drawable.custom_profile_round_0;
		} else if (buddyUsn.equals("FX")) {
			localRoundProfile = R.drawable.custom_profile_not_known;
		} else {
			long usn = Long.parseLong(buddyUsn);
			localRoundProfile = R.drawable.custom_profile_round_0;
			// Same remainder-of-4 bucketing as getLocalBuddyProfile, so a given number picks
			// matching variants, except that a negative remainder keeps round_0.
			switch ((int) usn % 4) {
				case 0:
					localRoundProfile = R.drawable.custom_profile_round_0;
					break;
				case 1:
					localRoundProfile = R.drawable.custom_profile_round_1;
					break;
				case 2:
					localRoundProfile = R.drawable.custom_profile_round_2;
					break;
				case 3:
					localRoundProfile = R.drawable.custom_profile_round_3;
					break;
			}
		}

		return localRoundProfile;
	}

	public static void changeStatusBarColor(Window window, int color)
	{
		// setStatusBarColor has an effect only when the window draws the system bar backgrounds
		// and the status bar is not translucent, so both flags are set first.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}

	public static int getColor(Context context, int actionColor)
	{
		// ContextCompat resolves the color resource with the context's theme on API levels that
		// support it.
		return ContextCompat.getColor(context, actionColor);
	}
}
