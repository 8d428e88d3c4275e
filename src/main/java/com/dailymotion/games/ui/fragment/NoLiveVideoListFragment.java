/*
 * Requests recorded videos page by page with the current search query, and takes an answer only
 * when both its query and its page match the pending request.
 */
package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.R;
import com.dailymotion.games.events.NoLiveVideoListEvent;
import com.dailymotion.games.events.NoLiveVideoListRequestEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;

/**
 * Recorded videos matching the search query.
 */
@EFragment(R.layout.fragment_item_list)
public class NoLiveVideoListFragment extends FilteredVideoListFragment {

    @Override
    protected void requestPage(int page) {
        bus.post(new NoLiveVideoListRequestEvent(page, filter));
    }

    @Subscribe
    public void onNoLiveVideoList(NoLiveVideoListEvent event) {
        // An answer to an older query stops here.
        onPageLoaded(event.getFilter(), event.getPage(), event.isHasMore(), event.getVideos());
    }
}
