// Stand-in for Firebase's AuthCredential (a_2 in com.google.firebase.auth): a Facebook token.
package com.google.firebase.auth;

public class a_2 {

    final String mFacebookToken;

    a_2(String facebookToken) {
        mFacebookToken = facebookToken;
    }
}
