package com.dailymotion.games.ui.view;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.View;

import java.io.IOException;

import timber.log.Timber;

/**
 * The MediaPlayer behind SurfaceVideoView and TextureVideoView: each view hands it the surface it
 * draws on and passes the VideoViewInterface calls to it. A path set is prepared at once;
 * prepared, completion and error reach the listeners set.
 */
final class VideoPlayback implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private final View view;

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private boolean prepared;
    /**
     * start() was called before the player was prepared.
     */
    private boolean startWhenPrepared;
    private int bufferPercentage;

    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private MediaPlayer.OnErrorListener onErrorListener;

    VideoPlayback(View view) {
        this.view = view;
    }

    /**
     * The surface the video is drawn on, null while the view has none.
     */
    void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    void setVideoPath(String path) {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(path);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            mediaPlayer.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            // Like the platform's VideoView: a path that cannot be opened is a media error.
            Timber.w(e, "setVideoPath failed path=%s", path);
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    void start() {
        if (prepared) {
            mediaPlayer.start();
        } else {
            startWhenPrepared = true;
        }
    }

    void pause() {
        startWhenPrepared = false;
        if (isPlaying()) {
            mediaPlayer.pause();
        }
    }

    void seekTo(int timeMsc) {
        if (prepared) {
            mediaPlayer.seekTo(timeMsc);
        }
    }

    boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * In ms, -1 while not prepared.
     */
    int getDuration() {
        return prepared ? mediaPlayer.getDuration() : -1;
    }

    int getBufferPercentage() {
        return bufferPercentage;
    }

    /**
     * Stops playback and frees the player; a new path must be set to play again.
     */
    void release() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        startWhenPrepared = false;
        bufferPercentage = 0;
    }

    /**
     * The view's size for the given specs: as large as they allow, with the video's aspect ratio
     * once it is known.
     */
    int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        int videoWidth = prepared ? mediaPlayer.getVideoWidth() : 0;
        int videoHeight = prepared ? mediaPlayer.getVideoHeight() : 0;
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        return new int[]{width, height};
    }

    void setOnPreparedListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        this.onPreparedListener = onPreparedListener;
    }

    void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    void setOnErrorListener(MediaPlayer.OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // The video's size is known now.
        view.requestLayout();
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mp);
        }
        if (startWhenPrepared && !mp.isPlaying()) {
            mp.start();
        }
        startWhenPrepared = false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        startWhenPrepared = false;
        // Unhandled errors go on to onCompletion, as MediaPlayer does.
        return onErrorListener != null && onErrorListener.onError(mp, what, extra);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercentage = percent;
    }
}
