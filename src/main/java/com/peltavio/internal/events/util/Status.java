package com.peltavio.internal.events.util;

/**
 * Common API response statuses.
 */
public enum Status {
    /**
     * Each constant carries the lowercase string returned by getTypeString.
     */
    SUCCESS("success"),
    FAILURE("failure"),
    TIMEOUT("timeout");

    String mType;

    private Status(String type) {
        mType = type;
    }

    /**
     * Returns the String representation of the status.
     */
    public String getTypeString() {
        // Returns the lowercase form, for example "timeout" for TIMEOUT, not the enum name.
        return mType;
    }
}
