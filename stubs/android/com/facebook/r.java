// Stand-in for Facebook's GraphResponse (r in com.facebook).
package com.facebook;

import org.json.JSONObject;

public class r {

    private final JSONObject mJson;
    private final String mError;

    r(JSONObject json, String error) {
        mJson = json;
        mError = error;
    }

    /** getError: null on success */
    public Object a() {
        return mError;
    }

    /** getJSONObject */
    public JSONObject b() {
        return mJson;
    }

    /** getRawResponse */
    public String c() {
        return mError != null ? mError : String.valueOf(mJson);
    }

    @Override
    public String toString() {
        return c();
    }
}
