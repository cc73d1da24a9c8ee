/*
 * Lua-callable loader that, when invoked with a module name, registers init and inflate under that
 * name. init gets a LayoutInflater from RCMoaiRuntime's context and may keep a Lua callback as a
 * reference from RCLuaStateUtils.newRef. inflate then resolves a layout id through
 * RCNativeUIHelper and adds the inflated view to RCViewManager's content view. pushMessage calls
 * the stored callback under Moai.sAkuLock, so it does nothing until init has stored one.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.naef.jnlua.JavaFunction;
import com.naef.jnlua.LuaState;
import com.naef.jnlua.NamedJavaFunction;
import com.mirolia.moai.Moai;

public class RCNativeUIHelperLuaLoader implements JavaFunction {

	private LayoutInflater inflater;
	/**
	 * -1 means no listener is stored; pushMessage skips the call then.
	 */
	private int mListener = -1;
	private RCNativeUIMessageListener mMessageListener = null;
	
	public interface RCNativeUIMessageListener {
		public void onReceive(String message);
	}
	
	@Override
	public int invoke(LuaState state) {		
		NamedJavaFunction[] funcs = { new InitWrapper(), new InflateWrapper() };
		state.register(state.toString(1), funcs);
		return 0;
	}
	
	public void sendMessage(String message) {
		
	}
	
	public void pushMessage(String message) {
		if (mListener != -1) {
			synchronized (Moai.sAkuLock) {
				final LuaState luaState = RCMoaiRuntime.getInstance ().getLuaState ();
				
				if (luaState != null) {
					RCLuaStateUtils.pushRef(luaState, mListener);					
					luaState.pushString(message);					    	
					luaState.call(1, 0);
				}
			}	
		}
	}
	
	private class InitWrapper implements NamedJavaFunction{
		public String getName () {
			return "init";
		}

		public int invoke (LuaState state) {
			Context context = RCMoaiRuntime.getContext();
			if (context != null) {
				inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				// Only a function argument is kept; any other first argument leaves the listener
				// unchanged.
				if (state.isFunction(1)) {
					mListener = RCLuaStateUtils.newRef(state, 1);
				}	
			}
			
			return 0;
		}
	}
	
	private class InflateWrapper implements NamedJavaFunction{
		public String getName () {
			return "inflate";
		}

		public int invoke (LuaState state) {
			// Returns nil when init has not run or found no context.
			if (inflater == null) {
				state.pushNil();
				return 1;
			}
			
			String id = null;
			if (state.isString(1)) {
				id = state.toString(1);
			}	
			String type = null;
			if (state.isString(2)) {
				type = state.toString(2);
			}	
			
			if (id == null) {
				state.pushNil();
				return 1;
			}
			
			// Without an explicit class, split "class.name.field" at the last dot
			if (type == null) {
				int pos = id.lastIndexOf(".");
				
				// For example, "com.example.R$layout.main" gives type "com.example.R$layout" and
				// id "main". An id with no dot returns no values.
				if (pos == -1) return 0;
				
				type = id.substring(0, pos);
				id = id.substring(pos+1);
			}
			
			int idRes = RCNativeUIHelper.getResourceIdByString(id, type);

			if (idRes != -1) {
				// A null root means inflate attaches nothing itself; the view is added to the
				// content view explicitly, and an id of -1 skips inflation.
				View view = inflater.inflate(idRes, null);
				if (view != null) {
					RCViewManager.instance().getContentView().addView(view);
				}
			}
			
			return 0;
		}
	}
}
