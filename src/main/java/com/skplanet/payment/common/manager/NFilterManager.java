/*
 * Wraps a single NFilter instance behind a singleton: getInstance builds it from the first Context
 * passed and ignores later ones until reset() drops it. start configures the filter with a public
 * key before setViewFilter attaches it to a WebView. close hides it and isViewVisible reports its
 * visibility.
 */
package com.skplanet.payment.common.manager;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import net.nshc.nfilter.NFilter;
import net.nshc.nfilter.command.view.NFilterOnClickListener;

public class NFilterManager {

    private NFilter nFilter;
    private WebView webView;

    private static NFilterManager instance;

    private NFilterManager(Context context) {
        nFilter = new NFilter(context);
    }

    public static NFilterManager getInstance(Context context) {
        if (instance == null) {
            instance = new NFilterManager(context);
        }

        return instance;
    }

    /**
     * The next getInstance call builds a fresh NFilter with whatever Context it is given.
     */
    public static void reset() {
        instance = null;
    }

    public void start(String key, WebView webView) {
        this.webView = webView;

        nFilter.nFilterClear();

        nFilter.setPublicKey(key);
        nFilter.setNoPadding(true);
        nFilter.setPlainDataEnable(true);
        nFilter.setOnClickListener(new NFilterOnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public boolean setViewFilter(WebView webView, String value, int mode) {
        return nFilter.setOnViewNFilter(webView, value, mode);
    }

    public boolean close() {
        return nFilter.nFilterClose(View.GONE);
    }

    public boolean isViewVisible() {
        // True only for View.VISIBLE; INVISIBLE and GONE both count as hidden.
        return nFilter.isNFilterViewVisibility() == View.VISIBLE;
    }
}
