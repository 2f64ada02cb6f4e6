/*
 * Robolectric tests of the alarm service as the main screen's activate button starts it. Each test
 * arms the alarm with PIN 1234 through armed(), feeds accelerometer readings through move(), and
 * reads the service's private alertPlayer and PIN view by reflection; overlay() counts that view
 * only while the window manager holds it. The torch is switched off the test thread, so torch
 * checks poll in real time. The tests cover setting off and disarming, readings that must not
 * trigger, the PIN pad's wrong entry, erase and clear, and the restart after the screen goes off.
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
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmServiceTest {
    private final Context context = AppDriver.context();
    private final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    private final CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    private Sensor accelerometer;

    @Before
    public void device() {
        // Gives the shadow system an accelerometer, a camera with id 0 and the flash feature, so
        // the service finds the hardware it listens to and blinks; the media info provider gives
        // every source a 100 ms duration and no preparation delay, so the siren can be prepared.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Flash on with 100 ms lit and 100 ms dark, so a triggered alarm also blinks the torch.
        SharedPrefs.savePref(context, SharedPrefs.IS_FLASH_ON, true);
        SharedPrefs.save(context, SharedPrefs.DT_FLASH_ON_DELAY, 100);
        SharedPrefs.save(context, SharedPrefs.DT_FLASH_OFF_DELAY, 100);
    }

    /** Arms the alarm from the main screen with PIN 1234 and creates the service it started. */
    private ServiceController<DontTouchAlarmService> armed() throws Exception {
        SharedPrefs.save(context, SharedPrefs.PIN, "1234");
        AppDriver.tap(AppDriver.mainScreen(), R.id.btn_activate);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Builds the service from the same intent the activity sent, then runs create and one
        // start command with flags 0 and start id 1, as the system would after the service is
        // started.
        return Robolectric.buildService(DontTouchAlarmService.class, intent).create().startCommand(0, 1);
    }

    private void move(float x, float y, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        // Idling runs whatever the listener posted to the main thread before the test checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DontTouchAlarmService service;

    /** The service's PIN overlay, while it is added to the window manager; else null. */
    private View overlay() {
        // Checking the window manager's list as well as the field tells whether the overlay is on
        // screen at this moment.
        View pinView = ReflectionHelpers.getField(service, "mPinView");
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        return views.contains(pinView) ? pinView : null;
    }

    private void type(String digits) {
        AppDriver.type(overlay(), digits);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean torchLitWithin(long millis) throws Exception {
        // Polls every 5 ms until the deadline because the torch is switched from another thread;
        // one lit reading is enough, since blinking leaves it dark half the time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (shadowOf(cameraManager).getTorchMode("0")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void motionSetsOffAlarmUntilPinIsTyped() throws Exception {
        ServiceController<DontTouchAlarmService> controller = armed();
        service = controller.get();
        // A resting reading and then a jump of 1.5 on x are expected to set the alarm off; a
        // further reading follows 50 ms later.
        move(0f, 0f, 9.8f);
        move(1.5f, 0.2f, 9.8f);
        Thread.sleep(50);
        move(0f, 0.2f, 9.8f);

        MediaPlayer player = ReflectionHelpers.getField(service, "alertPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        File siren = new File(Share.TONE_DIR_PATH, "police_siren.wav");
        // The tone played is the bundled siren in the tone folder, which the main screen saved as
        // the selected tone.
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(siren)), shadowOf(player).getDataSource());
        assertTrue(torchLitWithin(1000));
        assertEquals(context.getString(R.string.enter_pin_deactivate),
                AppDriver.text(overlay(), R.id.tv_pin_title));

        // Typing the saved PIN must disarm everything: the toast shows, the active flag is
        // cleared, the overlay is removed and the service stops itself.
        type("1234");
        assertEquals(context.getString(R.string.toast_deactive), ShadowToast.getTextOfLatestToast());
        assertFalse(SharedPrefs.getBoolean(context, SharedPrefs.IS_ALARM_ACTIVE));
        assertNull(overlay());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Destroying the service must unregister its sensor listener and release the player, whose
        // shadow then reports END.
        controller.destroy();
        assertFalse(shadowOf(sensorManager).hasListener(service));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        FlashBlinkRunner runner = FlashBlinkRunner.getInstance(context);
        // Waits up to about one second for the shared blinker's loop to end, then checks that the
        // torch stays dark for 300 ms.
        for (int i = 0; i < 100 && runner.isRunning; i++) {
            Thread.sleep(10);
        }
        assertFalse(runner.isRunning);
        assertFalse(torchLitWithin(300));
        // After disarming, the service opens the main screen again.
        assertEquals(DontTouchPhoneActivity.class.getName(),
                shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smallMovesAndDisarmedAlarmSetNothingOff() throws Exception {
        service = armed().get();
        move(0f, 0f, 9.8f);
        // A change of 0.9 on x and y, with z dropping to 3, is expected not to set the alarm off.
        move(0.9f, 0.9f, 3f);
        assertNull(overlay());
        // Once the active flag is cleared, even a jump of 5 on x must be ignored and the player
        // stays silent.
        SharedPrefs.savePref(context, SharedPrefs.IS_ALARM_ACTIVE, false);
        move(5f, 0f, 9.8f);
        assertNull(overlay());
        MediaPlayer player = ReflectionHelpers.getField(service, "alertPlayer");
        assertFalse(player.isPlaying());
    }

    @Test
    public void wrongPinEraseAndClearOnOverlay() throws Exception {
        service = armed().get();
        move(0f, 0f, 9.8f);
        move(0f, 2f, 9.8f);

        // A wrong PIN shows a fixed toast. After 300 ms the overlay shows the wrong-PIN message
        // with every dot cleared, and the alarm stays armed.
        type("1235");
        assertEquals("PIN is not valid.", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(context.getString(R.string.deacticate_wrong_pin),
                AppDriver.text(overlay(), R.id.txt_message));
        assertEquals(0, AppDriver.dots(overlay()));
        assertTrue(SharedPrefs.getBoolean(context, SharedPrefs.IS_ALARM_ACTIVE));

        // Erase drops the last digit and its dot, so 123 becomes 12; clear empties both; the
        // correct PIN still disarms after that.
        type("123");
        overlay().findViewById(R.id.button_erase).performClick();
        assertEquals("12", AppDriver.text(overlay(), R.id.edt_password));
        assertEquals(2, AppDriver.dots(overlay()));
        overlay().findViewById(R.id.button_clear).performClick();
        assertEquals("", AppDriver.text(overlay(), R.id.edt_password));
        assertEquals(0, AppDriver.dots(overlay()));
        type("1234");
        assertNull(overlay());
    }

    @Test
    public void screenOffStartsServiceAgainInForeground() throws Exception {
        armed();
        // Turning the screen off must make the service start again; once created, the restarted
        // service posts a foreground notification.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DontTouchAlarmService.class.getName(), restart.getComponent().getClassName());
        DontTouchAlarmService again = Robolectric.buildService(DontTouchAlarmService.class, restart).create().get();
        assertNotNull(shadowOf(again).getLastForegroundNotification());
    }
}
