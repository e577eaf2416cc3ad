/*
 * Declares the app's custom permission name as a constant for code lookup.
 */
package com.renrorio.tkw;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String JPUSH_MESSAGE="com.renrorio.tkw.permission.JPUSH_MESSAGE";
    }
}
