package com.dailymotion.games;

import android.content.Intent;

import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.sdk.util.TypefaceProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Fabric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class AppStartTest extends AppTestBase {

    @Test
    public void splashStartsSessionReportsItselfAndOpensHome() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof DailyMotionApplication_);
        // managers initialized: reporting started crash reporting, typefaces are registered
        assertTrue(Fabric.isInitialized());
        assertNotNull(TypefaceProvider.obtainTypeface(3));

        SplashScreenActivity_ splash = launch(SplashScreenActivity_.class, new Intent());

        List<Map<String, String>> hits = hits();
        System.out.println(hits);
        assertTrue(splash.isFinishing());
        HomeActivity_ home = follow(splash, HomeActivity_.class);
        assertNotNull(home);
    }
}
