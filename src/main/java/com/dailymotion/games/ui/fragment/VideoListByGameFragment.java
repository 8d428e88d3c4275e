/*
 * Lists one game's videos in two phases. Live pages are requested by the game's id until one
 * answers that there is no more, then recorded pages are requested with the whole game.
 * LiveAndRecordedVideoListFragment numbers both phases as one run of list pages.
 */
package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.events.LiveVideoListByGameEvent;
import com.dailymotion.games.events.LiveVideoListByGameRequestEvent;
import com.dailymotion.games.events.NoLiveVideoListByGameEvent;
import com.dailymotion.games.events.NoLiveVideoListByGameRequestEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The game's live streams, then its recorded videos.
 */
@EFragment(R.layout.fragment_item_list)
public class VideoListByGameFragment extends LiveAndRecordedVideoListFragment {

    @FragmentArg
    Game game;

    @Override
    protected void requestLivePage(int page) {
        bus.post(new LiveVideoListByGameRequestEvent(page, game.getId()));
    }

    @Override
    protected void requestRecordedPage(int page) {
        // The page is already a recorded page here, e.g. list page 3 after 2 live pages arrives as
        // 1.
        bus.post(new NoLiveVideoListByGameRequestEvent(page, game));
    }

    @Subscribe
    public void onLiveVideoListByGame(LiveVideoListByGameEvent event) {
        onLivePageLoaded(event.getPage(), event.isHasMore(), event.getVideos());
    }

    @Subscribe
    public void onNoLiveVideoListByGame(NoLiveVideoListByGameEvent event) {
        onRecordedPageLoaded(event.getPage(), event.isHasMore(), event.getVideos());
    }
}
