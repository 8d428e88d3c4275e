/*
 * Plays video on a TextureView, with the same VideoPlayback delegation as SurfaceVideoView. A
 * TextureView offers only a SurfaceTexture, so this view wraps each one it is given in a Surface,
 * hands that Surface to the playback, and releases it when the texture goes away. The other
 * VideoViewInterface methods forward unchanged, and onMeasure sizes the view to the video's aspect
 * ratio.
 */
package com.dailymotion.games.ui.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import org.androidannotations.annotations.EView;

/**
 * A video view drawn on a TextureView (large tablets).
 */
@EView
public class TextureVideoView extends TextureView implements VideoViewInterface, TextureView.SurfaceTextureListener {

    private final VideoPlayback playback = new VideoPlayback(this);
    /**
     * Non-null only between onSurfaceTextureAvailable and onSurfaceTextureDestroyed; kept so it
     * can be released.
     */
    private Surface surface;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // A new Surface for each texture made available; the previous one was released when its
        // texture was destroyed.
        surface = new Surface(surfaceTexture);
        playback.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the Surface is released, so it never draws into a released
        // one; returning true lets the TextureView release the SurfaceTexture itself.
        playback.setSurface(null);
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The full size the specs allow until the video is prepared, then shrunk along one axis to
        // the video's ratio.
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

    @Override
    public void stop() {
        // Frees the player as release does; a new path is needed to play again.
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
