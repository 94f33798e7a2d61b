/*
 * Holds permission name strings as constants, so code can refer to them without retyping the
 * literals.
 */
package com.calritro.grd;

public final class Manifest {
  public static final class permission {
    public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
    public static final String JPUSH_MESSAGE = "com.calritro.grd.permission.JPUSH_MESSAGE";
  }
}
