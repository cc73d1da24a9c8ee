/*
 * Holds process-wide runtime state for the Moai host: the activity, its application context, one
 * shared instance, an event manager and a Lua state wrapper. setMoaiActivity builds a fresh
 * instance and event manager and reads the target store from the app's manifest meta-data. update
 * flushes queued events under Moai.sAkuLock, and onDestroy clears the events and drops the
 * references.
 */
package com.fenlaro.extend;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.naef.jnlua.LuaState;
import com.fenlaro.extend.events.RCEventManager;
import com.mirolia.moai.Moai;
import com.mirolia.moai.MoaiActivity;

import java.util.HashMap;

public class RCMoaiRuntime {

    public static final String TARGET_STORE_GOOGLE = "google";
    public static final String TARGET_STORE_AMAZON = "amazon";

    /**
     * Stays "google" unless the manifest meta-data key "targetedAppStore" names another store.
     */
    private String mTargetAppStore = TARGET_STORE_GOOGLE;

    private static MoaiActivity sActivity = null;
    private static Context sContext = null;

    private static RCMoaiRuntime mInstance = null;
    private static RCEventManager sEventManager = null;
    private LuaState luaState = null;

    private interface EventListener {
        void invoke(HashMap param);
    }

    private void setTargetAppStore(String targetedAppStore) {
        mTargetAppStore = targetedAppStore;
    }

    public String getTargetAppStore() {
        return mTargetAppStore;
    }

    /**
     * A null activity only clears sActivity and keeps the instance and event manager. A non-null
     * one replaces the instance, so a LuaState set on the earlier instance is gone.
     */
    public static void setMoaiActivity(MoaiActivity activity) {
        if (activity != null) {
            mInstance = new RCMoaiRuntime();
            sEventManager = new RCEventManager();
            sContext = activity.getApplicationContext();

            try {
                ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                if (ai.metaData != null) {
                    String targetedAppStore = ai.metaData.getString("targetedAppStore");
                    if (targetedAppStore != null) {
                        mInstance.setTargetAppStore(targetedAppStore);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
        sActivity = activity;
    }

    public static MoaiActivity getMoaiActivity() {
        return sActivity;
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Wraps the native Lua state pointer the engine hands over.
     */
    public void newLuaState(long lua_state) {
        luaState = new LuaState(lua_state);
    }

    public LuaState getLuaState() {
        return luaState;
    }

    /**
     * Creates an instance lazily, with the default store and no Lua state, when setMoaiActivity
     * has not run.
     */
    public static RCMoaiRuntime getInstance() {
        if (mInstance == null) {
            mInstance = new RCMoaiRuntime();
        }
        return mInstance;
    }

    /**
     * sContext is kept, so getContext still answers after teardown.
     */
    public static void onDestroy() {
        if (RCMoaiRuntime.getEventManager() != null) {
            RCMoaiRuntime.getEventManager().removeAllEvents();
        }
        mInstance = null;
        sActivity = null;
        sEventManager = null;
    }

    public void dispatchEventListener(String name, HashMap param) {
    }

    /**
     * Runs under Moai.sAkuLock, the same lock update holds, so the Lua state is touched by one
     * thread at a time.
     */
    public void addEventListener(String name, EventListener listener) {
        synchronized (Moai.sAkuLock) {
            if (luaState != null) {
                luaState.getGlobal(name);
            }
        }
    }

    /**
     * Sends nothing when there is no instance, no event manager or no engine lock yet.
     */
    public static void update() {
        if (mInstance == null)
            return;

        if (getEventManager() == null)
            return;

        if (Moai.sAkuLock != null) {
            synchronized (Moai.sAkuLock) {
                getEventManager().sendEvents();
            }
        }
    }

    public static RCEventManager getEventManager() {
        return sEventManager;
    }

    /**
     * True only while an instance exists and the activity is set and not finishing.
     */
    public static boolean isValid() {
        if (mInstance == null || sActivity == null || sActivity.isFinishing())
            return false;
        return true;
    }
}
