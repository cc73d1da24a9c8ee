/*
 * Drives the RCAdmobAds Lua module through the harness's lua helper. It checks the banners placed
 * in the overlay layout and the codes the engine receives through RCNotifyAdmobOnListener.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.mirolia.moai.AppHarness;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

public class RCAdmobLuaTest extends AppHarness {

	/**
	 * Finds the first AdView in the overlay layout, or null once the banner has been removed.
	 */
	private static AdView banner() {
		return find(RCViewManager.instance().getOverlayLayout(), AdView.class);
	}

	/**
	 * Counts how many recorded engine calls equal the given string exactly.
	 */
	private static long count(String call) {
		List<String> calls = engine();
		return calls.stream().filter(call::equals).count();
	}

	@Test
	public void aBannerShownFromLuaLoadsWithItsCloseButtonAndHides() {
		assertEquals("BANNER SMART_BANNER", lua("return RCAdmobAds.BANNER .. ' ' .. RCAdmobAds.SMART_BANNER"));
		lua("RCAdmobAds.init('ca-app-unit', function() end) RCAdmobAds.show(RCAdmobAds.BANNER, {})");
		frames(1);
		assertEngine("RCNotifyAdmobOnListener(4)");
		AdView banner = banner();
		// Without a gravity, the banner is placed in the absolute layout at x 0.
		assertEquals(0, ((android.widget.AbsoluteLayout.LayoutParams) banner.getLayoutParams()).x);
		Button close = find(RCViewManager.instance().getOverlayLayout(), Button.class);
		assertEquals(View.VISIBLE, close.getVisibility());
		close.performClick();
		assertEngine("RCNotifyAdmobOnListener(14)");

		lua("RCAdmobAds.reloadAdView(true) RCAdmobAds.requestAction('reload', {test = false})");
		frames(1);
		// The first show, reloadAdView and the 'reload' action each add one code 4, so three in
		// all.
		assertEquals(3, count("RCNotifyAdmobOnListener(4)"));

		lua("RCAdmobAds.hide()");
		assertNull(banner());
	}

	@Test
	public void aGravityFromLuaPutsTheBannerInTheGravityContainer() {
		lua("RCAdmobAds.init('ca-app-unit') RCAdmobAds.show(RCAdmobAds.LARGE_BANNER, {gravity = 1})");
		frames(1);
		// With a gravity, the banner sits two levels below a RelativeLayout.
		assertTrue(banner().getParent().getParent() instanceof RelativeLayout);
		assertEngine("RCNotifyAdmobOnListener(4)");
	}

	@Test
	public void gendersReachTheAdRequestsAsTheSdkNumbersThem() {
		lua("RCAdmobAds.init('ca-app-unit') RCAdmobAds.show(RCAdmobAds.BANNER, {gender = 'female'})");
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("gender", "male");
		new RCAdmob("ca-app-unit").loadInterstitial("ca-app-unit", false, params);
		// The SDK numbers genders as male 1 and female 2, and the logged banner and interstitial
		// requests must carry those numbers.
		assertTrue(ShadowLog.getLogsForTag("AdView").get(0).msg.contains("gender=2"));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.contains("gender=1"));
	}

	@Test
	public void withoutAnIdABannerFailsAndBeforeInitNothingShows() {
		// Before init, show adds no banner.
		lua("RCAdmobAds.show(RCAdmobAds.BANNER, {})");
		assertNull(banner());
		// An init without an id still shows a banner, but the engine is told code 6 instead of 4.
		lua("RCAdmobAds.init() RCAdmobAds.show(RCAdmobAds.BANNER, {})");
		frames(1);
		assertNotNull(banner());
		assertEngine("RCNotifyAdmobOnListener(6)");
	}
}
