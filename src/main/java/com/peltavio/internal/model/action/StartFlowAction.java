/*
 * Starts another flow named by the required "flowName" parameter. Construction throws
 * PMRInvalidJSONException when the name is missing or empty, and the name joins the base fields in
 * equals, hashCode and toString.
 */
package com.peltavio.internal.model.action;

import android.text.TextUtils;

import com.peltavio.internal.exception.PMRInvalidJSONException;

import org.json.JSONObject;

public class StartFlowAction extends Action {


    static final String PMRActionPropertiesParametersFlowKeyKey = "flowName";

    private String mFlowKey;

    protected StartFlowAction(final JSONObject actionJson) {
        super(actionJson);
    }

    public String getFlowKey() {
        return mFlowKey;
    }

    @Override
    public boolean equals(final Object o) {
        boolean result;

        if (this == o) {
            result = true;
        } else if (!(o instanceof StartFlowAction)) {
            result = false;
        } else if (!super.equals(o)) {
            result = false;
        } else {
            final StartFlowAction that = (StartFlowAction) o;

            result = mFlowKey.equals(that.mFlowKey);
        }

        return result;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + mFlowKey.hashCode();
        return result;
    }

    @Override
    public void initWithJson(final JSONObject paramsJson) {
        mFlowKey = paramsJson.optString(PMRActionPropertiesParametersFlowKeyKey);
        // PMRInvalidJSONException must be unchecked, since initWithJson declares no exception. It
        // propagates out of ActionFactory.getAction and out of any parent action whose params nest
        // this one, so one bad nested flow action stops the whole tree from being built.
        if (TextUtils.isEmpty(mFlowKey)) {
            throw new PMRInvalidJSONException("Action type is " + getType().value  + " but no flow is defined in the parameters");
        }
    }

    @Override
    public ActionType getType() {
        return ActionType.StartFlow;
    }

    @Override
    public String toString() {
        return super.toString() + " flowKey = " + mFlowKey;
    }
}
