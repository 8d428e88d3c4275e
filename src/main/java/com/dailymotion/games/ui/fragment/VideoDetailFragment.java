/*
 * Shows one video's details. The fragment argument is bound once the views exist, and the details
 * are bound again each time a VideoDetailEvent brings a video while the fragment is resumed.
 * Binding only sets view contents, so it can run any number of times on the same views.
 */
package com.dailymotion.games.ui.fragment;

import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.events.VideoDetailEvent;
import com.dailymotion.games.ui.formatter.NumberFormatter;
import com.dailymotion.games.ui.view.VideoModeView;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

/**
 * The video's details: title, owner, game, mode, audience (live) or views (recorded) and
 * description. It follows the video the Video screen shows.
 */
@EFragment(R.layout.fragment_video_detail)
public class VideoDetailFragment extends BaseFragment {

    @FragmentArg
    Video video;

    @Bean
    NumberFormatter numberFormatter;

    @ViewById(R.id.detail_title)
    TextView title;

    @ViewById(R.id.detail_owner)
    TextView owner;

    @ViewById(R.id.detail_game)
    TextView game;

    @ViewById(R.id.detail_mode)
    VideoModeView mode;

    @ViewById(R.id.detail_count)
    TextView count;

    @ViewById(R.id.detail_description)
    TextView description;

    @AfterViews
    void bind() {
        title.setText(video.getTitle());
        owner.setText(video.getOwnerName());
        game.setText(video.getGameTitle());
        mode.bind(video);
        // A live video shows its current viewer count and a recorded one its total views, both
        // with the locale's digit grouping, e.g. 12345 as 12,345 in English.
        if (video.isLive()) {
            count.setText(getString(R.string.video_detail_audience, numberFormatter.format(video.getViewers())));
        } else {
            count.setText(getString(R.string.video_detail_views, numberFormatter.format(video.getTotalViews())));
        }
        description.setText(video.getDescription());
    }

    @Subscribe
    public void onNewVideo(VideoDetailEvent event) {
        // A null video leaves the details as they are, while the same video again is simply bound
        // again.
        if (event.getVideo() != null) {
            video = event.getVideo();
            bind();
        }
    }
}
