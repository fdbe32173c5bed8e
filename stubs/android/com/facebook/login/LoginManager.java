// Stand-in for Facebook's LoginManager, a sign-in service: logging in always signs in the one local test account, whose profile the graph stand-in answers.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class LoginManager extends com.facebook.StandInAccount {

    private static final LoginManager INSTANCE = new LoginManager();

    private FacebookCallback<LoginResult> mCallback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored here; the real SDK delivers results through it.
     */
    public void registerCallback(CallbackManager callbackManager,
            FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    /**
     * Activity and permissions are ignored here; the real method opens Facebook's login flow.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final AccessToken token = signIn();
        final FacebookCallback<LoginResult> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token));
                }
            }
        });
    }

    public void logOut() {
        signOut();
    }

    public static JSONObject testProfile() {
        try {
            return new JSONObject().put("id", TEST_USER_ID).put("name", "Test User")
                    .put("first_name", "Test").put("last_name", "User")
                    .put("email", "test.user@example.com");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
