/*
 * Static bridge between the Moai runtime and Android. Its public static methods pass view,
 * text-field, alert and activity-indicator work to the RCViewManager singleton and sound work to
 * an RCMediaManager. They also query or start system services, intents and the screen orientation.
 * onCreate must run first: it stores the input method manager and builds the single instance that
 * holds the Activity and the media manager, and getActivity and getMediaManager return null until
 * then. Calls back into native code go through the Notify and nativeAlertResult wrappers, which
 * hold Moai.sAkuLock. Keyboard, exit, popup, image-picker and orientation work is posted to the UI
 * thread.
 */
package com.fenlaro.extend;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mirolia.moai.Moai;
import com.mirolia.moai.MoaiLog;

import java.util.HashMap;
import java.util.List;

public class RCNativeFactory {
	
	/**
	 * Set in onCreate and null before it, so hideKeyboard and inputMethodActive need onCreate to
	 * have run.
	 */
	private static InputMethodManager sInputMethodManager;
	/**
	 * The one instance read by getActivity, getMediaManager and getNativeFactory; it stays null
	 * until onCreate builds it.
	 */
	private static RCNativeFactory sNativeFactory = null;
		
	private Activity mActivity;
	private RCMediaManager mMediaManager;
	
	/**
	 * Orientation codes accepted by requestScreenOrientation, from 0 to 3; any other value leaves
	 * the requested orientation unchanged.
	 */
	private static int ORIENTATION_PORTRAIT  = 0;
	private static int ORIENTATION_LANDSCAPE_LEFT = 1;
	private static int ORIENTATION_PORTRAIT_UPSIDE_DOWN = 2;
	private static int ORIENTATION_LANDSCAPE_RIGHT = 3;
	
	/**
	 * Private, so instances come only from onCreate. Sounds are initialised with the activity
	 * here, so the media manager is usable as soon as onCreate returns.
	 */
	private RCNativeFactory(Activity activity) {
		mActivity = activity;
		mMediaManager = new RCMediaManager();		
		mMediaManager.initSounds(activity);
	}
	
	/**
	 * Releases the media manager but keeps the static instance, so getMediaManager still returns
	 * the released manager afterwards.
	 */
	public void destroy()
	{
		mMediaManager.release();
	}
	
	
	/**
	 * Must run before any method here that reads the activity, the media manager or the input
	 * method manager.
	 */
	public static void onCreate(Activity activity)
	{
		MoaiLog.i ( "RCNativeFactory onCreate: Initializing RCNativeFactory");		
		sInputMethodManager = ( InputMethodManager )activity.getSystemService ( Context.INPUT_METHOD_SERVICE );
		sNativeFactory = new RCNativeFactory(activity);
	}
	
	/**
	 * Returns the value RCViewManager gives back, unchanged.
	 */
	public static int newEditText(int viewID, int offsetX, int offsetY, int width, int height, boolean singleLine) {
		return RCViewManager.instance().newEditText(viewID, offsetX, offsetY, width, height, singleLine);
	}

	/**
	 * This wrapper and the ones that follow address views by the integer viewID and forward
	 * straight to the RCViewManager singleton.
	 */
	public static void removeView(int viewID) {
		RCViewManager.instance().removeViewByTag(viewID);
	}

	public static String getTextViewText(int viewID) {
		return RCViewManager.instance().getTextViewTextByTag(viewID);
	}

	public static void setTextViewText(int viewID, String newText) {
		RCViewManager.instance().setTextViewTextByTag(viewID, newText);
	}
	
	public static void setViewVisible(int viewID, boolean visible) {
		RCViewManager.instance().setViewVisibleByTag(viewID, visible);
	}
	
	public static void setTextViewAlign(int viewID, String align) {
		RCViewManager.instance().setTextViewAlign(viewID, align);
	}
	
	public static void setViewPosition(int viewID, int xLoc, int yLoc) {
		RCViewManager.instance().setViewPositionByTag(viewID, xLoc, yLoc);
	}
	
	public static void setViewScale(int viewID, float scaleX, float scaleY) {
		RCViewManager.instance().setViewScaleByTag(viewID, scaleX, scaleY);
	}

	public static String getViewTagFocus() {
		return RCViewManager.instance().getViewTagFocus();
	}
	
	/**
	 * Private and unused by setKeyboardFocus, which calls RCViewManager directly.
	 */
	private static void setTextViewFocusByTag(int viewID, boolean focus) {
		RCViewManager.instance().setTextViewFocusByTag(viewID, focus);
	}
	
	public static void setTextViewTextSizeByTag(int viewID, float textSize) {
		RCViewManager.instance().setTextViewTextSizeByTag(viewID, textSize);
	}

	public static void setTextViewColorByTag(int viewID, int r, int g, int b,	int a) {
		RCViewManager.instance().setTextViewColorByTag(viewID, r, g, b, a);
	}
	
	public static void setViewBackgroundColorByTag(int viewID, int r, int g, int b, int a) {
		RCViewManager.instance().setViewBackgroundColorByTag(viewID, r, g, b, a);
	}
	
	public static void setSecureTextViewByTag(int viewID, boolean isSecuredTextView) {
		RCViewManager.instance().setSecureTextViewByTag(viewID, isSecuredTextView);
	}
	
	public static void setTextViewReturnKeyByTag(int viewID, final String returnKeyType) {
		RCViewManager.instance().setTextViewReturnKey(viewID, returnKeyType);
	}
	
	public static void setInputTypeEditTextByTag(int viewID, String inputType) {
		RCViewManager.instance().setInputTypeEditTextByTag(viewID, inputType);
	}
	
	public static void setTextViewHintTextByTag(int viewID, String hintText)
	{
		RCViewManager.instance().setTextViewHintTextByTag(viewID, hintText);
	}
	
	public static void setTextViewHintTextColorByTag(int viewID, int r, int g, int b, int a)
	{
		RCViewManager.instance().setTextViewHintTextColorByTag(viewID, r, g, b, a);
	}
	 
	/**
	 * Holding Moai.sAkuLock keeps this native callback from running at the same time as any other
	 * code that synchronizes on that lock.
	 */
	public static void NotifyTextChangeComplete(int viewID, String oldText, String newText, int cursorPosition, String deletedText, int deletedCount) {
		synchronized ( Moai.sAkuLock ){
			RCNotifyTextChangeComplete ( viewID, oldText, newText, cursorPosition, deletedText, deletedCount);
		}
	}
	
	public static void NotifyTextOnFocus(int viewID, boolean hasFocus) {
		synchronized ( Moai.sAkuLock ){
			RCNotifyTextOnFocus ( viewID, hasFocus);
		}
	}
	public static void NotifyTextOnSubmit(int viewID) {
		synchronized ( Moai.sAkuLock ){
			RCNotifyTextOnSubmit( viewID);
		}
	}
	
	/**
	 * Uses the same locking as the text notifications above.
	 */
	public static void NotifyAdmobViewLoadResult(boolean isOK) {
		synchronized ( Moai.sAkuLock ){
			RCNotifyAdmobViewLoadResult(isOK);
		}
	}

	public static void NotifyAdmobInterstitialLoadResult(boolean isOK) {
		synchronized ( Moai.sAkuLock ){
			RCNotifyAdmobInterstitialLoadResult(isOK);
		}
	}
	
	public static void NotifyAdmobOnListener(int eventType)
	{
		synchronized ( Moai.sAkuLock ){
			RCNotifyAdmobOnListener(eventType);
		}
	}
	


	/**
	 * Absolute path of the primary external storage, returned even when checkSDCard reports false.
	 */
	public static String getSDCardDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * True only for MEDIA_MOUNTED; a read-only mount sets the available flag but not the writable
	 * one, so it yields false.
	 */
	public static boolean  checkSDCard()
	{
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		if ( Environment.MEDIA_MOUNTED.equals(state) ) {
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) ) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong; we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}

		// The non-short-circuit & gives the same result as && here; both flags are true only in
		// the mounted case.
		return (mExternalStorageWriteable & mExternalStorageAvailable) ;
	}
	
	//keyboard --
	public static void hideKeyboard( final View view ) {
		RCViewManager.instance().postOnUIThread( new Runnable() {
		
			@Override
			public void run() {
			
				sInputMethodManager.hideSoftInputFromWindow ( view.getApplicationWindowToken(), 0);
			}
		});
	}
	
	/**
	 * Moves focus to the content view before hiding, so the text field that had focus no longer
	 * holds it when the keyboard closes.
	 */
	private static void hideKeyboard() {
		RCViewManager.instance().postOnUIThread( new Runnable() {
		
			@Override
			public void run() {
			
				RCViewManager.instance().getContentView().requestFocus();
				sInputMethodManager.hideSoftInputFromWindow ( RCViewManager.instance().getContentView().getApplicationWindowToken(), 0);
			}
		});
	}
	
	/**
	 * A viewTag of 0 means hide the keyboard, and any other value focuses that text view. Nothing
	 * happens when there is no activity or it is finishing.
	 */
	public static void setKeyboardFocus(int viewTag) {
		Activity activity = RCNativeFactory.getActivity ();
		if (activity != null) {
			if (activity.isFinishing ()) {
				return;
			}
			
			if (viewTag == 0) {
				hideKeyboard ();
			}
			else {
				RCViewManager.instance().setTextViewFocusByTag(viewTag, true);
			}
		}
	}
	
	/**
	 * Calls isActive() with no view argument, which asks whether any view is active in the input
	 * method.
	 */
	public static boolean inputMethodActive() {
	    return sInputMethodManager.isActive();
	}
	
	/**
	 * The Notify wrappers above call these while holding Moai.sAkuLock.
	 */
	protected static native void RCNotifyTextChangeComplete ( int viewID, String oldText, String newText, int cursorPosition, String deletedText, int deletedCount );
	protected static native void RCNotifyTextOnFocus(int viewID, boolean hasFocus);
	protected static native void RCNotifyTextOnSubmit(int viewID);

	protected static native void RCNotifyAdmobViewLoadResult(boolean isOK);
	protected static native void RCNotifyAdmobInterstitialLoadResult(boolean isOK);
	protected static native void RCNotifyAdmobOnListener(int eventType);
	

	/**
	 * Public, and this class has no wrapper for them that takes Moai.sAkuLock.
	 */
	public static native void RCNotifyMediaSoundEndListener (int viewID);
	public static native void RCNotifyOrientationEvent( int fromOrientation, int toOrientation);
	public static native void RCNotifySelectImageEvent(String imagePath);
	
	//-----------------------------------------------------------------//
	// Activity Indicator Methods
	//-----------------------------------------------------------------//
	
	public static void setActivityIndicator ( boolean isActivityIndicatorOn, String title, boolean showDelay) {
		RCViewManager.instance().setActivityIndicator( isActivityIndicatorOn, title, showDelay );
	}

	//-----------------------------------------------------------------//
	// Alert Methods
	//-----------------------------------------------------------------//
	
	protected static native void RCNativeAlertResult(int resultID);
	
	/**
	 * Reports resultID to native code under Moai.sAkuLock, in the same way as the Notify wrappers.
	 */
	public static void nativeAlertResult(int resultID)
	{
		synchronized ( Moai.sAkuLock ){
			RCNativeAlertResult( resultID );
		}
	}
	
	public static void showAlert(final String title, final String message, final String[] buttonTitles) {
		RCViewManager.instance().showAlert( title, message, buttonTitles);
	}
	
	public static void cancelAlert() {
		RCViewManager.instance().cancelAlert ( );
	}

	// End alert methods

	
	//exit application
	public static void requestExit(final int timeToClose) {
		// timeToClose is in milliseconds, as CountDownTimer takes it. At 0 the runtime is paused
		// with Moai.pause(true) before the activity finishes.
		if(timeToClose == 0) {
			RCViewManager.instance().postOnUIThread( new Runnable() {
				public void run() {	
					Moai.pause(true);
					
					final Activity activity = RCNativeFactory.getActivity ();
					activity.finish();
				}
			});
			// Returning here keeps the timer path from also running.
			return;

		}
		
		RCViewManager.instance().postOnUIThread( new Runnable() {
			public void run() {
				// CountDownTimer schedules through a Handler on the creating thread's Looper, so
				// it is built inside the UI-thread runnable. onTick is unused, so only the total
				// counts: 3000 finishes the activity about 3 s later. This path does not pause
				// Moai first.
				CountDownTimer countDownTimer = new CountDownTimer(timeToClose, 1000) {

			         public void onTick(long millisUntilFinished) {
			             // not use
			         }

			         public void onFinish() {
			   			// The activity is looked up when the timer fires, not when the timer was
			   			// scheduled.
			   			final Activity activity = RCNativeFactory.getActivity ();
						activity.finish();
			         }
			      };

			      countDownTimer.start();				
			}
		});
	}
	
	//sending
	public static boolean canShowActivityFor(Intent intent) {
		// True when queryIntentActivities finds at least one activity that accepts the intent
		// under MATCH_DEFAULT_ONLY. Without an activity the result stays false.
		boolean found = false;
		final Activity activity = RCNativeFactory.getActivity ();

		if (activity != null) {
			PackageManager packageManager = activity.getPackageManager();
		    List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		    int listSize = list.size();
		    if (listSize > 0) {
		    	found = true;
		    }
		}
	    
	    return found;
	}
	
	
	/**
	 * Builds a default SmsSetting or MailSetting intent with no parameters and tests whether
	 * anything resolves it. Names are compared ignoring case, so "sms" also matches.
	 */
	public static boolean canShowPopup(String popupName)
	{
		final Activity activity = RCNativeFactory.getActivity ();
		
		boolean result = false;

		if (activity != null) {			
			
			Intent intent = null;

			if ("SMS".equalsIgnoreCase(popupName)) {
				SmsSetting smsSetting = new SmsSetting();
				intent = smsSetting.toIntent();
			} else if ("Mail".equalsIgnoreCase(popupName)) {
				MailSetting mailSetting = new MailSetting();
				intent = mailSetting.toIntent();
			}
			
			result = canShowActivityFor( intent );
		}
		return result;
	}
	
	/**
	 * Names other than SMS or Mail, in any case, are ignored.
	 */
	public static void showPopup(String popupName, HashMap parameters) {
		if ("SMS".equalsIgnoreCase(popupName)) {
			showSendSmsPopup( parameters );
		} else if ("Mail".equalsIgnoreCase(popupName)) {
			showSendMailPopup( parameters );
		}
	}
	
	public static void showSendSmsPopup(HashMap params) 
	{
		
		final Activity activity = RCNativeFactory.getActivity ();

		if (activity != null) {
			// The settings are built on the calling thread, and only startActivityForResult runs
			// on the UI thread.
			final SmsSetting smsSetting = SmsSetting.from(params);
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Request code 2 is also used by the mail popup, so the two results share one
					// code.
					activity.startActivityForResult(smsSetting.toIntent(), 2);
				}					 
			});
		}
	}
	
	public static void showSendMailPopup(HashMap params)	{
		final Activity activity = RCNativeFactory.getActivity ();

		if (activity != null) {			
			
			// Unlike SmsSetting.from, MailSetting.from also receives the activity.
			final MailSetting mailSetting = MailSetting.from(activity, params);
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.startActivityForResult(mailSetting.toIntent(), 2);
				}					 
			});
		}
	}
	


	public static void showSelectImage(final String imageName, final int limitWidth, final int limitHeight) {
		
		final Activity activity = RCNativeFactory.getActivity ();

		if (activity != null) {			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					 RCSelectImageActivityHandler imageHandler = new RCSelectImageActivityHandler(imageName, limitWidth, limitHeight);
					 int actionId = RCActivityResultManager.registerActivityResultHandler(imageHandler);
					 Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				        intent.setType("image/*");
				        activity.startActivityForResult(Intent.createChooser(intent,""), actionId);					 
				}					 
			});
		}		
	}
	
    //sound support
    public static RCNativeFactory getNativeFactory(){
    	return sNativeFactory;
    }
    
    /**
     * Null before onCreate. Every media wrapper below except resumeMedia and pauseMedia
     * dereferences the result without a check, so those wrappers need onCreate to have run.
     */
    public static RCMediaManager getMediaManager()
    {
 
    	return (sNativeFactory != null ? sNativeFactory.mMediaManager : null);
    }
    
    public static Activity getActivity(){
    	return (sNativeFactory != null ? sNativeFactory.mActivity : null);
    }
	
    public static void stopSound(int streamId, float volume) {
   	 	RCNativeFactory.getMediaManager().stopSound(streamId, volume);
    }
    public static void loadEventSound(int eventId, String file) {
    	RCNativeFactory.getMediaManager().loadEventSound(eventId, file);
    }

    public static void loadSoundMedia(int mediaView, String mediaFile) {
    	RCNativeFactory.getMediaManager().loadSound( mediaView, mediaFile);
    }
    
    public static int playMedia(int mediaView,boolean bLoop) {
    	// A rate of 1.0f is used when the caller gives none.
    	return playMedia(mediaView, bLoop, 1.0f);
    }

    public static int playMedia(int mediaView,boolean bLoop, float rate) {
    	return RCNativeFactory.getMediaManager().playMedia(mediaView, bLoop, rate);
    }

    public static void pauseMedia(int mediaView) {
    	RCNativeFactory.getMediaManager().pauseMedia(mediaView);
    }

    public static void stopMedia(int mediaView) {
    	RCNativeFactory.getMediaManager().stopMedia(mediaView);
    }
    public static void stopStreamId(int streamId) {
    	RCNativeFactory.getMediaManager().stopStreamId(streamId);
    }

    public static void setMediaVolume(int mediaView, float volume) {
    	RCNativeFactory.getMediaManager().setVolume(mediaView, volume);
    }
	
    public static void releaseMedia(int mediaView) {
    	RCNativeFactory.getMediaManager().release(mediaView);
    }

    public static void unloadMedia(int mediaPlayer) {
    	RCNativeFactory.getMediaManager().unload(mediaPlayer);
    }


    /**
     * The null check makes this method and pauseMedia() do nothing before onCreate.
     */
    public static void resumeMedia() {
    	RCMediaManager mediaMgr = RCNativeFactory.getMediaManager();
    	if (mediaMgr != null)
    		mediaMgr.resumeAll();
    }
    
    public static void pauseMedia() {
    	RCMediaManager mediaMgr = RCNativeFactory.getMediaManager();
    	if (mediaMgr != null)
    		mediaMgr.pauseAll();
    }

    
    /**
     * hasVibrator exists only from HONEYCOMB on, which the version check below guards. timeVibrate
     * is in milliseconds. Any Throwable is swallowed, so a failed vibration never reaches the
     * caller. Nothing happens without an activity or while it is finishing.
     */
    @SuppressLint("NewApi")
	public static void callVibrate(int timeVibrate)
    {
    	Activity activity = RCNativeFactory.getActivity ();		
		
		if (activity != null && !activity.isFinishing()) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			
			if (vibrator != null) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (vibrator.hasVibrator()) {
						try {
							vibrator.vibrate(timeVibrate);
						} 
						catch (Throwable ex) {
						}
					}
				}
				else {
					// Below 3.0 hasVibrator() is not available
					try {
						vibrator.vibrate(timeVibrate);
					} 
					catch (Throwable ex) {
					}
				}
			}
		}
    }
    
	
	public static int getNetworkConnectionType() {
		// Stays CONNECTION_NONE when there is no activity, no active network, a type other than
		// mobile or Wi-Fi, or any exception. Callers get the ordinal, so the enum's declaration
		// order is what they depend on.
		Moai.ConnectionType connectionType = Moai.ConnectionType.CONNECTION_NONE;
		
		try {
   			Activity activity = RCNativeFactory.getActivity ();
			
			if (activity != null) {
				ConnectivityManager connectivity = ( ConnectivityManager )activity.getSystemService ( Context.CONNECTIVITY_SERVICE );
				NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo ();

				if (activeNetwork != null) {
					int type = activeNetwork.getType ();

					switch (type) {
					case ConnectivityManager.TYPE_MOBILE:
						connectionType = Moai.ConnectionType.CONNECTION_WWAN;
						break;
					case ConnectivityManager.TYPE_WIFI:
						connectionType = Moai.ConnectionType.CONNECTION_WIFI;
						break;
					}
				}
			}
		}
		catch (Throwable t) {}

		return connectionType.ordinal();
	}
	
	public static String[] getFontNames() {
		return RCTypefacesMgr.getFontNames ();
	}
	
	public static void setEnableMultiTouch(boolean enable) {
		RCViewManager.instance().setEnableMultiTouch(enable);
	}
	
	public static String getTargetAppStore() {
		// The default when the manifest has no "targetedAppStore" meta-data value.
		String targetAppStore = "google";
		
		final Activity activity = RCNativeFactory.getActivity ();		
				
		if (activity != null) {
			try {
				// ai.metaData is null when the application declares no meta-data, which the
				// NullPointerException branch covers.
				ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
				String storeValue = ai.metaData.getString("targetedAppStore");
				if (storeValue != null) {
					targetAppStore = storeValue;
				}
			} 
			catch (PackageManager.NameNotFoundException e) {
				MoaiLog.i("Failed to load meta-data, NameNotFound: " + e.getMessage());
			} 
			catch (NullPointerException e) {
				MoaiLog.i("Failed to load meta-data, NullPointer: " + e.getMessage());
			}
		}
		
		return targetAppStore;
	}
	
	public static int getStreamVolume(int type) {
    	// Like the other media wrappers, this needs onCreate to have run.
    	return RCNativeFactory.getMediaManager().getStreamVolume(type);
	}
	
	public static int getStreamMaxVolume(int type) {
    	return RCNativeFactory.getMediaManager().getStreamMaxVolume(type);
	}
	
	public static boolean isPackageInstalled(String packageName) {
	    boolean found = false;
	    try {
			final Activity activity = RCNativeFactory.getActivity ();		
		
			if (activity != null) {
				// Presence is decided only by whether getPackageInfo throws NameNotFoundException;
				// the returned info, and the signatures it was asked for, are discarded.
				activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			}
	        
	    	found = true;
	    } catch (PackageManager.NameNotFoundException e) {
	    }

	    return found;
	}
	
	public static void requestScreenOrientation(final int orientation){
		try {
			final Activity activity = RCNativeFactory.getActivity ();					
			if (activity != null) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							// Runs on the UI thread and maps 0 to portrait, 1 to landscape, 3 to
							// reverse landscape and 2 to reverse portrait.
							if(orientation == ORIENTATION_PORTRAIT) {
								activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							}else if(orientation == ORIENTATION_LANDSCAPE_LEFT) {
								activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
							}else if(orientation == ORIENTATION_LANDSCAPE_RIGHT) {
								activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
							}else if(orientation == ORIENTATION_PORTRAIT_UPSIDE_DOWN) {
								activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							}
							
							// Also rotates the absolute view layout: 0° for landscape left and
							// 180° for landscape right. For the portrait codes the rotation is
							// left as it was.
							if(orientation == ORIENTATION_LANDSCAPE_LEFT) {
								RCViewManager.instance().getAbsoluteViewLayout().setRotation(0);
							} else if(orientation == ORIENTATION_LANDSCAPE_RIGHT) {
								RCViewManager.instance().getAbsoluteViewLayout().setRotation(180);
							}							
						}
					});  
			}	
		} catch (Exception ex) {
		}
	}
}
