/*
 * Holds process-wide static state and helpers: storage folder paths, static flags and wake-lock
 * holders, fixed key strings, small file-name and MIME checks, and an alert dialog helper. Three
 * seeding methods write default preference values through SharedPrefs, each only when its key is
 * missing. setNotification creates a notification channel and returns a blank notification built
 * on it.
 */
package dorbevio.alrmtouch.phapp;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class Share {

    /**
     * Computed once, when the class loads, from the external storage root.
     */
    public static String CLAP_TONE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dont Touch My Phone App";

    /**
     * A subfolder inside the CLAP_TONE_DIR_PATH folder, built from the same root.
     */
    public static String TONE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + File.separator + "Dont Touch My Phone App" + File.separator + "Dont Touch My Phone";
    /**
     * Static and mutable, so every component in the process sees and changes the same values.
     */
    public static boolean IsFromDontTouchAlarm, IsFromNotification;
    public static PowerManager.WakeLock wakeLock, wakeUnLock;

    /**
     * Fixed key strings; code that stores or reads a value must use the same string.
     */
    public final static String LAST_REPEAT ="last_repeat";
    public final static String LAST_REPEAT_SMS ="last_repeat_sms";
    public final static String SPEED_CONTROL ="speed_control";
    public final static String SPEAKER_VOL="speaker_volume";
    public final static String CALLER_ANNOUNCE ="caller_name_announce";
    public final static String SMS_ANNOUNCE ="sms_announce";
    public final static String SMS_CONTENT_ANNOUNCE ="sms_content_announce";
    public final static String TEXT_SMS_AFTER ="text_after_sms";
    public final static String TEXT_SMS_BEFORE ="text_sms_before";
    public final static String TEXT_CALLER_BEFORE ="text_caller_before";
    public final static String TEXT_CALLER_AFTER ="text_caller_after";
    public final static String IS_CONTROL_SPEED ="is_control_speed";
    public final static String PITCH_SOUND ="pitch_sound";

    /**
     * Takes the text after the last dot, lowercases it and asks MimeTypeMap for a type; for
     * "Song.MP3" that gives "mp3" and an audio/ type, so the result is true. A path with no dot is
     * looked up whole.
     */
    public static Boolean IsAudioFile(Context context,String path)
    {
        String[] parts=path.split("\\.");
        String extention=parts[parts.length-1];
        if(extention!=null)
        {
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extention.toLowerCase());
            if(type!=null && type.startsWith("audio/")  )
                return true;
            else
                return false;
        }
        else
            return false;
    }
    /**
     * Goes through a file Uri so MimeTypeMap parses it as a URL; "/x/Track.OGG" gives "ogg".
     */
    public static String getFileExtension(String path)
    {
        Uri uri=Uri.fromFile(new File(path));
        return MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
    }
    public static boolean isCameraAvailable(Context context) {
        // FEATURE_CAMERA_ANY matches a camera facing any direction, including an external one.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
    /**
     * Keeps everything before the first dot, so "a.b.mp3" gives "a" and ".mp3" gives an empty
     * string.
     */
    public static String removeExt(Context ctx,String filename) {
        if(filename.contains("."))
            return filename.split("\\.")[0];
        else
            return filename;
    }
    public static void showAlert(Activity act, String title, String msg)
    {
        AlertDialog.Builder builder= new AlertDialog.Builder(act, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        // A null listener means the OK button only dismisses the dialog.
        builder.setPositiveButton("OK", null);
        builder.show();
    }
    public static String selected_tab = "HOME";
    public static int position,screenHeight,screenWidth,Tone_Pos=0;
    public static String Tone_Pos_name="";
    public static void fetchHeyZapAd(){}
    public static void startHeyzapAds(Activity act) {}
    public static void loadHeyZapBanner(Activity act){}
    public static int AD_index;
    public static String ntv_inglink,ntv_img;


    /**
     * Each key is written only when absent, so repeated calls keep values the user has already
     * changed.
     */
    public static void setClapDefaultSharedPrefs(Context context) {
        if (!SharedPrefs.contain(context,SharedPrefs.CLAP_FREQUENCY)) {
            SharedPrefs.save(context, SharedPrefs.CLAP_FREQUENCY, 4);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.IS_CLAP_NOTIFY)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_CLAP_NOTIFY, false);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.IS_CLAP_FLASH)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_CLAP_FLASH, false);
        }
        // The two delays are seeded as a pair: if either is missing, both become 100, overwriting
        // the one that exists.
        if(!SharedPrefs.contain(context,SharedPrefs.CLAP_FLASH_ON_DELAY) || !SharedPrefs.contain(context,SharedPrefs.CLAP_FLASH_OFF_DELAY)) {
            SharedPrefs.save(context,SharedPrefs.CLAP_FLASH_ON_DELAY,100);
            SharedPrefs.save(context,SharedPrefs.CLAP_FLASH_OFF_DELAY,100);
        }
    }

    public static void setDefaultSharedPrefs(Context context) {
        if (!SharedPrefs.contain(context,SharedPrefs.IS_FLASH_ON)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_FLASH_ON, false);
        }
        // Same pair rule as the clap delays: either missing resets both to 100.
        if(!SharedPrefs.contain(context,SharedPrefs.DT_FLASH_ON_DELAY) || !SharedPrefs.contain(context,SharedPrefs.DT_FLASH_OFF_DELAY)) {
            SharedPrefs.save(context,SharedPrefs.DT_FLASH_ON_DELAY,100);
            SharedPrefs.save(context,SharedPrefs.DT_FLASH_OFF_DELAY,100);
        }
    }
    /**
     * Seeds service, mode, count, battery, delay and DND defaults, each only when missing, except
     * the grouped keys below.
     */
    public static void setFlashDefaultSharedPrefs(Context context) {
        if (!SharedPrefs.contain(context,SharedPrefs.IS_CALL_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_CALL_SERVICE_START, true);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.IS_MSG_SERVICE_START)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_MSG_SERVICE_START, false);
        }
        // If any of the three mode flags is missing, all three are written as true, replacing any
        // existing false.
        if (!SharedPrefs.contain(context,SharedPrefs.IS_IN_NORMAL_MODE) || !SharedPrefs.contain(context,SharedPrefs.IS_IN_VIBRATE_MODE) ||!SharedPrefs.contain(context,SharedPrefs.IS_IN_SILENT_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_NORMAL_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_VIBRATE_MODE, true);
            SharedPrefs.savePref(context, SharedPrefs.IS_IN_SILENT_MODE, true);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.IS_ONLY_WHEN_LOCKED)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_ONLY_WHEN_LOCKED, false);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.FLASH_COUNT)) {
            SharedPrefs.save(context, SharedPrefs.FLASH_COUNT, 3);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.BATTERY_PERCENT)) {
            SharedPrefs.save(context, SharedPrefs.BATTERY_PERCENT, 10);
        }
        // Either delay missing resets both to 100.
        if(!SharedPrefs.contain(context,SharedPrefs.FLASH_ON_DELAY) || !SharedPrefs.contain(context,SharedPrefs.FLASH_OFF_DELAY)) {
            SharedPrefs.save(context,SharedPrefs.FLASH_ON_DELAY,100);
            SharedPrefs.save(context,SharedPrefs.FLASH_OFF_DELAY,100);
        }
        if (!SharedPrefs.contain(context,SharedPrefs.IS_DND_MODE)) {
            SharedPrefs.savePref(context, SharedPrefs.IS_DND_MODE, false);
        }
    }
    // Builds an empty notification on a notification channel; returns null below Android O
    public static Notification setNotification(Context context)
    {
        // NotificationChannel exists only from Android O, so the version check guards its use.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("onCreate: ", "in notification" );
            String CHANNEL_ID = "service_channel";

            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Runs on every call; registering an ID that already exists does not add a second
            // channel.
            notificationManager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID,
                            "Channel title",
                            NotificationManager.IMPORTANCE_DEFAULT )
            );
            // Built on the channel above with an empty title and text.
            return new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
        }
        return null;
    }


}
