package com.mirolia.moai;

import com.fenlaro.extend.events.RCEvent;

//================================================================//
// MoaiAdmobAdsEvent
//================================================================//
public class MoaiAdmobAdsEvent extends RCEvent {
    /**
     * The only constructor overwrites this, so -1 never reaches native code from here.
     */
    private int mCode = -1;

    /**
     * Code is expected to be an AdmobEvent ordinal.
     */
    public MoaiAdmobAdsEvent(int code) {
        mCode = code;
    }

    /**
     * Hands the stored code to native code through MoaiAdmobAds.
     */
    @Override
    public void send() {
        MoaiAdmobAds.RCNotifyAdmobAdsOnListener(mCode);
    }
}
