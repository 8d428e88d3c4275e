/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * A player's progress: built from milliseconds, read in seconds; VIDEO_TIME_NOT_READY reads -1.
 */
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {

    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1000L, -1000L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /** Seconds played. */
    public float getCurrentTime() {
        return currentTimeMs / 1000f;
    }

    /** Length in seconds. */
    public float getDuration() {
        return durationMs / 1000f;
    }
}
