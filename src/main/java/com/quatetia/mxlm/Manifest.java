/*
 * Holds the app's custom message permission name as a string constant.
 */
package com.quatetia.mxlm;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE = "com.quatetia.mxlm.permission.C2D_MESSAGE";
    }
}
