/*
 * Forwards calls to android.util.Log; i always logs under the fixed tag "LogUtils", and v turns a
 * null msg into "null" through String.valueOf.
 */
package com.ixreno;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log.
 */
public class LogUtils {
    private static final String TAG = "LogUtils";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void v(String tag, Object msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
