/*
 * An EditText that notifies an optional listener when the back key is released, before the input
 * method sees the key.
 */
package skt.tmall.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

	public interface CustomEditTextListener {
		public void onBackKeyPreIme(CustomEditText editText);
	}

	CustomEditTextListener listener = null;

	public void setListener(CustomEditTextListener listener) {
		this.listener = listener;
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		// Only the release of the back key triggers the callback, so a single back press notifies
		// once, and only when a listener is set.
		if (listener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK	&& event.getAction() == KeyEvent.ACTION_UP) {
			listener.onBackKeyPreIme(this);
			// Returning false leaves the event unconsumed, so it still goes on to normal key
			// handling after the callback.
			return false;
		} else {
			return super.dispatchKeyEventPreIme(event);
		}
	}
}
