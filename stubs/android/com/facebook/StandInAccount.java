// Part of the Facebook sign-in stand-in: signs the one local test account in and out.
package com.facebook;

public class StandInAccount {

    public static final String TEST_USER_ID = "100000000000001";

    protected static a_2 signIn() {
        a_2 token = new a_2("stand-in-token-" + TEST_USER_ID, TEST_USER_ID);
        a_2.setCurrent(token);
        return token;
    }

    protected static void signOut() {
        a_2.setCurrent(null);
    }
}
