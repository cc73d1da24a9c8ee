/*
 * Stand-in for JNLua's JavaFunction (JNLua is not served by a reachable registry): a Java function
 * that Lua can call. It reads its arguments from the LuaState's stack at 1..n, pushes its results
 * and returns how many it pushed.
 */
package com.naef.jnlua;

public interface JavaFunction {
	int invoke(LuaState luaState);
}
