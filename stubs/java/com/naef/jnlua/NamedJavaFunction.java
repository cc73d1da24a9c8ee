/*
 * Stand-in for JNLua's NamedJavaFunction: a JavaFunction with the name that LuaState.register
 * stores it under.
 */
package com.naef.jnlua;

public interface NamedJavaFunction extends JavaFunction {
	String getName();
}
