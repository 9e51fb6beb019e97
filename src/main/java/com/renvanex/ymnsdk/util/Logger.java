/*
 * Sends info and error messages to Android's Log under the single tag YmnSdk.
 */
package com.renvanex.ymnsdk.util;

import android.util.Log;

/**
 * SDK日志，统一TAG
 */
public class Logger {

    private static final String TAG = "YmnSdk";

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
