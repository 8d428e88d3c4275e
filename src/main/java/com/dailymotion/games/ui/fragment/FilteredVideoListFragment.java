package com.dailymotion.games.ui.fragment;

import android.text.TextUtils;

import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.events.FilterEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

import java.util.List;

/**
 * A video list for one search query (null: no query). It takes only the answers to its own query,
 * and a new search replaces the query and the list.
 */
@EFragment
public abstract class FilteredVideoListFragment extends VideoListFragment {

    @FragmentArg
    String filter;

    protected void onPageLoaded(String answerFilter, int page, boolean hasMore, List<Video> videos) {
        if (TextUtils.equals(answerFilter, filter)) {
            onPageLoaded(page, hasMore, videos);
        }
    }

    @Subscribe
    public void onFilter(FilterEvent event) {
        if (!TextUtils.equals(event.getFilter(), filter)) {
            filter = event.getFilter();
            reload();
        }
    }
}
