/*
 * Models window orientation as five fixed instances, each with an integer and string id, and
 * derives the current one from the default display. fromCurrentWindowUsing turns the display's
 * Surface rotation into degrees and hands them to fromDegrees, which corrects for devices whose
 * natural orientation is landscape before sorting the angle into four 90 degree sectors.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.Context;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class RCWindowOrientation {
	
	private int mIntId;
	private String mStringId;

	/**
	 * The constructor is private, so these five are the only instances and the equals checks in
	 * isPortrait and isLandscape compare identity.
	 */
	public static final RCWindowOrientation UNKNOWN 				= new RCWindowOrientation(0, "unknow");
	public static final RCWindowOrientation PORTRAIT 				= new RCWindowOrientation(1, "portrait");
	public static final RCWindowOrientation LANDSCAPE_RIGHT 		= new RCWindowOrientation(2, "landscapeRight");
	public static final RCWindowOrientation PORTRAIT_UPSIDE_DOWN	= new RCWindowOrientation(3, "portraitUpsideDown");
	public static final RCWindowOrientation LANDSCAPE_LEFT 			= new RCWindowOrientation(4, "landscapeLeft");

	private RCWindowOrientation(int intId, String stringId) {
		super();
		
		mIntId = intId;
		mStringId = stringId;
	}
	
	/**
	 * Returns UNKNOWN when the lookup here throws, but passes on whatever fromDegrees returns,
	 * including null.
	 */
	public static RCWindowOrientation fromCurrentWindowUsing(Context context) {
		
		RCWindowOrientation currentWindowOrientation = UNKNOWN;
		
		try {
			
		    WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay(); 
			int currentWindowRotation; 
			
			switch(display.getRotation()) { 
				case Surface.ROTATION_0:
					currentWindowRotation = 0;
					break; 
				case Surface.ROTATION_90:
					currentWindowRotation = 90;
					break; 
				case Surface.ROTATION_180:
					currentWindowRotation = 180;
					break;
				case Surface.ROTATION_270:
					currentWindowRotation = 270;
					break;
				default:
					currentWindowRotation = 0;
					break;
			}
			
			currentWindowOrientation = fromDegrees(context, currentWindowRotation);
		} catch(Exception e) {
			e.printStackTrace();
		}

		return currentWindowOrientation;
	}
	
	/**
	 * Returns null if the display lookup throws.
	 */
	public static RCWindowOrientation fromDegrees(Context context, int rotation) {
		
		RCWindowOrientation windowOrientation = null;
		
		try {

			WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = windowManager.getDefaultDisplay();

			int width = display.getWidth();
			int height = display.getHeight();

			boolean isNaturalOrientationPortrait = false;
			// Natural portrait is inferred from the current shape: unrotated or at 180 degrees a
			// display taller than wide is portrait by nature; at 90 or 270 a wider display is.
			switch (display.getRotation()) {
				case Surface.ROTATION_0:
				case Surface.ROTATION_180:
					isNaturalOrientationPortrait = (width < height);
					break;
				case Surface.ROTATION_90:
				case Surface.ROTATION_270:
					isNaturalOrientationPortrait = (width > height);
					break;
			}
			// On a natural-landscape device angles shift by 90, so a tablet at ROTATION_0 gives 0
			// + 90 = 90 and maps to LANDSCAPE_LEFT, as a portrait phone at ROTATION_90 does.
			if (isNaturalOrientationPortrait == false) {
				rotation += 90;
			}
			// A negative angle stays negative after %, passes the rotation <= 45 test and yields
			// PORTRAIT; for example -90 gives PORTRAIT.
			rotation %= 360;
			// Each sector includes its upper bound: 45 is still PORTRAIT and 46 is LANDSCAPE_LEFT.
			if (rotation > 315 || rotation <= 45) {
				windowOrientation = PORTRAIT;
			} else if (rotation > 45 && rotation <= 135) {
				windowOrientation = LANDSCAPE_LEFT;
			} else if (rotation > 135 && rotation <= 225) {
				windowOrientation = PORTRAIT_UPSIDE_DOWN;
			} else if (rotation > 225 && rotation <= 315) {
				windowOrientation = LANDSCAPE_RIGHT;
			}
		} catch(Exception e) {
		}

		return windowOrientation;
	}

	public boolean isPortrait() {
		return 
			(this.equals(RCWindowOrientation.PORTRAIT)) ||
			(this.equals(RCWindowOrientation.PORTRAIT_UPSIDE_DOWN));
	}
	
	public boolean isLandscape() {
		return 
			(this.equals(RCWindowOrientation.LANDSCAPE_LEFT)) ||
			(this.equals(RCWindowOrientation.LANDSCAPE_RIGHT));
	}
	
	public boolean isSupportedBy(Activity activity) {
		
		boolean isSupported = false;
		
		if(activity != null)
		{
			int activityRequestedOrientation = activity.getRequestedOrientation();
			 
			// No requested orientation is reported as supported.
			switch(activityRequestedOrientation)
			{
				default:
					isSupported = false;
					break;
			}
		}

		return isSupported;
	}
			
	/**
	 * Returns the string id given at construction, e.g. "landscapeRight" for LANDSCAPE_RIGHT.
	 */
	public String toString() {
		return mStringId;
	}
	
	public int getIntId() {
		return mIntId;
	}
	
}
