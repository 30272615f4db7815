package com.dorrilio.m.android.util;

import android.util.Log;

public class LogUtil {

    /**
     * Private and never reassigned in this class, so every method below always logs.
     */
    private static boolean isDebugMode = true;
    private static String TAG = "dorrilio";

    /**
     * The debug message.
     */
    public static void d(String msg) {
        if (isDebugMode) Log.d(TAG, msg);
    }

    /**
     * The info message.
     */
    public static void i(String msg) {
        if (isDebugMode) Log.i(TAG, msg);
    }

    /**
     * The error message.
     */
    public static void e(String msg) {
        if (isDebugMode) Log.e(TAG, msg);
    }

    /**
     * The debug message with exception message.
     */
    public static void d(Exception ex, String msg) {
        // A null exception message prints as "null" in the brackets; a null ex throws
        // NullPointerException.
        if (isDebugMode) Log.d(TAG, msg + " [" + ex.getMessage() + "]");
    }

    /**
     * The info message with exception message.
     */
    public static void i(Exception ex, String msg) {
        if (isDebugMode) Log.i(TAG, msg + " [" + ex.getMessage() + "]");
    }

    /**
     * The error message with exception message.
     */
    public static void e(Exception ex, String msg) {
        if (isDebugMode) Log.e(TAG, msg + " [" + ex.getMessage() + "]");
    }

    /**
     * The banner message.
     */
    public static void b(String msg) {
        // Three separate Log.d calls, so other threads' lines can land between rules and message.
        if (isDebugMode) {
            Log.d(TAG, "==============================================");
            Log.d(TAG, msg);
            Log.d(TAG, "==============================================");
        }
    }

}
