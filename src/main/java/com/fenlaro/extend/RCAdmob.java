/*
 * Places AdMob banner and interstitial ads over the app's overlay view and forwards their events
 * to RCNativeFactory as integer codes. The constructor adds two containers to the overlay on the
 * UI thread. One is a LinearLayout docked by gravity; the other is a full-size AbsoluteLayout for
 * free positioning. showAds puts each new banner and its close button into one of them, and
 * internalHide tears both down. Most public methods post their work with runOnUiThread and do
 * nothing when no activity is available, so their effects happen in the order they were posted.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdRequest.Builder;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class RCAdmob {

	/**
	 * Stays null when the constructor gets a null or empty ID. It is the default unit ID for
	 * showAds and the fallback for loadAdmobInterstitial.
	 */
	private String 				mAdMobID = null;
	/**
	 * Filled by addDeviceTest with no duplicate check and never cleared here. Every ad request
	 * built in this class marks each entry as a test device.
	 */
	private ArrayList<String>	mListDevicesTest = new ArrayList<String>();
	/**
	 * This device's hashed ID, computed once in the constructor. It is added as a test device only
	 * when a call asks for test mode.
	 */
	private String 				mAndroidID = "";	
	/**
	 * Holds the banner when showAds gets a positive "gravity"; both moveAds overloads change only
	 * this container's gravity.
	 */
	private	LinearLayout		mAdMobViewLayout = null;
	/**
	 * Holds the banner when "gravity" is absent or not positive. The position, rotation and pivot
	 * setters act only on this container's children.
	 */
	private AbsoluteLayout		mAdMobViewAbsLayout = null;
	private RCAdsmobLuaLoader	mLuaLoader;
	
    /**
     * Replaced by each interstitial load call and null until the first one runs.
     */
    private InterstitialAd 		mInterstitialAd;
	/**
	 * Set by showAds and cleared by internalHide, so reloadAdMobView does nothing after a hide.
	 */
	private AdView				mAdmobView;
	
	/**
	 * Codes accepted by getAdmobViewWidth and getAdmobViewHeight; any other value is treated as
	 * ADSIZE_BANNER.
	 */
	public final static int ADSIZE_BANNER = 0;
	public final static int ADSIZE_LARGE_BANNER = 1;
	public final static int ADSIZE_FULL_BANNER = 2;
	public final static int ADSIZE_LEADERBOARD = 3;
	public final static int ADSIZE_MEDIUM_RECTANGLE = 4;
	public final static int ADSIZE_WIDE_SKYSCRAPER = 5;
	public final static int ADSIZE_SMART_BANNER = 6;
	
	/**
	 * Codes for moveAds: TOP_POS, LEFT_POS and RIGHT_POS are tested, and every other value falls
	 * to the bottom or centre case.
	 */
	public final static int BOTTOM_POS 	= 4;
	public final static int TOP_POS 	= 5;
	public final static int LEFT_POS 	= 6;
	public final static int RIGHT_POS 	= 7;
	public final static int CENTER_POS 	= 8;
	
	/**
	 * The containers are created later on the UI thread. If there is no activity, no RCViewManager
	 * instance or no overlay layout, both container fields stay null, and the methods that use
	 * them then have nothing to work on.
	 */
	public RCAdmob(String admobID) {
		if (admobID != null && admobID.length() > 0) { 
			mAdMobID 	= admobID;
		}
		
		mInterstitialAd = null;
		mAdmobView 		= null;
		// Runs on the caller's thread, so RCMoaiRuntime.getContext() must already return a context
		// here.
		mAndroidID 		= RCAdmob.getAndroidId();
		
        Activity activity = RCMoaiRuntime.getMoaiActivity();    
        if (activity != null) {
        	activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (RCViewManager.instance() != null) {
						Activity activity = RCMoaiRuntime.getMoaiActivity();
						ViewGroup adsviewLayout = RCViewManager.instance().getOverlayLayout();
						if (adsviewLayout != null) {
							// Wraps its content and starts centred at the bottom of the overlay
							// until moveAds changes its gravity.
							mAdMobViewLayout = new LinearLayout(activity);
							FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					   					ViewGroup.LayoutParams.WRAP_CONTENT,
					   					ViewGroup.LayoutParams.WRAP_CONTENT, 
					   					Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
							mAdMobViewLayout.setLayoutParams(param);
							adsviewLayout.addView(mAdMobViewLayout);
							
							// Added after the linear container, so the FrameLayout overlay draws
							// it on top.
							mAdMobViewAbsLayout = new AbsoluteLayout(activity);
							FrameLayout.LayoutParams paramAbs = new FrameLayout.LayoutParams(
					   					ViewGroup.LayoutParams.MATCH_PARENT,
					   					ViewGroup.LayoutParams.MATCH_PARENT);
							mAdMobViewAbsLayout.setLayoutParams(paramAbs);
							adsviewLayout.addView(mAdMobViewAbsLayout);
						}
					}
				}

			});
        }
	}
	
	public
	String 
	getAdMobID() {
		return mAdMobID;
	}
	
	public
	String
	getMyAndroidID() {
		return this.mAndroidID;
	}
	
	public
	void
	addDeviceTest(String deviceAndroidID) {
		mListDevicesTest.add(deviceAndroidID);
	}

	/**
	 * Hashes the device's ANDROID_ID with MD5 and returns the 16 digest bytes as 32 upper-case hex
	 * digits. This is the value passed to addTestDevice when test mode is requested.
	 */
	public static
	String
	getAndroidId() {
		String android_id = "";
		String strDeviceId =
			Settings.Secure.getString(RCMoaiRuntime.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
		    MessageDigest mDigest = MessageDigest.getInstance("MD5");
		    byte[] result = mDigest.digest(strDeviceId.getBytes());
		    StringBuffer sb = new StringBuffer();
		    for (int i = 0; i < result.length; i++) {
		        // The mask turns a negative byte into 0..255: byte -1 becomes 255, giving "ff". A
		        // value below 16 such as 10 gives "a", which the next line pads to "0a";
		        // upper-casing later yields "0A".
		        String tmp = Integer.toHexString(0xFF & result[i]);
		        if (tmp.length() < 2)
		        	tmp = "0" + tmp;
		        sb.append(tmp);
		    }
		    android_id = sb.toString();
		    android_id = android_id.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
		    e.printStackTrace();
		}
		return android_id;
	}
	
	/**
	 * Undoes both layouts that showAds can build. In the linear container it walks LinearLayout >
	 * RelativeLayout > LinearLayout > AdView, removing and destroying each AdView before clearing
	 * the wrappers; the absolute container holds AdViews directly. Must run on the UI thread,
	 * which is why callers reach it through runOnUiThread.
	 */
	private
	void
	internalHide() {
		int count = this.mAdMobViewLayout.getChildCount();
		if (count > 0) {
			for (int i=0;i<count;++i) {
				View view = this.mAdMobViewLayout.getChildAt(i);
				if (view instanceof RelativeLayout) {
					RelativeLayout lay = (RelativeLayout) view;
					int count2 = lay.getChildCount();
					for (int j=0;j<count2;j++) {
						View view2 = lay.getChildAt(j);
						if (view2 instanceof LinearLayout) {
							LinearLayout lay2 = (LinearLayout) view2;
							int count3 = lay2.getChildCount();
							for (int k=0;k<count3;k++) {
								View v = lay2.getChildAt(0);
								if ((v instanceof AdView)) {
									lay2.removeView(v);
									((AdView)v).destroy();
								}
							}
						}
					}
					lay.removeAllViews();
				}
			}
		}
		// Clears the RelativeLayout wrappers, which still hold their close buttons.
		this.mAdMobViewLayout.removeAllViews();
		
		count = this.mAdMobViewAbsLayout.getChildCount();
		if (count > 0) {
			for (int i=0;i<count;++i) {
				View v = this.mAdMobViewAbsLayout.getChildAt(i);
				// destroy is called after removal so the banner releases its resources and stops
				// loading.
				if ((v instanceof AdView)) {
					this.mAdMobViewAbsLayout.removeView(v);
					((AdView)v).destroy();
				}
			}
		}
		this.mAdMobViewAbsLayout.removeAllViews();
		// Clearing the field makes reloadAdMobView skip until showAds creates a new banner.
		this.mAdmobView = null;
	}
	
	/**
	 * Can be called from any thread, because the teardown is posted to the UI thread.
	 */
	public
	void
	hide() {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					internalHide();
				}
			});
		}
	}
	
	
	/**
	 * Replaces any current banner with a new one and starts loading it. pAdSize is matched against
	 * AdSize.toString(), and anything unmatched, FULL_BANNER included, falls back to BANNER.
	 * luaParam must be non-null. The optional "test" value must be a Boolean and "gravity" a
	 * Number, or the cast throws.
	 */
	public
	void
	showAds(final String pAdSize, final HashMap luaParam) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();    
		if (activity != null)
        activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Activity activity = RCMoaiRuntime.getMoaiActivity();    
					if (activity != null) {
						// Tears down any earlier banner first, so at most one banner and close
						// button exist after this runs.
						internalHide();
				        
				        boolean isDebug 	= false;
						AdSize 	adSize 		= AdSize.BANNER;
						String 	adsId 		= mAdMobID;
						// -1 selects the absolute layout unless the map supplies a positive
						// gravity. The value only picks the mode; the docked position comes from
						// the container's gravity, which moveAds sets.
						int 	gravity 	= -1;
						if (luaParam.containsKey("test")) {
							isDebug = (Boolean) luaParam.get("test");
						}
						if (luaParam.containsKey("appId")) {
							adsId = (String) luaParam.get("appId");
						}
						if (luaParam.containsKey("gravity")) {
							gravity = ((Number) luaParam.get("gravity")).intValue();
						}
						final Button 	closeButton = new Button(activity);
						Resources res = activity.getResources(); 
						// Looks the close image up by name at run time, so a drawable named
						// close_btn must be packaged. If getIdentifier finds none it returns 0 and
						// getDrawable throws.
						Drawable myDrawImage = activity.getResources().getDrawable(
								res.getIdentifier("close_btn", "drawable", activity.getPackageName()));
						closeButton.setBackgroundDrawable(myDrawImage);
						closeButton.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The click only sends a code; it does not remove the banner, so
								// the receiver must call hide if it should disappear.
								RCNativeFactory.NotifyAdmobOnListener(14);
							}
						});
						
						if (AdSize.BANNER.toString().equals(pAdSize)) {
							adSize = AdSize.BANNER;
						} else if (AdSize.LARGE_BANNER.toString().equals(pAdSize)) {
							adSize = AdSize.LARGE_BANNER;
						} else if (AdSize.LEADERBOARD.toString().equals(pAdSize)) {
							adSize = AdSize.LEADERBOARD;
						} else if (AdSize.MEDIUM_RECTANGLE.toString().equals(pAdSize)) {
							adSize = AdSize.MEDIUM_RECTANGLE;
						} else if (AdSize.WIDE_SKYSCRAPER.toString().equals(pAdSize)) {
							adSize = AdSize.WIDE_SKYSCRAPER;
						} else if (AdSize.SMART_BANNER.toString().equals(pAdSize)) {
							adSize = AdSize.SMART_BANNER;
						}
						
						mAdmobView = new AdView(RCMoaiRuntime.getContext());
						mAdmobView.setAdSize(adSize);
						mAdmobView.setAdUnitId(adsId);
						if (gravity <= 0) {
							// Absolute mode puts the banner at (0,0), and setAdsViewX, setAdsViewY
							// and setAdsViewPos move it afterwards.
							AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
				                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,   // Width
				                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,   // Height
				                    0,  		// X
				                    0);  		// Y
							mAdmobView.setLayoutParams(param);
							mAdMobViewAbsLayout.addView(mAdmobView);
							
							Resources r = activity.getResources();
							// Converts 35 dp to pixels and rounds by adding 0.5 before truncating:
							// at density 2.0 that is 70.5, giving 70 px. The button sits at (0,0)
							// over the banner's top-left corner, and setAdsViewCloseX and
							// setAdsViewCloseY move it separately.
							float 	  px = 35 * (r.getDisplayMetrics().density);
							param = new AbsoluteLayout.LayoutParams(
				                    (int)(px + 0.5f),   // Width
				                    (int)(px + 0.5f),   // Height
				                    0,  		// X
				                    0);  		// Y
							closeButton.setLayoutParams(param);
							mAdMobViewAbsLayout.addView(closeButton);
						} else {
							RelativeLayout.LayoutParams parent_param = null;	
							// Docked mode nests the views as mAdMobViewLayout > RelativeLayout >
							// horizontal LinearLayout > AdView, with the close button as a second
							// child of the RelativeLayout. internalHide and onAdLoaded walk
							// exactly this shape.
							RelativeLayout parentLayout = new RelativeLayout(activity);
							LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							parentLayout.setLayoutParams(layoutParam);
							mAdMobViewLayout.addView(parentLayout);
							
							LinearLayout contentLayout = new LinearLayout(activity);
							contentLayout.setOrientation(LinearLayout.HORIZONTAL);
							parent_param = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							parent_param.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
							contentLayout.setLayoutParams(parent_param);
							parentLayout.addView(contentLayout);
							// The close button's ALIGN_TOP and ALIGN_LEFT rules below refer to the
							// content layout through this ID.
							contentLayout.setId(138643541);
							
							contentLayout.addView(mAdmobView);

							Resources r = activity.getResources();
							float 	  px = 35 * (r.getDisplayMetrics().density);
							// A -5 dp margin makes the button overhang the banner's corner. At
							// density 2.0 this is -10 + 0.5 = -9.5, and the int cast truncates
							// toward zero to -9 px; at density 1.0 it gives -4 px.
							float 	  px_temp = -5 * (r.getDisplayMetrics().density);
							parent_param = new RelativeLayout.LayoutParams((int)(px + 0.5f),(int)(px + 0.5f));
							parent_param.topMargin 	= (int)(px_temp + 0.5f);
							parent_param.leftMargin = (int)(px_temp + 0.5f);
							
							parent_param.addRule(RelativeLayout.ALIGN_TOP, contentLayout.getId());
							parent_param.addRule(RelativeLayout.ALIGN_LEFT, contentLayout.getId());
							
							closeButton.setLayoutParams(parent_param);
							parentLayout.addView(closeButton);
						}
						// Shown again once the ad has loaded
						closeButton.setVisibility(View.GONE);
						
						// The emulator, every registered ID and, with "test" true, this device's
						// hashed ID are all marked as test devices.
						AdRequest.Builder builder = new AdRequest.Builder();
						builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);	
						for (String deviceId : mListDevicesTest) {
							builder.addTestDevice(deviceId);
						}
						if (isDebug) {
							builder.addTestDevice(getMyAndroidID());
						}
						// Reads every key, but only gender, birthday and keywords shape the
						// request; test, appId and gravity were consumed above, and unknown keys
						// are ignored. A "gender" key mapped to null throws at value.equals.
						Set<String> keys = luaParam.keySet();
						Iterator<String> it = keys.iterator();
						while (it.hasNext()) {
							String key = it.next();
							Object value = luaParam.get(key);
							// Maps "male" and "female" to the SDK's genders. Any other value,
							// including a non-string, maps to unknown.
							if ("gender".equals(key)) {
								if (value.equals("male")) {
									builder.setGender(AdRequest.GENDER_MALE);
								} else if (value.equals("female")) {
									builder.setGender(AdRequest.GENDER_FEMALE);
								} else {
									builder.setGender(AdRequest.GENDER_UNKNOWN);
								}
							} else if ("birthday".equals(key)) {
								// The string must have the form year-month-day;
								// java.sql.Date.valueOf throws IllegalArgumentException on
								// anything else.
								builder.setBirthday(java.sql.Date.valueOf((String)value));
							} else if ("keywords".equals(key)) {
								// Keywords are accepted as a String array or a Set of strings, and
								// a value of any other type is ignored.
								if (value instanceof String[]) {
									for (String v : (String[]) value) {
										builder.addKeyword(v);
									}
								} else if (value instanceof Set) {
									for (String v : (Set<String>) value) {
										builder.addKeyword(v);
									}
								}
							}
						}
						AdRequest adRequest = builder.build();
						// The listener is attached before loadAd, so onAdLoaded can reveal the
						// close button that was hidden above.
						mAdmobView.setAdListener(mAdsViewListener);
				        mAdmobView.loadAd(adRequest);
					}
				}
			});
	}

	/**
	 * Creates a new interstitial and starts loading it, replacing the previous one. Unlike
	 * loadAdmobInterstitial it does not fall back to the default ID, and it applies the targeting
	 * keys from params, which may be null. Nothing happens when no activity is available.
	 */
	public
	void
	loadInterstitial(final String adUnitId,final boolean isTest, final HashMap<String, Object> params) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
			        mInterstitialAd = new InterstitialAd(RCMoaiRuntime.getContext());
			        mInterstitialAd.setAdUnitId(adUnitId);
			        mInterstitialAd.setAdListener(mInterstitialListener);
			        Builder builder = new AdRequest.Builder();
			        if (params != null) {
				        Set<String> keys = params.keySet();
						Iterator<String> it = keys.iterator();
						while (it.hasNext()) {
							String key = it.next();
							Object value = params.get(key);
							if ("gender".equals(key)) {
								if (value.equals("male")) {
									builder.setGender(AdRequest.GENDER_MALE);
								} else if (value.equals("female")) {
									builder.setGender(AdRequest.GENDER_FEMALE);
								} else {
									builder.setGender(AdRequest.GENDER_UNKNOWN);
								}
							} else if ("birthday".equals(key)) {
								builder.setBirthday(java.sql.Date.valueOf((String)value));
							} else if ("keywords".equals(key)) {
								if (value instanceof String[]) {
									for (String v : (String[]) value) {
										builder.addKeyword(v);
									}
								} else if (value instanceof Set) {
									for (String v : (Set<String>) value) {
										builder.addKeyword(v);
									}
								}
							}
						}
			        }
			        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);	
					for (String deviceId : mListDevicesTest) {
						builder.addTestDevice(deviceId);
					}
					if (isTest) {
						builder.addTestDevice(mAndroidID);
					}
			        AdRequest adRequest = builder.build();
			        mInterstitialAd.loadAd(adRequest);
				}
			});
		}
	}

	/**
	 * Runs on the caller's thread with no null check, so loadInterstitial or loadAdmobInterstitial
	 * must have been called first.
	 */
	public
	void
	showInterstitial() {
		// Does nothing if the ad has not finished loading; nothing is queued to show later.
		if (mInterstitialAd.isLoaded()) {
        	mInterstitialAd.show();
        }
	}
	
	/**
	 * Requests a fresh ad for the current banner. The request carries only test devices, not the
	 * gender, birthday or keywords given to showAds.
	 */
	public
	void
	reloadAdMobView(final boolean testDevice) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mAdmobView != null) {
						Builder builder = new AdRequest.Builder();
				        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
						for (String deviceId : mListDevicesTest) {
							builder.addTestDevice(deviceId);
						}
				        if (testDevice) {
				        	builder.addTestDevice(getMyAndroidID());
				        }
				        AdRequest adRequest = builder.build();
				        mAdmobView.loadAd(adRequest);
					}
				}
			});
		}
	}
	
	/**
	 * Hides or shows both containers together. GONE leaves the banner in place, so it appears
	 * again with true.
	 */
	public
	void
	setAdMobViewVisible(final boolean visible) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int visibility = View.GONE;
					if (visible) {
						visibility = View.VISIBLE;
					}
					
					mAdMobViewLayout.setVisibility(visibility);
					mAdMobViewAbsLayout.setVisibility(visibility);
				}
			});
		}
	}
	
	/**
	 * Maps a size code to an AdSize and returns its width in pixels for the current context. For
	 * example, ADSIZE_LEADERBOARD (3) selects AdSize.LEADERBOARD, and 42 falls to the default and
	 * gives BANNER's width. The mapping must stay in step with getAdmobViewHeight.
	 */
	public
	int
	getAdmobViewWidth(int adsizeInt) {
		AdSize adSize = AdSize.BANNER;
		switch (adsizeInt) {
		case ADSIZE_BANNER:
			adSize = AdSize.BANNER;
			break;
		case ADSIZE_LARGE_BANNER:
			adSize = AdSize.LARGE_BANNER;
			break;
		case ADSIZE_FULL_BANNER:
			adSize = AdSize.FULL_BANNER;
			break;
		case ADSIZE_LEADERBOARD:
			adSize = AdSize.LEADERBOARD;
			break;
		case ADSIZE_MEDIUM_RECTANGLE:
			adSize = AdSize.MEDIUM_RECTANGLE;
			break;
		case ADSIZE_WIDE_SKYSCRAPER:
			adSize = AdSize.WIDE_SKYSCRAPER;
			break;
		case ADSIZE_SMART_BANNER:
			adSize = AdSize.SMART_BANNER;
			break;
		default:
			adSize = AdSize.BANNER;
			break;
		}
		
		return adSize.getWidthInPixels(RCMoaiRuntime.getContext());
	}
	
	/**
	 * Uses the same code-to-AdSize mapping as getAdmobViewWidth, including the BANNER default, but
	 * returns the height in pixels.
	 */
	public
	int
	getAdmobViewHeight(int adsizeInt) {
		AdSize adSize = AdSize.BANNER;
		switch (adsizeInt) {
		case ADSIZE_BANNER:
			adSize = AdSize.BANNER;
			break;
		case ADSIZE_LARGE_BANNER:
			adSize = AdSize.LARGE_BANNER;
			break;
		case ADSIZE_FULL_BANNER:
			adSize = AdSize.FULL_BANNER;
			break;
		case ADSIZE_LEADERBOARD:
			adSize = AdSize.LEADERBOARD;
			break;
		case ADSIZE_MEDIUM_RECTANGLE:
			adSize = AdSize.MEDIUM_RECTANGLE;
			break;
		case ADSIZE_WIDE_SKYSCRAPER:
			adSize = AdSize.WIDE_SKYSCRAPER;
			break;
		case ADSIZE_SMART_BANNER:
			adSize = AdSize.SMART_BANNER;
			break;
		default:
			adSize = AdSize.BANNER;
			break;
		}
		
		return adSize.getHeightInPixels(RCMoaiRuntime.getContext());
	}
	
	/**
	 * Resolves the unit ID on the caller's thread, using the default ID when adUnitId is null or
	 * empty. If both are empty, nothing is loaded and mInterstitialAd keeps its old value. The
	 * request applies no targeting keys.
	 */
	public
	void
	loadAdmobInterstitial(final String adUnitId,final boolean isTest) {
		String unitId = adUnitId;
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			if (unitId == null || unitId.length() == 0) {
				unitId = getAdMobID();
			}
			if (unitId != null && unitId.length() != 0) {
			final String finalId = unitId;
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Activity activity2 = RCMoaiRuntime.getMoaiActivity();
						if (activity2 != null) {
					        mInterstitialAd = new InterstitialAd(RCMoaiRuntime.getContext());
					        mInterstitialAd.setAdUnitId(finalId);
					        mInterstitialAd.setAdListener(mInterstitialListener);
					        Builder builder = new AdRequest.Builder();
					        builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);	
							for (String deviceId : mListDevicesTest) {
								builder.addTestDevice(deviceId);
							}
							if (isTest) {
								builder.addTestDevice(getMyAndroidID());
							}
					        AdRequest adRequest = builder.build();
					        mInterstitialAd.loadAd(adRequest);
						}
					}
				});
			}
		}
	}

	/**
	 * Unlike showInterstitial, this runs on the UI thread and tolerates a missing or unloaded ad
	 * by doing nothing.
	 */
	public
	void
	showAdmobInterstitial() {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			        	mInterstitialAd.show();
			        }
				}
			});
		}
	}
	
	/**
	 * Only TOP_POS docks the container at the top; every other code docks it at the bottom,
	 * centred horizontally. Banners in the absolute container are not affected.
	 */
	public
	void
	moveAds(final int pos) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// The container's existing params are edited in place, and setLayoutParams is
					// called again so the new gravity is applied.
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)mAdMobViewLayout.getLayoutParams();
					if (pos == TOP_POS) {
						param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
					} else {
						//DEFAULT BOTTOM
						param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
					}
					mAdMobViewLayout.setLayoutParams(param);
				}
			});
		}
	}
	

	/**
	 * Combines a horizontal and a vertical code into one gravity value. For example, (TOP_POS,
	 * LEFT_POS) gives LEFT|TOP, while (BOTTOM_POS, CENTER_POS) gives CENTER_HORIZONTAL|BOTTOM
	 * because unmatched codes fall to centre and bottom.
	 */
	public
	void
	moveAds(final int posVer, final int posHor) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					FrameLayout.LayoutParams param = (FrameLayout.LayoutParams)mAdMobViewLayout.getLayoutParams();
					int gravity = Gravity.NO_GRAVITY;
					if (posHor == LEFT_POS) {
						gravity |= Gravity.LEFT;
					} else if (posHor == RIGHT_POS) {
						gravity |= Gravity.RIGHT;
					} else {
						gravity |= Gravity.CENTER_HORIZONTAL;
					}
					
					if (posVer == TOP_POS) {
						gravity |= Gravity.TOP;
					} else {
						gravity |= Gravity.BOTTOM;
					}
					param.gravity = gravity;
					mAdMobViewLayout.setLayoutParams(param);
				}
			});
		}
	}
	
	/**
	 * Rotates only AdViews in the absolute container, not the close button. View.setRotation
	 * exists from API 11, so older devices skip the call.
	 */
	@SuppressLint("NewApi")
	public
	void
	setAdsViewRotation(final float a) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = mAdMobViewAbsLayout.getChildCount();
						for (int i=0;i<count;++i) {
							View view = mAdMobViewAbsLayout.getChildAt(i);
							if (view instanceof AdView) {
								view.setRotation(a);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Same scope and API-11 guard as setAdsViewRotation, applied to the X axis.
	 */
	@SuppressLint("NewApi")
	public
	void
	setAdsViewRotationX(final float a) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = mAdMobViewAbsLayout.getChildCount();
						for (int i=0;i<count;++i) {
							View view = mAdMobViewAbsLayout.getChildAt(i);
							if (view instanceof AdView) {
								view.setRotationX(a);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Same scope and API-11 guard as setAdsViewRotation, applied to the Y axis.
	 */
	@SuppressLint("NewApi")
	public
	void
	setAdsViewRotationY(final float a) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = mAdMobViewAbsLayout.getChildCount();
						for (int i=0;i<count;++i) {
							View view = mAdMobViewAbsLayout.getChildAt(i);
							if (view instanceof AdView) {
								view.setRotationY(a);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Edits the AbsoluteLayout params in place and reassigns them so the move is applied; y is
	 * left unchanged. The cast holds because showAds gives absolute-mode banners AbsoluteLayout
	 * params.
	 */
	public
	void
	setAdsViewX(final int x) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof AdView) {
							AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams)
									view.getLayoutParams();
							p.x = x;
							view.setLayoutParams(p);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Same as setAdsViewX, but changes only the y coordinate.
	 */
	public
	void
	setAdsViewY(final int y) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof AdView) {
							AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams)
									view.getLayoutParams();
							p.y = y;
							view.setLayoutParams(p);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Moves Buttons in the absolute container, which hold only the close button that showAds adds.
	 */
	public
	void
	setAdsViewCloseX(final int x) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof Button) {
							AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams)
									view.getLayoutParams();
							p.x = x;
							view.setLayoutParams(p);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Same as setAdsViewCloseX, but changes only the y coordinate.
	 */
	public
	void
	setAdsViewCloseY(final int y) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof Button) {
							AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams)
									view.getLayoutParams();
							p.y = y;
							view.setLayoutParams(p);
						}
					}
				}
			});
		}
	}
	
	/**
	 * onAdLoaded sets these buttons back to VISIBLE, so hiding the close button before the banner
	 * loads is undone; call this after the load event.
	 */
	public
	void
	setAdsViewCloseVisible(final boolean visible) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof Button) {
							view.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sets both coordinates in one layout pass instead of two.
	 */
	public
	void
	setAdsViewPos(final int x, final int y) {
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int count = mAdMobViewAbsLayout.getChildCount();
					for (int i=0;i<count;++i) {
						View view = mAdMobViewAbsLayout.getChildAt(i);
						if (view instanceof AdView) {
							AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams)
									view.getLayoutParams();
							p.x = x;
							p.y = y;
							view.setLayoutParams(p);
						}
					}
				}
			});
		}
	}
	
	/**
	 * Sets the point the rotation setters turn around, for absolute-mode AdViews only, and needs
	 * API 11.
	 */
	@SuppressLint("NewApi")
	public
	void
	setAdsViewPivotX(final float pivotX) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = mAdMobViewAbsLayout.getChildCount();
						for (int i=0;i<count;++i) {
							View view = mAdMobViewAbsLayout.getChildAt(i);
							if (view instanceof AdView) {
								view.setPivotX(pivotX);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Sets the Y pivot for absolute-mode AdViews, with the same API-11 guard as setAdsViewPivotX.
	 */
	@SuppressLint("NewApi")
	public
	void
	setAdsViewPivotY(final float pivotY) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count = mAdMobViewAbsLayout.getChildCount();
						for (int i=0;i<count;++i) {
							View view = mAdMobViewAbsLayout.getChildAt(i);
							if (view instanceof AdView) {
								view.setPivotY(pivotY);
							}
						}
					}
				});
			}
		}
	}
	
	/**
	 * Handles banner events. Each callback forwards its own integer code, and the interstitial
	 * listener below uses different codes for the same events, so the receiver can tell banner
	 * from interstitial.
	 */
	private
	AdListener mAdsViewListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				// In docked mode the close button is a direct child of each RelativeLayout
				// wrapper, so two levels of search reach it.
				int count = mAdMobViewLayout.getChildCount();
				for (int i=0;i<count;++i) {
					View view = mAdMobViewLayout.getChildAt(i);
					if (view instanceof RelativeLayout) {
						RelativeLayout lay = (RelativeLayout) view;
						int count2 = lay.getChildCount();
						for (int j=0;j<count2;j++) {
							View view2 = lay.getChildAt(j);
							if (view2 instanceof Button) {
								view2.setVisibility(View.VISIBLE);
							}
						}
					}
				}
				
				// In absolute mode the close button is a direct child of the container.
				count = mAdMobViewAbsLayout.getChildCount();
				for (int i=0;i<count;++i) {
					View view = mAdMobViewAbsLayout.getChildAt(i);
					if (view instanceof Button) {
						view.setVisibility(View.VISIBLE);
					}
				}
				RCNativeFactory.NotifyAdmobOnListener(4);
			}
			
			@Override
			public void onAdOpened() {
				RCNativeFactory.NotifyAdmobOnListener(8);
			}
			
			@Override
			public void onAdClosed() {
				RCNativeFactory.NotifyAdmobOnListener(10);
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// errorCode is not forwarded; the receiver only learns that the load failed.
				RCNativeFactory.NotifyAdmobOnListener(6);
			}
			
			@Override
			public void onAdLeftApplication() {
				RCNativeFactory.NotifyAdmobOnListener(12);
			}
	};
	
	/**
	 * Handles interstitial events, reporting each one with a code distinct from the banner
	 * listener's.
	 */
	private
	AdListener mInterstitialListener = new AdListener() {
			@Override
			public void onAdLoaded() {
				RCNativeFactory.NotifyAdmobOnListener(5);
			}
	
			@Override
			public void onAdOpened() {
				RCNativeFactory.NotifyAdmobOnListener(9);
			}
	
			@Override
			public void onAdClosed() {
				RCNativeFactory.NotifyAdmobOnListener(11);
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				RCNativeFactory.NotifyAdmobOnListener(7);
			}
			
			@Override
			public void onAdLeftApplication() {
				RCNativeFactory.NotifyAdmobOnListener(13);
			}
	};
}
