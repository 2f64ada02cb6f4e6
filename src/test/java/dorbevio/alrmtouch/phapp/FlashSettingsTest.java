/*
 * Robolectric tests of the flash settings screen that the main screen's flash button opens. They
 * toggle the flash picture, set the lit and dark delays by touching the discrete seek bars at
 * chosen steps, and check the texts, the saved preferences, the back-button dialog and a torch
 * preview. touchStep repeats the bar's own geometry so that each touch lands on the intended step,
 * and picture reports which drawable the toggle image was built from.
 */
package dorbevio.alrmtouch.phapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dorbevio.alrmtouch.phapp.customSeekBar.DiscreteSeekBar;

@RunWith(RobolectricTestRunner.class)
public class FlashSettingsTest {
    private final Context context = AppDriver.context();


    /** Touches the bar where its given step lies, as a finger would. */
    private static void touchStep(FlashActivity flash, int barId, int step) {
        DiscreteSeekBar bar = flash.findViewById(barId);
        // Uses the same thumb radius, track start and width as DiscreteSeekBar, and the division
        // by 10 assumes both bars have 10 steps: step 3 on a 260 px track that starts at 20 gives
        // x = 98.
        float thumbRadius = 10 * bar.getResources().getDisplayMetrics().density;
        float start = bar.getPaddingLeft() + thumbRadius;
        float width = bar.getWidth() - bar.getPaddingRight() - thumbRadius - start;
        float x = start + width * step / 10;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point: the bar picks its step on the down, and the up
        // only ends tracking.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
        }
    }

    private static int picture(FlashActivity flash) {
        return shadowOf(((ImageView) flash.findViewById(R.id.iv_active_flash)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsRoundTrip() throws Exception {
        FlashActivity flash = AppDriver.fromMainScreen(R.id.btn_flash);
        // Defaults before any change: flash off and 100 ms for both delays.
        assertEquals(R.drawable.ic_flash_deactive, picture(flash));
        assertEquals("100", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_on_time));
        assertEquals("100", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_off_time));

        AppDriver.tap(flash, R.id.iv_active_flash);
        assertEquals(R.drawable.ic_flash_active, picture(flash));
        touchStep(flash, R.id.sb_flash_on_time, 3);
        touchStep(flash, R.id.sb_flash_off_time, 0);
        // Step 3 of the lit bar is expected to read 300, and step 0 of the dark bar 50.
        assertEquals("300", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_on_time));
        assertEquals("50", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_off_time));
        // Saving shows a toast, closes the screen and stores the flag and both delays; opening the
        // screen again must show them.
        AppDriver.tap(flash, R.id.iv_save);
        assertEquals(context.getString(R.string.save_changes), ShadowToast.getTextOfLatestToast());
        assertTrue(flash.isFinishing());
        assertTrue(SharedPrefs.getBoolean(context, SharedPrefs.IS_FLASH_ON));
        assertEquals(300, SharedPrefs.getInt(context, SharedPrefs.DT_FLASH_ON_DELAY));
        assertEquals(50, SharedPrefs.getInt(context, SharedPrefs.DT_FLASH_OFF_DELAY));

        flash = AppDriver.fromMainScreen(R.id.btn_flash);
        assertEquals(R.drawable.ic_flash_active, picture(flash));
        assertEquals("300", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_on_time));
        assertEquals("50", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_off_time));
    }

    @Test
    public void savedDelaysOpenOnTheirSteps() throws Exception {
        // A saved lit delay of 250 is expected to open showing 200, and a dark delay of 1000
        // showing 1000.
        SharedPrefs.save(context, SharedPrefs.DT_FLASH_ON_DELAY, 250);
        SharedPrefs.save(context, SharedPrefs.DT_FLASH_OFF_DELAY, 1000);
        FlashActivity flash = AppDriver.fromMainScreen(R.id.btn_flash);
        assertEquals("200", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_on_time));
        assertEquals("1000", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_off_time));
        // Step 12 lies past the end of the bar, which clamps it to max, so the text stays 1000.
        touchStep(flash, R.id.sb_flash_off_time, 12);
        assertEquals("1000", AppDriver.text(flash.getWindow().getDecorView(), R.id.txt_flash_off_time));
    }

    @Test
    public void backClosesOrAsksWhetherToSave() throws Exception {
        FlashActivity flash = AppDriver.fromMainScreen(R.id.btn_flash);
        // With nothing changed, back closes the screen at once. After toggling the flash, back
        // asks first: no discards the change and yes saves it.
        AppDriver.tap(flash, R.id.iv_back);
        assertTrue(flash.isFinishing());

        flash = AppDriver.fromMainScreen(R.id.btn_flash);
        AppDriver.tap(flash, R.id.iv_active_flash, R.id.iv_back);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_no).performClick();
        assertTrue(flash.isFinishing());
        assertFalse(SharedPrefs.getBoolean(context, SharedPrefs.IS_FLASH_ON));

        flash = AppDriver.fromMainScreen(R.id.btn_flash);
        AppDriver.tap(flash, R.id.iv_active_flash, R.id.iv_back);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(flash.isFinishing());
        assertTrue(SharedPrefs.getBoolean(context, SharedPrefs.IS_FLASH_ON));
    }

    @Test
    public void previewBlinksTorchThreeTimes() throws Exception {
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        List<Boolean> torch = new ArrayList<>();
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, new Handler(Looper.getMainLooper()));
        List<Runnable> background = new ArrayList<>();
        // Holds AsyncTask work in a list so that the test runs it on its own thread and can time
        // it; the torch callback records every switch in order.
        ShadowPausedAsyncTask.overrideExecutor(background::add);

        FlashActivity flash = AppDriver.fromMainScreen(R.id.btn_flash);
        AppDriver.tap(flash, R.id.iv_flash_preview);
        long start = System.nanoTime();
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        // Three lit and dark phases of the default 100 ms each take at least 600 ms; afterwards
        // the torch is off and the preview is no longer marked started.
        assertTrue(System.nanoTime() - start >= 600_000_000L);
        assertEquals(List.of(true, false, true, false, true, false), torch);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertFalse(flash.previewStarted);
    }
}
