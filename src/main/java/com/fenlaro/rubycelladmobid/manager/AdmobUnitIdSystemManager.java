/*
 * Builds Google Mobile Ads banner views and interstitial ads for the running app by looking up its
 * AdMob unit id from a fixed table. The constructor fills per-app tables that map a slot tag to a
 * unit id, links package names to those tables, and then records the current app's package name
 * from the context. Each factory picks the table by that stored package name, then the unit id by
 * tag, and creates the ad with the caller's context or the stored one. An unknown package, unknown
 * tag or any thrown exception or error is printed and gives a null result instead of propagating.
 */
package com.fenlaro.rubycelladmobid.manager;

import android.content.Context;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AdmobUnitIdSystemManager
{
    /**
     * Application context when one is available, otherwise the context passed in; the factories
     * use it only when their caller passes a null context.
     */
    private Context mContext;
    /**
     * Set once in the constructor, so every lookup uses the package of the app that created this
     * instance.
     */
    private String mPackageName;

    public AdmobUnitIdSystemManager(Context context)
    {
        //Pianist HD
        AdmobIdAppManager admobIdAppManager_pianistHD = new AdmobIdAppManager();
        // Tags are exact, case-sensitive map keys; a caller must pass "Banner" here, while the
        // guitar table uses "BannerPhone" instead.
        admobIdAppManager_pianistHD.addTag("Banner", "YOUR_ADMOB_UNIT_ID_1");
        admobIdAppManager_pianistHD.addTag("Interstitial", "YOUR_ADMOB_UNIT_ID_2");

        //Perfect Guitar
        AdmobIdAppManager admobIdAppManager_perfectGuitar = new AdmobIdAppManager();
        admobIdAppManager_perfectGuitar.addTag("BannerPhone", "YOUR_ADMOB_UNIT_ID_1");
        admobIdAppManager_perfectGuitar.addTag("OnBootupInterstitial", "YOUR_ADMOB_UNIT_ID_2");
        // Different tags may share one unit id; both interstitial tags below resolve to the same
        // value.
        admobIdAppManager_perfectGuitar.addTag("IngameInterstitial", "YOUR_ADMOB_UNIT_ID_2");
        admobIdAppManager_perfectGuitar.addTag("BannerTablet", "YOUR_ADMOB_UNIT_ID_3");

        //Kid Piano
        AdmobIdAppManager admobIdAppManager_kidPiano = new AdmobIdAppManager();

        //ColorGrid
        AdmobIdAppManager admobIdAppManager_colorGrid = new AdmobIdAppManager();

        //MemoryGame
        AdmobIdAppManager admobIdAppManager_memoryGame = new AdmobIdAppManager();
        admobIdAppManager_memoryGame.addTag("Banner", "YOUR_ADMOB_UNIT_ID_4");

        //ColorBlock
        AdmobIdAppManager admobIdAppManager_colorBlockMania = new AdmobIdAppManager();
        admobIdAppManager_colorBlockMania.addTag("LevelCompletetInterstitial", "YOUR_ADMOB_UNIT_ID_5");
        admobIdAppManager_colorBlockMania.addTag("OnBootupInterstitial", "YOUR_ADMOB_UNIT_ID_6");

        //Tiger Pama Jump
        AdmobIdAppManager admobIdAppManager_tigerPama = new AdmobIdAppManager();
        admobIdAppManager_tigerPama.addTag("LevelCompletetInterstitial", "YOUR_ADMOB_UNIT_ID_7");
        admobIdAppManager_tigerPama.addTag("OnBootupInterstitial", "YOUR_ADMOB_UNIT_ID_8");
        //Box Prince
        AdmobIdAppManager admobIdAppManager_boxPrince = new AdmobIdAppManager();
        admobIdAppManager_boxPrince.addTag("OnBootupInterstitial","YOUR_ADMOB_UNIT_ID_9");

        //Init HashMap
        mHashMap.put("com.fenlaro.pianisthd", admobIdAppManager_pianistHD);
        mHashMap.put("com.fenlaro.perfectguitar", admobIdAppManager_perfectGuitar);
        // Several package names can point at the same table instance, so both package variants
        // resolve identical tags.
        mHashMap.put("com.fenlaro.perfectguitar.amazon", admobIdAppManager_perfectGuitar);
        mHashMap.put("com.fenlaro.newyearpiano", admobIdAppManager_kidPiano);
        mHashMap.put("com.fenlaro.colorgridpro", admobIdAppManager_colorGrid);
        mHashMap.put("com.fenlaro.memoryforkids", admobIdAppManager_memoryGame);
        mHashMap.put("com.fenlaro.colorblockmania", admobIdAppManager_colorBlockMania);
        mHashMap.put("com.fenlaro.tiger.pum", admobIdAppManager_tigerPama);
        mHashMap.put("com.fenlaro.game.tiger.pama.jump", admobIdAppManager_tigerPama);
        mHashMap.put("com.fenlaro.boxPrince.free", admobIdAppManager_boxPrince);

        // Holding the application context rather than the given one keeps this manager from
        // retaining a short-lived context such as an Activity.
        if (context == null || context.getApplicationContext() == null)
        {
            mContext = context;
        } else
        {
            mContext = context.getApplicationContext();
        }
        mPackageName = mContext.getPackageName();
    }

    /**
     * Field initializers run before the constructor body, so this map already exists when the
     * constructor starts putting entries.
     */
    private HashMap<String, AdmobIdAppManager> mHashMap = new HashMap<String, AdmobIdAppManager>();

    private class AdmobIdAppManager
    {
        private HashMap<String, String> mMap = new HashMap<String, String>();

        private void addTag(String tag, String admobUnitId)
        {
            mMap.put(tag, admobUnitId);
        }

        private String getAdmobUnitIdByTag(String tag)
        {
            // A null or empty tag returns null, which the factories treat the same as a tag that
            // is not in the table.
            if (tag == null || tag.length() <= 0)
            {
                return null;
            }
            return mMap.get(tag);
        }
    }

    public AdView newAdView(String tag, Context context, HashMap attributes)
    {
        AdView adView = null;

        try
        {
            // When the package has no table, nothing is thrown and adView stays null.
            AdmobIdAppManager admobIdAppManager = mHashMap.get(mPackageName);
            if (admobIdAppManager == null)
            {

            } else
            {
                String admobUnitId = admobIdAppManager.getAdmobUnitIdByTag(tag);
                if (admobUnitId == null)
                {
                    // Thrown inside the try, so it is caught below; the caller only gets null and
                    // a printed stack trace.
                    throw new IllegalArgumentException("Not exist admobUnitId with tag : " + tag);
                } else
                {
                    //Init AdView
                    if (context != null)
                    {
                        // The caller's context takes priority; the stored one is a fallback for a
                        // null argument.
                        adView = new AdView(context);
                    } else
                    {
                        adView = new AdView(mContext);
                    }
                    adView.setAdUnitId(admobUnitId);
                    if (attributes != null)
                    {
                        Set set = attributes.entrySet();
                        Iterator iterator = set.iterator();
                        while (iterator.hasNext())
                        {
                            Map.Entry entry = (Map.Entry) iterator.next();
                            // A key that is not a String throws ClassCastException here; it is
                            // caught below, and because adView was already built it is still
                            // returned.
                            String key = (String) entry.getKey();
                            Object value = entry.getValue();
                        }
                    }
                }
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
        } catch (Error error)
        {
            error.printStackTrace();
        }

        return adView;
    }


    /**
     * Follows the same package-then-tag lookup as newAdView, without an attributes argument.
     */
    public InterstitialAd newInterstitialAd(String tag, Context context)
    {
        InterstitialAd interstitialAd = null;

        try
        {
            AdmobIdAppManager admobIdAppManager = mHashMap.get(mPackageName);
            if (admobIdAppManager == null)
            {

            } else
            {
                String admobUnitId = admobIdAppManager.getAdmobUnitIdByTag(tag);
                if (admobUnitId == null)
                {
                    throw new IllegalArgumentException("Not exist admobUnitId with tag : " + tag);
                } else
                {
                    //Init InterstitialAd
                    if (context != null)
                    {
                        interstitialAd = new InterstitialAd(context);
                    } else
                    {
                        interstitialAd = new InterstitialAd(mContext);
                    }
                    // Only the unit id is set; nothing here loads an ad.
                    interstitialAd.setAdUnitId(admobUnitId);
                }
            }
        } catch (Exception exception)
        {
            exception.printStackTrace();
        } catch (Error error)
        {
            error.printStackTrace();
        }

        return interstitialAd;
    }
}
