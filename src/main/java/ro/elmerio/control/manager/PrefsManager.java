/*
 * Static helpers over the app's default SharedPreferences: string sets stored under a
 * caller-chosen key, single booleans, ints and JSON strings, plus Gson parsing of JSON into
 * Integer-keyed maps. Each set helper reads a copy of the stored set, changes it and writes it
 * back, so two updates to one key must not race. The two device identifier getters read from the
 * system once and cache what they get. The licence-code methods only read those cached values and
 * choose between them by API level, so one getter must have run first for them to return anything
 * but an empty string.
 */
package ro.elmerio.control.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PrefsManager {

    /**
     * Cache key for the identifier from TelephonyManager; the licence-code methods read it below
     * Android Q.
     */
    private static final String KEY_DEVICE_IMEI = "key_device_imei";

    public static final String KEY_PRINT_PAGES_NUMBER = "key_print_pages_number";
    public static final String KEY_INCREMENTAL_TEXT = "key_incremental_text";
    public static final String KEY_PERSISTENT_TEXT = "key_persistent_text";

    public static final String KEY_PERSISTENT_LIST_INDEX = "key_persistent_list_index";
    public static final String KEY_IS_NEW_OCR_SETTINGS = "key_is_new_ocr_settings";
    public static final String KEY_IMAGES_TO_UPLOAD = "key_images_to_upload";
    /**
     * Cache key for Settings.Secure.ANDROID_ID; the licence-code methods read it on Android Q and
     * later.
     */
    private static final String KEY_ANDROID_ID = "key_android_id";

    /**
     * APPEND / REMOVE DATA FROM DATASTRINGS
     */

    public static void appendStringToDataStrings(Context context, String datastring, String dataType) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // The set returned by getStringSet must not be modified in place, so it is copied into a
        // new HashSet first; adding a string already present leaves the set unchanged.
        Set<String> dataStrings = new HashSet<>(preferences.getStringSet(dataType, new HashSet<String>()));

        // Adaug la lista un nou element
        dataStrings.add(datastring);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(dataType, dataStrings);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public static void removeStringFromDataStrings(Context context, String datastring, String dataType) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Copied for the same reason as in the append helper; removing a string that is absent
        // writes back an unchanged set.
        Set<String> dataStrings = new HashSet<>(preferences.getStringSet(dataType, new HashSet<String>()));

        // Sterg json-ul din lista
        dataStrings.remove(datastring);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(dataType, dataStrings);
        editor.apply();

    }

    public static List<String> getStringFromDataStrings(Context context, String dataType) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Converteste din SHARED la SET la LIST
        Set<String> dataStrings = new HashSet<>(preferences.getStringSet(dataType, new HashSet<String>()));
        // List order follows HashSet iteration, not insertion order; a missing key yields an empty
        // list, never null.
        List<String> listStrings = new ArrayList<>(dataStrings);

        return listStrings;
    }

    /**
     * SAVE / GET BOOLEANS
     */


    public static void saveBooleanToPrefs(Context context, String key, boolean value) {

        // Requires a non-null context; the value is written with apply.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putBoolean(key, value);
        prefsEditor.apply();

    }

    public static boolean getBooleanValueFromPrefs(Context context, String key, boolean defaultValue) {

        // A null context yields the caller's default instead of throwing.
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getBoolean(key, defaultValue);
        } else {
            return defaultValue;
        }

    }

    public static void saveJsonToPrefs(Context context, String key, String json) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor prefsEditor = preferences.edit();
        prefsEditor.putString(key, json);
        prefsEditor.apply();

    }

    public static String getJsonFromPrefs(Context context, String key) {

        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key and a null context both give an empty string, which the Gson
            // converters below turn into null.
            return preferences.getString(key, "");
        } else {
            return "";
        }

    }

    public static HashMap<Integer, Integer> convertJSONtoHash(String json) {

        // Create hashmap
        Type type = new TypeToken<HashMap<Integer, Integer>>(){}.getType();

        // The anonymous TypeToken subclass keeps the generic map type that erasure would otherwise
        // drop; Gson turns the JSON object's string keys into Integer, so {"3":5} becomes 3 mapped
        // to 5, and empty input returns null.
        return new Gson().fromJson(json, type);

    }

    public static HashMap<Integer, String> convertJSONtoHashString(String json) {
        // Create hashmap
        Type type = new TypeToken<HashMap<Integer, String>>() {}.getType();

        // Same parsing with String values: {"2":"a"} becomes 2 mapped to "a", and empty input
        // returns null.
        return new Gson().fromJson(json, type);
    }

    public static void saveIntValueToPrefs(Context context, String key, int value) {

        // With a null context the write is skipped without any error.
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor prefsEditor = preferences.edit();
            prefsEditor.putInt(key, value);
            prefsEditor.apply();
        }

    }

    public static int getIntValueFromPrefs(Context context, String key, int defaultValue) {

        // A missing key and a null context both return defaultValue.
        if (context != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            return preferences.getInt(key, defaultValue);
        } else {
            return defaultValue;
        }

    }

    public static String getAndroidId(Context context) {
        if (context != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String androidId = prefs.getString(KEY_ANDROID_ID, "");
            // An empty cached value means the id has not been stored yet, so it is read from
            // Settings.Secure and saved.
            if (androidId.equals("")) {
                androidId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString(KEY_ANDROID_ID, androidId);
                // commit writes synchronously, so the cached id is on disk before it is returned.
                edit.commit();

            }
            return androidId;
        }

        // A null context gives an empty string, and nothing is cached.
        return "";
    }

    public static String getDeviceIMEI(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Null, not an empty string, marks an identifier that was never stored.
        String deviceUniqueIdentifier = prefs.getString(KEY_DEVICE_IMEI, null);

        if (null == deviceUniqueIdentifier) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If READ_PHONE_STATE is not granted, nothing is read or cached and the method returns
            // null; a later call made after the grant tries again.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    deviceUniqueIdentifier = tm.getDeviceId();
                    SharedPreferences.Editor edit = prefs.edit();
                    edit.putString(KEY_DEVICE_IMEI, deviceUniqueIdentifier);
                    edit.commit();
            }
        }

        return deviceUniqueIdentifier;
    }

    public static String getLicenceCode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getLicenceCode(prefs);
    }

    public static String getLicenceCodeAndKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Below Android Q (API 29) the cached TelephonyManager identifier is labelled "IMEI: ",
        // otherwise the cached Android id is labelled "Android ID: "; a value that was never
        // cached leaves only the label.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return "IMEI: " + prefs.getString(KEY_DEVICE_IMEI, "");
        } else {
            return "Android ID: " + prefs.getString(KEY_ANDROID_ID, "");
        }
    }

    /**
     * Makes the same API-level choice without a label and returns an empty string when nothing is
     * cached; the Context overload passes the default preferences.
     */
    public static String getLicenceCode(SharedPreferences prefs) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return prefs.getString(KEY_DEVICE_IMEI, "");
        } else {
            return prefs.getString(KEY_ANDROID_ID, "");
        }
    }

}
