/*
 * Holds one static Lua loader for the analytics bridge and forwards activity lifecycle calls to
 * it. onCreate clears the loader and onLuaBinding creates it, so the forwarding methods do nothing
 * until binding has run.
 */
package com.fenlaro.extend;

import android.app.Activity;

import com.naef.jnlua.LuaState;

public class RCGoogleAnalytics {
	
		private static RCGoogleAnalyticsLuaLoader sGoogleAnalyticsLuaLoader = null;
			
		public static void onCreate(Activity activity) {
			sGoogleAnalyticsLuaLoader = null;
		}
		
		public static void onLuaBinding(LuaState luaState) {
			sGoogleAnalyticsLuaLoader = new RCGoogleAnalyticsLuaLoader();
			
			// Calls the loader with the module name as its single argument and discards any
			// results.
			luaState.pushJavaFunction(sGoogleAnalyticsLuaLoader);
			luaState.pushString("RCGoogleAnalytics");
			luaState.call(1, 0);
		}

		public static void onResume() {
			if (sGoogleAnalyticsLuaLoader != null) {
				sGoogleAnalyticsLuaLoader.onResume();
			}
		}

		public static void onPause() {
			if (sGoogleAnalyticsLuaLoader != null) {
				sGoogleAnalyticsLuaLoader.onPause();
			}
		}

		public static void onStop() {
			if (sGoogleAnalyticsLuaLoader != null) {
				sGoogleAnalyticsLuaLoader.onStop();
			}
		}

		public static void onDestroy() {
			if (sGoogleAnalyticsLuaLoader != null) {
				sGoogleAnalyticsLuaLoader.onDestroy();
			}
		}
}
