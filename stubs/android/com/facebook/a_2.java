// Stand-in for Facebook's AccessToken (a_2 in com.facebook), part of the sign-in stand-in: the
// token of the one local test account once it has logged in.
package com.facebook;

public class a_2 {

    private static a_2 sCurrent;

    private final String mToken;
    private final String mUserId;

    a_2(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    /** getCurrentAccessToken */
    public static a_2 a() {
        return sCurrent;
    }

    static void setCurrent(a_2 token) {
        sCurrent = token;
    }

    /** getToken */
    public String b() {
        return mToken;
    }

    /** getUserId */
    public String i() {
        return mUserId;
    }
}
