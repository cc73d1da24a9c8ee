/*
 * Registers Crashlytics with Fabric for the given activity when it is created, so crash reporting
 * starts with the app; the start, pause, resume and stop hooks take no action.
 */
package com.mirolia.moai;

import android.app.Activity;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

//----------------------------------------------------------------//
public class MoaiCrashlytics {

	public static void onCreate(final Activity activity) {
		MoaiLog.i("MoaiCrashlytics onCreate: Initializing Crashlytics");

		Fabric.with(activity, new Crashlytics());
	}

	public static void onStart() {

	}

	public static void onPause() {

	}

	public static void onResume() {

	}

	public static void onStop() {

	}
}
