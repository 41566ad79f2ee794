/*
 * Declares permission name strings as constants, grouped in the nested permission class so callers
 * use them as Manifest.permission fields.
 */
package drarano.project.hymns;

public final class Manifest {
        public static final class permission {
                public static final String C2D_MESSAGE = "church.project.hymns.permission.C2D_MESSAGE";
                public static final String STATUS_BAR_SERVICE = "android.permission.STATUS_BAR_SERVICE";
        }
}
