package com.dailymotion.games.ui.fragment;

import android.text.TextUtils;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.events.SuggestionLiveVideoListEvent;
import com.dailymotion.games.events.SuggestionLiveVideoListRequestEvent;
import com.dailymotion.games.events.SuggestionNoLiveVideoListEvent;
import com.dailymotion.games.events.SuggestionNoLiveVideoListRequestEvent;
import com.dailymotion.games.ui.events.VideoDetailEvent;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * The live streams, then the recorded videos, related to the video. A tap opens the video in the
 * same Video screen, whose new VideoDetailEvent brings the list of the new video.
 */
@EFragment(R.layout.fragment_item_list)
public class SuggestionVideoListFragment extends LiveAndRecordedVideoListFragment {

    @FragmentArg
    Video video;

    @Override
    protected void requestLivePage(int page) {
        bus.post(new SuggestionLiveVideoListRequestEvent(page, video.getId()));
    }

    @Override
    protected void requestRecordedPage(int page) {
        bus.post(new SuggestionNoLiveVideoListRequestEvent(page, video.getId()));
    }

    @Subscribe
    public void onSuggestionLiveVideoList(SuggestionLiveVideoListEvent event) {
        onLivePageLoaded(event.getPage(), event.isHasMore(), event.getVideos());
    }

    @Subscribe
    public void onSuggestionNoLiveVideoList(SuggestionNoLiveVideoListEvent event) {
        onRecordedPageLoaded(event.getPage(), event.isHasMore(), event.getVideos());
    }

    @Subscribe
    public void onNewVideo(VideoDetailEvent event) {
        // The same video again keeps the list.
        if (event.getVideo() != null && (video == null || !TextUtils.equals(video.getId(), event.getVideo().getId()))) {
            video = event.getVideo();
            reload();
        }
    }
}
