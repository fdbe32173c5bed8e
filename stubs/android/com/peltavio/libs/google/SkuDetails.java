// Part of the Play in-app billing stand-in (see IabHelper): a product of the catalog.
package com.peltavio.libs.google;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails implements Parcelable {

    private final String mJson;
    private final JSONObject mDetails;

    public SkuDetails(String json) throws JSONException {
        mJson = json;
        mDetails = new JSONObject(json);
    }

    public String getSku() {
        return mDetails.optString("productId");
    }

    public String getTitle() {
        return mDetails.optString("title");
    }

    public String getDescription() {
        return mDetails.optString("description");
    }

    public String getPrice() {
        return mDetails.optString("price");
    }

    public String getPriceCurrencyCode() {
        return mDetails.optString("price_currency_code");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mJson);
    }

    public static final Creator<SkuDetails> CREATOR = new Creator<SkuDetails>() {
        @Override
        public SkuDetails createFromParcel(Parcel source) {
            try {
                return new SkuDetails(source.readString());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public SkuDetails[] newArray(int size) {
            return new SkuDetails[size];
        }
    };
}
