// Stand-in for the base library's preference helper: one SharedPreferences file, no extras.
package com.xinmei.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefUtils {
    private static final String FILE_NAME = "prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, boolean defValue, String key) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, boolean value, String key) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String defValue, String key) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String value, String key) {
        prefs(context).edit().putString(key, value).apply();
    }
}
