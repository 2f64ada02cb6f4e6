package dorbevio.alrmtouch.phapp;

/**
 * App-wide switches.
 */
public class ClapCaller_AlertConstAdaraupdate {
    /**
     * Whether screens ask for their native banner ads.
     */
    public static boolean isShow = true;
}
