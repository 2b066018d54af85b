package com.android.volley.androidm;

/**
 * One response header: a name and its value.
 */
public class HeaderM {
    private final String name;
    private final String value;

    public HeaderM(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
