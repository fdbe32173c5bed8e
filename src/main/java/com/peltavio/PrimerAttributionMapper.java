package com.peltavio;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the translation of JSONObjects to and from PrimerAttribution objects.
 */
public class PrimerAttributionMapper {

    //---------------------------------------------------------------------------------
    // public methods
    //---------------------------------------------------------------------------------

    /**
     * Converts a JSONObject into a PrimerAttribution object.
     * @param isForInstall  true if the PrimerAttribution is for an installation, false if it is a return init
     */
    public static PrimerAttribution fromJsonObject(JSONObject jsonObject, boolean isForInstall) {
        PrimerAttribution attribution = null;

        if (jsonObject != null) {
            // Install data uses bare keys, and return data uses keys such as "return_link_id".
            String keyPrefix = (isForInstall) ? "" : "return_";

            boolean referral = jsonObject.optBoolean(keyPrefix + "referral");
            // The explicit null fallback means a missing key reads as null, not as the empty
            // string.
            String deepLink = jsonObject.optString(keyPrefix + "deeplink", null);
            String linkId = jsonObject.optString(keyPrefix + "link_id", null);
            String linkName = jsonObject.optString(keyPrefix + "link_name", null);
            String sourceId = jsonObject.optString(keyPrefix + "source_id", null);
            String sourceName = jsonObject.optString(keyPrefix + "source_name", null);
            String targetingId = jsonObject.optString(keyPrefix + "targeting_id", null);
            String targetingName = jsonObject.optString(keyPrefix + "targeting_name", null);
            String targetingKey = jsonObject.optString(keyPrefix + "targeting_key", null);
            JSONObject parameters = jsonObject.optJSONObject(keyPrefix + "attribution_params");
            JSONObject sender = jsonObject.optJSONObject(keyPrefix + "sender");

            // create the PrimerAttribution only if any field besides referral and parameters is present.
            if (deepLink != null ||
                    linkId != null ||
                    linkName != null ||
                    sourceId != null ||
                    targetingId != null ||
                    targetingName != null ||
                    targetingKey != null ||
                    sender != null ||
                    sourceName != null) {

                attribution = new PrimerAttribution(
                        referral,
                        deepLink,
                        linkId,
                        linkName,
                        sourceId,
                        sourceName,
                        targetingId,
                        targetingKey,
                        targetingName,
                        parameters,
                        sender);
            }
        }

        return attribution;
    }

    /**
     * Converts a JSON string into a PrimerAttribution
     * @param isForInstall  true if the PrimerAttribution is for an installation, false if it is a return init
     */
    public static PrimerAttribution fromJsonString(String jsonString, boolean isForInstall) throws JSONException {
        // A null or empty string gives null, while malformed JSON throws JSONException.
        return (TextUtils.isEmpty(jsonString)) ? null : fromJsonObject(new JSONObject(jsonString), isForInstall);
    }

    /**
     * Converts a PrimerAttribution object to a JSON string.
     * @param isForInstall  true if the PrimerAttribution is for an installation, false if it is a return init
     */
    public static String toJsonString(PrimerAttribution attribution, boolean isForInstall) throws JSONException {
        // A null attribution gives a null string, not "{}".
        String jsonString = null;

        if (attribution != null) {
            String keyPrefix = (isForInstall) ? "" : "return_";

            JSONObject jsonObject = new JSONObject();
            // The keys and prefix match fromJsonObject so the two calls round-trip. JSONObject.put
            // with a null value removes the key, so null fields are simply left out.
            jsonObject.put(keyPrefix + "referral", attribution.isReferral());
            jsonObject.put(keyPrefix + "deeplink", attribution.getDeepLink());
            jsonObject.put(keyPrefix + "link_id", attribution.getLinkId());
            jsonObject.put(keyPrefix + "link_name", attribution.getLinkName());
            jsonObject.put(keyPrefix + "source_id", attribution.getSourceId());
            jsonObject.put(keyPrefix + "source_name", attribution.getSourceName());
            jsonObject.put(keyPrefix + "targeting_id", attribution.getTargetingId());
            jsonObject.put(keyPrefix + "targeting_key", attribution.getTargetingKey());
            jsonObject.put(keyPrefix + "targeting_name", attribution.getTargetingName());
            jsonObject.put(keyPrefix + "attribution_params", attribution.getParameters());
            jsonObject.put(keyPrefix + "sender", attribution.getSender());

            jsonString = jsonObject.toString();
        }

        return jsonString;
    }
}
