/*
 * Reads the user's chosen locale from the default shared preferences, under a key held in a string
 * resource.
 */
package com.dailymotion.games.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.dailymotion.games.BaseManager;
import com.dailymotion.games.R;

public class LocalizationManager extends BaseManager {

    Context context;

    public String getDefaultLocale() {
        // Null when no value has been stored.
        String defaultValue = PreferenceManager.getDefaultSharedPreferences(context).getString(context.getString(R.string.localization_preference_key), null);
        // "autoLocale" means no explicit locale
        if ("autoLocale".equals(defaultValue)) {
            defaultValue = null;
        }
        // Callers receive null both when nothing is stored and when automatic locale is chosen.
        return defaultValue;
    }

}
