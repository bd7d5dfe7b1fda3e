package net.talrabex.android.juyouhui.utility;

import android.util.Log;

/**
 * The utility class that make logging as easy as possible.
 * 
 */
public final class LogUtils {

	/**
	 * Lowest level that is output. Each method logs only when LEVEL is at or below its own level,
	 * so 1 lets everything through.
	 */
	private static final int LEVEL = 1;

	private static final int LEVEL_VERBOSE = 1;

	private static final int LEVEL_DEBUG = 2;

	private static final int LEVEL_INFO = 3;

	private static final int LEVEL_WARN = 4;

	private static final int LEVEL_ERROR = 5;

	/**
	 * Above every real level; setting LEVEL to this silences every method here.
	 */
	private static final int LEVEL_NOTHING = 6;

	/**
	 * Outputs a VERBOSE log message.
	 * 
	 * @param tag
	 *            used to identify the source of a log message. It usually identifies the class or
	 *            activity where the log call occurs.
	 * @param message
	 *            the message you would like logged.
	 */
	public static void logVerbose(String tag, String message) {
		if (LEVEL <= LEVEL_VERBOSE) {
			Log.v(tag, message);
		}
	}

	/**
	 * Outputs a DEBUG log message.
	 * 
	 * @param tag
	 *            used to identify the source of a log message. It usually identifies the class or
	 *            activity where the log call occurs.
	 * @param message
	 *            the message you would like logged.
	 */
	public static void logDebug(String tag, String message) {
		// Skipped once LEVEL is raised to INFO or higher.
		if (LEVEL <= LEVEL_DEBUG) {
			Log.d(tag, message);
		}
	}

	/**
	 * Outputs a INFO log message.
	 * 
	 * @param tag
	 *            used to identify the source of a log message. It usually identifies the class or
	 *            activity where the log call occurs.
	 * @param message
	 *            the message you would like logged.
	 */
	public static void logInfo(String tag, String message) {
		if (LEVEL <= LEVEL_INFO) {
			Log.i(tag, message);
		}
	}

	/**
	 * Outputs a WARN log message.
	 * 
	 * @param tag
	 *            used to identify the source of a log message. It usually identifies the class or
	 *            activity where the log call occurs.
	 * @param message
	 *            the message you would like logged.
	 */
	public static void logWarn(String tag, String message) {
		if (LEVEL <= LEVEL_WARN) {
			Log.w(tag, message);
		}
	}

	/**
	 * Outputs an ERROR log message.
	 * 
	 * @param tag
	 *            used to identify the source of a log message. It usually identifies the class or
	 *            activity where the log call occurs.
	 * @param message
	 *            the message you would like logged.
	 */
	public static void logError(String tag, String message) {
		if (LEVEL <= LEVEL_ERROR) {
			Log.e(tag, message);
		}
	}
}
