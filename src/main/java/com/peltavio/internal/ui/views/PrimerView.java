package com.peltavio.internal.ui.views;

import org.json.JSONObject;

/**
 * Common contract for views built and styled from JSON.
 */
public interface PrimerView {
    String getName();

    int getZdepth();

    /**
     * @param json Json object containing information for styling the View.
     */
    void handleChangedJsonFromLiveEdit(JSONObject json);

    void initAttributesFromJson();

    void setZDepth(int zDepth);
}
