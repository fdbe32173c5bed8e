// Stand-in for Firebase's FirebaseAuthInvalidUserException.
package com.google.firebase.auth;

/**
 * Extends plain Exception, not FirebaseAuthException.
 */
public class FirebaseAuthInvalidUserException extends Exception {

    private final String mErrorCode;

    FirebaseAuthInvalidUserException(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public String getErrorCode() {
        return mErrorCode;
    }
}
