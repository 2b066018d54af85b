package com.skplanet.renvadex.global.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.global.util.FlexScreen;

import org.json.JSONArray;
import org.json.JSONObject;

import skt.tmall.mobile.hybrid.util.HBLayoutUtil;

/**
 * Binding helpers shared by the product and tour cells.
 */
public class DisplayUtil {
	private static final int[] ICON_TAG = { R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3, R.id.icon4 };

	/** The app's own typeface (assets/11StreetGothic.ttf), loaded once. */
	private static Typeface font11st;

	public static void set11stFont(TextView textView) {
		set11stFont(textView, Typeface.NORMAL);
	}

	/**
	 * Sets the app's typeface in the given style (Typeface.BOLD...); without the font asset the
	 * view keeps its typeface.
	 */
	public static void set11stFont(TextView textView, int style) {
		if (textView == null) {
			return;
		}
		try {
			if (font11st == null) {
				font11st = Typeface.createFromAsset(textView.getContext().getAssets(), "11StreetGothic.ttf");
			}
			textView.setTypeface(font11st, style);
		} catch (RuntimeException e) {
			// no font asset: the default typeface stays
		}
	}

	/**
	 * Five stars for a point from 0 to 100 (a rating times 20): each star covers 20 points and is
	 * full when they are all reached, half from 10 on, else empty. 70 gives three full stars, a
	 * half and an empty one. starRes holds the full, half and empty drawables in that order.
	 */
	public static void drawSatisfyStar(View parent, int point, int[] starIds, int[] starRes) {
		for (int i = 0; i < starIds.length; i++) {
			View star = parent.findViewById(starIds[i]);
			if (!(star instanceof ImageView)) {
				continue;
			}
			int rest = point - i * 20;
			int res = rest >= 20 ? starRes[0] : rest >= 10 ? starRes[1] : starRes[2];
			((ImageView) star).setImageResource(res);
		}
	}

	/**
	 * The text after a price (e.g. "~"); the view is hidden when there is none.
	 */
	public static void setPriceTilt(String tilt, View parent, int viewId) {
		setOptionalText(tilt, parent, viewId);
	}

	/**
	 * The currency unit after a price; the view is hidden when there is none.
	 */
	public static void setPriceWon(String won, View parent, int viewId) {
		setOptionalText(won, parent, viewId);
	}

	private static void setOptionalText(String text, View parent, int viewId) {
		View v = parent.findViewById(viewId);
		if (!(v instanceof TextView)) {
			return;
		}
		boolean empty = text == null || text.length() == 0;
		((TextView) v).setText(empty ? "" : text);
		v.setContentDescription(empty ? "" : text);
		v.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/**
	 * Fills the icon0..icon4 labels of the view from the icons ({label, textColor, bgcolor,
	 * borderColor}, colours as "0xRRGGBB" or "RRGGBB") and hides the labels left over.
	 */
	public static void setTextIconTag(JSONArray icons, View parent) {
		int count = icons == null ? 0 : icons.length();
		float dp1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, parent.getResources().getDisplayMetrics());
		for (int i = 0; i < ICON_TAG.length; i++) {
			View v = parent.findViewById(ICON_TAG[i]);
			if (!(v instanceof TextView)) {
				continue;
			}
			JSONObject item = i < count ? icons.optJSONObject(i) : null;
			if (item == null) {
				v.setVisibility(View.GONE);
				continue;
			}
			TextView icon = (TextView) v;
			icon.setVisibility(View.VISIBLE);
			icon.setText(item.optString("label"));
			try {
				icon.setTextColor(color(item.optString("textColor")));
				GradientDrawable gd = new GradientDrawable();
				gd.setColor(color(item.optString("bgcolor")));
				if (item.has("borderColor")) {
					gd.setStroke(Math.max(1, (int) dp1), color(item.optString("borderColor")));
				}
				icon.setBackground(gd);
			} catch (IllegalArgumentException e) {
				// A malformed colour leaves the label in the layout's colours.
			}
		}
	}

	private static int color(String value) {
		return Color.parseColor("#" + value.replace("0x", ""));
	}

	/**
	 * Breaks the text into lines that fit the screen width less the left and right margins (dp).
	 */
	public static void applyNewLineCharacter(Context context, TextView textView, int leftMarginDp, int rightMarginDp) {
		int width = FlexScreen.getInstance().getScreenWidth()
				- (int) HBLayoutUtil.convertDpToPixel(leftMarginDp + rightMarginDp, context);
		HBLayoutUtil.applyNewLineCharacter(textView, width);
	}
}
