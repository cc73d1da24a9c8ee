/*
 * Drives MoaiAdmobAds against the Google Mobile Ads stubs and checks three things: the banner view
 * it puts into RCViewManager's overlay, that view's layout params, and the event codes it sends to
 * the engine. The stub ads report load results and openings through the main looper, so each load
 * or show is followed by frames(2) before its event code is checked.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.fenlaro.extend.RCViewManager;
import com.fenlaro.rubycelladmobid.manager.AdmobUnitIdSystemManager;
import com.google.android.gms.ads.AdView;

import org.junit.Test;

public class MoaiAdmobAdsTest extends AppHarness {

	/**
	 * Gives null once no AdView is left under the overlay, which the check after destroyAdsView
	 * relies on.
	 */
	private static AdView banner() {
		return find(RCViewManager.instance().getOverlayLayout(), AdView.class);
	}

	@Test
	public void theEngineShowsABannerAndAnInterstitialAndHearsTheirEvents() {
		MoaiAdmobAds.init("BannerPhone");
		MoaiAdmobAds.newAdsView(0, "", false, false);
		frames(2);
		assertNotNull(banner());
		// Code 0 is expected once the stub AdView's posted onAdLoaded has run; a failed load gives
		// 2 instead (see the third test).
		assertEngine("RCNotifyAdmobAdsOnListener(0)");
		MoaiAdmobAds.setAdsViewCloseX(12);
		// The close X is written into the banner's own margin params, not into a wrapper's.
		assertEquals(12, ((ViewGroup.MarginLayoutParams) banner().getLayoutParams()).leftMargin);

		MoaiAdmobAds.loadInterstitial("OnBootupInterstitial", true);
		frames(2);
		assertEngine("RCNotifyAdmobAdsOnListener(1)");
		MoaiAdmobAds.showInterstitial();
		frames(2);
		assertEngine("RCNotifyAdmobAdsOnListener(5)");

		MoaiAdmobAds.destroyAdsView();
		assertNull(banner());
	}

	@Test
	public void aDynamicBannerIsPlacedByPositionAndSizesFollowTheDensity() {
		MoaiAdmobAds.init("BannerPhone");
		// Here the banner sits inside a LinearLayout wrapper: setAdsViewX moves the wrapper's
		// AbsoluteLayout x, while setAdsViewPos sets margins on the banner itself.
		MoaiAdmobAds.newAdsView(2, "BannerPhone", false, true);
		MoaiAdmobAds.setAdsViewX(30);
		LinearLayout wrapper = (LinearLayout) banner().getParent();
		assertEquals(30, ((AbsoluteLayout.LayoutParams) wrapper.getLayoutParams()).x);
		MoaiAdmobAds.setAdsViewPos(5, 7);
		ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) banner().getLayoutParams();
		assertEquals(5, margins.leftMargin);
		assertEquals(7, margins.topMargin);

		float density = activity.getResources().getDisplayMetrics().density;
		// 468 and 50 are the stub AdSize dp values, scaled by density; at density 1.5 that is 702
		// and 75, and index 99 is still expected to give the 50 dp height.
		assertEquals(Math.round(468 * density), MoaiAdmobAds.getAdsViewWidth(2));
		assertEquals(Math.round(50 * density), MoaiAdmobAds.getAdsViewHeight(99));
	}

	@Test
	public void anUnknownTagFailsToLoadAndUnitIdsAreLookedUpByThisAppsTags() {
		MoaiAdmobAds.init("BannerPhone");
		// "Banner" is expected to give no unit id in this app's package, so the stub AdView's load
		// fails.
		MoaiAdmobAds.newAdsView(0, "Banner", false, false);
		frames(2);
		assertEngine("RCNotifyAdmobAdsOnListener(2)");

		AdmobUnitIdSystemManager units = new AdmobUnitIdSystemManager(activity);
		assertNotNull(units.newAdView("BannerTablet", null, null));
		assertNotNull(units.newInterstitialAd("IngameInterstitial", activity));
		assertNull(units.newInterstitialAd("", activity));
		assertNull(units.newAdView("LevelCompletetInterstitial", activity, null));

		// getApplicationContext returns the wrapper too, so the other package name is seen
		// whichever context the manager reads it from.
		AdmobUnitIdSystemManager otherApp = new AdmobUnitIdSystemManager(new ContextWrapper(activity) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public String getPackageName() {
				return "com.fenlaro.pianisthd";
			}
		});
		// Tag sets differ by package: "Banner" resolves there while "BannerPhone" does not.
		assertNotNull(otherApp.newAdView("Banner", activity, null));
		assertNull(otherApp.newAdView("BannerPhone", activity, null));
	}
}
