/*
 * Holds one A/B/n test assignment, a test name and a variation. It is built directly or from a
 * JSON object, and the factory rejects incomplete data by returning null.
 */
package com.peltavio.internal.model;

import android.text.TextUtils;

import org.json.JSONObject;

public class UserABNTest {

    public static final String ABN_TEST_NAME = "test_name";
    public static final String ABN_TEST_VARIATION = "variation";
    private final String mName;
    private final String mVariation;

    public UserABNTest(String name, String variation) {
        this.mName = name;
        this.mVariation = variation;
    }

    /**
     * optString yields "" for absent keys, so a missing or empty name or variation gives null
     * rather than a partial object.
     */
    public static UserABNTest initWithProperties(final JSONObject properties) {
        String name = properties.optString(ABN_TEST_NAME);
        String variation = properties.optString(ABN_TEST_VARIATION);

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(variation)) {
            return null;
        }

        return new UserABNTest(name, variation);
    }

    public String getName() {
        return mName;
    }

    public String getVariation() {
        return mVariation;
    }
}
