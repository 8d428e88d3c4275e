/*
 * Shows one video: a player fragment above two tabs (details and suggestions), all built from the
 * video extra. layout() switches between a full-screen player in landscape and a 16:9 player with
 * tabs in portrait, and runs on every resume and configuration change. Full-screen requests from
 * the player toggle an orientation lock kept in mLockMode. Reporting comes from the current tab
 * and the video, and an Otto producer hands the video to bus subscribers.
 */
package com.dailymotion.games.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingField;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.events.VideoDetailEvent;
import com.dailymotion.games.ui.fragment.SuggestionVideoListFragment_;
import com.dailymotion.games.ui.fragment.VideoDetailFragment_;
import com.dailymotion.games.ui.fragment.VideoPlayerFragment;
import com.dailymotion.games.ui.fragment.VideoPlayerFragment_;
import com.dailymotion.games.ui.view.PagerSlidingTabStrip;
import com.dailymotion.sdk.util.UIUtils;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import java.util.HashMap;
import java.util.Map;

@EActivity(R.layout.activity_video)
public class VideoActivity extends BaseActivity implements VideoPlayerFragment.OnFullScreenListener {


    /**
     * Filled from the launching intent's extras; getReportFields checks it for null, while the
     * fragment builders and the producer pass it on as is.
     */
    @Extra
    protected Video video;

    @ViewById(R.id.toolbar)
    protected Toolbar toolbar;

    @ViewById(R.id.video_player_fragment_container_layout)
    protected View mVideoPlayerFragmentContainer;

    @ViewById(R.id.video_player_root_layout)
    protected ViewGroup mVideoPlayerRootLayout;

    @ViewById(R.id.pager_layout)
    protected View mPagerLayout;

    @ViewById(R.id.pager)
    protected ViewPager mViewPager;

    @ViewById(R.id.tabs)
    protected PagerSlidingTabStrip mTabs;

    protected VideoPlayerFragment mVideoPlayerFragment;

    /**
     * Which orientation onFullScreenRequested has forced; NONE means the requested orientation is
     * UNSPECIFIED.
     */
    private enum LockMode {PORTRAIT, LANDSCAPE, NONE}

    private LockMode mLockMode = LockMode.NONE;

    /**
     * Leaves orientation to the device, so rotating it is what drives layout() between full-screen
     * and portrait modes.
     */
    @Override
    void setUpOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    protected void setUpActionBar() {
        // The toolbar is set as the support action bar before the base setup runs, so
        // getSupportActionBar() below returns the bar backed by this toolbar.
        setSupportActionBar(toolbar);
        super.setUpActionBar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
        }
    }

    @AfterViews
    protected void setupViews() {
        // The player fragment is built from the same video extra, unless a recreated screen has its
        // restored one. layout() in onResume dereferences mVideoPlayerFragment, so it has to be
        // assigned here, before the first resume.
        setupViewPager();
        mVideoPlayerFragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentById(R.id.video_player_fragment_container);
        if (mVideoPlayerFragment == null) {
            mVideoPlayerFragment = VideoPlayerFragment_.builder().video(video).build();
            getSupportFragmentManager().beginTransaction().add(R.id.video_player_fragment_container, mVideoPlayerFragment).commit();
        }
    }

    @Override
    protected String getReportScreenName() {
        String screen;
        // Tab index 1 is the suggestions page and every other index, in practice 0, is details;
        // this must follow the page order in pagerAdapter.getItem.
        switch (mViewPager.getCurrentItem()) {
            case 1:
                screen = getString(R.string.screen_similar);
                break;
            default:
                screen = getString(R.string.screen_details);
                break;
        }
        return screen;
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.screen_types_video);
    }

    @Override
    protected Map<ReportingField, String> getReportFields() {
        // The base fields are copied into a new map, so the video entries are added without
        // writing into the map the base returned.
        Map<ReportingField, String> fields = new HashMap<>(super.getReportFields());
        if (video != null) {
            fields.put(ReportingField.VIDEO_ID, video.getId());
            fields.put(ReportingField.VIDEO_NAME, video.getTitle());
            fields.put(ReportingField.GAME_NAME, video.getGameTitle());
            fields.put(ReportingField.STREAM_TYPE, video.getReportStreamType());
        }
        return fields;
    }

    /**
     * Two fixed pages in the order details (0), suggestions (1). FragmentPagerAdapter calls
     * getItem only when a page's fragment is not already held by the fragment manager.
     */
    private final PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @SuppressWarnings("incomplete-switch")
        @Override
        public Fragment getItem(int position) {
            // Stays null for positions other than 0 and 1; getCount returns 2, so the pager never
            // asks for them.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = VideoDetailFragment_.builder().video(video).build();
                    break;
                case 1:
                    fragment = SuggestionVideoListFragment_.builder().video(video).build();
                    break;
            }
            return fragment;
        }

        @SuppressWarnings("incomplete-switch")
        @Override
        public CharSequence getPageTitle(int position) {
            String item = null;
            switch (position) {
                case 0:
                    item = getString(R.string.video_detail_title);
                    break;
                case 1:
                    item = getString(R.string.video_similar_title);
                    break;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem, getPageTitle and getReportScreenName.
            return 2;
        }

    };

    private void setupViewPager() {
        mViewPager.setAdapter(pagerAdapter);
        // The strip is bound to the pager, and the page listener is set on the strip rather than
        // on the pager.
        mTabs.setViewPager(mViewPager);
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reports again on each tab change, so getReportScreenName sees the newly current
                // tab.
                reportNewScreen();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on each resume so a rotation that happened while the screen was away is
        // reflected.
        layout();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Makes getIntent() return the latest intent instead of the one that first started the
        // activity, before the base reports the new screen with its video.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        layout();
    }

    private void layout() {
        // Landscape counts as full screen: the tabs are hidden and the player container fills its
        // parent.
        boolean isFullScreen = UIUtils.isInLandscapeMode(this);
        if (isFullScreen) {
            mPagerLayout.setVisibility(View.GONE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.MATCH_PARENT);
            mVideoPlayerFragmentContainer.setLayoutParams(params);
        } else {
            mPagerLayout.setVisibility(View.VISIBLE);
            // 16:9 player height for the current screen width
            int height = (int) (0.5625f * dpToPx(getResources().getConfiguration().screenWidthDp));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            mVideoPlayerFragmentContainer.setLayoutParams(params);
            // Toolbar padding is reset only in the portrait branch.
            toolbar.setPadding(0, 0, 0, 0);
        }
        // The fragment is told after the container is resized, so updateLayout works with the new
        // size.
        mVideoPlayerFragment.setFullScreen(isFullScreen);
        mVideoPlayerFragment.updateLayout();
    }

    @Override
    public void onFullScreenRequested() {
        // When unlocked, this locks to the orientation opposite the current one. When locked, any
        // request releases the lock.
        if (mLockMode == LockMode.NONE) {
            // Any orientation that is not portrait, landscape or undefined, locks to portrait.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                lockScreenLandscape();
            else
                lockScreenPortrait();
        } else {
            disableLockScreen();
        }
    }

    @Produce
    public VideoDetailEvent producesVideoDetailEvent() {
        return new VideoDetailEvent(video);
    }

    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 411 dp at density 2.625 is
        // 1078.875, plus 0.5 gives 1079.
        return (int) (dp * density + 0.5f);
    }

    private void lockScreenLandscape() {
        mLockMode = LockMode.LANDSCAPE;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void lockScreenPortrait() {
        mLockMode = LockMode.PORTRAIT;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Requests the orientation opposite the lock, then clears the mode and requests UNSPECIFIED,
     * so the last request always hands orientation back to the device.
     */
    private void disableLockScreen() {
        switch (mLockMode) {
            case PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
        mLockMode = LockMode.NONE;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

}
