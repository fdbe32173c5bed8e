/*
 * Permission-denied event whose type includes a readable permission name.
 */
package com.peltavio.internal.events.deliverables;

import com.peltavio.internal.utils.PermissionUtils;

public class PermissionDeniedEvent extends PermissionEvent {

    public PermissionDeniedEvent(String permission) {
        // e.g. for a permission whose readable name is X, the type is "PMR X Permission Denied"
        // and the name is "PMR Permission Denied".
        super("PMR " + PermissionUtils.getPrettyPrimerPermissionNameFromPrimerPermission(permission) + " Permission Denied", "PMR Permission Denied", permission);

    }
}
