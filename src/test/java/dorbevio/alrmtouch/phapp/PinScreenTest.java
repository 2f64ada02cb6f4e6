/*
 * Robolectric tests of the PIN screen, always opened from the main screen, that type digits and
 * read the title and message views, toasts and the stored PIN. A first open sets a PIN (enter,
 * then re-enter), a later open changes it (old PIN, new PIN, confirm), and the tests also cover
 * mismatches, a fifth digit typed too soon, and erase and clear.
 */
package dorbevio.alrmtouch.phapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinScreenTest {
    private final Context context = AppDriver.context();


    /**
     * After the digits, the main looper clock moves 200 ms, so work the screen posts with a delay
     * of up to that long runs before the assertions read it.
     */
    private static void type(Activity pin, String digits) {
        AppDriver.type(pin.getWindow().getDecorView(), digits);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Expected text comes from the string resources, so changing a string's wording does not break
     * the test.
     */
    private void assertShows(Activity pin, int title, int message) {
        assertEquals(context.getString(title), AppDriver.text(pin.getWindow().getDecorView(), R.id.tv_pin_title));
        assertEquals(context.getString(message), AppDriver.text(pin.getWindow().getDecorView(), R.id.txt_message));
    }

    @Test
    public void setThenChangePin() throws Exception {
        // Each Robolectric test starts with empty prefs, so no PIN exists and the screen opens in
        // the set step.
        SecurityPinActivity pin = AppDriver.fromMainScreen(R.id.btn_pin);
        assertShows(pin, R.string.set_pin, R.string.enter_password);
        type(pin, "1234");
        assertShows(pin, R.string.set_pin, R.string.reenter_password);
        type(pin, "1234");
        assertEquals(context.getString(R.string.set_pin_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", SharedPrefs.getString(context, SharedPrefs.PIN));
        // Saving the confirmed PIN also finishes the screen.
        assertTrue(pin.isFinishing());

        pin = AppDriver.fromMainScreen(R.id.btn_pin);
        // With a PIN now saved, a second open asks for the old PIN first.
        assertShows(pin, R.string.change_pin, R.string.enter_old_password);
        type(pin, "1234");
        // After the right old PIN, the screen moves on to asking for the new one and reuses the
        // set_pin title.
        assertShows(pin, R.string.set_pin, R.string.new_password);
        type(pin, "5678");
        type(pin, "5678");
        assertEquals(context.getString(R.string.change_pin_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("5678", SharedPrefs.getString(context, SharedPrefs.PIN));
    }

    @Test
    public void mismatchedConfirmationAndWrongOldPinAskAgain() throws Exception {
        SecurityPinActivity pin = AppDriver.fromMainScreen(R.id.btn_pin);
        type(pin, "1234");
        type(pin, "4321");
        assertEquals(context.getString(R.string.not_match_toast), ShadowToast.getTextOfLatestToast());
        // A mismatch stays on the re-enter step rather than restarting, so the first entry 1234 is
        // kept and typing 1234 again at 117 saves it.
        assertShows(pin, R.string.set_pin, R.string.reenter_password);
        assertFalse(SharedPrefs.contain(context, SharedPrefs.PIN));
        type(pin, "1234");
        assertEquals("1234", SharedPrefs.getString(context, SharedPrefs.PIN));

        pin = AppDriver.fromMainScreen(R.id.btn_pin);
        type(pin, "9999");
        assertEquals(context.getString(R.string.not_match_toast), ShadowToast.getTextOfLatestToast());
        // A wrong old PIN leaves the screen on the old-PIN step and open.
        assertShows(pin, R.string.change_pin, R.string.enter_old_password);
        assertFalse(pin.isFinishing());
    }

    @Test
    public void digitTappedRightAfterTheFourthIsNotPartOfThePin() throws Exception {
        SecurityPinActivity pin = AppDriver.fromMainScreen(R.id.btn_pin);
        // The 5 is typed in the same burst, before the looper idles.
        type(pin, "12345");
        assertShows(pin, R.string.set_pin, R.string.reenter_password);
        // Only 1234 of 12349 counts: were the earlier 5 carried over, the re-entry would read 5123
        // and fail to match.
        type(pin, "12349");
        assertEquals(context.getString(R.string.set_pin_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals("1234", SharedPrefs.getString(context, SharedPrefs.PIN));
    }

    @Test
    public void eraseRemovesLastDigitAndClearEmptiesEntry() throws Exception {
        SecurityPinActivity pin = AppDriver.fromMainScreen(R.id.btn_pin);
        View screen = pin.getWindow().getDecorView();
        type(pin, "123");
        // Erase on 123 leaves 12, and the count of dots drops with it.
        AppDriver.tap(pin, R.id.button_erase);
        assertEquals("12", AppDriver.text(screen, R.id.edt_password));
        assertEquals(2, AppDriver.dots(screen));
        AppDriver.tap(pin, R.id.button_clear);
        assertEquals("", AppDriver.text(screen, R.id.edt_password));
        assertEquals(0, AppDriver.dots(screen));
        // After clear, four new digits still move the screen to the re-enter step, so clear resets
        // the digit count as well as the text.
        type(pin, "1234");
        assertShows(pin, R.string.set_pin, R.string.reenter_password);
    }
}
