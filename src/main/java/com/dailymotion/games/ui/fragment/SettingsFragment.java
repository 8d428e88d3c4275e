package com.dailymotion.games.ui.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.dailymotion.games.ApplicationBus;
import com.dailymotion.games.ApplicationBus_;
import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingManager;
import com.dailymotion.games.core.ReportingManager_;
import com.dailymotion.games.core.api.model.Locale;
import com.dailymotion.games.events.LocalesEvent;
import com.dailymotion.games.events.LocalesRequestEvent;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The settings: the localization (automatic, or one of the locales the API lists), the bug
 * reporting switch, and the licences, privacy and terms pages. Values are kept in the default
 * shared preferences, where LocalizationManager and ReportingManager read them.
 */
public class SettingsFragment extends PreferenceFragment {

    /**
     * The value LocalizationManager reads as automatic.
     */
    private static final String AUTOMATIC_LOCALE = "autoLocale";

    private ApplicationBus bus;
    private ReportingManager reportingManager;
    private ListPreference localizationPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        bus = ApplicationBus_.getInstance_(getActivity());
        reportingManager = ReportingManager_.getInstance_(getActivity());

        localizationPreference = (ListPreference) findPreference(getString(R.string.localization_preference_key));

        findPreference(getString(R.string.pref_bug_reporting)).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if ((Boolean) newValue) {
                    reportingManager.enableBugReporting();
                } else {
                    reportingManager.disableBugReporting();
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the bus only while resumed; the locales are asked for each time.
        bus.register(this);
        bus.post(new LocalesRequestEvent());
    }

    @Override
    public void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    /**
     * Fills the localization choices: automatic first, then each locale the API lists.
     */
    @Subscribe
    public void onLocales(LocalesEvent event) {
        List<Locale> locales = event.getLocales();
        CharSequence[] entries = new CharSequence[locales.size() + 1];
        CharSequence[] values = new CharSequence[locales.size() + 1];
        entries[0] = getString(R.string.settings_localization_automatic);
        values[0] = AUTOMATIC_LOCALE;
        for (int i = 0; i < locales.size(); i++) {
            Locale locale = locales.get(i);
            entries[i + 1] = getString(R.string.settings_localization_entry_format,
                    locale.getLocallyLocalizedCountry(), locale.getLocallyLocalizedLanguage());
            values[i + 1] = locale.getLocale();
        }
        localizationPreference.setEntries(entries);
        localizationPreference.setEntryValues(values);
    }
}
