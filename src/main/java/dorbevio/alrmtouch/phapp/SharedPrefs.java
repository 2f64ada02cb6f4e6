/*
 * Keeps app settings in one private SharedPreferences file, read and written through static typed
 * methods keyed by the string constants declared here. Every call gets the file again from the
 * given Context through getPrefs. Every write opens a new editor and calls commit, which writes on
 * the calling thread before returning. Getters called without a default return false, 0 or "" for
 * missing keys. clearPrefs wipes everything except the device id.
 */
package dorbevio.alrmtouch.phapp;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {
    public static final String AccessToken = "AccessToken";
    public static final String ProfileId = "ProfileId";
    public static final String DEVICE_ID = "device_id";
    public static final String URL_INDEX = "URL_INDEX";
    public static final String AD_INDEX = "ad_index";
    public static final String SPLASH_AD_DATA = "Ad_data";
    /**
     * Unlike the final keys above, this and most keys below are mutable statics, so reassigning
     * one changes which entry every caller reads and writes.
     */
    public static String BATTERY_PERCENT = "battery_percent";

    public static String IS_DND_MODE = "is_dnd_mode"; // enable/disable
    public static String IS_ON_DEACTIVATE = "is_on_deactive";
    public static String IS_SCREEN_OFF = "is_screen_off";
    public static final String FULL_AD_IMAGE = "full_ad_image";
    public static String IS_ONLY_WHEN_LOCKED =
            "is_only_when_locked"; // onlyWhenLocked
    public static String IS_IN_SILENT_MODE = "is_in_silent_mode"; // mute
    public static String IS_IN_NORMAL_MODE = "is_in_normal_mode";
    public static String IS_IN_VIBRATE_MODE = "is_in_vibrate_mode"; // vibrate
    public static String TIME_FROM = "time_from";
    public static String DATE_FROM = "date_from";
    public static String TIME_TO = "time_to";
    public static String DATE_TO = "date_to";
    public static String CLAP_FREQUENCY = "clap_frequency";
    public static String SELECTED_TONE = "selected_tone";
    public static String SELECTED_TONE_NAME = "selected_tone_name";
    public static String DT_FLASH_OFF_DELAY = "dt_flash_off_delay";
    public static String DT_FLASH_ON_DELAY = "dt_flash_on_delay";

    public static String PIN = "pin";
    public static String CLAP_FLASH_OFF_DELAY = "clap_flash_off_delay";
    public static String CLAP_FLASH_ON_DELAY = "clap_flash_on_delay";
    public static String IS_MSG_SERVICE_START = "is_msg_service_start";
    public static String IS_CALL_SERVICE_START = "is_call_service_start";
    public static String IS_CLAP_SERVICE_START = "is_clap_service_start";
    public static String CLAP_SELECTED_TONE_NAME = "clap_selected_tone_name";
    public static String CLAP_SELECTED_TONE = "clap_selected_tone";
    public static String FLASH_ON_DELAY = "flash_on_delay";
    public static String FLASH_OFF_DELAY = "flash_off_delay";
    public static String FLASH_COUNT = "flash_count";
    public static String All_APPS = "all_apps";
    public static String IS_ALARM_ACTIVE = "is_alarm_active";
    public static String IS_CLAP_NOTIFY = "is_clap_notify";
    public static String IS_CLAP_FLASH = "is_clap_flash";

    public static String IS_FLASH_ON = "is_flash_on";

    /**
     * All stored values live under this file name, so renaming it leaves earlier values
     * unreachable.
     */
    private static String SHARED_PREFS_FILE_NAME = "clap_to_find_phone_shared_prefs";
    public static final String COUNT = "more_app_count";

    public static void clearPrefs(Context context) {
        // The device id is read before clearing because clear() erases it too. If none was stored,
        // getString returns "", so after clearPrefs DEVICE_ID exists and holds an empty string.
        String deviceId = getString(context, DEVICE_ID);
        // commit finishes the clear before the following save rewrites the id, so the id survives.
        getPrefs(context).edit().clear().commit();
        save(context, DEVICE_ID, deviceId);
    }

    public static boolean contain(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    /**
     * A missing key and a stored false both return false here; use contain to tell them apart.
     */
    public static boolean getBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key) {
        return getPrefs(context).getFloat(key, 0);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return getPrefs(context).getFloat(key, defValue);
    }

    /**
     * A key must be read with the same type it was saved with, because SharedPreferences throws
     * ClassCastException on a type mismatch, for example getInt on a key saved by save(..., long).
     */
    public static int getInt(Context context, String key) {
        return getPrefs(context).getInt(key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key) {
        return getPrefs(context).getLong(key, 0);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // The default is "" rather than null, so callers such as ToneListAdapter can call equals
        // on the result directly when the key is absent.
        return getPrefs(context).getString(key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    public static void removeKey(Context context, String key) {
        getPrefs(context).edit().remove(key).commit();
    }

    public static void save(Context context, String key, float val) {
        getPrefs(context).edit().putFloat(key, val).commit();
    }

    public static void save(Context context, String key, int val) {
        getPrefs(context).edit().putInt(key, val).commit();
    }

    public static void save(Context context, String key, long val) {
        getPrefs(context).edit().putLong(key, val).commit();
    }

    public static void save(Context context, String key, String val) {
        getPrefs(context).edit().putString(key, val).commit();
    }

    /**
     * Booleans are written through savePref rather than a save overload, so callers must use this
     * name for flag keys.
     */
    public static void savePref(Context context, String key, boolean val) {
        getPrefs(context).edit().putBoolean(key, val).commit();
    }

}
