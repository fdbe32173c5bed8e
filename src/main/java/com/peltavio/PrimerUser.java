/*
 * Holds one user's ID, name, JSON properties, A/B/N test list and last viewed variation, and
 * reports each change made through setUserName, setUserABNTests or appendUserProperties to the
 * listener given at construction, passing a key string. Both constructors finish by writing
 * device_country and device_language from the default locale, replacing those keys if the given
 * properties already had them. The list and properties getters hand back copies made under the
 * object's lock, so callers can't alter internal state through them.
 */
package com.peltavio;

import com.peltavio.internal.model.UserABNTest;
import com.peltavio.internal.user.PrimerUserPropertyChangeListener;
import com.peltavio.internal.utils.JsonUtils;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PrimerUser {
    public static final String PMRUserUserIDKey = "userID";
    public static final String PMRUserNameKey = "name";
    public static final String PMRUserActiveABNTestsKey = "activeABNTests";
    public static final String PMRUserLastViewedVariationKey = "lastViewedVariation";
    public static final String PMRUserPropertiesKey = "properties";

    private static final String TAG = "PrimerUser";
    private String mUserID;
    private String mUserName;
    private JSONObject mProperties = new JSONObject();
    private String mLastViewedVariation;
    private List<UserABNTest> mABNTests = new LinkedList<>();

    private final PrimerUserPropertyChangeListener mPropertyChangeListener;

    public PrimerUser(String aUserID, String aUserName, JSONObject aProperties, List<UserABNTest> aABNTests, String aVariation, PrimerUserPropertyChangeListener propertyChangeListener) {
        mUserID = aUserID;
        mUserName = aUserName;
        // The passed object is kept as is, so the device keys written by initDefaultUserProperties
        // also land in the caller's object.
        mProperties = aProperties == null ? new JSONObject() : aProperties;
        mLastViewedVariation = aVariation;
        mABNTests = aABNTests == null ? new LinkedList<UserABNTest>() : aABNTests;
        mPropertyChangeListener = propertyChangeListener;
        initDefaultUserProperties();
    }

    public PrimerUser(PrimerUserPropertyChangeListener propertyChangeListener){
        mPropertyChangeListener = propertyChangeListener;
        initDefaultUserProperties();
    }

    public synchronized void appendUserProperties(Map<String, String> aProperties) {

        try {
            // Entries with a null key or value are skipped, and one that JSONObject rejects is
            // logged and skipped without stopping the rest.
            JSONObject propertiesAsJSONObject = new JSONObject();
            Set<Map.Entry<String, String>> entrySet = aProperties.entrySet();

            for (Map.Entry<String, String> entry : entrySet) {
                try {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        propertiesAsJSONObject.put(entry.getKey(), entry.getValue());
                    }
                } catch (JSONException e) {
                    PrimerLog.w(TAG, "Unable to append user property: " + entry.getKey() + " " + entry.getValue());
                }
            }

            PrimerLog.d(TAG, "appendUserProperties() - merging props \n" + propertiesAsJSONObject + "\n into existing proms = \n" + mProperties);
            JsonUtils.deepMerge(propertiesAsJSONObject, mProperties);

        } catch (JSONException e) {
            PrimerLog.w(TAG, "Unable to append user properties " + aProperties.toString());
        }
        // The listener fires even when building or merging failed, since both failure paths are
        // caught above.
        mPropertyChangeListener.onPropertyChange("mProperties");
    }

    public synchronized List<UserABNTest> getActiveABNTests() {
        // A new list lets callers iterate without holding the lock while setUserABNTests swaps the
        // field.
        return new LinkedList<>(mABNTests);
    }

    public synchronized String getLastViewedVariation() {
        return mLastViewedVariation;
    }

    public String getUserId() {
        return mUserID;
    }

    public String getUserName() {
        return mUserName;
    }

    public synchronized JSONObject getUserProperties() {
        JSONObject result;
        try {
            // Round-tripping through a string gives a deep copy, so nested objects are not shared;
            // if parsing fails, an empty object is returned.
            result = new JSONObject(mProperties.toString());
        } catch (JSONException e) {
            PrimerLog.d(TAG, "Exception getting user properties", e);
            result = new JSONObject();
        }

        return result;
    }

    /**
     * With a default locale of en_US this stores device_country "US" and device_language "en".
     */
    void initDefaultUserProperties() {
        try {
            mProperties.put("device_country", Locale.getDefault().getCountry());
            mProperties.put("device_language", Locale.getDefault().getLanguage());
        } catch (JSONException e) {
        }
    }

    public synchronized void setUserABNTests(List<UserABNTest> aTests) {
        mABNTests = aTests;
        mPropertyChangeListener.onPropertyChange("mABNTests");
    }

    public synchronized void setUserName(String aUserName) {
        mUserName = aUserName;
        // The listener gets "name" here, while the other setters pass the field name.
        mPropertyChangeListener.onPropertyChange("name");
    }
}
