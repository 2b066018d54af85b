package com.skplanet.ec2sdk.io.okhttp.okhttp3;

import java.io.IOException;

/**
 * Receives the result of a {@link Call}.
 */
public interface Callback {
    /**
     * Invoked when the call fails with an exception.
     */
    void onFailure(Call call, IOException e);

    /**
     * Invoked when a response is returned for the call.
     */
    void onResponse(Call call, Response response) throws IOException;

}
