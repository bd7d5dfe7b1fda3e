/*
 * Sends debug and error messages to logcat under one shared tag; a null message is logged as the
 * text "null".
 */
package net.talrabex.common.debug;

import android.util.Log;

/**
 * 统一TAG的日志输出.
 */
public class LunaLog {

    private static final String TAG = "LunaLog";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
