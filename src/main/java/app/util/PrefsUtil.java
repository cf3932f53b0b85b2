/*
 * Typed static get and put helpers over one private SharedPreferences file named "config". Each
 * call looks the file up again from the given Context, and writes go through apply(), so the new
 * value is visible to reads at once while the disk write happens in the background with no failure
 * reported.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static void putFloat(Context context, String key, float value) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Reading a key that was stored under another type throws ClassCastException, for example
     * getFloat on a key written by putInt.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return getPrefs(context).getFloat(key, defaultValue);
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    /**
     * Overloads without a default fall back to 0, 0L, false or the empty string, so an absent key
     * can't be told apart from a stored zero, false or empty value.
     */
    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static long getLong(Context context, String key) {
        return getLong(context, key, 0L);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPrefs(context).getLong(key, defaultValue);
    }

    /**
     * A null default comes back as null when the key is absent.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putLong(Context context, String key, long value) {
        getPrefs(context).edit().putLong(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
