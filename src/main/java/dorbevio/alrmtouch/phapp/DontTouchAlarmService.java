/*
 * Watches the accelerometer in a background service and, while the alarm is armed, reacts to
 * movement by waking the screen, blinking the flash if enabled, looping an alert tone and laying a
 * full-screen PIN keypad over other windows. onCreate calls initView, which registers the sensor,
 * prepares the player and inflates the overlay, and then registers the screen-off receiver.
 * onSensorChanged compares X and Y with the last reading and calls startSecuring, which attaches
 * and wires the keypad. A matching four-digit PIN clears the armed preference, removes the
 * overlay, stops the service and opens DontTouchPhoneActivity. State is shared through SharedPrefs
 * and the wake locks in Share.
 */
package dorbevio.alrmtouch.phapp;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.media.VolumeProviderCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

/**
 * Implements SensorEventListener for the accelerometer and View.OnClickListener for the keypad's
 * digit and clear buttons; each inner class keeps a reference back to this service and reads or
 * writes its fields directly.
 */
public class DontTouchAlarmService extends Service implements SensorEventListener, View.OnClickListener {
    AdView adView;
    /**
     * Opened and released at once in initView, only to check that the camera can be reached; it is
     * not held afterwards.
     */
    Camera camera;
    /**
     * Folder at Share.TONE_DIR_PATH that setMediaPlayer searches for the selected tone, creating
     * it if it does not exist.
     */
    File toneDir;
    LinearLayout button1;
    LinearLayout button2;
    LinearLayout buttonErase;
    LinearLayout buttonClear;
    LinearLayout button3;
    LinearLayout button4;
    LinearLayout button5;
    LinearLayout button6;
    LinearLayout button7;
    LinearLayout button8;
    LinearLayout button9;
    LinearLayout button0;
    /**
     * Stays false until the first accelerometer reading sets the baseline; initView resets it, so
     * each service instance starts with a fresh baseline.
     */
    private boolean mInitialized;
    /**
     * Previous X and Y accelerations, compared with each new reading and then replaced by it.
     */
    private float mLastX;
    private float mLastY;
    /**
     * Overlay layout params built in initWindowManager; attachPinView needs them non-null, and
     * dettachPinView clears them.
     */
    private WindowManager.LayoutParams mParams;
    private WindowManager mWindowManager;
    private MediaSessionCompat mediaSession;
    private MediaPlayer alertPlayer;
    PowerManager powerManager;
    /**
     * Static, so the sensor manager and sensor are shared by every instance of the class;
     * onDestroy unregisters this instance's listener from it.
     */
    private static SensorManager mSensorManager;
    private static Sensor accelSensor;
    /**
     * Shared runner from FlashBlinkRunner.getInstance, assigned only in initView when IS_FLASH_ON
     * is stored and true; startFlash and stopFlash are likewise reached only when that preference
     * reads true.
     */
    private FlashBlinkRunner flashRunner;
    TextView titleView;
    TextView messageView;
    /**
     * Last thread started on flashRunner; startFlash checks it so that a second thread starts only
     * after this one has ended.
     */
    private Thread thread;
    /**
     * Four toggles showing how many digits have been typed, set by InsertPinDot and cleared by
     * setPasswordFieldNull.
     */
    ToggleButton pinDot1, pinDot2, pinDot3, pinDot4;
    /**
     * Digits in the order they were typed, kept alongside enteredPin so that erase can drop the
     * last one and rebuild the string from the rest.
     */
    ArrayList<String> enteredDigits = new ArrayList<>();


    /**
     * Per-axis change, in m/s², below which a difference between two readings is treated as zero.
     */
    private final float NOISE = 1.0f;
    boolean hasFlash = false;
    EditText pinInput = null;
    /**
     * Set once the overlay reports it is shown; while true, attachPinView no longer removes and
     * re-adds the view.
     */
    private boolean isLockScreenShow = false;
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    /**
     * Created together with the service and registered in onCreate for screen-off broadcasts.
     */
    private BroadcastReceiver mLockscreenReceiver = new ScreenOffReceiver(this);
    private View mPinView = null;
    /**
     * Bundled tones; only index 0 is used, as the fallback player in setMediaPlayer.
     */
    private final int[] toneResIds = {R.raw.police_siren};

    /**
     * Digits typed so far, mirrored into pinInput; exitPinFromDeactive acts only once that text
     * has exactly four characters.
     */
    String enteredPin = "";
    /**
     * PIN read from preferences in initPinView; it stays empty if none was stored, and then no
     * four-digit entry can match it.
     */
    String savedPin = "";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    public void onCreate() {
        super.onCreate();
        // initView must run before startForeground, because it sets mContext, which the
        // notification call below receives.
        initView();
        startReceiver(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, a service started through startForegroundService must call
            // startForeground soon after, so the notification from Share.setNotification is posted
            // here under id 1.
            startForeground(1, Share.setNotification(mContext));
        }
    }

    /**
     * Checks the first n dots, where n is the length of enteredPin. Example: "27" has length 2, so
     * dots 1 and 2 are checked and dots 3 and 4 cleared. A length over four falls to default and
     * leaves the dots as they were.
     */
    private void InsertPinDot() {
        switch (enteredPin.length()) {
            case 0:
                pinDot1.setChecked(false);
                pinDot2.setChecked(false);
                pinDot3.setChecked(false);
                pinDot4.setChecked(false);
                return;
            case 1:
                pinDot1.setChecked(true);
                pinDot2.setChecked(false);
                pinDot3.setChecked(false);
                pinDot4.setChecked(false);
                return;
            case 2:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(false);
                pinDot4.setChecked(false);
                return;
            case 3:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(true);
                pinDot4.setChecked(false);
                return;
            case 4:
                pinDot1.setChecked(true);
                pinDot2.setChecked(true);
                pinDot3.setChecked(true);
                pinDot4.setChecked(true);
                return;
            default:
                break;
        }
    }

    /**
     * Acts only when both the window manager and the view exist. It removes the overlay, nulls the
     * window manager, params, inflater and view, and stops the service. Because initWindowManager
     * runs only from onCreate, a later attachPinView in this instance does nothing.
     */
    private void dettachPinView() {
        if (!(this.mWindowManager == null || this.mPinView == null)) {
            this.mWindowManager.removeView(this.mPinView);
            this.mWindowManager = null;
            this.mParams = null;
            this.mInflater = null;
            this.mPinView = null;
            stopSelf();
        }
    }

    /**
     * Returns without effect unless the window manager, view and params all exist. Until the view
     * reports shown, each call removes it and adds it again with mParams. settingPinView runs on
     * every call, so the keypad is looked up and wired again each time.
     */
    private void attachPinView() {
        if (this.mWindowManager != null && this.mPinView != null && this.mParams != null) {
            // The listener returns false, so touches are never consumed here and the view's own
            // touch handling still runs.
            this.mPinView.setOnTouchListener(new PinViewTouchListener(this));
            if (!this.isLockScreenShow) {
                try {
                    // removeView throws IllegalArgumentException when the view is not attached, as
                    // on the first call; catching it lets addView still run.
                    this.mWindowManager.removeView(this.mPinView);
                } catch (IllegalArgumentException e) {
                    Log.e("PinView", "view not found");
                    e.printStackTrace();
                }
                this.mWindowManager.addView(this.mPinView, this.mParams);
            }
            Log.e("mPinView", "" + this.mPinView.isShown());
            // isLockScreenShow becomes true only if the view already reports itself shown at this
            // point.
            if (this.mPinView.isShown()) {
                this.isLockScreenShow = true;
            }
            settingPinView();
        }
    }

    /**
     * Needs mPinView to exist, so it runs from settingPinView after the view is attached. Each
     * digit and the clear button are routed to this service's onClick.
     */
    private void findPinViews() {
        messageView = (TextView) mPinView.findViewById(R.id.txt_message);
        pinDot1 = (ToggleButton) mPinView.findViewById(R.id.tb_char1);
        pinDot2 = (ToggleButton) mPinView.findViewById(R.id.tb_char2);
        pinDot3 = (ToggleButton) mPinView.findViewById(R.id.tb_char3);
        pinDot4 = (ToggleButton) mPinView.findViewById(R.id.tb_char4);
        pinInput = (EditText) mPinView.findViewById(R.id.edt_password);

        button1 = (LinearLayout) mPinView.findViewById(R.id.button1);
        button2 = (LinearLayout) mPinView.findViewById(R.id.button2);
        button3 = (LinearLayout) mPinView.findViewById(R.id.button3);
        button4 = (LinearLayout) mPinView.findViewById(R.id.button4);
        button5 = (LinearLayout) mPinView.findViewById(R.id.button5);
        button6 = (LinearLayout) mPinView.findViewById(R.id.button6);
        button7 = (LinearLayout) mPinView.findViewById(R.id.button7);
        button8 = (LinearLayout) mPinView.findViewById(R.id.button8);
        button9 = (LinearLayout) mPinView.findViewById(R.id.button9);
        button0 = (LinearLayout) mPinView.findViewById(R.id.button0);

        buttonErase = (LinearLayout) mPinView.findViewById(R.id.button_erase);
        buttonClear = (LinearLayout) mPinView.findViewById(R.id.button_clear);

        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        button0.setOnClickListener(this);

        // The listener set here is replaced in initPinView, which runs after this method.
        buttonErase.setOnClickListener(this);
        buttonClear.setOnClickListener(this);

    }

    /**
     * Disables the text field and the dots so that they only display input, loads the stored PIN,
     * and, while the field is empty, shows the deactivation title and message. titleView comes
     * from setPinActionBar, which settingPinView calls first.
     */
    private void initPinView() {
        pinInput.setEnabled(false);
        pinDot1.setEnabled(false);
        pinDot2.setEnabled(false);
        pinDot3.setEnabled(false);
        pinDot4.setEnabled(false);
        if (SharedPrefs.contain(getApplicationContext(), SharedPrefs.PIN)) {
            savedPin = SharedPrefs.getString(getApplicationContext(), SharedPrefs.PIN, "");
        }
        if (pinInput.getText().toString().equals("")) {
            titleView.setText(getString(R.string.enter_pin_deactivate));
            messageView.setText(getString(R.string.deactive_password));
        }

        // Replaces the service as the erase listener, so erase drops one digit through
        // EraseClickListener and never reaches onClick's PIN check.
        buttonErase.setOnClickListener(new EraseClickListener(this));


    }

    /**
     * Does nothing until the field holds four characters. A mismatch shows a toast and, 300 ms
     * later, ResetPinRunnable clears the entry. Example: with "1234" stored, typing "1243" fills
     * four places but differs, so the reset runs.
     */
    private void exitPinFromDeactive() {
        if (pinInput.getText().toString().length() == 4) {
            if (savedPin.equals(pinInput.getText().toString())) {
                Toast.makeText(getApplicationContext(), getString(R.string.toast_deactive), Toast.LENGTH_SHORT).show();
                SharedPrefs.savePref(mContext, SharedPrefs.IS_ON_DEACTIVATE, false);
                // With IS_ALARM_ACTIVE false, onSensorChanged drops every later reading.
                SharedPrefs.savePref(mContext, SharedPrefs.IS_ALARM_ACTIVE, false);
                SharedPrefs.savePref(mContext, SharedPrefs.IS_ON_DEACTIVATE, true);
                // Releases the wake lock that startSecuring took to turn the screen on, and nulls
                // it so onDestroy skips it.
                if (Share.wakeUnLock != null && Share.wakeUnLock.isHeld()) {
                    Share.wakeUnLock.release();
                    Share.wakeUnLock = null;
                }
                try {
                    if (SharedPrefs.contain(mContext, SharedPrefs.IS_FLASH_ON)) {
                        if (SharedPrefs.getBoolean(mContext, SharedPrefs.IS_FLASH_ON)) {
                            stopFlash();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // dettachPinView calls stopSelf, so onDestroy follows and releases the sensor
                // listener, the player and the receiver.
                dettachPinView();
                Intent intent = new Intent(mContext, DontTouchPhoneActivity.class);
                // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            Toast.makeText(getApplicationContext(), "PIN is not valid.", Toast.LENGTH_SHORT).show();
            // The Handler is bound to the thread running onClick, the main thread, so the reset
            // also runs there, 300 ms later, giving the toast time to appear before the dots
            // clear.
            new Handler().postDelayed(new ResetPinRunnable(this), 300);
        }
    }

    /**
     * Runs once, from onCreate. It registers for accelerometer readings at the fastest rate,
     * prepares the alert player and builds the overlay. Flash setup runs only when IS_FLASH_ON is
     * stored and true.
     */
    private void initView() {
        mContext = this;
        // startSecuring acts only while this value is stored and false, so writing false here lets
        // movement trigger it during this run.
        SharedPrefs.savePref(this, SharedPrefs.IS_ON_DEACTIVATE, false);
        mInitialized = false;
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, accelSensor, SensorManager.SENSOR_DELAY_FASTEST);
        setMediaPlayer();
        if (this.powerManager == null) {
            this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        }
        initWindowManager();
        if (SharedPrefs.contain(mContext, SharedPrefs.IS_FLASH_ON)) {
            if (SharedPrefs.getBoolean(mContext, SharedPrefs.IS_FLASH_ON)) {
                hasFlash = mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                Log.e("hasFlash", "" + hasFlash);
                flashRunner = FlashBlinkRunner.getInstance(getApplicationContext());
                // The camera check is skipped while the shared runner reports that it is already
                // running.
                if (!flashRunner.isRunning) {
                    // Probe that the camera can be opened before the flash is used
                    try {
                        camera = Camera.open();
                        if (camera != null) {
                            camera.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            Toast.makeText(this, "Can't connect to Camera. Flash will not Blink!", Toast.LENGTH_SHORT).show();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }

    }

    /**
     * The window manager, inflater and view are each created only if missing, but new layout
     * params are built on every call. The overlay fills the screen, dims what lies behind it and
     * uses a translucent pixel format.
     */
    private void initWindowManager() {
        if (this.mWindowManager == null) {
            this.mWindowManager = (WindowManager) this.mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        if (this.mInflater == null) {
            this.mInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        if (this.mPinView == null) {
            this.mPinView = this.mInflater.inflate(R.layout.activity_pin_deactivate, null);
        }
        int flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
        // Before O, TYPE_SYSTEM_ERROR places the view above other windows; from O on, apps must
        // use TYPE_APPLICATION_OVERLAY for that.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            this.mParams = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, flags, PixelFormat.TRANSLUCENT);
        } else {
            this.mParams = new WindowManager.LayoutParams(MATCH_PARENT, MATCH_PARENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, flags, PixelFormat.TRANSLUCENT);
        }
        this.mParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        this.mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Requests a banner ad into the overlay's adView; any failure, such as the view not being
     * found, is caught and logged so the keypad still works.
     */
    private void loadAdsBanner() {
        try {
            adView = (AdView) mPinView.findViewById(R.id.adView);
            adView.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops, resets and releases the player if one was created; an exception from any step is
     * caught and logged.
     */
    private void resetMP() {
        try {
            if (alertPlayer != null) {
                alertPlayer.stop();
                alertPlayer.reset();
                alertPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only when both the tone id and the tone name are stored; otherwise alertPlayer stays
     * null and startAlertTone plays nothing.
     */
    private void setMediaPlayer() {
        if (SharedPrefs.contain(this, SharedPrefs.SELECTED_TONE) && SharedPrefs
                .contain(this, SharedPrefs.SELECTED_TONE_NAME)) {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // Sets the music stream to its maximum, passing flags 0 so that no volume panel is
            // shown.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.e("API level", "21");
                    // A session marked as playing, with a remote volume provider whose
                    // onAdjustVolume does nothing, takes volume key presses while it is active, so
                    // those keys cannot lower the alarm.
                    this.mediaSession = new MediaSessionCompat(this, "PlayerService");
                    this.mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
                    this.mediaSession.setPlaybackState(new PlaybackStateCompat.Builder().setState(PlaybackStateCompat.STATE_PLAYING, 0, 0).build());
                    this.mediaSession.setPlaybackToRemote(new VolumeProviderCompat(VolumeProviderCompat.VOLUME_CONTROL_RELATIVE, 100, 100) {
                        @Override
                        public void onAdjustVolume(int direction) {
                        }
                    });
                    this.mediaSession.setActive(true);
                }
                String toneName = SharedPrefs.getString(getApplicationContext(), SharedPrefs.SELECTED_TONE_NAME);
                this.toneDir = new File(Share.TONE_DIR_PATH);
                if (!this.toneDir.exists()) {
                    this.toneDir.mkdir();
                }
                // In a non-empty directory, the first file whose name without its extension equals
                // the stored name is used. If none matches, the bundled siren is the player. An
                // empty directory, or one that cannot be listed, also falls back to the siren.
                String[] list = this.toneDir.list();
                int length = list == null ? 0 : list.length;
                if (length > 0) {
                    for (File file : this.toneDir.listFiles()) {
                        if (Share.removeExt(this, file.getName()).equals(toneName)) {
                            // MediaPlayer.create returns null if the file cannot be prepared;
                            // startAlertTone then plays nothing.
                            this.alertPlayer = MediaPlayer.create(getApplicationContext(), Uri.fromFile(file));
                            return;
                        }
                    }
                }
                this.alertPlayer = MediaPlayer.create(getApplicationContext(), this.toneResIds[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the dots, the field, the string and the digit list together, so that enteredPin and
     * enteredDigits stay in step.
     */
    private void setPasswordFieldNull() {
        pinDot1.setChecked(false);
        pinDot2.setChecked(false);
        pinDot3.setChecked(false);
        pinDot4.setChecked(false);
        pinInput.setText("");
        enteredPin="";
        enteredDigits.clear();
    }
    /**
     * Finds the title that initPinView writes to and hides the back and share icons; any failure
     * is caught so the rest of settingPinView still runs.
     */
    private void setPinActionBar() {
        try {
            titleView = (TextView) mPinView.findViewById(R.id.tv_pin_title);
            ImageView backView = (ImageView) mPinView.findViewById(R.id.iv_back);
            ImageView shareView = (ImageView) mPinView.findViewById(R.id.iv_share);
            backView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            backView.setOnClickListener(new BackClickListener(this));
            shareView.setOnClickListener(new ShareClickListener(this));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Order matters: titleView from setPinActionBar and the views from findPinViews must exist
     * before initPinView uses them.
     */
    private void settingPinView() {
        setPinActionBar();
        findPinViews();
        initPinView();
        loadAdsBanner();
    }

    /**
     * Sets the tone to loop and starts it; with a null player nothing plays, and any exception
     * from the player is caught.
     */
    private void startAlertTone() {
        try {
            if (this.alertPlayer != null) {
                this.alertPlayer.setLooping(true);
                this.alertPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The blink delays are overridden only when the preferences exist, and otherwise the runner
     * keeps its own values. A new thread on the runner starts only when this service's last one
     * has ended, so repeated motion does not add threads.
     */
    private void startFlash() {
        Log.e("Flash", "Start");
        if (SharedPrefs.contain(this.mContext, SharedPrefs.DT_FLASH_ON_DELAY)) {
            this.flashRunner.delayon = SharedPrefs.getInt(this.mContext, SharedPrefs.DT_FLASH_ON_DELAY);
        }
        if (SharedPrefs.contain(this.mContext, SharedPrefs.DT_FLASH_OFF_DELAY)) {
            this.flashRunner.delayoff = SharedPrefs.getInt(this.mContext, SharedPrefs.DT_FLASH_OFF_DELAY);
        }
        if (this.thread == null || !this.thread.isAlive()) {
            this.thread = new Thread(this.flashRunner);
            this.thread.start();
        }
    }

    /**
     * Passing true registers for ACTION_SCREEN_OFF only; false unregisters the receiver, which
     * onDestroy does.
     */
    private void startReceiver(boolean register) {
        if (register) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(this.mLockscreenReceiver, intentFilter);
        } else if (this.mLockscreenReceiver != null) {
            unregisterReceiver(this.mLockscreenReceiver);
        }
    }

    /**
     * Acts only while IS_ON_DEACTIVATE is stored and false. It releases Share.wakeLock, takes a
     * screen-on wake lock if the screen is off, starts the flash if enabled, plays the tone and
     * attaches the overlay. It can run on many readings in a row; the thread check in startFlash
     * and isLockScreenShow in attachPinView limit the repeats.
     */
    private void startSecuring() {
        if (SharedPrefs.contain(getApplicationContext(), SharedPrefs.IS_ON_DEACTIVATE) && !SharedPrefs
                .getBoolean(getApplicationContext(), SharedPrefs.IS_ON_DEACTIVATE)) {
            if (Share.wakeLock != null && Share.wakeLock.isHeld()) {
                Share.wakeLock.release();
            }
            if (!this.powerManager.isScreenOn()) {
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired; it
                // is kept in Share.wakeUnLock so exitPinFromDeactive and onDestroy can release it.
                Share.wakeUnLock = this.powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "TAG");
                if (!Share.wakeUnLock.isHeld()) {
                    Share.wakeUnLock.acquire();
                }
            }
            try {
                if (SharedPrefs.contain(this.mContext, SharedPrefs.IS_FLASH_ON) && SharedPrefs
                        .getBoolean(this.mContext, SharedPrefs.IS_FLASH_ON)) {
                    startFlash();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            startAlertTone();
            attachPinView();
        }
    }

    /**
     * Only sets requestStop on the shared runner; this method does not wait for or interrupt the
     * blink thread.
     */
    private void stopFlash() {
        this.flashRunner.requestStop = true;
    }

    /**
     * Each digit is added to both enteredPin and enteredDigits, and clear empties the entry. The
     * dots and the PIN check run after every click.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button0:
                this.enteredPin += "0";
                this.enteredDigits.add("0");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button1:
                this.enteredPin += "1";
                this.enteredDigits.add("1");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button2:
                this.enteredPin += "2";
                this.enteredDigits.add("2");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button3:
                this.enteredPin += "3";
                this.enteredDigits.add("3");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button4:
                this.enteredPin += "4";
                this.enteredDigits.add("4");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button5:
                this.enteredPin += "5";
                this.enteredDigits.add("5");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button6:
                this.enteredPin += "6";
                this.enteredDigits.add("6");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button7:
                this.enteredPin += "7";
                this.enteredDigits.add("7");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button8:
                this.enteredPin += "8";
                this.enteredDigits.add("8");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button9:
                this.enteredPin += "9";
                this.enteredDigits.add("9");
                pinInput.setText(this.enteredPin);
                break;
            case R.id.button_clear:
                setPasswordFieldNull();
                break;
        }
        // Both calls run for clear too: every dot resets, and the PIN check does nothing because
        // the field is then empty.
        InsertPinDot();
        exitPinFromDeactive();
    }

    /**
     * Unregisters the accelerometer listener, then releases the player, the screen-off receiver,
     * the PIN wake lock and the media session. Each release catches its own failure, so one error
     * does not skip the others.
     */
    public void onDestroy() {
        super.onDestroy();
        Log.e("DontTouchAlarmService", "onDestroy");
        mSensorManager.unregisterListener(this);
        resetMP();
        try {
            startReceiver(false);
            if (Share.wakeUnLock != null && Share.wakeUnLock.isHeld()) {
                Share.wakeUnLock.release();
                Share.wakeUnLock = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (this.mediaSession != null) {
                    this.mediaSession.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Accuracy changes are ignored.
     */
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Readings are processed only while IS_ALARM_ACTIVE is stored and true; otherwise they are
     * dropped and the baseline keeps its old values.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        if (SharedPrefs.contain(getApplicationContext(), SharedPrefs.IS_ALARM_ACTIVE) && SharedPrefs
                .getBoolean(getApplicationContext(), SharedPrefs.IS_ALARM_ACTIVE)) {
            if (this.mInitialized) {
                float deltaX = Math.abs(this.mLastX - x);
                float deltaY = Math.abs(this.mLastY - y);
                // A per-axis change under NOISE (1.0) counts as noise and becomes 0. Example: last
                // (0, 0, 9.8) and now (1.5, 0.2, 9.8) give deltaX 1.5 and deltaY 0, so the alarm
                // starts.
                if (deltaX < NOISE) {
                    deltaX = 0.0f;
                }
                if (deltaY < NOISE) {
                    deltaY = 0.0f;
                }
                this.mLastX = x;
                this.mLastY = y;
                // startSecuring runs when either axis has the larger remaining change; when both
                // changes are equal, including both zero, nothing happens. Example: deltaX 1.2 and
                // deltaY 1.2 raise no alarm.
                if (deltaX > deltaY) {
                    Log.e("service", "working > deltaY");
                    startSecuring();
                } else if (deltaY > deltaX) {
                    Log.e("service", "working > deltaX");
                    startSecuring();
                }
                try {
                    // The completion listener, which restarts the tone, is set again on every
                    // reading after the first; a null player ends up in the catch.
                    this.alertPlayer.setOnCompletionListener(new AlertToneCompletionListener(this));
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
            // The first reading only stores the X and Y baseline; Z takes no part in the test.
            this.mLastX = x;
            this.mLastY = y;
            this.mInitialized = true;
        }
    }

    /**
     * The receiver is registered once, in onCreate. START_STICKY asks the system to recreate the
     * service if it is killed.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }


    /**
     * Runs 300 ms after a wrong four-digit PIN; it shows the wrong-PIN message and clears the
     * entry so that typing starts over.
     */
    class ResetPinRunnable implements Runnable {
        final DontTouchAlarmService service;

        ResetPinRunnable(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }

        public void run() {
            this.service.messageView.setText(this.service.getString(R.string.deacticate_wrong_pin));
            service.setPasswordFieldNull();
        }
    }

    class BackClickListener implements View.OnClickListener {
        final DontTouchAlarmService service;

        BackClickListener(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }


        public void onClick(View view) {
        }
    }

    class ShareClickListener implements View.OnClickListener {
        final DontTouchAlarmService service;

        ShareClickListener(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }


        public void onClick(View view) {
        }
    }

    class PinViewTouchListener implements View.OnTouchListener {
        final DontTouchAlarmService service;

        PinViewTouchListener(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }


        public boolean onTouch(View view, MotionEvent motionEvent) {
            return false;
        }
    }

    /**
     * On screen off, starts this service again; since it is already running, the system delivers
     * onStartCommand rather than onCreate. On O and later it uses startForegroundService.
     */
    class ScreenOffReceiver extends BroadcastReceiver {
        final DontTouchAlarmService service;

        ScreenOffReceiver(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }

        public void onReceive(Context context, Intent intent) {
            if (context != null) {
                if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        this.service.mContext.startForegroundService(new Intent(this.service.mContext, DontTouchAlarmService.class));
                    } else {
                        this.service.startService(new Intent(this.service.mContext, DontTouchAlarmService.class));
                    }
                }
                if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                }
            }
        }
    }

    /**
     * Restarts the alert tone through startAlertTone whenever the player reports completion.
     */
    class AlertToneCompletionListener implements MediaPlayer.OnCompletionListener {
        final DontTouchAlarmService service;

        AlertToneCompletionListener(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }

        public void onCompletion(MediaPlayer mp) {
            this.service.startAlertTone();
        }
    }

    class EraseClickListener implements View.OnClickListener {
        final DontTouchAlarmService service;

        EraseClickListener(DontTouchAlarmService dontTouchAlarmService) {
            this.service = dontTouchAlarmService;
        }

        /**
         * Removes the last digit typed from the entry and its dots.
         */
        @Override
        public void onClick(View view) {
            if (!service.enteredDigits.isEmpty()) {
                service.enteredDigits.remove(service.enteredDigits.size() - 1);
                // The string is rebuilt from the list rather than cut, so the two stay equal.
                // Example: digits [1, 2, 3] become [1, 2] and enteredPin "12", and InsertPinDot
                // then checks two dots. With no digits entered, the click does nothing.
                service.enteredPin = TextUtils.join("", service.enteredDigits);
                service.pinInput.setText(service.enteredPin);
                service.InsertPinDot();
            }
        }
    }
}
