/*
 * Shows one video as a list row: bind loads the thumbnail URL through Picasso, fills in the title,
 * owner name and game title, and lets the nested VideoModeView show the live or offline state. The
 * five views are looked up by id in item_video and assigned before setUpRow runs, and bind needs
 * them all set.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.squareup.picasso.Picasso;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * A row of a video list: thumbnail, title, owner, game and mode.
 */
@EViewGroup(R.layout.item_video)
public class VideoItemView extends LinearLayout {

    @ViewById(R.id.item_video_thumbnail)
    ImageView thumbnail;

    @ViewById(R.id.item_video_title)
    TextView title;

    @ViewById(R.id.item_video_owner)
    TextView owner;

    @ViewById(R.id.item_video_game)
    TextView game;

    /**
     * Filled by its own bind, which shows the live badge with the audience, the offline mark, or
     * nothing.
     */
    @ViewById(R.id.item_video_mode)
    VideoModeView mode;

    public VideoItemView(Context context) {
        super(context);
    }

    public VideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @AfterViews
    void setUpRow() {
        // Built in code, not inflated: the row takes the list's width.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Every view is set on each call, so a reused row keeps nothing from the video it showed
     * before.
     */
    public void bind(Video video) {
        Picasso.with(getContext()).load(video.getThumbnailUrl()).into(thumbnail);
        title.setText(video.getTitle());
        owner.setText(video.getOwnerName());
        game.setText(video.getGameTitle());
        mode.bind(video);
    }
}
