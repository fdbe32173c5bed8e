// Stand-in for Firebase's FirebaseAuthUserCollisionException.
package com.google.firebase.auth;

/**
 * Extends plain Exception, not FirebaseAuthException, and has no error code.
 */
public class FirebaseAuthUserCollisionException extends Exception {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
