// Stand-in for Firebase's AuthResult (b_2 in com.google.firebase.auth).
package com.google.firebase.auth;

public class b_2 {

    private final m mUser;

    b_2(m user) {
        mUser = user;
    }

    /** getUser */
    public m a() {
        return mUser;
    }
}
