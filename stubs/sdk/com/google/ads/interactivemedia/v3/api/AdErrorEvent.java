/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * An error event (carries its AdError) and the listener it is delivered to.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {

    public interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    private final AdError error;

    public AdErrorEvent(AdError error) {
        this.error = error;
    }

    public AdError getError() {
        return error;
    }
}
