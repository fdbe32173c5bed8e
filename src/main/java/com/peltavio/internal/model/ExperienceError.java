/*
 * Pairs an integer error code, usually one of the constants declared here, with a message, and
 * formats both through toString.
 */
package com.peltavio.internal.model;

public class ExperienceError {

    public static final int NO_FLOW_DEFINED = 1;

    public static final int NO_SCREENS_IN_FLOW = 2;

    public static final int INVALID_CONTROLLER_AFTER_RECREATED_FROM_STATE_IN_EXP_MANAGER = 3;

    public static final int INVALID_SCREEN_WHEN_TRYING_TO_START_FLOW = 4;

    public static final int PREVIOUS_ACTION_AT_START = 5;

    /**
     * Public and non-final, so callers can change the code after construction; toString reads the
     * current value.
     */
    public int errorCode;

    private final String mErrorMessage;

    public ExperienceError(int code, String errorMessage) {
        this.errorCode = code;
        mErrorMessage = errorMessage;
    }

    /**
     * Return an error message specific to this ExperienceError.
     *
     * @return an error message
     */
    public String getErrorMessage() {
        return mErrorMessage;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // Example: code 2 with message "empty" gives "code = 2, message = empty"; a null message
        // prints as "null".
        sb.append("code = ").append(errorCode);
        sb.append(", message = ").append(mErrorMessage);
        return sb.toString();
    }
}
