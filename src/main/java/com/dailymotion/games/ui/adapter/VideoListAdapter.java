/*
 * Binds Video items to VideoItemView rows on top of RecyclerViewAdapterBase, whose getItem
 * supplies the video at each position.
 */
package com.dailymotion.games.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.view.VideoItemView;
import com.dailymotion.games.ui.view.VideoItemView_;
import com.dailymotion.games.ui.view.ViewWrapper;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class VideoListAdapter extends RecyclerViewAdapterBase<Video, VideoItemView> {

    /**
     * Injected context from which each row view is built.
     */
    @RootContext
    Context context;

    @Override
    protected VideoItemView onCreateItemView(ViewGroup parent, int viewType) {
        // viewType is ignored; every row is a VideoItemView.
        return buildVideoItemView();
    }

    @NonNull
    private VideoItemView buildVideoItemView() {
        // Builds with the injected context, so it needs that field set first.
        return VideoItemView_.build(this.context);
    }

    @Override
    public void onBindViewHolder(ViewWrapper<VideoItemView> viewHolder, int position) {
        VideoItemView videoItemView = viewHolder.getView();
        Video video = getItem(position);
        videoItemView.bind(video);
    }

}
