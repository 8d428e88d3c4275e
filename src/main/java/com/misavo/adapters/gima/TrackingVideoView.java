/*
 * Extends the platform VideoView so IMA player callbacks hear of play, pause, resume, end and
 * error. A three-value state follows playback: start from STOPPED reports onPlay, start from
 * PAUSED reports onResume, and pause from PLAYING reports onPause. Completion or an error reports
 * onEnded or onError and returns to STOPPED. setVideoPath and stopPlayback reset to STOPPED
 * without any callback, so the next start is reported as a new play.
 */
package com.misavo.adapters.gima;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.misavo.library.dev.Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoView GoogleAdPlayer plays ads in. It tells the IMA player callbacks of playback: the
 * first start of a source is a play, a start after a pause is a resume, and completion and errors
 * end it.
 */
public class TrackingVideoView extends VideoView {

    private enum PlaybackState {
        STOPPED, PLAYING, PAUSED
    }

    /**
     * Each notification loop iterates over a copy, so a callback may add or remove callbacks while
     * it is being notified.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
    private PlaybackState state = PlaybackState.STOPPED;

    private final MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            Debug.v("TrackingVideoView.onCompletion()");
            state = PlaybackState.STOPPED;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
                callback.onEnded();
            }
        }
    };

    private final MediaPlayer.OnErrorListener onErrorListener = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Debug.v("TrackingVideoView.onError() what=" + what + " extra=" + extra);
            state = PlaybackState.STOPPED;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
                callback.onError();
            }
            // Handled here: the callbacks report it, so VideoView shows no error dialog.
            return true;
        }
    };

    public TrackingVideoView(Context context) {
        super(context);
        setOnCompletionListener(onCompletionListener);
        setOnErrorListener(onErrorListener);
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Goes through this class's start and pause, so a toggle reports onResume or onPause.
     */
    public void togglePlayback() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    @Override
    public void setVideoPath(String path) {
        // A new source starts over: its first start is a play.
        state = PlaybackState.STOPPED;
        super.setVideoPath(path);
    }

    @Override
    public void start() {
        // The previous state is read after super.start(); a start while already PLAYING matches
        // neither branch and reports nothing.
        super.start();
        PlaybackState previous = state;
        state = PlaybackState.PLAYING;
        for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
            if (previous == PlaybackState.STOPPED) {
                callback.onPlay();
            } else if (previous == PlaybackState.PAUSED) {
                callback.onResume();
            }
        }
    }

    @Override
    public void pause() {
        // A pause while STOPPED or already PAUSED reports nothing, so each play or resume gets at
        // most one onPause.
        super.pause();
        if (state == PlaybackState.PLAYING) {
            state = PlaybackState.PAUSED;
            for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks)) {
                callback.onPause();
            }
        }
    }

    @Override
    public void stopPlayback() {
        // No onEnded here: for the callbacks, playback ends only through completion or an error.
        super.stopPlayback();
        state = PlaybackState.STOPPED;
    }
}
