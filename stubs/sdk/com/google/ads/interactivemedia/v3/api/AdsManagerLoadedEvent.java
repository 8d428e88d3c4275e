/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * Delivered to AdsLoader.AdsLoadedListener: the AdsManager of a request.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsManagerLoadedEvent {

    private final AdsManager adsManager;

    public AdsManagerLoadedEvent(AdsManager adsManager) {
        this.adsManager = adsManager;
    }

    public AdsManager getAdsManager() {
        return adsManager;
    }
}
