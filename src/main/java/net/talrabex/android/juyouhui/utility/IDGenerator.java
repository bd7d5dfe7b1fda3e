/*
 * Returns a random int from a new Random on each call, with negative draws replaced by their
 * absolute value.
 */
package net.talrabex.android.juyouhui.utility;

import java.util.Random;

/**
 * A tool for generating different IDs.
 * 
 */
public class IDGenerator {

	private static final String TAG = IDGenerator.class.getSimpleName();

	private static final boolean DEBUG = false;

	public static int generate() {
		int result = new Random().nextInt();
		return (result < 0) ? Math.abs(result) : result;
	}
}
