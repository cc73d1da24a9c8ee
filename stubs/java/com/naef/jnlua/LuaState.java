/*
 * Stand-in for JNLua's LuaState (JNLua is not served by a reachable registry), with the members
 * that the game's Java calls, handing the Lua work to LuaJ. Like the C API it follows, it keeps a
 * value stack: a Java function called from Lua sees its arguments at 1..n and returns how many
 * results sit on top; negative indexes count from the top; REGISTRYINDEX is the Lua 5.1
 * pseudo-index of the registry. A Lua error reaches the Java caller as LuaJ's LuaError.
 */
package com.naef.jnlua;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;

public class LuaState {
	public static final int REGISTRYINDEX = -10000;

	private final Globals mGlobals = JsePlatform.standardGlobals();
	private final LuaTable mRegistry = new LuaTable();
	private final ArrayList<LuaValue> mStack = new ArrayList<LuaValue>();
	// stack position of index 1 in the current Java function call
	private int mBase = 0;

	/**
	 * The handle is the engine's lua_State; this stand-in makes its own LuaJ state for it.
	 */
	public LuaState(long luaState) {
	}

	// ---------------------------------------------------------------- stack

	private int absolute(int index) {
		return index > 0 ? mBase + index - 1 : mStack.size() + index;
	}

	/**
	 * The value at index, or null when index is beyond the top.
	 */
	private LuaValue get(int index) {
		if (index == REGISTRYINDEX) {
			return mRegistry;
		}
		int position = absolute(index);
		return position >= mBase && position < mStack.size() ? mStack.get(position) : null;
	}

	private LuaTable table(int index) {
		return get(index).checktable();
	}

	private void push(LuaValue value) {
		mStack.add(value == null ? LuaValue.NIL : value);
	}

	private LuaValue popValue() {
		return mStack.remove(mStack.size() - 1);
	}

	public int getTop() {
		return mStack.size() - mBase;
	}

	public void pop(int count) {
		for (int i = 0; i < count; i++) {
			popValue();
		}
	}

	public void pushValue(int index) {
		push(get(index));
	}

	public void pushNil() {
		push(LuaValue.NIL);
	}

	public void pushBoolean(boolean value) {
		push(LuaValue.valueOf(value));
	}

	public void pushInteger(int value) {
		push(LuaValue.valueOf(value));
	}

	public void pushString(String value) {
		push(value == null ? LuaValue.NIL : LuaValue.valueOf(value));
	}

	public void pushByteArray(byte[] value) {
		push(LuaValue.valueOf(value));
	}

	public void pushJavaObjectRaw(Object object) {
		push(LuaValue.userdataOf(object));
	}

	public void pushJavaFunction(final JavaFunction function) {
		push(new VarArgFunction() {
			@Override
			public Varargs invoke(Varargs args) {
				int savedBase = mBase;
				int savedTop = mStack.size();
				mBase = savedTop;
				try {
					for (int i = 1; i <= args.narg(); i++) {
						push(args.arg(i));
					}
					int count = function.invoke(LuaState.this);
					int first = mStack.size() - count;
					return LuaValue.varargsOf(mStack.subList(first, mStack.size()).toArray(new LuaValue[count]));
				} finally {
					mStack.subList(savedTop, mStack.size()).clear();
					mBase = savedBase;
				}
			}
		});
	}

	// ---------------------------------------------------------------- type checks and conversions

	public LuaType type(int index) {
		LuaValue value = get(index);
		return value == null ? null : LuaType.values()[value.type()];
	}

	public boolean isNil(int index) {
		LuaValue value = get(index);
		return value != null && value.isnil();
	}

	public boolean isBoolean(int index) {
		LuaValue value = get(index);
		return value != null && value.isboolean();
	}

	public boolean isNumber(int index) {
		LuaValue value = get(index);
		return value != null && value.isnumber();
	}

	/** True for strings and numbers, as in Lua. */
	public boolean isString(int index) {
		LuaValue value = get(index);
		return value != null && value.isstring();
	}

	public boolean isTable(int index) {
		LuaValue value = get(index);
		return value != null && value.istable();
	}

	public boolean isFunction(int index) {
		LuaValue value = get(index);
		return value != null && value.isfunction();
	}

	public boolean isJavaObjectRaw(int index) {
		LuaValue value = get(index);
		return value != null && value.isuserdata();
	}

	public boolean toBoolean(int index) {
		LuaValue value = get(index);
		return value != null && value.toboolean();
	}

	public double toNumber(int index) {
		return isNumber(index) ? get(index).checkdouble() : 0;
	}

	public int toInteger(int index) {
		return (int) toNumber(index);
	}

	/** A string or a number as a string, else null. */
	public String toString(int index) {
		// Unlike lua_tolstring in the C API, which turns a number in its slot into a string, this
		// leaves the stack unchanged.
		return isString(index) ? get(index).tojstring() : null;
	}

	public byte[] toByteArray(int index) {
		if (!isString(index)) {
			return null;
		}
		LuaString value = get(index).checkstring();
		byte[] bytes = new byte[value.length()];
		value.copyInto(0, bytes, 0, bytes.length);
		return bytes;
	}

	public Object toJavaObjectRaw(int index) {
		return isJavaObjectRaw(index) ? get(index).touserdata() : null;
	}

	public int length(int index) {
		return get(index).rawlen();
	}

	// ---------------------------------------------------------------- tables

	public void newTable() {
		push(new LuaTable());
	}

	public void newTable(int arrayCount, int recordCount) {
		push(new LuaTable(arrayCount, recordCount));
	}

	public void getGlobal(String name) {
		push(mGlobals.get(name));
	}

	public void getField(int index, String key) {
		push(get(index).get(key));
	}

	public void setField(int index, String key) {
		LuaValue target = get(index);
		target.set(key, popValue());
	}

	/** Pops a key and pushes table[key], without metamethods. */
	public void rawGet(int index) {
		LuaTable table = table(index);
		push(table.rawget(popValue()));
	}

	public void rawGet(int index, int key) {
		push(table(index).rawget(key));
	}

	/** Pops a value and a key and sets table[key] = value, without metamethods. */
	public void rawSet(int index) {
		LuaTable table = table(index);
		LuaValue value = popValue();
		table.rawset(popValue(), value);
	}

	public void rawSet(int index, int key) {
		LuaTable table = table(index);
		table.rawset(key, popValue());
	}

	/** Pops a key and pushes the next key and value, or pushes nothing at the end. */
	public boolean next(int index) {
		LuaTable table = table(index);
		Varargs entry = table.next(popValue());
		if (entry.arg1().isnil()) {
			return false;
		}
		push(entry.arg1());
		push(entry.arg(2));
		return true;
	}

	public void setMetatable(int index) {
		LuaValue target = get(index);
		target.setmetatable(popValue());
	}

	/** Pops a value and stores it in the table under a new key, as luaL_ref does. */
	public int ref(int index) {
		LuaTable table = table(index);
		LuaValue value = popValue();
		if (value.isnil()) {
			return -1;
		}
		int ref = table.rawget(0).optint(0);
		if (ref != 0) {
			table.rawset(0, table.rawget(ref));
		} else {
			ref = table.rawlen() + 1;
		}
		table.rawset(ref, value);
		return ref;
	}

	public void unref(int index, int ref) {
		LuaTable table = table(index);
		// luaL_unref in the C API ignores a negative ref such as -1. Here any ref, -1 included,
		// goes onto the free list kept at key 0.
		table.rawset(ref, table.rawget(0));
		table.rawset(0, LuaValue.valueOf(ref));
	}

	/**
	 * Puts the functions into the global table moduleName, made if missing, and leaves that
	 * table on the stack.
	 */
	public void register(String moduleName, NamedJavaFunction[] functions) {
		LuaValue module = mGlobals.get(moduleName);
		if (!module.istable()) {
			module = new LuaTable();
			mGlobals.set(moduleName, module);
		}
		for (NamedJavaFunction function : functions) {
			pushJavaFunction(function);
			module.set(function.getName(), popValue());
		}
		push(module);
	}

	// ---------------------------------------------------------------- calls

	/** Pushes the compiled chunk as a function. */
	public void load(String chunk, String chunkName) {
		push(mGlobals.load(chunk, chunkName));
	}

	/**
	 * Pops the function and its nargs arguments, calls it and pushes nresults results (all of
	 * them for a negative count).
	 */
	public void call(int nargs, int nresults) {
		int position = mStack.size() - nargs - 1;
		LuaValue function = mStack.get(position);
		LuaValue[] args = mStack.subList(position + 1, mStack.size()).toArray(new LuaValue[nargs]);
		mStack.subList(position, mStack.size()).clear();
		Varargs results = function.invoke(LuaValue.varargsOf(args));
		int count = nresults < 0 ? results.narg() : nresults;
		for (int i = 1; i <= count; i++) {
			push(results.arg(i));
		}
	}
}
