/*
 * Holds the app's two custom permission names as string constants for use in code.
 */
package com.meldevan.urufarma;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.meldevan.urufarma.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.meldevan.urufarma.permission.MAPS_RECEIVE";
    }
}
