/*
 * Gson model for an error body: a top-level "syrupPayError" object holding a code string and a
 * message string.
 */
package com.skplanet.payment.common.network.data;

import com.google.gson.annotations.SerializedName;

public class PayErrorResponse {

    @SerializedName(value = "syrupPayError")
    public PayError payError;

    public static class PayError {
        @SerializedName(value = "code")
        public String code;

        @SerializedName(value = "message")
        public String message;
    }
}
