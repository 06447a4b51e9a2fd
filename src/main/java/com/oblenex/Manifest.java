/*
 * Holds the name of the app's own cloud-to-device messaging permission.
 */
package com.oblenex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.oblenex.permission.C2D_MESSAGE";
    }
}
