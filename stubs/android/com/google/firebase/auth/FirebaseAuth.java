// Stand-in for Firebase's FirebaseAuth, a sign-in service: email/password accounts kept on the
// device for the life of the process; a Facebook credential signs in its own account.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // email -> password, email -> uid
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mUids = new HashMap<>();
    private FirebaseUser mCurrentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email,
            String password) {
        if (!mPasswords.containsKey(email)) {
            return new Task<>(null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        // A wrong password fails with FirebaseAuthInvalidUserException here; Firebase raises
        // FirebaseAuthInvalidCredentialsException for it.
        if (!mPasswords.get(email).equals(password)) {
            return new Task<>(null, new FirebaseAuthInvalidUserException("ERROR_WRONG_PASSWORD",
                    "The password is invalid."));
        }
        return signedIn(mUids.get(email));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email,
            String password) {
        // No email format or password length check here; Firebase rejects a password under six
        // characters as weak.
        if (mPasswords.containsKey(email)) {
            return new Task<>(null,
                    new FirebaseAuthUserCollisionException(
                            "The email address is already in use by another account."));
        }
        mPasswords.put(email, password);
        mUids.put(email, UUID.randomUUID().toString());
        return signedIn(mUids.get(email));
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!mPasswords.containsKey(email)) {
            return new Task<>(null, new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        // No email is sent; the task just succeeds.
        return new Task<>(null, null);
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return signedIn("facebook:" + credential.mFacebookToken);
    }

    public synchronized void signOut() {
        mCurrentUser = null;
    }

    private Task<AuthResult> signedIn(String uid) {
        mCurrentUser = new FirebaseUser(uid);
        return new Task<>(new AuthResult(mCurrentUser), null);
    }
}
