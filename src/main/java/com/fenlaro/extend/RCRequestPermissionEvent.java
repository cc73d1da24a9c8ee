/*
 * Delivers a permission-request result to the Lua callback held as reference mRef. send calls the
 * callback with one table of the form {name = "requestPermission", permissions = {...}} and then
 * deletes the reference, so each event can be sent only once.
 */
package com.fenlaro.extend;

import android.content.pm.PackageManager;

import com.naef.jnlua.LuaState;
import com.fenlaro.extend.events.RCEvent;

public class RCRequestPermissionEvent extends RCEvent {
	private int mRef;
	private String[]  mPermissions;
	private int[] mGrantResults;
	

	public RCRequestPermissionEvent(int ref, String[] permissions, int[] grantResults) {
		this.mPermissions = permissions;
		this.mGrantResults = grantResults;
		this.mRef = ref;
	}

	@Override
	public void send() {
		final LuaState luaState = RCMoaiRuntime.getInstance().getLuaState();
		RCLuaStateUtils.pushRef(luaState, this.mRef);
		luaState.newTable();
		{
			luaState.pushString("requestPermission");
			luaState.setField(-2, "name");
			
			// The array part is sized to the permission count, and entry i+1 (Lua indexes from 1)
			// holds name and granted. mGrantResults must be at least as long as mPermissions.
			luaState.newTable(mPermissions.length, 0);
			for(int i = 0; i < mPermissions.length ; i++) {
				luaState.newTable();
				
				luaState.pushString(mPermissions[i]);
				luaState.setField(-2, "name");

				// granted is true only for PERMISSION_GRANTED; every other result maps to false.
				luaState.pushBoolean(mGrantResults[i] == PackageManager.PERMISSION_GRANTED);
				luaState.setField(-2, "granted");
				
				luaState.rawSet(-2, i + 1);
			}

			luaState.setField(-2, "permissions");
		}

		luaState.call(1, 0);

		RCLuaStateUtils.deleteRef(luaState, this.mRef);

	}
}
