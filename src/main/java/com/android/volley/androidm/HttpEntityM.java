package com.android.volley.androidm;

import java.io.InputStream;

/**
 * A response body: its stream and length.
 */
public class HttpEntityM {
    private final InputStream content;
    private final long contentLength;

    public HttpEntityM(InputStream content, long contentLength) {
        this.content = content;
        this.contentLength = contentLength;
    }
}
