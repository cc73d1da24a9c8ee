/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (ad services are not run here): the ad
 * events that AdView and InterstitialAd report, each doing nothing unless overridden.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
