/*
 * Declares only a final Manifest class with an empty nested permission class.
 */
package com.samsung.carnival;

public final class Manifest {
    public static final class permission {
    }
}
