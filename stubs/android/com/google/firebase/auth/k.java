// Stand-in for Firebase's FirebaseAuthUserCollisionException (k in com.google.firebase.auth).
package com.google.firebase.auth;

public class k extends Exception {
    k(String message) {
        super(message);
    }
}
