// Stand-in for the Baidu push SDK's notification message, as its notification broadcast carries it.
package com.baidu.android.pushservice.message;

import java.io.Serializable;

public class PublicMsg implements Serializable {
    /** The sender's own payload: a JSON object as text. */
    public String mCustomContent;

    @Override
    public String toString() {
        return "PublicMsg{" + mCustomContent + "}";
    }
}
