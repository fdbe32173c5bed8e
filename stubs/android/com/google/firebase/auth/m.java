// Stand-in for Firebase's FirebaseUser (m in com.google.firebase.auth).
package com.google.firebase.auth;

public class m {

    private final String mUid;

    m(String uid) {
        mUid = uid;
    }

    /** getUid */
    public String d() {
        return mUid;
    }
}
