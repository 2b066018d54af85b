/*
 * Connects a host Activity and its WebView to a web payment page and answers the page's requests
 * from native code. init stores the activity and view, creates the JsBridgeImpl, optionally starts
 * paymentManager, sets the SettingStore level, and then either reports success at once or adds a
 * keypad view and fetches a public key before calling the OnInitListener. The host must forward
 * its lifecycle callbacks, onActivityResult, onBackPressed and shouldOverrideUrlLoading; URLs with
 * the custom scheme go to the bridge, whose replies reach the page through runJavaScript on the UI
 * thread. The paused flag, both receiver fields and the two listener fields are shared between the
 * bridge callbacks, the retry loops and the lifecycle methods.
 */
package com.skplanet.payment.elevenpay;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.skplanet.payment.R;
import com.skplanet.payment.common.data.ModuleChecker;
import com.skplanet.payment.common.data.SessionData;
import com.skplanet.payment.common.manager.CardScanLauncher;
import com.skplanet.payment.common.manager.FidoManager;
import com.skplanet.payment.common.manager.NFilterManager;
import com.skplanet.payment.common.network.ApiClient;
import com.skplanet.payment.common.network.HttpErrorChecker;
import com.skplanet.payment.common.receiver.SmsAuthReceiver;
import com.skplanet.payment.common.receiver.SmsReceiver;
import com.skplanet.payment.common.utils.Logger;
import com.skplanet.payment.common.utils.PhoneNumberHelper;
import com.skplanet.payment.elevenpay.data.CardInfo2;
import com.skplanet.payment.elevenpay.data.CardRecognizeInfo;
import com.skplanet.payment.elevenpay.data.ServiceUrl;
import com.skplanet.payment.elevenpay.setting.SettingStore;
import com.skplanet.payment.elevenpay.webkit.JsBridge;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the SmsAuthListener handed to SmsAuthReceiver in registerSmsReceiver. Instances
 * come only from newInstance, because the constructor is private.
 */
public class ElevenPayPlugin implements SmsAuthReceiver.SmsAuthListener {

    /**
     * A process-wide static flag, not per instance. newInstance resets it to false, so agent mode
     * must be switched on after newInstance. It selects the mode string in prepareMetadata and
     * getUserAgent, and lets onBackPressed hand back presses to the page.
     */
    public static class AgentMode {
        private static boolean agentMode = false;

        public static void setAgentMode(boolean value) {
            agentMode = value;
        }

        public static boolean isAgentMode() {
            return agentMode;
        }
    }

    /**
     * Clears any agent mode left by an earlier instance before creating the new one.
     */
    public static ElevenPayPlugin newInstance() {
        AgentMode.setAgentMode(false);
        return new ElevenPayPlugin();
    }

    /**
     * applyPluginMode turns these into SettingStore levels by name, not by ordinal: DEVELOPMENT 1,
     * PRODUCTION_READY 3, PRODUCTION 2, and null 0.
     */
    public enum PluginMode {
        DEVELOPMENT         // 개발서버 Mode
        , PRODUCTION_READY  // 상용-개발서버 Mode
        , PRODUCTION        // 상용서버 Mode
    }

    /**
     * CANCEL is reported only by onExit, always with success true and a null message.
     */
    public enum Operation {
        SIGNUP
        , SIGNIN
        , PAYMENT_AUTH
        , SUBSCRIPTION_AUTH
        , CANCEL
    }


    /**
     * setupKeypad calls this with true straight away on the calling thread when no keypad is set
     * up. Otherwise requestPublicKey calls it on the UI thread when the key request ends.
     */
    public interface OnInitListener {
        void onResult(boolean success);
    }

    public interface OnOperationResultListener {
        void onResult(Operation operation, boolean success, String message);
    }

    /**
     * startCardRecognizer and readLineNumber treat true as granted and carry on, and treat false
     * as a reason to retry later. registerSmsReceiver ignores the answer.
     */
    public interface OnRequestPermissionListener {

        boolean onRequestPermission(String permission);
    }

    /**
     * An inner class, so every override reads the plugin's current listener, activity and webView
     * fields at call time. shouldOverrideUrlLoading passes custom-scheme URLs to its callMethod.
     */
    public class JsBridgeImpl extends JsBridge {

        @Override
        public void onExit() {
            Logger.logDebug("_in_");
            // A result that arrives while no listener is set is dropped; it is not queued.
            if (operationResultListener != null) {
                operationResultListener.onResult(Operation.CANCEL, true, null);
            }
        }

        @Override
        public void onPaymentAuthResult(Boolean isSuccess, String response) {
            Logger.logDebug("_in_");
            Logger.logDebug("isSuccess : " + isSuccess);
            Logger.logDebug("response : " + response);
            if (operationResultListener != null) {
                // isSuccess is unboxed into the listener's boolean parameter, so a null value
                // would throw a NullPointerException here.
                operationResultListener.onResult(Operation.PAYMENT_AUTH, isSuccess, response);
            }
        }

        @Override
        public void onSignInResult(Boolean isSuccess, String response) {
            Logger.logDebug("_in_");
            Logger.logDebug("isSuccess : " + isSuccess);
            Logger.logDebug("response : " + response);
            if (operationResultListener != null) {
                operationResultListener.onResult(Operation.SIGNIN, isSuccess, response);
            }
        }

        @Override
        public void onSignUpResult(Boolean isSuccess, String response) {
            Logger.logDebug("_in_");
            Logger.logDebug("isSuccess : " + isSuccess);
            Logger.logDebug("response : " + response);
            if (operationResultListener != null) {
                operationResultListener.onResult(Operation.SIGNUP, isSuccess, response);
            }
        }

        @Override
        public void onSubscriptionAuthResult(Boolean isSuccess, String response) {
            Logger.logDebug("_in_");
            Logger.logDebug("isSuccess : " + isSuccess);
            Logger.logDebug("response : " + response);
            if (operationResultListener != null) {
                operationResultListener.onResult(Operation.SUBSCRIPTION_AUTH, isSuccess, response);
            }
        }

        @Override
        public void prepareMetadata() {
            // Tells the page whether card scanning is present, which mode string applies, and the
            // SDK version. The "1.2.5" literal is repeated in getUserAgent, so the two must be
            // changed together.
            CardRecognizeInfo info = new CardRecognizeInfo(ModuleChecker.isCardRecognizedAvailable(), AgentMode.isAgentMode() ? "agent-mode" : "plugin-mode", "1.2.5");
            String jsoncardRecognizeInfo = new Gson().toJson(info);
            runJavaScript("javascript:SyrupPay.Native.onPrepareMetadata('" + jsoncardRecognizeInfo + "')");
        }

        @Override
        public void requestCardRecognize() {
            Logger.logDebug("_in_");
            // Tries to launch the scanner on the UI thread. If the module is missing or the
            // permission listener declines, retryCardRecognizer checks again after 100 ms and, if
            // the camera is still unavailable, sends status 4.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!startCardRecognizer()) {
                        retryCardRecognizer();
                    }
                }
            });
        }

        @Override
        public void requestLineNumber() {
            Logger.logDebug("_in_");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String lineNum = readLineNumber();
                    // An empty number on M or later may only mean that the permission prompt is
                    // still open, so it is read again after 500 ms. Below M, an empty result is
                    // sent to the page as it is.
                    if (TextUtils.isEmpty(lineNum) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        retryLineNumber();
                    } else {
                        runJavaScript("javascript:SyrupPay.Native.onLineNumber('" + lineNum + "')");
                    }
                }
            });
        }

        @Override
        public void requestOSS() {
            // Builds an HTML block from the license text resource, adding the card-scanner text
            // only when that module is present.
            String result = "<div class='cmm-box read-txt' id='detail'>" + activity.getResources().getString(R.string.syruppay_oss).replace("'", "'");
            if (ModuleChecker.isCardRecognizedAvailable()) {
                result += "<br><br>" + (activity.getResources().getString(R.string.cardrecognized_oss));
            }
            result += "</div>";

            byte[] sampleBytes = result.getBytes();
            // NO_WRAP keeps the output on one line and NO_PADDING drops the trailing '='
            // characters. For example, 4 bytes encode to 6 characters instead of 8, so the value
            // fits in the double-quoted JS string below.
            String sampleBase64 = Base64.encodeToString(sampleBytes, Base64.DEFAULT | Base64.NO_PADDING | Base64.NO_WRAP);
            runJavaScript("javascript:SyrupPay.Native.onOSS(\"" + sampleBase64 + "\")");
        }

        @Override
        public void requestSmsReceiver(Boolean isEnable) {
            Logger.logDebug("isEnable : " + isEnable);
            // true registers both receivers, and any repeat does nothing. false unregisters both.
            if (isEnable) {
                registerSmsReceiver();
            } else {
                unregisterReceivers();
            }
        }

        @Override
        public void showToast(final String message) {
            // A Toast must be created on the UI thread, while bridge calls can arrive on another
            // thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * The keypad path needs both the module and a non-null container. The inflated numeric key
     * layout gets the id nf_num_view and is appended at full width. In that case the init result
     * comes from requestPublicKey rather than from here.
     */
    private void setupKeypad(final Activity activity, ViewGroup viewGroup, final OnInitListener listener) {
        if (ModuleChecker.isNFilterAvailable() && viewGroup != null) {
            Logger.logDebug("Support NFilter");
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup numView = (ViewGroup) inflater.inflate(R.layout.nfilter_num_key_view_syrup_pay, null);
            numView.setId(R.id.nf_num_view);

            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            viewGroup.addView(numView, linearLayoutParams);

            nFilterManager = NFilterManager.getInstance(activity);
            requestPublicKey(listener);
        } else {
            if (listener != null) {
                listener.onResult(true);
            }
        }
    }

    /**
     * Fetches the public key and starts nFilterManager with it and the WebView. Every outcome
     * calls the listener on the UI thread. The first onResult overload always reports false; the
     * second reports false on an error status or on bad JSON.
     */
    private void requestPublicKey(final OnInitListener listener) {
        ApiClient apiClient = ApiClient.getInstance();
        ApiClient.ResultCallback callback = new ApiClient.ResultCallback() {

            @Override
            public void onResult(int statusCode, String data, Object failData) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(false);
                        }
                    }
                });
            }

            @Override
            public void onResult(int statusCode, Object body, Object successData) {
                // The cast matches the String.class passed to request below.
                String data = (String) body;
                if (HttpErrorChecker.isErrorStatus(statusCode)) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onResult(false);
                            }
                        }
                    });
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // getString throws a JSONException when "publicKey" is missing, and the
                        // catch below then reports false.
                        String nfilterPublicKey = jsonObject.getString("publicKey");
                        // The key is stored in SessionData before nFilterManager.start uses it.
                        SessionData.setNFilterKey(nfilterPublicKey);

                        nFilterManager.start(nfilterPublicKey, webView);

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onResult(true);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onResult(false);
                                }
                            }
                        });

                        Logger.logException(e.getLocalizedMessage(), e);
                    }
                }
            }
        };

        // init calls applyPluginMode before setupKeypad, so the SettingStore level has already
        // been set when this URL is built.
        apiClient.request(ServiceUrl.getBaseUrl() + "/users/my/keys/public", null, String.class, callback, null);
    }

    private void applyPluginMode(PluginMode mode) {
        if (mode != null) {
            switch (mode) {
                case DEVELOPMENT:
                    SettingStore.setLevel(1);
                    break;
                case PRODUCTION_READY:
                    SettingStore.setLevel(3);
                    break;
                case PRODUCTION:
                    SettingStore.setLevel(2);
                    break;
            }
        } else {
            // A null mode is not rejected; it maps to level 0.
            SettingStore.setLevel(0);
        }
    }

    /**
     * Set only by init. While it is null, runJavaScript does nothing, but the receiver, retry and
     * card-recognizer methods would dereference it.
     */
    private Activity activity;
    private WebView webView;
    private FidoManager paymentManager;
    private JsBridgeImpl jsBridge;
    private NFilterManager nFilterManager;
    private OnOperationResultListener operationResultListener;
    /**
     * Set by onPause and cleared by onResume. Both retry loops repost themselves while it is true,
     * so they wait for the activity to come back.
     */
    private boolean paused;
    /**
     * When null, startCardRecognizer and readLineNumber assume the permission is granted.
     */
    private OnRequestPermissionListener permissionListener;
    /**
     * Each receiver field is non-null only while that receiver is registered. This lets
     * registerSmsReceiver skip duplicates and lets unregisterReceivers skip ones already removed.
     */
    private SmsReceiver systemReceiver = null;
    private SmsAuthReceiver smsAuthReceiver;

    private ElevenPayPlugin() {
    }

    /**
     * Returns true only when the nFilterManager view was visible and has now been closed.
     * onBackPressed uses that result to consume the key press.
     */
    public boolean closeSecurityKeypad() {
        boolean isClosed = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return isClosed;
        }

        if (nFilterManager != null && nFilterManager.isViewVisible()) {
            nFilterManager.close();
            isClosed = true;
        }
        return isClosed;
    }

    /**
     * The activity, webView and jsBridge are stored first because every later callback and bridge
     * method reads them. Below GINGERBREAD nothing is set, so later calls find null fields.
     */
    public void init(PluginMode mode, final Activity activity, ViewGroup viewGroup, WebView webView, String userAgent, final OnInitListener onInitListener) {
        Logger.logDebug("SUPPORT_11ST : true");
        Logger.logDebug("DEBUG_MODE : false");

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        this.activity = activity;
        this.webView = webView;
        this.jsBridge = new JsBridgeImpl();
        // The FIDO flag depends only on whether userAgent is non-empty. The three-argument init
        // passes null, so that path never creates paymentManager.
        ModuleChecker.setFidoEnabled(!TextUtils.isEmpty(userAgent));

        if (ModuleChecker.isFidoAvailable()) {
            paymentManager = FidoManager.getInstance();
            paymentManager.init(activity, webView, userAgent, mode);
        }

        applyPluginMode(mode);
        setupKeypad(this.activity, viewGroup, onInitListener);
    }

    /**
     * Passes no container, user agent or listener. As a result there is no keypad setup, no
     * paymentManager and no init callback.
     */
    public void init(PluginMode mode, final Activity activity, final WebView webView) {
        init(mode, activity, null, webView, null, null);
    }

    /**
     * Returns true when the result was consumed. Results with request codes other than the
     * scanner's go to paymentManager, if there is one.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.logVerbose("_func_");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return false;
        }

        // 9090: request code of the card scanner
        if (requestCode == 9090) {
            return handleCardRecognizeResult(resultCode, data);
        } else if (ModuleChecker.isFidoAvailable() && paymentManager != null) {
            return paymentManager.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Always returns true except when parsing fails. digits needs at least four entries and
     * validNum at least two. The joined number is re-split into 4, 4, 4 and the remainder: the
     * groups "1111", "222222" and "33333" become "1111", "2222", "2233" and "333".
     */
    private boolean handleCardRecognizeResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            try {
                JSONObject jsonObject = new JSONObject(data.getExtras().getString("cardinfojson"));
                JSONArray digitsArray = jsonObject.getJSONArray("digits");
                String[] digits = new String[digitsArray.length()];
                for (int index = 0; index < digitsArray.length(); index++) {
                    digits[index] = digitsArray.getString(index);
                }

                JSONArray validDateArray = jsonObject.getJSONArray("validNum");
                String[] validDate = new String[validDateArray.length()];
                for (int index = 0; index < validDateArray.length(); index++) {
                    validDate[index] = validDateArray.getString(index);
                }

                String cardNumber = digits[0] + digits[1] + digits[2] + digits[3];
                String card1 = cardNumber.substring(0, 4);
                String card2 = cardNumber.substring(4, 8);
                String card3 = cardNumber.substring(8, 12);
                // For a 16-digit number the last group is also 4 characters. A joined number
                // shorter than 12 characters would throw here.
                String card4 = cardNumber.substring(12, cardNumber.length());
                String month = validDate[0];
                String year = validDate[1];

                // The trailing 0 is the status sent with a successful scan. The failure branch
                // below uses other codes.
                CardInfo2 cardInfo = new CardInfo2(card1, card2, card3, card4, month, year, 0);
                String jsoncardinfo = new Gson().toJson(cardInfo);

                runJavaScript("javascript:SyrupPay.Native.onCardRecognize('" + jsoncardinfo + "')");
            } catch (JSONException e) {
                Logger.logException(e.getLocalizedMessage(), e);
                return false;
            }
        } else {
            // The status defaults to 3. A cancel reason of 1, 2 or -1 is kept as it is, and a
            // missing extra reads as -1. Any other reason, 7 for example, stays 3. The card fields
            // are all null.
            int statusCode = 3;
            long cancelReason = data.getLongExtra("cancelreason", -1);
            switch ((int) cancelReason) {
                case 1:
                    statusCode = 1;
                    break;
                case 2:
                    statusCode = 2;
                    break;
                case -1:
                    statusCode = -1;
                    break;
            }

            Logger.logVerbose("CardRecognizer statusCode : " + statusCode);
            CardInfo2 cardInfo = new CardInfo2(null, null, null, null, null, null, statusCode);
            String jsoncardinfo = new Gson().toJson(cardInfo);

            runJavaScript("javascript:SyrupPay.Native.onCardRecognize('" + jsoncardinfo + "')");
        }
        return true;
    }

    /**
     * Checks in order: an open keypad is closed first, and only in agent mode does the page get
     * the back press. The try/catch in the script keeps a page without the handler from raising an
     * error. false leaves the back press to the host.
     */
    public boolean onBackPressed() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return false;
        }

        if (closeSecurityKeypad()) {
            return true;
        } else if (AgentMode.isAgentMode()) {
            runJavaScript("javascript:try{ SyrupPay.Native.onBackPressed() }catch(e){}");
            return true;
        }
        return false;
    }

    /**
     * Unregisters any receivers that are still registered, and resets the NFilterManager singleton
     * when the module is present.
     */
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        unregisterReceivers();
        if (ModuleChecker.isNFilterAvailable()) {
            NFilterManager.reset();
        }
    }

    /**
     * Setting paused here makes pending retry loops wait. The keypad is closed before the page is
     * told about the pause.
     */
    public void onPause() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        if (ModuleChecker.isFidoAvailable() && paymentManager != null) {
            paymentManager.pause();
        }
        paused = true;
        if (ModuleChecker.isNFilterAvailable() && nFilterManager != null) {
            nFilterManager.close();
        }
        runJavaScript("javascript:try{ SyrupPay.Native.onPause() }catch(e){}");
    }

    /**
     * Only paymentManager needs the restart event; the page is not notified.
     */
    public void onRestart() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        if (ModuleChecker.isFidoAvailable() && paymentManager != null) {
            paymentManager.restart();
        }
    }

    /**
     * Clearing paused lets a waiting retry loop go ahead on its next tick: 100 ms for the scanner
     * and 500 ms for the line number.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        if (ModuleChecker.isFidoAvailable() && paymentManager != null) {
            paymentManager.resume();
        }

        paused = false;
        runJavaScript("javascript:try{ SyrupPay.Native.onResume() }catch(e){}");
    }

    /**
     * The listener can be replaced or cleared at any time, because the bridge reads this field
     * whenever a result arrives.
     */
    public void setOnOperationResultListener(OnOperationResultListener listener) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        operationResultListener = listener;
    }

    /**
     * The listener is stored on every version from GINGERBREAD up, but it is consulted only on M
     * and later.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void setOnRequestPermissionListener(OnRequestPermissionListener listener) {
        Logger.logDebug("_in_");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return;
        }

        permissionListener = listener;
    }

    /**
     * Checks in order: custom-scheme URLs always go to the bridge and are never passed on. Other
     * URLs are offered to paymentManager and then to the nFilterManager filter. false lets the
     * WebView load the URL itself.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return false;
        }

        if (url.startsWith("syruppay://")) {
            jsBridge.callMethod(url);
            return true;
        } else if (ModuleChecker.isFidoAvailable()) {
            if (paymentManager != null && paymentManager.handleUrlLoading(view, url)) {
                return true;
            }
        }
        if (ModuleChecker.isNFilterAvailable()) {
            Logger.logDebug("NFiler Support!");
            // Fetched through getInstance rather than the nFilterManager field, which setupKeypad
            // sets only when a container was given.
            if (NFilterManager.getInstance(activity).setViewFilter(view, url, 1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Loading a javascript: URL runs the script in the current page. It is posted to the UI thread
     * because WebView calls belong there, so it can be called from any thread. Before init, or
     * with no WebView, the script is dropped.
     */
    private void runJavaScript(final String script) {
        Logger.logDebug(script);
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl(script);
                    }
                }
            });
        }
    }

    @Override
    public void onSmsAuthNumberReceive(String smsAuthNumber) {
        Logger.logDebug("Auth SMS received");
        // The number is inserted as an escaped JS string, not inside hand-written quotes.
        runJavaScript("javascript:SyrupPay.Native.onSmsAuthNumber(" + toJsString(smsAuthNumber) + ")");
    }

    private static String toJsString(String value) {
        return JSONObject.quote(String.valueOf(value)).replace("%", "\\u0025");
    }

    private void registerSmsReceiver() {
        Logger.logDebug("_in_");
        PackageManager pm = activity.getPackageManager();

        // Below M, the method stops when RECEIVE_SMS is not granted. On M and later it registers
        // in any case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // the listener's answer is not used here: false may only mean that its prompt is open
            if (permissionListener != null) {
                permissionListener.onRequestPermission(android.Manifest.permission.RECEIVE_SMS);
            }
        } else {
            int hasPermission = pm.checkPermission(android.Manifest.permission.RECEIVE_SMS, activity.getPackageName());
            if (hasPermission != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        // The null checks make repeated enable requests register each receiver only once.
        if (smsAuthReceiver == null) {
            smsAuthReceiver = new SmsAuthReceiver(this);
            // The auth receiver listens for this custom action and calls back into
            // onSmsAuthNumberReceive.
            IntentFilter smsIntentFilter = new IntentFilter("SyrupPaySms.intent.MAIN");
            activity.registerReceiver(smsAuthReceiver, smsIntentFilter);
        }

        if (systemReceiver == null) {
            systemReceiver = new SmsReceiver();
            // SmsReceiver is registered for screen on, screen off, boot completed and incoming
            // SMS.
            IntentFilter systemIntentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            systemIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            systemIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
            systemIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
            activity.registerReceiver(systemReceiver, systemIntentFilter);
        }
    }

    /**
     * Nulling each field after unregistering makes repeat calls, such as a disable request
     * followed by onDestroy, do nothing.
     */
    private void unregisterReceivers() {
        Logger.logDebug("_in_");
        if (smsAuthReceiver != null) {
            activity.unregisterReceiver(smsAuthReceiver);
            smsAuthReceiver = null;
        }

        if (systemReceiver != null) {
            activity.unregisterReceiver(systemReceiver);
            systemReceiver = null;
        }
    }

    /**
     * Returns false when the card-recognizer module is missing or the permission listener declines
     * the camera. On M and later, a null listener counts as granted. 9090 is the request code that
     * onActivityResult matches.
     */
    private boolean startCardRecognizer() {
        Logger.logDebug("_in_");
        if (ModuleChecker.isCardRecognizedAvailable()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (permissionListener == null || permissionListener.onRequestPermission(android.Manifest.permission.CAMERA)) {
                    CardScanLauncher.startCardScan(activity, 9090);
                    return true;
                }
            } else {
                CardScanLauncher.startCardScan(activity, 9090);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns "" when the listener declines READ_PHONE_STATE on M or later. requestLineNumber
     * treats that as a reason to retry.
     */
    private String readLineNumber() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (permissionListener == null || permissionListener.onRequestPermission(android.Manifest.permission.READ_PHONE_STATE)) {
                return PhoneNumberHelper.getPhoneNumber(activity);
            }
        } else {
            return PhoneNumberHelper.getPhoneNumber(activity);
        }
        return "";
    }

    /**
     * Runs on the main looper and has no retry limit: while paused it reposts itself every 100 ms.
     * Once the activity is resumed, it checks the camera permission directly rather than asking
     * the listener again. If the module is missing, the version is below M or the permission is
     * not granted, it sends status 4 with null card fields.
     */
    private void retryCardRecognizer() {
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void run() {
                if (paused) {
                    retryCardRecognizer();
                } else {
                    if (ModuleChecker.isCardRecognizedAvailable() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && activity.checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        CardScanLauncher.startCardScan(activity, 9090);
                    } else {
                        CardInfo2 cardInfo = new CardInfo2(null, null, null, null, null, null, 4);
                        String jsoncardinfo = new Gson().toJson(cardInfo);
                        runJavaScript("javascript:SyrupPay.Native.onCardRecognize('" + jsoncardinfo + "')");
                    }
                }
            }
        }, 100);
    }

    /**
     * Waits in 500 ms steps while paused. Then it reads the number once without asking the
     * listener, and sends whatever comes back, even an empty string.
     */
    private void retryLineNumber() {
        new Handler(activity.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (paused) {
                    retryLineNumber();
                } else {
                    String lineNum = PhoneNumberHelper.getPhoneNumber(activity);
                    runJavaScript("javascript:SyrupPay.Native.onLineNumber('" + lineNum + "')");
                }
            }
        }, 500);
    }

    /**
     * Static, so it can be called before init. The mode is read at call time, so agent mode must
     * be set first. A non-empty result passed to init as userAgent is what turns on the FIDO flag
     * there.
     */
    public static String getUserAgent(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
            Logger.logInfo("Not Supported Android Version");
            return "";
        }

        if (context == null) {
            throw new NullPointerException("context is null.");
        }

        PackageInfo packageInfo = null;
        try {
            // A missing package is only logged, and the version code then falls back to "0".
            packageInfo = (context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e.getLocalizedMessage(), e);
        }

        String template = "SyrupPay/{SDK_VERSION} (Android {RELEASE}; {MODE}) {CALLER_PACKAGE_NAME}/{CALLER_VERSIONCODE}";
        // For example, Android release "9" in plugin mode, package "com.example.app" with
        // versionCode 42 gives ".../1.2.5 (Android 9; plugin-mode) com.example.app/42".
        String userAgent = template.replace("{RELEASE}", Build.VERSION.RELEASE)
                .replace("{MODE}", AgentMode.isAgentMode() ? "agent-mode" : "plugin-mode")
                .replace("{CALLER_PACKAGE_NAME}", context.getPackageName() == null ? "None" : context.getPackageName())
                .replace("{CALLER_VERSIONCODE}", String.valueOf(packageInfo == null ? "0" : packageInfo.versionCode))
                .replace("{SDK_VERSION}", "1.2.5");
        Logger.logDebug("userAgent : " + userAgent);
        return userAgent;
    }
}
