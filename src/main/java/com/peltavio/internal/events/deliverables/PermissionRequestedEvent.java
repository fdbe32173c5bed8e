/*
 * Permission-requested event whose type includes a readable permission name.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.utils.PermissionUtils;

public class PermissionRequestedEvent extends PermissionEvent {


    public PermissionRequestedEvent(String permission) {
        // The type string embeds the readable permission name, and the fixed label "PMR Permission
        // Requested" becomes EVENT.
        super("PMR " + PermissionUtils.getPrettyPrimerPermissionNameFromPrimerPermission(permission) + " Permission Requested", "PMR Permission Requested", permission);
    }
}
