/*
 * Holds one HTTP response as a status code, a list of headers and an optional body entity, and
 * hands headers back as an array.
 */
package com.android.volley.androidm;

import java.util.ArrayList;
import java.util.List;

public class HttpResponseM {
    int statusCode;
    /**
     * Headers keep the order in which addHeader was called, and the list does not merge
     * duplicates.
     */
    List<HeaderM> headers = new ArrayList<>();
    HttpEntityM entity;


    public HttpResponseM(int statusCode) {
        this.statusCode = statusCode;
    }


    public void addHeader(HeaderM header) {
        headers.add(header);
    }


    public HeaderM[] getAllHeaders() {
        HeaderM[] headerArray = new HeaderM[headers.size()];
        // Because the array is sized to the list, toArray fills it and returns it.
        return headers.toArray(headerArray);

    }

    public int getStatusCode() {
        return this.statusCode;
    }


    public HttpEntityM getEntity() {
        return entity;
    }

    public void setEntity(HttpEntityM entity) {
        this.entity = entity;
    }
}
