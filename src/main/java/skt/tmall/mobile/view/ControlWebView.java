package skt.tmall.mobile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The hybrid browser's web view: tells a listener when its content scrolls (the browser shows its
 * top button and moves its header with it).
 */
public class ControlWebView extends WebView {
	private OnScrollChangedListener onScrollChangedListener;

	public interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	public ControlWebView(Context context) {
		super(context);
	}

	public ControlWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlWebView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedListener != null) {
			onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
}
