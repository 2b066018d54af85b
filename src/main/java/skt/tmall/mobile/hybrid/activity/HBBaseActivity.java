/*
 * Base activity for the hybrid screens. Most lifecycle callbacks log the activity, and several
 * also leave a crash-logger footprint. On low memory it frees memory in the shared component
 * manager and trims the Volley instance. The checkIntent methods read the current intent, which
 * onNewIntent keeps up to date, and forward any URL they find to HBComponentManager.loadUrl. Each
 * removes a one-shot extra after use so that calling it again does not repeat the action. onResume
 * sends any screen other than Intro and AppLoginActivity back to Intro when the shared manager is
 * missing its activity or GNB top.
 */
package skt.tmall.mobile.hybrid.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.skplanet.renvadex.global.Mobile11stApplication;
import com.skplanet.renvadex.global.intro.Intro;
import com.skplanet.renvadex.global.preferences.Defines;
import com.skplanet.renvadex.global.search.SearchManager;
import com.skplanet.renvadex.global.setting.AppLoginActivity;
import com.skplanet.renvadex.global.tracker.GALastStampManager;
import com.skplanet.renvadex.global.tracker.GATracker;
import com.skplanet.renvadex.global.util.LanguageConfigChanger;
import com.skplanet.renvadex.global.volley.VolleyInstance;

import java.net.URLDecoder;

import skt.tmall.mobile.manager.HBComponentManager;
import skt.tmall.mobile.util.Trace;

/**
 * 하이브리드 Activity Base
 */
public class HBBaseActivity extends FragmentActivity {
    /**
     * Set only when checkIntentCommand handles a loadUrl deep link. It becomes true only if the
     * intent's "from11toc" extra equals "Y"; otherwise it keeps its previous value.
     */
    public boolean from11toc = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so the locale from the cookie is already applied when the
        // framework's creation steps run.
        LanguageConfigChanger.updateAppLocaleByCookie(this, false);
        super.onCreate(savedInstanceState);
        Trace.e("11st-HBBaseActivity","onCreate " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onCreate " + this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Trace.e("11st-HBBaseActivity","onLowMemory " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onLowMemory " + this);
        HBComponentManager.getInstance().freeMemory();
        VolleyInstance.getInstance().trimToSize(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Trace.w("11st-HBBaseActivity","onNewIntent " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onNewIntent " + this);
        // Replaces what getIntent returns, so the checkIntent methods read the data and extras of
        // the newest intent rather than those of the intent that first started the activity.
        setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Trace.w("11st-HBBaseActivity","onStart " + this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Trace.w("11st-HBBaseActivity","onRestart " + this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Trace.w("11st-HBBaseActivity","onResume " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onResume " + this);

        if(this instanceof Intro) {
            Trace.w("11st-HBBaseActivity","onResume " + this);
        }

        // Runs on every resume. Any screen except these two is finished and replaced by Intro
        // whenever the shared manager has no activity or no GNB top.
        if(!(this instanceof Intro) && !(this instanceof AppLoginActivity)
                && (HBComponentManager.getInstance().getActivity() == null
                || HBComponentManager.getInstance().getGnbTop() == null)) {
            finish();

            Intent intent = new Intent(this, Intro.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Trace.w("11st-HBBaseActivity","onPause " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onPause " + this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Trace.w("11st-HBBaseActivity","onStop " + this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Trace.e("11st-HBBaseActivity","onDestroy " + this);
        Mobile11stApplication.CrashLoggerFootPrintIfInited("onDestroy " + this);
    }

    /**
     * 딥링크 처리
     */
    public boolean checkIntentCommand() {
        Uri data = getIntent().getData();
        try {
            if (data != null) {
                String uriString = String.valueOf(getIntent().getData());
                if(uriString.startsWith("gelevenst://loadUrl")) {
                    Uri uri = Uri.parse(uriString);
                    from11toc = "Y".equals(getIntent().getStringExtra("from11toc"));
                    String source = uri.getQueryParameter("utm_source");
                    String medium = uri.getQueryParameter("utm_medium");
                    String url = uri.getQueryParameter("url");

                    // Both branches stamp the "딥링크" content and the source/medium key. Only
                    // non-product URLs also strip auto parameters and record and send the
                    // resulting via-URL.
                    if (Defines.isProductUrl(url)) {
                        GALastStampManager.getInstance().getCurrentStamp().setFromContent("딥링크");
                        if (source != null) {
                            GALastStampManager.getInstance().getCurrentStamp().setContentKey(source + "/" + medium);
                        }
                    } else {
                        GALastStampManager.getInstance().getCurrentStamp().setFromContent("딥링크");
                        if (source != null) {
                            GALastStampManager.getInstance().getCurrentStamp().setContentKey(source + "/" + medium);
                        }

                        String viaUrl = GATracker.removeAutoParameter(url);
                        GALastStampManager.getInstance().getCurrentStamp().setVialUrl(viaUrl);
                        GATracker.saveViaUrlHttp(viaUrl, GALastStampManager.getInstance().getCurrentStamp());
                    }
                    // The url comes from the query parameter and is null when absent; it is passed
                    // on unchanged.
                    HBComponentManager.getInstance().loadUrl(url);
                    return true;
                }
            }
        } catch(Exception e) {
            Trace.e(e);
        }

        return false;
    }

    /**
     * 결제결과 처리
     */
    public void checkIntentPayment() {
        String url = getIntent().getStringExtra("URL_PAYMENT");
        if(url != null) {
            // Removing the extra means repeated calls on the same intent do not reload the payment
            // result URL.
            getIntent().removeExtra("URL_PAYMENT");
            HBComponentManager.getInstance().loadUrl(url);
        }
    }

    /**
     * ARS 콜백 처리
     */
    public void checkIntentArsCall() {
        // FCCDATA holds a URL-encoded (utf-8) URL. The extra is removed before decoding, so a
        // decode failure still consumes it and the failure is only logged.
        String data = getIntent().getStringExtra("FCCDATA");
        if(data != null) {
            try {
                if(Trace.isDebug) {
                    Toast.makeText(this, data, Toast.LENGTH_LONG).show();
                }
                getIntent().removeExtra("FCCDATA");
                HBComponentManager.getInstance().loadUrl(URLDecoder.decode(data, "utf-8"));
            } catch (Exception e) {
                Trace.e("11st-HBBaseActivity", e);
            }
        }
    }

    /**
     * 검색 모드 실행 처리
     */
    public void checkIntentSearch() {
        String data = getIntent().getStringExtra("start_option");
        // Only the exact value "search" starts search mode; null or any other value is ignored.
        // The extra is removed after starting, so this runs once per intent.
        if("search".equals(data)) {
            SearchManager.getInstance().startSearchMode(this);
            getIntent().removeExtra("start_option");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Hook for subclasses to handle request code 2000; the base class ignores it.
     */
    protected void handleActivityResultQRBarcode(int requestCode, int resultCode, Intent intent) {
        // no-op
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Trace.e("11st-HBBaseActivity", "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data + " at: " + this);
        // A result without an intent returns here and never reaches any handler, including the
        // QR/barcode hook.
        if (data == null) {
            return;
        }

        if (requestCode == 2000) {
            handleActivityResultQRBarcode(requestCode, resultCode, data);
        } else if (requestCode == 2002) {
            String callbackFunc = data.getStringExtra("callbackFunc");
            if (callbackFunc != null) {
                // The callback name is run as script, e.g. "done()" becomes "javascript:done()".
                HBComponentManager.getInstance().loadScript("javascript:" + callbackFunc);
            }
        }else if (requestCode == 2003) {
            // For 2003 the "URL" extra is loaded as a page; all other request codes are ignored.
            String callbackScript = data.getStringExtra("URL");
            if(callbackScript != null)
                HBComponentManager.getInstance().loadUrl(callbackScript);
        }
    }
}
