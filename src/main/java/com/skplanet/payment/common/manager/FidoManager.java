/*
 * Keeps one lazily created FidoRpClient behind a singleton and forwards activity results, URL
 * loading and lifecycle events to it. init must run first. Before that, every forwarding method
 * does nothing or returns false, and each later init replaces the client.
 */
package com.skplanet.payment.common.manager;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.skplanet.iam.FidoRpClient;
import com.skplanet.payment.elevenpay.ElevenPayPlugin;

public class FidoManager {

    private static FidoManager instance;

    private FidoRpClient fidoClient;

    private FidoManager() {
    }

    public static FidoManager getInstance() {
        if (instance == null) {
            instance = new FidoManager();
        }

        return instance;
    }

    public void init(Activity activity, WebView webView, String clientId, ElevenPayPlugin.PluginMode pluginMode) {
        // Maps the plugin mode to an IAM mode: null gives DEV, PRODUCTION gives PROD,
        // PRODUCTION_READY gives ALPHA and DEVELOPMENT gives STAGING.
        FidoRpClient.IamMode mode = null;
        if (pluginMode == null) {
            mode = FidoRpClient.IamMode.DEV;
        } else {
            switch (pluginMode) {
                case PRODUCTION:
                    mode = FidoRpClient.IamMode.PROD;
                    break;

                case PRODUCTION_READY:
                    mode = FidoRpClient.IamMode.ALPHA;
                    break;

                case DEVELOPMENT:
                    mode = FidoRpClient.IamMode.STAGING;
                    break;
            }
        }

        fidoClient = FidoRpClient.newInstance(activity, webView, clientId, mode);
    }

    /**
     * Returns the client's boolean unchanged, and false whenever init has not run yet.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (fidoClient != null) {
            return fidoClient.onActivityResult(requestCode, resultCode, data);
        }

        return false;
    }

    /**
     * Before init this returns false without consulting any client.
     */
    public boolean handleUrlLoading(WebView view, String url) {
        if (fidoClient != null) {
            return fidoClient.shouldOverrideUrlLoading(view, url);
        }

        return false;
    }

    public void pause() {
        if (fidoClient != null) {
            fidoClient.onPause();
        }
    }

    public void resume() {
        if (fidoClient != null) {
            fidoClient.onResume();
        }
    }

    public void restart() {
        if (fidoClient != null) {
            fidoClient.onRestart();
        }
    }
}
