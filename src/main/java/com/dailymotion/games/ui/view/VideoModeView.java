package com.dailymotion.games.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.formatter.NumberFormatter;

/**
 * A video's mode: the live badge with the audience for a live stream on air, the offline mark for
 * a live stream off air, nothing for a recorded video. VideoModeView_ inflates include_video_mode
 * and sets the fields.
 */
public class VideoModeView extends LinearLayout {

    TextView offline;
    ImageView logo;
    TextView liveAudience;
    NumberFormatter numberFormatter;

    public VideoModeView(Context context) {
        super(context);
    }

    public VideoModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(Video video) {
        boolean onAir = video.isLiveAndOnAir();
        logo.setVisibility(onAir ? VISIBLE : GONE);
        liveAudience.setVisibility(onAir ? VISIBLE : GONE);
        offline.setVisibility(video.isLive() && !onAir ? VISIBLE : GONE);
        liveAudience.setText(onAir ? numberFormatter.format(video.getViewers()) : null);
    }
}
