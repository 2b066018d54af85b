// Stand-in for the FIDO sign-in client: handles no request, URL or result.
package com.skplanet.iam;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

/**
 * Every method ignores its arguments; results and URLs are never claimed (false), and the
 * lifecycle calls do nothing.
 */
public class FidoRpClient {

    public enum IamMode {
        DEV, STAGING, ALPHA, PROD
    }

    public static FidoRpClient newInstance(Activity activity, WebView webView, String clientId, IamMode mode) {
        return new FidoRpClient();
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }
}
