/*
 * Holds the custom C2D_MESSAGE permission name as a constant.
 */
package br.com.obvavio.grip;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "br.com.gripapp.premium.permission.C2D_MESSAGE";
    }
}
