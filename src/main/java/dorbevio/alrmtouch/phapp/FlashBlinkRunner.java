package dorbevio.alrmtouch.phapp;

import android.content.Context;

/**
 * The one shared torch blinker of the alarm: run() blinks the torch, delayon ms lit and delayoff
 * ms dark, until requestStop is set, then leaves it off and is ready to run again.
 */
public class FlashBlinkRunner implements Runnable {
    private static FlashBlinkRunner instance;
    private final Context context;
    public volatile boolean isRunning = false;
    public volatile boolean requestStop = false;
    public int delayon = 100;
    public int delayoff = 100;

    private FlashBlinkRunner(Context context) {
        this.context = context;
    }

    public static synchronized FlashBlinkRunner getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the shared instance holds no activity alive.
            instance = new FlashBlinkRunner(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void run() {
        isRunning = true;
        FlashUtilsAboveM flashUtils = new FlashUtilsAboveM(context);
        // requestStop is checked only between blink calls, so a stop takes effect once the current
        // call returns.
        while (!requestStop) {
            flashUtils.startFlashBlink(delayon, delayoff);
        }
        flashUtils.stopFlashBlink();
        isRunning = false;
        // Reset at the end so the next run() is not stopped at once.
        requestStop = false;
    }
}
