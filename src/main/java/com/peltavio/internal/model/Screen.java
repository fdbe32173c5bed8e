/*
 * Builds one screen from a metadata JSON object whose "json_data" entry holds the screen's own
 * JSON as a string. The constructor parses that string, copies the non-empty tracking fields into
 * a separate object, and turns each button's onClick into an Action, so everything except the flow
 * link is fixed at construction. Callers then read actions by type, image URLs and backup image
 * names, and a copy of the tracking parameters. The flow is attached later through setFlow, and
 * getIndexInFlow depends on it.
 */
package com.peltavio.internal.model;

import android.text.TextUtils;

import com.peltavio.internal.PrimerGlobalHelper;
import com.peltavio.internal.exception.PMRInvalidJSONException;
import com.peltavio.internal.manager.DynamicVariableManager;
import com.peltavio.internal.model.action.Action;
import com.peltavio.internal.model.action.ActionType;
import com.peltavio.internal.utils.ErrorUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Screen {

    /**
     * Key in the metadata object whose string value is parsed into mJson.
     */
    public static final String PMRScreenMetadataJSONKey = "json_data";
    public static final String PMRScreenMetadataJSONVersionKey = "json_version";

    static final String PMRScreenMetadataAudienceNameKey = "audience_name";
    static final String PMRScreenMetadataExperienceTestIDKey = "pmr_experience_test_id";
    static final String PMRScreenMetadataFlowNameKey = "flow_name";
    static final String PMRScreenMetadataFlowVariationIDKey = "pmr_flow_variation_id";
    static final String PMRScreenMetadataNameKey = "experience_name";
    static final String PMRScreenMetadataRotationNameKey = "rotation_name";
    static final String PMRScreenMetadataScreenNameKey = "screen_name";
    static final String PMRScreenMetadataSegmentIDKey = "pmr_segment_id";
    static final String PMRScreenMetadataSegmentNameKey = "segment_name";
    static final String PMRScreenMetadataSuperJSONIDKey = "pmr_super_json_id";
    static final String PMRScreenMetadataTestNameKey = "test_name";
    static final String PMRScreenMetadataVariationIDKey = "pmr_variation_id";
    static final String PMRScreenMetadataVariationNameKey = "variation_name";
    static final String PMRScreenMetadataVariationVersionKey = "variation_version";
    private static final String TAG = "Screen";
    /**
     * Set only through setFlow; it stays null until then, and getIndexInFlow returns -1 while it
     * is null.
     */
    Flow mFlow;
    boolean mIsRequired = false;
    /**
     * Holds only the tracking keys whose values were non-empty in the metadata; callers get a
     * copy, never this object.
     */
    JSONObject mTrackingParametersJson = new JSONObject();
    boolean mLocal = false;

    String mKey;
    String mName;
    String mFlowName;
    JSONObject mJson;
    String mJsonVersion;
    /**
     * Filled once by initScreenActions during construction and never rebuilt, even after
     * overrideJsonData.
     */
    List<Action> mScreenActions = new LinkedList<Action>();

    private Screen() {

    }

    /**
     * Throws PMRInvalidJSONException when "json_data" is missing or is not valid JSON, or when
     * "json_version" is missing. The name and flow name come from the metadata, while isRequired
     * is read from the parsed inner JSON and defaults to false.
     */
    public Screen(String key, JSONObject screenJson) {
        mKey = key;
        String jsonString = screenJson.optString(PMRScreenMetadataJSONKey, null);
        if (jsonString == null) {
            throw new PMRInvalidJSONException("No JSON defined for screen " + key);
        }
        try {
            mJson = new JSONObject(jsonString);
        } catch (JSONException e) {
            throw new PMRInvalidJSONException("Invalid JSON defined for screen " + key);
        }
        mJsonVersion = screenJson.optString(PMRScreenMetadataJSONVersionKey, null);
        if (mJsonVersion == null) {
            throw new PMRInvalidJSONException("No JSON_version defined for screen " + key);
        }
        mName = screenJson.optString(PMRScreenMetadataNameKey);
        mIsRequired = mJson.optBoolean("isRequired", false);
        mFlowName = screenJson.optString(PMRScreenMetadataFlowNameKey);


        // Tracking fields
        String[] keys = {
                PMRScreenMetadataAudienceNameKey,
                PMRScreenMetadataExperienceTestIDKey,
                PMRScreenMetadataFlowNameKey,
                PMRScreenMetadataFlowVariationIDKey,
                PMRScreenMetadataRotationNameKey,
                PMRScreenMetadataScreenNameKey,
                PMRScreenMetadataSegmentIDKey,
                PMRScreenMetadataSegmentNameKey,
                PMRScreenMetadataSuperJSONIDKey,
                PMRScreenMetadataTestNameKey,
                PMRScreenMetadataVariationIDKey,
                PMRScreenMetadataVariationNameKey,
                PMRScreenMetadataVariationVersionKey,
        };
        // Empty and missing values are both skipped, so a key appears in the tracking JSON only
        // with real text. "flow_name" is kept here as well as in mFlowName.
        for (String entryKey : keys) {
            String trackingValue = screenJson.optString(entryKey, null);
            if (!TextUtils.isEmpty(trackingValue)) {
                try {
                    mTrackingParametersJson.put(entryKey, trackingValue);
                } catch (JSONException e) {
                    PrimerLog.e(TAG, "Exception trying to put the tracking params into our screens tracking json " +
                            "key = " + entryKey, e);
                }
            }
        }

        // Runs last because it reads mJson, which must already be parsed.
        initScreenActions();
    }

    /**
     * Walks every entry under "buttons" and hands its "onClick" object to the action factory. A
     * JSONException or NullPointerException ends the walk silently: with no "buttons" object the
     * list stays empty, and actions added before the failure remain.
     */
    private void initScreenActions() {
        try {
            JSONObject buttonsJson = mJson.getJSONObject("buttons");
            Iterator keys = buttonsJson.keys();
            while (keys.hasNext()) {
                Action action = Action.ActionFactory.getAction(buttonsJson.getJSONObject((String) keys.next()).optJSONObject("onClick"));
                mScreenActions.add(action);
            }
        } catch (JSONException | NullPointerException e) {

        }

    }

    /**
     * Get the primer actions that trigger based on user interaction
     */
    public List<Action> getActionsWithType(ActionType type) {
        // Compares with the argument's equals, so a null type throws before any action is checked.
        List<Action> matchingActions = new LinkedList<>();
        for (Action action : mScreenActions) {
            if (type.equals(action.getType())) {
                matchingActions.add(action);
            }
        }
        return matchingActions;
    }

    /**
     * Collects the "backupImage" name of each entry under "images", skipping empty ones. If an
     * entry is not an object, the loop stops, the error is logged, and the names already gathered
     * are returned.
     */
    public List<String> getBackupImageNames() {
        List<String> imageNames = new LinkedList<String>();
        try {
            if (mJson != null) {
                JSONObject imagesJson = mJson.optJSONObject("images");
                if (imagesJson != null) {
                    Iterator keys = imagesJson.keys();
                    while (keys.hasNext()) {
                        JSONObject imageJson = imagesJson.getJSONObject((String) keys.next());
                        String imageName = imageJson.optString("backupImage", null);
                        if (!TextUtils.isEmpty(imageName)) {
                            imageNames.add(imageName);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            PrimerLog.e(TAG, "Exception getting backup image file name for Screen", e);
        }
        return imageNames;
    }

    public Flow getFlow() {
        return mFlow;
    }

    public String getFlowName() {
        return mFlowName;
    }

    /**
     * For each entry under "images", fills in any dynamic variables in "image" and then encodes
     * spaces, so "my pic.png" becomes "my%20pic.png". Any exception is logged and reported as an
     * error event, and the URLs collected before it are still returned.
     */
    public List<String> getImageUrls() {
        List<String> imageUrls = new LinkedList<String>();
        try {
            if (mJson != null) {
                JSONObject imagesJson = mJson.optJSONObject("images");
                if (imagesJson != null) {
                    Iterator keys = imagesJson.keys();
                    while (keys.hasNext()) {
                        JSONObject imageJson = imagesJson.getJSONObject((String) keys.next());
                        String imageUrl = imageJson.optString("image", null);
                        if (imageUrl != null) {


                            DynamicVariableManager dynamicVariableManager = PrimerGlobalHelper.getInstance().getCoreComponent().getDynamicVariableManager();
                            if (DynamicVariableManager.hasVariables(imageUrl)) {
                                imageUrl = dynamicVariableManager.discloseVariables(imageUrl);
                            }

                            // Encode spaces in the URL
                            imageUrl = imageUrl.replaceAll(" ", "%20");
                            if (!TextUtils.isEmpty(imageUrl)) {
                                imageUrls.add(imageUrl);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            PrimerLog.e(TAG, "Exception getting image urls for Screen", e);
            ErrorUtils.sendErrorEvent(PrimerGlobalHelper.getInstance().mApp, PrimerGlobalHelper.getInstance().mToken, e);
        }
        return imageUrls;
    }

    public int getIndexInFlow() {
        // indexOf also gives -1 when the flow does not list this screen's key.
        return mFlow == null ? -1 : mFlow.getScreenKeys().indexOf(mKey);
    }

    public JSONObject getJsonScreen() {
        return mJson;
    }

    public String getJsonVersion() {
        return mJsonVersion;
    }

    public String getKey() {
        return mKey;
    }

    public String getName() {
        return mName;
    }

    public JSONObject getTrackingParametersJson() {
        JSONObject copyOfTrackingParametersJson;
        try {
            // Round-trips through a string to give the caller an independent copy; if that fails,
            // an empty object is returned instead.
            copyOfTrackingParametersJson = new JSONObject(mTrackingParametersJson.toString());
        } catch (JSONException e) {
            copyOfTrackingParametersJson = new JSONObject();
        }
        return copyOfTrackingParametersJson;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public boolean isRequired() {
        return mIsRequired;
    }

    /**
     * Replaces only mJson, so the actions and required flag built from the old JSON stay as they
     * were.
     */
    public void overrideJsonData(JSONObject overrideJsonData) {
        mJson = overrideJsonData;
    }

    public void setFlow(Flow flow) {
        mFlow = flow;
    }

    @Override
    public String toString() {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("{ name = ").append(mName).append(", ")
                .append("isRequired = ").append(mIsRequired).append(", ");
        sBuilder.append("key = ").append(mKey).append(" }");
        return sBuilder.toString();
    }
}
