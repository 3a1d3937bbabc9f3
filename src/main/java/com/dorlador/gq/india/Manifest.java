/*
 * Holds the app's custom permission names as string constants in a nested class.
 */
package com.dorlador.gq.india;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.dorlador.gq.india.permission.C2D_MESSAGE";
        public static final String UA_DATA="com.dorlador.gq.india.permission.UA_DATA";
    }
}
