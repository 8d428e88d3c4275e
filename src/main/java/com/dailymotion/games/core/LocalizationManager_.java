/*
 * Lazily created single LocalizationManager holding the application context. The first
 * getInstance_ call builds it and sets its context in init_; later calls return the same instance
 * whatever context they pass.
 */
package com.dailymotion.games.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LocalizationManager_
    extends LocalizationManager
{
    //region Fields

    private Context context_;
    private static LocalizationManager_ instance_;

    //endregion

    //region Constructor

    private LocalizationManager_(Context context) {
        context_ = context;
    }

    //endregion

    //region Methods

    public static LocalizationManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The active view-change notifier is set aside while the instance is built and
            // restored afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new LocalizationManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        // Must be set before getDefaultLocale, which reads preferences and resources through this
        // context.
        context = context_;
    }

    //endregion
}
