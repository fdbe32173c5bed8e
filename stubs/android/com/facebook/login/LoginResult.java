// Stand-in for Facebook's LoginResult.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    /**
     * Holds only the token, without the real class's granted and denied permission sets.
     */
    private final AccessToken mToken;

    LoginResult(AccessToken token) {
        mToken = token;
    }

    public AccessToken getAccessToken() {
        return mToken;
    }
}
