/*
 * Lists the string keys for launch tasks: required screen and flow keys, launch types, cached
 * versions, and user and login fields; the class is abstract and has only constants.
 */
package com.peltavio.internal.utils;

public abstract class LaunchTaskKey {

    public static final String REQUIRED_SCREEN_KEY = "required_screen_key";
    public static final String REQUIRED_FLOW_KEY = "required_flow_key";


    public static final String LAUNCH = "launch";
    public static final String INSTALL = "install";
    /**
     * Unlike the keys around it, this value carries a pmr_ prefix.
     */
    public static final String RESEND = "pmr_resend";
    public static final String LAUNCH_TYPE = "launch_type";

    public static final String CACHED_VERSIONS = "cached_versions";
    public static final String TOKEN = "token";

    public static final String USER_ID = "user_id";
    public static final String USER_AGENT = "user_agent";
    public static final String FACEBOOK_APP_ID = "fb_app_id";
    public static final String FACEBOOK_APP_LINK_URL = "fb_app_link_url";
    public static final String LOGGED_IN_LIFETIME = "logged_in_lifetime";
    public static final String LOGGED_OUT = "logged_out";
    public static final String REQUIRES_LOGIN = "requires_login";


}
