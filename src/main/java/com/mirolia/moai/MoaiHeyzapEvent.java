/*
 * Carries one Heyzap event code and ad tag queued by the MoaiHeyZap listener, and passes both
 * unchanged to the native AKUNotifyHeyzapEvent hook when send is called.
 */
package com.mirolia.moai;

import com.fenlaro.extend.events.RCEvent;

//================================================================//
// MoaiHeyzapEvent
//================================================================//
public class MoaiHeyzapEvent extends RCEvent {
    private int mCode = -1;
    private String mTag = null;

    public MoaiHeyzapEvent(int code, String tag) {
        mCode = code;
        mTag = tag;
    }

    @Override
    public void send() {
        MoaiHeyZap.AKUNotifyHeyzapEvent(mCode, mTag);
    }
}
