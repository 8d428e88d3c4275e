/*
 * Lists playback qualities, each with a pixel size and a bitrate range in kbit/s, and maps a
 * stream's height or bitrate to the first real quality that fits.
 */
package com.dailymotion.games.core;

public enum VideoQuality {
    /**
     * P_AUTO and P_SOURCE have -1 sizes, so isRealQuality leaves them out of both lookups.
     */
    P_AUTO(-1, -1, 0, 0),
    P_SOURCE(-1, -1, 0, 0),
    P_240(320, 240, 244, 300),
    P_380(512, 384, 456, 700),
    P_480(848, 480, 828, 1200),
    P_720(1280, 720, 2128, 3000),
    P_1080(1920, 1080, 6128, 10000);

    private final int width;
    private final int height;
    private final int bitrate;
    private final int maxBitrate;

    VideoQuality(int width, int height, int bitrate, int maxBitrate) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.maxBitrate = maxBitrate;
    }

    private boolean isRealQuality() {
        return width > 0 && height > 0;
    }

    public static VideoQuality fromResolution(int width, int height) {
        for (VideoQuality videoQuality : VideoQuality.values()) {
            // Only the height is compared and the width is ignored, so 854x480 gives P_480.
            if (videoQuality.isRealQuality() && height == videoQuality.height) {
                return videoQuality;
            }
        }
        return null;
    }

    public static VideoQuality fromBitrate(int bitrate) {
        for (VideoQuality videoQuality : VideoQuality.values()) {
            // The lower bound counts and the upper does not; values in the gaps, such as 350, or
            // values of 10000 and above return null.
            if (videoQuality.isRealQuality() && bitrate >= videoQuality.bitrate && bitrate < videoQuality.maxBitrate) {
                return videoQuality;
            }
        }
        return null;
    }
}
