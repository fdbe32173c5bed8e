/*
 * Carries Facebook login settings, which FacebookLoginInfo.fromJson parses from the
 * "facebookLoginInfo" parameter object.
 */
package com.peltavio.internal.model.action;

import com.peltavio.internal.model.FacebookLoginInfo;

import org.json.JSONObject;

public class LoginWithFacebookAction extends Action {
    static final String PMRActionMetadataLoginFacebookInfoKey = "facebookLoginInfo";

    /**
     * Null when that parameter is absent or is not a JSON object; it is not part of equals, which
     * stays the base comparison of params and sub-actions.
     */
    FacebookLoginInfo mFacebookLoginInfo;

    public LoginWithFacebookAction(final JSONObject actionJson) {
        super(actionJson);
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        final JSONObject facebookLoginInfoJson =
                paramsJson.optJSONObject(PMRActionMetadataLoginFacebookInfoKey);

        if (facebookLoginInfoJson != null) {
            mFacebookLoginInfo = FacebookLoginInfo.fromJson(facebookLoginInfoJson);
        }
    }

    @Override
    public ActionType getType() {
        return ActionType.LoginWithFacebook;
    }

    public FacebookLoginInfo getFacebookLoginInfo() {
        return mFacebookLoginInfo;
    }
}
