package com.dailymotion.games;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.server.StubApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as Android starts it (the manifest's Application, then its screens) against the
 * stand-in API server, one server for the whole run: the app's API singletons read its address once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OneProcessPreferences.class)
public abstract class AppTestBase {

    protected static StubApiServer server;

    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /** Screens a test moved on from: paused and stopped as on a device. */
    private final Set<Activity> left = new HashSet<>();
    private int firstHit;
    private int firstRequest;

    @BeforeClass
    public static void startServer() throws IOException {
        if (server == null) {
            server = StubApiServer.start();
            System.setProperty("api.endpoint", server.getBaseUrl());
            System.setProperty("www.endpoint", server.getBaseUrl());
        }
    }

    @Before
    public void markHistory() {
        firstHit = allHits().size();
        firstRequest = server.getRequests().size();
    }

    /** Screens are left the way a user leaves them, so none stays on the app's bus. */
    @After
    public void closeScreens() {
        Collections.reverse(controllers);
        for (ActivityController<?> controller : controllers) {
            if (controller.get().isDestroyed()) {
                continue;
            }
            if (!left.contains(controller.get())) {
                controller.pause().stop();
            }
            controller.destroy();
        }
        idle();
    }

    /** The app's default preferences (the ones its settings and managers use). */
    protected static SharedPreferences appPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    protected <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> ActivityController<T> controllerOf(T activity) {
        for (ActivityController<?> controller : controllers) {
            if (controller.get() == activity) {
                @SuppressWarnings("unchecked")
                ActivityController<T> found = (ActivityController<T>) controller;
                return found;
            }
        }
        throw new IllegalArgumentException("not launched here: " + activity);
    }

    /** Launches the screen that {@code from} started, with its intent, and checks its class. */
    protected <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        if (!left.add(from)) {
            return launch(expected, next);
        }
        ActivityController<Activity> leaving = controllerOf(from).pause();
        T screen = launch(expected, next);
        leaving.stop();
        if (from.isFinishing()) {
            leaving.destroy();
        }
        return screen;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers come on the app's pool threads. */
    protected static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting for " + what);
                }
                Thread.sleep(10);
                idle();
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    private static List<Map<String, String>> allHits() {
        return GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication()).getTrackers().get(0).getHits();
    }

    /** Analytics hits the app sent during this test. */
    protected List<Map<String, String>> hits() {
        List<Map<String, String>> all = allHits();
        return all.subList(firstHit, all.size());
    }

    /** Requests the stand-in server received during this test. */
    protected List<String> requests() {
        List<String> all = server.getRequests();
        synchronized (all) {
            return new ArrayList<>(all.subList(firstRequest, all.size()));
        }
    }
}
