/*
 * Plays one video inside a fragment: it shows the video's thumbnail, can run an ad fragment first,
 * then resolves a quality manifest, feeds the chosen URI to a video view and drives the controls,
 * seek bar, loader, wake lock and audio focus. A resume posts a detail request on the bus, and the
 * reply in onVideoDetail leads to prepareVideo. From there the path goes either through prepareAd
 * and later adCompleted, or straight to playVideo, then loadVideoViewUrl and chooseAndLoadUrl. The
 * player's onPrepared then starts playback. One Handler runs three self-reposting runnables
 * (progress, auto-hide, buffering watch) that share the position fields. onError retries through a
 * fresh detail request before falling back to an error dialog.
 */
package com.dailymotion.games.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingManager;
import com.dailymotion.games.core.VideoQuality;
import com.dailymotion.games.core.VideoQualityManifest;
import com.dailymotion.games.core.api.model.AccessError;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.events.VideoMoreDetailEvent;
import com.dailymotion.games.events.VideoMoreDetailRequestEvent;
import com.dailymotion.games.ui.events.VideoDetailEvent;
import com.dailymotion.games.ui.formatter.DurationFormatter;
import com.dailymotion.games.ui.utils.NavUtils;
import com.dailymotion.games.ui.view.SurfaceVideoView_;
import com.dailymotion.games.ui.view.TextureVideoView_;
import com.dailymotion.games.ui.view.VideoViewInterface;
import com.dailymotion.sdk.player.misavo.AdFragment;
import com.dailymotion.sdk.util.UIUtils;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

import timber.log.Timber;

/**
 * Player, gesture, seek bar, system UI, click and ad callbacks are all handled by this one object,
 * so each of them reads and writes the same position, pause and ad fields below.
 */
public class VideoPlayerFragment extends BaseFragment implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener,
        GestureDetector.OnDoubleTapListener, View.OnClickListener, View.OnSystemUiVisibilityChangeListener,
        SeekBar.OnSeekBarChangeListener, AdFragment.Listener {

    /**
     * Lowest to highest resolution, then source and auto; this order fixes the row order of the
     * quality dialog.
     */
    private static final List<VideoQuality> ORDERED_VIDEO_QUALITIES = Arrays.asList(VideoQuality.P_240,
            VideoQuality.P_380, VideoQuality.P_480, VideoQuality.P_720, VideoQuality.P_1080, VideoQuality.P_SOURCE,
            VideoQuality.P_AUTO);

    /**
     * Lists only the qualities the current manifest contains, kept in ORDERED_VIDEO_QUALITIES
     * order, and works out which row the dialog starts checked.
     */
    private class VideoQualityAdapter extends BaseAdapter {
        private final List<VideoQuality> availableVideoQualities = new ArrayList<>();
        private final int defaultVideoQualityIndex;

        private VideoQualityAdapter(VideoQualityManifest manifest, VideoQuality defaultQuality) {
            for (VideoQuality videoQuality : ORDERED_VIDEO_QUALITIES) {
                if (manifest.containsKey(videoQuality)) {
                    availableVideoQualities.add(videoQuality);
                }
            }
            // Example: a manifest with P_480, P_720 and P_AUTO and a default of P_1080 gives the
            // list [P_480, P_720, P_AUTO]; P_1080 is not found (-1), so the index falls back to
            // P_AUTO at 2. If P_AUTO is absent too the index stays -1, which a single-choice
            // dialog shows with no row checked.
            int defaultVideoQualityIndex = availableVideoQualities.indexOf(defaultQuality);
            if (defaultVideoQualityIndex < 0) {
                defaultVideoQualityIndex = availableVideoQualities.indexOf(VideoQuality.P_AUTO);
            }
            this.defaultVideoQualityIndex = defaultVideoQualityIndex;
        }

        public int getDefaultIndex() {
            return defaultVideoQualityIndex;
        }

        @Override
        public int getCount() {
            return availableVideoQualities.size();
        }

        @Override
        public VideoQuality getItem(int position) {
            return availableVideoQualities.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no id of their own, so the position serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the list offers one; the platform single-choice row
            // supplies the check mark and the text1 label set below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_single_choice,
                        parent, false);
            }

            TextView title = (TextView) convertView.findViewById(android.R.id.text1);
            title.setText(toResId(getItem(position)));
            return convertView;
        }

        /**
         * Every quality in ORDERED_VIDEO_QUALITIES has a case here, and adapter items come only
         * from that list, so the throw is reached only by a quality outside it.
         */
        private int toResId(VideoQuality videoQuality) {
            int resId;
            switch (videoQuality) {
                case P_1080:
                    resId = R.string.video_quality__1080p;
                    break;
                case P_720:
                    resId = R.string.video_quality__720p;
                    break;
                case P_480:
                    resId = R.string.video_quality__480p;
                    break;
                case P_380:
                    resId = R.string.video_quality__380p;
                    break;
                case P_240:
                    resId = R.string.video_quality__240p;
                    break;
                case P_AUTO:
                    resId = R.string.video_quality__auto;
                    break;
                case P_SOURCE:
                    resId = R.string.video_quality__source;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown videoQuality=" + videoQuality);
            }
            return resId;
        }
    }

    /**
     * Set once the ad for the current video has completed, and cleared only by onNewVideo. It
     * stops prepareVideo, which runs again after each detail reply, from starting a second ad for
     * the same video.
     */
    private boolean mHasDealtWithAd = false;
    /**
     * The attached child ad fragment, or null when none; isAdInProgress and releaseAd both key off
     * it.
     */
    private AdFragment mAdFragment;

    /**
     * The current video. Both onNewVideo and onVideoDetail replace it, and most methods below read
     * it without a null check.
     */
    Video video;

    /**
     * setUpVideo and init dereference these views without null checks, so they must be assigned
     * before onActivityCreated runs.
     */
    View mControlView;
    View mLoaderView;
    SeekBar mPlayerSeekBar;
    TextView mProgressCurrentTimeTextView;
    TextView mProgressTimeTotalTextView;
    ImageView mFullScreenImageView;
    ImageView mPlayPauseButtonImageView;
    FrameLayout mVideoPlayerContainer;
    TextView mInnerVideoTitleTextView;
    TextView mInnerVideoUsernameTextView;
    ImageView mThumbnailImageView;

    AudioManager mAudioManager;
    PowerManager mPowerManager;
    /**
     * Full length of the hide animation; the show animation uses a third of it, or a fifth in
     * fullscreen.
     */
    int controllerAnimationDuration;
    DurationFormatter durationFormatter;
    ReportingManager reportingManager;

    /**
     * Built in setUpVideo as a texture-based view on large screens and a surface-based one
     * otherwise.
     */
    private VideoViewInterface mVideoView;

    private MenuItem mQualitySwitchMenuItem;
    /**
     * True from requestMoreVideoDetail until onVideoDetail clears it; onError checks it so that no
     * error dialog appears while a detail reply is still pending.
     */
    private volatile boolean requestingMoreVideoDetail;
    /**
     * Reset by each prepareVideo; lets onError answer the first MEDIA_ERROR_UNKNOWN with a detail
     * request instead of a dialog.
     */
    private volatile boolean hasRetriedOnError;

    private GestureDetector mDoubleTapGestureDetector;
    /**
     * Screen-bright lock made non reference counted in setUpViews, so any number of acquire calls
     * are undone by one release.
     */
    private PowerManager.WakeLock mWakeLock;

    /**
     * Last manifest picked in chooseAndLoadUrl; while it is null showVideoQuality does nothing.
     */
    private VideoQualityManifest videoQualityManifest = null;
    /**
     * Milliseconds to resume from, or -1 for a fresh start. init resets it to -1; pauseVideo,
     * onError and the quality switch store it. onPrepared seeks to it when positive and reports a
     * start event only at -1.
     */
    private int mCurrentVideoPosition = -1;
    /**
     * Target in milliseconds of an in-flight seek, or -1 when none; setVideoPositionProgress drops
     * readings far from it.
     */
    private int mPendingSeekPosition = -1;
    /**
     * Last position seen by mBufferTask; 0 means no reading yet, and seekTo and hideBuffering
     * reset it to 0 so stale readings are not compared.
     */
    private int mPreviousPosition = 0;
    /**
     * Marks that mBufferTask has already seen the position advance once; a second advance in a row
     * hides the loader.
     */
    private boolean mIsNotFrozenOnFirstCheck = false;
    /**
     * Set by the play/pause button; onPrepared leaves the player paused while it is true. init
     * clears it.
     */
    private boolean mIsPaused;
    private boolean mFullScreen = false;
    private AlertDialog mDialog = null;
    private AlertDialog mVideoQualityDialog = null;

    /**
     * Created without a looper argument, so it runs its tasks on the looper of the thread that
     * built the fragment; releaseCallbacks removes all three tasks from it.
     */
    private final Handler mHandler = new Handler();
    /**
     * Reposts itself every 200 ms until hideControl, onStartTrackingTouch or releaseCallbacks
     * removes it.
     */
    private final Runnable mUpdateProgressionRunnable = new Runnable() {
        @Override
        public void run() {
            updateCurrentPosition();
            mHandler.postDelayed(mUpdateProgressionRunnable, 200);
        }
    };

    /**
     * Hides the controls once no ad is showing; while an ad is up it checks again every 8 seconds.
     */
    private final Runnable mAutoHideTask = new Runnable() {
        @Override
        public void run() {
            if (canHide()) {
                hideControl();
            } else {
                mHandler.postDelayed(mAutoHideTask, 8000);
            }
        }
    };

    /**
     * Polls every 10 ms and hides the loader only after two advances in a row while playing.
     * Example: readings 500, 510, 520 ms. At 500 the previous reading is 0, so it is only stored.
     * At 510 the flag is set. At 520 the flag is set, so the loader is hidden and the task stops.
     */
    private final Runnable mBufferTask = new Runnable() {
        @Override
        public void run() {
            try {
                int currentPosition = mVideoView.getCurrentPosition();
                if (currentPosition != mPreviousPosition && mPreviousPosition != 0
                        && mVideoView.isPlaying() && mIsNotFrozenOnFirstCheck) {
                    mIsNotFrozenOnFirstCheck = false;
                    hideBuffering();
                    return;
                } else if (currentPosition != mPreviousPosition && mPreviousPosition != 0
                        && mVideoView.isPlaying()) {
                    mIsNotFrozenOnFirstCheck = true;
                }
                // Any exception from the view is logged and polling simply continues on the next
                // tick.
                mPreviousPosition = currentPosition;
            } catch (Exception e) {
                Timber.w(e, "mBufferTask");
            }
            // Every path except the hide reaches this repost, so the poll runs until progress is
            // seen or releaseCallbacks removes it.
            mHandler.postDelayed(this, 10);
        }
    };

    /**
     * Only stores the video; callers follow with init or prepareVideo to refresh the screen and
     * playback.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Turns on this fragment's options menu so onCreateOptionsMenu runs, and creates the wake lock
     * that playVideo, onPrepared and the play button acquire.
     */
    void setUpViews() {
        Timber.d("setUpViews mHasDealtWithAd=%b", mHasDealtWithAd);

        setHasOptionsMenu(true);

        mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "DoNotDimScreen");
        // Without this, every acquire would need its own release before the screen could dim.
        mWakeLock.setReferenceCounted(false);
    }

    // ------------------------------------------
    // Lifecycle
    // ------------------------------------------

    @Override
    public void onAttach(Context context) {
        Timber.d("onAttach context=%s", context);
        super.onAttach(context);

        // Kept only when the host implements the listener; otherwise fullscreen requests from the
        // button or a double tap are dropped.
        if (context instanceof OnFullScreenListener) {
            mFullScreenListener = (OnFullScreenListener) context;
        }
    }

    /**
     * setUpVideo must run before init, because initVideoThumbnail hides mVideoView. setUpCallbacks
     * then starts the buffering poll.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Timber.d("onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        setUpVideo();
        setUpCallbacks();

        // listen to system UI visibility changes
        getView().setOnSystemUiVisibilityChangeListener(this);

        // initVideoThumbnail reads the video's thumbnail URL without a null check, so a video must
        // already be set when the activity is created.
        init();
    }

    @Override
    public void onResume() {
        Timber.d("onResume");
        super.onResume();

        // Each resume goes through a new detail request instead of restarting the old URL, so
        // playback starts only after onVideoDetail answers.
        resumeVideo();
    }

    @Override
    public void onPause() {
        Timber.d("onPause");
        super.onPause();

        // cancel background tasks
        cancelBackgroundTasks();

        // dismiss alert dialog
        dismissDialog();
        dismissVideoQualityDialog();

        // Runs after background tasks are cancelled and dialogs closed; pauseVideo saves the
        // resume position and stops the handler tasks.
        pauseVideo();
    }

    @Override
    public void onStop() {
        Timber.d("onStop");
        super.onStop();

        // Releases the wake lock and stops the view; the pause icon marks the player as not
        // playing.
        stopVideo();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy");
        super.onDestroy();

        // onDestroy comes before onDetach, so releaseAd can still reach the activity to check
        // isFinishing.
        releaseVideo();
        releaseAd();
    }

    @Override
    public void onDetach() {
        Timber.d("onDetach");
        super.onDetach();

        // Dropped here because the host activity goes away after detach.
        mFullScreenListener = null;
    }

    // ------------------------------------------
    // Creation step 0 - Menu Setup
    // ------------------------------------------

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.fragment_video_player, menu);

        // Kept so chooseAndLoadUrl can show the quality action. chooseAndLoadUrl uses it without a
        // null check, so the menu must exist before a URL is chosen.
        mQualitySwitchMenuItem = menu.findItem(R.id.action_quality);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_quality:
                showVideoQuality();
                break;
            default:
                break;
        }
        // Super's result is returned even after the quality item is handled here.
        return super.onOptionsItemSelected(item);
    }

    // ------------------------------------------
    // Creation step 1 - Event handling
    // ------------------------------------------

    @Subscribe
    public void onNewVideo(VideoDetailEvent event) {
        Timber.d("onNewVideo currentVideo=%s, event=%s", video, event);
        // Only a change of video id, or a first video, resets the ad state and the UI. The same
        // video arriving again, or an event with no video, is ignored.
        if (event.getVideo() != null && (video == null || !TextUtils.equals(video.getId(), event.getVideo().getId()))) {
            // Unregistering the old ad before the flag is cleared stops a late adCompleted from
            // the previous ad from starting the new video.
            releaseAd();
            mHasDealtWithAd = false;
            setVideo(event.getVideo());
            // Only resets the UI and the resume position; loading waits for a detail request, as
            // sent by resumeVideo.
            init();
        }
    }

    @Subscribe
    public void onVideoDetail(VideoMoreDetailEvent event) {
        Timber.d("onVideoDetail event=%s", event);
        // clear the "is requesting" lock
        requestingMoreVideoDetail = false;

        // if still ok, proceed to resolving manifest
        Video video = event.getVideo();
        // The flag is already cleared at this point, so even on the error branch a later onError
        // may show its dialog.
        if (video.getAccessError() != null) {
            showVideoAccessError(video.getAccessError());
        } else {
            setVideo(video);
            prepareVideo();
        }
    }

    /**
     * The dialog's only button has no listener, so pressing it just dismisses the non-cancelable
     * dialog.
     */
    void showVideoAccessError(AccessError accessError) {
        hideLoader();
        showErrorDialog(getString(R.string.error__video_access_title), getString(R.string.error__video_access_subheader),
                getString(R.string.error__video_access_go_back), null);
    }

    // ------------------------------------------
    // Creation step 2 - Video Lifecycle Setup
    // ------------------------------------------

    private void setUpVideo() {
        Timber.d("setUpVideo activity=%s", getContext());
        // Large screens get the texture-based view and all others the surface-based one; both go
        // into the same container.
        if (UIUtils.has10inchesOrHigherCapabilities(getContext())) {
            mVideoView = TextureVideoView_.build(getContext());
        } else {
            mVideoView = SurfaceVideoView_.build(getContext());
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        mVideoView.setLayoutParams(lp);
        // Both view variants are Views, which this cast relies on to add them to the container.
        mVideoPlayerContainer.addView((View) mVideoView);

        // The seek, info and size listeners are attached later, in onPrepared, onto the
        // MediaPlayer it passes in.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnCompletionListener(this);
        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleControls();
            }
        });

        // Every plain gesture is declined; only the double-tap listener set next acts.
        mDoubleTapGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });
        mDoubleTapGestureDetector.setOnDoubleTapListener(this);

        mPlayerSeekBar.setOnSeekBarChangeListener(this);
        // The seek bar and play button stay disabled until onPrepared enables them, so no seek or
        // toggle reaches an unprepared player.
        mPlayerSeekBar.setEnabled(false);

        mPlayPauseButtonImageView.setOnClickListener(this);
        mPlayPauseButtonImageView.setEnabled(false);

        mFullScreenImageView.setOnClickListener(this);
        mFullScreenImageView.setVisibility(View.VISIBLE);

        // Both start hidden; init shows the loader again when a video is loaded.
        hideController();
        hideLoader();
    }

    // ------------------------------------------
    // Creation step 3 - UI Reset
    // ------------------------------------------

    void init() {
        // Shows the loader and sets the position back to -1, so the next onPrepared treats
        // playback as a fresh start: no seek, and a start event is reported.
        Timber.d("init hasDealtWithAd %b", mHasDealtWithAd);
        showLoader();
        mCurrentVideoPosition = -1;
        mIsPaused = false;

        // The text views tolerate a null video, but initVideoThumbnail does not.
        mInnerVideoTitleTextView.setText(video == null ? "" : video.getTitle());
        mInnerVideoUsernameTextView.setText(video == null ? "" : video.getOwnerName());
        initVideoThumbnail();
    }

    /**
     * The lock is set before the request is posted, so an error arriving while waiting is not
     * turned into a dialog. The answer comes back through onVideoDetail.
     */
    private void requestMoreVideoDetail() {
        // set the "is requesting" lock
        requestingMoreVideoDetail = true;
        // hide the controller and gimmicks
        hideController();
        hideSeekBar();

        // schedule the more video detail request
        bus.post(new VideoMoreDetailRequestEvent(video));
    }

    // ------------------------------------------
    // Creation step 4 - Show video thumbnail
    // ------------------------------------------

    private void initVideoThumbnail() {
        Timber.d("initVideoThumbnail");
        // The video view stays GONE until playVideo calls hideVideoThumbnail. With a null URL the
        // image view is shown without loading a new image.
        String url = video.getThumbnailUrl();
        mThumbnailImageView.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        if (url != null) {
            Picasso.with(getContext()).load(url).into(mThumbnailImageView);
        }
    }

    private void hideVideoThumbnail() {
        Timber.d("hideVideoThumbnail");
        mThumbnailImageView.setVisibility(View.GONE);
        mVideoView.setVisibility(View.VISIBLE);
    }

    // ------------------------------------------
    // Creation step 5 - Check if Video has Ad
    // ------------------------------------------

    void prepareVideo() {
        // Each new preparation re-arms the single unknown-error retry and hides the quality action
        // until chooseAndLoadUrl decides again.
        Timber.d("prepareVideo canHaveAds=%b, hasDealtWithAd=%b", video.canHaveAds(), mHasDealtWithAd);
        hasRetriedOnError = false;
        setQualitySwitchMenuItemVisible(false);
        // With an ad due, playback waits for adCompleted; an ad already on screen is left alone
        // instead of being replaced.
        if (video.canHaveAds() && !mHasDealtWithAd) {
            if (!isAdInProgress()) {
                prepareAd();
            }
            // the ad plays the video through adCompleted, do nothing now
        } else {
            playVideo();
        }
    }

    /**
     * Reached from prepareVideo, adCompleted and onError. It first drops any ad, then sets up the
     * controls and resolves and loads the URL again.
     */
    void playVideo() {
        Timber.d("playVideo");
        // release ad if not done
        releaseAd();

        // setup video related UI
        updateDuration(video.getDuration());
        // The icon shows the current state, not the next action: the play icon means playing and
        // the pause icon means paused.
        mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_play);

        // Live broadcasts that are on air get no seek bar or time labels.
        if (video.isOnAir()) {
            hideSeekBar();
        } else {
            showSeekBar();
        }

        // show video view and wake lock it if was preloaded, buffer if needed
        hideVideoThumbnail();
        mWakeLock.acquire();
        // The buffering loop starts only for a fresh start; when a resume position exists, the
        // loader shown by loadVideoViewUrl stays up until onPrepared hides it.
        if (mCurrentVideoPosition < 0) {
            showBuffering();
        }
        // Starts the 200 ms progress loop.
        mHandler.post(mUpdateProgressionRunnable);

        // setup video player chosen url
        loadVideoViewUrl();
    }

    void resumeVideo() {
        Timber.d("resumeVideo");
        resumeVideoView();
    }

    // ------------------------------------------
    // Pause/stop step 1
    // ------------------------------------------

    void pauseVideo() {
        // Pauses first so the position read next is where playback stopped.
        Timber.d("pauseVideo");

        // pause video
        mVideoView.pause();

        // store the position for later and cancel timers
        int pos = mVideoView.getCurrentPosition();
        // Only a positive reading is stored, so a 0 from a stopped or unprepared player keeps the
        // earlier resume position, or -1.
        if (pos > 0) {
            mCurrentVideoPosition = pos;
        }
        Timber.v("pauseVideo mCurrentVideoPosition=%d", mCurrentVideoPosition);

        // hide waiting gimmick
        hideBuffering();

        // release timers
        releaseCallbacks();

        // free audio focus
        loseAudioFocus();
    }

    // ------------------------------------------
    // Pause/stop step 2
    // ------------------------------------------

    void stopVideo() {
        // The other half of pausing: the screen may dim again and the view is stopped, while the
        // saved position remains for the next onPrepared.
        Timber.d("stopVideo");
        mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_pause);
        mWakeLock.release();
        mVideoView.stop();
    }

    // ------------------------------------------
    // Finalization step 1
    // ------------------------------------------

    void releaseVideo() {
        Timber.d("releaseVideo");
        // The error listener is removed first, so an error raised during or after release cannot
        // reach onError and call playVideo again.
        mVideoView.setOnErrorListener(null);
        releaseVideoView();
    }

    // ------------------------------------------
    // After video completion
    // ------------------------------------------

    private void setReplayable() {
        // Frees the wake lock and keeps the controls up without auto-hide while showing the replay
        // icon.
        Timber.d("setReplayable");
        mWakeLock.release();
        showControl(false);
        mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_replay);
        // Seeks to 1 ms so that pressing play restarts from the beginning.
        mVideoView.seekTo(1);
    }

    // ------------------------------------------
    // UI actions
    // ------------------------------------------

    public void updateLayout() {
        // Fullscreen shows the title and owner over the video, hides the navigation and reports
        // the gesture. Windowed mode hides them and shows the navigation, with auto-hide only when
        // no ad is on screen.
        Timber.d("updateLayout fullscreen=%b", isFullScreen());
        if (isFullScreen()) {
            mInnerVideoTitleTextView.setVisibility(View.VISIBLE);
            mInnerVideoUsernameTextView.setVisibility(View.VISIBLE);
            mFullScreenImageView.setImageResource(R.drawable.ic_player_shrink_screen);
            hideNavigation();
            reportingManager.onEvent(getString(R.string.video_player_category), getString(R.string.gesture_full_screen), null);
        } else {
            mInnerVideoTitleTextView.setVisibility(View.GONE);
            mInnerVideoUsernameTextView.setVisibility(View.GONE);
            mFullScreenImageView.setImageResource(R.drawable.ic_player_full_screen);
            showNavigation(!isAdInProgress());
        }
        // The view is asked to fit the new container size after the switch.
        mVideoView.ensureSize();
        setupSeekbarPadding(isFullScreen() && video != null);
    }

    private void updateDuration(long duration) {
        Timber.d("updateDuration duration=%d", duration);

        // The video duration is in seconds and the seek bar works in milliseconds. Example: 3,600
        // s gives 3,600,000 ms. The clamp matters only beyond Integer.MAX_VALUE ms, about 24.8
        // days.
        long durationMs = duration * 1000;
        int maxProgress = durationMs > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) durationMs;
        mPlayerSeekBar.setMax(maxProgress);
        mProgressTimeTotalTextView.setText(durationFormatter.format(maxProgress));
    }

    /**
     * Hiding is refused while an ad is visible; mAutoHideTask and hideNavigation both obey this.
     */
    private boolean canHide() {
        return !isAdInProgress();
    }

    /**
     * The navigation comes back in every case, and autoHide decides whether it hides again after 4
     * s. The controller itself stays hidden while an ad is on screen.
     */
    private void showControl(boolean autoHide) {
        Timber.d("showControl autoHide=%b", autoHide);
        // show system bar and actionbar
        showNavigation(autoHide);

        // show controller
        updateCurrentPosition();
        // Refreshes the position at once, then restarts the 200 ms loop.
        mHandler.post(mUpdateProgressionRunnable);

        if (!isAdInProgress()) {
            showController();
        }

    }

    private void showNavigation(boolean autoHide) {
        Timber.d("showNavigation autoHide=%b", autoHide);
        // show system bar and actionbar
        mHandler.removeCallbacks(mAutoHideTask);
        // Any pending auto-hide was removed just above, so at most one is scheduled from here.
        NavUtils.showNav(getActivity(), isFullScreen());
        showActionBar();

        // Auto-hide fires 4 s later and goes through canHide, so it never hides the controls
        // during an ad.
        if (autoHide) {
            mHandler.postDelayed(mAutoHideTask, 4000L);
        }
    }

    private void showController() {
        Timber.d("showController");
        if (mControlView.getVisibility() != View.VISIBLE) {
            mControlView.setVisibility(View.VISIBLE);
            // Example: with a 150 px controller outside fullscreen, it slides up from 50 px over a
            // third of the duration; in fullscreen it starts 30 px down over a fifth.
            int divisor = isFullScreen() ? 5 : 3;
            TranslateAnimation anim = new TranslateAnimation(0, 0, mControlView.getHeight() / divisor, 0);
            anim.setDuration(controllerAnimationDuration / divisor);
            anim.setInterpolator(getContext(), android.R.anim.decelerate_interpolator);
            anim.setStartOffset(0);
            mControlView.startAnimation(anim);
        }
    }

    /**
     * Does nothing while an ad is visible; the system bars are hidden only in fullscreen, and the
     * action bar in both modes.
     */
    private void hideNavigation() {
        Timber.d("hideNavigation");
        if (canHide()) {
            hideActionBar();
            if (isFullScreen()) {
                NavUtils.hideNav(getActivity(), true);
            }
        }
    }

    /**
     * Stopping the progress loop here means hidden controls cost no position polling.
     */
    private void hideControl() {
        Timber.d("hideControl");
        // hide controller
        hideController();

        // hide system bar and actionbar
        mHandler.removeCallbacks(mUpdateProgressionRunnable);
        hideNavigation();
    }

    private void hideController() {
        Timber.d("hideController");
        // The view stays VISIBLE until the slide-down ends and then turns INVISIBLE, keeping its
        // layout space; an already hidden controller is not animated again.
        if (mControlView.getVisibility() == View.VISIBLE) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, mControlView.getHeight());
            anim.setDuration(controllerAnimationDuration);
            anim.setInterpolator(getContext(), android.R.anim.accelerate_interpolator);
            anim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mControlView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mControlView.startAnimation(anim);
        }
    }

    private void toggleControls() {
        Timber.d("toggleControls isPlaying=%b", mVideoView.isPlaying());
        // While playing, a tap toggles the controls with auto-hide; while not playing, a tap
        // always shows them and leaves them up.
        if (mVideoView.isPlaying()) {
            if (mControlView.getVisibility() == View.VISIBLE) {
                hideControl();
            } else {
                showControl(true);
            }
        } else {
            showControl(false);
        }
    }

    private void showActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    private void hideActionBar() {
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    private ActionBar getActionBar() {
        // Returns null once detached; the cast requires the host to be an AppCompatActivity.
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        return appCompatActivity == null ? null : appCompatActivity.getSupportActionBar();
    }

    private void updateCurrentPosition() {
        setVideoPositionProgress(getCurrentPosition());
    }

    /**
     * Positions reach this method from the player loop and from the seek bar's own callback.
     */
    private void setVideoPositionProgress(double currentPosition) {
        // Skips a 0 reading while a positive resume position is stored, so the bar does not jump
        // back to the start before the seek in onPrepared lands. A stored position of 0 or -1 lets
        // every reading through.
        if (mCurrentVideoPosition == 0 || currentPosition != 0 || mCurrentVideoPosition == -1) {
            // While a seek is pending, readings are dropped unless they are within 2 seconds of
            // mPendingSeekPosition. Reaching that window clears the pending seek, as
            // onSeekComplete also does.
            if (mPendingSeekPosition != -1) {
                // Example: with a pending seek to 60,000 ms the window is 58–62 s; a reading of
                // 57,500 ms is dropped, while 59,000 ms is shown and clears the pending seek.
                if (currentPosition / 1000 < mPendingSeekPosition / 1000d - 2
                        || currentPosition / 1000 > mPendingSeekPosition / 1000d + 2) {
                    return;
                } else {
                    mPendingSeekPosition = -1;
                }
            }

            // Buffered percentage scaled to the bar's range. Example: 40 % of a 600,000 max is a
            // secondary progress of 240,000.
            mPlayerSeekBar.setSecondaryProgress((int) ((mVideoView.getBufferPercentage() / 100f) * mPlayerSeekBar.getMax()));
            mPlayerSeekBar.setProgress((int) currentPosition);
            mProgressCurrentTimeTextView.setText(durationFormatter.format((int) currentPosition));
        }
    }

    private void showBuffering() {
        Timber.d("showBuffering");
        showLoader();
        // Polling starts right away, so the loader can clear as soon as two consecutive advances
        // are seen.
        mHandler.postDelayed(mBufferTask, 0);
    }

    private void showLoader() {
        mLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideBuffering() {
        Timber.d("hideBuffering");
        // Resetting to 0 makes the next buffering check start from fresh readings.
        mPreviousPosition = 0;
        hideLoader();
    }

    private void hideLoader() {
        mLoaderView.setVisibility(View.GONE);
    }

    private void hideSeekBar() {
        Timber.d("hideSeekBar");
        // INVISIBLE, not GONE, so the controller layout keeps its size when the bar is hidden for
        // live videos.
        mPlayerSeekBar.setVisibility(View.INVISIBLE);
        mProgressTimeTotalTextView.setVisibility(View.INVISIBLE);
        mProgressCurrentTimeTextView.setVisibility(View.INVISIBLE);
    }

    private void showSeekBar() {
        Timber.d("showSeekBar");
        mPlayerSeekBar.setVisibility(View.VISIBLE);
        mProgressTimeTotalTextView.setVisibility(View.VISIBLE);
        mProgressCurrentTimeTextView.setVisibility(View.VISIBLE);
    }

    public void setupSeekbarPadding(boolean fullscreen) {
        Timber.d("setupSeekbarPadding fullscreen=%b", fullscreen);
        try {
            int dimen = NavUtils.getNavigationBarHeight(getContext());
            // Padding is applied only on devices without hardware keys. Screens of 7 inches or
            // more pad the center controls, and smaller ones pad the fullscreen button. Any
            // exception is logged and skipped.
            if (!UIUtils.hasHardwareKeys()) {
                if (UIUtils.is7inchesOrHigher(getContext())) {
                    setupControllersPadding(mControlView.findViewById(R.id.center_controllers), dimen, fullscreen);
                } else {
                    setupViewPadding(mFullScreenImageView, dimen, fullscreen);
                }
            }
        } catch (Exception e) {
            Timber.w(e, "setupSeekbarPadding");
        }
    }

    /**
     * Bottom padding equal to the navigation bar height in fullscreen, none otherwise; the choice
     * follows isFullScreen().
     */
    private void setupControllersPadding(View controllers, int dimen, boolean fullscreen) {
        if (isFullScreen()) {
            controllers.setPadding(0, 0, 0, dimen);
        } else {
            controllers.setPadding(0, 0, 0, 0);
        }
    }

    private void setupViewPadding(View v, int dimen, boolean fullscreen) {
        // In landscape the navigation bar is padded on the right edge; in portrait fullscreen the
        // padding is twice the platform's navigation_bar_height dimension at the bottom.
        if (UIUtils.isInLandscapeMode(getActivity())) {
            v.setPadding(0, 0, dimen, 0);
        } else if (fullscreen) {
            v.setPadding(0, 0, 0,
                    getResources().getDimensionPixelOffset(
                            getResources().getIdentifier("navigation_bar_height", "dimen", "android")) * 2);
        } else {
            v.setPadding(0, 0, 0, 0);
        }
    }

    // ------------------------------------------
    // Fullscreen management
    // ------------------------------------------

    private OnFullScreenListener mFullScreenListener;


    /**
     * Implemented by the host; the fragment only asks, and setFullScreen is the only place
     * mFullScreen changes.
     */
    public interface OnFullScreenListener {
        void onFullScreenRequested();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * Only stores the flag; updateLayout applies it to the views.
     */
    public void setFullScreen(boolean fullScreen) {
        mFullScreen = fullScreen;
    }

    // ------------------------------------------
    // Alert Dialog
    // ------------------------------------------

    void showErrorDialog(String title, String message, String positiveActionLabel, DialogInterface.OnClickListener positiveActionListener) {
        // A two-argument call leaves out the negative button, because showErrorDialog skips a
        // button whose label is null.
        showErrorDialog(title, message, positiveActionLabel, positiveActionListener, null, null);
    }

    void showErrorDialog(String title, String message,
                         String positiveActionLabel, DialogInterface.OnClickListener positiveActionListener,
                         String negativeButtonLabel, DialogInterface.OnClickListener negativeActionListener) {

        // Nothing is shown when the fragment is not visible or another error dialog is already up,
        // so the error is dropped, not queued.
        if (!isVisible() || (mDialog != null && mDialog.isShowing())) {
            return;
        }

        mDialog = new AlertDialog.Builder(getContext()).create();
        mDialog.setTitle(title);
        mDialog.setMessage(message);
        // Not cancelable, so only a button can close the dialog.
        mDialog.setCancelable(false);

        if (positiveActionLabel != null) {
            mDialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveActionLabel, positiveActionListener);
        }
        if (negativeButtonLabel != null) {
            mDialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeButtonLabel, negativeActionListener);
        }
        mDialog.show();
    }

    // ------------------------------------------
    // Private api
    // ------------------------------------------

    private void seekTo(int progression) {
        Timber.v("seekTo progression=%d", progression);
        // Cleared so mBufferTask compares only readings taken after the seek.
        mPreviousPosition = 0;
        // A target past the duration is ignored. Example: with a 120,000 ms duration, a target of
        // 130,000 ms changes nothing.
        if (progression <= mVideoView.getDuration()) {
            showBuffering();
            // Set before the seek so progress readings near the old position are dropped until the
            // player gets close to the target.
            mPendingSeekPosition = progression;
            mVideoView.seekTo(progression);
        }

    }

    private int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    // ------------------------------------------
    // Player callbacks
    // ------------------------------------------

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Called for both user drags and programmatic progress changes; during a drag it keeps the
        // time label following the thumb.
        setVideoPositionProgress(progress);
    }

    /**
     * The progress loop is stopped so player readings cannot move the thumb under the finger, and
     * auto-hide is cancelled for the length of the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Timber.d("onStartTrackingTouch");
        showControl(false);
        mHandler.removeCallbacks(mUpdateProgressionRunnable);
        mHandler.removeCallbacks(mAutoHideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Timber.d("onStopTrackingTouch");
        // Playback resumes after the drag, so the icon shows the playing state before the seek
        // even completes.
        mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_play);
        showBuffering();
        seekTo(seekBar.getProgress());
        showControl(true);

        // A paused player is started at the new position; a player in an invalid state only logs
        // the exception.
        try {
            if (!mVideoView.isPlaying()) {
                mVideoView.start();
            }
        } catch (Exception e) {
            Timber.w(e, "onStopTrackingTouch");
        }
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        Timber.d("onSingleTapConfirmed event=%s", e);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        Timber.d("onDoubleTap event=%s", e);
        // Only large screens turn a double tap into a fullscreen request; returning false leaves
        // the event unconsumed.
        if (UIUtils.has10inchesOrHigherCapabilities(getContext()))
            onFullScreenEvent();
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        Timber.d("onDoubleTapEvent event=%s", e);
        return false;
    }

    @Override
    public void onClick(View v) {
        // The views are told apart by id: the play/pause button toggles playback and the
        // fullscreen button forwards a request to the host.
        Timber.d("onClick view=%s", v);
        try {
            if (v.getId() == mPlayPauseButtonImageView.getId()) {
                Timber.d("click on play button");
                if (mVideoView.isPlaying()) {
                    // Marking the pause lets a later onPrepared keep the player paused; auto-hide
                    // is cancelled so the controls stay up.
                    mIsPaused = true;
                    mVideoView.pause();
                    mWakeLock.release();

                    mHandler.removeCallbacks(mAutoHideTask);
                    showControl(false);
                    mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_pause);
                } else {
                    mIsPaused = false;
                    mWakeLock.acquire();
                    mVideoView.start();
                    showControl(true);
                    mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_play);
                }
            } else if (v.getId() == mFullScreenImageView.getId()) {
                onFullScreenEvent();
            }
        } catch (IllegalStateException e) {
            Timber.w(e, "onClick");
            // A player in the wrong state throws IllegalStateException; the screen then shows the
            // playing icon with the loader.
            mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_play);
            showBuffering();
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        Timber.d("onSystemUiVisibilityChange visibility=%d", visibility);
        // The system bars have come back. In fullscreen the controls follow, and auto-hide only
        // while playing.
        if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
            if (isFullScreen()) {
                showControl(mVideoView.isPlaying());
            }
        }
    }

    /**
     * Without a host listener the request is silently dropped.
     */
    private void onFullScreenEvent() {
        Timber.d("onFullScreenEvent");
        if (mFullScreenListener != null) {
            mFullScreenListener.onFullScreenRequested();
        }
    }

    /**
     * Only logs the size; onPrepared calls it once with the first size.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Timber.d("onVideoSizeChanged width=%d height=%d", width, height);
    }

    /**
     * Reaching the target ends the pending seek, as reaching the ±2 s window in
     * setVideoPositionProgress also does.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Timber.d("onSeekComplete");
        mPendingSeekPosition = -1;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Timber.d("onCompletion");
        boolean shouldReplay = true;
        if (mp != null) {
            try {
                // A completion with more than 1 s left and a positive position is not treated as
                // the end. Example: duration 300,000 and position 120,000 leave 180,000, so there
                // is no replay state. At 299,500 only 500 remain, so it is replayable. If reading
                // the player throws, replay stays the default.
                if (mp.getDuration() - mp.getCurrentPosition() > 1000 && mp.getCurrentPosition() > 0) {
                    shouldReplay = false;
                }
            } catch (Exception e) {
                Timber.w(e, "onCompletion");
            }
        }
        if (shouldReplay) {
            loseAudioFocus();
            setReplayable();
            showControl(false);
        }
        // The played event is reported for every completion, including ones not treated as the
        // end.
        reportingManager.onEvent(getString(R.string.video_player_category), getString(R.string.video_player_action_played), buildVideoEventReport());
    }

    /**
     * Fills the analytics format string with the video id, game title and stream type.
     */
    private String buildVideoEventReport() {
        return getString(R.string.video_analytics_event_format, video.getId(), video.getGameTitle(), video.getReportStreamType());
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Timber.e("onError what=%d extra=%d", what, extra);
        try {
            // Only a positive position is saved, so the following reload resumes from where the
            // error struck.
            int pos = mp.getCurrentPosition();
            if (pos > 0) {
                mCurrentVideoPosition = pos;
            }
        } catch (Exception e) {
            Timber.w(e, "onError");
        }

        // Any code other than MEDIA_ERROR_UNKNOWN reloads at once. The first unknown error fetches
        // the video details again, and a later one shows the dialog unless a detail request is
        // still pending.
        if (what != MediaPlayer.MEDIA_ERROR_UNKNOWN) {
            playVideo();
        } else if (!hasRetriedOnError) {
            hasRetriedOnError = true;
            requestMoreVideoDetail();
        } else if (!requestingMoreVideoDetail) {
            showMediaPlayerError();
        } // else do nothing, the pending video detail request handles it

        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    void showMediaPlayerError() {
        showErrorDialog(getString(R.string.error__media_player_error),
                getString(R.string.error__media_player_error_body),
                getString(R.string.error__media_player_error_retry),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry resets the UI and the position to -1, then fetches the details
                        // again; the close button has no listener and just dismisses.
                        init();
                        requestMoreVideoDetail();
                    }
                },
                getString(R.string.error__media_player_error_close),
                null);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Timber.d("onPrepared mIsPaused=%b, mp=%s", mIsPaused, mp);

        if (mp != null) {
            // Acquired again here because a re-prepare can follow a stop or pause that released
            // the lock.
            mWakeLock.acquire();

            // These three listeners attach to the prepared MediaPlayer itself, unlike the ones set
            // on the view in setUpVideo.
            mp.setOnSeekCompleteListener(this);
            mp.setOnInfoListener(this);
            mp.setOnVideoSizeChangedListener(this);
            // Polling starts at once so the loader clears as soon as the position advances.
            mHandler.postDelayed(mBufferTask, 0);
            try {
                onVideoSizeChanged(mp, mp.getVideoWidth(), mp.getVideoHeight());
            } catch (Exception e) {
                Timber.w(e, "onPrepared");
            }
            // The seek happens only for content with a known duration that is not live and on air,
            // and only when a resume position is saved.
            if (video.getDuration() > 0 && !video.isLiveAndOnAir() && mCurrentVideoPosition > 0) {
                mp.seekTo(mCurrentVideoPosition);
            }

            if (!mIsPaused) {
                mp.start();
                requestAudioFocus();
                // Only a fresh start, marked by -1, reports a start event; a resume after a pause
                // or error does not.
                if (mCurrentVideoPosition == -1) {
                    reportingManager.onEvent(getString(R.string.video_player_category), getString(R.string.video_player_action_start_playing), buildVideoEventReport());
                }
            } else {
                // After a user pause the player stays paused and the icon shows it.
                mPlayPauseButtonImageView.setImageResource(R.drawable.ic_player_pause);
            }
            // Controls and loader are hidden once the player is ready, and seeking and toggling
            // are enabled only now.
            hideControl();
            hideBuffering();

            mPlayerSeekBar.setEnabled(true);
            mPlayPauseButtonImageView.setEnabled(true);
        }

    }

    /**
     * Buffering start and end from the player drive the same loader as mBufferTask. Returning
     * false leaves the info unconsumed.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Timber.d("onInfo what=%d, extra=%d", what, extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                showBuffering();
                break;

            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideBuffering();
                break;
        }
        return false;
    }

    private void requestAudioFocus() {
        Timber.d("requestAudioFocus");
        // Asks for lasting focus on the music stream; onAudioFocusChange receives later changes.
        mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    public void loseAudioFocus() {
        Timber.d("loseAudioFocus");
        // Gives focus back; onCompletion and pauseVideo call it.
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Timber.d("onAudioFocusChange focusChange=%d", focusChange);
        try {
            switch (focusChange) {
                // Regaining focus raises the device's music volume one step and a duck lowers it
                // one step. These adjust the stream volume, not the player's. A transient loss
                // pauses the view, and any other change, including a permanent loss, is ignored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    // raise volume back
                    raiseVolume();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // lose temporarily
                    mVideoView.pause();
                    Timber.d("AUDIOFOCUS_LOSS_TRANSIENT mp.pause()");
                    break;

                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    // do a low volume
                    lowerVolume();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Timber.w(e, "onAudioFocusChange");
        }
    }

    public void raiseVolume() {
        Timber.d("raiseVolume");
        // Flags of 0 adjust the volume without showing the system volume UI.
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
    }

    private void lowerVolume() {
        Timber.d("lowerVolume");
        mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
    }

    // ------------------------------------------
    // Internals
    // ------------------------------------------

    private void setUpCallbacks() {
        Timber.d("setUpCallbacks");
        // The buffering poll starts 10 ms after the activity is created, before any video is
        // prepared.
        mHandler.postDelayed(mBufferTask, 10);
    }

    /**
     * Removes every pending run of the three handler tasks so none fires while paused.
     */
    private void releaseCallbacks() {
        Timber.d("releaseCallbacks");
        mHandler.removeCallbacks(mBufferTask);
        mHandler.removeCallbacks(mAutoHideTask);
        mHandler.removeCallbacks(mUpdateProgressionRunnable);
    }

    protected void dismissDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Cleared even when no dialog existed, so the guard in showErrorDialog allows the next
        // one.
        mDialog = null;
    }

    // ------------------------------------------
    // Background tasks
    // ------------------------------------------

    private void cancelBackgroundTasks() {
        // Cancels every BackgroundExecutor task with this id and interrupts those already running.
        BackgroundExecutor.cancelAll("cancellable_task", true);
    }

    // ------------------------------------------
    // Video playback
    // ------------------------------------------

    void resumeVideoView() {
        // The loader stays up until onPrepared or an error path hides it.
        Timber.d("resumeVideoView");
        showLoader();
        requestMoreVideoDetail();
    }

    void loadVideoViewUrl() {
        Timber.d("loadVideoViewUrl");
        showLoader();
        // Earlier background tasks are cancelled before the URL is resolved again for the current
        // view and video.
        cancelBackgroundTasks();
        resolveUrlBackground(mVideoView, video);
    }

    /**
     * Runs on the calling thread as written: it builds the manifest from the video and either
     * loads a URL or shows the back-out dialog.
     */
    void resolveUrlBackground(VideoViewInterface videoView, Video currentVideo) {
        Timber.d("resolveUrlBackground");

        // resolve the VideoQualityManifest from the Video
        VideoQualityManifest resolvedVideoQualityManifest = VideoQualityManifest.buildFromVideo(currentVideo);
        Timber.d("resolveUrlBackground resolved videoQualityManifest=%s", resolvedVideoQualityManifest);

        // make sure the url is available, if not display an error dialog
        if (resolvedVideoQualityManifest == null || resolvedVideoQualityManifest.isEmpty()) {
            // Both a null manifest and an empty one end here, since neither offers a URL to play.
            showResolvedUrlError();
        } else {
            chooseAndLoadUrl(videoView, resolvedVideoQualityManifest);
            Timber.d("resolveUrlBackground done");
        }
    }

    void chooseAndLoadUrl(VideoViewInterface videoView, VideoQualityManifest resolvedVideoQualityManifest) {
        Timber.d("chooseAndLoadUrl resolved videoQualityManifest=%s", resolvedVideoQualityManifest);
        videoQualityManifest = resolvedVideoQualityManifest;
        // The quality action appears only when the manifest holds more than one entry.
        mQualitySwitchMenuItem.setVisible(videoQualityManifest.size() > 1);

        // Example: with a stored preference of P_720 and a manifest of only P_480 and P_AUTO, the
        // lookup returns null and the first entry in the manifest's iteration order is used.
        Uri resolvedUri = videoQualityManifest.get(getPreferedVideoQuality());
        if (resolvedUri == null) {
            resolvedUri = videoQualityManifest.values().iterator().next();
        }

        try {
            // A failure to set the path is logged only; no dialog is shown from here.
            videoView.setVideoPath(resolvedUri.toString());
            Timber.i("chooseAndLoadUrl player fed with %s", resolvedUri);
        } catch (Exception e) {
            Timber.w(e, "chooseAndLoadUrl failed to setVideoPath");
        }
        Timber.d("chooseAndLoadUrl done");
    }

    void showResolvedUrlError() {
        showErrorDialog(getString(R.string.error__media_player_error),
                getString(R.string.error__media_player_error_body),
                getString(R.string.error__video_load_error_go_back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving is the only action offered, since there is no URL to retry with.
                        getActivity().finish();
                    }
                });
    }

    /**
     * Shows the loader, then releases the view's player.
     */
    void releaseVideoView() {
        Timber.d("releaseVideoView");
        showLoader();
        mVideoView.release();
    }

    /**
     * Does nothing until a manifest has been resolved. The adapter is rebuilt each time from the
     * current manifest and the stored preference.
     */
    void showVideoQuality() {
        if (videoQualityManifest != null) {
            // Any earlier quality dialog is closed first, so at most one is open.
            dismissVideoQualityDialog();

            final VideoQualityAdapter videoQualityAdapter = new VideoQualityAdapter(videoQualityManifest, getPreferedVideoQuality());
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VideoQuality choosenVideoQuality = videoQualityAdapter.getItem(which);
                    Uri choosenUri = videoQualityManifest.get(choosenVideoQuality);
                    savePreferedVideoQuality(choosenVideoQuality);
                    showLoader();
                    // The current position is stored even when it is 0; onPrepared then seeks only
                    // when it is positive, so the new stream resumes where the old one was.
                    mCurrentVideoPosition = mVideoView.getCurrentPosition();
                    mVideoView.setVideoPath(choosenUri.toString());
                    dialog.dismiss();
                }
            };
            // Cancelable, with a close button; picking a row saves the choice, reloads the path
            // and dismisses the dialog.
            mVideoQualityDialog = new AlertDialog.Builder(getContext())
                    .setSingleChoiceItems(videoQualityAdapter, videoQualityAdapter.getDefaultIndex(), listener)
                    .setCancelable(true)
                    .setNegativeButton(R.string.close, null)
                    .setTitle(R.string.video_quality__alert_title)
                    .create();
            mVideoQualityDialog.show();
        }
    }

    void dismissVideoQualityDialog() {
        if (mVideoQualityDialog != null) {
            mVideoQualityDialog.dismiss();
        }
        mVideoQualityDialog = null;
    }

    /**
     * Null-checked because prepareVideo can run before the options menu exists.
     */
    private void setQualitySwitchMenuItemVisible(boolean visible) {
        if (mQualitySwitchMenuItem != null) {
            mQualitySwitchMenuItem.setVisible(visible);
        }
    }

    private VideoQuality getPreferedVideoQuality() {
        VideoQuality quality;
        try {
            // An unset key gives P_AUTO, and a stored name that matches no constant throws, is
            // logged and also falls back to P_AUTO.
            quality = VideoQuality.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("video_quality", VideoQuality.P_AUTO.name()));
        } catch (Exception e) {
            Timber.w(e, "getPreferedVideoQuality");
            quality = VideoQuality.P_AUTO;
        }
        return quality;
    }

    private void savePreferedVideoQuality(VideoQuality videoQuality) {
        try {
            // apply() writes in the background, so the choice is kept without blocking the dialog
            // click.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("video_quality", videoQuality.name())
                    .apply();
        } catch (Exception e) {
            Timber.w(e, "savePreferedVideoQuality");
        }
    }

    /**
     * An ad fragment that is attached but not visible does not count as an ad in progress.
     */
    private boolean isAdInProgress() {
        return mAdFragment != null && mAdFragment.isVisible();
    }

    private void prepareAd() {
        Timber.d("prepareAd");
        // Any earlier ad is removed first so only one is attached and registered.
        releaseAd();

        // prepare & register the ad
        AdFragment.Builder builder = new AdFragment.Builder();
        // Ad parameters are passed only when the video has them; otherwise the builder's defaults
        // are used.
        if (video.getAdsParams() != null) {
            builder = builder.misavoParams(video.getAdsParams().getParams());
        }
        mAdFragment = builder.build();
        // Registered before the transaction so every ad callback reaches this fragment.
        mAdFragment.registerListener(this);

        // attach the ad fragment, in place of one restored with a recreated screen
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.video_player_container, mAdFragment)
                .commit();
    }

    private void releaseAd() {
        Timber.d("releaseAd");
        // With no ad attached this does nothing, so callers may call it freely.
        if (mAdFragment != null) {
            mAdFragment.unregisterListener();
            // No fragment transaction once the activity is finishing, while the listener is still
            // unregistered and the reference dropped. Needs an attached activity. On a screen
            // destroyed to be recreated, the state is already saved and the ad is restored with it.
            if (!getActivity().isFinishing()) {
                getChildFragmentManager()
                        .beginTransaction()
                        .remove(mAdFragment)
                        .commitAllowingStateLoss();
            }
            mAdFragment = null;
        }
    }

    // ------------------------------------------
    // AdFragment.Listener
    // ------------------------------------------

    @Override
    public void adImpressed(float skippableTime) {
        // memorize the ac_token into the default SharedPref
        try {
            // A video without ad parameters makes this throw; the exception is caught and logged
            // and the rest still runs.
            PreferenceManager.getDefaultSharedPreferences(getContext())
                    .edit()
                    .putString("ac_token", video.getAdsParams().getAcToken())
                    .apply();
        } catch (Exception e) {
            Timber.w(e, "setPreferences");
        }

        // While the ad shows, the player's controls and loader stay hidden but the action bar
        // remains.
        hideControl();
        hideBuffering();
        showActionBar();
    }

    @Override
    public void adStarted() {

    }

    /**
     * Keeps the player's controls and loader hidden whenever the ad plays or resumes.
     */
    @Override
    public void adPlaying() {
        hideControl();
        hideBuffering();
    }

    /**
     * Brings back the navigation without auto-hide; showControl skips the controller while the ad
     * is visible.
     */
    @Override
    public void adPaused() {
        showControl(false);
    }

    @Override
    public void adCompleted(boolean skipped) {
        // ensure the video is played only once after the ad
        if (!mHasDealtWithAd) {
            // Set before playVideo, so a later prepareVideo for this video skips the ad whether it
            // was skipped or watched.
            mHasDealtWithAd = true;
            releaseAd();
            playVideo();
        }
    }
}
