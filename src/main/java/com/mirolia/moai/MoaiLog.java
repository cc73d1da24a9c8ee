/*
 * Wraps android.util.Log so that info, debug and error messages all go out under one tag.
 * String.valueOf lets a null message log as "null" instead of failing.
 */
package com.mirolia.moai;

import android.util.Log;

//================================================================//
// MoaiLog
//================================================================//
public class MoaiLog {

	private static final String TAG = "MoaiLog";

	public static void i(String message) {
		Log.i(TAG, String.valueOf(message));
	}

	public static void d(String message) {
		Log.d(TAG, String.valueOf(message));
	}

	public static void e(String message) {
		Log.e(TAG, String.valueOf(message));
	}
}
