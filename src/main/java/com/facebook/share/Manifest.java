/*
 * Declares one permission-name string constant, C2D_MESSAGE, inside a nested permission class.
 */
package com.facebook.share;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.taltatia.jetpackjoyride.permission.C2D_MESSAGE";
  }
}
