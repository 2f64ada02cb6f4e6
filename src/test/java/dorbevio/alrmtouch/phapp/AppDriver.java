package dorbevio.alrmtouch.phapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Drives the app as its host does: from the launcher intent, screen by screen. */
final class AppDriver {
    private AppDriver() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity and lets its delay run out; returns the launcher screen. */
    static Activity splash() throws Exception {
        // Uses the package's launcher intent, so the driver follows whichever activity the
        // manifest marks as launcher.
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        Activity splash = start(launch);
        // 5 s of looper time lets the launcher's delay run out; LaunchTest pins that delay at 5000
        // ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return splash;
    }

    /** From the launcher to the main screen, through the start card's start button. */
    static DontTouchPhoneActivity mainScreen() throws Exception {
        Activity card = next(splash());
        card.findViewById(R.id.btn_start).performClick();
        return next(card);
    }

    /** Opens the screen that the main screen's given button starts. */
    static <T extends Activity> T fromMainScreen(int buttonId) throws Exception {
        DontTouchPhoneActivity main = mainScreen();
        tap(main, buttonId);
        return next(main);
    }

    /** Starts, as the system would, the activity that the given one started last. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // Each call consumes the intent it returns, so the same start is never handed out twice.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) start(intent);
    }

    static Activity start(Intent intent) throws Exception {
        // The intent must name its component class explicitly.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, as for a screen shown to
        // the user.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs what the new screen posted to the main looper while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static void tap(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    /** Taps the digits on the PIN pad inside root. */
    static void type(View root, String digits) {
        int[] keys = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
                R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9};
        for (char digit : digits.toCharArray()) {
            // digit - '0' maps '0'..'9' to indexes 0..9; any other character throws
            // ArrayIndexOutOfBoundsException.
            root.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** How many of the PIN pad's four dots inside root are filled. */
    static int dots(View root) {
        int filled = 0;
        // A dot counts as filled when its ToggleButton is checked.
        for (int id : new int[]{R.id.tb_char1, R.id.tb_char2, R.id.tb_char3, R.id.tb_char4}) {
            filled += ((ToggleButton) root.findViewById(id)).isChecked() ? 1 : 0;
        }
        return filled;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
