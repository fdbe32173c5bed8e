package com.peltavio.internal.events.util;

/**
 * The various event types that can be tagged on an Event.
 */
public class EventTypes {
    /**
     * The "$$" prefix sets this name apart from the other "PMR ..." event names.
     */
    public static final String PMRErrorEvent = "$$PMR Error";
    /**
     * Client specified custom event.
     */
    public static final String PMRClientEvent = "PMR Client Custom Event";

    //Session Events
    public static final String PMRSessionStartedEvent = "PMR Session Start";
    /**
     * Session events for login, logout and signup share the "PMR " prefix.
     */
    public static final String PMRLoginEvent = "PMR Login";
    public static final String PMRLogoutEvent = "PMR Logout";
    public static final String PMRSignupEvent = "PMR Signup";
    /**
     * Unlike the other types this name has no "PMR " prefix, so prefix-based matching would not
     * catch it.
     */
    public static final String PMRFacebookLoginEvent = "Facebook Login";

    //Screen display Events
    public static final String PMRFlowStartedEvent = "PMR Flow Start";
    /**
     * Occurs when a View appears on screen.
     */
    public static final String PMRScreenDisplayedEvent = "PMR Displayed";
    /**
     * Occurs when an item in the Flow screen is tapped.
     */
    public static final String PMRActionTappedEvent = "PMR Action Tapped";
    /**
     * Flow completion and skip are separate event types.
     */
    public static final String PMRFlowCompletedEvent = "PMR Flow Complete";
    public static final String PMRFlowSkippedEvent = "PMR Flow Skipped";

    /**
     * Permission request outcomes: requested, then denied, granted or restricted.
     */
    public static final String PMRPermissionRequestedEvent = "PMR Permission Requested";
    public static final String PMRPermissionDeniedEvent = "PMR Permission Denied";
    public static final String PMRPermissionGrantedEvent = "PMR Permission Granted";
    public static final String PMRPermissionRestrictedEvent = "PMR Permission Restricted";

    //IAP Events
    public static final String PMRPurchasedEvent = "PMR Purchased";
    /**
     * In-app purchase outcomes other than a plain purchase.
     */
    public static final String PMRSubscribedEvent = "PMR Subscribed";
    public static final String PMRInAppPurchaseRestrictedEvent = "PMR In-App Purchase Restricted";
    public static final String PMRInAppPurchaseCancelledEvent = "PMR In-App Purchase Cancelled";
    public static final String PMRInAppPurchaseFailedEvent = "PMR In-App Purchase Failed";
}
