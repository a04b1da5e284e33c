/*
 * Holds an empty nested permission class with no permission constants.
 */
package com.crashlytics.android;

public final class Manifest {
  public static final class permission {
  }
}
