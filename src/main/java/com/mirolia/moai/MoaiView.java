package com.mirolia.moai;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.events.RCEventManager;

//================================================================//
// MoaiView
//================================================================//
/**
 * The engine's view. While running it ticks once a frame on the main looper: the engine advances,
 * then RCMoaiRuntime delivers one queued event. Touches are queued as MoaiTouchEvents.
 */
public class MoaiView extends View {

	/**
	 * The delay counts from the end of each tick, so a 4 ms tick repeats every 20 ms.
	 */
	private static final int FRAME_MILLIS = 16;
	// device and sensor of the touch screen in the engine's input configuration
	private static final int INPUT_DEVICE = 0;
	private static final int INPUT_SENSOR_TOUCH = 0;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mMultiTouch = false;
	private boolean mRunning = false;

	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			// A tick that was already queued when onPause ran stops here and posts no next one.
			if (mRunning) {
				Moai.update();
				RCMoaiRuntime.update();
				mHandler.postDelayed(this, FRAME_MILLIS);
			}
		}
	};

	public MoaiView(Context context) {
		super(context);
	}

	/**
	 * While off, only the first pointer of a touch is passed on.
	 */
	public void setEnableMultiTouch(boolean enable) {
		mMultiTouch = enable;
	}

	public void onResume() {
		// This keeps a second onResume from starting a second, parallel frame loop.
		if (!mRunning) {
			mRunning = true;
			mHandler.post(mFrame);
		}
	}

	public void onPause() {
		mRunning = false;
		mHandler.removeCallbacks(mFrame);
	}

	/**
	 * A move reports every pointer still down; any other action only the pointer that changed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RCEventManager eventManager = RCMoaiRuntime.getEventManager();
		if (eventManager == null) {
			return false;
		}
		int action = event.getActionMasked();
		// A move counts as down so dragged pointers stay pressed; up and cancel report not down.
		boolean down = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE;
		// With multi-touch off only index 0 is read, so a second finger's down or up is dropped.
		int count = mMultiTouch ? event.getPointerCount() : 1;
		for (int i = 0; i < count; i++) {
			if (action == MotionEvent.ACTION_MOVE || i == event.getActionIndex()) {
				eventManager.addEvent(new MoaiTouchEvent(INPUT_DEVICE, INPUT_SENSOR_TOUCH, event.getPointerId(i), down,
						(int) event.getX(i), (int) event.getY(i), 1));
			}
		}
		return true;
	}
}
