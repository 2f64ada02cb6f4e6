/*
 * Holds the app's custom messaging permission name as a string constant.
 */
package dorbevio.alrmtouch.phapp;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "dorbevio.alrmtouch.phapp.permission.C2D_MESSAGE";
  }
}
