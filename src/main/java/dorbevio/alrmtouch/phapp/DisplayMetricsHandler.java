package dorbevio.alrmtouch.phapp;

import android.content.res.Resources;

/**
 * Reads the screen's size from the system's display metrics.
 */
public class DisplayMetricsHandler {
    public static int getScreenWidth() {
        // System resources need no Context; the width is in pixels, not dp.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
