/*
 * Stand-in for the native engine behind MoaiHeyZap's native, as a Robolectric shadow: it logs the
 * event code and tag it got (see ShadowMoai).
 */
package com.mirolia.moai.engine;

import com.mirolia.moai.MoaiHeyZap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MoaiHeyZap.class)
public class ShadowMoaiHeyZap {

	@Implementation
	protected static void AKUNotifyHeyzapEvent(int eventCode, String tag) {
		ShadowMoai.log("AKUNotifyHeyzapEvent", eventCode, tag);
	}
}
