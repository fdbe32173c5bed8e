// Stand-in for Firebase's AuthResult.
package com.google.firebase.auth;

public class AuthResult {

    /**
     * Only the user is kept; Firebase's AuthResult also gives the credential and additional user
     * info.
     */
    private final FirebaseUser mUser;

    AuthResult(FirebaseUser user) {
        mUser = user;
    }

    public FirebaseUser getUser() {
        return mUser;
    }
}
