/*
 * Permission-name constants for push messaging and map receiving, scoped to this package.
 */
package com.dorritor.us.catalogue;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorritor.us.catalogue.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.dorritor.us.catalogue.permission.MAPS_RECEIVE";
    }
}
