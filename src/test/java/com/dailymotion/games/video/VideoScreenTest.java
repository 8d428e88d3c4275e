/*
 * Tests the video screen, opened either from a home screen's live row or directly with a Video
 * taken from the server's listing. Robolectric's media player shadow gives every source a
 * two-second duration and records each player the app creates. Most checks therefore ask which URL
 * the newest player was fed. The tests cover live HLS playback with a token, the quality dialog,
 * similar videos loaded into the same screen, the access-error dialog, completion, reload after a
 * media error, and the full-screen toggle. Each screen built by start is kept, so turn can change
 * the newest one's configuration and teardown can destroy whatever the test left running.
 */
package com.dailymotion.games.video;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dailymotion.games.AppTestBase;
import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.activity.VideoActivity_;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoScreenTest extends AppTestBase {

    /**
     * Filled by start in launch order; turn uses the last entry, the similar-video test the first,
     * and closeVideoScreens all of them.
     */
    private final List<ActivityController<VideoActivity_>> screens = new ArrayList<>();
    /** The media players the app created, newest last. */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void playAnyMediaForTwoSeconds() {
        // MediaInfo takes duration then preparation delay, so every source lasts 2000 ms and
        // prepares without delay; completion waits on that length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Every new player is appended, so the last element is the one the app created most
        // recently.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void closeVideoScreens() {
        for (ActivityController<VideoActivity_> screen : screens) {
            // Screens the test already destroyed are skipped, so each controller is destroyed at
            // most once.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Runs the work posted during teardown before the next test starts.
        idle();
    }

    @Test
    public void liveStreamFromHomeIsFedItsHlsPlaylistWithTheToken() {
        HomeActivity_ home = follow(launch(SplashScreenActivity_.class, new Intent()), HomeActivity_.class);
        RecyclerView live = home.findViewById(R.id.item_list);
        waitFor("live rows", () -> live.getChildCount() > 1);
        live.getChildAt(0).performClick();
        // Builds the intent the click recorded through this test's start, so the screen is tracked
        // in screens.
        start(shadowOf(home).getNextStartedActivity());

        // x1 is the most watched live stream; its HLS URL redirects to the master playlist
        waitFor("player fed", () -> fedWith("/live/x1/master.m3u8"));
        // the server answers the details only to a token it issued (POST /oauth/token, once per run)
        assertTrue(requests().toString(), requests().stream().anyMatch(r -> r.startsWith("GET /video/x1?")
                && r.contains("Authorization: Bearer ")));
        assertTrue(server.getRequests().stream().anyMatch(r -> r.startsWith("POST /oauth/token")
                && r.contains("grant_type=client_credentials")));
    }

    @Test
    public void qualityDialogListsThePlaylistQualitiesAndTheChoiceIsSavedAndPlayed() throws Exception {
        VideoActivity_ screen = open("x1");
        waitFor("player fed", () -> fedWith("/live/x1/master.m3u8"));
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        MenuItem quality = toolbar.getMenu().findItem(R.id.action_quality);
        assertTrue(quality.isVisible());
        // Opening the quality item shows the dialog; the idle call lets it appear before
        // ShadowDialog is read.
        toolbar.getMenu().performIdentifierAction(R.id.action_quality, 0);
        idle();

        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> items = new ArrayList<>();
        // Rows are made through the adapter rather than read from the list's children, so every
        // quality is counted even if the list has not laid them out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(android.R.id.text1)).getText().toString());
        }
        assertEquals(Arrays.asList("240p", "380p", "480p", "720p", "Source", "Auto"), items);
        // With no saved quality, the last entry, Auto, is the checked one.
        assertEquals(5, list.getCheckedItemPosition());

        // Position 3 is "720p"; choosing it must feed the 720 variant playlist and save P_720
        // under video_quality.
        list.performItemClick(null, 3, 3);
        idle();
        assertTrue(fedWith("/live/x1/720.m3u8"));
        assertEquals("P_720", PreferenceManager.getDefaultSharedPreferences(screen).getString("video_quality", null));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void similarVideoPlaysInTheSameScreenWithItsDetailsAndPreferredQuality() throws Exception {
        // commit writes synchronously before the screen opens, so x12 later plays its 480 file,
        // not another quality.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("video_quality", "P_480").commit();
        VideoActivity_ screen = open("x1");
        TextView title = screen.findViewById(R.id.detail_title);
        assertEquals("Star Arena ranked grind to Diamond", title.getText().toString());
        // The tabs view's first child holds the tab views; clicking the second one shows the
        // similar list.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        RecyclerView similar = screen.findViewById(R.id.item_list);
        // the game's other live streams, then its recorded videos
        List<String> expected = Arrays.asList("Star Arena tournament qualifiers", "Star Arena coaching session",
                "Star Arena : meilleures actions de la semaine", "Star Arena patch review");
        waitFor("similar rows", () -> rowTitles(similar).equals(expected));

        // Row 3 is "Star Arena patch review", the video with id x12.
        similar.getChildAt(3).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), next.getComponent().getClassName());
        // singleTop: the screen on top takes the new intent
        screens.get(0).pause().newIntent(next).resume();

        waitFor("player fed", () -> fedWith("/media/x12/480.mp4"));
        // the new screen view is reported with the new video (custom dimension 7: video id)
        assertTrue(hits().stream().anyMatch(h -> "screenview".equals(h.get("&t")) && "x12".equals(h.get("&cd7"))));
        assertEquals("Star Arena patch review", title.getText().toString());
        assertEquals("NovaPlays", text(screen, R.id.detail_owner));
        assertEquals("Star Arena", text(screen, R.id.detail_game));
        // The view count is shown with a thousands separator: 45600 becomes "45,600 views".
        assertEquals("45,600 views", text(screen, R.id.detail_count));
        assertEquals("What changed in the new patch and who wins.", text(screen, R.id.detail_description));
        // The similar list reloads for x12 and now includes x1's title.
        waitFor("similar of x12", () -> rowTitles(similar).contains("Star Arena ranked grind to Diamond"));
    }

    @Test
    public void restrictedVideoShowsTheAccessErrorDialog() throws Exception {
        // x11 is a restricted video: the screen must show the error dialog, and no player may be
        // created at all.
        open("x11");
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Video unavailable", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("This video cannot be played here.",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(players.isEmpty());
    }

    @Test
    public void completionShowsTheReplayStateAndReportsThePlay() throws Exception {
        VideoActivity_ screen = open("x8");
        waitFor("playing", () -> !players.isEmpty() && players.get(players.size() - 1).isPlaying());
        // Advancing 2500 ms passes the 2000 ms length set in setup, so the playing player
        // completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));

        ImageView playPause = screen.findViewById(R.id.playPauseVideoImageView);
        // getCreatedFromResId tells which drawable resource the button shows, here the replay
        // icon.
        assertEquals(R.drawable.ic_player_replay, shadowOf(playPause.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.player_controller).getVisibility());
        assertTrue(hits().toString(), hits().stream().anyMatch(h -> "Played".equals(h.get("&ea"))));
    }

    @Test
    public void unknownMediaErrorRefetchesTheDetailsAndReloadsTheVideo() throws Exception {
        open("x8");
        waitFor("player fed", () -> fedWith("/media/x8/720.mp4"));
        MediaPlayer failed = players.get(players.size() - 1);
        // Raises an unknown error with extra code 0 on the player that was fed.
        shadowOf(failed).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // A reload means a new player fed with the same URL, not the failed one reused.
        waitFor("reloaded", () -> players.get(players.size() - 1) != failed && fedWith("/media/x8/720.mp4"));
        // Two details requests: the one sent when the screen opened and the refetch after the
        // error.
        assertEquals(2, requests().stream().filter(r -> r.startsWith("GET /video/x8?")).count());
    }

    @Test
    public void fullScreenButtonTurnsToLandscapeWithRoomForTheShrinkIconAndBack() throws Exception {
        VideoActivity_ screen = open("x8");
        ImageView button = screen.findViewById(R.id.fullScreenImageView);
        // The first tap only requests landscape; turn below applies the matching configuration.
        button.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        turn("+land");
        assertEquals(View.GONE, screen.findViewById(R.id.pager_layout).getVisibility());
        assertEquals(R.drawable.ic_player_shrink_screen, shadowOf(button.getDrawable()).getCreatedFromResId());
        // landscape pads the button's right by the navigation bar; the icon still needs its width
        assertTrue(button.getPaddingRight() > 0);
        assertTrue(roomForIcon(button));

        // a second tap releases the landscape lock
        button.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, screen.getRequestedOrientation());
        turn("+port");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pager_layout).getVisibility());
        assertEquals(R.drawable.ic_player_full_screen, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(roomForIcon(button));
    }

    /** Turns the device, as the host does for a screen that handles its own orientation changes. */
    private void turn(String qualifiers) {
        // Applies the qualifiers on top of the current ones, then hands the change to the newest
        // screen.
        RuntimeEnvironment.setQualifiers(qualifiers);
        screens.get(screens.size() - 1).configurationChange();
        // 20 ms lets a frame run, so the screen's layout reflects the new orientation before
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    private static boolean roomForIcon(ImageView button) {
        // Content width is the view width minus both paddings; it must be at least the drawable's
        // intrinsic width.
        return button.getWidth() - button.getPaddingLeft() - button.getPaddingRight()
                >= button.getDrawable().getIntrinsicWidth();
    }

    private VideoActivity_ open(String id) throws Exception {
        return start(VideoActivity_.intent(RuntimeEnvironment.getApplication()).video(video(id)).get());
    }

    /**
     * Starts the Video screen the way a device orders it: the window's first layout, which builds
     * the action bar's menu, comes before the answer to the request sent in onResume. (setup() lets
     * the stand-in server's fast answer in before the first layout, which no network does.)
     */
    private VideoActivity_ start(Intent intent) {
        // Robolectric builds VideoActivity_ whatever component the intent names, so a mismatch
        // would go unnoticed without this check.
        assertEquals(VideoActivity_.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoActivity_> screen = Robolectric.buildActivity(VideoActivity_.class, intent)
                .create().start().postCreate(null).visible().resume();
        screens.add(screen);
        // After the first layout, idling lets the request sent in onResume get its answer.
        idle();
        return screen.get();
    }

    /** The video as the server lists it. */
    private static Video video(String id) throws Exception {
        // Reads the listing straight from the server; a video not among the first 100 listed ends
        // in the AssertionError below.
        try (Reader in = new InputStreamReader(new URL(server.getBaseUrl() + "/videos?limit=100").openStream(),
                StandardCharsets.UTF_8)) {
            // Walks the root object's "list" array and converts the element whose "id" matches
            // with Gson, so the screen gets the fields exactly as listed.
            for (JsonElement video : new Gson().fromJson(in, JsonObject.class).getAsJsonArray("list")) {
                if (id.equals(video.getAsJsonObject().get("id").getAsString())) {
                    return new Gson().fromJson(video, Video.class);
                }
            }
        }
        throw new AssertionError("no video " + id);
    }

    private boolean fedWith(String path) {
        // Only the newest player counts: it must exist and its data source must equal the server's
        // base URL plus path.
        return !players.isEmpty() && DataSource.toDataSource(server.getBaseUrl() + path)
                .equals(shadowOf(players.get(players.size() - 1)).getDataSource());
    }

    /** The titles of the rows laid out, after a frame has laid out the list's changes. */
    private static List<String> rowTitles(RecyclerView list) {
        // Advancing 20 ms lets a frame lay out pending adapter changes before the children are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_video_title);
            // Children without a video title view are skipped, so only video rows are returned.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    private static String text(VideoActivity_ screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
