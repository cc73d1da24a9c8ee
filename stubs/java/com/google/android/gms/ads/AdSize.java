/*
 * Stand-in for the Google Mobile Ads SDK's AdSize (ad services are not run here): the standard
 * banner sizes in dp, converted to pixels with the display's density. SMART_BANNER spans the
 * screen's width, and its height follows the screen's height.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	/**
	 * These are private here, while the real AdSize exposes FULL_WIDTH and AUTO_HEIGHT as public
	 * constants.
	 */
	private static final int FULL_WIDTH = -1;
	private static final int AUTO_HEIGHT = -2;

	public static final AdSize BANNER = new AdSize(320, 50, "BANNER");
	public static final AdSize LARGE_BANNER = new AdSize(320, 100, "LARGE_BANNER");
	public static final AdSize FULL_BANNER = new AdSize(468, 60, "FULL_BANNER");
	public static final AdSize LEADERBOARD = new AdSize(728, 90, "LEADERBOARD");
	public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250, "MEDIUM_RECTANGLE");
	public static final AdSize WIDE_SKYSCRAPER = new AdSize(160, 600, "WIDE_SKYSCRAPER");
	public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT, "SMART_BANNER");

	private final int mWidth;
	private final int mHeight;
	private final String mName;

	private AdSize(int width, int height, String name) {
		mWidth = width;
		mHeight = height;
		mName = name;
	}

	public int getWidthInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return mWidth == FULL_WIDTH ? metrics.widthPixels : Math.round(mWidth * metrics.density);
	}

	public int getHeightInPixels(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int height = mHeight;
		if (height == AUTO_HEIGHT) {
			int screenHeight = Math.round(metrics.heightPixels / metrics.density);
			height = screenHeight <= 400 ? 32 : screenHeight <= 720 ? 50 : 90;
		}
		return Math.round(height * metrics.density);
	}

	@Override
	public String toString() {
		return mName;
	}
}
