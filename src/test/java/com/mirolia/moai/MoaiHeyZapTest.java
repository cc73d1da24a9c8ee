/*
 * Runs MoaiHeyZap against the Heyzap stubs, where each fetch makes one ad available for its tag,
 * and checks availability and the engine's event codes.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlaro.heyzappublisherid.manager.HeyzapSystemManager;
import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import org.junit.Test;

public class MoaiHeyZapTest extends AppHarness {

	@Test
	public void theEngineLoadsAndShowsAnAdAndHearsEachOutcome() {
		assertFalse(MoaiHeyZap.isAvailable(""));
		MoaiHeyZap.init("");
		assertTrue(HeyzapAds.hasStarted());
		MoaiHeyZap.loadAds("");
		frames(3);
		assertEngine("AKUNotifyHeyzapEvent(1, default)");
		// A null or empty location is expected to mean the "default" tag.
		assertTrue(MoaiHeyZap.isAvailable(null));

		// The first show uses up the one fetched ad and the second finds none, so their codes
		// arrive as 3 then 2.
		MoaiHeyZap.showAds("");
		MoaiHeyZap.showAds("");
		frames(4);
		assertEquals("AKUNotifyHeyzapEvent(3, default)", engine().get(engine().size() - 2));
		assertEquals("AKUNotifyHeyzapEvent(2, default)", engine().get(engine().size() - 1));
	}

	@Test
	public void anUnknownLocationIsCachedAsTheDefault() {
		MoaiHeyZap.init("");
		new HeyzapSystemManager(activity).cacheInterstitial("level1");
		assertTrue(InterstitialAd.isAvailable());
		assertFalse(InterstitialAd.isAvailable("level1"));
	}
}
