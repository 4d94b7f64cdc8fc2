/*
 * Holds one permission name as a string constant in a nested class.
 */
package jp.evrabex.expansiondownloader;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.evrabex.tsukumon3d.permission.C2D_MESSAGE";
    }
}
