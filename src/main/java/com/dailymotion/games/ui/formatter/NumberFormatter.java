package com.dailymotion.games.ui.formatter;

import org.androidannotations.annotations.EBean;

import java.text.NumberFormat;

/**
 * Formats audience counts with the grouping of the default locale, e.g. 12345 gives 12,345 in
 * English.
 */
@EBean
public class NumberFormatter {

    public String format(long count) {
        return NumberFormat.getIntegerInstance().format(count);
    }
}
