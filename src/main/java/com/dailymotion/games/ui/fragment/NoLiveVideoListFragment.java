package com.dailymotion.games.ui.fragment;

import android.text.TextUtils;

import com.dailymotion.games.R;
import com.dailymotion.games.events.NoLiveVideoListEvent;
import com.dailymotion.games.events.NoLiveVideoListRequestEvent;
import com.dailymotion.games.ui.events.FilterEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Recorded videos matching the search query.
 */
@EFragment(R.layout.fragment_item_list)
public class NoLiveVideoListFragment extends VideoListFragment {

    @FragmentArg
    String filter;

    @Override
    protected void requestPage(int page) {
        bus.post(new NoLiveVideoListRequestEvent(page, filter));
    }

    @Subscribe
    public void onNoLiveVideoList(NoLiveVideoListEvent event) {
        // Only the answers to this list's own query.
        if (TextUtils.equals(event.getFilter(), filter)) {
            onPageLoaded(event.getPage(), event.isHasMore(), event.getVideos());
        }
    }

    @Subscribe
    public void onFilter(FilterEvent event) {
        // A new search replaces the query and the list.
        if (!TextUtils.equals(event.getFilter(), filter)) {
            filter = event.getFilter();
            reload();
        }
    }
}
