/*
 * Persists a PrimerUser in SharedPreferences and reads its fields back one at a time.
 * storeUserData writes every user field in a single editor batch, and the getters read them
 * independently. ABN tests are kept as one JSON object mapping test name to variation, and
 * properties are kept as a JSON string. Reads of absent or unparsable JSON fall back to empty
 * results rather than null. Writes use apply, so later reads see them at once while the disk write
 * happens in the background.
 */
package com.peltavio.internal.user;

import android.content.SharedPreferences;

import com.peltavio.PrimerUser;
import com.peltavio.internal.model.UserABNTest;
import com.peltavio.internal.utils.log.PrimerLog;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores user fields as strings under fixed keys; the logged-in-lifetime flag sits outside
 * USER_DATA_KEYS so clearUserData leaves it in place.
 */
public class PrimerUserSharedPreferencesDataStore implements PrimerUserDataStore {
    private static final String TAG = "PrimerUserSharedPreferencesDataStore";

    private static final String LOGGED_IN_LIFETIME_KEY = "logged_in_lifetime_key";

    /**
     * Position in this array is the key's identity: getters and storeUserData address entries by
     * index (0 id, 1 name, 2 properties, 3 ABN tests, 4 last viewed variation), so reordering it
     * remaps stored data.
     */
    private static final String[] USER_DATA_KEYS = new String[] {
            "userID",
            "name",
            "properties",
            "activeABNTests",
            "lastViewedVariation"
    };

    private final SharedPreferences mPreferences;

    public PrimerUserSharedPreferencesDataStore(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    /**
     * Flattens the tests into one JSON object, so two tests with the same name collapse to the
     * last one; for example, tests (a, x) and (a, y) store {"a":"y"}.
     */
    private String asString(List<UserABNTest> activeABNTests) {
        JSONObject jsonObject = new JSONObject();
        for (UserABNTest abnTest : activeABNTests) {
            try {
                jsonObject.put(abnTest.getName(), abnTest.getVariation());
            } catch (JSONException e) {
                PrimerLog.w(TAG, "Unable to add UserABNTest to json name:" + abnTest.getName() + " variation:" + abnTest.getVariation());
            }
        }
        return jsonObject.toString();
    }

    /**
     * Rebuilds one UserABNTest per key. If parsing fails, including when nothing was stored, it
     * logs a warning and returns whatever was collected before the failure, never null.
     */
    private List<UserABNTest> fromString(String activeABNTestsString) {
        List<UserABNTest> userABNTests = new LinkedList<>();
        try {
            JSONObject jsonObject = new JSONObject(activeABNTestsString);
            Iterator<String> testKeys = jsonObject.keys();
            while (testKeys.hasNext()) {
                String key = testKeys.next();
                userABNTests.add(new UserABNTest(key, jsonObject.getString(key)));
            }
        } catch (JSONException e) {
            PrimerLog.w(TAG, "Unable to create UserABNTest list from storage String");
        }
        return userABNTests;
    }

    @Override
    public void clearUserData() {
        SharedPreferences.Editor editor = mPreferences.edit();
        for (String key : USER_DATA_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }

    @Override
    public List<UserABNTest> getABNTests() {
        return fromString(mPreferences.getString(USER_DATA_KEYS[3], ""));
    }

    @Override
    public String getId() {
        return mPreferences.getString(USER_DATA_KEYS[0], null);
    }

    @Override
    public String getLastViewedVariation() {
        return mPreferences.getString(USER_DATA_KEYS[4], null);
    }

    @Override
    public String getName() {
        return mPreferences.getString(USER_DATA_KEYS[1], null);
    }

    @Override
    public JSONObject getUserProperties() {
        JSONObject jsonObject;
        try {
            String propertiesString = mPreferences.getString(USER_DATA_KEYS[2], null);
            if (propertiesString == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(propertiesString);
            }
        } catch (JSONException exc) {
            PrimerLog.d(TAG, "Exception getting user properties", exc);
            jsonObject = new JSONObject();
        }

        return jsonObject;
    }

    @Override
    public boolean isLoggedInLifetime() {
        return mPreferences.getBoolean(LOGGED_IN_LIFETIME_KEY, false);
    }

    @Override
    public void storeLoggedInLifetime(boolean loggedInLifetimeValue) {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(LOGGED_IN_LIFETIME_KEY, loggedInLifetimeValue);
        editor.apply();
    }

    @Override
    public void storeUserData(PrimerUser user) {
        // Requires a non-null properties object because toString is called on it. A null id, name
        // or variation passed to putString removes that key, so its getter returns null again.
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putString(USER_DATA_KEYS[0], user.getUserId());
        editor.putString(USER_DATA_KEYS[1], user.getUserName());
        editor.putString(USER_DATA_KEYS[2], user.getUserProperties().toString());
        editor.putString(USER_DATA_KEYS[3], asString(user.getActiveABNTests()));
        editor.putString(USER_DATA_KEYS[4], user.getLastViewedVariation());
        editor.apply();
    }
}
