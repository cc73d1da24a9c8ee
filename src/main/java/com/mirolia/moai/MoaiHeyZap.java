/*
 * Bridges the Heyzap interstitial ad SDK to the Moai runtime through static methods guarded by the
 * class lock. init starts Heyzap once on the UI thread via HeyzapSystemManager. It picks start
 * flags from the app's meta-data and installs a listener that turns each SDK callback into a
 * MoaiHeyzapEvent queued on the runtime's event manager. loadAds, showAds and isAvailable act only
 * after init has been called and while the class is not disabled. A startup failure sets
 * isDisabled, making later calls no-ops until onCreate resets the state; onDestroy clears isInit
 * so init can run again.
 */
package com.mirolia.moai;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;
import com.fenlaro.extend.RCMoaiRuntime;
import com.fenlaro.extend.events.RCEventManager;
import com.fenlaro.heyzappublisherid.manager.HeyzapSystemManager;

//----------------------------------------------------------------//
public class MoaiHeyZap {

    /**
     * Set by the first init call before the SDK has actually started, and checked under the class
     * lock, so concurrent init calls start Heyzap at most once per reset; loadAds, showAds and
     * isAvailable require it.
     */
    private static boolean isInit = false;
    /**
     * Becomes true when creating or starting HeyzapSystemManager throws; read without the lock by
     * isDisabled, and cleared only by onCreate.
     */
    private static boolean isDisabled = false;
    /**
     * Created on the UI thread inside init and set back to null by onCreate.
     */
    private static HeyzapSystemManager sHeyzapSystemManager = null;

    //----------------------------------------------------------------//
    private enum HeyZapEvent {
        /**
         * The ordinal of each constant is the event code passed to native code, so ADS_LOAD_FAILED
         * is 0 up to ADS_DISMISSED at 5; reordering or inserting constants changes the codes the
         * native side receives.
         */
        ADS_LOAD_FAILED,
        ADS_LOAD_SUCCESS,

        ADS_SHOW_FAILED,
        ADS_SHOW_SUCCESS,

        ADS_CLICKED,
        ADS_DISMISSED,
    }

    /**
     * Resets all static state, so an earlier disable or init is forgotten and init must be called
     * again.
     */
    public static void onCreate(final Activity activity) {
        MoaiLog.d("MOAIHeyzap onCreate: Initializing HeyZap");
        isInit = false;
        isDisabled = false;
        sHeyzapSystemManager = null;
    }

    //----------------------------------------------------------------//
    public static boolean isDisabled() {
        return isDisabled;
    }

    // ----------------------------------------------------- INIT

    public static void init(final String publisherID) {
        // The lock makes the check-and-set of isInit atomic; because the flag is set before the
        // activity is looked up, a call made while no activity exists still blocks later init
        // calls until onCreate or onDestroy clears it.
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {
                    return;
                }
                isInit = true;
            }
            final Activity activity = RCMoaiRuntime.getMoaiActivity();
            if (activity != null) {
                // Startup is posted to the UI thread; the runnable takes the class lock again and
                // re-reads the activity because it may have changed or gone by the time it runs.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (MoaiHeyZap.class) {
                            final Activity activity = RCMoaiRuntime.getMoaiActivity();
                            if (activity != null) {
                                // Heyzap start flags; the amazon store adds flag 4
                                int flags = 9;
                                // A missing meta-data bundle or targetedAppStore key throws
                                // NullPointerException, which is caught and logged, leaving flags
                                // at 9; only the exact value amazon adds 4, giving 13.
                                try {
                                    ApplicationInfo ai = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                                    String appStoreConfiguration = ai.metaData.getString("targetedAppStore");
                                    if (appStoreConfiguration.equals("amazon")) {
                                        flags |= 4;
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    MoaiLog.d("Failed to load meta-data, NameNotFound: " + e.getMessage());
                                } catch (NullPointerException e) {
                                    MoaiLog.d("Failed to load meta-data, NullPointer: " + e.getMessage());
                                }
                                // Each ad callback logs and queues a MoaiHeyzapEvent carrying the
                                // ad tag and its HeyZapEvent code, or drops it when the runtime
                                // has no event manager: onShow gives ADS_SHOW_SUCCESS, onAvailable
                                // ADS_LOAD_SUCCESS, onFailedToFetch ADS_LOAD_FAILED, onHide
                                // ADS_DISMISSED; audio callbacks raise nothing.
                                HeyzapAds.OnStatusListener onStatusListener = new HeyzapAds.OnStatusListener() {
                                    @Override
                                    public void onAudioStarted() {
                                    }

                                    @Override
                                    public void onAudioFinished() {

                                    }

                                    @Override
                                    public void onShow(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onShow with tag " + tag + " , " + HeyzapAds.hasStarted());
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_SHOW_SUCCESS.ordinal(), tag));
                                        }
                                    }

                                    @Override
                                    public void onClick(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onClick with tag " + tag);
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_CLICKED.ordinal(), tag));
                                        }
                                    }

                                    @Override
                                    public void onFailedToShow(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onFailedToShow with tag " + tag);
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_SHOW_FAILED.ordinal(), tag));
                                        }
                                    }

                                    @Override
                                    public void onHide(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onHide with tag " + tag);
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_DISMISSED.ordinal(), tag));
                                        }
                                    }

                                    @Override
                                    public void onAvailable(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onAvailable with tag " + tag + " , " + HeyzapAds.hasStarted());
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_LOAD_SUCCESS.ordinal(), tag));
                                        }
                                    }

                                    @Override
                                    public void onFailedToFetch(String tag) {
                                        MoaiLog.d("MOAIHeyzap : onFailedToFetch with tag " + tag);
                                        RCEventManager eventManager = RCMoaiRuntime.getEventManager();
                                        if (eventManager != null) {
                                            eventManager.addEvent(new MoaiHeyzapEvent(HeyZapEvent.ADS_LOAD_FAILED.ordinal(), tag));
                                        }
                                    }
                                };
                                // Any Exception or Error from creating or starting the manager
                                // disables the class, so later load, show and availability calls
                                // become no-ops while isInit stays true.
                                try {
                                    sHeyzapSystemManager = new HeyzapSystemManager(activity);
                                    sHeyzapSystemManager.startHeyzap(activity, flags, onStatusListener);
                                } catch (Exception ex) {
                                    isDisabled = true;
                                    ex.printStackTrace();
                                } catch (Error err) {
                                    isDisabled = true;
                                    err.printStackTrace();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    // ----------------------------------------------------- SHOW

    public static void showAds(final String location) {
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {
                    // Unlike loadAds, display runs on the calling thread while holding the class
                    // lock; a null or empty location uses the untagged display call, and nothing
                    // is shown when the activity is missing or finishing.
                    try {
                        Activity activity = RCMoaiRuntime.getMoaiActivity();
                        if (activity != null && !activity.isFinishing()) {
                            if (location != null && location.length() > 0) {
                                InterstitialAd.display(activity, location);
                            } else {
                                InterstitialAd.display(activity);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    public static void loadAds(final String location) {
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {
                    final Activity activity = RCMoaiRuntime.getMoaiActivity();
                    if (activity != null && !activity.isFinishing()) {
                        // The lock is held only while posting; the fetch runs later on the UI
                        // thread without it, re-checking the activity since it may finish in
                        // between, and a null or empty location fetches without a tag.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Activity activity = RCMoaiRuntime.getMoaiActivity();
                                    if (activity != null && !activity.isFinishing()) {
                                        if (location != null && location.length() > 0) {
                                            InterstitialAd.fetch(location);
                                        } else {
                                            InterstitialAd.fetch();
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    public static void hideAds() {
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {
                }
            }
        }
    }

    public static boolean isAvailable(final String location) {
        // Stays false when disabled, before init, or when the SDK throws, since the exception is
        // swallowed; otherwise it reports availability for the tag, or the untagged check for a
        // null or empty location.
        boolean result = false;
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {
                    try {
                        if (location != null && location.length() > 0) {
                            result = InterstitialAd.isAvailable(location);
                        } else {
                            result = InterstitialAd.isAvailable();
                        }
                    } catch (Exception ex) {
                    }
                }
            }
        }
        return result;
    }

    // ----------------------------------------------------- LIFE CYCLE HANDLER


    public static void onStart() {
        MoaiLog.d("MOAIHeyzap onStart: Start Heyzap");
    }

    public static void onResume() {
        MoaiLog.d("MOAIHeyzap onResume: Resume Heyzap");
    }

    public static void onStop() {
        MoaiLog.d("MOAIHeyzap onStop: Stop Heyzap");
    }

    public static void onDestroy() {
        MoaiLog.d("MOAIHeyzap onDestroy: Destroy Heyzap");
        // isInit is cleared under the lock so init can start Heyzap again, but only when not
        // disabled; a disabled class keeps isInit set until onCreate.
        if (!isDisabled()) {
            synchronized (MoaiHeyZap.class) {
                if (isInit) {

                }

                isInit = false;
            }
        }
    }

    // ----------------------------------------------------- native functions

    protected static native void AKUNotifyHeyzapEvent(int eventCode, String tag);

}
