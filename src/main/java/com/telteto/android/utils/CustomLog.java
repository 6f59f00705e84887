package com.telteto.android.utils;

import android.util.Log;

import com.telteto.android.BuildConfig;

/**
 * App-wide log wrapper: writes to logcat under one tag, and only in debug builds, so release builds
 * print none of the request/response dumps.
 */
public class CustomLog {

    public static final String TAG = "Telteto";

    public static boolean isLoggable() {
        // Fixed at build time: release builds skip every call here, though callers still build the
        // message string.
        return BuildConfig.DEBUG;
    }

    public static void d(String message) {
        if (isLoggable()) {
            // valueOf writes a null message as "null", since Log throws on a null message.
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void i(String message) {
        if (isLoggable()) {
            Log.i(TAG, String.valueOf(message));
        }
    }

    public static void w(String message) {
        if (isLoggable()) {
            Log.w(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        if (isLoggable()) {
            Log.e(TAG, String.valueOf(message));
        }
    }
}
