/*
 * Checks that a video with advertising params first plays an ad in the GIMA adapter's
 * TrackingVideoView, and only then hands the video's URL to a MediaPlayer. It also covers missing
 * and failing ads, a screen recreated mid-ad, and leaving the screen. A @Before hook routes every
 * MediaPlayer data source through a media-info provider that records it in fedToPlayer, so
 * waitForVideo can prove the video was fed exactly once. adVideo polls the window for a shown,
 * playing TrackingVideoView, while find, withText and tapRow search the view tree by type and
 * text.
 */
package com.dailymotion.games.ads;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dailymotion.games.AppTestBase;
import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.activity.GameActivity_;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.activity.VideoActivity_;
import com.dailymotion.games.ui.fragment.GameListFragment;
import com.misavo.adapters.gima.TrackingVideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ads before the video: AdFragment, the ad library, the GIMA adapter and its IMA player. */
public class AdsTest extends AppTestBase {

    /** What the app handed the video's MediaPlayer (the ad plays in a VideoView, shadowed). */
    private final List<DataSource> fedToPlayer = new ArrayList<>();

    @Before
    public void knowTheMedia() {
        // Registered before each test starts any screen, so every source given to a shadowed
        // MediaPlayer is recorded here.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                fedToPlayer.add(source);
                // Each source is given a 512000 ms duration and no preparation delay.
                return new ShadowMediaPlayer.MediaInfo(512000, 0);
            }
        });
    }

    @Test
    public void adFromTheGameScreenPlaysFirstThenTheVideo() {
        HomeActivity_ home = follow(launch(SplashScreenActivity_.class, new Intent()), HomeActivity_.class);
        // The Games tab is found by its label rather than its position.
        withText(home.findViewById(R.id.home_tabs), "Games").performClick();
        tapRow(gameList(home), "Star Arena");
        GameActivity_ game = follow(home, GameActivity_.class);
        // The French-titled Star Arena recorded video, whose media paths below are under x9.
        tapRow((RecyclerView) game.findViewById(R.id.item_list), "Star Arena : meilleures actions de la semaine");
        VideoActivity_ screen = follow(game, VideoActivity_.class);

        TrackingVideoView ad = adVideo(screen);
        assertTrue(screen.findViewById(R.id.ad_view).isShown());
        assertTrue(screen.findViewById(R.id.ad_controls).isShown());
        // the tag URL of the details' advertising params is what the ad player plays
        assertEquals(server.getBaseUrl() + "/ad/x9.mp4?device_type=mobile", shadowOf(ad).getVideoPath());
        assertTrue(ad.isPlaying());
        // An empty list means no MediaPlayer has been given a source, so the video has not started
        // while the ad plays.
        assertTrue("the video waits for the ad", fedToPlayer.isEmpty());
        int[] label = new int[2];
        int[] bar = new int[2];
        withText(screen.findViewById(R.id.ad_view), "Ad").getLocationInWindow(label);
        View toolbar = screen.findViewById(R.id.toolbar);
        toolbar.getLocationInWindow(bar);
        // The label's top must be at or below the toolbar's bottom: with the bar at y 24 and 56
        // high, the label must start at y 80 or lower.
        assertTrue("IMA's ad texts below the action bar", toolbar.isShown() && label[1] >= bar[1] + toolbar.getHeight());

        shadowOf(ad).setDuration(15000);
        // Advancing the clock 200 ms lets the ad controls' periodic update run after the duration
        // was set to 15000 ms.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("Ad: 15 seconds left", ((TextView) screen.findViewById(R.id.ad_remainingTime_textView)).getText().toString());

        // Calls the VideoView's completion listener directly to end the ad, passing null as the
        // player.
        shadowOf(ad).getOnCompletionListener().onCompletion(null);
        // The video is then fed its 720 rendition.
        waitForVideo(server.getBaseUrl() + "/media/x9/720.mp4");
        // null rather than hidden: the ad view has been removed from the hierarchy.
        assertNull("ad removed", screen.findViewById(R.id.ad_view));
    }

    @Test
    public void failingAdsGoStraightToTheVideo() {
        // details whose advertising params carry no tag
        VideoActivity_ screen = open("x21");
        // x21's details lead to its 480 rendition.
        waitForVideo(server.getBaseUrl() + "/media/x21/480.mp4");
        assertNull(screen.findViewById(R.id.ad_view));
        // Finishing and destroying the screen keeps it from affecting the x9 round below.
        leave(screen);

        // an ad whose media fails
        fedToPlayer.clear();
        screen = open("x9");
        ShadowVideoView ad = shadowOf(adVideo(screen));
        // Invokes the error listener as the VideoView would when its media fails.
        ad.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        waitForVideo(server.getBaseUrl() + "/media/x9/720.mp4");
        assertNull(screen.findViewById(R.id.ad_view));
    }

    /** A screen the system destroys during the ad (e.g. on a font-size change) is recreated with one player and one ad. */
    @Test
    public void recreatedScreenPlaysTheAdOnceThenTheVideo() {
        VideoActivity_ screen = open("x9");
        adVideo(screen);
        // recreate() destroys and rebuilds the activity; the rebuilt instance is the one used
        // below.
        screen = controllerOf(screen).recreate().get();

        TrackingVideoView ad = adVideo(screen);
        shadowOf(ad).getOnCompletionListener().onCompletion(null);
        // waitForVideo also asserts exactly one source fed, so a second ad or player after
        // recreation would fail here.
        waitForVideo(server.getBaseUrl() + "/media/x9/720.mp4");
        assertNull(screen.findViewById(R.id.ad_view));
    }

    @Test
    public void theAdsTokenGoesWithTheNextDetailsRequest() {
        VideoActivity_ screen = open("x9");
        adVideo(screen);
        // The first details request goes out before any ad answer, so it carries no token.
        assertFalse(detailsRequests().get(0).contains("ac_token"));

        // the user leaves the screen and comes back: the details are asked for again
        controllerOf(screen).pause().resume();
        waitFor("details asked again", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detailsRequests().size() == 2;
            }
        });
        // the server issues "ac-…" tokens in its advertising answer
        assertTrue(requests().toString(), detailsRequests().get(1).contains("ac_token=ac-"));
        leave(screen);
        // left during the ad: its progress polling stops with the screen
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Duration.ZERO from getNextScheduledTaskTime means no task is left queued on the main
        // looper.
        assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
    }

    private VideoActivity_ open(String id) {
        Video video = new Video();
        video.setId(id);
        // The id doubles as the title; only the id shapes the requests.
        video.setTitle(id);
        return launch(VideoActivity_.class, VideoActivity_.intent(RuntimeEnvironment.getApplication()).video(video).get());
    }

    /** Back, as the user leaves the screen (finishing: VideoPlayerFragment removes a running ad on destroy). */
    private void leave(VideoActivity_ screen) {
        // onBackPressed finishes the screen before the lifecycle calls, so destroy is a real
        // leave, not a recreation.
        screen.onBackPressed();
        controllerOf(screen).pause().stop().destroy();
    }

    private List<String> detailsRequests() {
        List<String> found = new ArrayList<>();
        for (String request : requests()) {
            // Matches x9's details requests only, by path plus the start of a query string.
            if (request.startsWith("GET /video/x9?")) {
                found.add(request);
            }
        }
        return found;
    }

    /** The ad player's view once the ad has started. */
    private static TrackingVideoView adVideo(final Activity screen) {
        // A one-element array lets the anonymous Callable hand its find back to this method.
        final TrackingVideoView[] found = new TrackingVideoView[1];
        waitFor("the ad playing", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                found[0] = find(screen.getWindow().getDecorView(), TrackingVideoView.class, null);
                // The view must be both present and playing, since it can be attached before the
                // ad starts.
                return found[0] != null && found[0].isPlaying();
            }
        });
        return found[0];
    }

    private void waitForVideo(final String url) {
        waitFor("the video view fed " + url, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching relies on DataSource equality with the source built from the same URL
                // string.
                return fedToPlayer.contains(DataSource.toDataSource(url));
            }
        });
        // Exactly one source overall: the video was not fed twice.
        assertEquals(1, fedToPlayer.size());
    }

    private static RecyclerView gameList(HomeActivity_ home) {
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GameListFragment) {
                // Unlike HomeTest.list, this fragment's list sits under item_list inside its view.
                return (RecyclerView) fragment.getView().findViewById(R.id.item_list);
            }
        }
        throw new AssertionError("no games list");
    }

    /** Scrolls the list to the row showing the text, once loaded, and taps it. */
    private static void tapRow(final RecyclerView list, final String text) {
        // The whole scan is retried by waitFor until the adapter has loaded a row with the text.
        waitFor("row " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    // Scrolling to each position lays that row out, so its text view exists and is
                    // shown.
                    list.scrollToPosition(i);
                    idle();
                    View shown = withText(list, text);
                    if (shown != null) {
                        // Climbs from the matching TextView to the list's direct child, the row
                        // whose click opens the item.
                        while (shown.getParent() != list) {
                            shown = (View) shown.getParent();
                        }
                        shown.performClick();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    private static View withText(View root, String text) {
        return find(root, TextView.class, text);
    }

    /** The first shown view of the type (with the text, if given) under root. */
    private static <T extends View> T find(View root, Class<T> type, String text) {
        // isShown rules out views hidden themselves or through an ancestor; with a text given, the
        // match is on the TextView's text content.
        if (type.isInstance(root) && root.isShown()
                && (text == null || text.contentEquals(((TextView) root).getText()))) {
            return type.cast(root);
        }
        // Children are searched in order, so the first match found depth-first is returned.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
