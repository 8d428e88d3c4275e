package com.dailymotion.games.core;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The default preferences the app's managers read. Their singletons live for the whole test JVM and
 * keep the first test's Application, while Robolectric gives each test a new one with its own
 * preferences: a test's choice reaches them only here (and must be removed at its end).
 */
public final class ManagerPreferences {

    public static SharedPreferences get() {
        return PreferenceManager.getDefaultSharedPreferences(
                LocalizationManager_.getInstance_(RuntimeEnvironment.getApplication()).context);
    }
}
