/*
 * Empty permission class for this package's manifest; no permission constants are declared.
 */
package com.google.firebase.firebase_invites;

public final class Manifest {
    public static final class permission {
    }
}
