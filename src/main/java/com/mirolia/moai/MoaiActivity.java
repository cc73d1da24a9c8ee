/*
 * Hosts the engine on Android and fixes the order it starts in. onCreate first gives the activity
 * to each extension, then builds the engine view inside the view manager's layout, then creates
 * the engine context and binds the Lua modules under Moai.sAkuLock, and only then runs main.lua.
 * After that the lifecycle callbacks fan out to the extensions, and the engine is paused while the
 * view's frame loop is stopped. Activity and permission results are passed on to the managers that
 * handle them. Orientation changes and screen locks become engine calls.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.fenlaro.extend.RCActivityResultManager;
import com.fenlaro.extend.RCAdsmobLuaLoader;
import com.fenlaro.extend.RCBluetoothDiscoveryHelper;
import com.fenlaro.extend.RCGoogleAnalytics;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;
import com.fenlaro.extend.RCNativeUIHelper;
import com.fenlaro.extend.RCRequestPermissionUtils;
import com.fenlaro.extend.RCSystemMonitor;
import com.fenlaro.extend.RCViewManager;
import com.fenlaro.extend.RCWindowOrientation;
import com.naef.jnlua.LuaState;

//================================================================//
// MoaiActivity
//================================================================//
/**
 * The game's activity: it hands itself to every extension, stacks the engine view under the
 * overlay, binds the Lua modules into the engine's Lua state, runs main.lua and forwards the
 * lifecycle.
 */
public class MoaiActivity extends Activity {

	private MoaiView mMoaiView;
	private RCSystemMonitor mSystemMonitor;
	private RCWindowOrientation mOrientation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These run ahead of the RCViewManager.instance() and RCMoaiRuntime.getInstance() calls
		// below, so each extension holds the activity before the view and Lua state are built.
		RCMoaiRuntime.setMoaiActivity(this);
		RCViewManager.onCreate(this);
		RCNativeFactory.onCreate(this);
		RCActivityResultManager.onCreate(this);
		RCBluetoothDiscoveryHelper.onCreate(this);
		RCRequestPermissionUtils.onCreate(this);
		RCNativeUIHelper.onCreate(this);
		RCGoogleAnalytics.onCreate(this);
		RCAdsmobLuaLoader.onCreate(this);
		MoaiAdmobAds.onCreate(this);
		MoaiHeyZap.onCreate(this);
		MoaiCrashlytics.onCreate(this);

		mMoaiView = new MoaiView(this);
		// The engine view has to reach the view manager before getContentView is read, so that the
		// layout set as the content already holds it.
		RCViewManager.instance().setMoaiView(mMoaiView);
		setContentView(RCViewManager.instance().getContentView());

		mSystemMonitor = new RCSystemMonitor(this);
		// The starting orientation is kept so that onConfigurationChanged can pass the engine both
		// the old and the new id.
		mOrientation = RCWindowOrientation.fromCurrentWindowUsing(this);

		// Moai.createContext returns the handle of the engine's Lua state, and RCMoaiRuntime wraps
		// it in the LuaState that the bindings below register into.
		RCMoaiRuntime.getInstance().newLuaState(Moai.createContext());
		LuaState luaState = RCMoaiRuntime.getInstance().getLuaState();
		// Binding writes into the engine's Lua state, so it takes the same lock as every engine
		// call.
		synchronized (Moai.sAkuLock) {
			RCBluetoothDiscoveryHelper.onLuaBinding(luaState);
			RCRequestPermissionUtils.onLuaBinding(luaState);
			RCNativeUIHelper.onLuaBinding(luaState);
			RCGoogleAnalytics.onLuaBinding(luaState);
			RCAdsmobLuaLoader.onLuaBinding(luaState);
		}
		MoaiLog.i("MoaiActivity onCreate: Lua modules bound");

		// main.lua runs only after all five modules are bound, so the script can use them from its
		// first line.
		Moai.runScript("main.lua");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The system monitor runs only between onStart and onStop, and its lock changes arrive in
		// onScreenLockStateChanged.
		mSystemMonitor.start();
		RCNativeUIHelper.onStart();
		MoaiHeyZap.onStart();
		MoaiCrashlytics.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The engine is unpaused before the view restarts its frame loop, so the first tick after
		// resuming finds it running.
		Moai.pause(false);
		mMoaiView.onResume();
		RCRequestPermissionUtils.onResume();
		RCNativeUIHelper.onResume();
		RCGoogleAnalytics.onResume();
		MoaiHeyZap.onResume();
		MoaiCrashlytics.onResume();
	}

	@Override
	protected void onPause() {
		// This mirrors onResume: the frame loop stops before the engine is paused, and
		// super.onPause runs last.
		mMoaiView.onPause();
		Moai.pause(true);
		RCRequestPermissionUtils.onPause();
		RCNativeUIHelper.onPause();
		RCGoogleAnalytics.onPause();
		MoaiCrashlytics.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		mSystemMonitor.stop();
		RCRequestPermissionUtils.onStop();
		RCNativeUIHelper.onStop();
		RCGoogleAnalytics.onStop();
		MoaiHeyZap.onStop();
		MoaiCrashlytics.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		RCGoogleAnalytics.onDestroy();
		RCNativeUIHelper.onDestroy();
		MoaiHeyZap.onDestroy();
		RCBluetoothDiscoveryHelper.onDestroy();
		RCNativeFactory.getNativeFactory().destroy();
		RCViewManager.instance().destroy();
		RCActivityResultManager.onDestroy();
		RCMoaiRuntime.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to both managers, whatever its request code.
		RCActivityResultManager.onActivityResult(requestCode, resultCode, data);
		RCBluetoothDiscoveryHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		RCRequestPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The manifest keeps orientation changes here, so the engine is told of each new orientation.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		RCWindowOrientation orientation = RCWindowOrientation.fromCurrentWindowUsing(this);
		// A null orientation, or one equal to the last one reported, sends nothing.
		if (orientation != null && orientation != mOrientation) {
			synchronized (Moai.sAkuLock) {
				// The engine gets the previous orientation's id first and the new one second, and
				// mOrientation changes only after the call.
				RCNativeFactory.RCNotifyOrientationEvent(mOrientation.getIntId(), orientation.getIntId());
			}
			mOrientation = orientation;
		}
	}

	/**
	 * Called by RCSystemMonitor: the engine and its sounds pause while the screen is locked.
	 */
	public void onScreenLockStateChanged(boolean locked) {
		Moai.pause(locked);
		if (locked) {
			RCNativeFactory.pauseMedia();
		} else {
			RCNativeFactory.resumeMedia();
		}
	}
}
