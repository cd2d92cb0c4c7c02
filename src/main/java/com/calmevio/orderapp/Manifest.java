/*
 * Holds the app's own JPUSH_MESSAGE permission name as a compile-time constant.
 */
package com.calmevio.orderapp;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.calmevio.orderapp.permission.JPUSH_MESSAGE";
    }
}
