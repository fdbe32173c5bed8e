package com.peltavio.internal.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.a_2;
import com.facebook.c.m;
import com.facebook.c.o;
import com.facebook.e;
import com.facebook.g;
import com.facebook.i;
import com.facebook.l;
import com.facebook.r;
import com.facebook.s;
import com.peltavio.internal.model.FacebookLoginInfo;
import com.peltavio.internal.utils.log.PrimerLog;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper for Facebook API calls
 */

public class FacebookManager {

    // Strings for Graph search
    private static final String GRAPH_KEY_FIELDS = "fields";
    private static final String GRAPH_VALUE_FIELDS = "url";
    private static final String GRAPH_KEY_WIDTH = "width";
    private static final String GRAPH_VALUE_WIDTH = "800";
    private static final String GRAPH_KEY_HEIGHT = "height";
    private static final String GRAPH_VALUE_HEIGHT = "800";
    private static final String GRAPH_KEY_REDIRECT = "redirect";
    private static final String GRAPH_VALUE_REDIRECT = "0";
    private static final String GRAPH_KEY_TYPE = "type";
    private static final String GRAPH_VALUE_TYPE = "square";
    private static final String GRAPH_PICTURE_ENDPOINT = "/picture";

    private m mLoginManager = null;

    private final e mCallbackManager;

    private a_2 mAccessToken = null;

    boolean mLoggedIn = false;

    boolean mIsFacebookSdkOnDevice = true;

    private static final String TAG = "FacebookManager";

    private String sdkVersion = null;

    private String mFacebookAppId = null;

    /**
     * Simple listener for graph data
     */
    public interface FBGraphCompleteCallback {

        /**
         * Encapsulates response data
         *
         * @param didLogin Whether user logged in and returned data
         * @param errorMsg If something went wrong, a descriptive message
         * @param data     The FB graph data
         */
        void handleResponse(boolean didLogin, String errorMsg, JSONObject data);
    }

    /**
     * Listens for graph data
     */
    interface GraphPictureCallback {

        /**
         * Wraps our pic_url from data
         *
         * @param pictureUrl Url from facebook graph
         */
        void onPictureReceived(String pictureUrl);
    }

    /**
     * A null callback manager or login manager marks the Facebook SDK as absent; every later call
     * then answers with failure instead of using the SDK.
     */
    public FacebookManager(e fbCallbackManager, m loginManager) {
        mCallbackManager = fbCallbackManager;
        mLoginManager = loginManager;
        if (mCallbackManager != null && mLoginManager != null) {
            mFacebookAppId = l.i();
            sdkVersion = l.g();
        } else {
            mIsFacebookSdkOnDevice = false;
        }
    }

    public e getCallbackManager() {
        return mCallbackManager;
    }

    public String getFacebookAppId() {
        return mFacebookAppId;
    }

    /**
     * Gets graph data using information supplied from server
     *
     * @param accessToken             FB access token
     * @param loginInfo               Data supplied by server
     * @param completionCallbackRef Where we send data
     */
    void getUserInfoWithLoginInfo(a_2 accessToken, FacebookLoginInfo loginInfo,
                                  WeakReference<FBGraphCompleteCallback> completionCallbackRef) {

        // Reports the missing SDK through the weak reference; if the callback was already
        // collected nothing is reported.
        if (!mIsFacebookSdkOnDevice) {
            PrimerLog.d(TAG, "Facebook SDK not included in client app. Cant call methods on this class");
            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
            if (completionCallback != null) {
                completionCallback.handleResponse(false, "Facebook SDK not included in client app. Cant call methods on this class", null);
            }
        } else {
            requestUserInfoWithFields(accessToken, loginInfo, completionCallbackRef);
        }
    }

    /**
     * Allows ending facebook session from within app
     */
    public void handleLogout() {
        // The login manager can be null here when the SDK is absent, so it is checked before
        // logging out.
        if (mLoginManager != null) {
            mLoginManager.b();
        }
        mAccessToken = null;
        mLoggedIn = false;
    }


    /**
     * Wraps Facebooks authentication logic
     *
     * @param activity              Context for login
     * @param loginInfo             Data we need from graph
     * @param graphCompleteCallback Where we send response data
     */
    public void logInWithInfo(final Activity activity, final FacebookLoginInfo loginInfo,
                              final FBGraphCompleteCallback graphCompleteCallback) {

        // A weak reference keeps the login flow from holding the caller's callback alive; if it is
        // collected, results from later steps are dropped.
        final WeakReference<FBGraphCompleteCallback> completionCallbackRef = new WeakReference<>(graphCompleteCallback);
        if (!mIsFacebookSdkOnDevice) {
            PrimerLog.d(TAG, "Facebook SDK not included in client app. Cant call methods on this class");
            // Calls the strong reference directly, so a null callback throws here.
            graphCompleteCallback.handleResponse(false, "Facebook SDK not included in client app. Cant call methods on this class", null);
        } else {
            if (loginInfo == null) {
                graphCompleteCallback.handleResponse(false, "no FacebookLoginInfo object provided", null);
            } else {

                // Reuses a token from an earlier login in this manager and skips the login screen.
                if (mAccessToken != null) {
                    getUserInfoWithLoginInfo(mAccessToken, loginInfo, completionCallbackRef);
                } else {
                    // login
                    mLoginManager.a(mCallbackManager, new g<o>() {
                        @Override
                        public void onSuccess(o loginResult) {
                            PrimerLog.d(TAG, "Successful FB login. Now ask for user info");
                            // The token is stored before the graph request starts, but mLoggedIn
                            // becomes true only after the request has been started.
                            mAccessToken = loginResult.a();
                            getUserInfoWithLoginInfo(mAccessToken, loginInfo, completionCallbackRef);
                            mLoggedIn = true;
                        }

                        @Override
                        public void onCancel() {
                            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
                            if (completionCallback != null) {
                                completionCallback.handleResponse(false, "was cancelled", null);
                            }
                        }

                        @Override
                        public void onError(i error) {
                            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
                            if (completionCallback != null) {
                                completionCallback.handleResponse(false, error.getLocalizedMessage(), null);
                            }
                            // Only failures reset mLoggedIn; a cancel leaves the earlier state
                            // unchanged.
                            mLoggedIn = false;
                        }
                    });
                    // Starts login with the permissions the server asked for; the result arrives
                    // later through the registered handler.
                    mLoginManager.a(activity, loginInfo.getPermissions());
                }
            }
        }
    }

    /**
     * Performs graph call for data
     *
     * @param accessToken             This is how we identify ourselves
     * @param loginInfo               Server info on where we are getting data, etc.
     * @param completionCallbackRef Where we send response
     */
    void requestUserInfoWithFields(a_2 accessToken, final FacebookLoginInfo loginInfo,
                                   final WeakReference<FBGraphCompleteCallback> completionCallbackRef) {

        if (!mIsFacebookSdkOnDevice) {
            PrimerLog.d(TAG, "Facebook SDK not included in client app. Cant call methods on this class");
            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
            if (completionCallback != null) {
                completionCallback.handleResponse(false, "Facebook SDK not included in client app. Cant call methods on this class", null);
            }
        } else {
            // The fields string is passed to the graph request as given; an empty or null value is
            // not checked.
            final String fields = loginInfo.getGraphFields();
            String graphVersion = loginInfo.getGraphVersion();
            PrimerLog.d(TAG, "requestUserInfoWithFields() fields = " + fields);

            com.facebook.o request = com.facebook.o.a(accessToken,
                    new com.facebook.o.c_2() {
                        @Override
                        public void onCompleted(final JSONObject object,
                                                final r response) {

                            PrimerLog.d(TAG, "Graph me response = " + response);
                            // An error response reports failure, but execution continues into the
                            // picture request, so the callback may also receive a success call
                            // with the same object.
                            if (response.a() != null) {
                                FBGraphCompleteCallback facebookCompleteCallback = completionCallbackRef.get();
                                if (facebookCompleteCallback != null) {
                                    facebookCompleteCallback.handleResponse(false, response.c(), object);
                                }
                            }

                            // The picture lookup runs after the profile request finishes so the
                            // URL can be added to that response object.
                            requestUserPictureWithGraphVersion(loginInfo.getGraphVersion(), new GraphPictureCallback() {

                                @Override
                                public void onPictureReceived(String pictureUrl) {
                                    // A missing picture still reports success, only without the
                                    // "profile_pic" key.
                                    if (pictureUrl != null) {
                                        try {
                                            // The object can be null when the request failed, in
                                            // which case this put throws a NullPointerException.
                                            object.put("profile_pic", pictureUrl);
                                        } catch (JSONException e) {
                                            PrimerLog.d(TAG, "Error putting profile_pic into facebook response json");
                                        }
                                    }
                                    FBGraphCompleteCallback facebookCompleteCallback = completionCallbackRef.get();
                                    if (facebookCompleteCallback != null) {
                                        facebookCompleteCallback.handleResponse(true, response.c(), object);
                                    }
                                }
                            });
                        }
                    });
            // Sets the graph version only when one is given; otherwise the request keeps its
            // default version.
            if (!TextUtils.isEmpty(graphVersion)) {
                request.a(graphVersion);
            }
            Bundle parameters = new Bundle();
            parameters.putString(GRAPH_KEY_FIELDS, fields);
            request.a(parameters);
            request.j();
        }
    }

    /**
     * Gets profile picture from graph
     *
     * @param graphVersion   The version of graph to use
     * @param pictureCallback Handles information execution
     */
    void requestUserPictureWithGraphVersion(String graphVersion, final GraphPictureCallback pictureCallback) {
        // Returns no URL right away when there is no login, no token or no version, so the caller
        // continues without a picture.
        if (!mLoggedIn || mAccessToken == null || graphVersion == null) {
            pictureCallback.onPictureReceived(null);
            return;
        }
        // The path is the token's user id plus "/picture", for example "12345/picture".
        String graphPath = mAccessToken.i() + GRAPH_PICTURE_ENDPOINT;

        Bundle bundle = new Bundle();
        bundle.putString(GRAPH_KEY_FIELDS, GRAPH_VALUE_FIELDS);
        // With redirect set to "0", the graph returns JSON with data.url instead of the image
        // itself, and the callback reads that URL.
        bundle.putString(GRAPH_KEY_REDIRECT, GRAPH_VALUE_REDIRECT);
        // Asks for a square picture of 800 by 800.
        bundle.putString(GRAPH_KEY_WIDTH, GRAPH_VALUE_WIDTH);
        bundle.putString(GRAPH_KEY_HEIGHT, GRAPH_VALUE_HEIGHT);
        bundle.putString(GRAPH_KEY_TYPE, GRAPH_VALUE_TYPE);

        com.facebook.o request = new com.facebook.o(mAccessToken,
                graphPath,
                bundle,
                s.GET,
                new com.facebook.o.b_2() {
                    @Override
                    public void onCompleted(r response) {
                        JSONObject picResponse = response.b();
                        JSONObject dataNode = picResponse == null ? null : picResponse.optJSONObject("data");
                        // Either a missing "data" node or a missing "url" gives null, the same as
                        // no picture.
                        String pictureUrl = dataNode == null ? null : dataNode.optString("url", null);
                        pictureCallback.onPictureReceived(pictureUrl);
                    }
                },
                graphVersion);
        request.j();
    }
}
