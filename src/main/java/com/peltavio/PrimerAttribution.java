/*
 * Holds one attribution record: a referral flag, eight strings and two JSON objects. A record is
 * built from all eleven values or copied from another record. mergeWith lays a newer record over
 * this one: non-null values replace the old ones, and the referral flag is always replaced.
 * toString renders every field.
 */
package com.peltavio;

import org.json.JSONObject;

public class PrimerAttribution {

    private boolean mReferral;
    private String mDeepLink;
    private String mLinkId;
    private String mLinkName;
    private String mSourceId;
    private String mSourceName;
    private String mTargetingId;
    private String mTargetingKey;
    private String mTargetingName;
    private JSONObject mParameters;
    private JSONObject mSender;

    /**
     * Copies each field through the other record's getters, so both records share the same two
     * JSONObject instances and a change to one shows in the other. A null argument throws
     * NullPointerException on the first getter call.
     */
    public PrimerAttribution(PrimerAttribution other) {
        mReferral = other.isReferral();
        mDeepLink = other.getDeepLink();
        mLinkId = other.getLinkId();
        mLinkName = other.getLinkName();
        mSourceId = other.getSourceId();
        mSourceName = other.getSourceName();
        mTargetingId = other.getTargetingId();
        mTargetingKey = other.getTargetingKey();
        mTargetingName = other.getTargetingName();
        mParameters = other.getParameters();
        mSender = other.getSender();
    }

    /**
     * Stores every argument as given, with no null checks, so any string or JSON field may be
     * null.
     */
    public PrimerAttribution(boolean referral, String deepLink, String linkId, String linkName, String sourceId, String sourceName, String targetingId, String targetingKey, String targetingName, JSONObject parameters, JSONObject sender) {
        mReferral = referral;
        mDeepLink = deepLink;
        mLinkId = linkId;
        mLinkName = linkName;
        mSourceId = sourceId;
        mSourceName = sourceName;
        mTargetingId = targetingId;
        mTargetingKey = targetingKey;
        mTargetingName = targetingName;
        mParameters = parameters;
        mSender = sender;
    }

    public String getDeepLink() {
        return mDeepLink;
    }

    public String getLinkId() {
        return mLinkId;
    }

    public String getLinkName() {
        return mLinkName;
    }

    public JSONObject getParameters() {
        return mParameters;
    }

    public JSONObject getSender() {
        return mSender;
    }

    public String getSourceId() {
        return mSourceId;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getTargetingId() {
        return mTargetingId;
    }

    public String getTargetingKey() {
        return mTargetingKey;
    }

    public String getTargetingName() {
        return mTargetingName;
    }

    public boolean isReferral() {
        return mReferral;
    }

    /**
     * A null argument leaves this record unchanged. Example: this record has linkId "a",
     * sourceName "s" and referral true; other has linkId "b", sourceName null and referral false;
     * after merging, linkId is "b", sourceName stays "s" and referral is false.
     */
    public void mergeWith(PrimerAttribution other) {
        if (other != null) {
            // Referral is a primitive with no null case, so it is copied unconditionally, and a
            // false value overwrites true.
            mReferral = other.isReferral();

            if (other.getDeepLink() != null) {
                mDeepLink = other.getDeepLink();
            }

            if (other.getLinkId() != null) {
                mLinkId = other.getLinkId();
            }

            if (other.getLinkName() != null) {
                mLinkName = other.getLinkName();
            }

            if (other.getSourceId() != null) {
                mSourceId = other.getSourceId();
            }

            if (other.getSourceName() != null) {
                mSourceName = other.getSourceName();
            }

            if (other.getTargetingId() != null) {
                mTargetingId = other.getTargetingId();
            }

            if (other.getTargetingKey() != null) {
                mTargetingKey = other.getTargetingKey();
            }

            if (other.getTargetingName() != null) {
                mTargetingName = other.getTargetingName();
            }

            // JSON objects are replaced whole, not merged key by key.
            if (other.getParameters() != null) {
                mParameters = other.getParameters();
            }

            if (other.getSender() != null) {
                mSender = other.getSender();
            }
        }
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null string shows as 'null'. The JSON
        // objects print through their own toString without quotes, or as bare null.
        return "PrimerAttribution{" +
                "mReferral=" + mReferral +
                ", mDeepLink='" + mDeepLink + '\'' +
                ", mLinkId='" + mLinkId + '\'' +
                ", mLinkName='" + mLinkName + '\'' +
                ", mSourceId='" + mSourceId + '\'' +
                ", mSourceName='" + mSourceName + '\'' +
                ", mTargetingId='" + mTargetingId + '\'' +
                ", mTargetingKey='" + mTargetingKey + '\'' +
                ", mTargetingName='" + mTargetingName + '\'' +
                ", mParameters=" + mParameters +
                ", mSender=" + mSender +
                '}';
    }
}
