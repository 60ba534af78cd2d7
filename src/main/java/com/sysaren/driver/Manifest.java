/*
 * Constants holding the permission name strings used by this package.
 */
package com.sysaren.driver;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.sysaren.driver.permission.C2D_MESSAGE";
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
  }
}
