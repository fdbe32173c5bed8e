/*
 * Signup event that also marks the sign-on provider, adding a single_sign_on key set to facebook
 * after SignupEvent fills its keys.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.model.Screen;

import org.json.JSONException;

public class FacebookSignupEvent extends SignupEvent {

    /**
     * Key and value of the single sign-on marker written into the payload.
     */
    private static final String PMRInternalEventParametersSingleSignOnKey = "single_sign_on";
    private static final String PMRInternalEventParametersSingleSignOnFacebookValue = "facebook";

    public FacebookSignupEvent(Screen screen) {
        super(screen);

        try {
            mJson.put(PMRInternalEventParametersSingleSignOnKey, PMRInternalEventParametersSingleSignOnFacebookValue);
        } catch (JSONException ignore){

        }
    }
}
