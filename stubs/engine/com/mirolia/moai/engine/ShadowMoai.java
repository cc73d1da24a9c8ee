/*
 * Stand-in for the native engine behind Moai's natives, as Robolectric shadows: each logs its name
 * and the values it got under the tag "MoaiEngine". A context's Lua state is made by the JNLua
 * stand-in; scripts come from the bundle (the app's assets under lua/, or the folder that the
 * system property moai.lua names) and run in RCMoaiRuntime's Lua state. Nothing is rendered.
 */
package com.mirolia.moai.engine;

import android.util.Log;

import com.fenlaro.extend.RCFileServices;
import com.fenlaro.extend.RCMoaiRuntime;
import com.mirolia.moai.Moai;
import com.naef.jnlua.LuaState;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@Implements(Moai.class)
public class ShadowMoai {
	public static final String TAG = "MoaiEngine";

	private static long sContexts;
	private static long sFrames;

	/** Logs "name(value, value, ...)". */
	static void log(String name, Object... values) {
		StringBuilder line = new StringBuilder(name).append('(');
		for (int i = 0; i < values.length; i++) {
			line.append(i > 0 ? ", " : "").append(values[i]);
		}
		Log.i(TAG, line.append(')').toString());
	}

	@Implementation
	protected static long AKUCreateContext() {
		log("AKUCreateContext");
		return ++sContexts;
	}

	@Implementation
	protected static void AKURunScript(String filename) {
		log("AKURunScript", filename);
		String folder = System.getProperty("moai.lua");
		try (InputStream in = folder != null ? new FileInputStream(new File(folder, filename))
				: RCMoaiRuntime.getContext().getAssets().open(RCFileServices.normalizeAssetsPath(filename))) {
			LuaState luaState = RCMoaiRuntime.getInstance().getLuaState();
			luaState.load(new String(in.readAllBytes(), StandardCharsets.UTF_8), "@" + filename);
			luaState.call(0, 0);
		} catch (IOException e) {
			Log.w(TAG, "script not found: " + filename + " (" + e.getMessage() + ")");
		} catch (RuntimeException e) {
			Log.e(TAG, "Lua error in " + filename + ": " + e.getMessage());
		}
	}

	@Implementation
	protected static void AKUUpdate() {
		log("AKUUpdate", ++sFrames);
	}

	@Implementation
	protected static void AKUPause(boolean paused) {
		log("AKUPause", paused);
	}

	@Implementation
	protected static void AKUEnqueueTouchEvent(int deviceId, int sensorId, int touchId, boolean down, int x, int y, int tapCount) {
		log("AKUEnqueueTouchEvent", deviceId, sensorId, touchId, down, x, y, tapCount);
	}
}
