/*
 * Exposes Android runtime-permission checks and requests to Lua as a library of four functions,
 * registered under a name that Lua passes in when it calls the loader. A request stores a registry
 * reference to its second Lua argument in mRef and hands the permission names to
 * RCRequestPermissionUtils, which asks the activity. When the answer comes back,
 * handleRequestPermission queues an event that carries that reference and the grant results. The
 * event uses whichever reference was stored last.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.fenlaro.extend.events.RCEventManager;

public class RCRequestPermissionLuaLoader implements JavaFunction {
	private Activity mActivity;
	/**
	 * Holds LUA_NOREF until requestPermission first runs. handleRequestPermission passes on
	 * whatever value is held at the moment the result arrives.
	 */
	int mRef = RCLuaStateUtils.LUA_NOREF;
	public RCRequestPermissionLuaLoader(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Reads the library name from argument 1 and registers the four wrappers under it. Returning 1
	 * matches the single result that onLuaBinding asks for.
	 */
	public int invoke(LuaState luaState) {
		NamedJavaFunction[] funs = 
			{ 
			new IsPermissionGrantedWrapper(), 
			new ShouldShowRequestPermissionRationaleWrapper(), 
			new RequestPermissionWrapper(),
			new GetPermissionsForPackageWrapper()
			};
		String libName = luaState.toString(1);
		luaState.register(libName, funs);
		return 1;
	}

	private class IsPermissionGrantedWrapper implements NamedJavaFunction{

		@Override
		public int invoke(LuaState luaState) {
			boolean result = false;
			// Before Android M (API 23), permissions are granted at install time, so true is
			// reported whatever the argument is.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
		        result= true;
		    } else {
		    	// On M and later, an argument that is not a string yields false.
		    	if (luaState.isString(1)) {
		    		String permission = luaState.toString(1);
		    		int permissionCheck = mActivity.checkSelfPermission(permission);
		    		result = permissionCheck == PackageManager.PERMISSION_GRANTED;
		    	}
		    }
			luaState.pushBoolean(result);
			return 1;
		}

		@Override
		public String getName() {
			return "isPermissionGranted";
		}

	}

	private class ShouldShowRequestPermissionRationaleWrapper implements NamedJavaFunction{

		@Override
		public int invoke(LuaState luaState) {
			boolean result = false;
			// Below M, or when argument 1 is not a string, the answer is false.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && luaState.isString(1)) {
				String permission = luaState.toString(1);
				result = mActivity.shouldShowRequestPermissionRationale(permission);
			}
			luaState.pushBoolean(result);
			return 1;
		}

		@Override
		public String getName() {
			return "shouldShowRequestPermissionRationale";
		}

	}

	private class RequestPermissionWrapper implements NamedJavaFunction{

		@Override
		public int invoke(LuaState luaState) {
			String[] permissions = null;
			// Argument 1 may be a single name or an array table read from 1 to its length. For
			// example, {"a","b"} has length 2 and becomes ["a","b"]. Any other type leaves
			// permissions null, and that null is passed on unchanged.
			if (luaState.isString(1)) {
				permissions = new String[] { luaState.toString(1) };
			} else if (luaState.isTable(1)) {
				int count = luaState.length(1);
				permissions = new String[count];
				for (int i = 0; i < count; ++i) {
					luaState.rawGet(1,i+1);
					permissions[i] = luaState.toString(-1);
					luaState.pop(1);
				}
			}
			// The reference is taken before the request is made, so it is already in mRef when
			// handleRequestPermission builds the event.
			mRef = RCLuaStateUtils.newRef(luaState,2);
			RCRequestPermissionUtils.requestPermission(permissions);
			// Nothing is returned to Lua here; the outcome arrives later through
			// handleRequestPermission.
			return 0;
		}

		@Override
		public String getName() {
			return "requestPermission";
		}

	}
	private class GetPermissionsForPackageWrapper implements NamedJavaFunction {

		public int invoke(LuaState luaState) {
			PackageManager pm = mActivity.getPackageManager();
			String pkgName = mActivity.getPackageName();
			// Builds an array table with one record per permission, indexed from 1. Each record
			// has name, packageName and granted, plus group when that is non-null. The outer table
			// is the single value returned.
			Iterable<PermissionInfo> lists = RCRequestPermissionUtils.getPermissionsForPackage(pm,pkgName);
			luaState.newTable();
			int index = 0;
			for (PermissionInfo permissionInfo : lists) {
				index++;
				luaState.newTable();
				if (permissionInfo.group != null) {
					luaState.pushString(permissionInfo.group);
					luaState.setField(-2,"group");
				}
				luaState.pushString(permissionInfo.name);
				luaState.setField(-2, "name");
				luaState.pushString(permissionInfo.packageName);
				luaState.setField(-2, "packageName");
				luaState.pushBoolean(pm.checkPermission(permissionInfo.name,pkgName) == PackageManager.PERMISSION_GRANTED);
				luaState.setField(-2, "granted");
				// Pops the finished record into the outer table at index. index is raised before
				// each record, so the first entry lands at 1.
				luaState.rawSet(-2, index);
			}
			return 1;
		}

		public String getName() {
			return "getPermissionsForPackage";
		}
	}
	
	/**
	 * Reached through RCRequestPermissionUtils.onRequestPermissionsResult. When the runtime has no
	 * event manager, the result is dropped.
	 */
	public void handleRequestPermission(String[] permissions, int[] grantResults) {
		
		RCEventManager eventManager = RCMoaiRuntime.getEventManager();
		if( eventManager != null ){
			eventManager.addEvent(new RCRequestPermissionEvent(mRef, permissions, grantResults));
		}
	}
}
