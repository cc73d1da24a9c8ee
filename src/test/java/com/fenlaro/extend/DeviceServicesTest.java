/*
 * Tests the device calls RCNativeFactory offers the engine: vibration, network type, storage
 * state, app store, installed packages, requested orientation and exit. Robolectric shadows set
 * each system service's state first. It also checks that a turned screen reaches the engine as an
 * orientation event, and how RCWindowOrientation.fromDegrees sorts angles into the four
 * orientations.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Surface;

import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class DeviceServicesTest extends AppHarness {

	/**
	 * Sets the active network on the shadowed ConnectivityManager; a negative type leaves no
	 * active network at all.
	 */
	private void network(int type) {
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(type < 0 ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	@Test
	public void theEngineReachesTheDeviceServices() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		shadowOf(vibrator).setHasVibrator(true);
		RCNativeFactory.callVibrate(150);
		// The shadow vibrator records the duration it was given, so the 150 ms must come through
		// unchanged.
		assertEquals(150, shadowOf(vibrator).getMilliseconds());

		network(ConnectivityManager.TYPE_WIFI);
		// Results are ConnectionType ordinals, so Wi-Fi is 1, while 0 is none and 2 is WWAN.
		assertEquals(1, RCNativeFactory.getNetworkConnectionType());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(RCNativeFactory.checkSDCard());
		assertEquals("google", RCNativeFactory.getTargetAppStore());
		assertTrue(RCNativeFactory.isPackageInstalled(activity.getPackageName()));
		assertFalse(RCNativeFactory.isPackageInstalled("com.example.absent"));

		// Request 3 is expected to give reverse landscape, with the absolute view layout rotated
		// by 180 degrees.
		RCNativeFactory.requestScreenOrientation(3);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals(180f, RCViewManager.instance().getAbsoluteViewLayout().getRotation(), 0);

		RCNativeFactory.requestExit(0);
		// Exit is checked only after a frame: the activity is finishing and the engine has been
		// paused.
		frames(1);
		assertTrue(activity.isFinishing());
		assertEngine("AKUPause(true)");
	}

	@Test
	public void mobileDataIsWwanAndOtherNetworksOrNoneAreNone() {
		network(ConnectivityManager.TYPE_MOBILE);
		assertEquals(2, RCNativeFactory.getNetworkConnectionType());
		network(ConnectivityManager.TYPE_ETHERNET);
		// Ethernet is neither Wi-Fi nor mobile, so it comes back as 0, the same as having no
		// network.
		assertEquals(0, RCNativeFactory.getNetworkConnectionType());
		network(-1);
		assertEquals(0, RCNativeFactory.getNetworkConnectionType());

		// A read-only card does not count as mounted, so checkSDCard answers false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		assertFalse(RCNativeFactory.checkSDCard());
	}

	@Test
	public void aTurnOfTheScreenIsToldToTheEngineWithTheOrientationIds() {
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		// A 90-degree rotation on an 800 by 480 display should reach the engine as PORTRAIT
		// turning into LANDSCAPE_LEFT, with the old id first.
		display.setRotation(Surface.ROTATION_90);
		display.setWidth(800);
		display.setHeight(480);
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		assertEngine("RCNotifyOrientationEvent(" + RCWindowOrientation.PORTRAIT.getIntId() + ", "
				+ RCWindowOrientation.LANDSCAPE_LEFT.getIntId() + ")");
	}

	@Test
	public void degreesFallIntoQuarterTurnsCentredOnTheFourOrientations() {
		// The expected edges: 0 to 45 and 316 to 360 are portrait, 46 to 135 landscape left, 136
		// to 225 upside down, and 226 to 315 landscape right. Each pair of inputs sits on one side
		// of an edge, so 45 stays portrait while 46 turns landscape left.
		int[] degrees = { 0, 45, 46, 135, 136, 225, 226, 315, 316, 360 };
		RCWindowOrientation[] expected = { RCWindowOrientation.PORTRAIT, RCWindowOrientation.PORTRAIT,
				RCWindowOrientation.LANDSCAPE_LEFT, RCWindowOrientation.LANDSCAPE_LEFT, RCWindowOrientation.PORTRAIT_UPSIDE_DOWN,
				RCWindowOrientation.PORTRAIT_UPSIDE_DOWN, RCWindowOrientation.LANDSCAPE_RIGHT, RCWindowOrientation.LANDSCAPE_RIGHT,
				RCWindowOrientation.PORTRAIT, RCWindowOrientation.PORTRAIT };
		for (int i = 0; i < degrees.length; i++) {
			assertSame(degrees[i] + " degrees", expected[i], RCWindowOrientation.fromDegrees(activity, degrees[i]));
		}

		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		// Once the display is wider than it is tall, 0 degrees counts as landscape left instead of
		// portrait, so the result depends on the display's shape.
		display.setWidth(800);
		display.setHeight(480);
		assertSame(RCWindowOrientation.LANDSCAPE_LEFT, RCWindowOrientation.fromDegrees(activity, 0));
	}
}
