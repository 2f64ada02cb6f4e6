/*
 * Robolectric tests of the main screen's tone list, the files in the tone folder, the saved
 * selection, and which sound the alarm service's player is given. The @Before method deletes the
 * tone folder's parent, so every test starts as a first start. rows() turns the list into names,
 * with * on the selected one. armedPlayer() arms the alarm and pulls the player out of the service
 * that this starts.
 */
package dorbevio.alrmtouch.phapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class ToneTest {
    private final Context context = AppDriver.context();
    private final File toneDir = new File(Share.TONE_DIR_PATH);

    /** Starts each test as a first start: no tone folder, nor its parent. */
    @Before
    public void noToneFolder() throws Exception {
        File parent = new File(Share.CLAP_TONE_DIR_PATH);
        if (parent.exists()) {
            try (Stream<Path> paths = Files.walk(parent.toPath())) {
                // Files.walk yields a folder before its contents; the reverse order deletes the
                // deepest paths first, because File.delete fails on a folder that is not empty.
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }

    /** Each listed row as "name" or "name*" when marked selected. */
    private static List<String> rows(DontTouchPhoneActivity main) {
        // Lets the list's pending layout run first; only rows laid out as ListView children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = main.findViewById(R.id.rv_tones);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            ImageView mark = row.findViewById(R.id.img_select_tone);
            // Selection is read from the resource the mark's drawable was made from.
            boolean selected = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.selected_radio_btn;
            rows.add(AppDriver.text(row, R.id.txt_tone_name) + (selected ? "*" : ""));
        }
        return rows;
    }

    /** Arms the alarm from the main screen with PIN 1234; returns the player of the service it starts. */
    private MediaPlayer armedPlayer(DontTouchPhoneActivity main) {
        // Robolectric's player rejects a data source it has no media info for; this provider
        // answers every source with a 100 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        SharedPrefs.save(context, SharedPrefs.PIN, "1234");
        AppDriver.tap(main, R.id.btn_activate);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        DontTouchAlarmService service = Robolectric.buildService(DontTouchAlarmService.class, started).create().get();
        // The player is read from the private field alertPlayer by reflection, so renaming that
        // field breaks these tests.
        return ReflectionHelpers.getField(service, "alertPlayer");
    }

    @Test
    public void chosenToneIsSavedAndPlayedByTheAlarm() throws Exception {
        // A first start lists only the bundled siren, already selected.
        assertEquals(List.of("police_siren*"), rows(AppDriver.mainScreen()));
        Files.write(new File(toneDir, "beep.mp3").toPath(), new byte[]{1});
        Files.write(new File(toneDir, "notes.txt").toPath(), new byte[]{1});

        DontTouchPhoneActivity main = AppDriver.mainScreen();
        // notes.txt is left out of the list, and reopening the screen keeps the siren selected.
        assertEquals(List.of("beep", "police_siren*"), rows(main));
        ((ListView) main.findViewById(R.id.rv_tones)).getChildAt(0).performClick();
        assertEquals(List.of("beep*", "police_siren"), rows(main));
        assertEquals("beep", SharedPrefs.getString(context, SharedPrefs.SELECTED_TONE_NAME));
        // Tapping row 0 moves the mark and saves both the tone's name and its index, 0.
        assertEquals(0, SharedPrefs.getInt(context, SharedPrefs.SELECTED_TONE));

        MediaPlayer player = armedPlayer(main);
        // The armed alarm plays the chosen file by its file URI, not the bundled resource.
        assertEquals(DataSource.toDataSource(context, Uri.fromFile(new File(toneDir, "beep.mp3"))),
                shadowOf(player).getDataSource());
    }

    @Test
    public void toneFolderThatCannotBeListedLeavesTheBundledSiren() throws Exception {
        AppDriver.mainScreen();
        // A file in the folder's place cannot be listed, like a folder without storage access.
        noToneFolder();
        new File(Share.CLAP_TONE_DIR_PATH).mkdirs();
        // Writes a file at the folder's own path, so listing it fails.
        Files.write(toneDir.toPath(), new byte[]{1});

        DontTouchPhoneActivity main = AppDriver.mainScreen();
        assertEquals(List.of(), rows(main));
        MediaPlayer player = armedPlayer(main);
        // With an empty list, the player falls back to the raw siren resource.
        assertEquals(R.raw.police_siren, shadowOf(player).getSourceResId());
    }

    @Test
    public void firstStartMakesToneFolderWithSirenButKeepsASavedTone() throws Exception {
        // A tone name is saved before the first start, to check that making the folder does not
        // overwrite it.
        SharedPrefs.save(context, SharedPrefs.SELECTED_TONE_NAME, "beep");
        AppDriver.mainScreen();
        File siren = new File(toneDir, "police_siren.wav");
        // Over 1000 bytes shows that the siren's real audio was copied, not an empty file.
        assertTrue(siren.length() > 1000);
        assertEquals("beep", SharedPrefs.getString(context, SharedPrefs.SELECTED_TONE_NAME));
    }

    @Test
    public void onlyAudioFilesCountAsTones() {
        // The check ignores case (OGG) and allows extra dots in a name; a name with a non-audio
        // extension or no extension at all fails.
        assertTrue(Share.IsAudioFile(context, "alarm.OGG"));
        assertTrue(Share.IsAudioFile(context, "my.tone.wav"));
        assertFalse(Share.IsAudioFile(context, "cover.jpg"));
        assertFalse(Share.IsAudioFile(context, "README"));
    }
}
