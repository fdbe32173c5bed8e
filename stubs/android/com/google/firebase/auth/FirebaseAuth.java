// Stand-in for Firebase's FirebaseAuth, a sign-in service: email/password accounts kept on the
// device for the life of the process; a Facebook credential signs in its own account.
package com.google.firebase.auth;

import com.google.android.gms.c.Task;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    // email -> password, email -> uid
    private final Map<String, String> mPasswords = new HashMap<>();
    private final Map<String, String> mUids = new HashMap<>();
    private m mCurrentUser;

    /** getInstance */
    public static FirebaseAuth a() {
        return INSTANCE;
    }

    /** getCurrentUser */
    public synchronized m b() {
        return mCurrentUser;
    }

    /** signInWithEmailAndPassword */
    public synchronized Task<b_2> a(String email, String password) {
        if (!mPasswords.containsKey(email)) {
            return new Task<>(null, new i("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        if (!mPasswords.get(email).equals(password)) {
            return new Task<>(null, new i("ERROR_WRONG_PASSWORD", "The password is invalid."));
        }
        return signedIn(mUids.get(email));
    }

    /** createUserWithEmailAndPassword */
    public synchronized Task<b_2> b(String email, String password) {
        if (mPasswords.containsKey(email)) {
            return new Task<>(null,
                    new k("The email address is already in use by another account."));
        }
        mPasswords.put(email, password);
        mUids.put(email, UUID.randomUUID().toString());
        return signedIn(mUids.get(email));
    }

    /** sendPasswordResetEmail */
    public synchronized Task<Void> a(String email) {
        if (!mPasswords.containsKey(email)) {
            return new Task<>(null, new i("ERROR_USER_NOT_FOUND",
                    "There is no user record corresponding to this identifier."));
        }
        return new Task<>(null, null);
    }

    /** signInWithCredential */
    public synchronized Task<b_2> a(a_2 credential) {
        return signedIn("facebook:" + credential.mFacebookToken);
    }

    /** signOut */
    public synchronized void d() {
        mCurrentUser = null;
    }

    private Task<b_2> signedIn(String uid) {
        mCurrentUser = new m(uid);
        return new Task<>(new b_2(mCurrentUser), null);
    }
}
