/*
 * Event for an app-defined custom event, merging caller-supplied properties on top of the base
 * event keys.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientEvent extends BasePrimerEvent{

    public ClientEvent(String name, JSONObject customProperties) {
        // The caller's name becomes EVENT_TYPE, and the fixed label becomes EVENT.
        super(name, "PMR Client Custom Event");

        // A null properties object skips the merge, and the event carries only the base keys.
        if(customProperties != null){
            try{
                JsonUtils.deepMerge(customProperties, mJson);
            }catch (JSONException e){

            }
        }

    }
}
