package com.mirolia.moai;

//================================================================//
// Moai
//================================================================//
/**
 * Java facade of the native engine. Every call into the engine holds sAkuLock, which the
 * extensions also take before they call back into native code or Lua.
 */
public class Moai {

	public static final Object sAkuLock = new Object();

	/**
	 * Sent to the engine as its ordinal, so the order is the wire format.
	 */
	public enum ConnectionType {
		CONNECTION_NONE,
		CONNECTION_WIFI,
		CONNECTION_WWAN,
	}

	/**
	 * Makes the engine's context and returns the handle of its Lua state.
	 */
	public static long createContext() {
		synchronized (sAkuLock) {
			// The returned handle is passed to RCMoaiRuntime, which builds the Lua state the
			// modules bind into.
			return AKUCreateContext();
		}
	}

	public static void runScript(String filename) {
		synchronized (sAkuLock) {
			AKURunScript(filename);
		}
	}

	/**
	 * Advances the engine by one frame.
	 */
	public static void update() {
		synchronized (sAkuLock) {
			AKUUpdate();
		}
	}

	public static void pause(boolean paused) {
		synchronized (sAkuLock) {
			AKUPause(paused);
		}
	}

	/**
	 * These natives have no locking of their own, so a direct call must hold sAkuLock first.
	 */
	protected static native long AKUCreateContext();
	protected static native void AKURunScript(String filename);
	protected static native void AKUUpdate();
	protected static native void AKUPause(boolean paused);
	/**
	 * This one has no wrapper here, so a caller must take sAkuLock itself.
	 */
	protected static native void AKUEnqueueTouchEvent(int deviceId, int sensorId, int touchId, boolean down, int x, int y, int tapCount);
}
