/*
 * Robolectric tests that drive the main screen through AppDriver taps and check, after each tap,
 * which screen comes next, the toast text, the saved alarm flag and the service that gets started.
 */
package dorbevio.alrmtouch.phapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final Context context = AppDriver.context();

    @Test
    public void startCardOpensMainScreenWithFlashAndPinScreens() throws Exception {
        DontTouchPhoneActivity main = AppDriver.mainScreen();
        // next(main) is read right after each tap, so each assertion pairs one button with one
        // screen class.
        AppDriver.tap(main, R.id.btn_flash);
        assertEquals(FlashActivity.class, AppDriver.next(main).getClass());
        AppDriver.tap(main, R.id.btn_pin);
        assertEquals(SecurityPinActivity.class, AppDriver.next(main).getClass());
    }

    @Test
    public void activateArmsTheAlarmOnlyOnceAPinIsSaved() throws Exception {
        DontTouchPhoneActivity main = AppDriver.mainScreen();
        AppDriver.tap(main, R.id.btn_activate);
        assertEquals(context.getString(R.string.set_pin_first), ShadowToast.getTextOfLatestToast());
        // Without a saved PIN, activate both shows the toast and opens the PIN screen.
        assertEquals(SecurityPinActivity.class, AppDriver.next(main).getClass());
        assertFalse(SharedPrefs.getBoolean(context, SharedPrefs.IS_ALARM_ACTIVE));
        // Robolectric's getNextStartedService gives null when nothing is queued, so no service
        // started; it also removes what it returns, so the call at 47 sees only the second tap's
        // intent.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Saving the PIN straight into prefs skips the PIN screen, so only activate's check of a
        // saved PIN is under test.
        SharedPrefs.save(context, SharedPrefs.PIN, "1234");
        AppDriver.tap(main, R.id.btn_activate);
        assertEquals(context.getString(R.string.alarm_activated), ShadowToast.getTextOfLatestToast());
        assertTrue(SharedPrefs.getBoolean(context, SharedPrefs.IS_ALARM_ACTIVE));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DontTouchAlarmService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so the service is built from the
        // captured intent and created; a last foreground notification proves onCreate calls
        // startForeground.
        DontTouchAlarmService service = Robolectric.buildService(DontTouchAlarmService.class, started).create().get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
    }
}
