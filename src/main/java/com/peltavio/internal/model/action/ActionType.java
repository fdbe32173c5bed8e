package com.peltavio.internal.model.action;

public enum ActionType {
    /**
     * Action that has no paths beyond initializing itself
     */
    Empty("empty"),

    /**
     * Action to advance to the next screen in the flow
     */
    Next("next"),

    /**
     * Action to go back to the previous screen in the flow
     */
    Previous("previous"),

    /**
     * Action to go to a named screen in the flow
     */
    JumpToScreen("jumpToScreen"),

    /**
     * Action to submit the current screen values
     */
    Submit("submitSignup"),

    /**
     * Action to request permissions, with follow-up actions for the
     * granted, denied and restricted outcomes
     */
    Permission("permissions"),

    /**
     * Action to make an in app purchase
     */
    Purchase("iap"),

    /**
     * Action to close the screen
     */
    Close("close"),

    /**
     * Action to map to an external action for starting a different Primer flow
     */
    StartFlow("startFlow"),

    /**
     * Action to login with Facebook
     */
    LoginWithFacebook("loginFacebook"),

    /**
     * Action to open URL if opening in browser or web controller
     */
    OpenURL("openUrl"),

    /**
     * Action to open Settings
     */
    OpenSettings("openSettings"),

    /**
     * Action to submit current values
     */
    SubmitFields("submitFields"),

    /**
     * Action to navigate in place of popping previous screen.
     */
    SwapToScreen("swapToScreen"),

    /**
     * Action to delay for an amount of time for consecutive actions
     */
    DelayAction("delay"),

    /**
     * Action to pop screens to the screen with the given name
     */
    PopToScreen("popToScreen"),


    SubmitTrigger("submitTrigger"),

    Alert("alert"),
    ;

    public final String value;

    ActionType(final String typeString) {
        value = typeString;
    }

    /**
     * Matching ignores case, so "NEXT" and "next" both resolve to Next.
     */
    public static ActionType fromString(final String text) {
        if (text != null) {
            for (ActionType type : ActionType.values()) {
                if (text.equalsIgnoreCase(type.value)) {
                    return type;
                }
            }
        }
        // Null or unknown type strings fall back to Empty rather than throwing.
        return ActionType.Empty;
    }
}
