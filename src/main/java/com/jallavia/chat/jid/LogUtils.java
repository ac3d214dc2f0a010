/*
 * Thin wrappers over android.util.Log, one per level, plus a switch that callers test before
 * building messages; the switch always returns true, so every guarded message is logged.
 */
package com.jallavia.chat.jid;

import android.util.Log;

public class LogUtils {
    public static boolean isLogEnabled() {
        return true;
    }

    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logVerbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void logWarning(String tag, String msg) {
        Log.w(tag, msg);
    }
}
