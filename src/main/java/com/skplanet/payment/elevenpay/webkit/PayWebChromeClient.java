/*
 * Replaces the WebView's JavaScript alert and confirm boxes with AlertDialogs shown on the
 * activity. Each dialog is not cancelable, so it closes only through its buttons, and each button
 * answers the waiting JsResult.
 */
package com.skplanet.payment.elevenpay.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the payment page's alert and confirm boxes as dialogs of the hosting activity.
 */
public class PayWebChromeClient extends WebChromeClient {

    /**
     * An AlertDialog needs a window token, which is why an Activity is used here and not just any
     * Context.
     */
    private Activity activity;

    public PayWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true tells the WebView that this client shows the dialog; the page's script
        // waits until result.confirm is called.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        // OK calls confirm, so the page's confirm() returns true; Cancel calls cancel, so it
        // returns false.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                }).show();
        return true;
    }
}
