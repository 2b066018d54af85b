/*
 * Shows a dialog holding a WebView that loads a page once construct is called. The two-argument
 * constructor can narrow the dialog to the screen width less a margin. construct sets the title,
 * enables JavaScript, hands tel: and mailto: links to other apps, and wires both the close button
 * and every dismissal to the cancel listener. The WebView is destroyed when the dialog detaches
 * from its window.
 */
package com.skplanet.renvadex.global.subfragment.product;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.global.util.FlexScreen;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.payment.R;

import skt.tmall.mobile.util.RecycleUtil;
import skt.tmall.mobile.util.Trace;

public class WebViewDialog extends Dialog {
	public WebViewDialog(Context context, boolean devicePop) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		setContentView(R.layout.dialog_webview);

		if (devicePop) {
			View dialogWindow = findViewById(R.id.dialog);
			LayoutParams params = dialogWindow.getLayoutParams();
			// The width is the screen width minus four times dp10; for example, 1080 - 4*30 = 960
			// when dp10 is 30. The dialog frame and the title layer both get it so they line up.
			int width = FlexScreen.getInstance().getScreenWidth() - (Mobile11stApplication.dp10 * 4);
			params.width = width;
			params = findViewById(R.id.title_layer).getLayoutParams();
			params.width = width;
		}

		setCancelable(true);
	}


	public WebViewDialog(Context context) {
		super(context);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setContentView(R.layout.dialog_webview);        

		setCancelable(true);
	}

	@Override
	public void onDetachedFromWindow() {
		RecycleUtil.destroyWebView((WebView)findViewById(R.id.webview));

		super.onDetachedFromWindow();
	}
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public void construct(String title, String url, View.OnClickListener onClickOk, final View.OnClickListener onClickCancel)  {
		((TextView)findViewById(R.id.title)).setText(title);
		
		WebView webview = (WebView)findViewById(R.id.webview);

		WebSettings settings = webview.getSettings();
		settings.setJavaScriptEnabled(true);
		// Pins text zoom at 100 percent so the system font size setting does not rescale the page.
		if(Build.VERSION.SDK_INT > 14) settings.setTextZoom(100);

		
		webview.setSaveEnabled(true);

		webview.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onLoadResource(WebView view, String url) {				
				super.onLoadResource(view, url);
				Trace.i("WebViewDialog", "onLoadResource url: " + url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for tel: and mailto: keeps the WebView from loading those links.
				// Each one goes to an activity started from Intro.instance, and a missing handler
				// app is only logged.
				boolean result = true;
				if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						Intro.instance.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Trace.e("WebViewDialog", e);
					}
				} else if (url.startsWith("mailto:")) {
					// The address, subject and body are taken from the mailto link.
					MailTo mailTo = MailTo.parse(url);
					String email = mailTo.getTo();
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
					intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
					intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
					try {
						Intro.instance.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Trace.e("WebViewDialog", e);
					}
				} else {
					// Other URLs get the base class answer, which lets the WebView load them
					// itself.
					result = super.shouldOverrideUrlLoading(view, url);
				}
				return result;
			}

			@Override
			public void onPageFinished(WebView view, String url) {				
				super.onPageFinished(view, url);
				// The progress overlay stays visible until a page load finishes.
				findViewById(R.id.progressLayout).setVisibility(View.GONE);
			}
		});
		
		webview.loadUrl(url);

		findViewById(R.id.close_button).setOnClickListener(onClickCancel);
		
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Every dismissal, including a back-button cancel, calls the cancel listener with
				// a null view. onClickCancel must therefore be non-null and must accept a null
				// argument.
				onClickCancel.onClick(null);
			}
		});
	}
}
