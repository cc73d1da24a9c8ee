/*
 * Stand-in for the Heyzap ads SDK's HeyzapAds (ad services are not run here): start keeps the
 * status listener that InterstitialAd reports to.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.util.Log;

public class HeyzapAds {
	static OnStatusListener sListener;
	private static boolean sStarted;

	public interface OnStatusListener {
		void onShow(String tag);

		void onClick(String tag);

		void onHide(String tag);

		void onFailedToShow(String tag);

		void onAvailable(String tag);

		void onFailedToFetch(String tag);

		void onAudioStarted();

		void onAudioFinished();
	}

	public static void start(String publisherId, Activity activity, int flags, OnStatusListener listener) {
		Log.i("HeyzapAds", "start " + publisherId + " flags=" + flags);
		sListener = listener;
		sStarted = true;
	}

	public static boolean hasStarted() {
		return sStarted;
	}
}
