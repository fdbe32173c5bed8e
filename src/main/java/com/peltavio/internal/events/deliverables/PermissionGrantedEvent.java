/*
 * Permission-granted event whose type includes a readable permission name.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.utils.PermissionUtils;

public class PermissionGrantedEvent extends PermissionEvent {


    public PermissionGrantedEvent(String permission) {
        // The type string embeds the readable permission name, and the fixed label "PMR Permission
        // Granted" becomes EVENT.
        super("PMR " + PermissionUtils.getPrettyPrimerPermissionNameFromPrimerPermission(permission) + " Permission Granted", "PMR Permission Granted", permission);
    }
}
