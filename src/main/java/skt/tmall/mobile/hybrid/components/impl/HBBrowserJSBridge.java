/*
 * JavaScript bridge that runs a card-authentication page inside an overlay WebView and returns its
 * result to the page that asked for it. The static fields hold the overlay root, the POST target
 * and the parent WebView, and they are shared by every bridge instance. iframeFormBody builds a
 * new WebView, re-encodes the submitted form from utf-8 to euc-kr, POSTs it to url and shows it in
 * layer_card_auth_container. The page loaded there reports back through setValueEnc or
 * ksvan_recv_global_v3d, which hide the layer, clear the container and call a JavaScript function
 * of the same name on parentWebiew. The statics must therefore be set before these calls, and
 * resetIframe clears them. The inner clients hand intent: and market: links to other apps and show
 * JavaScript alert and confirm prompts as dialogs on Intro.instance.
 */
package skt.tmall.mobile.hybrid.components.impl;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.renvadex.easylogin.EasyLoginWebClient;
import com.skplanet.renvadex.global.R;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.tracker.GATracker;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

import skt.tmall.mobile.browser.WebViewSettingManager;
import skt.tmall.mobile.hybrid.service.PaymentService;
import skt.tmall.mobile.hybrid.util.HBProcessUtil;
import skt.tmall.mobile.network.UserAgentManager;
import skt.tmall.mobile.util.AlertUtil;
import skt.tmall.mobile.util.Trace;

/**
 * 브라우저 브릿지 컴포넌트
 */
public class HBBrowserJSBridge {
    /**
     * 브라우저 컴포넌트
     */
    public class BrowserIframeWebViewClient extends EasyLoginWebClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        /**
         * intent: links go to startIntentScheme and market: links are opened with ACTION_VIEW.
         * Returning true keeps the WebView from loading them. Other URLs, and any URL whose
         * handling throws (the exception is logged), return false so the WebView loads them
         * itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                if (url.startsWith("intent:")) {
                    return startIntentScheme(url);
                } else if (url.startsWith("market://")) {
                    Intro.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
            } catch (Exception e) {
                Trace.e(e);
            }
            return false;
        }

        /**
         * 앱실행 처리
         */
        private boolean startIntentScheme(String url) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, 0);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= 15) {
                    intent.setSelector(null);
                }

                List<ResolveInfo> resolveInfos = Intro.instance.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if(resolveInfos != null && !resolveInfos.isEmpty()) {
                    startActivityWithService(intent);
                    return true;
                } else {
                    if(intent != null && url.startsWith("intent:")) {
                        String appPackage = intent.getPackage();
                        try {
                            startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                            return true;
                        } catch (ActivityNotFoundException e) {
                            Trace.e(e);
                            startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
                            return true;
                        }
                    } else {
                        // 그외
                        return true;
                    }
                }
            } catch (URISyntaxException e) {
                Trace.e(e);
                return false;
            } catch (ActivityNotFoundException e) {
                Trace.e(e);
                if(intent != null && url.startsWith("intent://")) {
                    String appPackage = intent.getPackage();
                    try {
                        startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage)));
                    } catch (ActivityNotFoundException e2) {
                        Trace.e(e2);
                        startActivityWithService(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackage)));
                    }
                }
                return false;
            }
        }

        /**
         * PaymentService 를 띄운 뒤 액티비티 실행
         */
        public void startActivityWithService(Intent intent) {
            // Starts PaymentService first, then launches the target activity from Intro.instance.
            HBProcessUtil.startSerivce(Intro.instance, PaymentService.class);
            Intro.instance.startActivity(intent);
        }
    }

    /**
     * Console messages are reported as handled and dropped. Alerts and confirms are drawn by
     * AlertUtil on Intro.instance; returning true tells the WebView the page waits for the
     * JsResult to be confirmed or cancelled.
     */
    private class BrowserIframeWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            return true;
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertUtil dialog = new AlertUtil(view.getContext(), message);
            // Cancelling the dialog with back or an outside touch still resolves the JsResult, so
            // the page script is not left waiting.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        result.cancel();
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
            dialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            dialog.setCancelable(true);
            dialog.show(Intro.instance);
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            AlertUtil dialog = new AlertUtil(view.getContext(), message);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    try {
                        result.cancel();
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
            dialog.setPositiveButton(R.string.common_dialog_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            // The negative button cancels, so the page's confirm() returns false; the positive
            // button makes it return true.
            dialog.setNegativeButton(R.string.common_dialog_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    result.cancel();
                }
            });
            dialog.setCancelable(true);
            dialog.show(Intro.instance);
            return true;
        }
    }

    /**
     * 브라우저 컴포넌트 전역변수
     */
    public static String requestId = null;
    /**
     * Root view that must contain layer_card_auth and layer_card_auth_container; read by
     * iframeFormBody and the result callbacks.
     */
    public static ViewGroup viewGroup = null;
    /**
     * Target of the iframe's form POST.
     */
    public static String url = null;
    /**
     * WebView that receives the result callbacks as javascript: URLs.
     */
    public static WebView parentWebiew = null;

    /**
     * 브릿지 리셋
     */
    public static void resetIframe() {
        // After this call, iframeFormBody and the result callbacks throw inside their try blocks
        // and are only logged until the fields are set again.
        requestId = null;
        viewGroup = null;
        url = null;
        parentWebiew = null;
    }

    /**
     * 작은따옴표 문자열 리터럴 안에 넣을 수 있도록 값을 이스케이프 (null 은 그대로)
     */
    private static String escapeScript(String value) {
        // Backslashes are doubled first, so the backslashes added by the later replacements are
        // not doubled again. For example, a'b\c%d becomes a\'b\\c\x25d, and the JavaScript literal
        // turns \x25 back into %. A null stays null, and string concatenation writes it into the
        // script as the text 'null'.
        if (value == null) {
            return null;
        }
        return value.replace("\\", "\\\\").replace("%", "\\x25").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * ENC 값 리턴
     */
    @JavascriptInterface
    public void setValueEnc(final String res_cd, final String res_msg, final String cavv, final String xid,
                            final String eci, final String card_no, final String enc_card_no, final String oneMore) {
        // Same as the seven-argument version, but forwards oneMore as an eighth argument.
        try {
            // Bridge calls do not arrive on the UI thread, so the view work is posted there.
            // Failures inside the runnable are logged and the parent gets no callback.
            Intro.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewGroup.findViewById(R.id.layer_card_auth).setVisibility(View.GONE);
                        ((ViewGroup)viewGroup.findViewById(R.id.layer_card_auth_container)).removeAllViews();
                        // Each value is escaped and wrapped in single quotes, e.g. res_cd 0000
                        // produces setValueEnc('0000', …).
                        parentWebiew.loadUrl("javascript:setValueEnc('" + escapeScript(res_cd) + "','" + escapeScript(res_msg)
                                + "','" + escapeScript(cavv) + "','" + escapeScript(xid) + "','" + escapeScript(eci) + "','" + escapeScript(card_no) + "','" + escapeScript(enc_card_no) + "','" + escapeScript(oneMore) + "')");
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    @JavascriptInterface
    public void setValueEnc(final String res_cd, final String res_msg, final String cavv, final String xid,
                               final String eci, final String card_no, final String enc_card_no) {
        try {
            Intro.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Hiding the layer and removing all views drops the iframe WebView before
                        // the result is handed to the parent page.
                        viewGroup.findViewById(R.id.layer_card_auth).setVisibility(View.GONE);
                        ((ViewGroup)viewGroup.findViewById(R.id.layer_card_auth_container)).removeAllViews();
                        parentWebiew.loadUrl("javascript:setValueEnc('" + escapeScript(res_cd) + "','" + escapeScript(res_msg)
                                + "','" + escapeScript(cavv) + "','" + escapeScript(xid) + "','" + escapeScript(eci) + "','" + escapeScript(card_no) + "','" + escapeScript(enc_card_no) + "')");
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    /**
     * 카드인증 결과 처리
     */
    @JavascriptInterface
    public void ksvan_recv_global_v3d(final String enckey, final String encdata, final String errorCode) {
        // Same closing steps as setValueEnc, then forwards the three values to
        // ksvan_recv_global_v3d on the parent page.
        try {
            Intro.instance.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        viewGroup.findViewById(R.id.layer_card_auth).setVisibility(View.GONE);
                        ((ViewGroup)viewGroup.findViewById(R.id.layer_card_auth_container)).removeAllViews();
                        parentWebiew.loadUrl("javascript:ksvan_recv_global_v3d('" + escapeScript(enckey) + "','" + escapeScript(encdata) + "','" + escapeScript(errorCode) + "')");
                    } catch (Exception e) {
                        Trace.e(e);
                    }
                }
            });
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    /**
     * PG사 플러그인 화면을 iframe 으로 띄움
     */
    @JavascriptInterface
    public void iframeFormBody(final String formBody) {
        // Posted to the UI thread because it creates and attaches views; any failure is logged and
        // nothing is shown.
        Intro.instance.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    // A new WebView is built on every call. Because the container is cleared
                    // before it is added, it replaces any earlier iframe.
                    final WebView iframe = new WebView(Intro.instance);
                    iframe.setWebViewClient(new BrowserIframeWebViewClient());
                    iframe.setWebChromeClient(new BrowserIframeWebChromeClient());

                    WebSettings settings = iframe.getSettings();
                    UserAgentManager.getInstance().setUserAgentForApp(iframe, false);
                    settings.setJavaScriptEnabled(true);
                    settings.setNeedInitialFocus(false);
                    settings.setGeolocationEnabled(true);
                    // EUC-KR matches the encoding the form values are converted to below.
                    settings.setDefaultTextEncodingName("EUC-KR");
                    settings.setPluginState(WebSettings.PluginState.ON);
                    settings.setSupportMultipleWindows(false);
                    settings.setJavaScriptCanOpenWindowsAutomatically(false);
                    settings.setLoadsImagesAutomatically(true);
                    settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                    settings.setSupportZoom(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setAllowFileAccess(true);
                    settings.setDomStorageEnabled(true);
                    settings.setDatabaseEnabled(true);
                    settings.setSaveFormData(false);
                    settings.setSavePassword(false);

                    // Database path built from the app's package name under /data/data.
                    settings.setDatabasePath("/data/data/" + iframe.getContext().getPackageName() + "/database");
                    iframe.setHorizontalScrollBarEnabled(true);
                    iframe.setVerticalScrollBarEnabled(true);
                    iframe.setHorizontalScrollbarOverlay(true);
                    iframe.setVerticalScrollbarOverlay(true);

                    WebViewSettingManager.getInstance().removeZoomControls(iframe);
                    settings.setAppCacheEnabled(false);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // setTextZoom is used only above API 14; a value of 100 keeps page text at its
                    // normal size.
                    if(Build.VERSION.SDK_INT > 14) {
                        settings.setTextZoom(100);
                    }
                    try {
                        // Third-party cookies and mixed-content compatibility are set only on API
                        // 21 and above. An exception here is logged and setup continues.
                        if (Build.VERSION.SDK_INT >= 21) {
                            CookieManager.getInstance().setAcceptThirdPartyCookies(iframe, true);
                            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                        }
                    } catch(Exception e) {
                        Trace.e(e);
                    }

                    // Registers a new bridge as "hybrid" so the page in the iframe can call the
                    // result callbacks. Because the fields are static, it sees the same
                    // parentWebiew and viewGroup.
                    iframe.addJavascriptInterface(new HBBrowserJSBridge(), "hybrid");

                    // utf-8 로 인코딩된 폼 값을 euc-kr 로 다시 인코딩
                    String s[] = formBody.split("&");
                    // Each pair's value is decoded as utf-8 and re-encoded as euc-kr; keys are
                    // copied unchanged. For example, "amt=1000&k=a%2Bb&flag" becomes
                    // "amt=1000&k=a%2Bb&" and keeps the trailing &.
                    String form = "";
                    for(int i=0 ; i<s.length ; i++) {
                        // The -1 limit keeps an empty value, so "a=" stays as "a=&". A part with
                        // no '=' or more than one '=' is dropped.
                        String t[] = s[i].split("=", -1);
                        if(t.length == 2) {
                            form += t[0] + "=" + URLEncoder.encode(URLDecoder.decode(t[1], "utf-8"), "euc-kr") + "&";
                        }
                    }

                    // After URLEncoder the form is plain ASCII, so its utf-8 bytes equal its
                    // characters. The layer is shown only after the POST has started, and the
                    // iframe fills the container at index 0.
                    iframe.postUrl(url, form.getBytes("utf-8"));
                    viewGroup.findViewById(R.id.layer_card_auth).setVisibility(View.VISIBLE);
                    ((ViewGroup)viewGroup.findViewById(R.id.layer_card_auth_container)).removeAllViews();
                    ((ViewGroup)viewGroup.findViewById(R.id.layer_card_auth_container)).addView(iframe, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    // Resize mode lets the window shrink for the keyboard while the card form is
                    // in use.
                    Intro.instance.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                } catch (Exception e) {
                    Trace.e(e);
                }
            }
        });
    }

    @JavascriptInterface
    public void gtmSendEvent(String jsonString) {
        try {
            // The JSON arrives URL-encoded and is decoded before parsing. A decode or parse
            // failure is logged and nothing is sent.
            JSONObject json = new JSONObject(URLDecoder.decode(jsonString, "utf-8"));
            GATracker.sendParseJson(json);
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    @JavascriptInterface
    public void gtmCommerce(String jsonString) {
        try {
            // Same decoding and error handling as gtmSendEvent, but the object is sent as a
            // commerce event.
            JSONObject json = new JSONObject(URLDecoder.decode(jsonString, "utf-8"));
            GATracker.sendParseJsonCommerce(json);
        } catch(Exception e) {
            Trace.e(e);
        }
    }

    @JavascriptInterface
    public void gtmScreenView(String nm) {
        try {
            // The screen name is passed as is; any exception from the tracker is logged.
            GATracker.sendScreenView(nm);
        } catch(Exception e) {
            Trace.e(e);
        }
    }

}
