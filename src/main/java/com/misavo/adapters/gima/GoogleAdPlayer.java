/*
 * Hosts a TrackingVideoView that fills the layout and exposes it to the IMA SDK as the
 * VideoAdPlayer for ad media. IMA drives it through loadAd, playAd, pauseAd, resumeAd and stopAd,
 * and polls getAdProgress, which also records the last played position. savedPosition links
 * savePosition, restorePosition, the prepared listener and getAdProgress. When the media is
 * prepared again after a non-zero position was saved, playback seeks there and restarts.
 */
package com.misavo.adapters.gima;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.misavo.library.dev.Debug;

public class GoogleAdPlayer extends RelativeLayout implements VideoAdPlayer{

    private TrackingVideoView video;
    private int savedPosition = 0;
    /**
     * Runs each time the media is prepared. With savedPosition 0, as right after loadAd, it does
     * nothing and playback waits for playAd.
     */
    private final MediaPlayer.OnPreparedListener videoOnPreparedListener = new MediaPlayer.OnPreparedListener() {
	
		@Override
		public void onPrepared(MediaPlayer mp) {
		    Debug.v("GoogleAdPlayer.onPrepared()");
		    if(savedPosition > 0 ) {
		    	Debug.v("Google ad already started. video.seekTo() "+savedPosition);
			    video.seekTo(savedPosition);
			    video.start();	
		    }
		}
    };

    public GoogleAdPlayer(Context context) {
	super(context);
	init();
    }
    
    public GoogleAdPlayer(Context context, AttributeSet attrs) {
	super(context, attrs);
	init();
    }

    public GoogleAdPlayer(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
	init();
    }
    
    private void init() {
		video = new TrackingVideoView(getContext());
	
		Debug.v("fix videoView.setZOrderMediaOverlay(true)");
		// Puts the video surface in the media overlay layer so it draws above other surface views
		// in the window.
		video.setZOrderMediaOverlay(true);
	
		LayoutParams videoViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    videoViewLayoutParams.addRule(CENTER_IN_PARENT);
    	addView(video, videoViewLayoutParams);
    	video.setOnTouchListener( new OnTouchListener() {

		    @Override
		    public boolean onTouch(View v, MotionEvent event) {
		    	// Returning false leaves the touch unconsumed, so the view's own touch handling
		    	// still runs.
		    	video.togglePlayback();
		    	return false;
		    }
		});
    	video.setOnPreparedListener(videoOnPreparedListener);
    	video.setMediaController(null);
    }
    
    public void play() {
    	video.start();
    }
        
    public void savePosition() {
		savedPosition = video.getCurrentPosition();
	}

	public void restorePosition() {
		video.seekTo(savedPosition);
	}        

	@Override
	public void playAd() {
		video.start();
	}

	@Override
	public void stopAd() {
		video.stopPlayback();
	}

	@Override
	public void loadAd(String url) {
	    Debug.v("GoogleAdPlayer loading ad url="+url);
	    // The reset keeps a position saved from the previous ad from being applied when the new
	    // one is prepared.
	    savedPosition = 0;
	    video.setVideoPath(url);
	}

	@Override
	public void pauseAd() {
		video.pause();
	}

	@Override
	public void resumeAd() {
		video.start();
	}
	
	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
	    video.addCallback(callback);
	}

	@Override
	public void removeCallback(VideoAdPlayerCallback callback) {
	    video.removeCallback(callback);
	}

	@Override
	public VideoProgressUpdate getAdProgress() {
	    int durationMs = video.getDuration();
	    int currentTime = video.getCurrentPosition();
	    VideoProgressUpdate returnValue;
	    // A duration of 0 or less means the media is not prepared yet, and IMA is told the time is
	    // not ready.
	    if(durationMs <=0) {
	    	returnValue = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
	    }else {
	    	// Only positive positions are saved, so a momentary 0 does not erase a recorded
	    	// position. For example, polling at 12000 ms stores 12000 for the next prepare.
	    	if(currentTime > 0) {
	    		savedPosition = currentTime;
	    	}
	    	returnValue = new VideoProgressUpdate(video.getCurrentPosition(), durationMs);
	    }
	    return returnValue;
	} 
}
