/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * requestAds(request) answers on the main looper: an AdsManager for the request to the loaded
 * listeners, or an AdErrorEvent to the error listeners when the request has no ad tag URL.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Never fetches the ad tag URL and ignores the settings: unlike the IMA SDK, which loads and
 * parses the ad response and reports load failures as errors, any non-empty URL gets a manager
 * here.
 */
public class AdsLoader {

    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private static final String TAG = "AdsLoader";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();

    AdsLoader(ImaSdkSettings settings) {
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void removeAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void requestAds(final AdsRequest request) {
        Log.i(TAG, "requestAds adTagUrl=" + request.getAdTagUrl());
        handler.post(new Runnable() {
            @Override
            public void run() {
                String adTagUrl = request.getAdTagUrl();
                if (adTagUrl == null || adTagUrl.isEmpty()) {
                    AdErrorEvent event = new AdErrorEvent(new AdError("No ad tag URL in the request"));
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                        listener.onAdError(event);
                    }
                } else {
                    AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                            new AdsManager(adTagUrl, request.getAdDisplayContainer()));
                    for (AdsLoadedListener listener : new ArrayList<AdsLoadedListener>(loadedListeners)) {
                        listener.onAdsManagerLoaded(event);
                    }
                }
            }
        });
    }
}
