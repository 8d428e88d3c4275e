/*
 * Sends Google Analytics hits (session starts, screen views with custom dimensions, and events)
 * through a single Tracker, and starts Crashlytics through Fabric with bug reporting set by a
 * stored user preference. The tracker is built in setUpAnalytics once injection is done, so the
 * hit-sending methods depend on that step having run first. initialize reads the preference and
 * starts Fabric. enableBugReporting and disableBugReporting afterwards change only an in-memory
 * flag and log.
 */
package com.dailymotion.games.core;

import android.content.Context;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.dailymotion.games.BaseManager;
import com.dailymotion.games.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

@EBean
public class ReportingManager extends BaseManager {

    /**
     * Injected before setUpAnalytics runs; it is used both to build the tracker and to read the
     * default shared preferences.
     */
    @RootContext
    Context context;

    /**
     * Created once in setUpAnalytics; onNewSession, onNewScreen and onEvent all send through it,
     * so they rely on injection having finished.
     */
    private Tracker tracker;

    /**
     * Holds the stored preference after initialize; later enable/disable calls change only this
     * flag.
     */
    private boolean isBugReportingEnabled = false;

    @AfterInject
    void setUpAnalytics() {
        tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_tracker);
    }

    @Override
    public void initialize() {
        super.initialize();
        // A missing preference reads as false, so bug reporting stays off until the user has
        // turned it on.
        isBugReportingEnabled = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.pref_bug_reporting), false);
        Timber.d("initialize isBugReportingEnabled=%b", isBugReportingEnabled);

        // Crashlytics is started disabled unless the user preference turns bug reporting on.
        CrashlyticsCore core = new CrashlyticsCore.Builder().disabled(!isBugReportingEnabled)
                .build();
        // Crashlytics is registered here with the core built just above, so whether it starts
        // disabled is decided at this point.
        Fabric.with(context, new Crashlytics.Builder().core(core).build());

        // Enable bug reporting as defined in users preferences
        if (isBugReportingEnabled) {
            // This only sets the flag and logs; Crashlytics was already started enabled by the
            // builder above.
            enableBugReporting();
        }
    }

    @Override
    public void terminate() {
        super.terminate();
    }

    public void onNewSession() {
        Timber.d("onNewSession");

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // Marks this hit as the start of a new Analytics session.
        builder.setNewSession();
        // The language dimension gets the default locale's language code, e.g. "en" for an en_US
        // device.
        builder.setCustomDimension(ReportingField.LANGUAGE.getCustomDimensionIndex(), Locale.getDefault().getLanguage());
        tracker.send(builder.build());
    }

    public void onNewScreen(final String screenName, final Map<ReportingField, String> customFields) {
        Timber.d("onNewScreen screenName=%s", screenName);

        // The screen name stays set on the tracker, so later hits, including events from onEvent,
        // carry it until the next onNewScreen call.
        tracker.setScreenName(screenName);

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        // A null map sends a plain screen view; otherwise each field is sent under its own custom
        // dimension index.
        if (customFields != null) {
            for (Map.Entry<ReportingField, String> entry : customFields.entrySet()) {
                builder.setCustomDimension(entry.getKey().getCustomDimensionIndex(), entry.getValue());
            }
        }
        tracker.send(builder.build());
    }

    public void onEvent(final String category, final String action, final String label) {
        Timber.d("onEvent category=%s, action=%s, label=%s", category, action, label);

        tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public void onBackPressed() {

    }

    /**
     * Only the flag and the logs change here; the Crashlytics instance started in initialize is
     * not touched.
     */
    public void enableBugReporting() {
        Timber.d("enableBugReporting");

        isBugReportingEnabled = true;
        Timber.i("Bug reporting enabled");
    }

    public void disableBugReporting() {
        Timber.d("disableBugReporting");

        isBugReportingEnabled = false;
        Timber.i("Bug reporting disabled");
    }


}
