/*
 * Writes info, warning and error messages to the Android log under one shared tag.
 */
package net.talrabex.platform.ui;

import android.util.Log;

public class LogUtils {
    private static final String TAG = "Alian";

    public static void logInfo(String info){
        Log.i(TAG, info);
    }

    public static void logWarn(String info){
        Log.w(TAG, info);
    }

    public static void logError(String info){
        Log.e(TAG, info);
    }
}
