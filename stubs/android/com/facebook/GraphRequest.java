// Stand-in for Facebook's GraphRequest, part of the sign-in stand-in: it answers the "me" request with the profile of the one local test account, with the fields
// asked for; any other path gets an error.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mPath;
    private Bundle mParameters;
    private final Callback mCallback;

    /**
     * The HTTP method and version are ignored in this stub; the real request sends both to the
     * Graph API.
     */
    public GraphRequest(AccessToken token, String path, Bundle parameters, HttpMethod method,
            Callback callback, String version) {
        mToken = token;
        mPath = path;
        mParameters = parameters;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        }, null);
    }

    /**
     * Empty in this stub, unlike the real class, which sets the Graph API version.
     */
    public void setVersion(String version) {
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        final GraphResponse response = respond();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(response);
            }
        });
    }

    private GraphResponse respond() {
        if (mToken == null || !"me".equals(mPath)) {
            return new GraphResponse(null, "unsupported graph request: " + mPath);
        }
        JSONObject profile = com.facebook.login.LoginManager.testProfile();
        String fields = mParameters == null ? null : mParameters.getString("fields");
        if (fields == null) {
            return new GraphResponse(profile, null);
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (profile.has(field.trim())) {
                    answer.put(field.trim(), profile.get(field.trim()));
                }
            }
        } catch (JSONException e) {
            return new GraphResponse(null, e.getMessage());
        }
        return new GraphResponse(answer, null);
    }
}
