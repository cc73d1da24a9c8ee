/*
 * Stand-in for the native engine behind MoaiAdmobAds' native, as a Robolectric shadow: it logs
 * the event code it got (see ShadowMoai).
 */
package com.mirolia.moai.engine;

import com.mirolia.moai.MoaiAdmobAds;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoaiAdmobAds.class)
public class ShadowMoaiAdmobAds {

	@Implementation
	protected static void RCNotifyAdmobAdsOnListener(int function) {
		ShadowMoai.log("RCNotifyAdmobAdsOnListener", function);
	}
}
