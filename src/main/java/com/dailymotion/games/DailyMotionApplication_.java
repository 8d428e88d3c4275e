/*
 * Concrete application that puts the singleton managers and bus into the parent's fields before
 * the parent's startup runs. onCreate stores the instance, fills the fields via init_, then calls
 * the parent onCreate, whose initialize needs them set.
 */
package com.dailymotion.games;

import com.dailymotion.games.core.DailyMotionManager_;
import com.dailymotion.games.core.ReportingManager_;
import com.dailymotion.games.events.NetworkErrorEvent;
import com.dailymotion.games.ui.typeface.TypefaceManager_;
import com.squareup.otto.Subscribe;

public final class DailyMotionApplication_
    extends DailyMotionApplication
{
    //region Fields

    private static DailyMotionApplication INSTANCE_;

    //endregion

    //region Overridden methods

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        // init_ must come before super.onCreate; reversed, initializeManagers would walk an empty
        // list and bus.register would hit a null bus.
        init_();
        super.onCreate();
    }

    //endregion

    //region Methods

    private void init_() {
        reportingManager = ReportingManager_.getInstance_(this);
        dailyMotionManager = DailyMotionManager_.getInstance_(this);
        typefaceManager = TypefaceManager_.getInstance_(this);
        bus = ApplicationBus_.getInstance_(this);
        // Runs last so the list receives the three managers just fetched rather than nulls.
        registerManagers();
    }

    //endregion

    //region Event subscribers

    @Subscribe
    @Override
    public void onNetworkErrorEvent(NetworkErrorEvent event) {
        // The override repeats @Subscribe so the bus finds the handler on this class; it only
        // delegates.
        super.onNetworkErrorEvent(event);
    }

    //endregion
}
