package com.peltavio.internal.utils.liveedit;

/** Live edit: the whole JSON of the screen with the given key. */
public class FullScreenUpdateLiveEditMessage {

    private final String mJsonData;
    private final String mKey;

    /**
     * Both values are fixed here. The key names the screen that the JSON replaces.
     */
    public FullScreenUpdateLiveEditMessage(String jsonData, String key) {
        mJsonData = jsonData;
        mKey = key;
    }

    public String getJsonData() {
        return mJsonData;
    }

    public String getKey() {
        return mKey;
    }
}
