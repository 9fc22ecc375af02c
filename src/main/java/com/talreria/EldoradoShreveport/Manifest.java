/*
 * Holds the package's two custom permission names as string constants, each prefixed with the
 * package name, so code can refer to them without retyping the literals.
 */
package com.talreria.EldoradoShreveport;

public final class Manifest {
    public static final class permission {
        /**
         * Used for GCM broadcasts
         */
        public static final String C2D_MESSAGE="com.talreria.EldoradoShreveport.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="com.talreria.EldoradoShreveport.permission.MAPS_RECEIVE";
    }
}
