/*
 * Bridges the Moai runtime to Google Mobile Ads on Android. Its static methods create, place,
 * transform and remove a single banner, and load and show a single interstitial. Each call checks
 * the shared isDisabled flag and then posts its view work to the activity's UI thread, so onCreate
 * must run before init, and init (which builds the listeners and the two overlay containers)
 * before any ad call. Ad callbacks are not returned to callers; they become AdmobEvent ordinals
 * queued on the runtime's event manager. A banner goes into either a gravity-placed container
 * (static) or a full-screen absolute container (dynamic), and that choice decides which
 * positioning calls move it.
 */
package com.mirolia.moai;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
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
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCViewManager;
import com.fenlaro.extend.events.RCEventManager;
import com.fenlaro.rubycelladmobid.manager.AdmobUnitIdSystemManager;

import java.security.MessageDigest;

public class MoaiAdmobAds {
	
	/**
	 * Screen positions passed as plain ints: BOTTOM_POS is 0, TOP_POS 1, LEFT_POS 2, RIGHT_POS 3
	 * and CENTER_POS 4. moveAdsView compares its arguments against these ordinals, so reordering
	 * the constants changes what callers' numbers mean.
	 */
	private enum AdmobPos {
		BOTTOM_POS,
		TOP_POS,
		LEFT_POS,
		RIGHT_POS,
		CENTER_POS;
		/**
		 * Maps an int back to a constant, falling back to the first one when the int is out of
		 * range; for example valueOf(7) or valueOf(-1) gives BOTTOM_POS.
		 */
		public static AdmobPos valueOf(int ordinal)
	    {
	        AdmobPos[] values = AdmobPos.values();
	        return ordinal >= 0 && ordinal < values.length ?
	                                    values[ordinal] : BOTTOM_POS;
	    }
	};
	
	/**
	 * Banner sizes by ordinal, from ADSIZE_BANNER at 0 to ADSIZE_SMART_BANNER at 6. newAdsView,
	 * getAdsViewWidth and getAdsViewHeight all match their adsizeInt against these ordinals, so
	 * the order must stay in step with callers.
	 */
	private enum AdmobAdSize {
		ADSIZE_BANNER,
		ADSIZE_LARGE_BANNER,
		ADSIZE_FULL_BANNER,
		ADSIZE_LEADERBOARD,
		ADSIZE_MEDIUM_RECTANGLE,
		ADSIZE_WIDE_SKYSCRAPER,
		ADSIZE_SMART_BANNER;
		/**
		 * An ordinal outside 0..6 gives ADSIZE_BANNER, which is the same fallback the size chains
		 * use.
		 */
		public static AdmobAdSize valueOf(int ordinal)
	    {
	        AdmobAdSize[] values = AdmobAdSize.values();
	        return ordinal >= 0 && ordinal < values.length ?
	                                    values[ordinal] : ADSIZE_BANNER;
	    }
	};
	
	/**
	 * Event codes sent to the runtime as ordinals, with banner and interstitial events
	 * alternating: VIEW_LOADED is 0, INTERSTITIAL_LOADED 1, VIEW_FAILED_TO_LOAD 2, and so on up to
	 * VIEW_BTNCLOSED_CLICKED at 10. The receiver sees only the number, so inserting or reordering
	 * constants shifts every code after that point.
	 */
	private enum AdmobEvent {		
		ADMOB_VIEW_LOADED,
		ADMOB_INTERSTITIAL_LOADED,
		ADMOB_VIEW_FAILED_TO_LOAD,
		ADMOB_INTERSTITIAL_FAILED_TO_LOAD,
		ADMOB_VIEW_OPENED,
		ADMOB_INTERSTITIAL_OPENED,
		ADMOB_VIEW_CLOSED,
		ADMOB_INTERSTITIAL_CLOSED,
		ADMOB_VIEW_LEFT_APPLICATION,
		ADMOB_INTERSTITIAL_LEFT_APPLICATION,
		ADMOB_VIEW_BTNCLOSED_CLICKED;
		/**
		 * An out-of-range int decodes as ADMOB_VIEW_LOADED.
		 */
		public static AdmobEvent valueOf(int ordinal)
	    {
	        AdmobEvent[] values = AdmobEvent.values();
	        return ordinal >= 0 && ordinal < values.length ?
	                                    values[ordinal] : ADMOB_VIEW_LOADED;
	    }
	};
	
	/**
	 * Factory for banner and interstitial objects from a unit ID. It is created only inside init's
	 * UI-thread task, so it stays null until that task has run.
	 */
	private static AdmobUnitIdSystemManager sAdmobUnitIdSystemManager;
	private static final boolean USING_BUTTON_CLOSE = false;
	/**
	 * Static-banner container. It is added to the overlay with bottom, horizontally centred
	 * gravity, and moveAdsView changes that gravity.
	 */
	private static LinearLayout mAdMobViewLayout = null;	
	/**
	 * Dynamic-banner container that fills the overlay. Its LinearLayout children are what the x, y
	 * and rotation setters act on.
	 */
	private static AbsoluteLayout mAdMobViewAbsLayout = null;	
	/**
	 * Ensures init runs its body once per onCreate, which resets this flag.
	 */
	private static boolean isInit = false;
	/**
	 * The current banner, or null when none exists. internaldestroyAds clears it, and newAdsView
	 * sets it only after the banner's load request has been issued.
	 */
	private static AdView mAdmobView = null;	
	private static MoaiAdmobAds sInstance = null;
	/**
	 * Default unit ID from init, used when newAdsView or loadInterstitial get a null or empty ID.
	 */
	private static String sAdmobID = null;	
	/**
	 * Upper-case MD5 hex of the device's ANDROID_ID, registered as a test device when a request
	 * asks for test ads.
	 */
	private static String sMyAndroidID = null;
	private static AdListener mAdsViewListener;
	private static InterstitialAd mInterstitialAd;
	private static AdListener mInterstitialListener;
	/**
	 * When true, every public call is a no-op. It starts true and is cleared by onCreate on API 9
	 * and above. It is set again if init's UI setup throws.
	 */
	private static boolean isDisabled = true;
	
	/**
	 * Resets the shared state so that a new activity instance can call init again. It leaves
	 * sAdmobUnitIdSystemManager, mInterstitialAd and sMyAndroidID as they were until init or a
	 * load replaces them.
	 */
	public static void onCreate(Activity activity) {
		isInit = false;
		mAdMobViewLayout = null;
		mAdMobViewAbsLayout = null;
		sInstance = null;
		sAdmobID = null;
		mAdmobView = null;		
		mAdsViewListener = null;
		mInterstitialListener = null;
		// Ads are enabled only from GINGERBREAD (API 9) upwards; older systems keep every call a
		// no-op.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			isDisabled = false;
		}
		else {
			isDisabled = true;
		}
	}
	
	public static boolean isDisabled() {
		return isDisabled;
	}
	
	public static void init(String admobID) {
		// The isInit guard makes repeat calls do nothing, including calls that pass a different
		// admobID; only onCreate re-arms it.
		if ( !isDisabled() && !isInit) {
			isInit = true;
			mAdmobView = null;
			
			// Each banner callback posts its AdmobEvent ordinal to the runtime's event queue. If
			// the runtime has no event manager yet, the callback is dropped silently. The
			// errorCode in onAdFailedToLoad is not forwarded; only the event kind is.
			mAdsViewListener = new AdListener() {

	            @Override
	            public void onAdLoaded() {
	            	RCEventManager oEventManager = RCMoaiRuntime
								.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_VIEW_LOADED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdOpened() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_VIEW_OPENED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdClosed() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_VIEW_CLOSED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {	               
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_VIEW_FAILED_TO_LOAD.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdLeftApplication() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_VIEW_LEFT_APPLICATION.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }
	        };
	        
	        // Same pattern as the banner listener, using the interstitial codes (the odd ordinals
	        // 1, 3, 5, 7 and 9).
	        mInterstitialListener = new AdListener() {

	            @Override
	            public void onAdLoaded() {
	            	RCEventManager oEventManager = RCMoaiRuntime
								.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_INTERSTITIAL_LOADED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdOpened() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_INTERSTITIAL_OPENED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdClosed() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_INTERSTITIAL_CLOSED.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdFailedToLoad(int errorCode) {	               
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_INTERSTITIAL_FAILED_TO_LOAD.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }

	            @Override
	            public void onAdLeftApplication() {
	            	RCEventManager oEventManager = RCMoaiRuntime
							.getEventManager();
        					if (oEventManager != null) {
        						MoaiAdmobAdsEvent oEvent = new MoaiAdmobAdsEvent(
        								AdmobEvent.ADMOB_INTERSTITIAL_LEFT_APPLICATION.ordinal());
        						oEventManager.addEvent(oEvent);
        					}
	            }
	        };
			
			
	        
	        // The listeners above exist as soon as init returns, but the containers and the unit
	        // ID manager are built later, on the UI thread. Later calls post their work to the
	        // same UI queue, so it runs after this setup.
	        Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						try {
							final Activity act = RCMoaiRuntime.getMoaiActivity();
							// If there is no view manager, activity or overlay, the containers
							// stay null and init is not retried, because isInit is already true.
							if (RCViewManager.instance() != null && act != null) {
								final ViewGroup layout = RCViewManager.instance().getOverlayLayout();
								if (layout != null) {
									mAdMobViewLayout = new LinearLayout(act);
							         // WRAP_CONTENT with bottom-centre gravity makes the static
							         // banner start at the bottom middle of the overlay.
							         // moveAdsView later relies on these params being
							         // FrameLayout.LayoutParams.
							         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							         		FrameLayout.LayoutParams.WRAP_CONTENT,
							         		FrameLayout.LayoutParams.WRAP_CONTENT,
											 Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							         
							         mAdMobViewLayout.setLayoutParams( params );						         
							         
							         layout.addView(mAdMobViewLayout);
							         
							         mAdMobViewAbsLayout = new AbsoluteLayout(act);
							         // MATCH_PARENT lets dynamic banners be placed at any absolute
							         // x and y across the whole overlay.
							         FrameLayout.LayoutParams paramsAbs = new FrameLayout.LayoutParams(
							         		FrameLayout.LayoutParams.MATCH_PARENT,
							         		FrameLayout.LayoutParams.MATCH_PARENT
							         		);
							         
							         mAdMobViewAbsLayout.setLayoutParams( paramsAbs );						         
							         
							         layout.addView(mAdMobViewAbsLayout);
							         
							         sAdmobUnitIdSystemManager = new AdmobUnitIdSystemManager(act);
								}
							}
						}catch (Exception e) {
							e.printStackTrace();
							// Any failure while building the containers disables the whole module,
							// so later calls skip their work instead of touching half-built views.
							isDisabled = true;
						}
					}
				});
			}
			
			// An empty or null admobID keeps whatever default was set before; after onCreate that
			// default is null.
			if (admobID != null && admobID.length() > 0) {
				sAdmobID = admobID;
			}
			
			sMyAndroidID = getAndroidId();
		}
	}
	
	/**
	 * Removes the current banner, detaching it from its parent before destroying it, and then
	 * empties both containers so that the wrapper layouts newAdsView created are dropped too.
	 * Errors from destroy are swallowed so that cleanup always reaches the null assignment. It
	 * touches views, so callers invoke it only from UI-thread runnables.
	 */
	private static void internaldestroyAds() {
		if ( !isDisabled()) {
			if (mAdmobView != null) {
				ViewGroup parent = (ViewGroup)mAdmobView.getParent();
				if (parent != null) {
					parent.removeView(mAdmobView);
				}
				try {
					mAdmobView.destroy();
				}catch(Exception e) {
					
				}catch (Error e) {
					
				}
			}
			mAdmobView = null;
			if (mAdMobViewLayout != null)
				mAdMobViewLayout.removeAllViews();
			if (mAdMobViewAbsLayout != null)
				mAdMobViewAbsLayout.removeAllViews();
		}
	}
	
	/**
	 * Hashes the device's ANDROID_ID with MD5 and formats it as 32 upper-case hex digits. If
	 * hashing throws for any reason, including a null ID, the Throwable is caught and an empty
	 * string is returned.
	 */
	private static String getAndroidId() {
		String md5Android;
		md5Android = "";
		String m_androidId = Settings.Secure.getString(RCMoaiRuntime.getContext()
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(m_androidId.getBytes());
			StringBuffer sb = new StringBuffer();

			for (int i = 0; i < digest.length; i++) {
				// Masking with 0xFF turns a negative byte into 0..255 before formatting; for
				// example byte -1 becomes 255 and formats as "ff" instead of "ffffffff".
				String s = Integer.toHexString(digest[i] & 0xFF);
				// Pads single-digit values so that each byte gives exactly two characters; byte
				// 0x0A gives "a", then "0a", and finally "0A" after upper-casing.
				if (s.length() < 2)
					s = "0" + s;
				sb.append(s);
			}
			md5Android = sb.toString();
			md5Android = md5Android.toUpperCase();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return md5Android;
	}
	
	/**
	 * adsizeInt is an AdmobAdSize ordinal. Any unknown value gives BANNER. An empty
	 * admobId falls back to the ID stored by init. If neither is set, nothing happens and no event
	 * is fired. Only one banner exists at a time, because the previous one is destroyed first.
	 */
	public static void newAdsView(final int adsizeInt, String admobId, final boolean test, final boolean dynamic) {
		// The ID fallback is resolved on the calling thread, but all view work, including
		// destroying the old banner, happens in the posted runnable.
		if ( !isDisabled()) {
			if (admobId == null || admobId.length() == 0){
				if (sAdmobID != null)
					admobId = sAdmobID;
			}
			if (admobId != null && admobId.length() != 0) {
				final String adUnitId = admobId;
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								// Checked again on the UI thread because the state can change
								// between posting and running; for example, init's setup may have
								// disabled the module.
								if ( !isDisabled()) {
									final Activity act = RCMoaiRuntime.getMoaiActivity();
									if (act != null) {
										// destroy previous ads if necessary
										internaldestroyAds();
										
										// If init's UI setup never created the manager, no banner
										// is made and no event is posted.
										if (sAdmobUnitIdSystemManager != null) {
											 AdView adsView = sAdmobUnitIdSystemManager.newAdView(adUnitId, RCMoaiRuntime.getContext(), null);	
								            
								            // adsizeInt 4 gives MEDIUM_RECTANGLE, and any value
								            // outside 0..6 gives BANNER. The same chain appears in
								            // getAdsViewWidth and getAdsViewHeight, so the
								            // reported size matches the banner that is built.
								            if(adsizeInt == AdmobAdSize.ADSIZE_BANNER.ordinal())
								            	adsView.setAdSize(AdSize.BANNER);
								            else if(adsizeInt == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
								            	adsView.setAdSize(AdSize.LARGE_BANNER);
								            else if(adsizeInt == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
								            	adsView.setAdSize(AdSize.FULL_BANNER);
								            else if(adsizeInt == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
								            	adsView.setAdSize(AdSize.LEADERBOARD);
								            else if(adsizeInt == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
								            	adsView.setAdSize(AdSize.MEDIUM_RECTANGLE);							
								            else if(adsizeInt == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
								            	adsView.setAdSize(AdSize.WIDE_SKYSCRAPER);
								            else if(adsizeInt == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
								            	adsView.setAdSize(AdSize.SMART_BANNER);
								            else
								            	adsView.setAdSize(AdSize.BANNER);
											
											// Static banners nest as RelativeLayout, then a
											// horizontal LinearLayout aligned to the top, then the
											// AdView, inside mAdMobViewLayout. They move only with
											// that container's gravity and with margins.
											if (!dynamic) {
												RelativeLayout layoutAds = new RelativeLayout(act);
												layoutAds.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
															 LinearLayout.LayoutParams.WRAP_CONTENT));
												// This path needs init's setup to have created
												// mAdMobViewLayout. The runnable's catch turns a
												// failure here into a banner failed-to-load event.
												mAdMobViewLayout.addView(layoutAds);
												LinearLayout containerAds = new LinearLayout(act);
												containerAds.setOrientation(LinearLayout.HORIZONTAL);
												RelativeLayout.LayoutParams containerAdsLayout = 
														new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
														 								LinearLayout.LayoutParams.WRAP_CONTENT);
												
												containerAdsLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
												containerAds.setLayoutParams(containerAdsLayout);
												layoutAds.addView(containerAds);
												containerAds.addView(adsView);
												containerAds.setId(138643541);	
											}
											else {
												// Dynamic banners are wrapped in one LinearLayout
												// placed at absolute (0, 0). That wrapper is the
												// child that setAdsViewX, setAdsViewY and the
												// rotation setters find by its LinearLayout type.
												LinearLayout layoutAds = new LinearLayout(act);
												layoutAds.setOrientation(LinearLayout.HORIZONTAL);
												
												AbsoluteLayout.LayoutParams layoutAdsLayout = new AbsoluteLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
														 LinearLayout.LayoutParams.WRAP_CONTENT, 
														 0, 0);
												layoutAds.setLayoutParams(layoutAdsLayout);
												layoutAds.addView(adsView);
												mAdMobViewAbsLayout.addView(layoutAds);
											}
								            
								            AdRequest.Builder builder = new AdRequest.Builder();
								            // Emulators always receive test ads. A real device
								            // receives them only when test is true, identified by
								            // its hashed ANDROID_ID.
								            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); // All emulators
								            if (test) {
								            	builder.addTestDevice(sMyAndroidID); // Test Android device
								            }
								            AdRequest adRequest = builder.build();

								            // The listener is attached before loadAd so that
								            // callbacks from this request reach the event queue.
								            adsView.setAdListener(mAdsViewListener);				            
								            adsView.loadAd(adRequest);
								            
								            mAdmobView = adsView;
										}
									}
								}
							} catch (Exception e) {
								// Exceptions and Errors during creation are reported to the
								// runtime as a banner failed-to-load event, through the same
								// listener path as a real failure.
								if (mAdsViewListener != null)
				            		mAdsViewListener.onAdFailedToLoad(2);
				            } catch (Error e) {
				            	if (mAdsViewListener != null)
				            		mAdsViewListener.onAdFailedToLoad(2);
				            }
						}
					});
				}
			}
		}
	}
	
	/**
	 * Issues a fresh request on the current banner without rebuilding it. If no banner exists when
	 * the runnable runs, nothing happens and no event is posted.
	 */
	public static void reloadAdsView(final boolean test) {
		try {
			if ( !isDisabled()) {
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if ( !isDisabled() && mAdmobView != null) {
								try {
									
									AdRequest.Builder builder = new AdRequest.Builder();					            
						            builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); // All emulators
						            if (test) {
						            	builder.addTestDevice(sMyAndroidID); // Test Android device
						            }
						            AdRequest adRequest = builder.build();
						            mAdmobView.loadAd(adRequest);
								} catch (Throwable e) {
									// A throw from building or loading the request is reported as
									// a banner failed-to-load event.
									if (mAdsViewListener != null)
					            		mAdsViewListener.onAdFailedToLoad(2);
					            }
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			if (mAdsViewListener != null)
        		mAdsViewListener.onAdFailedToLoad(2);
        }
	}
	
	/**
	 * Posts the banner removal to the UI thread. Failures while posting are ignored, and no event
	 * is emitted either way.
	 */
	public static void destroyAdsView() {
		try {
			if ( !isDisabled()) {
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if ( !isDisabled()) {
								internaldestroyAds();
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			
        }
	}
	
	public static void setAdsViewVisible(final boolean visible) {
		try {
			if ( !isDisabled()) {
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							try {
								if ( !isDisabled()) {
									// GONE rather than INVISIBLE means the containers take no
									// layout space while they are hidden. Both static and dynamic
									// banners are hidden together.
									int visibility = visible ? View.VISIBLE : View.GONE;
									
									if (mAdMobViewLayout != null)
										mAdMobViewLayout.setVisibility(visibility);
									if (mAdMobViewAbsLayout != null) {
										mAdMobViewAbsLayout.setVisibility(visibility);
									}
								}
							} catch (Throwable e) {
								e.printStackTrace();
				            }
						}
					});
				}
			}
		} catch (Throwable e) {
			
        }
	}	
	
	/**
	 * Works without a banner and can run on any thread. It returns the pixel width for the size
	 * ordinal, converting the AdSize's dp width by the screen density; for example, BANNER's 320
	 * dp becomes 640 px at density 2.0. When ads are disabled it returns 0.
	 */
	public static int getAdsViewWidth(int adsizeInt) {
		if (isDisabled()) {
			return 0;
		}
		
		AdSize adSize;
		
		if(adsizeInt == AdmobAdSize.ADSIZE_BANNER.ordinal())
        	adSize = AdSize.BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
        	adSize = AdSize.LARGE_BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
        	adSize = AdSize.FULL_BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
        	adSize = AdSize.LEADERBOARD;
        else if(adsizeInt == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
        	adSize = AdSize.MEDIUM_RECTANGLE;							
        else if(adsizeInt == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
        	adSize = AdSize.WIDE_SKYSCRAPER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
        	adSize = AdSize.SMART_BANNER;
        else
        	adSize = AdSize.BANNER;

        return adSize.getWidthInPixels(RCMoaiRuntime.getContext());		
	}
	
	/**
	 * Same size choice as getAdsViewWidth, returning the height in pixels; BANNER's 50 dp gives
	 * 100 px at density 2.0. When ads are disabled it returns 0.
	 */
	public static int getAdsViewHeight(int adsizeInt) {
		if (isDisabled())
			return 0;
		
		AdSize adSize;
		
		if(adsizeInt == AdmobAdSize.ADSIZE_BANNER.ordinal())
        	adSize = AdSize.BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_LARGE_BANNER.ordinal())
        	adSize = AdSize.LARGE_BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_FULL_BANNER.ordinal())
        	adSize = AdSize.FULL_BANNER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_LEADERBOARD.ordinal())
        	adSize = AdSize.LEADERBOARD;
        else if(adsizeInt == AdmobAdSize.ADSIZE_MEDIUM_RECTANGLE.ordinal())
        	adSize = AdSize.MEDIUM_RECTANGLE;							
        else if(adsizeInt == AdmobAdSize.ADSIZE_WIDE_SKYSCRAPER.ordinal())
        	adSize = AdSize.WIDE_SKYSCRAPER;
        else if(adsizeInt == AdmobAdSize.ADSIZE_SMART_BANNER.ordinal())
        	adSize = AdSize.SMART_BANNER;
        else
        	adSize = AdSize.BANNER;

        return adSize.getHeightInPixels(RCMoaiRuntime.getContext());		
	}
	
	/**
	 * Each successful call replaces mInterstitialAd with a new object and starts loading it.
	 * Whether the ad is ready is known only through the loaded or failed events, and
	 * showInterstitial checks isLoaded.
	 */
	public static void loadInterstitial(String admobId, final boolean test) {
		try {
			if ( !isDisabled()) {
				if (admobId == null || admobId.length() == 0){
					if (sAdmobID != null)
						admobId = sAdmobID;
				}
				if (admobId != null && admobId.length() != 0) {
					final String adUnitId = admobId;
					Activity activity = RCMoaiRuntime.getMoaiActivity();
					if (activity != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								if ( !isDisabled()) {
									final Activity act = RCMoaiRuntime.getMoaiActivity();
									if (act != null) {
										try {
											
											// Needs sAdmobUnitIdSystemManager from init. If it is
											// still null, the resulting throw is caught below and
											// reported as an interstitial failure.
											mInterstitialAd = sAdmobUnitIdSystemManager.newInterstitialAd(adUnitId, RCMoaiRuntime.getContext());		
											mInterstitialAd.setAdListener(mInterstitialListener);
											
											AdRequest.Builder builder = new AdRequest.Builder();
											builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR); // All emulators
											if (test) {        
												builder.addTestDevice(sMyAndroidID); // Test Android device
											}
											AdRequest adRequest = builder.build();
												
											mInterstitialAd.loadAd(adRequest);
										} catch (Throwable e1) {
											// Clearing the field makes a later showInterstitial do
											// nothing until a new load succeeds.
											mInterstitialAd = null;
											if (mInterstitialListener != null)
							            		mInterstitialListener.onAdFailedToLoad(2);
										}
									}
								}
							}
						});
					}
				}
			}
		} catch (Throwable e) {
			mInterstitialAd = null;
			if (mInterstitialListener != null)
        		mInterstitialListener.onAdFailedToLoad(2);
        }
	}
	
	/**
	 * Shows the interstitial only if it has finished loading. Otherwise the call does nothing and
	 * posts no event, so callers should wait for ADMOB_INTERSTITIAL_LOADED.
	 */
	public static void showInterstitial() {
		try {
			if ( !isDisabled()) {
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if ( !isDisabled()) {
								try {
									if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {				            
										mInterstitialAd.show();
									}
								} catch (Throwable e) {
									mInterstitialAd = null;
					            }
							}
						}
					});
				}
			}
		} catch (Throwable e1) {
			mInterstitialAd = null;
        }
	}		
	
	/**
	 * Repositions only the static container, by changing its gravity. Dynamic banners in the
	 * absolute container are not affected.
	 */
	public static void moveAdsView(final int posVer, final int posHor) 
	{		
		try {
			if ( !isDisabled()) {
				Activity activity = RCMoaiRuntime.getMoaiActivity();
				if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							if ( !isDisabled()) {
								if (mAdMobViewLayout == null) 
									return;
								
								FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mAdMobViewLayout
										.getLayoutParams();
								
								int gravity = 0;
								// posHor 2 gives LEFT and 3 gives RIGHT; any other value,
								// including CENTER_POS or BOTTOM_POS, centres the banner
								// horizontally.
								if (posHor == AdmobPos.LEFT_POS.ordinal()) {
									gravity |= Gravity.LEFT;
								} else if (posHor == AdmobPos.RIGHT_POS.ordinal()) {
									gravity |= Gravity.RIGHT;
								} else {
									gravity |= Gravity.CENTER_HORIZONTAL;
								}
				
								// Only posVer 1 (TOP_POS) places the banner at the top; every
								// other value, including CENTER_POS, keeps it at the bottom.
								if (posVer == AdmobPos.TOP_POS.ordinal()) {
									gravity |= Gravity.TOP;
								} else {
									gravity |= Gravity.BOTTOM;
								}
				
								params.gravity = gravity;
								mAdMobViewLayout.setLayoutParams(params);
							}
						}
					});
				}
			}
		} catch (Throwable e) {
			
        }
	}	
	
	/**
	 * Rotates each dynamic wrapper around its pivot. On systems before HONEYCOMB (API 11), where
	 * View rotation is unavailable, the call does nothing.
	 */
	public static void setAdsViewRotation(final float rotation) 
	{
		if ( isDisabled())
			return;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						if ( !isDisabled()) {
							// Only LinearLayout children are rotated, which are the wrappers
							// newAdsView adds in dynamic mode; static banners are not affected.
							int childCount = mAdMobViewAbsLayout.getChildCount();
							for(int i = 0; i < childCount; i++) {
								View v = mAdMobViewAbsLayout.getChildAt(i);
								if (v instanceof LinearLayout)
									v.setRotation(rotation);
							}
						}
					}
				});
			}
		}
	}	
	
	/**
	 * Same as setAdsViewRotation but about the horizontal axis, so the wrapper tilts in 3D instead
	 * of spinning in the plane.
	 */
	public static void setAdsViewRotationX(final float rotationX) 
	{
		if ( isDisabled())
			return;
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						if ( !isDisabled()) {
							int childCount = mAdMobViewAbsLayout.getChildCount();
							for(int i = 0; i < childCount; i++) {
								View v = mAdMobViewAbsLayout.getChildAt(i);
								if (v instanceof LinearLayout)
									v.setRotationX(rotationX);
							}
						}
					}
				});
			}
		}
	}	
	
	/**
	 * Same as setAdsViewRotation but about the vertical axis.
	 */
	public static void setAdsViewRotationY(final float rotationY) 
	{
		if ( isDisabled())
			return;
		
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						if ( !isDisabled()) {
							int childCount = mAdMobViewAbsLayout.getChildCount();
							for(int i = 0; i < childCount; i++) {
								View v = mAdMobViewAbsLayout.getChildAt(i);
								if (v instanceof LinearLayout)
									v.setRotationY(rotationY);
							}
						}
					}
				});
			}
		}
	}	
	
	/**
	 * Moves every dynamic wrapper horizontally by rewriting its AbsoluteLayout x. Calling
	 * setLayoutParams again is what triggers a new layout pass with the changed value.
	 */
	public static void setAdsViewX(final int x) 
	{
		
		if ( isDisabled())
			return;
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled()) {
						int childCount = mAdMobViewAbsLayout.getChildCount();
						for(int i = 0; i < childCount; i++) {
							View v = mAdMobViewAbsLayout.getChildAt(i);
							if (v instanceof LinearLayout) {
								// The cast holds because newAdsView gives dynamic wrappers
								// AbsoluteLayout.LayoutParams.
								AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();								
								params.x = x;
								v.setLayoutParams(params);
							}
						}						
					}
				}
			});
		}
	}		
	
	/**
	 * Vertical counterpart of setAdsViewX, with y measured from the top of the overlay.
	 */
	public static void setAdsViewY(final int y) 
	{		
		if ( isDisabled())
			return;
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled()) {
						int childCount = mAdMobViewAbsLayout.getChildCount();
						for(int i = 0; i < childCount; i++) {
							View v = mAdMobViewAbsLayout.getChildAt(i);
							if (v instanceof LinearLayout) {
								AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) v.getLayoutParams();								
								params.y = y;
								v.setLayoutParams(params);
							}
						}						
					}
				}
			});
		}
	}		
		
	/**
	 * Moves the banner inside its wrapper by its margins.
	 */
	public static void setAdsViewCloseX(final int x) 
	{		
		// The banner's params come from its LinearLayout parent in both static and dynamic modes,
		// which is why the cast to MarginLayoutParams holds. It works only while a banner exists.
		if ( isDisabled())
			return;
		
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled() && mAdmobView != null) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAdmobView.getLayoutParams();								
						params.leftMargin = x;
						mAdmobView.setLayoutParams(params);
					}
				}
			});
		}
	}		
	
	/**
	 * Shifts the banner down inside its wrapper by its top margin, for example y = 20 leaves 20 px
	 * above it; it does nothing when no banner exists.
	 */
	public static void setAdsViewCloseY(final int y) 
	{		
		if ( isDisabled())
			return;
		
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled() && mAdmobView != null) {						
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAdmobView.getLayoutParams();								
						params.topMargin = y;
						mAdmobView.setLayoutParams(params);
					}
				}
			});
		}
	}			
	
	/**
	 * Acts only on Button children of the dynamic container. It uses INVISIBLE, so a hidden button
	 * keeps its place in the layout.
	 */
	public static void setAdsViewCloseVisible(final boolean visible) 
	{		
		if ( isDisabled())
			return;
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled()) {
						int childCount = mAdMobViewAbsLayout.getChildCount();
						for(int i = 0; i < childCount; i++) {
							View v = mAdMobViewAbsLayout.getChildAt(i);
							if (v instanceof Button) 
								v.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
						}
					}
				}
			});
		}
	}		
	
	/**
	 * Sets both coordinates of the banner in one layout pass, by its margins as setAdsViewCloseX.
	 */
	public static void setAdsViewPos(final int x, final int y) {
		// Writes both margins and applies them with a single setLayoutParams call, so there is no
		// intermediate layout with only one coordinate changed.
		if ( isDisabled())
			return;
		Activity activity = RCMoaiRuntime.getMoaiActivity();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if ( !isDisabled() && mAdmobView != null) {
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mAdmobView.getLayoutParams();								
						params.leftMargin = x;		
						params.topMargin = y;
						mAdmobView.setLayoutParams(params);						
					}
				}
			});
		}
	}
	
	/**
	 * The pivot is set on the banner itself, not on the dynamic wrapper that the rotation setters
	 * turn. It needs HONEYCOMB or later and an existing banner.
	 */
	public static void setAdsViewPivotX(final float pivotX) {
		if ( isDisabled())
			return;
						
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						if ( !isDisabled() && mAdmobView != null) {
							mAdmobView.setPivotX(pivotX);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Vertical pivot counterpart of setAdsViewPivotX, with the same API level and banner
	 * requirements.
	 */
	public static void setAdsViewPivotY(final float pivotY) {
		if ( isDisabled())
			return;
						
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Activity activity = RCMoaiRuntime.getMoaiActivity();
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@SuppressLint("NewApi")
					public void run() {
						if ( !isDisabled() && mAdmobView != null) {
							mAdmobView.setPivotY(pivotY);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Declared native, so a call links to a native implementation at run time; if none is
	 * registered, the JVM throws UnsatisfiedLinkError.
	 */
	protected static native void RCNotifyAdmobAdsOnListener(int function);

}
