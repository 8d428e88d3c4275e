package com.dailymotion.games.ui.fragment;

import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.activity.VideoActivity_;
import com.dailymotion.games.ui.adapter.RecyclerViewAdapterBase;
import com.dailymotion.games.ui.adapter.VideoListAdapter_;

/**
 * A paged list of videos; a tap opens the Video screen with the video.
 */
public abstract class VideoListFragment extends ItemListFragment<Video> {

    @Override
    protected RecyclerViewAdapterBase<Video, ?> createAdapter() {
        return VideoListAdapter_.getInstance_(getActivity());
    }

    @Override
    protected void onItemClick(Video video) {
        VideoActivity_.intent(getActivity()).video(video).start();
    }
}
