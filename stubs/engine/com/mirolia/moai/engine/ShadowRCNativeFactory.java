/*
 * Stand-in for the native engine behind RCNativeFactory's natives, as a Robolectric shadow: each
 * logs its name and the values it got (see ShadowMoai).
 */
package com.mirolia.moai.engine;

import com.fenlaro.extend.RCNativeFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RCNativeFactory.class)
public class ShadowRCNativeFactory {

	@Implementation
	protected static void RCNotifyTextChangeComplete(int viewID, String oldText, String newText, int cursorPosition, String deletedText, int deletedCount) {
		ShadowMoai.log("RCNotifyTextChangeComplete", viewID, oldText, newText, cursorPosition, deletedText, deletedCount);
	}

	@Implementation
	protected static void RCNotifyTextOnFocus(int viewID, boolean hasFocus) {
		ShadowMoai.log("RCNotifyTextOnFocus", viewID, hasFocus);
	}

	@Implementation
	protected static void RCNotifyTextOnSubmit(int viewID) {
		ShadowMoai.log("RCNotifyTextOnSubmit", viewID);
	}

	@Implementation
	protected static void RCNotifyAdmobViewLoadResult(boolean isOK) {
		ShadowMoai.log("RCNotifyAdmobViewLoadResult", isOK);
	}

	@Implementation
	protected static void RCNotifyAdmobInterstitialLoadResult(boolean isOK) {
		ShadowMoai.log("RCNotifyAdmobInterstitialLoadResult", isOK);
	}

	@Implementation
	protected static void RCNotifyAdmobOnListener(int eventType) {
		ShadowMoai.log("RCNotifyAdmobOnListener", eventType);
	}

	@Implementation
	protected static void RCNotifyMediaSoundEndListener(int viewID) {
		ShadowMoai.log("RCNotifyMediaSoundEndListener", viewID);
	}

	@Implementation
	protected static void RCNotifyOrientationEvent(int fromOrientation, int toOrientation) {
		ShadowMoai.log("RCNotifyOrientationEvent", fromOrientation, toOrientation);
	}

	@Implementation
	protected static void RCNotifySelectImageEvent(String imagePath) {
		ShadowMoai.log("RCNotifySelectImageEvent", imagePath);
	}

	@Implementation
	protected static void RCNativeAlertResult(int resultID) {
		ShadowMoai.log("RCNativeAlertResult", resultID);
	}
}
