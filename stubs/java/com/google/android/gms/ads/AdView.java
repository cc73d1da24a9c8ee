/*
 * Stand-in for the Google Mobile Ads SDK's AdView (ad services are not run here): a loaded ad is
 * a plain placeholder box of the ad's size. Load results reach the listener on the main looper;
 * a load without an ad unit id fails.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final int ERROR_CODE_INVALID_REQUEST = 1;

	private AdSize mAdSize = AdSize.BANNER;
	private String mAdUnitId;
	private AdListener mAdListener;
	private boolean mLoaded;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		mAdSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		mAdListener = adListener;
	}

	public void loadAd(AdRequest request) {
		Log.i("AdView", "loadAd " + mAdSize + " unit=" + mAdUnitId + " " + request);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Unlike the real AdView, which throws IllegalStateException when no unit id is
				// set, this reports onAdFailedToLoad(1).
				boolean ok = mAdUnitId != null && mAdUnitId.length() > 0;
				if (ok) {
					mLoaded = true;
					setBackgroundColor(Color.rgb(0x21, 0x96, 0xF3));
					requestLayout();
				}
				if (mAdListener != null) {
					if (ok) {
						mAdListener.onAdLoaded();
					} else {
						mAdListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
					}
				}
			}
		});
	}

	public void destroy() {
		mAdListener = null;
		mLoaded = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mLoaded) {
			setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
		} else {
			setMeasuredDimension(0, 0);
		}
	}
}
