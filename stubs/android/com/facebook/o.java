// Stand-in for Facebook's GraphRequest (o in com.facebook), part of the sign-in stand-in: it
// answers the "me" request with the profile of the one local test account, with the fields
// asked for; any other path gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class o {

    /** GraphJSONObjectCallback */
    public interface c_2 {
        void onCompleted(JSONObject object, r response);
    }

    /** Callback */
    public interface b_2 {
        void onCompleted(r response);
    }

    private final a_2 mToken;
    private final String mPath;
    private Bundle mParameters;
    private final b_2 mCallback;

    public o(a_2 token, String path, Bundle parameters, s method, b_2 callback, String version) {
        mToken = token;
        mPath = path;
        mParameters = parameters;
        mCallback = callback;
    }

    /** newMeRequest */
    public static o a(a_2 token, final c_2 callback) {
        return new o(token, "me", null, s.GET, new b_2() {
            @Override
            public void onCompleted(r response) {
                callback.onCompleted(response.b(), response);
            }
        }, null);
    }

    /** setVersion */
    public void a(String version) {
    }

    /** setParameters */
    public void a(Bundle parameters) {
        mParameters = parameters;
    }

    /** executeAsync */
    public void j() {
        final r response = respond();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(response);
            }
        });
    }

    private r respond() {
        if (mToken == null || !"me".equals(mPath)) {
            return new r(null, "unsupported graph request: " + mPath);
        }
        JSONObject profile = com.facebook.c.m.testProfile();
        String fields = mParameters == null ? null : mParameters.getString("fields");
        if (fields == null) {
            return new r(profile, null);
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    answer.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return new r(null, e.getMessage());
        }
        return new r(answer, null);
    }
}
