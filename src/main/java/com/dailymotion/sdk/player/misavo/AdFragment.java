/*
 * Shows an ad view, reads its ad parameters and flags from the fragment arguments, and starts
 * loading the ad once its view exists. The fragment registers itself for a fixed set of VPAID
 * event types, and onEvent routes each event by type to an inner handler. The handlers start the
 * ad, show the controls, report timings to the tracker listener and forward state to the
 * registered Listener. While the ad plays, a runnable posted to a Handler updates the progress bar
 * and the remaining-time label every 200 ms. Pause, completion, error and destroy stop it.
 */
package com.dailymotion.sdk.player.misavo;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dailymotion.sdk.player.R;
import com.dailymotion.sdk.util.UIUtils;
import com.misavo.adapters.gima.GoogleIMA3Adapter;
import com.misavo.library.AdView;
import com.misavo.library.adapters.AdapterType;
import com.misavo.library.events.VPAIDAdClickThruEvent;
import com.misavo.library.events.VPAIDEvent;
import com.misavo.library.events.VPAIDEventListener;

import java.util.HashMap;
import java.util.Map;

public final class AdFragment extends Fragment implements VPAIDEventListener {
	private Handler mHandler = new Handler();
	private HashMap<String, String> mMisavoParams;
	private boolean mMisavoValidation;
	private boolean mMisavoDebug;
	/**
	 * Time initAd was called. Zero means no load timing is pending, and AdStarted or AdError
	 * clears it after reporting.
	 */
	private long mMisavoCallStart = 0;
	/**
	 * Set each time the ad starts, then reported once and reset to zero on the next impression.
	 */
	private long mMisavoBufferingStart = 0;
	private TrackerListener mTrackerListener = null;
	private Listener mListener;
	public AdView mAdView;
	/**
	 * Plain view handed to the ad as its "clickElement". The action-bar item forwards clicks to
	 * it. It is null from releaseAd until prepareAd creates the next one.
	 */
	private View mAdOpenInBrowserView;
	private MenuItem mAdOpenInBrowserMenuItem;
	private View mAdControls;
	private ProgressBar mAdProgressBar;
	private TextView mAdRemainingTextView;
	private View mAdSkipButton;

	/**
	 * VPAID event type mapped to its handler. The keys also decide which types are added to and
	 * removed from the ad view.
	 */
	private final Map<String, VPAIDEventListener> eventListeners = new HashMap<String, VPAIDEventListener>();

	private static final String TAG = AdFragment.class.getSimpleName();

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);

		final Bundle args = getArguments();
		if (args != null) {
			if (args.containsKey("MisavoParams")) {
				// Copied into a new HashMap, so later changes to the argument map do not reach
				// this fragment.
				mMisavoParams = new HashMap<String, String>((Map<String, String>) args.getSerializable("MisavoParams"));
			}
			// Both flags default to false when absent. The Builder never sets them.
			mMisavoValidation = args.getBoolean("MisavoValidation", false);
			mMisavoDebug = args.getBoolean("MisavoDebug", false);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.player_sdk_fragment_ad, container, false);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mAdView = (AdView) findViewById(view, R.id.ad_view);
		mAdView.setDebug(mMisavoDebug);

		mAdControls = findViewById(view, R.id.ad_controls);
		// The controls stay hidden until the first impression, and the skip button stays hidden
		// until the ad reports it can be skipped.
		mAdControls.setVisibility(View.INVISIBLE);
		
		mAdProgressBar = (ProgressBar) findViewById(view, R.id.ad_progress_bar);
		mAdRemainingTextView = (TextView) findViewById(view, R.id.ad_remainingTime_textView);

		mAdSkipButton = findViewById(view, R.id.ad_skip_button);
		mAdSkipButton.setVisibility(View.INVISIBLE);
		mAdSkipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				skipAd();
			}
		});
		
		// Last step, because prepareAd needs mAdView and its debug flag already set.
		prepareAd();
	}

	private static View findViewById(final View contentView, final int resId) {
		return contentView == null ? null : contentView.findViewById(resId);
	}

	@Override
	public void onStart() {
		Log.v(TAG, "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.v(TAG, "onResume");
		super.onResume();
		if (mAdView != null) {
			mAdView.resumeAd();
		}
	}

	@Override
	public void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();

		if (mAdView != null) {
			mAdView.pauseAd();
		}
	}

	@Override
	public void onStop() {
		Log.v(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.v(TAG, "onDestroy");
		super.onDestroy();

		// Removes queued polls before releasing, so the self-rescheduling runnable stops.
		mHandler.removeCallbacks(mAdPollingRunnable);
		releaseAd();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.player_sdk_ad, menu);
		mAdOpenInBrowserMenuItem = menu.findItem(R.id.ad_open_in_browser);
		MenuItemCompat.setShowAsAction(mAdOpenInBrowserMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Delegates to the ad's click element. After releaseAd the view is null and the tap does
		// nothing here.
		if (item.getItemId() == R.id.ad_open_in_browser && mAdOpenInBrowserView != null) {
			mAdOpenInBrowserView.performClick();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * In the shown calls, state 0 marks the load timing and state 1 marks the buffering timing.
	 */
	public interface TrackerListener {
		void sendTiming(long startTime, int state);
		void sendEvent();
	}

	public void registerListener(final Listener listener) {
		mListener = listener;
	}
	
	public void unregisterListener() {
		mListener = null;
	}
	
	/**
	 * Detaches old listeners, then creates a fresh click view, registers this fragment for each
	 * event type, records the start time and initialises the ad. releaseAd must come first because
	 * it nulls the click view.
	 */
	public void prepareAd() {
		Log.d(TAG, "prepareAd");
		releaseAd();

		mAdOpenInBrowserView = new View(getContext());

		setUpEventListeners();
		// setUpEventListeners reuses the same keys, so repeated calls replace handlers instead of
		// adding more.
		for (final String event : eventListeners.keySet()) {
			mAdView.addEventListener(event, this);
		}
		mMisavoCallStart = System.currentTimeMillis();
		mAdView.initAd(buildAdViewParameters());
	}

	/**
	 * Starts from the caller's parameters, so the fixed entries below override caller values with
	 * the same keys. LR_OS is checked in order: TV box first, then a screen of seven inches or
	 * more, otherwise mobile.
	 */
	public Map<String, Object> buildAdViewParameters() {
		final Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.putAll(mMisavoParams);
		parameters.put("LR_LAYOUT_SKIN_ID", "0");
		parameters.put("clickElement", mAdOpenInBrowserView);

		// Applies only when validation was requested and the app is built debuggable.
		if (mMisavoValidation && isApplicationDebuggable()) {
			// Specific settings to get accepted by MisaVo validation service
			parameters.put("LR_PUBLISHER_ID", "12892");
			parameters.put("LR_VERTICAL", "mobile_validations");
		}
		if (UIUtils.isProperTVBox(getContext())) {
			parameters.put("LR_OS", "Amazon Fire TV");
		} else if (UIUtils.is7inchesOrHigher(getContext())) {
			parameters.put("LR_OS", "Android Tablet");
		} else {
			parameters.put("LR_OS", "Android Mobile");
		}
		return parameters;
	}

	private boolean isApplicationDebuggable() {
		return (getContext().getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * Shared end path for completion (skipped=false), skip (skipped=true) and error
	 * (skipped=false). It hides the browser item and controls, stops polling and notifies the
	 * listener.
	 */
	void adCompleted(final boolean skipped) {
		Log.d(TAG, "adCompleted");
		if (mAdOpenInBrowserMenuItem != null) {
			mAdOpenInBrowserMenuItem.setVisible(false);
		}
		mHandler.removeCallbacks(mAdPollingRunnable);
		mAdControls.setVisibility(View.GONE);
		if (mListener != null) {
			mListener.adCompleted(skipped);
		}
	}

	/**
	 * On the first call the map is still empty, so nothing is removed.
	 */
	private void releaseAd() {
		Log.d(TAG, "releaseAd");

		for (final String event : eventListeners.keySet()) {
			mAdView.removeEventListener(event, this);
		}
		mAdOpenInBrowserView = null;
	}

	private void skipAd() {
		Log.d(TAG, "skipAd");
		
		// Failures are only logged, so a failed skip leaves the ad playing.
		try {
			mAdView.skipAd();
		} catch (final Exception e) {
			Log.w(TAG, "skipAd", e);
		}
	}

	private final class AdLoadedListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
			// A loaded ad is started immediately, with no further caller step.
			mAdView.startAd();
		}
	}

	private final class AdStartedListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
			mMisavoBufferingStart = System.currentTimeMillis();
			// Only the first start after prepareAd reports the load timing and calls adStarted,
			// because the timestamp is zeroed here.
			if (mMisavoCallStart > 0) {
				if (mTrackerListener != null) {
                    mTrackerListener.sendTiming(mMisavoCallStart, 0);
				}
				mMisavoCallStart = 0;
				if (mListener != null) {
					mListener.adStarted();
				}
			}
		}
	}

	private final class AdStoppedListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
		}
	}

	private final class AdImpressionListener implements VPAIDEventListener {
		@Override
		public void onEvent(VPAIDEvent vpaidEvent) {
			mAdControls.setVisibility(View.VISIBLE);

			// Walks fixed child indices inside the IMA adapter view. A different hierarchy shows
			// up as an exception, which is logged, and the margins are left unchanged.
			if (vpaidEvent.getMetaData().getAdapter() == AdapterType.GIMA) {
				// Push the IMA overlay texts below the action bar (and half the status bar)
				try {
					final GoogleIMA3Adapter gima = (GoogleIMA3Adapter) mAdView.getChildAt(0);
					final ViewGroup containerWrap = (ViewGroup) gima.getChildAt(1);
					final ViewGroup container = (ViewGroup) containerWrap.getChildAt(0);
					final ViewGroup linearLayout = (ViewGroup) container.getChildAt(0);
					final TextView adPlayerContainer = (TextView) linearLayout.getChildAt(0);
					final TextView moreButtonContainer = (TextView) linearLayout.getChildAt(1);
					// For example, with a 112 px action bar and a 48 px status bar on KitKat or
					// later, the margin is 112 + 48/2 = 136 px.
					int topMargin = getResources().getDimensionPixelSize(R.dimen.actionBarHeight);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						topMargin += getResources().getDimensionPixelSize(
								getResources().getIdentifier("status_bar_height", "dimen", "android")
						) / 2;
					}
					final LinearLayout.LayoutParams adPlayerContainerLp = ((LinearLayout.LayoutParams) adPlayerContainer.getLayoutParams());
					adPlayerContainerLp.topMargin = topMargin;
					final LinearLayout.LayoutParams moreButtonContainerLp = ((LinearLayout.LayoutParams) moreButtonContainer.getLayoutParams());
					moreButtonContainerLp.topMargin = topMargin;
				} catch (final Exception e) {
					Log.e(TAG, "Failed to get GIMA adapter", e);
				}
			}

			
			// Reported once per start, because it is reset to zero after sending.
			if (mMisavoBufferingStart > 0) {
				if (mTrackerListener != null) {
					mTrackerListener.sendTiming(mMisavoBufferingStart, 1);
					mTrackerListener.sendEvent();
				}
				mMisavoBufferingStart = 0;
			}
			
			if (mAdOpenInBrowserMenuItem != null) {
				mAdOpenInBrowserMenuItem.setVisible(true);
			}

			if (mListener != null) {
				mListener.adImpressed(mAdView.getAdSkippableRemainingTime());
			}
			
			// Starts the polling loop. AdPlaying posts it again after a pause.
			mHandler.post(mAdPollingRunnable);
		}
	}

	/**
	 * Reschedules itself every 200 ms whether or not the fragment is visible, and stops only
	 * through removeCallbacks. Times are scaled by 100 to keep hundredths. For example, a 15.0 s
	 * duration with 9.5 s left gives max 1500, progress 550 and a label for 9.
	 */
	private final Runnable mAdPollingRunnable = new Runnable() {
		@Override
		public void run() {
			if (isVisible()) {
				final double ttlRemainingTime = mAdView.getAdRemainingTime();
				mAdProgressBar.setMax((int) (mAdView.getAdDuration() * 100));
				mAdProgressBar.setProgress((int) (mAdView.getAdDuration() * 100 - mAdView.getAdRemainingTime() * 100));
				mAdRemainingTextView.setText(getResources().getQuantityString(R.plurals.adTimeLeft, (int) ttlRemainingTime, (int) ttlRemainingTime));
			}
			mHandler.postDelayed(mAdPollingRunnable, 200);
		}
	};

	private final class AdVideoCompleteListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            adCompleted(false);
		}
	}

	private final class AdSkippableStateChangeListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
			// Reads the current skippable state from the ad view rather than from the event.
			mAdSkipButton.setVisibility(mAdView.getAdSkippableState() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	private final class AdSkippedListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            adCompleted(true);
		}
	}

	private final class AdPlayingListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            if (mListener != null) {
                mListener.adPlaying();
            }
            mHandler.post(mAdPollingRunnable);
		}
	}

	private final class AdPausedListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            if (mListener != null) {
                mListener.adPaused();
            }
            // Stops the updates until the next AdPlaying or AdImpression posts the runnable again.
            mHandler.removeCallbacks(mAdPollingRunnable);
		}
	}

	private final class AdClickThruListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            // Assumes AdClickThru events carry a URL. A failure here, including no activity to
            // open it, is caught and logged in onEvent.
            final VPAIDAdClickThruEvent adClickThruEvent = (VPAIDAdClickThruEvent) vpaidEvent;
			final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adClickThruEvent.getUrl()));
            startActivity(intent);
		}
	}

	private final class AdErrorListener implements VPAIDEventListener {
		@Override
		public void onEvent(final VPAIDEvent vpaidEvent) {
            // An error before start still reports the load timing, and then the listener sees an
            // ordinary non-skipped completion.
            if (mMisavoCallStart > 0) {
				if (mTrackerListener != null) {
					mTrackerListener.sendTiming(mMisavoCallStart, 0);
				}
				mMisavoCallStart = 0;
			}
			adCompleted(false);
		}
	}

	/**
	 * Eleven event types. The empty AdStopped handler keeps that type from being logged as
	 * unhandled.
	 */
	private void setUpEventListeners() {
		eventListeners.put("AdLoaded", new AdLoadedListener());
		eventListeners.put("AdStarted", new AdStartedListener());
		eventListeners.put("AdStopped", new AdStoppedListener());
		eventListeners.put("AdPaused", new AdPausedListener());
		eventListeners.put("AdImpression", new AdImpressionListener());
		eventListeners.put("AdPlaying", new AdPlayingListener());
		eventListeners.put("AdVideoComplete", new AdVideoCompleteListener());
		eventListeners.put("AdSkippableStateChange", new AdSkippableStateChangeListener());
		eventListeners.put("AdSkipped", new AdSkippedListener());
		eventListeners.put("AdError", new AdErrorListener());
		eventListeners.put("AdClickThru", new AdClickThruListener());
	}

	/**
	 * Single entry point for every registered type. Unknown types are logged as warnings, and
	 * handler exceptions are logged and not rethrown to the ad library.
	 */
	@Override
	public void onEvent(final VPAIDEvent vpaidEvent) {
		final String eventType = vpaidEvent.getType();
		Log.i(TAG, String.format("MisaVoAdManager event type=%s", eventType));
		final VPAIDEventListener eventListener = eventListeners.get(eventType);
		if (eventListener == null) {
			Log.w(TAG, String.format("No event listener for event type=%s", eventType));
		} else {
			try {
				eventListener.onEvent(vpaidEvent);
			} catch (final Exception e) {
				Log.w(TAG, "MisaVoAdManager exception", e);
			}
		}
	}

	public static class Builder {

		private Bundle args = new Bundle();

		public AdFragment build() {
			AdFragment fragment_ = new AdFragment();
			fragment_.setArguments(args);
			return fragment_;
		}

		/**
		 * Writes the key that onCreate reads. The two flags stay false for fragments built here.
		 */
		public Builder misavoParams(HashMap<String, String> misavoParams) {
			args.putSerializable("MisavoParams", misavoParams);
			return this;
		}

	}

	public interface Listener {
	    void adPlaying();
		void adPaused();
		void adStarted();
		void adCompleted(boolean skipped);
		void adImpressed(float skippableRemainingTime);
	}
}
