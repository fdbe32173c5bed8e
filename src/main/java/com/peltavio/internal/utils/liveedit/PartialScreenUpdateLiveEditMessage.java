package com.peltavio.internal.utils.liveedit;

/** Live edit: new values for some views of the screen with the given key. */
public class PartialScreenUpdateLiveEditMessage {

    private final String mActionDataString;
    private final String mKey;

    public PartialScreenUpdateLiveEditMessage(String actionDataString, String key) {
        mActionDataString = actionDataString;
        mKey = key;
    }

    public String getActionDataString() {
        return mActionDataString;
    }

    public String getKey() {
        return mKey;
    }

    @Override
    public String toString() {
        // The full action data is included, so the text can be as long as the update itself.
        return "PartialScreenUpdate{key=" + mKey + ", actionData=" + mActionDataString + '}';
    }
}
