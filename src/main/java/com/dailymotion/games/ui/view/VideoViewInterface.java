/*
 * Playback contract for a video view, with MediaPlayer-style controls and position queries,
 * MediaPlayer's own callback interfaces for prepared, completion and error events, and View-style
 * layout, visibility and click methods.
 */
package com.dailymotion.games.ui.view;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

public interface VideoViewInterface {
    void start();

    void seekTo(int timeMsc);

    int getCurrentPosition();

    int getDuration();

    void stop();

    void pause();

    boolean isPlaying();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener);

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener);

    void setVideoPath(String path);

    void setOnClickListener(View.OnClickListener onClickListener);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void setVisibility(int visibility);

    void release();

    void ensureSize();

    int getBufferPercentage();
}
