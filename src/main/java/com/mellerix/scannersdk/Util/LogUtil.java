/*
 * Thin wrappers over android.util.Log. d, e and i write under the tag the caller passes, whatever
 * the log level, while enableLog checks only the SDK's fixed tag; a caller that wants its debug
 * dumps switched on and off must test enableLog itself.
 */
package com.mellerix.scannersdk.Util;

import android.util.Log;

/**
 * Log output of the SDK through android.util.Log. A null message is written as "null".
 */
public class LogUtil {

    /**
     * Tag whose log level turns the debug dumps on (adb shell setprop log.tag.ScannerSDK DEBUG).
     */
    private static final String TAG = "ScannerSDK";

    /**
     * @return true when debug output is enabled
     */
    public static boolean enableLog() {
        return Log.isLoggable(TAG, Log.DEBUG);
    }

    public static void d(String tag, String message) {
        // String.valueOf hands Log the text "null" in place of a null message, so Log is never
        // given null.
        Log.d(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
