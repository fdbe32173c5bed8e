/*
 * Reports a launch either as an error or as the experience JSON with its two identifiers.
 */
package com.peltavio.internal.callbacks;

import org.json.JSONObject;

public interface LaunchCallback {

    public void onLaunchError(Throwable err);

    public void onLaunchSuccess(JSONObject experienceJson, String experience_id,
                                String flow_settings_id);
}
