/*
 * Drives a payment WebView. The plugin gets the first chance at each URL; web and javascript URLs
 * are then loaded in place, and other schemes go to external activities. During each load an
 * ErrorView overlay covers the WebView. onPageStarted attaches a transparent one, and an error
 * callback or showError fills it with a message and a close button. onPageFinished removes it if
 * no error was shown. The close button ends the activity with a canceled result.
 */
package com.skplanet.payment.elevenpay.webkit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.skplanet.payment.common.utils.Logger;
import com.skplanet.payment.elevenpay.ElevenPayPlugin;

import java.net.URISyntaxException;

public class PaymentWebViewClient extends WebViewClient {

    private ElevenPayPlugin plugin;
    private WebView webView;
    /**
     * Receives the canceled result and finish() from the close button, and starts external
     * activities for non-web URLs.
     */
    private Activity activity;
    /**
     * Sent back under the "req_type" extra when the user closes the error screen.
     */
    private int requestType;
    private boolean errorShown;
    /**
     * The current overlay. It is null before the first page start and after a finish with no error
     * removes it.
     */
    private ErrorView errorView;

    public PaymentWebViewClient(Activity activity, WebView webView,
                                ElevenPayPlugin plugin, int requestType) {
        this.plugin = plugin;
        this.webView = webView;
        this.activity = activity;
        this.requestType = requestType;
    }

    /**
     * Shows an error without waiting for a load callback, creating and attaching an overlay if
     * none exists. Codes outside the listed WebViewClient constants get the generic message.
     */
    public void showError(int error) {
        if (errorView == null) {
            errorView = new ErrorView(activity);
            webView.addView(errorView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        this.errorShown = true;
        this.errorView.showErrorCode(error);
    }


    /**
     * A full-size overlay that stays transparent and empty until showErrorCode fills it. shown
     * records that switch so the page callbacks keep it attached.
     */
    private class ErrorView extends LinearLayout {

        private boolean shown;

        public ErrorView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            // setPadding takes pixels, so the inset looks smaller on denser screens.
            setPadding(200, 200, 200, 200);
            shown = false;
            setBackgroundColor(Color.TRANSPARENT);
            setGravity(Gravity.CENTER);
        }

        public void showErrorCode(int error) {
            Logger.logWarning("Error code : " + error);
            String errorMessage;

            // Codes fall into three message groups. ERROR_HOST_LOOKUP gets the network message,
            // ERROR_BAD_URL the abnormal-access message, and any unlisted code the generic one.
            switch (error) {
                case WebViewClient.ERROR_TOO_MANY_REQUESTS:
                case WebViewClient.ERROR_FILE_NOT_FOUND:
                case WebViewClient.ERROR_FILE:
                case WebViewClient.ERROR_BAD_URL:
                case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                case WebViewClient.ERROR_REDIRECT_LOOP:
                case WebViewClient.ERROR_IO:
                case WebViewClient.ERROR_PROXY_AUTHENTICATION:
                case WebViewClient.ERROR_AUTHENTICATION:
                case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                case WebViewClient.ERROR_UNKNOWN:
                    errorMessage = "비정상적인 접근을 시도하여 Syrup Pay를 종료합니다. 다시 시도해주세요.\n";
                    break;
                case WebViewClient.ERROR_TIMEOUT:
                case WebViewClient.ERROR_CONNECT:
                case WebViewClient.ERROR_HOST_LOOKUP:
                    errorMessage = "네트워크 연결에 문제가 있습니다. 다시 시도해주세요.\n";
                    break;
                default:
                    errorMessage = "예기치 못한 오류가 발생하였습니다. 다시 시도해 주세요\n";
                    break;
            }

            // The white background hides the page beneath. Clearing the children first means a
            // second error replaces the label and button instead of stacking another pair.
            shown = true;
            setBackgroundColor(Color.WHITE);
            removeAllViews();

            TextView errorLabelView = new TextView(getContext());
            errorLabelView.setText(errorMessage);
            errorLabelView.setTextColor(Color.BLACK);
            errorLabelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            errorLabelView.setTypeface(null, Typeface.BOLD);

            this.addView(errorLabelView);

            Button closeButton = new Button(getContext());
            closeButton.setBackgroundColor(Color.parseColor("#E9594B"));
            closeButton.setTextColor(Color.WHITE);
            closeButton.setTypeface(null, Typeface.BOLD);
            closeButton.setText("닫기");

            this.addView(closeButton);

            // Closing returns RESULT_CANCELED with code 0, msg "cancel" and req_type, then
            // finishes the activity, whatever error was shown.
            closeButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("req_type",
                            PaymentWebViewClient.this.requestType);
                    resultIntent.putExtra("code", 0);
                    resultIntent.putExtra("msg", "cancel");
                    PaymentWebViewClient.this.activity.setResult(
                            Activity.RESULT_CANCELED, resultIntent);
                    PaymentWebViewClient.this.activity.finish();
                }
            });
        }

        public boolean isErrorDisplayed() {
            return shown;
        }

    }

    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        Logger.logInfo("url:" + url);
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    public void onFormResubmission(WebView view, Message dontResend,
                                   Message resend) {
        // 폼 재전송을 허용
        resend.sendToTarget();

    }

    public void onPageFinished(WebView view, String url) {
        Logger.logInfo("url:" + url);

        if (view.getVisibility() != View.VISIBLE)
            view.setVisibility(View.VISIBLE);

        // A still-transparent overlay means no error occurred, so it is detached. A shown error
        // stays so the user can read it and close it.
        if (errorView != null && !errorView.isErrorDisplayed()) {
            view.removeView(errorView);
            errorView = null;
        }

        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        Logger.logInfo("url:" + url);
        // Clears the last load's unused overlay before attaching a new one. A shown overlay stays
        // attached while the field moves to the fresh overlay.
        if (errorView != null && !errorView.isErrorDisplayed()) {
            view.removeView(errorView);
            errorView = null;
        }

        errorView = new ErrorView(view.getContext());
        view.addView(errorView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, int errorCode,
                                String description, String failingUrl) {
        Logger.logInfo("code=" + errorCode + " desc=" + description
                + " failing url=" + failingUrl);
        // Nothing is shown when no overlay is attached, such as after onPageFinished has removed
        // it.
        if (errorView != null) {
            errorView.showErrorCode(errorCode);
        }
    }

    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        Logger.logInfo("_in_");
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                   SslError error) {
        // SSL 오류 시 로딩을 취소하고 오류 화면을 표시
        Logger.logInfo("error=" + error);
        handler.cancel();
        super.onReceivedSslError(view, handler, error);
        // SSL failures reuse ERROR_AUTHENTICATION, which falls in the abnormal-access message
        // group.
        if (errorView != null) {
            errorView.showErrorCode(ERROR_AUTHENTICATION);
        }
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        Logger.logInfo("_in_");

        super.onScaleChanged(view, oldScale, newScale);
    }

    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        Logger.logInfo("_in_");

        return super.shouldOverrideKeyEvent(view, event);
    }

    /**
     * Returns true on every path except an unparsable non-web URL, so the WebView never navigates
     * by itself; web URLs are loaded explicitly through view.loadUrl.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.logInfo("url:" + url);

        String agent = view.getSettings().getUserAgentString();
        Logger.logDebug("User Agent : " + agent);

        boolean result = true;

        // When the plugin reports the URL as handled, nothing else happens here.
        if (!plugin.shouldOverrideUrlLoading(view, url)) {
            if ((url.startsWith("http://")) || (url.startsWith("https://"))) {
                view.loadUrl(url);
            }
            else if (url.startsWith("javascript:")) {
                view.loadUrl(url);
            } else {
                // 웹 URL이 아니면 인텐트로 해석하여 외부 앱으로 연다
                Intent urlIntent;
                try {
                    urlIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    Logger.logException(e.getLocalizedMessage(), e);
                    // Returning false lets the WebView try to load the string itself.
                    return false;
                }

                String tempUrlStr = urlIntent.getDataString();
                // An intent with no data is swallowed: true is returned and nothing is launched.
                if (tempUrlStr == null) {
                    return result;
                }

                Uri uriUrl = Uri.parse(tempUrlStr);

                // Only the intent's data carries into the new ACTION_VIEW intent, so the package,
                // component and extras of an intent: URL are dropped. A URL without "://", such as
                // tel:123, launches nothing but still returns true.
                if (url.toString().contains("://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uriUrl);
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Logger.logException(e.getLocalizedMessage(), e);
                    }
                }

            }
        }

        return result;
    }


}
