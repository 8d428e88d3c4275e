/*
 * Requests live streams page by page over the bus with the current filter. An answer is checked
 * for its filter before its page, so a late answer to an earlier query is dropped.
 */
package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.R;
import com.dailymotion.games.events.LiveVideoListEvent;
import com.dailymotion.games.events.LiveVideoListRequestEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;

/**
 * Live streams, all of them (Home, no filter) or those matching the search query.
 */
@EFragment(R.layout.fragment_item_list)
public class LiveVideoListFragment extends FilteredVideoListFragment {

    @Override
    protected void requestPage(int page) {
        // A null filter asks for every live stream.
        bus.post(new LiveVideoListRequestEvent(page, filter));
    }

    @Subscribe
    public void onLiveVideoList(LiveVideoListEvent event) {
        onPageLoaded(event.getFilter(), event.getPage(), event.isHasMore(), event.getVideos());
    }
}
