package com.skplanet.ec2sdk.io.okhttp.okhttp3;

/**
 * A request that can be canceled.
 */
public interface Call {
    /**
     * Cancels the request, if possible.
     */
    void cancel();

}
