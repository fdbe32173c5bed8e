/*
 * Exposes one permission name as a constant nested under permission.
 */
package com.peltavio.app;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.peltavio.app.liveedit.permission.C2D_MESSAGE";
    }
}
