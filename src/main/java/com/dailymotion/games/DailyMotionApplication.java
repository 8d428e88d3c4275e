/*
 * Application class that takes a fixed set of managers through start and stop, and logs network
 * failures reported on the shared bus. Its bus and manager fields stay null here. A subclass must
 * assign them and call registerManagers before onCreate reaches initialize, or the loops and bus
 * calls fail. On start, managers are initialized in list order and only then is the application
 * registered on the bus. On stop it unregisters first, then terminates the managers in that same
 * order.
 */
package com.dailymotion.games;

import android.app.Application;

import com.dailymotion.games.core.DailyMotionManager;
import com.dailymotion.games.core.ReportingManager;
import com.dailymotion.games.events.NetworkErrorEvent;
import com.dailymotion.games.tools.Logger;
import com.dailymotion.games.ui.typeface.TypefaceManager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DailyMotionApplication extends Application {

    /**
     * Filled only by registerManagers; its order is the order of both the initialize and the
     * terminate calls.
     */
    private final List<BaseManager> managers = new ArrayList<>();

    ApplicationBus bus;
    DailyMotionManager dailyMotionManager;
    ReportingManager reportingManager;
    TypefaceManager typefaceManager;

    /**
     * Adds the current field values, so it must run after they are assigned; calling it twice
     * would run each manager's hooks twice.
     */
    void registerManagers() {
        managers.add(reportingManager);
        managers.add(dailyMotionManager);
        managers.add(typefaceManager);
    }

    @Override
    public void onCreate() {
        Logger.initialize();

        super.onCreate();

        initialize();

    }

    /**
     * Android calls onTerminate only in emulated process environments, so this teardown does not
     * run on a real device.
     */
    @Override
    public void onTerminate() {
        terminate();

        super.onTerminate();

        Logger.terminate();
    }

    private void initialize() {
        Timber.i("Initialize starting");

        initializeManagers();

        bus.register(this);

        Timber.i("Initialize done");
    }

    private void terminate() {
        Timber.i("Terminate starting");

        bus.unregister(this);

        terminateManagers();

        Timber.i("Terminate done");
    }

    private void initializeManagers() {
        for (BaseManager manager : managers) {
            manager.initialize();
        }
    }

    private void terminateManagers() {
        for (BaseManager manager : managers) {
            manager.terminate();
        }
    }

    /**
     * Receives each NetworkErrorEvent posted by a failed manager request and logs the error
     * together with the request event that caused it.
     */
    @Subscribe
    public void onNetworkErrorEvent(NetworkErrorEvent event) {
        Timber.w("NetworkErrorEvent error=%s cause=%s", event.getError(), event.getCauseEvent());
    }
}
