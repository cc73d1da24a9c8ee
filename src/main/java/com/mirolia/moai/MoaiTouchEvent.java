/*
 * Captures one touch sample as an RCEvent, holding the device, sensor and touch ids, the press
 * state, the coordinates and the tap count, so it can be queued and later forwarded unchanged to
 * Moai.AKUEnqueueTouchEvent when send runs.
 */
package com.mirolia.moai;

import com.fenlaro.extend.events.RCEvent;

//================================================================//
// MoaiTouchEvent
//================================================================//
public class MoaiTouchEvent extends RCEvent {

	
	private int mDeviceId;
	private int mSensorId;
	private int mTouchId;
	private boolean mDown;
	private int mX;
	private int mY;
	private int mTapCount;
	
	public MoaiTouchEvent(int deviceId, int sensorId, int touchId, boolean down, int x, int y, int tapCount) {
		mDeviceId = deviceId;
		mSensorId = sensorId;
		mTouchId = touchId;
		mDown = down;
		mX = x;
		mY = y;
		mTapCount = tapCount;
	}
	
	@Override
	public void send() {
		Moai.AKUEnqueueTouchEvent(mDeviceId, mSensorId, mTouchId, mDown, mX, mY, mTapCount);
	}

}
