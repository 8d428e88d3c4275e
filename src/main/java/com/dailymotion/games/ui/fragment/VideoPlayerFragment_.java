/*
 * Subclass of VideoPlayerFragment that fills in the base fragment's service fields, its video
 * argument and its view fields, then reroutes many of its methods onto the right thread. onCreate
 * makes this fragment's notifier current while init_ runs, so the listener that init_ registers
 * lands on it. onViewCreated later fires that notifier, and onViewChanged binds each widget by id
 * before calling setUpViews. The listed overrides run the base method at once on the main thread
 * and otherwise post it to handler_. resolveUrlBackground instead runs its base method on a
 * BackgroundExecutor thread.
 */
package com.dailymotion.games.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dailymotion.games.ApplicationBus_;
import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingManager_;
import com.dailymotion.games.core.VideoQualityManifest;
import com.dailymotion.games.core.api.model.AccessError;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.events.VideoMoreDetailEvent;
import com.dailymotion.games.ui.events.VideoDetailEvent;
import com.dailymotion.games.ui.formatter.DurationFormatter_;
import com.dailymotion.games.ui.view.VideoViewInterface;
import com.squareup.otto.Subscribe;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class VideoPlayerFragment_
    extends VideoPlayerFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView; it is null before the view exists and again after
     * onDestroyView, and findViewById reads it.
     */
    private View contentView_;
    /**
     * Holds the listeners registered during init_ and calls them once the view has been created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bound to the main looper, so every posted Runnable runs on the UI thread whatever thread
     * posted it.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier means the registerOnViewChangedListener call inside
        // init_ attaches to it and not to another notifier; the previous one is put back
        // afterwards so an enclosing setup keeps its own. init_ comes first so video, bus and the
        // other fields are already set when the base onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // With no view yet, or after it was destroyed, lookups give null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may build its own view; only when it returns null is
        // fragment_video_player inflated, with attachToRoot false because the fragment manager
        // adds the view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_player, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before the base call, so later findViewById calls return null instead of
        // searching a view the fragment no longer owns.
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Uses getActivity() throughout, so it relies on being called from onCreate, when the fragment
     * is already attached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        controllerAnimationDuration = getActivity().getResources().getInteger(android.R.integer.config_mediumAnimTime);
        // Runs before the base onCreate, so the video argument is already in place when the base
        // setup runs.
        injectFragmentArguments_();
        mPowerManager = ((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE));
        mAudioManager = ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE));
        bus = ApplicationBus_.getInstance_(getActivity());
        durationFormatter = DurationFormatter_.getInstance_(getActivity());
        reportingManager = ReportingManager_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the base view setup and triggers onViewChanged on this fragment, the listener
        // registered in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup goes through findViewById and so through contentView_. An id missing from
        // the layout leaves its field null, and a widget of another type fails at the cast with
        // ClassCastException. setUpViews runs only after every field has been assigned.
        mControlView = hasViews.findViewById(R.id.player_controller);
        mThumbnailImageView = ((ImageView) hasViews.findViewById(R.id.thumbnailVideoImageView));
        mProgressCurrentTimeTextView = ((TextView) hasViews.findViewById(R.id.controllerCurrentPositionTextView));
        mFullScreenImageView = ((ImageView) hasViews.findViewById(R.id.fullScreenImageView));
        mPlayerSeekBar = ((SeekBar) hasViews.findViewById(R.id.playerSeekBar));
        mProgressTimeTotalTextView = ((TextView) hasViews.findViewById(R.id.controllerTimeTotalTextView));
        mPlayPauseButtonImageView = ((ImageView) hasViews.findViewById(R.id.playPauseVideoImageView));
        mLoaderView = hasViews.findViewById(R.id.videoPlayerLoader);
        mInnerVideoTitleTextView = ((TextView) hasViews.findViewById(R.id.videoSmallTitleTextView));
        mVideoPlayerContainer = ((FrameLayout) hasViews.findViewById(R.id.containerVideoPlayer));
        mInnerVideoUsernameTextView = ((TextView) hasViews.findViewById(R.id.videoSmallUserNameTextView));
        setUpViews();
    }

    /**
     * With no arguments, or no "video" key, video keeps whatever value it already had.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("video")) {
                video = ((Video) args_.getParcelable("video"));
            }
        }
    }

    /**
     * A bus event may arrive on any thread. On the main thread the base handler runs
     * synchronously. On any other thread it is only queued on handler_, so the caller returns
     * before the handler has run.
     */
    @Override
    @Subscribe
    public void onNewVideo(final VideoDetailEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onNewVideo(event);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    // The qualified super is needed because a plain super inside the anonymous
                    // Runnable would refer to Object, not to VideoPlayerFragment.
                    VideoPlayerFragment_.super.onNewVideo(event);
                }

            }
            );
        }
    }

    /**
     * Same dispatch as onNewVideo, here for the more-detail event.
     */
    @Override
    @Subscribe
    public void onVideoDetail(final VideoMoreDetailEvent event) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.onVideoDetail(event);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.onVideoDetail(event);
                }

            }
            );
        }
    }

    /**
     * This method and the overrides below use the same thread check. Calls posted from one thread
     * run on the main looper in the order they were posted. A call made directly on the main
     * thread can therefore run ahead of work another thread posted earlier.
     */
    @Override
    public void init() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.init();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.init();
                }

            }
            );
        }
    }

    @Override
    public void playVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.playVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.playVideo();
                }

            }
            );
        }
    }

    @Override
    public void prepareVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.prepareVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.prepareVideo();
                }

            }
            );
        }
    }

    @Override
    public void showResolvedUrlError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showResolvedUrlError();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showResolvedUrlError();
                }

            }
            );
        }
    }

    @Override
    public void releaseVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.releaseVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.releaseVideo();
                }

            }
            );
        }
    }

    @Override
    public void resumeVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.resumeVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.resumeVideo();
                }

            }
            );
        }
    }

    @Override
    public void stopVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.stopVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.stopVideo();
                }

            }
            );
        }
    }

    /**
     * The parameters are final so the anonymous Runnable can capture them for the posted call.
     */
    @Override
    public void showErrorDialog(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positiveCallback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorDialog(title, message, positiveText, positiveCallback);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showErrorDialog(title, message, positiveText, positiveCallback);
                }

            }
            );
        }
    }

    /**
     * Same as the four-argument variant, but it also carries the negative button's text and
     * callback into the posted call.
     */
    @Override
    public void showErrorDialog(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positiveCallback, final String negativeText, final DialogInterface.OnClickListener negativeCallback) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showErrorDialog(title, message, positiveText, positiveCallback, negativeText, negativeCallback);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showErrorDialog(title, message, positiveText, positiveCallback, negativeText, negativeCallback);
                }

            }
            );
        }
    }

    @Override
    public void showVideoQuality() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showVideoQuality();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showVideoQuality();
                }

            }
            );
        }
    }

    /**
     * Both arguments are captured as they are at call time and handed unchanged to the base method
     * on the main thread.
     */
    @Override
    public void chooseAndLoadUrl(final VideoViewInterface videoView, final VideoQualityManifest resolvedVideoQualityManifest) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.chooseAndLoadUrl(videoView, resolvedVideoQualityManifest);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.chooseAndLoadUrl(videoView, resolvedVideoQualityManifest);
                }

            }
            );
        }
    }

    @Override
    public void showVideoAccessError(final AccessError accessError) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showVideoAccessError(accessError);
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showVideoAccessError(accessError);
                }

            }
            );
        }
    }

    @Override
    public void dismissVideoQualityDialog() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.dismissVideoQualityDialog();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.dismissVideoQualityDialog();
                }

            }
            );
        }
    }

    @Override
    public void showMediaPlayerError() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.showMediaPlayerError();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.showMediaPlayerError();
                }

            }
            );
        }
    }

    @Override
    public void pauseVideo() {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            super.pauseVideo();
        } else {
            handler_.post(new Runnable() {


                @Override
                public void run() {
                    VideoPlayerFragment_.super.pauseVideo();
                }

            }
            );
        }
    }

    /**
     * Always hands the work to BackgroundExecutor as a task named "cancellable_task" with zero
     * delay, so the caller never blocks. Any Throwable from the base method goes to the default
     * uncaught exception handler, so it is reported instead of vanishing inside the executor
     * thread.
     */
    @Override
    public void resolveUrlBackground(final VideoViewInterface videoView, final Video currentVideo) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("cancellable_task", 0, "") {


            @Override
            public void execute() {
                try {
                    VideoPlayerFragment_.super.resolveUrlBackground(videoView, currentVideo);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builder that fills the inherited args bundle and creates the fragment from it.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoPlayerFragment>
    {


        /**
         * Each call creates a new VideoPlayerFragment_ bearing the current args. The "video" entry
         * is read back by injectFragmentArguments_ during onCreate.
         */
        public VideoPlayerFragment build() {
            VideoPlayerFragment_ fragment_ = new VideoPlayerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ video(Video video) {
            // The key must match the one injectFragmentArguments_ reads, or the fragment starts
            // with no video.
            args.putParcelable("video", video);
            return this;
        }

    }

}
