/*
 * Holds, as a constant, the fully qualified name of this package's custom C2D_MESSAGE permission.
 */
package com.albebex.mobility.referafriend;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.albebex.mobility.referafriend.permission.C2D_MESSAGE";
    }
}
