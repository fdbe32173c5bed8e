/*
 * Shared base for permission events that records which permission was involved. Subclasses supply
 * the two labels and the raw permission string.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.events.util.EventKeys;
import com.peltavio.internal.utils.PermissionUtils;

import org.json.JSONException;

public abstract class PermissionEvent extends BasePrimerEvent {

    public PermissionEvent(String eventName, String eventType, String permission) {
        // The first argument reaches the base's eventType slot (EVENT_TYPE) and the second reaches
        // EVENT, despite this constructor's parameter names.
        super(eventName, eventType);

        try{
            // Stores the mapped event name for the permission, not the raw string passed in.
            mJson.put(EventKeys.PERMISSION_TYPE, PermissionUtils.getEventNameForPrimerPermissionString(permission));
        } catch (JSONException e){

        }

    }
}
