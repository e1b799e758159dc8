/*
 * Holds the custom maps permission name as a constant for code use.
 */
package com.quaretix.myenergica;

public final class Manifest {
    public final static class permission {
        public final static java.lang.String MAPS_RECEIVE = "com.quaretix.myenergica.maps.permission.MAPS_RECEIVE";
    }
}
