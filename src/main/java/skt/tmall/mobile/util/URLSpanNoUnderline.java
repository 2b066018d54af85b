/*
 * Link span that draws its text with the usual link paint, then clears the underline; clicks still
 * open the URL.
 */
package skt.tmall.mobile.util;

import android.text.TextPaint;
import android.text.style.URLSpan;

/** A link drawn without an underline. */
public class URLSpanNoUnderline extends URLSpan {

	public URLSpanNoUnderline(String url) {
		super(url);
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
	}
}
