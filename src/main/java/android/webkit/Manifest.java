/*
 * Declares a permission-name constant for receiving cloud-to-device messages.
 */
package android.webkit;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.taltatia.jetpackjoyride.permission.C2D_MESSAGE";
    }
}
