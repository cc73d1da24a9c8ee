/*
 * Stand-in for the Heyzap ads SDK's InterstitialAd (ad services are not run here): fetch makes a
 * placeholder ad available for its tag, display shows an available one once or reports that it
 * could not. Listener calls run on the main looper.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;

public class InterstitialAd {
	private static final String DEFAULT_TAG = "default";
	private static final HashSet<String> sAvailable = new HashSet<String>();

	public static void fetch() {
		fetch(DEFAULT_TAG);
	}

	public static void fetch(final String tag) {
		sAvailable.add(tag);
		report(new Runnable() {
			@Override
			public void run() {
				HeyzapAds.sListener.onAvailable(tag);
			}
		});
	}

	public static void display(Activity activity) {
		display(activity, DEFAULT_TAG);
	}

	public static void display(Activity activity, final String tag) {
		final boolean shown = sAvailable.remove(tag);
		report(new Runnable() {
			@Override
			public void run() {
				if (shown) {
					HeyzapAds.sListener.onShow(tag);
				} else {
					HeyzapAds.sListener.onFailedToShow(tag);
				}
			}
		});
	}

	public static boolean isAvailable() {
		return isAvailable(DEFAULT_TAG);
	}

	public static boolean isAvailable(String tag) {
		return sAvailable.contains(tag);
	}

	private static void report(Runnable call) {
		if (HeyzapAds.sListener != null) {
			new Handler(Looper.getMainLooper()).post(call);
		}
	}
}
