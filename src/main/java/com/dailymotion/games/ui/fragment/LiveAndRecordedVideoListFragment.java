package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.core.api.model.Video;

import java.util.List;

/**
 * One list of live streams followed by recorded videos, each paged. The list's pages go on from
 * the live pages to the recorded ones: with 2 live pages, list page 3 is recorded page 1.
 */
public abstract class LiveAndRecordedVideoListFragment extends VideoListFragment {

    /**
     * The number of live pages once the last one is in, -1 until then.
     */
    private int livePageCount = -1;

    @Override
    protected final void requestPage(int page) {
        if (livePageCount < 0) {
            requestLivePage(page);
        } else {
            requestRecordedPage(page - livePageCount);
        }
    }

    @Override
    protected void reload() {
        livePageCount = -1;
        super.reload();
    }

    protected void onLivePageLoaded(int page, boolean hasMore, List<Video> videos) {
        // Recorded videos follow, so the list has more either way.
        if (livePageCount < 0 && onPageLoaded(page, true, videos) && !hasMore) {
            livePageCount = page;
            // The recorded videos start right after the live streams, with no scroll needed.
            loadNextPage();
        }
    }

    protected void onRecordedPageLoaded(int page, boolean hasMore, List<Video> videos) {
        if (livePageCount >= 0) {
            onPageLoaded(livePageCount + page, hasMore, videos);
        }
    }

    protected abstract void requestLivePage(int page);

    protected abstract void requestRecordedPage(int page);
}
