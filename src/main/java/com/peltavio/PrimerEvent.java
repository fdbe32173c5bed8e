package com.peltavio;

import android.os.Parcel;
import android.os.Parcelable;

import com.peltavio.internal.events.util.EventKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an event's JSON and crosses process or Intent boundaries as the JSON's string form.
 */
public class PrimerEvent implements Parcelable {

    // private members
    private JSONObject mJson;

    public static final Parcelable.Creator<PrimerEvent> CREATOR = new Parcelable.Creator<PrimerEvent>() {
        @Override
        public PrimerEvent createFromParcel(Parcel parcel) {
            return new PrimerEvent(parcel);
        }

        @Override
        public PrimerEvent[] newArray(int size) {
            return new PrimerEvent[size];
        }
    };

    protected PrimerEvent(Parcel in) {
        try {
            // If the parcel holds invalid JSON, the error is only printed and mJson stays null, so
            // later getters throw.
            mJson = new JSONObject(in.readString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public PrimerEvent(JSONObject json) {

        mJson = json;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Retrieve the name of the event that occurred.
     * @return  The event name.
     */
    public String getEventName() {

        // A missing key gives null, not the empty string.
        return mJson.optString(EventKeys.EVENT, null);
    }

    /**
     * Retrieve the parameters of this event.
     * @return  The event's JSON object.
     */
    public JSONObject getEventParameters() {

        // The backing object itself is returned, so changes made by the caller alter this event.
        return mJson;
    }

    /**
     * Retrieve the event type of this event.
     * @return  The event type.
     */
    public String getEventType() {
        return mJson.optString(EventKeys.EVENT_TYPE, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only the JSON text is written, which is exactly what the Parcel constructor reads back.
        parcel.writeString(mJson.toString());
    }
}
