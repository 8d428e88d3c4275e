/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * An ad error: its message.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError extends Exception {

    public AdError(String message) {
        super(message);
    }
}
