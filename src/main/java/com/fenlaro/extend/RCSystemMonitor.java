/*
 * Reports device state to a MoaiActivity: low memory and ringer mode are read from system services
 * on each query, while screen on/off is tracked from broadcasts. start() creates a nested
 * BroadcastReceiver that registers itself on the activity for screen-off, screen-on, user-present
 * and ringer-mode actions, and stop() unregisters it. Screen broadcasts update the shared
 * mIsScreenOn flag and pass the current lock state to the activity's onScreenLockStateChanged().
 * isScreenOn() is only kept current between start() and stop().
 */
package com.fenlaro.extend;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.mirolia.moai.MoaiActivity;

public class RCSystemMonitor {
	private MoaiActivity mActivity;
	private RCSystemEventReceiver mRCSystemEventReceiver;
	/**
	 * Starts true and changes only in onReceive, so it keeps its last value once the receiver is
	 * stopped.
	 */
	private boolean mIsScreenOn;
	private boolean mIsSilentModeEnabled;
	private boolean mIsLowMemory;
	
	public RCSystemMonitor(MoaiActivity activity) {
		mActivity = activity;
		mRCSystemEventReceiver = null;
		mIsScreenOn = true;
		mIsSilentModeEnabled = false;
		mIsLowMemory = false;
	}
	
	/**
	 * Low memory. This is just a snapshot of the current memory state.
	 */
	public boolean isLowMemory() {
		// Fills a fresh MemoryInfo from ActivityManager and copies its lowMemory flag into
		// mIsLowMemory, so the field holds the system value as of the latest call.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        
        if (mi.lowMemory != mIsLowMemory) {
        	mIsLowMemory = mi.lowMemory;        	
        }
        
        return mIsLowMemory;
	}
	
	public boolean isRunning() {
		return mRCSystemEventReceiver != null;
	}	

	public boolean isScreenLocked() {
		KeyguardManager km = (KeyguardManager)mActivity.getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * Screen on. This is just a snapshot of the screen state.
	 * If you want to know when the screen state changes use
	 * MoaiActivity::onScreenLockStateChanged().
	 */
	public boolean isScreenOn() {
		return mIsScreenOn;
	}
	
	/**
	 * Same as !isScreenOn. Just added to make sure you don't
	 * get confused.
	 *
	 */
	public boolean isScreenOff() {
		return !isScreenOn();
	}
	
	/**
	 * Same as !isScreenLocked. Just added to make sure you don't
	 * get confused.
	 *
	 */
	public boolean isScreenUnlocked() {
		return !isScreenLocked();
	}
	
	public boolean isSilentModeEnabled() {
		AudioManager am =  (AudioManager)mActivity.getSystemService(Context.AUDIO_SERVICE);

		// Any ringer mode other than normal counts as silent, so vibrate mode returns true as well
		// as silent mode.
		if (am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			mIsSilentModeEnabled = true;
		} else {
			mIsSilentModeEnabled = false;
		}
		
		return mIsSilentModeEnabled;
	}
	
	public void start() {		
		// The guard keeps repeated calls from registering a second receiver, because constructing
		// one registers it.
		if (mRCSystemEventReceiver == null) {
			mRCSystemEventReceiver = new RCSystemEventReceiver(this);
		}
	}

	public void stop() {
		// Nulling the field after dispose() turns a second stop() into a no-op instead of
		// unregistering twice, and makes isRunning() return false.
		if (mRCSystemEventReceiver != null) {
			mRCSystemEventReceiver.dispose();
			mRCSystemEventReceiver = null;
			mIsSilentModeEnabled = false;
		}
	}
	
	public void update() {
		// Called only to refresh the cached low-memory flag; the returned value is discarded.
		isLowMemory();
	}
	
	public MoaiActivity getActivity() {
		return mActivity;
	}
	
	private static class RCSystemEventReceiver extends BroadcastReceiver {		
		private RCSystemMonitor mMonitor;
		
		public RCSystemEventReceiver(RCSystemMonitor systemMonitor) {
			mMonitor = systemMonitor;
			
			IntentFilter intentFilter = new IntentFilter();			
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			intentFilter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
			
			// Registration happens in the constructor, so each instance must be paired with
			// exactly one dispose().
			mMonitor.getActivity().registerReceiver(this, intentFilter);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null && action.length() > 0) {
					if (action.equals(Intent.ACTION_SCREEN_OFF)) {
						mMonitor.mIsScreenOn = false;
						// Lock state is read from KeyguardManager when the broadcast arrives
						// rather than inferred from the screen action.
						mMonitor.getActivity().onScreenLockStateChanged(mMonitor.isScreenLocked());
					} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
						mMonitor.mIsScreenOn = true;
						mMonitor.getActivity().onScreenLockStateChanged(mMonitor.isScreenLocked());
					} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
						// User-present follows the user getting past the keyguard, so unlocked is
						// reported directly without querying.
						mMonitor.getActivity().onScreenLockStateChanged(false);
					} else if (action.equals(AudioManager.RINGER_MODE_CHANGED_ACTION)) {
					}
				}
			}
		}
		
		public void dispose() {
			mMonitor.getActivity().unregisterReceiver(this);
		}
	}
}
