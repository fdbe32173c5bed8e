// Stand-in for Firebase's FacebookAuthProvider.
package com.google.firebase.auth;

public final class FacebookAuthProvider {

    public static AuthCredential getCredential(String facebookToken) {
        return new AuthCredential(facebookToken);
    }
}
