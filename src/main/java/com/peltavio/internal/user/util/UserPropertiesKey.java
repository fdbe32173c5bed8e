/*
 * Holds the string keys used for user data, such as the app user, the user IDs, the token, A/B
 * tests and returned properties; the class is abstract and has only constants.
 */
package com.peltavio.internal.user.util;

public abstract class UserPropertiesKey {

    public static final String APP_USER = "app_user";
    public static final String USER_ID = "user_id";
    public static final String PMR_USER_ID = "pmr_user_id";
    public static final String USER_PROPERTIES = "user_properties";
    public static final String PMR_NAME = "pmr_name";
    public static final String TOKEN = "token";
    public static final String AB_TESTS = "ab_tests";
    public static final String RETURN_PROPERTIES = "return_properties";

}
