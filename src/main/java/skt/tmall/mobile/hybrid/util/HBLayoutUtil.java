package skt.tmall.mobile.hybrid.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class HBLayoutUtil {

	/**
	 * A large or extra-large screen counts as a tablet.
	 */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static float convertDpToPixel(float dp, Context context) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/**
	 * Breaks the text into lines that each fit in width pixels, so that words of scripts without
	 * spaces wrap at the edge rather than the whole word moving down.
	 */
	public static void applyNewLineCharacter(TextView textView, int width) {
		Paint paint = textView.getPaint();
		String message = String.valueOf(textView.getText());
		StringBuilder lines = new StringBuilder();
		while (message.length() > 0) {
			int next = Math.max(1, paint.breakText(message, true, width, null));
			if (lines.length() > 0) {
				lines.append('\n');
			}
			lines.append(message, 0, next);
			message = message.substring(next);
		}
		textView.setText(lines.toString());
	}
}
