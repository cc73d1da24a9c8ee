/*
 * Static glue between the activity's lifecycle and the Lua permission loader. onCreate must run
 * before onLuaBinding, because the loader is built around the stored activity. onLuaBinding must
 * run before any result arrives, because onRequestPermissionsResult forwards results to that
 * loader. Every request goes out with REQUEST_PERMISSION as its code, and only results carrying
 * that code are forwarded.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;

import com.naef.jnlua.LuaState;
import com.mirolia.moai.MoaiLog;

import java.util.ArrayList;

public class RCRequestPermissionUtils {
	private static RCRequestPermissionLuaLoader sLuaLoader;
	private static Activity sActivity;
	/**
	 * The request code that onRequestPermissionsResult checks, so that only this class's requests
	 * are forwarded to the loader.
	 */
	private static final int REQUEST_PERMISSION = 123;
	
	
	public static void onCreate(Activity activity) {
		sActivity = activity;
	}

	/**
	 * Calls the loader with the name "RCRequestPermissionUtils" as its one argument. The Lua
	 * library is registered under that name, and the call's one result is left on the Lua stack.
	 */
	public static void onLuaBinding(LuaState luaState) {
		sLuaLoader = new RCRequestPermissionLuaLoader(sActivity);
		luaState.pushJavaFunction(sLuaLoader);
		luaState.pushString("RCRequestPermissionUtils");
		luaState.call(1, 1);
	}

	public static void onResume() {

	}

	public static void onPause() {

	}

	public static void onStop() {

	}
	
	public static void requestPermission(final String[] permissions) {
		// The request is posted to the activity's UI thread, whatever thread the Lua call came
		// from.
		sActivity.runOnUiThread(new Runnable() {
			public void run() {
				sActivity.requestPermissions(permissions,REQUEST_PERMISSION);
			}
		});
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		if (requestCode == REQUEST_PERMISSION) {
			sLuaLoader.handleRequestPermission(permissions,grantResults);
		}
		
	}
	/**
	 * Collects the PermissionInfo of every permission the package requests. A requested permission
	 * with no definition on the device is skipped. A missing package is logged and gives an empty
	 * list, so callers always get a list and never null.
	 */
	public static final Iterable<PermissionInfo> getPermissionsForPackage(final PackageManager pm, final String packageName) {
        final PackageInfo packageInfo;
        final ArrayList<PermissionInfo> retval = new ArrayList<PermissionInfo>();
        try {
            packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // requestedPermissions is null when the package requests nothing, which leaves the
            // list empty.
            if (packageInfo.requestedPermissions != null) {
                for (final String permName : packageInfo.requestedPermissions) {
                    try {
                        final PermissionInfo pi = pm.getPermissionInfo(permName, PackageManager.GET_META_DATA);
                        retval.add(pi);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            MoaiLog.e("That's odd package: "+packageName+" should be here but isn't");
        }
        return retval;
    }
}
