/*
 * Each constant carries a fixed custom dimension index from 1 to 8, read through the
 * package-private getter; GAME_NAME yields 4.
 */
package com.dailymotion.games.core;

public enum ReportingField {
    SCREEN_TYPE(1),
    VIDEO_NAME(2),
    VIDEO_CHANNEL(3),
    GAME_NAME(4),
    SIGNED_IN_SIGNED_OUT(5),
    LANGUAGE(6),
    VIDEO_ID(7),
    STREAM_TYPE(8);

    private final int customDimensionIndex;

    ReportingField(int customDimensionIndex) {
        this.customDimensionIndex = customDimensionIndex;
    }

    int getCustomDimensionIndex() {
        return customDimensionIndex;
    }
}
