// Stand-in for Firebase's FirebaseUser.
package com.google.firebase.auth;

public class FirebaseUser {

    /**
     * Holds only the uid; Firebase's user also carries email, name and tokens.
     */
    private final String mUid;

    FirebaseUser(String uid) {
        mUid = uid;
    }

    public String getUid() {
        return mUid;
    }
}
