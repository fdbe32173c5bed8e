// Part of the Facebook sign-in stand-in: signs the one local test account in and out.
package com.facebook;

public class StandInAccount {

    public static final String TEST_USER_ID = "100000000000001";

    protected static AccessToken signIn() {
        AccessToken token = new AccessToken("stand-in-token-" + TEST_USER_ID, TEST_USER_ID);
        AccessToken.setCurrentAccessToken(token);
        return token;
    }

    protected static void signOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
