/*
 * Checks how Lua values on the game's Lua stack become Java maps and JSON, and how registry
 * references and named metatables behave. Each value is made by running "return expression" as a
 * chunk, which leaves the result on top of the stack. Index -1 then points at that value.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mirolia.moai.AppHarness;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;

public class RCLuaStateUtilsTest extends AppHarness {

	private void push(String expression) {
		// Chunk name "=test" labels errors from this chunk; call(0, 1) keeps exactly one result.
		lua.load("return " + expression, "=test");
		lua.call(0, 1);
	}

	@Test
	public void aLuaTableBecomesAMapWithNumberValuesAsDoublesAndOtherValuesLeftOut() {
		push("{name = 'guitar', strings = 6, loud = true, tune = {1, 'e'}, play = print}");
		int top = lua.getTop();
		HashMap<String, Object> map = RCLuaStateUtils.parseTable(lua, -1);
		// Parsing leaves the stack height as it found it.
		assertEquals(top, lua.getTop());
		assertEquals("guitar", map.get("name"));
		assertEquals(6.0, map.get("strings"));
		assertEquals(true, map.get("loud"));
		HashMap<?, ?> tune = (HashMap<?, ?>) map.get("tune");
		// Keys of a sequence arrive as strings of doubles, so index 1 becomes "1.0".
		assertEquals(1.0, tune.get("1.0"));
		assertEquals("e", tune.get("2.0"));
		// A function value has no map form and is dropped.
		assertFalse(map.containsKey("play"));
		// An index with no value yields an empty map instead of failing.
		assertTrue(RCLuaStateUtils.parseTable(lua, 1000).isEmpty());
	}

	@Test
	public void aSequenceBecomesAJsonArrayAndAnyOtherTableAJsonObject() throws Exception {
		push("{10, 'b', {x = 1}}");
		JSONArray array = (JSONArray) RCLuaStateUtils.tableToJSON(lua, -1);
		assertEquals(3, array.length());
		assertEquals("b", array.get(1));
		assertEquals(1.0, ((JSONObject) array.get(2)).getDouble("x"), 0);

		push("{x = {true}}");
		JSONObject object = (JSONObject) RCLuaStateUtils.tableToJSON(lua, -1);
		assertEquals(true, object.getJSONArray("x").get(0));
		push("{[5] = 'sparse'}");
		// A table that is not a sequence, here one with only key 5, becomes an object keyed "5.0".
		assertEquals("sparse", ((JSONObject) RCLuaStateUtils.tableToJSON(lua, -1)).get("5.0"));
		push("'text'");
		// A value that is not a table gives null.
		assertNull(RCLuaStateUtils.tableToJSON(lua, -1));
	}

	@Test
	public void aRefKeepsAValueUntilDeletedAndOnlyPositiveRefsArePushed() {
		push("'kept'");
		int ref = RCLuaStateUtils.newRef(lua, -1);
		assertTrue(ref > 0);
		int top = lua.getTop();
		assertTrue(RCLuaStateUtils.pushRef(lua, ref));
		assertEquals("kept", lua.toString(-1));
		RCLuaStateUtils.deleteRef(lua, ref);
		// After deletion the reference no longer holds the string, whatever pushRef returns.
		RCLuaStateUtils.pushRef(lua, ref);
		assertFalse(lua.isString(-1));

		// This drops whatever the pushes added, so the next checks can measure the stack from the
		// saved height.
		lua.pop(lua.getTop() - top);
		assertFalse(RCLuaStateUtils.pushRef(lua, RCLuaStateUtils.LUA_REFNIL));
		assertEquals(top, lua.getTop());
		// A reference made from an empty stack slot is LUA_REFNIL.
		assertEquals(RCLuaStateUtils.LUA_REFNIL, RCLuaStateUtils.newRef(lua, 1000));
	}

	@Test
	public void aNamedMetatableIsMadeOnceAndFoundAfter() {
		assertEquals(1, RCLuaStateUtils.luaL_newmetatable(lua, "Socket"));
		// The second call finds the metatable instead of making a new one, and it still leaves a
		// table on top.
		assertEquals(0, RCLuaStateUtils.luaL_newmetatable(lua, "Socket"));
		assertTrue(lua.isTable(-1));
	}
}
