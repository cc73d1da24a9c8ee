/*
 * Picks an ad publisher id and its interstitial locations for the running app by looking up the
 * app's package name in a map filled once in the constructor. startHeyzap starts the ad SDK with
 * the matched id, and cacheInterstitial fetches an interstitial either for a named location or
 * with the default fetch. Both methods do nothing when the package name has no entry in the map.
 */
package com.fenlaro.heyzappublisherid.manager;

import android.app.Activity;
import android.content.Context;

import com.heyzap.sdk.ads.HeyzapAds;
import com.heyzap.sdk.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Manager publisher ids for applications
 */
public class HeyzapSystemManager {
    private HashMap<String, HeyzapPublisherIdManager> mHashMap;

    private Context mContext;

    private String mPackageName;

    public HeyzapSystemManager(Context context) {
        mHashMap = new HashMap<>();

        // Prefers the application context so that a passed Activity is not held by this manager; a
        // null context is kept as is, and the next line then throws a NullPointerException.
        mContext = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
        mPackageName = mContext.getPackageName();

        HeyzapPublisherIdManager publisherIdPianistHD = new HeyzapPublisherIdManager("YOUR_HEYZAP_PUBLISHER_ID");
        // perfect guitar
        HeyzapPublisherIdManager publisherIdPerfectGuitar = new HeyzapPublisherIdManager("YOUR_HEYZAP_PUBLISHER_ID");
        HeyzapPublisherIdManager publisherIdNewYearPiano = new HeyzapPublisherIdManager("YOUR_HEYZAP_PUBLISHER_ID");
        HeyzapPublisherIdManager publisherIdColorGridPro = new HeyzapPublisherIdManager("YOUR_HEYZAP_PUBLISHER_ID");

        // Keys are package names, compared exactly with mPackageName in both public methods, so an
        // unlisted package gets null.
        mHashMap.put("com.fenlaro.pianisthd", publisherIdPianistHD);
        mHashMap.put("com.fenlaro.perfectguitar", publisherIdPerfectGuitar);
        mHashMap.put("com.fenlaro.newyearpiano", publisherIdNewYearPiano);
        mHashMap.put("com.fenlaro.colorgridpro", publisherIdColorGridPro);
    }

    public void startHeyzap(Activity activity, int flags, HeyzapAds.OnStatusListener onStatusListener) throws IllegalArgumentException {
        HeyzapPublisherIdManager idPublisherManager = mHashMap.get(mPackageName);

        if (idPublisherManager != null) {
            String publisherId = idPublisherManager.getPublisherId();

            // Throws only when an entry exists but holds a null id; a package with no entry skips
            // the start silently.
            if (publisherId == null)
                throw new IllegalArgumentException("HeyzapAdsManager : Not exist publisherId for application packageName " + mPackageName);
            else
                HeyzapAds.start(publisherId, activity, flags, onStatusListener);
        }
    }

    public void cacheInterstitial(String location) {
        HeyzapPublisherIdManager idPublisherManager = mHashMap.get(mPackageName);

        if (idPublisherManager != null) {
            // A null, empty or unregistered location falls back to the fetch without a location.
            if (idPublisherManager.existLocation(location))
                InterstitialAd.fetch(location);
            else
                InterstitialAd.fetch();
        }
    }

    /**
     * Holds one app's publisher id and the list of location names it accepts.
     */
    public class HeyzapPublisherIdManager {
        private String mPublisherId;

        private ArrayList<String> mLocations;

        private HeyzapPublisherIdManager(String publisherId) {
            mLocations = new ArrayList<>();
            mPublisherId = publisherId;
        }

        private void addLocation(String location) {
            mLocations.add(location);
        }

        private String getPublisherId() {
            return mPublisherId;
        }

        private boolean existLocation(String location) {
            // A null or empty location returns false without searching the list.
            return location != null && location.length() > 0 ? mLocations.contains(location) : false;
        }
    }
}
