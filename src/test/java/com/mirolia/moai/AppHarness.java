package com.mirolia.moai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenlaro.extend.RCMoaiRuntime;
import com.mirolia.moai.engine.Launcher;
import com.mirolia.moai.engine.ShadowMoai;
import com.naef.jnlua.LuaState;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as the launcher does before each test, and stops it after; helpers run frames,
 * read what reached the engine and run Lua in the game's Lua state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
	protected ActivityController<MoaiActivity> controller;
	protected MoaiActivity activity;
	protected LuaState lua;

	@Before
	public void startApp() {
		// The device is prepared before the activity is built.
		Launcher.prepareDevice();
		// setup runs create, start and resume. The Lua state is read only after that.
		controller = Robolectric.buildActivity(MoaiActivity.class).setup();
		activity = controller.get();
		lua = RCMoaiRuntime.getInstance().getLuaState();
	}

	@After
	public void stopApp() {
		// Some tests destroy the activity themselves; those are not destroyed again.
		if (!activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	/** Runs the main looper for count engine frames. */
	protected static void frames(int count) {
		// One frame is 16 ms, so frames(70) runs the looper for 1120 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
	}

	/** The calls that reached the engine, frames left out. */
	protected static List<String> engine() {
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowMoai.TAG)) {
			// The engine logs AKUUpdate on every frame; leaving it out keeps the other calls
			// readable.
			if (!item.msg.startsWith("AKUUpdate")) {
				calls.add(item.msg);
			}
		}
		return calls;
	}

	protected static void assertEngine(String call) {
		// On failure, the message lists every call that did reach the engine.
		assertTrue(call + " not in " + engine(), engine().contains(call));
	}

	/** Runs a Lua chunk in the game's Lua state and answers its first result as a string. */
	protected String lua(String chunk) {
		lua.load(chunk, "=test");
		// The result is padded to one value, so a chunk that returns nothing reads as null.
		lua.call(0, 1);
		String result = lua.toString(-1);
		// Pops the result to keep the stack balanced.
		lua.pop(1);
		return result;
	}

	/** The first view of that class under the group, depth first. */
	protected static <T extends View> T find(ViewGroup group, Class<T> viewClass) {
		// Each child is checked, then its own subtree, before the next sibling. The answer is null
		// when nothing matches.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (viewClass.isInstance(child)) {
				return viewClass.cast(child);
			}
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, viewClass);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
