package com.dailymotion.games.ui.formatter;

import org.androidannotations.annotations.EBean;

import java.util.Locale;

/**
 * Formats a duration in ms as m:ss, or h:mm:ss from one hour up, e.g. 65000 gives 1:05 and
 * 3725000 gives 1:02:05.
 */
@EBean
public class DurationFormatter {

    public String format(long durationMs) {
        long totalSeconds = durationMs / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
