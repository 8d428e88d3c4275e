/*
 * Runs one IMA ad session inside the adapter view. The constructor builds the SDK objects and the
 * view tree once, and initialize sends the ads request. The loaded listener stores and initialises
 * the AdsManager, and startAd starts it only after the LOADED event. Every error is reported with
 * code 901 through the AbstractAdapter dispatch methods. The flags receivedAdsLoaded, destroyed,
 * isAdPlaying and isAdStarted are shared by the listeners and the public methods, and every
 * listener ignores callbacks while destroyed is set.
 */
package com.misavo.adapters.gima;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.misavo.library.adapters.AbstractAdapter;
import com.misavo.library.adapters.AdapterFeature;
import com.misavo.library.dev.Debug;
import com.misavo.library.events.VPAIDAdClickThruEvent;
import com.misavo.library.events.VPAIDEvent;

import java.util.Locale;

/**
 * This adapter bridges the IMA SDK to the MisaVo adapter contract. It requests ads from the
 * "adTagUrl" parameter, plays them in GoogleAdPlayer, and turns IMA events into VPAID events.
 */
public class GoogleIMA3Adapter extends AbstractAdapter {
    
    // Objects for controlling the ad UI
    private ImaSdkFactory sdkFactory;
    private ImaSdkSettings sdkSettings;
    private AdsLoader adsLoader;
    private GoogleAdPlayer videoPlayer;
    private FrameLayout adUiContainer;
    private AdDisplayContainer container;
    
	private AdsManager adsManager; 
	/**
	 * Set by the first LOADED event and cleared by initialize and destroy. startAd refuses to
	 * start before it is set, and a further LOADED while it is set starts the ad.
	 */
	private boolean receivedAdsLoaded = false;
	/**
	 * Set by destroy and cleared by initialize. The listeners and the two time getters check it
	 * before using the ad.
	 */
	private boolean destroyed = false;
	/**
	 * True from STARTED or RESUMED until PAUSED, COMPLETED or ALL_ADS_COMPLETED. destroy pauses
	 * the ad first only while it is set.
	 */
	private boolean isAdPlaying = false;
    /**
     * True from STARTED until COMPLETED or ALL_ADS_COMPLETED. Outside that span the time getters
     * return -2.
     */
    private boolean isAdStarted = false;
    
	public GoogleIMA3Adapter(Context context) {
		super(context);
		String lang = Locale.getDefault().getLanguage();
		Debug.v("Init Google IMA3 language="+(lang != null?lang:"null"));
		// Create an ad loader
		sdkFactory = ImaSdkFactory.getInstance();
		sdkSettings = sdkFactory.createImaSdkSettings();
		// A null or empty language leaves the SDK's default language in place.
		if(lang != null && lang.length() > 0) {
			sdkSettings.setLanguage(lang);
		}
		
		adsLoader = sdkFactory.createAdsLoader(context, sdkSettings);
		videoPlayer = new GoogleAdPlayer(context);
		RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		addView(videoPlayer, videoViewLayoutParams);
		adUiContainer = new FrameLayout(getContext());
		// Index -1 appends the UI container after the player, so the ad UI is drawn above the
		// video.
		addView(adUiContainer,-1);
		container = sdkFactory.createAdDisplayContainer();
		// The same GoogleAdPlayer is both the IMA player and the adapter's visible child, so IMA
		// drives the view added above.
		container.setPlayer(videoPlayer);
		container.setAdContainer(adUiContainer);
	}

	@Override
	public String getTAG() {
		return "GIMA";
	}

	@Override
	protected void initialize() {
		Debug.v("Initializing GoogleIMA3 Adapter");
		receivedAdsLoaded = false;
		destroyed = false;
		String tagUrl = getThirdPartyParameter("adTagUrl");
		// A URL of four characters or fewer is treated as absent and reported as error 901.
		if(tagUrl != null && tagUrl.length() > 4) {
		    Debug.d("Google Adapter requesting ads for tagUrl="+tagUrl);
		    AdsRequest request = sdkFactory.createAdsRequest();
		    request.setAdTagUrl(tagUrl);
		    request.setAdDisplayContainer(container);
		    // The listeners are registered on every initialize, before requestAds, so the load
		    // result reaches them. destroy removes them.
		    adsLoader.addAdErrorListener(imaAdErrorListener);
		    adsLoader.addAdsLoadedListener(imaAdsLoadedListener);
		    adsLoader.requestAds(request);
		}else {
	    	dispatchErrorEvent(901,"Failed to retrieve Google IMA tagUrl.");
		}
	}

	@Override
	public void startAd() {
		// Both checks matter: adsManager arrives in onAdsManagerLoaded, but the ad is ready only
		// after the LOADED event sets receivedAdsLoaded.
		if (adsManager == null) {
	    	dispatchErrorEvent(901,
					 	"Cannot start Google ad because adsManager==null");
		}else {
			if(!receivedAdsLoaded) {
		    	dispatchErrorEvent(901,
						 	"Cannot start Google ad because adsManager is not loaded yet.");
			}else {
		    	Debug.v("Google IMA calling adsManager.start()");
		    	adsManager.start();
			}
		}
	}

	@Override
	public void pauseAd() {
		if(adsManager != null) {
	    	Debug.v("Google pausing ad");
			adsManager.pause();
		}
	}

	@Override
	public void resumeAd() {
		if(adsManager != null) {
		    Debug.v("Google pausing ad");
			adsManager.resume();
		}	
	}

	@Override
	public void stopAd() {
		// Stopping is the same as destroying, and a stop after destruction does nothing.
		if(!destroyed) {
			Debug.v("Google stop current ad...");
			destroy();
		}
	}

	@Override
	public float getAdDuration() {
		if(videoPlayer != null && isAdStarted && ! destroyed) {
			VideoProgressUpdate vpu = videoPlayer.getAdProgress();
			// -2 is returned whenever no started, live ad reports a positive duration.
			float duration = vpu.getDuration();
			if(duration > 0) {
				return duration;
			}
		}
		return -2;
	}

	@Override
	public float getAdRemainingTime() {
		if(videoPlayer != null && isAdStarted && ! destroyed) {
			VideoProgressUpdate vpu = videoPlayer.getAdProgress();
			float currentTime = vpu.getCurrentTime();
			// A negative current time falls through to -2. Otherwise, for example, a current time
			// of 5 with a duration of 30 gives 25.
			if(currentTime >= 0) {
				return vpu.getDuration() - currentTime;
			}
		}
		return -2;
	}

	@Override
	public float getAdSkippableRemainingTime() {
		// No skip countdown is reported, and -2 is the value the other time getters use when the
		// time is unknown.
		return -2;
	}

	@Override
	public boolean getAdSkippableState() {
		return false;
	}

	@Override
	public void skipAd() {
	    Debug.v("Google Adapter does not implement skipAd()");
	}

	@Override
	public void destroy() {
		if(!destroyed) {
		    Debug.v("Google IMA adapter destroy");
		    // A playing ad is paused before its manager is destroyed.
		    if(isAdPlaying) {
		    	pauseAd();
		    }
		    if(adsLoader != null) {
		    	adsLoader.removeAdErrorListener(imaAdErrorListener);
		    	adsLoader.removeAdsLoadedListener(imaAdsLoadedListener);
			}
		    if(adsManager != null) {
		    	adsManager.removeAdErrorListener(imaAdsManager_AdErrorListener);
		    	adsManager.removeAdEventListener(imaAdsManager_AdEventListener);
		    	adsManager.destroy();
		    }
		}
	    // These two assignments run even when the adapter is already destroyed, so repeated calls
	    // end in the same state.
	    receivedAdsLoaded = false;
	    destroyed = true;
	}

	@Override
	public boolean supportsFeature(AdapterFeature feature) {
		// No AdapterFeature is reported as supported.
		return false;
	}

	/**
	 * Listens on the AdsLoader for load failures and reports them with the init-failed prefix.
	 */
	private AdErrorEvent.AdErrorListener imaAdErrorListener = new AdErrorEvent.AdErrorListener() {
	
		@Override
		public void onAdError(AdErrorEvent ev) {
		    if(!destroyed) {
			    AdError err = ev.getError();
			    String errorMessage = err != null?err.getMessage():"unknown error";
		    	dispatchErrorEvent(901,"Google IMA init failed: "+errorMessage);
		    }
		}
    };
	
    /**
     * Takes the AdsManager once loading succeeds. After init(), its LOADED event arrives through
     * imaAdsManager_AdEventListener.
     */
    private AdsLoader.AdsLoadedListener imaAdsLoadedListener = new AdsLoader.AdsLoadedListener() {
    	
		@Override
		public void onAdsManagerLoaded(AdsManagerLoadedEvent ev) {
			Debug.v("Google onAdsManagerLoaded() received");
		    if(!destroyed) {
		    	adsManager = ev.getAdsManager();
		    	adsManager.addAdErrorListener(imaAdsManager_AdErrorListener);
		    	adsManager.addAdEventListener(imaAdsManager_AdEventListener);
		    	Debug.d("Google calling adsManager.init()");
		    	adsManager.init();
		    }
		}
	};
    
	/**
	 * Listens on the AdsManager for errors and uses a different message prefix from the loader
	 * listener.
	 */
	private AdErrorEvent.AdErrorListener imaAdsManager_AdErrorListener = new AdErrorEvent.AdErrorListener() {
	
		@Override
		public void onAdError(AdErrorEvent ev) {
		    if(!destroyed) {
			    AdError err = ev.getError();
			    String errorMessage = err != null?err.getMessage():"unknown error";
		    	dispatchErrorEvent(901,"Google IMA error: "+errorMessage);
		    }
		}
    };
    
    private AdEvent.AdEventListener imaAdsManager_AdEventListener = new AdEvent.AdEventListener() {
		
		@Override
		public void onAdEvent(AdEvent ev) {
		    Debug.v("Google has sent Event="+ev.getType());
		    if(!destroyed) {
		    	switch(ev.getType()) {
		    		// The first LOADED announces AdLoaded. Any later LOADED in the same session
		    		// starts the ad directly, without waiting for startAd.
		    		case LOADED: 
		    			// AdManager has loaded the ad
		    			if(!receivedAdsLoaded) {
			    			receivedAdsLoaded = true;
			    			dispatchEvent(new VPAIDEvent("AdLoaded"));
		    			}else {
						    // A repeated LOADED event is treated as a request to play the ad
						    if(adsManager != null) {
						    	adsManager.start();
						    }
		    			}
		    			break;
		    			
		    		// IMA's request to pause the host content maps to AdStarted, and its request
		    		// to resume maps to AdStopped.
		    		case CONTENT_PAUSE_REQUESTED: 
		    			dispatchEvent(new VPAIDEvent("AdStarted"));
		    			break;
		    			
		    		case CONTENT_RESUME_REQUESTED:
		    			dispatchEvent(new VPAIDEvent("AdStopped"));
		    			break;
		    			
		    		// STARTED yields two events in order, AdVideoStart then AdImpression, and
		    		// enables the time getters.
		    		case STARTED:
					    isAdStarted = true;
					    isAdPlaying = true;
					    dispatchEvent(new VPAIDEvent("AdVideoStart"));
					    Debug.d("Google STARTED event mapped to MisaVo AdImpression");
					    dispatchEvent(new VPAIDEvent("AdImpression"));
					    break;
			
					case FIRST_QUARTILE:
					    dispatchEvent(new VPAIDEvent("AdVideoFirstQuartile"));
		    			break;
		    			
					case MIDPOINT:
					    dispatchEvent(new VPAIDEvent("AdVideoMidpoint"));
					    break;
					    
					case THIRD_QUARTILE:
					    dispatchEvent(new VPAIDEvent("AdVideoThirdQuartile"));
					    break;
					    
					case COMPLETED:
					    isAdStarted = false;
					    isAdPlaying = false;
					    dispatchEvent(new VPAIDEvent("AdVideoComplete"));
					    break;
					    
					// Clears both flags without dispatching any event.
					case ALL_ADS_COMPLETED:
					    isAdStarted = false;
					    isAdPlaying = false;
					    break;
					    
					case PAUSED:
					    isAdPlaying = false;
					    dispatchEvent(new VPAIDEvent("AdPaused"));
					    break;
					    
					case RESUMED:
					    isAdPlaying = true;
					    dispatchEvent(new VPAIDEvent("AdPlaying"));
					    break;
					    
				    case CLICKED:
					    // A click is dispatched with false and an empty URL string.
					    dispatchEvent(new VPAIDAdClickThruEvent(false,""));
		    			break;
		    			
					case SKIPPED:
					    dispatchEvent(new VPAIDEvent("AdSkipped"));
					    break;
					    
					// Other IMA event types are ignored.
					default:
					    break;
		    	}
		    }
		}
	};

}
