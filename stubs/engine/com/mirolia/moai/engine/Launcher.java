/*
 * The host's part of the start, for the Robolectric stand-in: builds MoaiActivity, lets its main
 * looper run frames for a few seconds (system property moai.seconds, default 3), then pauses,
 * stops and destroys it. All logging goes to stdout. Not matched by surefire's default includes:
 * run it with mvn test -Dtest=Launcher.
 */
package com.mirolia.moai.engine;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import com.mirolia.moai.MoaiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void launch() {
		ShadowLog.stream = System.out;
		prepareDevice();
		ActivityController<MoaiActivity> controller = Robolectric.buildActivity(MoaiActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.getLong("moai.seconds", 3)));
		controller.pause().stop().destroy();
		System.out.println("Launcher: MoaiActivity destroyed, exiting");
	}

	/**
	 * What a device gives the app before it starts and Robolectric does not: an ANDROID_ID (the
	 * ad code hashes it) and the install-time permissions that the manifest asks for.
	 */
	public static void prepareDevice() {
		Application application = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
		shadowOf(application).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN,
				Manifest.permission.VIBRATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
	}
}
