// Stand-in for Firebase's FacebookAuthProvider (e in com.google.firebase.auth).
package com.google.firebase.auth;

public final class e {

    /** getCredential */
    public static a_2 a(String facebookToken) {
        return new a_2(facebookToken);
    }
}
