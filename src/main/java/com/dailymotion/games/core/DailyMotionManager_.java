/*
 * Singleton DailyMotionManager connected to the shared bus, API helper and localization manager.
 * The first getInstance_ call builds it, fills its fields and registers it on the bus. It
 * therefore starts handling request events as soon as any caller obtains it, separately from the
 * application's initialize loop. Each override repeats @Subscribe so the bus finds the handler on
 * this class, and only delegates to the parent.
 */
package com.dailymotion.games.core;

import android.content.Context;

import com.dailymotion.games.ApplicationBus_;
import com.dailymotion.games.core.api.ApiHelper_;
import com.dailymotion.games.events.GameListRequestEvent;
import com.dailymotion.games.events.LiveVideoListByGameRequestEvent;
import com.dailymotion.games.events.LiveVideoListRequestEvent;
import com.dailymotion.games.events.LocalesRequestEvent;
import com.dailymotion.games.events.NoLiveVideoListByGameRequestEvent;
import com.dailymotion.games.events.NoLiveVideoListRequestEvent;
import com.dailymotion.games.events.SuggestionLiveVideoListRequestEvent;
import com.dailymotion.games.events.SuggestionNoLiveVideoListRequestEvent;
import com.dailymotion.games.events.VideoMoreDetailRequestEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DailyMotionManager_
        extends DailyMotionManager {
    private Context context_;
    private static DailyMotionManager_ instance_;

    private DailyMotionManager_(Context context) {
        context_ = context;
    }

    public static DailyMotionManager_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is cleared during construction and restored
            // afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Later calls return this cached instance and ignore the context they pass.
            instance_ = new DailyMotionManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        localizationManager = LocalizationManager_.getInstance_(context_);
        apiHelper = ApiHelper_.getInstance_(context_);
        bus = ApplicationBus_.getInstance_(context_);
        context = context_;
        // Registration comes last so an event delivered right away finds apiHelper, bus, context
        // and localizationManager already set.
        registerOnBus();
    }

    @Override
    @Subscribe
    public void requestLiveGamingVideos(LiveVideoListRequestEvent event) {
        super.requestLiveGamingVideos(event);
    }

    @Override
    @Subscribe
    public void requestNoLiveGamingVideosByGame(NoLiveVideoListByGameRequestEvent event) {
        super.requestNoLiveGamingVideosByGame(event);
    }

    @Override
    @Subscribe
    public void requestNoLiveGamingVideos(NoLiveVideoListRequestEvent event) {
        super.requestNoLiveGamingVideos(event);
    }

    @Override
    @Subscribe
    public void requestRelatedLiveGamingVideos(SuggestionLiveVideoListRequestEvent event) {
        super.requestRelatedLiveGamingVideos(event);
    }

    @Override
    @Subscribe
    public void requestLiveGamingVideosByGame(LiveVideoListByGameRequestEvent event) {
        super.requestLiveGamingVideosByGame(event);
    }

    @Override
    @Subscribe
    public void requestLocales(LocalesRequestEvent event) {
        super.requestLocales(event);
    }

    @Override
    @Subscribe
    public void requestRelatedNoLiveGamingVideos(SuggestionNoLiveVideoListRequestEvent event) {
        super.requestRelatedNoLiveGamingVideos(event);
    }

    @Override
    @Subscribe
    public void requestGames(GameListRequestEvent event) {
        super.requestGames(event);
    }

    @Override
    @Subscribe
    public void requestVideoMoreDetail(VideoMoreDetailRequestEvent event) {
        super.requestVideoMoreDetail(event);
    }
}
