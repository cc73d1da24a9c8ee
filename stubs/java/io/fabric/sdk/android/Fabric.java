/*
 * Stand-in for Fabric (crash reporting is a service not run here): with starts the given kits,
 * which here means logging them.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
	/**
	 * Returns nothing, unlike Fabric's own with, which returns the Fabric instance.
	 */
	public static void with(Context context, Object... kits) {
		for (Object kit : kits) {
			Log.i("Fabric", "started kit " + kit.getClass().getSimpleName() + " for " + context.getPackageName());
		}
	}
}
