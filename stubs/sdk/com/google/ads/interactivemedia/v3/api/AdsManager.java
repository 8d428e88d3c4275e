/*
 * Stand-in for the Google IMA SDK (interactive media ads), which no package registry here serves.
 * One ad, played from the request's ad tag URL by the display container's player. Every step
 * runs on the main looper, in call order:
 * init() -> LOADED; start() -> CONTENT_PAUSE_REQUESTED, player loadAd(tagUrl) and playAd(),
 * STARTED; the player's onEnded -> COMPLETED, ALL_ADS_COMPLETED, CONTENT_RESUME_REQUESTED; its
 * onError -> an AdErrorEvent; pause()/resume() while the ad is under way -> the player's
 * pauseAd()/resumeAd() and PAUSED/RESUMED; destroy() stops the player and ends the flow.
 * While the ad plays, the ad UI (a view group holding a row of the "Ad" label and "Learn more")
 * is shown in the container's ad UI view group.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {

    private static final String TAG = "AdsManager";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<AdEvent.AdEventListener>();
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<AdErrorEvent.AdErrorListener>();
    private final String adTagUrl;
    private final VideoAdPlayer player;
    private final ViewGroup adContainer;
    private final FrameLayout adUi;
    private boolean adUnderWay = false;
    private boolean destroyed = false;

    private final VideoAdPlayer.VideoAdPlayerCallback playerCallback = new VideoAdPlayer.VideoAdPlayerCallback() {

        @Override
        public void onPlay() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onEnded() {
            post(new Runnable() {
                @Override
                public void run() {
                    adUnderWay = false;
                }
            });
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        }

        @Override
        public void onError() {
            post(new Runnable() {
                @Override
                public void run() {
                    adUnderWay = false;
                    AdErrorEvent event = new AdErrorEvent(new AdError("Video player error"));
                    Log.i(TAG, "error " + event.getError().getMessage());
                    for (AdErrorEvent.AdErrorListener listener : new ArrayList<AdErrorEvent.AdErrorListener>(errorListeners)) {
                        listener.onAdError(event);
                    }
                }
            });
        }
    };

    AdsManager(String adTagUrl, AdDisplayContainer container) {
        this.adTagUrl = adTagUrl;
        this.player = container.getPlayer();
        this.adContainer = container.getAdContainer();
        adUi = new FrameLayout(adContainer.getContext());
        LinearLayout row = new LinearLayout(adContainer.getContext());
        TextView label = new TextView(adContainer.getContext());
        label.setText("Ad");
        row.addView(label);
        TextView more = new TextView(adContainer.getContext());
        more.setText("Learn more");
        row.addView(more);
        adUi.addView(row);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void removeAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.remove(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void removeAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.remove(listener);
    }

    public void init() {
        player.addCallback(playerCallback);
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        post(new Runnable() {
            @Override
            public void run() {
                adUnderWay = true;
                adContainer.addView(adUi);
                player.loadAd(adTagUrl);
                player.playAd();
            }
        });
        fire(AdEvent.AdEventType.STARTED);
    }

    public void pause() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnderWay) {
                    player.pauseAd();
                    deliver(AdEvent.AdEventType.PAUSED);
                }
            }
        });
    }

    public void resume() {
        post(new Runnable() {
            @Override
            public void run() {
                if (adUnderWay) {
                    player.resumeAd();
                    deliver(AdEvent.AdEventType.RESUMED);
                }
            }
        });
    }

    public void destroy() {
        Log.i(TAG, "destroy");
        destroyed = true;
        adUnderWay = false;
        player.removeCallback(playerCallback);
        player.stopAd();
        adContainer.removeView(adUi);
        eventListeners.clear();
        errorListeners.clear();
    }

    /** Runs the step on the main looper after the steps posted before it, unless destroyed by then. */
    private void post(final Runnable step) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    step.run();
                }
            }
        });
    }

    private void fire(final AdEvent.AdEventType type) {
        post(new Runnable() {
            @Override
            public void run() {
                deliver(type);
            }
        });
    }

    private void deliver(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        Log.i(TAG, "event " + type);
        for (AdEvent.AdEventListener listener : new ArrayList<AdEvent.AdEventListener>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
