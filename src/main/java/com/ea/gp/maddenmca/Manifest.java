/*
 * Exposes the app's own permission name as a constant string.
 */
package com.ea.gp.maddenmca;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ea.gp.maddenmca.permission.C2D_MESSAGE";
    }
}
