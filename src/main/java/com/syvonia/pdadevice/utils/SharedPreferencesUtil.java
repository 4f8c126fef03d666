/*
 * Thin static wrappers over one private preferences file, pda_config, so every key saved from any
 * Context lands in the same store.
 */
package com.syvonia.pdadevice.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存取（同一个配置文件）
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "pda_config";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringData(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a get that follows
        // already sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    public static String getStringData(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveBooleanData(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanData(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void removeStringData(Context context, String key) {
        // Removes the key whatever type was stored under it.
        sp(context).edit().remove(key).apply();
    }
}
