/*
 * Wraps one private SharedPreferences file named ymn_sdk in static methods, and init must run
 * first. Until then put throws YmnException, while the getters return false or an empty string
 * instead of failing.
 */
package com.renvanex.ymnsdk.utilslib.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvanex.ymnsdk.utilslib.exception.YmnException;

/**
 * SDK的本地缓存，使用前要先调用init
 */
public class SharedPreferencesUtils {

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("ymn_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Boolean, Integer, Long or Float.
     */
    public static void put(String key, Object value) throws YmnException {
        // Throws instead of silently dropping the value, so callers learn the write was lost.
        if (preferences == null) {
            throw new YmnException("SharedPreferencesUtils is not initialised");
        }
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // A null value matches none of the instanceof tests and also ends here.
            throw new YmnException("Unsupported type for " + key);
        }
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getString right afterwards already sees the value.
        editor.apply();
    }

    public static boolean getBoolean(String key) {
        return preferences != null && preferences.getBoolean(key, false);
    }

    public static String getString(String key) {
        // A missing key and a stored empty string both give "".
        return preferences == null ? "" : preferences.getString(key, "");
    }
}
