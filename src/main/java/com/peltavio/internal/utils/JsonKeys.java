/*
 * Collects the JSON field names for device details, attribution, referrer, targeting, link and
 * user data, all as public string constants.
 */
package com.peltavio.internal.utils;

public class JsonKeys {

    /**
     * Prefixed names such as device_country and plain ones such as country are separate constants
     * with different strings, so they are not interchangeable.
     */
    public static final String DEVICE_LANGUAGE = "device_language";
    public static final String DEVICE_COUNTRY = "device_country";
    public static final String DEVICE_RESOLUTION = "device_resolution";

    public static final String ADVERTISER_ID = "advertiser_id";
	public static final String DEVICE_TIMESTAMP = "device_timestamp";
	public static final String SYSTEM = "system";
	public static final String LOCALE = "locale";
	public static final String COUNTRY = "country";
	public static final String LANGUAGE = "language";
	public static final String DEVICE = "device";
	public static final String MODEL = "model";
	public static final String MANUFACTURER = "manufacturer";
	public static final String OS_NAME = "os_name";
	public static final String OS_VERSION = "os_version";
	public static final String CARRIER = "carrier";
	public static final String SCREEN_DPI = "screen_dpi";
	public static final String DEVICE_MODEL = "device_model";
	public static final String DEVICE_PRODUCT = "device_product";
	public static final String DEVICE_BOARD = "device_board";
	public static final String DEVICE_DENSITY = "device_density";
	public static final String DEVICE_BRAND = "device_brand";
	public static final String DEVICE_NAME = "device_name";
	public static final String DEVICE_ID = "device_id";
	public static final String DEVICE_TAGS = "device_tags";
    /**
     * The constant name differs from its value: the key written is pmr_sdk_version.
     */
    public static final String SDK_VERSION = "pmr_sdk_version";


	public static final String ATTRIBUTION_PARAMS = "attribution_params";
	/**
	 * USER_PROPERTIES and TOKEN hold the same strings as UserPropertiesKey.USER_PROPERTIES and the
	 * TOKEN constants in UserPropertiesKey and LaunchTaskKey, so either constant produces the same
	 * field name.
	 */
	public static final String USER_PROPERTIES = "user_properties";
    public static final String TOKEN = "token";


	public static final String UID = "uid";
	/**
	 * The value is referrer_params, not referrer, and REFERRAL below is a separate key with its
	 * own string.
	 */
	public static final String REFERRER = "referrer_params";
	public static final String DEEPLINK = "deeplink";
	public static final String TRACKING_LINK = "tracking_link";
	public static final String TARGETING = "targeting";

	public static final String TARGETING_ID = "targeting_id";
	public static final String TARGETING_KEY = "targeting_key";
	public static final String TARGETING_NAME = "targeting_name";
	public static final String SOURCE_NAME = "source_name";
	public static final String SOURCE_ID = "source_id";
	public static final String SENDER = "sender";
	public static final String ADDITIONAL_PARAMS = "additional_params";

	public static final String LINK_NAME = "link_name";
	public static final String LINK_ID = "link_id";


	public static final String REFERRAL = "referral";
	public static final String SECURE_INPUT_KEYS = "secure_input_keys";

	public static final String EMAIL = "email";
}
