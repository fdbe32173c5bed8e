// Stand-in for Facebook's AccessToken, part of the sign-in stand-in: the token of the one local test account once it has logged in.
package com.facebook;

public class AccessToken {

    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;

    AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    static void setCurrentAccessToken(AccessToken token) {
        sCurrent = token;
    }

    public String getToken() {
        return mToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
