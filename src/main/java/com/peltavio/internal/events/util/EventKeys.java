package com.peltavio.internal.events.util;

/**
 * Keys used for event CustomAttributes.
 *
 */
public class EventKeys {
    /**
     * Key that represents an experience.
     */
    public static String EXPERIENCE_KEY = "experience_key";
    /**
     * Unique id of a Flow pulled down from the Primer servers.
     */
    public static String PMR_FLOW_VARIATION_ID = "pmr_flow_variation_id";
    /**
     * Brief summary of the experience being tested
     */
    public static String VARIATION_NAME = "variation_name";

    /**
     * Unique identifier of a Flow.
     * This is pulled down from the Primer servers.
     */
    public static String FLOW_KEY = "flow_key";
    /**
     * Name of the Flow.
     * This is pulled down from the Primer servers.
     */
    public static String FLOW_NAME = "flow_name";
    /**
     * Step number of the associated Screen along the current Flow.
     */
    public static String STEP_NUMBER = "step_number";

    /**
     * Name of the Screen.
     */
    public static String SCREEN_NAME = "screen_name";
    /**
     * Unique id of a Screen.
     * This is pulled down from the Primer servers.
     */
    public static String SCREEN_KEY = "screen_key";
    /**
     * Token given to an Screen.
     */
    public static String TOKEN = "token";

    /**
     * Name of the event
     */
    public static String EVENT = "event";
    /**
     * Type of Event.
     */
    public static String EVENT_TYPE = "event_type";
    /**
     * Primer issued event id.
     */
    public static String EVENT_ID = "pmr_event_id";

    /**
     * Action type of an Event.
     * button, link, etc.
     */
    public static String ACTION_TYPE = "action_type";
    /**
     * Unique Id identifying an Action
     */
    public static String ACTION_ID = "action_id";
    /**
     * Name identifying an Action.
     */
    public static String ACTION_NAME = "action_name";
    /**
     * Whether or not the Flow has Screens or not. Returns true if no Screens are present.
     */
    public static String IS_FLOW_EMPTY = "is_empty";
    /**
     * Timing information associated with an Event.
     */
    public static String TIMING = "timing";
    /**
     * Attribute key for the timing of the first activity start; its wire name is
     * "presentation_timing", not a "timing_" prefixed name.
     */
    public static String TIMING_FIRST_ACTIVITY_START = "presentation_timing";

    /**
     * Id of a purchased product.
     */
    public static String PRODUCT_ID = "product_id";
    /**
     * Name of a purchased product.
     */
    public static String PRODUCT_TITLE = "product_title";
    /**
     * Description of a purchased product
     */
    public static String PRODUCT_DESCRIPTION = "product_description";
    /**
     * Price of the purchased product.
     */
    public static String PRODUCT_PRICE = "product_price";
    /**
     * Currency of the Price of the purchased product
     */
    public static String CURRENCY = "currency";
    /**
     * Key under which an error code is attached to an event's custom attributes.
     */
    public static String ERROR_CODE = "error_code";
    /**
     * Key for the human-readable description that accompanies ERROR_CODE.
     */
    public static String ERROR_DESCRIPTION = "error_description";
    /**
     * Revenue associated with Events.
     */
    public static String REVENUE = "revenue";
    /**
     * Plural key, for an attribute carrying more than one permission type; PERMISSION_TYPE below
     * holds a single one.
     */
    public static String PERMISSION_TYPES = "permission_types";
    public static String PERMISSION_TYPE = "permission_type";

    //Exception CustomAttribute keys
    public static String EXCEPTION = "exception";
    //Trace of the thrown Exception.
    public static String TRACE_KEY = "trace";
    //Reason for the thrown Exception.
    public static String REASON_KEY = "reason";
    //Name of the thrown Exception.
    public static String NAME_KEY = "exception_name";

}
