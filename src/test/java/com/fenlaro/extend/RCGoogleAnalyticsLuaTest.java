/*
 * Runs analytics calls from Lua and checks the hits the analytics library logs when it asks to
 * deliver them. Debug logging for the library's tag is switched on before each test, so that those
 * lines reach the test log. The helper polls that log until a hit carries every expected
 * parameter. Each test checks the Lua options against the parameter names in the hit.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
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

	/**
	 * Waits until Google Analytics is asked to deliver a hit with all of the parameters, and
	 * answers every hit asked for by then.
	 */
	private static String hits(String... parameters) throws InterruptedException {
		// This waits at most 500 rounds of 20 ms, about ten seconds, and each round idles the main
		// looper first so queued work can run.
		for (int wait = 0; wait < 500; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			StringBuilder hits = new StringBuilder();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
				if (item.msg.startsWith("Hit delivery requested")) {
					// Turning ": " into ", " and adding a trailing comma puts ", " before and ","
					// after every parameter, so "ev=2" cannot match "ev=20".
					String hit = item.msg.replace(": ", ", ") + ",";
					hits.append(hit).append('\n');
					if (Arrays.stream(parameters).allMatch(parameter -> hit.contains(", " + parameter + ","))) {
						// This returns every hit seen up to and including the match, which lets a
						// caller check that an earlier hit is absent.
						return hits.toString();
					}
				}
			}
			Thread.sleep(20);
		}
		fail("no hit with " + Arrays.toString(parameters));
		return null;
	}

	@Test
	public void anEventFromLuaIsSentWithTheTrackersOptions() throws Exception {
		lua("RCGoogleAnalytics.init('UA-1-1', {appOptOut = false, appName = 'game', appVersion = '2'})"
				+ " RCGoogleAnalytics.send({category = 'menu', action = 'tap', label = 'start', value = 2.9})");
		// The value 2.9 is expected to arrive as "ev=2".
		hits("t=event", "tid=UA-1-1", "an=game", "av=2", "ec=menu", "ea=tap", "el=start", "ev=2");
	}

	@Test
	public void eachHitTypeBuildsItsOwnParametersWithCustomDimensionsAndMetrics() throws Exception {
		lua("RCGoogleAnalytics.init({trackerId = 'UA-2-2', appOptOut = false})");
		lua("RCGoogleAnalytics.send('screenView', {screenName = 'menu', customs = {dimension = {['1'] = 'left'}, metric = {['2'] = 5}}})");
		// The numeric keys of the customs table become the indices of cd1 and cm2, and the metric
		// is written as "5.0".
		hits("t=screenview", "tid=UA-2-2", "cd=menu", "cd1=left", "cm2=5.0");
		lua("RCGoogleAnalytics.send('appView', {screenName = 'about', action = 'ignored'})");
		// An appView hit is expected as a screen view, and the action option does not turn it into
		// an event.
		hits("t=screenview", "cd=about");
		lua("RCGoogleAnalytics.send('transaction', {transactionId = 'T1', affiliation = 'store', currencyCode = 'EUR'})");
		hits("t=transaction", "ti=T1", "ta=store", "cu=EUR");
		lua("RCGoogleAnalytics.send('event', {category = 'c', action = 'a', newSession = true, screenResolution = {width = 320, height = 480}})");
		// newSession is expected as "sc=start", and the width and height are joined as "320x480".
		hits("t=event", "ec=c", "sc=start", "sr=320x480");
	}

	@Test
	public void anAppThatOptedOutSendsNothing() throws Exception {
		lua("RCGoogleAnalytics.init('UA-3-3', {appOptOut = true}) RCGoogleAnalytics.send({category = 'hidden', action = 'a'})");
		lua("RCGoogleAnalytics.init('UA-3-3', {appOptOut = false}) RCGoogleAnalytics.send({category = 'shown', action = 'a'})");
		// Opting out is set at init: the hit sent before the second init never appears among the
		// hits collected up to the "shown" one.
		assertFalse(hits("ec=shown").contains("ec=hidden"));
	}
}
