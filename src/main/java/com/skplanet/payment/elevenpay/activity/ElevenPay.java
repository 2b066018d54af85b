/*
 * Runs a payment web flow in a WebView and returns its outcome to the calling activity as a result
 * intent. onCreate runs its steps in a fixed order: setupPlugin reads the req_type, SPASS_APP_ID
 * and SERVER_TYPE extras, sets up the layout and plugin, and registers listeners and a broadcast
 * receiver. configureWebView then builds the WebView client from the plugin and request type.
 * postPaymentRequest posts the caller's token to the page for that type. The plugin reports
 * completion or cancellation through OperationResultHandler, which sets the result and finishes
 * the activity; lifecycle callbacks are forwarded to the plugin.
 */
package com.skplanet.payment.elevenpay.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.skplanet.payment.R;
import com.skplanet.payment.common.receiver.OperationReceiver;
import com.skplanet.payment.common.utils.Logger;
import com.skplanet.payment.elevenpay.ElevenPayAgent;
import com.skplanet.payment.elevenpay.ElevenPayPlugin;
import com.skplanet.payment.elevenpay.data.ServiceUrl;
import com.skplanet.payment.elevenpay.webkit.PayWebChromeClient;
import com.skplanet.payment.elevenpay.webkit.PaymentWebViewClient;
import com.skplanet.payment.elevenpay.widget.LinearLayoutThatDetectsSoftKeyboard;

public class ElevenPay extends Activity implements LinearLayoutThatDetectsSoftKeyboard.OnSoftKeyboardListener {
    private WebView webView;
    private OperationReceiver operationReceiver;
    private ElevenPayPlugin.OnOperationResultListener operationListener;
    private ElevenPayPlugin plugin;
    private PaymentWebViewClient webViewClient;

    /**
     * Copied from the req_type extra, or -1 when it is absent; it selects the page URL and the
     * token parameter name, and it is echoed back in every result intent.
     */
    private int requestType;

    /**
     * The extras are read back by the caller. code is 1 for a finished operation and 0 for a
     * failed or cancelled one.
     */
    private Intent createResultIntent(int requestType, int code, String message) {
        Intent intent = new Intent();
        intent.putExtra("req_type", requestType);
        intent.putExtra("code", code);
        intent.putExtra("msg", message);
        return intent;
    }

    /**
     * Maps each server type to the plugin mode of the same name; any other value falls back to
     * DEVELOPMENT. A missing SERVER_TYPE extra gives null, and a switch on a null enum throws
     * NullPointerException.
     */
    private ElevenPayPlugin.PluginMode toPluginMode(ElevenPayAgent.ServerType serverType) {
        ElevenPayPlugin.PluginMode mode;
        switch (serverType) {
            case DEVELOPMENT:
                mode = ElevenPayPlugin.PluginMode.DEVELOPMENT;
                break;
            case PRODUCTION:
                mode = ElevenPayPlugin.PluginMode.PRODUCTION;
                break;
            case PRODUCTION_READY:
                mode = ElevenPayPlugin.PluginMode.PRODUCTION_READY;
                break;
            default:
                mode = ElevenPayPlugin.PluginMode.DEVELOPMENT;
                break;
        }
        return mode;
    }

    // Request types are the page types of ServiceUrl.getPageUrl.
    private String getTokenParamName(int pageType) {
        String paramName;
        switch (pageType) {
            // Types 0, 2 and 3 send the token as mctAccToken, and types 1, 4 and 5 send it as
            // mctTAToken; for example, type 4 posts mctTAToken=<token>.
            case 0:
            case 2:
            case 3:
                paramName = "mctAccToken";
                break;
            case 1:
            case 4:
            case 5:
                paramName = "mctTAToken";
                break;
            default:
                throw new RuntimeException("Not found reqType.");
        }
        return paramName;
    }

    /**
     * Must run first in onCreate, because it assigns requestType, webView and plugin, which
     * configureWebView and postPaymentRequest both read.
     */
    private void setupPlugin(Intent intent) {
        requestType = intent.getIntExtra("req_type", -1);
        String spassAppId = intent.getStringExtra("SPASS_APP_ID");
        Logger.logVerbose("spassAppId : " + spassAppId);
        ElevenPayAgent.ServerType serverType = (ElevenPayAgent.ServerType) intent.getSerializableExtra("SERVER_TYPE");

        ElevenPayPlugin.PluginMode mode = toPluginMode(serverType);
        // The layout has to be inflated before findViewById can return the root layout and the
        // WebView.
        setContentView(R.layout.sp_layout_syruppay);
        LinearLayoutThatDetectsSoftKeyboard layRoot = (LinearLayoutThatDetectsSoftKeyboard)findViewById(R.id.sp_layout_syruppay);
        layRoot.setListener(this);
        webView = (WebView)findViewById(R.id.wv_main);
        plugin = ElevenPayPlugin.newInstance();
        // If init fails, the WebView is blanked and the client shows its connect error;
        // webViewClient is the one assigned later in configureWebView.
        plugin.init(mode, ElevenPay.this, layRoot, webView, spassAppId, new ElevenPayPlugin.OnInitListener() {
            @Override
            public void onResult(boolean isSuccess) {
                Logger.logDebug("isSuccess : " + isSuccess);
                if (!isSuccess) {
                    webView.loadData(null, null, null);
                    webViewClient.showError(WebViewClient.ERROR_CONNECT);
                }
            }
        });
        ElevenPayPlugin.AgentMode.setAgentMode(true);

        operationListener = new OperationResultHandler();
        plugin.setOnOperationResultListener(operationListener);

        // The permission listener is installed only on Android 6.0 and newer, which matches
        // requestPermission's TargetApi; older versions grant permissions at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            plugin.setOnRequestPermissionListener(new PermissionRequestHandler());
        }

        // Registered here and unregistered in onDestroy.
        registerOperationReceiver();
    }

    /**
     * Answers the plugin's permission queries. It returns true only for camera, SMS or phone-state
     * permissions that are already granted; otherwise it starts a system request with code 100,
     * 101 or 102, which onRequestPermissionsResult maps back. Any other permission is only logged
     * and returns false.
     */
    class PermissionRequestHandler implements ElevenPayPlugin.OnRequestPermissionListener {
        @Override
        public boolean onRequestPermission(String permission) {
            boolean result = false;
            Logger.logDebug("_in_");
            switch (permission) {
                case "android.permission.CAMERA":
                    result = requestPermission("android.permission.CAMERA", 100);
                    break;
                case "android.permission.RECEIVE_SMS":
                    result = requestPermission("android.permission.RECEIVE_SMS", 101);
                    break;
                case "android.permission.READ_PHONE_STATE":
                    result = requestPermission("android.permission.READ_PHONE_STATE", 102);
                    break;
                default:
                    Logger.logWarning("Undefine permission.");
                    break;
            }
            Logger.logDebug("result : " + result);
            return result;
        }
    }

    /**
     * Finishes the activity on any of the four completed operations or on cancel; other operation
     * types are ignored and the activity stays open. A completed operation returns
     * RESULT_FIRST_USER with code 1 or 0 taken from isSuccess. Cancel returns RESULT_CANCELED with
     * code 0 and the message cancel, ignoring the flag and message passed in.
     */
    class OperationResultHandler implements ElevenPayPlugin.OnOperationResultListener {
        @Override
        public void onResult(ElevenPayPlugin.Operation type, boolean isSuccess, String message) {
            switch (type) {
                case SIGNUP:
                case SIGNIN:
                case SUBSCRIPTION_AUTH:
                case PAYMENT_AUTH:
                    Intent resultIntent = createResultIntent(requestType, isSuccess ? 1 : 0, message);
                    setResult(Activity.RESULT_FIRST_USER, resultIntent);
                    ElevenPay.this.finish();
                    break;
                case CANCEL:
                    resultIntent = createResultIntent(requestType, 0, "cancel");
                    setResult(Activity.RESULT_CANCELED, resultIntent);
                    ElevenPay.this.finish();
                    break;
            }
        }
    }

    /**
     * Returns true only when the permission is already held; a new request returns false at once,
     * and the user's answer arrives later in onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestPermission(String androidPermissionName, int requestCode) {
        boolean isGranted = false;
        if (checkSelfPermission(androidPermissionName) != PackageManager.PERMISSION_GRANTED) {
            // The rationale result is not used; the permission is requested either way.
            ActivityCompat.shouldShowRequestPermissionRationale(this, androidPermissionName);
            ActivityCompat.requestPermissions(this,
                    new String[]{androidPermissionName},
                    requestCode);
        } else {
            isGranted = true;
        }
        return isGranted;
    }

    /**
     * Posts the caller's token as a form body to the page for requestType; for example, type 3
     * posts mctAccToken=<token> to the base URL plus /pages/index?type=login. It throws
     * RuntimeException for a type outside 0 to 5 and NullPointerException for a null or empty
     * token extra.
     */
    private void postPaymentRequest(Intent intent) {
        Logger.logDebug("_in_");
        String url = null;
        String postData = null;

        int reqType = requestType;
        if (reqType == 0 ||
                reqType == 3 ||
                reqType == 1 ||
                reqType == 4 ||
                reqType == 5 ||
                reqType == 2) {

        } else {
            throw new RuntimeException("Not found reqType.");
        }

        String token = intent.getStringExtra("token");
        if (TextUtils.isEmpty(token)) {
            throw new NullPointerException("Token is empty.");
        } else {
            url = ServiceUrl.getPageUrl(reqType);
            postData = getTokenParamName(reqType) + "=" + token;
        }

        Logger.logDebug("url : " + url);
        Logger.logDebug("postData : " + postData);
        webView.postUrl(url, postData.getBytes());
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void configureWebView() {
        Logger.logDebug("_in_");
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT >= 14) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // Together with clearCache(true) below, this stops pages from being served from the cache,
        // so each load goes to the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Web database files go into the app's private databases directory.
        settings.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).getPath());
        // The user agent becomes the default agent string, a space, and then the plugin's agent
        // string.
        settings.setUserAgentString(settings.getUserAgentString() + " " + ElevenPayPlugin.getUserAgent(this));
        webView.setVerticalScrollbarOverlay(true);
        webView.setScrollbarFadingEnabled(true);

        webViewClient = new PaymentWebViewClient(this, webView, plugin, requestType);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new PayWebChromeClient(this));
        webView.clearCache(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of this WebView's content is turned off on KitKat and newer.
            WebView.setWebContentsDebuggingEnabled(false);
        }

        if (Build.VERSION.SDK_INT >= 21) {
            // HTTP subresources on HTTPS pages are blocked, and third-party cookies are accepted,
            // on API 21 and newer.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
    }

    /**
     * Listens for the SyrupPayOperation.intent.MAIN broadcast. Operation 100 is passed to
     * operationListener as CANCEL, which finishes the activity with RESULT_CANCELED; other codes
     * are ignored.
     */
    protected void registerOperationReceiver() {
        operationReceiver = new OperationReceiver();
        IntentFilter intentFilter = new IntentFilter("SyrupPayOperation.intent.MAIN");
        registerReceiver(operationReceiver, intentFilter);
        operationReceiver.setListener(new OperationReceiver.OperationListener() {
            @Override
            public void onOperation(int operation) {
                switch (operation) {
                    case 100:
                        // result is 0, so the flag passed is true, but the CANCEL branch of
                        // OperationResultHandler does not read it.
                        int result = Integer.valueOf("0").intValue();
                        if (operationListener != null) {
                            operationListener.onResult(ElevenPayPlugin.Operation.CANCEL, result == 0, null);
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onKeyboardVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            plugin.closeSecurityKeypad();
        }
    }

    protected void unregisterOperationReceiver() {
        // Guards against setupPlugin having thrown before the receiver was registered.
        if (operationReceiver == null) {
            return;
        }
        unregisterReceiver(operationReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the plugin after the default handling.
        plugin.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // On the listed payment hosts, back goes to the plugin first, and the activity closes only
        // if the plugin returns false. Elsewhere, back walks the WebView history and closes the
        // activity once no history is left. A null URL is parsed as empty, which gives a null
        // host, so it takes the history branch.
        String currentUrl = webView.getUrl();
        Uri uri = Uri.parse(currentUrl == null ? "" : currentUrl);
        String host = uri.getHost();
        if (host != null && (host.contains("paysite.example") || host.contains("paysiteapp.example") || host.contains("shopmall.example"))) {
            if (!plugin.onBackPressed()) {
                super.onBackPressed();
            }
        } else if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE blocks screenshots and keeps the window off non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        setupPlugin(getIntent());
        configureWebView();
        postPaymentRequest(getIntent());
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("_in_");
        plugin.onDestroy();
        unregisterOperationReceiver();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Logger.logDebug("_in_");
        plugin.onPause();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        String message = null;
        switch (requestCode) {
            case 100: {
                message = "카메라 사용권한에 동의해주셔야 이용이 가능합니다.";
                break;
            }
            case 101: {
                message = "SMS 받기 사용권한에 동의해주셔야 이용이 가능합니다.";
                break;
            }
            case 102: {
                message = "휴대폰 번호 읽기권한에 동의해주셔야 이용이 가능합니다.";
                break;
            }
        }

        if (grantResults.length > 0
                && grantResults[0] != PackageManager.PERMISSION_GRANTED
                && !TextUtils.isEmpty(message)) {
            Logger.logVerbose(message);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        plugin.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The WebView's history and state are restored from the same bundle that
        // onSaveInstanceState filled.
        webView.restoreState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        plugin.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }
}
