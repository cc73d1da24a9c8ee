package com.fenlaro.extend;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * @Class RCActivityResultManager handle result for onActivityResult.
 */
public class RCActivityResultManager {
	/**
	 * One shared manager, replaced by onCreate and cleared by onDestroy; while null, registering
	 * returns -1 and dispatch does nothing.
	 */
	private static RCActivityResultManager sActivityResultManager = null;
	
	private HashMap<Integer, RCActivityResultHandler> mHandlers = new HashMap<Integer, RCActivityResultHandler>();
	/**
	 * Codes run 13000, 13001, ... and restart only when onCreate builds a new manager.
	 */
	private int mCurrentRequestCode = 13000;
	private Activity mActivity;
	
	private RCActivityResultManager (Activity activity)
	{
		mActivity = activity;
	}
	
	/**
	 * @func get a unique request code, mCurrentRequestCode will increase along with this func
	 * @return unique requestCode
	 */
	public int getRequestCode ()
	{
		// Returns the current value, then advances it for the next caller.
		return mCurrentRequestCode++;
	}
	
	/**
	 * @static func allow static code to register an onActivityResult, so that request code for this onActivityResult
	 * @return request code
	 */
	public static int registerActivityResultHandler(RCActivityResultHandler handler)
	{
		if (sActivityResultManager != null)
		{
			return sActivityResultManager.registerHandler(handler);
		}
		else
		{
			return -1;
		}
	}
	
	/**
	 * @unregister activity result handler.
	 */
	public static void unregisterActivityResultHandler (RCActivityResultHandler handler)
	{
		if (sActivityResultManager != null)
		{
			sActivityResultManager.unregisterHandler(handler);
		}
	}
	
	/**
	 * @func onActivityResult with real framework
	 */
	public void onActivityResult (Activity activity, int requestCode, int resultCode, Intent data)
	{
		// Dispatches with the activity stored at onCreate; the activity argument is not used.
		RCActivityResultHandler handler = mHandlers.get(requestCode);
		if (handler != null)
		{
			// The handler stays registered after it fires; callers remove it with
			// unregisterActivityResultHandler.
			handler.onHandlerResult(mActivity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * @method fire a handler activity result
	 */
	private void onHandler (int requestCode, int resultCode, Intent data)
	{
		RCActivityResultHandler handler = mHandlers.get(requestCode);
		if (handler != null)
		{
			handler.onHandlerResult(mActivity, requestCode, resultCode, data);
		}
	}
	
	/**
	 * @method register an activity result handler to handle when onActivityResult call
	 * @return request code.
	 */
	private int registerHandler (RCActivityResultHandler handler)
	{
		int newRequestCode = getRequestCode();
		mHandlers.put(newRequestCode, handler);
		return newRequestCode;
	}
	
	/**
	 * @method remove handler and request code out of managet.
	 */
	private void unregisterHandler (RCActivityResultHandler handler)
	{
		// Keys are gathered first and removed afterwards so the map is not changed while
		// iterating; every code held by this handler (matched by identity) is removed.
		ArrayList<Integer> keyRemoveList = new ArrayList<Integer>();
		for (Iterator<Map.Entry<Integer, RCActivityResultHandler>> iter = mHandlers.entrySet().iterator(); iter.hasNext();) {
			Map.Entry<Integer, RCActivityResultHandler> handlerItem = iter.next();
			if (handler == handlerItem.getValue())
			{
				keyRemoveList.add(handlerItem.getKey());
			}
		}
		
		for (Integer requestCode : keyRemoveList) {
			mHandlers.remove(requestCode);
		}
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (sActivityResultManager != null)
		{
			sActivityResultManager.onHandler(requestCode, resultCode, data);
		}
	}
	
	public static void onCreate(Activity activity)
	{
		// A new manager drops all handlers and request codes of the previous one.
		sActivityResultManager = new RCActivityResultManager(activity);
	}
	
	public static void onDestroy()
	{
		sActivityResultManager = null;
	}
}
