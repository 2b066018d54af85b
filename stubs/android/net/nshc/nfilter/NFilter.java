// Stand-in for the NFilter secure keypad SDK: keeps its settings and never shows a keypad.
package net.nshc.nfilter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import net.nshc.nfilter.command.view.NFilterOnClickListener;

public class NFilter {

    private String publicKey;
    private boolean noPadding;
    private boolean plainDataEnable;
    private NFilterOnClickListener onClickListener;

    public NFilter(Context context) {
    }

    public void nFilterClear() {
        publicKey = null;
    }

    public void setPublicKey(String key) {
        publicKey = key;
    }

    public void setNoPadding(boolean noPadding) {
        this.noPadding = noPadding;
    }

    public void setPlainDataEnable(boolean enable) {
        plainDataEnable = enable;
    }

    public void setOnClickListener(NFilterOnClickListener listener) {
        onClickListener = listener;
    }

    /** Shows no keypad for the page, so the page keeps the URL. */
    public boolean setOnViewNFilter(WebView webView, String value, int mode) {
        return false;
    }

    public boolean nFilterClose(int visibility) {
        return true;
    }

    public int isNFilterViewVisibility() {
        return View.GONE;
    }
}
