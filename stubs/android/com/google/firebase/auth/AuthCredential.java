// Stand-in for Firebase's AuthCredential: a Facebook token.
package com.google.firebase.auth;

public class AuthCredential {

    final String mFacebookToken;

    AuthCredential(String facebookToken) {
        mFacebookToken = facebookToken;
    }
}
