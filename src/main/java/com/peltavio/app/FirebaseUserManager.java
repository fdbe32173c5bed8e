/*
 * Connects Firebase Authentication to the Primer SDK's user-manager callbacks. Each incoming field
 * map is logged, its "email"/"password" values or the Facebook access token go to FirebaseAuth,
 * and the async result comes back through the given callback. A success carries a null
 * ValidationResult plus the uid, and a failure carries a ValidationResult with the error. Email
 * login falls through to sign-up when the account does not exist. Every successful sign-in appends
 * the uid to Primer user properties before the callback fires. getCurrentUserId and logoutUser
 * both act on the same FirebaseAuth session.
 */
package com.peltavio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.ArrayMap;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.peltavio.Primer;
import com.peltavio.callbacks.FacebookUserValidationCallback;
import com.peltavio.callbacks.PrimerValidationCallback;
import com.peltavio.callbacks.ResetPasswordCallback;
import com.peltavio.callbacks.TriggerCallback;
import com.peltavio.callbacks.UserValidationCallback;
import com.peltavio.callbacks.ValidationCallback;
import com.peltavio.callbacks.ValidationResult;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Map;

public class FirebaseUserManager implements ClientUserManager, PrimerValidationCallback {

    public static final String TAG = "FirebaseUserManager";

    /**
     * Its current user is what getCurrentUserId reports and what logoutUser signs out.
     */
    private FirebaseAuth mAuth;

    public FirebaseUserManager() {
        mAuth = FirebaseAuth.getInstance();
    }

    /**
     * Logs each entry at debug level. The value under "password" shows as "****", but a null value
     * prints "null" because the null check comes before the masking.
     */
    private void printMap(Map<String, Object> allfieldsMap) {
        for (Map.Entry<String, Object> entry : allfieldsMap.entrySet()) {
            String key = entry.getKey();
            Object v = entry.getValue();
            String output =  v == null ? "null" : ("password".equals(key) ? "****" : v + "");
            PrimerLog.d(TAG, key + " : " + output);
        }
    }

    @Override
    public void loginUser(final String userId) {
        PrimerLog.d(TAG, "loginUser() is a no op for firebase user manager");
    }

    @Override
    public String getCurrentUserId() {
        // Returns null when nobody is signed in to FirebaseAuth.
        FirebaseUser user = mAuth.getCurrentUser();

        if(user != null) {
            return user.getUid();
        }

        return null;
    }

    /**
     * Both "email" and "password" must be non-null, or an error is reported synchronously.
     * Otherwise the result arrives later on a Firebase listener.
     */
    @Override
    public void logInWithFields(final Map<String, Object> allFieldsMap, final UserValidationCallback callback) {
        PrimerLog.d(TAG, "logInWithFields - all values ==");

        printMap(allFieldsMap);

        Object username = allFieldsMap.get("email");
        Object password = allFieldsMap.get("password");

        if(username != null && password != null) {

            mAuth.signInWithEmailAndPassword((String) username, (String) password)
                    .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                        @Override
                        public void onSuccess(AuthResult authResult) {
                            FirebaseUser user =  authResult.getUser();
                            // The uid is appended to Primer user properties before the callback,
                            // so it is in place for whatever the callback triggers next.
                            appendUserProps(user);
                            callback.submit(null, user.getUid());
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {

                            if(e instanceof FirebaseAuthInvalidUserException) {
                                FirebaseAuthInvalidUserException fe = (FirebaseAuthInvalidUserException) e;
                                String errorCode = fe.getErrorCode();

                                // ERROR_USER_NOT_FOUND turns the login into a sign-up with the
                                // same map and callback, so an unknown email creates an account.
                                // The return after this block keeps the callback from being
                                // submitted a second time.
                                if("ERROR_USER_NOT_FOUND".equalsIgnoreCase(errorCode)) {
                                    signUpWithFields(allFieldsMap, callback);
                                }
                                else {
                                    ValidationResult validationResult = new ValidationResult();
                                    validationResult.invalidateWithErrorMessage(e.getMessage());
                                    callback.submit(validationResult, null);
                                }
                                return;
                            }

                            PrimerLog.d("Firebase Exception == " + e.getMessage());

                            // All other failures are reported with the exception's own message.
                            ValidationResult validationResult = new ValidationResult();
                            validationResult.invalidateWithErrorMessage(e.getMessage());
                            callback.submit(validationResult, null);
                        }
                    });

        }
        else {
            ValidationResult vr = new ValidationResult();
            vr.invalidateWithErrorMessage("No email and password provided...");
            callback.submit(vr, null);
        }
    }

    /**
     * "allow_special_offers" only drives a Toast here and is not passed to Firebase. An account is
     * created only when both email and password are present.
     */
    @Override
    public void signUpWithFields(final Map<String, Object> fields, final UserValidationCallback callback) {
        PrimerLog.d(TAG, "signUpWithFields - all values ==");
        printMap(fields);

        Object email = fields.get("email");
        Object password = fields.get("password");

        Object allowSpecialOffers = fields.get("allow_special_offers");

        boolean allow = false;
        // instanceof already rules out null. A non-Boolean value such as the string "true" leaves
        // allow false.
        if(allowSpecialOffers != null && allowSpecialOffers instanceof Boolean) {
            allow = (boolean) allowSpecialOffers;
        }

        if(allow) {
            Toast.makeText(AbstractDemoApplication.getInstance().getApplicationContext(), "allow special offers!", Toast.LENGTH_LONG).show();
        }

        if(email != null && password != null) {
            createUserWithEmailAndPassword(callback, (String) email, (String) password);
        }
        else {
            ValidationResult vr = new ValidationResult();
            vr.invalidateWithErrorMessage("No email and password provided...");
            callback.submit(vr, null);
        }
    }

    /**
     * Also reached from the login path when the user does not exist. A collision, meaning the
     * email is already registered, is reported as a field error on "email". Any other error is
     * reported as a general message.
     */
    public void createUserWithEmailAndPassword(final UserValidationCallback callback, String email, String password) {
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        FirebaseUser user =  authResult.getUser();
                        appendUserProps(user);
                        callback.submit(null, user.getUid());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ValidationResult vr = new ValidationResult();
                        if(e instanceof FirebaseAuthUserCollisionException) {
                            FirebaseAuthUserCollisionException re = (FirebaseAuthUserCollisionException) e;
                            vr.invalidateField("email", re.getMessage());
                            callback.submit(vr, null);
                        }
                        else {
                            PrimerLog.d("Firebase Exception == " + e.getMessage());
                            vr.invalidateWithErrorMessage(e.getMessage());
                            callback.submit(vr, null);
                        }
                    }
                });
    }

    @Override
    public void signupUser(String userId) {
        PrimerLog.d(TAG, "signupUser() is a no op for firebase user manager");
    }

    /**
     * Accepts every map by submitting a null result, which is how this class reports no errors.
     */
    @Override
    public void validateFields(final Map<String, Object> allFieldsMap, final ValidationCallback validationResultCallback) {
        PrimerLog.d(TAG, "validateFields - all values ==");
        printMap(allFieldsMap);
        validationResultCallback.submit(null);
    }

    @Override
    public void handleTrigger(String triggerType, TriggerCallback triggerCallback) {
    }

    @Override
    public void logoutUser() {
        // After signOut, getCurrentUserId returns null.
        mAuth.signOut();
    }

    @Override
    public void recoverPasswordsWithFields(final Map<String, Object> allFieldsMap, final ResetPasswordCallback callback) {
        PrimerLog.d(TAG, "recoverPasswordsWithFields - all values ==");
        printMap(allFieldsMap);

        String email = (String) allFieldsMap.get("email");

        if(email == null) {
            ValidationResult vr = new ValidationResult();
            vr.invalidateWithErrorMessage("No email provided...");
            callback.submit(vr);
        }
        else {
            mAuth.sendPasswordResetEmail(email)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            callback.submit(null);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            PrimerLog.d("Firebase Exception == " + e.getMessage());
                            ValidationResult vr = new ValidationResult();
                            vr.invalidateWithErrorMessage(e.getMessage());
                            callback.submit(vr);
                        }
                    });
        }
    }

    @Override
    @Deprecated
    public void authenticateFacebookWithFields(Map<String, Object> allFieldsMap, FacebookUserValidationCallback facebookUserValidationCallback) {
        Toast.makeText(DemoApplication.getInstance().getApplicationContext(),
                "Dont use this method - authenticateFacebookWithFields", Toast.LENGTH_LONG).show();
    }

    /**
     * The "id" field is only checked for presence. The credential is built from a value obtained
     * through the Facebook AccessToken, not from that id.
     */
    public void handleFacebookUserWithFields(final Activity activity, Map<String, Object> allFieldsMap, final FacebookUserValidationCallback callback) {
        Object fbUserId = allFieldsMap.get("id");

        if(fbUserId == null) {
            ValidationResult vr = new ValidationResult();
            vr.invalidateWithErrorMessage("No fb user ID passed into us");
            callback.submit(vr, null, false);
        }
        else {
            // The credential comes from the Facebook SDK's current access token, so the Facebook
            // login must have finished before this runs.
            AuthCredential credential = FacebookAuthProvider.getCredential(
                    AccessToken.getCurrentAccessToken().getToken());

            mAuth.signInWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        FirebaseUser user =  authResult.getUser();
                        appendUserProps(user);
                        // On success the callback is not submitted directly; it waits until the
                        // user picks Signup or Login in the dialog.
                        showSignupOrLoginDialog(activity, user.getUid(), callback);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        PrimerLog.d("Firebase Exception == " + e.getMessage());
                        ValidationResult vr = new ValidationResult();
                        vr.invalidateWithErrorMessage(e.getMessage());
                        callback.submit(vr, null, false);
                    }
                });
        }
    }

    void appendUserProps(FirebaseUser user) {
        // Primer receives a single-entry map holding the Firebase uid under "uid".
        Map<String, String> props = new ArrayMap<>();
        props.put("uid", user.getUid());
        Primer.appendUserProperties(props);
    }

    @Override
    public void willCloseWithFields(Map<String, Object> allfieldsMap) {
        // Only logs the fields; nothing is sent to Firebase.
        PrimerLog.d(TAG, "willCloseWithFields - all values ==");
        printMap(allfieldsMap);
    }

    /**
     * Signup submits the uid with true, Login submits the uid with false, and back or an outside
     * tap submits an error with a null id. Button clicks do not fire the cancel listener, so each
     * path submits once.
     */
    void showSignupOrLoginDialog(Activity activity, final String userId, final FacebookUserValidationCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder
                .setPositiveButton("Signup", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.submit(null, userId, true);
                    }
                })
                .setNegativeButton("Login", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.submit(null, userId, false);
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ValidationResult vr = new ValidationResult();
                vr.invalidateWithErrorMessage("User cancelled FB signup/login");
                callback.submit(vr, null, false);
            }});

        builder.show();
    }
}
