// Stand-in for Facebook's GraphResponse.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final JSONObject mJson;
    private final String mError;

    GraphResponse(JSONObject json, String error) {
        mJson = json;
        mError = error;
    }

    /** @return null on success */
    public Object getError() {
        // A plain message here; the real class returns a FacebookRequestError.
        return mError;
    }

    public JSONObject getJSONObject() {
        return mJson;
    }

    public String getRawResponse() {
        return mError != null ? mError : String.valueOf(mJson);
    }

    @Override
    public String toString() {
        return getRawResponse();
    }
}
