/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * Only what the app calls: the language setting.
 */
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

    private String language;

    ImaSdkSettings() {
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
