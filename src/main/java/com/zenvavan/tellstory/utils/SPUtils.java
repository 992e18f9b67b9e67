/*
 * Static get and put wrappers over one private SharedPreferences file, reached through the Context
 * that init stores. Each getter returns the caller's default when the key is absent. Each put
 * commits with apply.
 */
package com.zenvavan.tellstory.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类
 * MyApplication 在启动时调用 init 传入 Context
 */
public class SPUtils {
    private static final String FILE_NAME = "tellstory";
    private static Context context;

    public static void init(Context ctx) {
        // Only the application context is kept, so the static field does not hold on to an
        // Activity passed in.
        context = ctx.getApplicationContext();
    }

    private static SharedPreferences getSp() {
        // The file is looked up on every call, so init must run before any get or put, or context
        // is still null.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void putInt(String key, int value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        getSp().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }
}
