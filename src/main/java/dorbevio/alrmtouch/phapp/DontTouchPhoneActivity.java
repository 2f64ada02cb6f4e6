package dorbevio.alrmtouch.phapp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main screen: flash settings, PIN, the alarm tone list and the button that arms the alarm.
 */
public class DontTouchPhoneActivity extends AppCompatActivity implements View.OnClickListener,
        ToneListAdapter.OnItemClickListener {
    private static final String BUNDLED_TONE = "police_siren";
    private final List<File> toneList = new ArrayList<>();
    private ToneListAdapter toneListAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dont_touch_phone);
        findViewById(R.id.btn_flash).setOnClickListener(this);
        findViewById(R.id.btn_pin).setOnClickListener(this);
        findViewById(R.id.btn_activate).setOnClickListener(this);
        // Fills toneList before the adapter is made over it, so the first layout already shows the
        // tones.
        setToneList();
        toneListAdapter = new ToneListAdapter(this, toneList, this);
        ((RecyclerView) findViewById(R.id.rv_tones)).setAdapter(toneListAdapter);
    }

    /**
     * Makes the tone folder with its parent, puts the bundled siren in it once, saves the siren as
     * the tone when none is saved yet, and lists the folder's audio files by name.
     */
    private void setToneList() {
        File toneDir = new File(Share.TONE_DIR_PATH);
        // The result is not checked; a folder that cannot be made lists no files below.
        toneDir.mkdirs();
        File siren = new File(toneDir, BUNDLED_TONE + ".wav");
        // Copies only when the file is missing, so a siren already on storage is never
        // overwritten.
        if (!siren.exists()) {
            try (InputStream in = getResources().openRawResource(R.raw.police_siren);
                 OutputStream out = new FileOutputStream(siren)) {
                // Copies in 8192-byte chunks; read returns -1 at the end, which ends the loop.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // A failed copy is only printed; the list is still built from whatever the folder
                // holds.
                e.printStackTrace();
            }
        }
        // Only the first run saves the default, so a tone picked later is kept.
        if (!SharedPrefs.contain(this, SharedPrefs.SELECTED_TONE_NAME)) {
            SharedPrefs.save(this, SharedPrefs.SELECTED_TONE_NAME, BUNDLED_TONE);
        }
        File[] files = toneDir.listFiles();
        // A folder that cannot be listed, as without storage access, lists no tones.
        if (files == null) {
            files = new File[0];
        }
        // Sorting by path gives the list, and with it the saved SELECTED_TONE index, a stable
        // order.
        Arrays.sort(files);
        for (File file : files) {
            if (Share.IsAudioFile(this, file.getName())) {
                toneList.add(file);
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Saves the tone's name without its extension and its row index.
        SharedPrefs.save(this, SharedPrefs.SELECTED_TONE_NAME, Share.removeExt(this, toneList.get(position).getName()));
        SharedPrefs.save(this, SharedPrefs.SELECTED_TONE, position);
        // Rebinds every row, not only the tapped one, after the saved selection changes.
        toneListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_flash:
                startActivity(new Intent(this, FlashActivity.class));
                break;
            case R.id.btn_pin:
                startActivity(new Intent(this, SecurityPinActivity.class));
                break;
            case R.id.btn_activate:
                activateAlarm();
                break;
        }
    }

    /**
     * Arms the alarm only once a PIN is saved, since the PIN is the only way to stop it.
     */
    private void activateAlarm() {
        // An empty saved PIN means none is set; the user is sent to set one and the alarm stays
        // off.
        if (SharedPrefs.getString(this, SharedPrefs.PIN).equals("")) {
            Toast.makeText(this, getString(R.string.set_pin_first), Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, SecurityPinActivity.class));
            return;
        }
        // The flag is saved before the service starts, so the service finds the alarm armed.
        SharedPrefs.savePref(this, SharedPrefs.IS_ALARM_ACTIVE, true);
        Intent intent = new Intent(this, DontTouchAlarmService.class);
        // From Android O on, a service started this way must go to the foreground soon after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
        Toast.makeText(this, getString(R.string.alarm_activated), Toast.LENGTH_SHORT).show();
    }
}
