// Stand-in for Facebook's LoginManager (m in com.facebook.c), a sign-in service: logging in
// always signs in the one local test account, whose profile the graph stand-in answers.
package com.facebook.c;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.a_2;
import com.facebook.e;
import com.facebook.g;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public class m extends com.facebook.StandInAccount {

    private static final m INSTANCE = new m();

    private g<o> mCallback;

    /** getInstance */
    public static m a() {
        return INSTANCE;
    }

    /** registerCallback */
    public void a(e callbackManager, g<o> callback) {
        mCallback = callback;
    }

    /** logInWithReadPermissions */
    public void a(Activity activity, Collection<String> permissions) {
        final a_2 token = signIn();
        final g<o> callback = mCallback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(new o(token));
                }
            }
        });
    }

    /** logOut */
    public void b() {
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
