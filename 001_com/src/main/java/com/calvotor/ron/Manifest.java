/*
 * Holds the app's manifest permission identifier as a string constant in a nested class.
 */
package com.calvotor.ron;

public final class Manifest {

    /**
     * Manifest.xml で指定するパーミッション識別子定義.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.calvotor.ron.permission.C2D_MESSAGE";
    }
}
