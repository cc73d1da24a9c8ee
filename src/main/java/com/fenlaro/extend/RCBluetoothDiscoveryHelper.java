/*
 * Keeps one process-wide wrapper around the default Bluetooth adapter for an activity and passes
 * adapter and discovery events to a listener. Once onLuaBinding has run, that listener forwards
 * each event into Lua through the loader while holding Moai.sAkuLock. The lifecycle runs in order:
 * onCreate builds the instance, onLuaBinding attaches the loader and listener, init registers the
 * broadcast receiver, and onDestroy unregisters it and drops the instance. Enable and discoverable
 * requests go through system activities, and onActivityResult reads the Bundle kept in
 * mRequestData to chain a discoverable request or a discovery. startDiscovery switches the adapter
 * on, directly or by asking the user, and then discoveringDevices reports paired devices and
 * starts a scan whose found devices reach the listener through the receiver.
 */
package com.fenlaro.extend;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.naef.jnlua.LuaState;
import com.mirolia.moai.Moai;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class RCBluetoothDiscoveryHelper {

	// INTERFACE
	public interface RCBluetoothDiscoveryListener {
		void addDevice(String name, String mac);
		void addBondedDevice(String name, String mac);
		/**
		 * Receives the whole set from queryPairedDevices, which calls it only when the set is
		 * non-empty.
		 */
		void addBondedDevice(Set<BluetoothDevice> deviceSet);
		
		void scanStart();
		void scanDone();
		void scanCancel();
		
		void scanModeChanged();		
		void stateChanged();
		void connectionStateChanged();
	}
	
	// CALLBACK ACTIVITY REQUEST
	private static final int REQUEST_ENABLE_BT_CODE = 8008;
	/**
	 * onActivityResult tells the two system requests apart only by these codes, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_DISCOVERABLE_BT_CODE = 9009;
	
	// MANAGE INSTANCE
	public static RCBluetoothDiscoveryHelper getInstance() {
		// Returns null before onCreate and after onDestroy, yet the static entry points below
		// dereference it without a check.
		return mInstanceHelper;
	}
	
	public static void onCreate(Activity activity) {		
		// Only the first onCreate builds a helper; later calls keep the first activity until
		// onDestroy clears the instance. The listener stays null until onLuaBinding sets one.
		if (mInstanceHelper == null)
			mInstanceHelper = new RCBluetoothDiscoveryHelper(activity, null);
	}
	
	public static void onActivityResult(int request, int result, Intent data) {
		if (request == REQUEST_ENABLE_BT_CODE) {
			if (result == Activity.RESULT_OK) {
				
				// Relies on onLuaBinding having set mLuaLoader before any result arrives. For the
				// enable request, result codes other than RESULT_OK and RESULT_CANCELED are
				// ignored.
				getInstance().mLuaLoader.callRequestEnableResult(true);				
				
				// The Bundle that requestEnable attached to the request is kept by the helper,
				// because the system's result intent does not carry it back.
				Bundle bundle = getInstance().mRequestData;
				if (bundle != null){
					// Example: a bundle holding "requestDiscoverable" = 120 leads to a 120-second
					// discoverable request that carries the same bundle, so a later decline can
					// still chain discovery. A value of -1 there selects the 300-second default.
					if (bundle.containsKey("requestDiscoverable")){	
						int time = bundle.getInt("requestDiscoverable");
						getInstance().requestDiscoverable(time, bundle);
					}else{
						if (bundle.getBoolean("discoveringDevices")){
							getInstance().discoveringDevices();
						}
					}
				}
				
			} else if (result == Activity.RESULT_CANCELED) {
				
				getInstance().mLuaLoader.callRequestEnableResult(false);
								
			}
		} else if (request == REQUEST_DISCOVERABLE_BT_CODE ) {
			// The discoverable activity returns the granted duration as its result code, so any
			// result other than RESULT_CANCELED counts as acceptance.
			if (result != Activity.RESULT_CANCELED) {
				getInstance().mLuaLoader.callRequestDiscoveringResult(true);
			} else {
				getInstance().mLuaLoader.callRequestDiscoveringResult(false);
				// Discovery is chained only when the user declined discoverability.
				if (getInstance().mRequestData != null){
					
					Bundle bundle = getInstance().mRequestData;
					
					if (bundle.getBoolean("discoveringDevices")){
						getInstance().discoveringDevices();
					}
				}
			}
		}
	}
	
	/**
	 * Must run after onCreate. The loader is pushed as a Java function and called with
	 * "RCBluetooth" as its single argument, expecting no results. Each listener callback below
	 * enters Lua only while holding the shared Moai.sAkuLock.
	 */
	public static void onLuaBinding(LuaState luaState) {
		RCBluetoothDiscoveryHelper instance = getInstance();
		RCBluetoothLuaLoader luaLoader = new RCBluetoothLuaLoader();	
		instance.mLuaLoader = luaLoader;
		
		luaState.pushJavaFunction(luaLoader);
		luaState.pushString("RCBluetooth");
		luaState.call(1, 0);
		
		instance.setListener( new RCBluetoothDiscoveryListener() {
			
			@Override
			public void scanStart() {
				synchronized (Moai.sAkuLock) {					
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callScanStartCallback();
				}
			}
			
			@Override
			public void scanDone() {
				synchronized (Moai.sAkuLock) {					
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callScanDoneCallback();
				}
			}
				
			@Override
			public void addDevice(String name, String mac){
				synchronized (Moai.sAkuLock) {					
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callAddDeviceCallback(name, mac);
				}
			}
			
			@Override
			public void addBondedDevice(String name, String mac) {
				synchronized (Moai.sAkuLock) {					
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callAddBondedDevice(name, mac);
				}
			}

			@Override
			public void scanCancel() {
				synchronized (Moai.sAkuLock) {					
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callScanCancelCallback();
				}
			}

			@Override
			public void addBondedDevice(Set<BluetoothDevice> deviceSet) {
				synchronized (Moai.sAkuLock) {									
					RCBluetoothDiscoveryHelper.getInstance().mLuaLoader.callAddBondedDevice(deviceSet);
				}
			}

			// These three callbacks are empty, so scan-mode, adapter-state and connection-state
			// events reach no Lua code.
			@Override
			public void scanModeChanged() {
			}

			@Override
			public void stateChanged() {
			}

			@Override
			public void connectionStateChanged() {
			}		
		});
		
	}
	
	public static void onDestroy() {
		// Needs a live instance. Stopping cancels any scan and unregisters the receiver before the
		// reference is dropped.
		RCBluetoothDiscoveryHelper instance = getInstance();
		instance.stopDiscoveringDevices();
		// The helper holds the activity, so the next onCreate makes a new one.
		mInstanceHelper = null;
	}
	
	// REAL INSTANCE
	private static RCBluetoothDiscoveryHelper mInstanceHelper = null;
	
	private BluetoothAdapter mBluetoothAdapter;
	private BroadcastReceiver mDiscoveringReceiver;
	
	private RCBluetoothLuaLoader mLuaLoader ;
	
	private Activity mActivity;	
	private RCBluetoothDiscoveryListener mListener;
	/**
	 * Used by requestDiscoverable when it is given -1: 5 * 60 = 300 seconds.
	 */
	public static int DEFAULT_REQUEST_DISCOVERABLE = 5 * 60; // 5 minute
	
	/**
	 * True from a successful init until stopDiscoveringDevices. It stops init from registering the
	 * receiver a second time.
	 */
	private boolean mInit;
	// extras of the last enable or discoverable request, and whether discovery waits for the
	// adapter to turn on
	private Bundle mRequestData;
	private boolean mDiscoverWhenOn;

	/**
	 * A null adapter means the device has no Bluetooth. Every adapter-using method checks
	 * isSupport first.
	 */
	public RCBluetoothDiscoveryHelper(Activity activity, RCBluetoothDiscoveryListener listener) {
		mListener = listener;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mActivity = activity;
		mDiscoveringReceiver = null;
		mInit = false;
	}
	
	@SuppressLint("InlinedApi")
	public void init() {
		// Does nothing without an adapter or once already initialised.
		if (!mInit && isSupport()) {
			mInit = true;
			// initialize receiver
			mDiscoveringReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
					
					if (BluetoothDevice.ACTION_FOUND.equals(action)) {
						// Get the BluetoothDevice object from the Intent
						BluetoothDevice device = intent
								.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// If it's already paired, skip it, because it's been listed already
						if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
							if (mListener != null)
								mListener.addDevice(device.getName(), device.getAddress());
						}
					} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {		
						if (mListener != null)
							mListener.scanDone();
					} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
						if (mListener != null)
							mListener.scanStart();
					} else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
						if (mListener != null)
							mListener.connectionStateChanged();
					} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
						// The -1 default never equals STATE_ON, so a missing extra does nothing.
						// The flag is cleared before the scan starts, so later ON transitions do
						// not rescan.
						if (mDiscoverWhenOn && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
							mDiscoverWhenOn = false;
							discoveringDevices();
						}
						if (mListener != null)
							mListener.stateChanged();
					}else if (BluetoothAdapter.ACTION_SCAN_MODE_CHANGED.equals(action)) {
						if (mListener != null)
							mListener.scanModeChanged();						
					}
				}
			};
			
			IntentFilter filter;
			filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
			// One receiver is registered under six filters, or five below Honeycomb. A single
			// unregisterReceiver in stopDiscoveringDevices removes all of them.
			mActivity.registerReceiver(mDiscoveringReceiver, filter);
			
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
			mActivity.registerReceiver(mDiscoveringReceiver, filter);
			
			filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
			mActivity.registerReceiver(mDiscoveringReceiver, filter);
			
			filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			mActivity.registerReceiver(mDiscoveringReceiver, filter);
			
			// ACTION_CONNECTION_STATE_CHANGED exists only from API level 11.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
				filter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
				mActivity.registerReceiver(mDiscoveringReceiver, filter);
			}
			
			filter = new IntentFilter(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
			mActivity.registerReceiver(mDiscoveringReceiver, filter);
			
		}
	}
	
	public void setListener(RCBluetoothDiscoveryListener listener) {
		mListener = listener;
	}
	
	public int getState() {
		// Without an adapter it reports STATE_OFF instead of failing.
		return isSupport() ? mBluetoothAdapter.getState() : BluetoothAdapter.STATE_OFF;
	}
	
	public boolean isDiscovering() {
		return isSupport() ? mBluetoothAdapter.isDiscovering() : false;
	}
	
	// check if device supported bluetooth
	public boolean isSupport() {
		return (mBluetoothAdapter != null);
	}
	
	/** request the user to turn on bluetooth
	 * @param data extras attached to the request, e.g. key "discoveringDevices":
	 *             bool: discovering devices after enable
	 */
	public void requestEnable(Bundle data) {
		// Nothing happens if the adapter is already on: mRequestData keeps its old value and no
		// result comes back, so any chained discovery in data does not run.
		if (isSupport() && !mBluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            mRequestData = data;
            if (data != null)
            	enableBtIntent.putExtra("bundle", data);
            mActivity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT_CODE);
		}
	}
	
	public void requestDiscoverable(int time, Bundle data) {
		if (isSupport()) {
			if (time == -1)
				time = DEFAULT_REQUEST_DISCOVERABLE;
			
			Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
			discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, time);
			// Replaces the bundle from any earlier request; onActivityResult reads only the latest
			// one.
			mRequestData = data;
			if (data != null)
				discoverableIntent.putExtra("bundle", data);
			mActivity.startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_BT_CODE);
		}
	}
	
	
	public Set<BluetoothDevice> queryPairedDevices() {
		// Without an adapter the empty set is returned and the listener is not called.
		Set<BluetoothDevice> pairedDevices = new HashSet<BluetoothDevice>();
		
		if (isSupport()){
			// Get a set of currently paired devices
			pairedDevices = mBluetoothAdapter.getBondedDevices();

			if (pairedDevices.size() > 0) {
				if (mListener != null)
					mListener.addBondedDevice(pairedDevices);
			}
		}
		return pairedDevices;	
	}
	
	public boolean discoveringDevices() {
		
		// Any running scan is cancelled first. Paired devices are reported before scanning, and
		// the receiver skips bonded devices on ACTION_FOUND, so each device is listed once. The
		// result is startDiscovery's, or false with no adapter.
		cancelDiscovery();
		if (!isSupport())
			return false;
		   
		queryPairedDevices();		
	    return mBluetoothAdapter.startDiscovery();
	}
	
	public boolean cancelDiscovery(){
		return isSupport() ? mBluetoothAdapter.cancelDiscovery() : false;		
	}
	
	public void stopDiscoveringDevices() {
		if (isSupport()) {
			// Make sure we're not doing discovery anymore
			cancelDiscovery();
			// Only a receiver that init registered is removed; init may then register it again.
			if (mDiscoveringReceiver != null) {
				// Clearing the receiver and mInit lets a later init register a fresh receiver.
				mActivity.unregisterReceiver(mDiscoveringReceiver);
				mDiscoveringReceiver = null;
				mInit = false;
			}
		}		
	}
	
	//start discovery after get all permission
	public void startDiscovery() {
		if (isSupport()) {
			
			if (isDiscovering())
				cancelDiscovery();
			
			if (!mBluetoothAdapter.isEnabled()) {
				// turn on adapter directly if permitted, otherwise ask the user
				if (mActivity.checkCallingOrSelfPermission(Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED) {
					// enable() is asynchronous, so unless the adapter is on at once, discovery
					// starts when the receiver that init registered hears it turn on.
					mBluetoothAdapter.enable();
					// Example: if the adapter is still off right after enable(), the flag becomes
					// true and the STATE_ON broadcast starts discovery. If it is already on,
					// discovery starts here.
					mDiscoverWhenOn = !mBluetoothAdapter.isEnabled();
					if (!mDiscoverWhenOn)
						discoveringDevices();
				} else {
					// Without the permission the user is asked instead. On RESULT_OK,
					// onActivityResult finds "discoveringDevices" in the kept bundle and starts
					// discovery.
					Bundle data = new Bundle();
					data.putBoolean("discoveringDevices", true);
					requestEnable(data);					
				}
			} else
				discoveringDevices();
		}
	}
	
	// listen for client 
	public BluetoothServerSocket listen(String sdpName, String uuid) {
		if (isSupport()) {
			try {
				// Returns null with no adapter or when opening the socket throws IOException. A
				// malformed uuid string makes UUID.fromString throw IllegalArgumentException,
				// which is not caught.
				return mBluetoothAdapter.listenUsingRfcommWithServiceRecord(sdpName, UUID.fromString(uuid));
			} catch (IOException e) {
				e.printStackTrace();
			}			
		}
		return null;
	}
	
	//create bluetooth socket client
	public BluetoothSocket createClient(String mac, String uuid) {
		if (isSupport())
			try {
				// Only IOException is caught, in which case null is returned. An invalid mac makes
				// getRemoteDevice throw IllegalArgumentException, which propagates to the caller.
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac);
				return device.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
			} catch (IOException e) {
	            e.printStackTrace();
	        }		
		return null;
	}
	
}
