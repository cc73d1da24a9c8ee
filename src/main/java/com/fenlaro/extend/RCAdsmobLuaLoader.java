/*
 * Exposes ad controls to Lua through JNLua. onCreate stores the activity and clears the static
 * state. onLuaBinding then creates the loader instance and calls it with a module name, which
 * makes invoke register a Lua table of named functions and fill it with ad size constants. Each
 * named function is an inner class that reads its Lua arguments and forwards them to the RCAdmob
 * object created by init, sharing the loader's mRCAdmob and mListener fields. The forwarding
 * functions skip their work while mRCAdmob is null, that is, before init has run.
 */
package com.fenlaro.extend;

import android.app.Activity;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;

import java.util.HashMap;

public class RCAdsmobLuaLoader implements JavaFunction {
	/**
	 * @Variable declaration
	 */
	private static Activity 			sActivity 					= null;
	private static LinearLayout 		mAdMobViewLayout			= null;
	private static AbsoluteLayout		mAdMobViewAbsLayout			= null;
	private static AdListener 			mAdmobListener;
	private static boolean 				isInit 						= false;
	private static AdView 				mAdmobView 					= null;
	private static RCAdsmobLuaLoader	sInstance					= null;
	private static InterstitialAd		mInterstitialAd;
	//Object to handle ADMob action
	private RCAdmob						mRCAdmob					= null;
	
	/**
	 * this value keep lua ref for listender
	 */
	private int							mListener					= -1;
	
	/**
	 * After this reset no loader instance is held and isInit is false until onLuaBinding runs
	 * again.
	 */
	public static void onCreate(Activity activity)
	{
		sActivity 					= activity;
		isInit 						= false;
		mAdMobViewLayout			= null;
		mAdMobViewAbsLayout			= null;
		
		sInstance					= null;
	}
	
	public static void onLuaBinding(LuaState luaState)
	{
		// The loader is pushed as a function with the module name as its argument. call(1, 0) then
		// runs invoke with one argument and keeps no results, so luaState.toString(1) inside
		// invoke reads the name.
		sInstance = new RCAdsmobLuaLoader();
		luaState.pushJavaFunction(sInstance);
		luaState.pushString("RCAdmobAds");
		luaState.call(1, 0);
	}
	
	/**
	 * force destroy ads; currently does nothing
	 */
	public static void destroyAds()
	{
	}
	
	/**
	 * These wrappers are non-static inner classes, so each one writes to the fields of the loader
	 * that created it.
	 */
	private class InitWrapper implements NamedJavaFunction 
	{
		@Override
		public String getName() {
			return "init";
		}

		/** 
		 * @func init(clientId, listenerFunc);
		 * @param 
		 *  clientId: is idad id on admob
		 *  listenerFunc: is the listener function 
		 */
		@Override
		public int invoke(LuaState luaState)
		{
			String clientId = null;
			if (luaState.isString(1))
			{
				clientId = luaState.toString(1);
			}
			if (luaState.isFunction(2))
			{
				// A function at argument 2 is stored as a Lua reference in mListener; otherwise
				// the earlier value, -1 at the start, stays.
				mListener = RCLuaStateUtils.newRef(luaState, 2);
			}
			
			// Each init call replaces any earlier RCAdmob, and a missing or non-string client id
			// is passed as null.
			mRCAdmob = new RCAdmob(clientId);
			return 0;
		}
	}
	
	private class ShowWrapper implements NamedJavaFunction 
	{
		@Override
		public String getName() {
			return "show";
		}

		/** 
		 * @func show(Ad_Title,Options);
		 * @param 
		 * 	Ad_Title is constraint 
		 * Options is table, we can init some parameter
		 */
		@SuppressWarnings("deprecation")
    @Override
		public int invoke(LuaState luaState)
		{
			int currentParameter = 1;
			
			// The ad type defaults to the banner size string. A leading string moves the options
			// table to argument 2, so show(RCAdmobAds.SMART_BANNER, {...}) reads options at 2
			// while show({...}) reads them at 1 and uses the default type.
			String adType = AdSize.BANNER.toString();
			if (luaState.isString(currentParameter))
			{
				adType = luaState.toString(currentParameter);
				currentParameter++;
			}
			HashMap<String, Object> optionsTable = RCLuaStateUtils.parseTable(luaState, currentParameter);
			if (mRCAdmob != null)
			{
				mRCAdmob.showAds(adType, optionsTable);
			}
			return 0;
		}
	}
	
	private class HideWrapper implements NamedJavaFunction 
	{
		@Override
		public String getName() {
			return "hide";
		}

		/**
		 * @func hideAdView();
		 * @param N/A
		 */
		@Override
		public int invoke(LuaState luaState)
		{
			if (mRCAdmob != null)
			{
				mRCAdmob.hide();
			}
			return 0;
		}
	}
	
	private class ReloadAdViewWrapper implements NamedJavaFunction 
	{
		@Override
		public String getName() {
			return "reloadAdView";
		}

		/**
		 * @func reloadAdView('is_testing');
		 * @param is_testing optional boolean
		 */
		@Override
		public int invoke(LuaState luaState)
		{
			boolean isTesting = false;
			// Testing mode stays false unless argument 1 is a boolean.
			if (luaState.isBoolean(1))
			{
				isTesting = luaState.toBoolean(1);
			}
			if (mRCAdmob != null)
			{
				mRCAdmob.reloadAdMobView(isTesting);
			}
			return 0;
		}
	}
	
	private class ShowInterstitialWrapper implements NamedJavaFunction 
	{
		@Override
		public String getName() {
			return "showInterstitial";
		}

		/**
		 * @func showInterstitial(); currently does nothing
		 * @param N/A
		 */
		@Override
		public int invoke(LuaState luaState)
		{
			return 0;
		}
	}
	
	private class PerformActionWrapper implements NamedJavaFunction
	{

		@Override
		public String getName() 
		{
			return "requestAction";
		}

		@Override
		public int invoke(LuaState luaState) 
		{
			String action = luaState.toString(1);
			HashMap<String, Object> table = RCLuaStateUtils.parseTable(luaState, 2);
			
			// Only 'reload' does any work here, and other action names return with no effect. If
			// 'test' is present its value is cast straight to Boolean, so it must hold a Lua
			// boolean.
			if ("reload".equals(action))
			{
				boolean isReloadTesting = false;
				if (table.containsKey("test"))
				{
					isReloadTesting = (Boolean)table.get("test");
				}
				if (mRCAdmob != null)
				{
					mRCAdmob.reloadAdMobView(isReloadTesting);
				}
			}
			else if ("adviewX".equals(action))
			{
				
			}
			else if ("adviewY".equals(action))
			{
			}
			return 0;
		}
	}
	
	@Override
	public int invoke(LuaState luaState) 
	{
		// A fresh set of wrappers is built on each call, all bound to this loader.
		NamedJavaFunction[] namedWrapper = new NamedJavaFunction[] 
	    	{
	    		new InitWrapper(),
	    		new ShowWrapper(),
	    		new HideWrapper(),
	    		new ReloadAdViewWrapper(),
	    		new ShowInterstitialWrapper(),
	    		new PerformActionWrapper()
	    	};
		
		// register takes the name passed as argument 1 and leaves the module table on top of the
		// stack, which the constant pairs below rely on.
		luaState.register(luaState.toString(1), namedWrapper);
		
		// Each pair pushes a key and then a value, and rawSet(-3) stores them in the table two
		// slots below and pops both, leaving the table on top for the next pair. Lua code can then
		// pass values such as RCAdmobAds.BANNER to show.
		luaState.pushString("BANNER");
		luaState.pushString(AdSize.BANNER.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("LARGE_BANNER");
		luaState.pushString(AdSize.LARGE_BANNER.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("FULL_BANNER");
		luaState.pushString(AdSize.FULL_BANNER.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("LEADERBOARD");
		luaState.pushString(AdSize.LEADERBOARD.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("MEDIUM_RECTANGLE");
		luaState.pushString(AdSize.MEDIUM_RECTANGLE.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("WIDE_SKYSCRAPER");
		luaState.pushString(AdSize.WIDE_SKYSCRAPER.toString());
		luaState.rawSet(-3);
		
		luaState.pushString("SMART_BANNER");
		luaState.pushString(AdSize.SMART_BANNER.toString());
		luaState.rawSet(-3);
		
		return 0;
	}
}
