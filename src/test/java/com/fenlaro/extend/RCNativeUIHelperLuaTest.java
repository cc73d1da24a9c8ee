/*
 * Binds the native UI helper into Lua and checks that it inflates Android layouts into the content
 * view and passes messages back to a Lua callback. A layout is named either as "class.field", with
 * "$" marking a nested class, or by field name plus class name. Inflating does nothing until init
 * has run.
 */
package com.fenlaro.extend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.mirolia.moai.AppHarness;

import org.junit.Test;

public class RCNativeUIHelperLuaTest extends AppHarness {

	@Test
	public void luaInflatesALayoutIntoTheContentViewAndHearsMessages() {
		ViewGroup content = RCViewManager.instance().getContentView();
		int before = content.getChildCount();
		RCNativeUIHelperLuaLoader loader = new RCNativeUIHelperLuaLoader();
		lua.pushJavaFunction(loader);
		lua.pushString("RCNativeUIHelper");
		// The loader is called with the module name, the way Lua's require calls its loaders.
		lua.call(1, 0);

		// The callback given to init stores each message in the global heard.
		lua("RCNativeUIHelper.init(function(message) heard = message end)"
				+ " RCNativeUIHelper.inflate('android.R$layout.simple_list_item_1')");
		assertEquals(before + 1, content.getChildCount());
		assertTrue(content.getChildAt(before) instanceof TextView);

		loader.pushMessage("hello");
		assertEquals("hello", lua("return heard"));
	}

	@Test
	public void inflateNeedsInitAndAResolvableName() {
		ViewGroup content = RCViewManager.instance().getContentView();
		int before = content.getChildCount();
		// Before init, inflate returns nil and adds no view.
		assertEquals("nil", lua("return tostring(RCNativeUIHelper.inflate('android.R$layout.simple_list_item_1'))"));
		// After init, each of these fails to resolve a layout and adds no view: a bare name, a
		// missing field and a class that does not exist.
		lua("RCNativeUIHelper.init() RCNativeUIHelper.inflate('simple_list_item_1')"
				+ " RCNativeUIHelper.inflate('no_such_layout', 'android.R$layout') RCNativeUIHelper.inflate('a.B.c')");
		assertEquals(before, content.getChildCount());
		lua("RCNativeUIHelper.inflate('simple_list_item_1', 'android.R$layout')");
		assertEquals(before + 1, content.getChildCount());
		// With no name, inflate returns nil.
		assertNull(lua("return RCNativeUIHelper.inflate()"));
	}
}
