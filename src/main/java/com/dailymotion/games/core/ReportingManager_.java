/*
 * Keeps one process-wide ReportingManager subclass instance. The first getInstance_ call builds it
 * with the application context, sets the context field and builds the analytics tracker. Later
 * calls return that same instance, whatever context they pass.
 */
package com.dailymotion.games.core;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReportingManager_
    extends ReportingManager
{

    private static ReportingManager_ instance_;
    private Context context_;

    private ReportingManager_(Context context) {
        context_ = context;
    }

    public static ReportingManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ReportingManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // The context must be set before setUpAnalytics, which reads it to build the tracker.
        context = context_;
        setUpAnalytics();
    }

}
