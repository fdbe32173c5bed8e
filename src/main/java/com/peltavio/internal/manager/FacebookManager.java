/*
 * Wraps the Facebook SDK to log a user in, fetch their Graph profile fields and add a profile
 * picture URL before handing the JSON to a caller's FBGraphCompleteCallback. logInWithInfo either
 * reuses a cached access token or registers a login callback and starts login. Both paths go
 * through getUserInfoWithLoginInfo to requestUserInfoWithFields, whose Graph "me" response then
 * triggers requestUserPictureWithGraphVersion. The access token and mLoggedIn flag are shared
 * state: login sets them, handleLogout clears them, and the picture lookup is skipped unless both
 * are set. Without a CallbackManager and LoginManager, the login and profile-request methods
 * answer through the callback with an error instead of calling the SDK.
 */
package com.peltavio.internal.manager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
    /**
     * Query values for the picture request: only the url field, a redirect value of 0 so the
     * endpoint answers with JSON rather than the image, and a square 800 by 800 picture.
     */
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

    /**
     * Non-null whenever mIsFacebookSdkOnDevice is true. logInWithInfo dereferences it without a
     * null check, relying on that flag.
     */
    private LoginManager mLoginManager = null;

    private final CallbackManager mCallbackManager;

    /**
     * Cached after a successful login so later logInWithInfo calls go straight to the Graph
     * request. Only handleLogout clears it.
     */
    private AccessToken mAccessToken = null;

    /**
     * Set after a successful login and cleared on login error or logout. While it is false,
     * requestUserPictureWithGraphVersion returns no picture.
     */
    boolean mLoggedIn = false;

    /**
     * Stays true only when the constructor received both SDK objects. It gates logInWithInfo,
     * getUserInfoWithLoginInfo and requestUserInfoWithFields.
     */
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
     * If either argument is null, the SDK is marked absent and the app id stays null, so
     * getFacebookAppId then returns null.
     */
    public FacebookManager(CallbackManager fbCallbackManager, LoginManager loginManager) {
        mCallbackManager = fbCallbackManager;
        mLoginManager = loginManager;
        if (mCallbackManager != null && mLoginManager != null) {
            mFacebookAppId = FacebookSdk.getApplicationId();
            sdkVersion = FacebookSdk.getSdkVersion();
        } else {
            mIsFacebookSdkOnDevice = false;
        }
    }

    public CallbackManager getCallbackManager() {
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
    void getUserInfoWithLoginInfo(AccessToken accessToken, FacebookLoginInfo loginInfo,
                                  WeakReference<FBGraphCompleteCallback> completionCallbackRef) {

        // The callback is held weakly. If the caller's callback has already been collected, the
        // result is silently dropped.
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
        // The LoginManager is null when the SDK is absent. The cached token and flag are still
        // cleared, so the next logInWithInfo starts a fresh login.
        if (mLoginManager != null) {
            mLoginManager.logOut();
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

        // Only the SDK replies further down use this weak reference. The early error replies call
        // graphCompleteCallback directly, so it must be non-null.
        final WeakReference<FBGraphCompleteCallback> completionCallbackRef = new WeakReference<>(graphCompleteCallback);
        if (!mIsFacebookSdkOnDevice) {
            PrimerLog.d(TAG, "Facebook SDK not included in client app. Cant call methods on this class");
            graphCompleteCallback.handleResponse(false, "Facebook SDK not included in client app. Cant call methods on this class", null);
        } else {
            if (loginInfo == null) {
                graphCompleteCallback.handleResponse(false, "no FacebookLoginInfo object provided", null);
            } else {

                // A token cached by an earlier successful login skips the login step and goes
                // straight to the Graph request.
                if (mAccessToken != null) {
                    getUserInfoWithLoginInfo(mAccessToken, loginInfo, completionCallbackRef);
                } else {
                    // login
                    mLoginManager.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            PrimerLog.d(TAG, "Successful FB login. Now ask for user info");
                            // The token is stored before the Graph request, so a later
                            // logInWithInfo call can reuse it.
                            mAccessToken = loginResult.getAccessToken();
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
                        public void onError(FacebookException error) {
                            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
                            if (completionCallback != null) {
                                completionCallback.handleResponse(false, error.getLocalizedMessage(), null);
                            }
                            // An error clears mLoggedIn but leaves any stored token in place.
                            mLoggedIn = false;
                        }
                    });
                    // Asks only for the read permissions listed in the server-supplied login info.
                    mLoginManager.logInWithReadPermissions(activity, loginInfo.getPermissions());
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
    void requestUserInfoWithFields(AccessToken accessToken, final FacebookLoginInfo loginInfo,
                                   final WeakReference<FBGraphCompleteCallback> completionCallbackRef) {

        if (!mIsFacebookSdkOnDevice) {
            PrimerLog.d(TAG, "Facebook SDK not included in client app. Cant call methods on this class");
            FBGraphCompleteCallback completionCallback = completionCallbackRef.get();
            if (completionCallback != null) {
                completionCallback.handleResponse(false, "Facebook SDK not included in client app. Cant call methods on this class", null);
            }
        } else {
            // The field list goes out unchanged as the "fields" parameter. The graph version, if
            // non-empty, fixes the request's API version further down.
            final String fields = loginInfo.getGraphFields();
            String graphVersion = loginInfo.getGraphVersion();
            PrimerLog.d(TAG, "requestUserInfoWithFields() fields = " + fields);

            GraphRequest request = GraphRequest.newMeRequest(accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(final JSONObject object,
                                                final GraphResponse response) {

                            PrimerLog.d(TAG, "Graph me response = " + response);
                            if (response.getError() != null) {
                                FBGraphCompleteCallback facebookCompleteCallback = completionCallbackRef.get();
                                if (facebookCompleteCallback != null) {
                                    facebookCompleteCallback.handleResponse(false, response.getRawResponse(), object);
                                }
                            }

                            // The picture lookup is chained inside the profile response, so
                            // profile_pic can be merged into the profile JSON before the caller is
                            // answered.
                            requestUserPictureWithGraphVersion(loginInfo.getGraphVersion(), new GraphPictureCallback() {

                                @Override
                                public void onPictureReceived(String pictureUrl) {
                                    // A null URL, from a skipped or empty picture lookup, still
                                    // produces a reply with didLogin true and the profile JSON
                                    // unchanged. A failed put is only logged.
                                    if (pictureUrl != null) {
                                        try {
                                            object.put("profile_pic", pictureUrl);
                                        } catch (JSONException e) {
                                            PrimerLog.d(TAG, "Error putting profile_pic into facebook response json");
                                        }
                                    }
                                    FBGraphCompleteCallback facebookCompleteCallback = completionCallbackRef.get();
                                    if (facebookCompleteCallback != null) {
                                        facebookCompleteCallback.handleResponse(true, response.getRawResponse(), object);
                                    }
                                }
                            });
                        }
                    });
            // With a null or empty version, the request keeps the SDK's default Graph version.
            if (!TextUtils.isEmpty(graphVersion)) {
                request.setVersion(graphVersion);
            }
            Bundle parameters = new Bundle();
            parameters.putString(GRAPH_KEY_FIELDS, fields);
            request.setParameters(parameters);
            // The request runs asynchronously, so this method returns before any callback fires.
            request.executeAsync();
        }
    }

    /**
     * Gets profile picture from graph
     *
     * @param graphVersion   The version of graph to use
     * @param pictureCallback Handles information execution
     */
    void requestUserPictureWithGraphVersion(String graphVersion, final GraphPictureCallback pictureCallback) {
        // With no login in this session, no token, or a null graph version, the callback gets null
        // at once and no request is sent.
        if (!mLoggedIn || mAccessToken == null || graphVersion == null) {
            pictureCallback.onPictureReceived(null);
            return;
        }
        // Example: for a token whose user id is 12345, the path is "12345/picture".
        String graphPath = mAccessToken.getUserId() + GRAPH_PICTURE_ENDPOINT;

        Bundle bundle = new Bundle();
        bundle.putString(GRAPH_KEY_FIELDS, GRAPH_VALUE_FIELDS);
        bundle.putString(GRAPH_KEY_REDIRECT, GRAPH_VALUE_REDIRECT);
        bundle.putString(GRAPH_KEY_WIDTH, GRAPH_VALUE_WIDTH);
        bundle.putString(GRAPH_KEY_HEIGHT, GRAPH_VALUE_HEIGHT);
        bundle.putString(GRAPH_KEY_TYPE, GRAPH_VALUE_TYPE);

        GraphRequest request = new GraphRequest(mAccessToken,
                graphPath,
                bundle,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // Reads data.url from the JSON body. A missing body, data node or url each
                        // yields null, so the callback gets null rather than an exception.
                        JSONObject picResponse = response.getJSONObject();
                        JSONObject dataNode = picResponse == null ? null : picResponse.optJSONObject("data");
                        String pictureUrl = dataNode == null ? null : dataNode.optString("url", null);
                        pictureCallback.onPictureReceived(pictureUrl);
                    }
                },
                graphVersion);
        // Runs asynchronously, and the picture callback fires only from the response handler
        // above.
        request.executeAsync();
    }
}
