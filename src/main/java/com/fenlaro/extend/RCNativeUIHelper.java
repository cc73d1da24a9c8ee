/*
 * Keeps the Activity passed to onCreate. onLuaBinding calls an RCNativeUIHelperLuaLoader from Lua
 * with the module name "RCNativeUIHelper", and getResourceIdByString resolves layout ids by
 * reflection for that loader. The other lifecycle hooks are empty.
 */
package com.fenlaro.extend;

import android.app.Activity;

import com.naef.jnlua.LuaState;

import java.lang.reflect.Field;

public class RCNativeUIHelper {

	private static Activity sActivity = null;
	private static RCNativeUIHelperLuaLoader sLuaLoader = null;
	
	public static void onCreate(Activity activity) {
        sActivity = activity;
	}
	
	public static void onStart() {
		
	}
	
	public static void onResume() {
		
	}
	
	public static void onPause() {
	
	}
	
	public static void onStop() {
		
	}
	
	public static void onDestroy() {
		
	}
	
	public static void onLuaBinding(LuaState state) {
		sLuaLoader = new RCNativeUIHelperLuaLoader();	
		state.pushJavaFunction(sLuaLoader);
		state.pushString("RCNativeUIHelper");
		state.call(1, 0);	
	}
	
	/**
	 * Reads the static int field name of class type, for example ("main", "com.example.R$layout");
	 * any failure, such as a missing class or field, returns -1.
	 */
	public static int getResourceIdByString(String name, String type) {

		int result = -1;

		try {

			Class<?> c = Class.forName(type);
			Field field = c.getDeclaredField(name);
			result = field.getInt(null);

		} catch (Exception e) {
		}

		return result;
	}
	
}
