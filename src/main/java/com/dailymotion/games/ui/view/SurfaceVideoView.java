/*
 * Plays video on a SurfaceView by passing every VideoViewInterface call to a VideoPlayback that
 * owns the MediaPlayer. The holder callback registered in both constructors gives the playback the
 * surface when it is created and takes it back when it is destroyed, so a path can be set before
 * the surface exists and the picture attaches later. onMeasure asks the playback for a size that
 * keeps the video's aspect ratio.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.androidannotations.annotations.EView;

/**
 * A video view drawn on a SurfaceView (phones and smaller tablets).
 */
@EView
public class SurfaceVideoView extends SurfaceView implements VideoViewInterface, SurfaceHolder.Callback {

    private final VideoPlayback playback = new VideoPlayback(this);

    public SurfaceVideoView(Context context) {
        super(context);
        // Without this callback the playback never gets a surface, and the player has nothing to
        // draw into.
        getHolder().addCallback(this);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        playback.setSurface(holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The surface is unusable once this returns, so the player is detached here; the next
        // surfaceCreated attaches the new one.
        playback.setSurface(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A two-element array: width, then height.
        int[] size = playback.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size[0], size[1]);
    }

    @Override
    public void ensureSize() {
        requestLayout();
    }

    @Override
    public void setVideoPath(String path) {
        playback.setVideoPath(path);
    }

    @Override
    public void start() {
        playback.start();
    }

    @Override
    public void seekTo(int timeMsc) {
        playback.seekTo(timeMsc);
    }

    @Override
    public int getCurrentPosition() {
        return playback.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return playback.getDuration();
    }

    /**
     * Same as release: the player is freed, and setVideoPath must be called again before start can
     * play.
     */
    @Override
    public void stop() {
        playback.release();
    }

    @Override
    public void pause() {
        playback.pause();
    }

    @Override
    public boolean isPlaying() {
        return playback.isPlaying();
    }

    @Override
    public void release() {
        playback.release();
    }

    @Override
    public int getBufferPercentage() {
        return playback.getBufferPercentage();
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        playback.setOnPreparedListener(onPreparedListener);
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        playback.setOnCompletionListener(onCompletionListener);
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        playback.setOnErrorListener(onErrorListener);
    }
}
