/*
 * Checks app start-up end to end: the application class and its managers are in place, the splash
 * screen sends its analytics hits and finishes, and the home screen it starts sends its first
 * request to the API server.
 */
package com.dailymotion.games;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.typeface.SupportedTypefaces;
import com.dailymotion.sdk.util.TypefaceProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Inherits the server, screen launching and the per-test windows of analytics hits and requests
 * from AppTestBase.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void splashStartsSessionReportsItselfAndOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DailyMotionApplication_);
        // managers initialized: reporting started crash reporting, typefaces are registered
        assertTrue(Fabric.getKits().get(0) instanceof Crashlytics);
        // bug reporting is off until the user turns it on
        assertTrue(Fabric.getKits().get(0).toString(), Fabric.getKits().get(0).toString().contains("disabled=true"));
        assertNotNull(TypefaceProvider.obtainTypeface(SupportedTypefaces.OPEN_SANS_BOLD.ordinal()));

        SplashScreenActivity_ splash = launch(SplashScreenActivity_.class, new Intent());

        // Indexes count from this test's first hit: hit 0 is the screen view, named in &cd and
        // custom dimension 1; hit 1 carries session control start and the device language in
        // custom dimension 6.
        List<Map<String, String>> hits = hits();
        assertEquals("Splashscreen", hits.get(0).get("&cd"));
        assertEquals("Splashscreen", hits.get(0).get("&cd1"));
        assertEquals("start", hits.get(1).get("&sc"));
        assertEquals(Locale.getDefault().getLanguage(), hits.get(1).get("&cd6"));
        // The splash finishes itself after starting home, so follow launches home with that intent
        // and then destroys the splash.
        assertTrue(splash.isFinishing());
        follow(splash, HomeActivity_.class);
        // the API manager is on the bus: Home's requests reach the server
        waitFor("Home's first request", () -> !requests().isEmpty());
    }
}
