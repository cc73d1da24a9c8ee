package com.fenlaro.extend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.mirolia.moai.AppHarness;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class RCGoogleAnalyticsLuaTest extends AppHarness {

	@Before
	public void showAnalyticsHits() {
		ShadowLog.setLoggable("GAv4", Log.DEBUG);
	}

	/** Waits for Google Analytics to be asked to deliver a hit with all of the parameters. */
	private static boolean hit(String... parameters) throws InterruptedException {
		for (int wait = 0; wait < 250; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				String hit = item.msg.startsWith("Hit delivery requested") ? item.msg.replace(": ", ", ") + "," : "";
				if (Arrays.stream(parameters).allMatch(parameter -> hit.contains(", " + parameter + ","))) {
					return true;
				}
			}
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void anEventFromLuaIsSentWithTheTrackersOptions() throws Exception {
		lua("RCGoogleAnalytics.init('UA-1-1', {appOptOut = false, appName = 'game', appVersion = '2'})"
				+ " RCGoogleAnalytics.send({category = 'menu', action = 'tap', label = 'start', value = 2.9})");
		assertTrue(hit("t=event", "tid=UA-1-1", "an=game", "av=2", "ec=menu", "ea=tap", "el=start", "ev=2"));
	}

	@Test
	public void eachHitTypeBuildsItsOwnParametersWithCustomDimensionsAndMetrics() throws Exception {
		lua("RCGoogleAnalytics.init({trackerId = 'UA-2-2', appOptOut = false})");
		lua("RCGoogleAnalytics.send('screenView', {screenName = 'menu', customs = {dimension = {['1'] = 'left'}, metric = {['2'] = 5}}})");
		assertTrue(hit("t=screenview", "tid=UA-2-2", "cd=menu", "cd1=left", "cm2=5.0"));
		lua("RCGoogleAnalytics.send('appView', {screenName = 'about', action = 'ignored'})");
		assertTrue(hit("t=screenview", "cd=about"));
		lua("RCGoogleAnalytics.send('transaction', {transactionId = 'T1', affiliation = 'store', currencyCode = 'EUR'})");
		assertTrue(hit("t=transaction", "ti=T1", "ta=store", "cu=EUR"));
	}

	@Test
	public void anAppThatOptedOutSendsNothing() throws Exception {
		lua("RCGoogleAnalytics.init('UA-3-3', {appOptOut = true}) RCGoogleAnalytics.send('event', {category = 'c', action = 'a'})");
		assertFalse(hit("tid=UA-3-3"));
		lua("RCGoogleAnalytics.init('UA-3-3', {appOptOut = false})");
	}
}
