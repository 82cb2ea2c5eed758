/*
 * Static helpers that store and read long and string values in one private SharedPreferences file
 * named "MY_PREF". The file is fetched on every call, so no state is held here. A value written
 * with a key is read back with the same key and the matching type.
 */
package com.melsara.a.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        // apply updates memory at once and writes to disk in the background, so a later get sees
        // the value, but a failed write is not reported.
        editor.apply();
    }

    public static long getLong(Context context, String key, long defValue) {
        SharedPreferences sp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return sp.getLong(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getString(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }
}
