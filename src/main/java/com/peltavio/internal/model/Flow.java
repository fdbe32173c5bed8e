/*
 * Parses one flow definition from JSON into its name, ordered screen keys, variation details,
 * segment tracking parameters, an optional end action and optional login settings, and records
 * where it was loaded from. The constructor only records screen keys; Screen objects are attached
 * later through setScreens. Tracking parameters are handed out only as copies, while the key and
 * screen lists are returned live.
 */
package com.peltavio.internal.model;

import android.text.TextUtils;

import com.peltavio.internal.manager.LoadedFrom;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Flow {

    private static final String TAG = "Flow";

    private String mKey = null;

    private String mName;

    private String mVariationName;

    private String mVariationId;

    /**
     * Ordered keys from the "steps" array, with JSON null entries left out.
     */
    List<String> mScreenKeys = new LinkedList<>();

    /**
     * Stays empty until setScreens replaces it; the constructor never fills it.
     */
    List<Screen> screens = new LinkedList<>();

    /**
     * Holds only the segment id and segment name entries that were non-empty in the source JSON.
     */
    JSONObject mTrackingParametersJson = new JSONObject();

    Action mEndAction;

    private FacebookLoginInfo mFacebookLoginInfo;

    LoadedFrom mLoadedFrom;

    /**
     * Missing optional sections leave their fields null. With no properties object there is no end
     * action and no login info, and getFacebookLoginInfo then returns null rather than
     * FacebookLoginInfo defaults.
     */
    public Flow(String key, JSONObject jsonObject, LoadedFrom loadedFrom) {
        this.mLoadedFrom = loadedFrom;
        mKey = key;
        mName = jsonObject.optString(PMRFlowMetadataNameKey, "");
        JSONArray screenKeys = jsonObject.optJSONArray(PMRFlowMetadataScreenKeysKey);
        if (screenKeys != null) {
            for (int i = 0; i < screenKeys.length(); i++) {
                String screenKey = screenKeys.optString(i, null);
                // The isNull check keeps JSON null entries out of the list. Example: ["a", null,
                // "b"] yields keys a and b.
                if (!screenKeys.isNull(i)) {
                    mScreenKeys.add(screenKey);
                }
            }
        }
        // optString without a fallback gives "" for a missing key, so both variation fields are
        // empty rather than null when absent.
        mVariationName = jsonObject.optString(PMRFlowMetadataVariationNameKey);
        mVariationId = jsonObject.optString(PMRScreenMetadataFlowVariationIDKey);

        // Each segment value is copied under its own key name, so the tracking JSON uses the same
        // keys as the source; empty or missing values are skipped.
        String[] keysArray = {PMRFlowMetadataSegmentIDKey, PMRFlowMetadataSegmentNameKey};

        for (String segmentKey : keysArray) {
            String value = jsonObject.optString(segmentKey);
            if (!TextUtils.isEmpty(value)) {
                try {
                    mTrackingParametersJson.put(segmentKey, value);
                }
                catch (JSONException e) {
                    PrimerLog.e(TAG, "Exception trying to put the tracking params into our flow tracking params " +
                        "for key = " + segmentKey, e);
                }
            }
        }

        JSONObject propertiesJson = jsonObject.optJSONObject(PMRFlowMetadataPropertiesKey);
        if (propertiesJson != null) {
            JSONObject endActionJson = propertiesJson.optJSONObject(PMRFlowMetadataEndActionKey);
            if (endActionJson != null) {
                // The factory picks the Action type from the JSON.
                mEndAction = Action.ActionFactory.getAction(endActionJson);
            }
            JSONObject fbLoginJson = propertiesJson.optJSONObject(PMRFlowMetadataLoginFacebookInfoKey);
            if (fbLoginJson != null) {
                mFacebookLoginInfo = FacebookLoginInfo.fromJson(fbLoginJson);
            }
        }
    }

    public Action getEndAction() {
        return mEndAction;
    }

    public FacebookLoginInfo getFacebookLoginInfo() {
        return mFacebookLoginInfo;
    }

    public String getFlowVariationId() {
        return mVariationId;
    }

    public String getKey() {
        return mKey;
    }

    public LoadedFrom getLoadedFrom() {
        return mLoadedFrom;
    }

    public String getName() {
        return mName;
    }

    public List<String> getScreenKeys() {
        return mScreenKeys;
    }

    public List<Screen> getScreens() {
        return screens;
    }

    public JSONObject getTrackingParametersJson() {
        JSONObject jsonObject;
        try {
            // Serialising and reparsing yields an independent copy, so callers can add keys
            // without changing this flow; a parse failure yields an empty object.
            jsonObject = new JSONObject(mTrackingParametersJson.toString());
        }
        catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    public String getVariationName() {
        return mVariationName;
    }

    public void setScreens(List<Screen> screens) {
        // Stores the caller's list itself rather than a copy, so later changes to that list show
        // up in getScreens.
        this.screens = screens;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Example: name "Signup", variation "A", no end action and keys k1 and k2 give
        // "Signup::A::endAction=null :: screenKeys = {k1, k2, }".
        result.append(mName).append("::").append(mVariationName).append("::").append("endAction=" + mEndAction).append(" :: " +
            "screenKeys = {");
        for (String screenKey : mScreenKeys) {
            result.append(screenKey + ", ");
        }
        result.append("}");
        return result.toString();
    }

    /**
     * JSON field names read by the constructor; the segment keys also become the keys of the
     * tracking parameters.
     */
    static final String PMRFlowMetadataNameKey = "name";
    static final String PMRFlowMetadataScreenKeysKey = "steps";
    static final String PMRFlowMetadataVariationNameKey = "variation_name";
    static final String PMRScreenMetadataFlowVariationIDKey = "pmr_flow_variation_id";
    static final String PMRFlowMetadataPropertiesKey = "properties";
    static final String PMRFlowMetadataSegmentIDKey = "pmr_segment_id";
    static final String PMRFlowMetadataSegmentNameKey = "segment_name";
    static final String PMRFlowMetadataLoginFacebookInfoKey = "loginFacebook";
    static final String PMRFlowMetadataEndActionKey = "flowEndAction";

}
