package com.skplanet.ec2sdk.io.json;

/**
 * Where in a JSON text a parse error stands: the character offset from its start.
 */
public class Location {
    public final int offset;

    Location(int offset) {
        this.offset = offset;
    }

    @Override
    public String toString() {
        return "offset " + offset;
    }
}
