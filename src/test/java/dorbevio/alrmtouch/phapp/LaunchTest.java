/*
 * Robolectric tests of the launcher screen handing on to the start card after a delay. The first
 * test checks that nothing has started at 4.9 s and that at 5 s the splash finishes and starts
 * AdStartActivityCard. The second checks that pressing back on the splash stops that later start.
 */
package dorbevio.alrmtouch.phapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launcherHandsOnToStartCardAfterItsDelay() throws Exception {
        Intent launch = AppDriver.context().getPackageManager().getLaunchIntentForPackage(AppDriver.context().getPackageName());
        Activity splash = AppDriver.start(launch);
        assertTrue(splash instanceof Splash_screen);
        // Idling advances the main looper's clock, so the posted hand-on runs only once the full
        // 5000 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
        assertEquals(AdStartActivityCard.class, AppDriver.next(splash).getClass());
    }

    @Test
    public void backOnTheSplashOpensNothingLater() {
        ActivityController<Splash_screen> splash = Robolectric.buildActivity(Splash_screen.class).setup();
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        // The splash is destroyed before its delay runs out, and no activity may start after that.
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).peekNextStartedActivity());
    }
}
