/*
 * Tests the settings screen, reached from the home screen's options menu, against what the app
 * does with each setting. The localization choice is checked through the recorded-videos request
 * that a Game screen sends afterwards. The bug-reporting switch is checked through shared
 * preferences, log lines and the first Fabric kit. The Help, Licences, Privacy and Terms pages are
 * checked for the URL their WebView loads and the analytics hit they send. One home screen,
 * created on first use, is shared by every menu trip within a test, and the Game screen launch
 * needs it to exist first.
 */
package com.dailymotion.games.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dailymotion.games.AppTestBase;
import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingManager_;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.ui.activity.GameActivity_;
import com.dailymotion.games.ui.activity.HelpActivity_;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.LicencesActivity_;
import com.dailymotion.games.ui.activity.PrivacyActivity_;
import com.dailymotion.games.ui.activity.SettingsActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.activity.TermsConditionsActivity_;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends AppTestBase {

    /**
     * Starts null for each test; fromHomeMenu fills it on first call, so later menu trips in the
     * same test skip the splash, and recordedVideosRequest needs it set.
     */
    private HomeActivity_ home;

    /** From the app's start, Home's menu item opens the screen. */
    private <T extends Activity> T fromHomeMenu(int item, Class<T> screen) {
        if (home == null) {
            home = follow(launch(SplashScreenActivity_.class, new Intent()), HomeActivity_.class);
        }
        // performIdentifierAction returns true only if the item was handled, so an unknown or
        // unhandled menu id fails here instead of later in follow.
        assertTrue(shadowOf(home).getOptionsMenu().performIdentifierAction(item, 0));
        return follow(home, screen);
    }

    /**
     * Finds the row by preference key instead of position, scanning from row 0 and casting each
     * adapter item to Preference; the key must be present in the list.
     */
    private static void tap(Activity settings, int key) {
        ListView list = settings.findViewById(android.R.id.list);
        int row = 0;
        while (!settings.getString(key).equals(((Preference) list.getItemAtPosition(row)).getKey())) {
            row++;
        }
        shadowOf(list).performItemClick(row);
        // Lets the work posted by the click run, so callers can check its effects straight away.
        idle();
    }

    /** Picks a localization in the preference's dialog; returns the choices it offered. */
    private static List<String> chooseLocalization(Activity settings, int index) {
        tap(settings, R.string.localization_preference_key);
        // The dialog is read as the latest one shown, so this must follow the tap that opened it.
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < choices.getCount(); i++) {
            offered.add(choices.getItemAtPosition(i).toString());
        }
        // index counts in the offered order: 3 picks "France (Français)" and 0 picks "Automatic".
        shadowOf(choices).performItemClick(index);
        idle();
        return offered;
    }

    /** The recorded-videos request of a Game screen opened now. */
    private String recordedVideosRequest() {
        Game game = new Game();
        game.setId("g3");
        game.setTitle("Kart Rally");
        // Only requests made after this count are scanned, so a request from an earlier Game
        // screen with an older localization cannot satisfy the check.
        int before = requests().size();
        launch(GameActivity_.class, GameActivity_.intent(home).game(game).get());
        waitFor("the recorded videos request", () -> recorded(before) != null);
        return recorded(before);
    }

    private String recorded(int from) {
        List<String> requests = requests();
        for (String request : requests.subList(from, requests.size())) {
            // The "flags=no_live" parameter singles out the recorded-videos request among the
            // others; the first match after from wins.
            if (request.contains("flags=no_live")) {
                return request;
            }
        }
        return null;
    }

    private static boolean logged(String message) {
        // Needs an exact match on the whole message, not a substring.
        return ShadowLog.getLogs().stream().anyMatch(item -> message.equals(item.msg));
    }

    @Test
    public void localizationOffersServerLocalesAndGoesWithRecordedVideoRequests() {
        SettingsActivity_ settings = fromHomeMenu(R.id.menu_settings, SettingsActivity_.class);
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.settings_fragment);
        ListPreference localization = (ListPreference) fragment.findPreference(settings.getString(R.string.localization_preference_key));
        // Waits until the preference holds more than one entry, meaning the server's locales have
        // been filled in.
        waitFor("the locales", () -> localization.getEntries().length > 1);

        // Choosing index 3, France, must add localization=fr_FR to the next request.
        assertEquals(Arrays.asList("Automatic", "United States (English)", "United Kingdom (English)", "France (Français)",
                "Deutschland (Deutsch)", "España (Español)"), chooseLocalization(settings, 3));
        String request = recordedVideosRequest();
        assertTrue(request, request.contains("localization=fr_FR"));

        // Going back to Automatic must drop the parameter entirely, not send an empty value.
        chooseLocalization(settings, 0);
        request = recordedVideosRequest();
        assertFalse(request, request.contains("localization"));
    }

    @Test
    public void bugReportingSwitchTurnsReportingOnAndOffAndIsReadAtStart() {
        Activity settings = fromHomeMenu(R.id.menu_settings, SettingsActivity_.class);
        String key = settings.getString(R.string.pref_bug_reporting);

        tap(settings, R.string.pref_bug_reporting);
        assertTrue(logged("Bug reporting enabled"));
        // Defaults to false so that only a stored true passes; the check at 137 defaults to true
        // for the same reason.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, false));
        // Clears the tap's log lines, so the checks below see only what initialize itself logs.
        ShadowLog.clear();
        ReportingManager_.getInstance_(settings).initialize();
        assertTrue(logged("initialize isBugReportingEnabled=true"));
        assertTrue(logged("Bug reporting enabled"));
        // Reads the kit's text form: a Crashlytics kit prints its core, and the core prints
        // disabled=false when reporting is on.
        assertTrue(Fabric.getKits().toString(), Fabric.getKits().get(0).toString().contains("disabled=false"));

        tap(settings, R.string.pref_bug_reporting);
        assertTrue(logged("Bug reporting disabled"));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean(key, true));
    }

    @Test
    public void webPagesOpenFromTheMenuAndSettingsLoadTheirPageAndReportThemselves() {
        // Help opens straight from the home menu; the other three pages open from rows on the
        // settings screen.
        assertPage(fromHomeMenu(R.id.menu_help, HelpActivity_.class), R.string.help_url, "Help");

        Activity settings = fromHomeMenu(R.id.menu_settings, SettingsActivity_.class);
        tap(settings, R.string.settings_licences_key);
        assertPage(follow(settings, LicencesActivity_.class), R.string.licences_url, "Licences");
        tap(settings, R.string.settings_privacy_key);
        assertPage(follow(settings, PrivacyActivity_.class), R.string.privacy_url, "Privacy");
        tap(settings, R.string.settings_terms_key);
        assertPage(follow(settings, TermsConditionsActivity_.class), R.string.terms_conditions_url, "Terms");
    }

    /**
     * Checks that the WebView loaded the page's URL resource, and that the newest analytics hit
     * carries the name both as the screen name (&cd) and as custom dimension 1 (&cd1).
     */
    private void assertPage(Activity page, int url, String name) {
        assertEquals(page.getString(url), shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        Map<String, String> hit = hits().get(hits().size() - 1);
        assertEquals(name, hit.get("&cd"));
        assertEquals(name, hit.get("&cd1"));
    }
}
