/*
 * Starts the whole activity with a Lua main script and checks its layer stack, module bindings,
 * frame loop, lifecycle and touch handling against the engine log. The main script is written once
 * per class, and a system property tells startup where to find it. Each AKUUpdate log line stands
 * for one engine frame.
 */
package com.mirolia.moai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.fenlaro.extend.RCBluetoothDiscoveryHelper;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.RCNativeFactory;
import com.fenlaro.extend.RCViewManager;
import com.fenlaro.extend.events.RCEvent;
import com.mirolia.moai.engine.ShadowMoai;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoaiActivityTest extends AppHarness {

	@BeforeClass
	public static void writeMainScript() throws Exception {
		File game = Files.createTempDirectory("game").toFile();
		Files.writeString(new File(game, "main.lua").toPath(),
				"bound = RCBluetooth and RCRequestPermissionUtils and RCNativeUIHelper and RCGoogleAnalytics and RCAdmobAds and true");
		// The property is set before any test starts the activity, and it is cleared after the
		// class so that other test classes run without it.
		System.setProperty("moai.lua", game.getPath());
	}

	@AfterClass
	public static void forgetMainScript() {
		System.clearProperty("moai.lua");
	}

	private static int engineFrames() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ShadowMoai.TAG)) {
			count += item.msg.startsWith("AKUUpdate") ? 1 : 0;
		}
		return count;
	}

	@Test
	public void startStacksTheLayersBindsTheModulesAndRunsMainLua() {
		ViewGroup content = RCViewManager.instance().getContentView();
		assertSame(content, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertTrue(content.getChildAt(0) instanceof MoaiView);
		// The engine's view is at the bottom of the content view, with the overlay above it and
		// the absolute layout first inside the overlay.
		assertSame(RCViewManager.instance().getOverlayLayout(), content.getChildAt(1));
		assertSame(RCViewManager.instance().getAbsoluteViewLayout(), RCViewManager.instance().getOverlayLayout().getChildAt(0));
		assertEquals("true", lua("return tostring(bound)"));
		assertEngine("AKURunScript(main.lua)");
	}

	@Test
	public void eachFrameTicksTheEngineAndDeliversOneQueuedEventInOrder() {
		final List<String> sent = new ArrayList<String>();
		for (final String name : new String[] { "first", "second" }) {
			RCMoaiRuntime.getEventManager().addEvent(new RCEvent() {
				@Override
				public void send() {
					sent.add(name);
				}
			});
		}
		int before = engineFrames();
		frames(1);
		// Only one queued event is sent per frame, in the order it was added.
		assertEquals(Arrays.asList("first"), sent);
		frames(1);
		assertEquals(Arrays.asList("first", "second"), sent);
		assertTrue(engineFrames() >= before + 2);
	}

	@Test
	public void pauseStopsTheFramesAndDestroyReleasesTheExtensions() {
		controller.pause();
		assertEngine("AKUPause(true)");
		int before = engineFrames();
		frames(5);
		// While paused, five frames' worth of looper time ticks no engine frame.
		assertEquals(before, engineFrames());

		controller.stop().destroy();
		// Destroy clears these singletons and releases the sound pool.
		assertNull(RCViewManager.instance());
		assertNull(RCMoaiRuntime.getEventManager());
		assertFalse(RCMoaiRuntime.isValid());
		assertNull(RCBluetoothDiscoveryHelper.getInstance());
		assertNull(RCNativeFactory.getMediaManager().mSoundPool);
	}

	@Test
	public void touchesReachTheEngineOnFramesFirstPointerOnlyUntilMultiTouchIsOn() {
		MoaiView view = (MoaiView) RCViewManager.instance().getContentView().getChildAt(0);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		// The second pointer goes down while multi-touch is off.
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_DOWN));
		frames(3);
		// The arguments show the first pointer, id 0, going down at (10, 20), and the touch
		// reaches the engine only after the frames run.
		assertEngine("AKUEnqueueTouchEvent(0, 0, 0, true, 10, 20, 1)");
		// The second pointer's touch is not sent, so exactly one touch reaches the engine.
		assertEquals(1, engine().stream().filter(call -> call.startsWith("AKUEnqueueTouchEvent")).count());

		RCNativeFactory.setEnableMultiTouch(true);
		view.dispatchTouchEvent(twoPointers(MotionEvent.ACTION_POINTER_UP));
		frames(1);
		// With multi-touch on, pointer 1 going up at (30, 40) is sent with its id and false.
		assertEngine("AKUEnqueueTouchEvent(0, 0, 1, false, 30, 40, 1)");
	}

	/** Pointer 0 at (10, 20) and pointer 1 at (30, 40), which the action is about. */
	private static MotionEvent twoPointers(int action) {
		MotionEvent.PointerCoords first = new MotionEvent.PointerCoords();
		first.x = 10;
		first.y = 20;
		MotionEvent.PointerCoords second = new MotionEvent.PointerCoords();
		second.x = 30;
		second.y = 40;
		// Pointer index 1 is encoded in the action bits, so the action is about the second
		// pointer; the trailing arguments are meta state, x and y precision, device, edge flags,
		// source and flags.
		return MotionEvent.obtain(0, 0, action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, new int[] { 0, 1 },
				new MotionEvent.PointerCoords[] { first, second }, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void crashReportingStartsItsKitOnCreate() {
		// The first log line under this tag names the kit that was started and the app's package.
		assertEquals("started kit Crashlytics for com.fenlaro.perfectguitar", ShadowLog.getLogsForTag("Fabric").get(0).msg);
	}
}
