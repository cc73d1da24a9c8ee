/*
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (ad services are not run here): a load
 * with an ad unit id succeeds and a loaded ad opens once on show. Events reach the listener on the
 * main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd unit=" + mAdUnitId + " " + request);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The real InterstitialAd throws IllegalStateException when no unit id is set;
				// this reports onAdFailedToLoad(1) instead.
				mLoaded = mAdUnitId != null && mAdUnitId.length() > 0;
				if (mAdListener != null) {
					if (mLoaded) {
						mAdListener.onAdLoaded();
					} else {
						mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
					}
				}
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (mLoaded) {
			mLoaded = false;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mAdListener != null) {
						mAdListener.onAdOpened();
					}
				}
			});
		}
	}
}
