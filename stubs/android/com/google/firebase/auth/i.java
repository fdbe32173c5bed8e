// Stand-in for Firebase's FirebaseAuthInvalidUserException (i in com.google.firebase.auth).
package com.google.firebase.auth;

public class i extends Exception {

    private final String mErrorCode;

    i(String errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    /** getErrorCode */
    public String a() {
        return mErrorCode;
    }
}
