/*
 * Keeps the first-run install time in SharedPreferences and formats the current local time, to the
 * millisecond, as the text stored for it.
 */
package com.renvanex.ymnsdk.analytics.utils;

import android.text.TextUtils;

import com.renvanex.ymnsdk.utilslib.cache.SharedPreferencesUtils;
import com.renvanex.ymnsdk.utilslib.exception.YmnException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static final String KEY_INSTALL_TIME = "ymn_analytics_install_time";

    /**
     * Stores the install time on the first run only.
     */
    public static void createInstallTime() {
        // An empty result covers both a missing key and uninitialised preferences; in the latter
        // case put throws, the trace is printed and nothing is stored.
        if (TextUtils.isEmpty(SharedPreferencesUtils.getString(KEY_INSTALL_TIME))) {
            try {
                SharedPreferencesUtils.put(KEY_INSTALL_TIME, getTime());
            } catch (YmnException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getTime() {
        // Locale.US keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
