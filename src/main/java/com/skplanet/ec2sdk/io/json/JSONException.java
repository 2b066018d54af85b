package com.skplanet.ec2sdk.io.json;

/**
 * When a JSON parser fails, it may throw a {@code JSONException}.
 *
 */
public class JSONException extends RuntimeException {
    private final Location location;

    /**
     * Package-private; the message becomes "message at " plus the location.
     */
    JSONException(String message, Location where) {
        super(message + " at " + where);
        this.location = where;
    }
}
