/*
 * Checks what the video and game screens report and show. The video screen's hits carry the
 * video's title, game and id for both its Details and Similar tabs. Its network-error toast shows
 * only while the screen is resumed. The game screen's action bar title carries a bold typeface
 * span. Hits come from the base class, with the newest last.
 */
package com.dailymotion.games;

import android.graphics.Typeface;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.ViewGroup;

import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.activity.GameActivity_;
import com.dailymotion.games.ui.activity.VideoActivity_;
import com.dailymotion.games.ui.typeface.SupportedTypefaces;
import com.dailymotion.games.ui.typeface.TypefaceSpan;
import com.dailymotion.sdk.util.TypefaceProvider;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

public class ReportingTest extends AppTestBase {

    private Map<String, String> lastHit() {
        // The newest hit is the last; this throws if nothing has been reported yet.
        return hits().get(hits().size() - 1);
    }

    /** A recorded video the server no longer knows: its details and related videos answer 404. */
    @Test
    public void videoScreenReportsItsVideoAndShowsFailuresOnlyWhileResumed() {
        Video video = new Video();
        video.setId("x99");
        video.setTitle("Gone");
        video.setGameTitle("Kart Rally");
        // "vod" marks the video as recorded rather than live.
        video.setMode("vod");
        VideoActivity_ screen = launch(VideoActivity_.class, VideoActivity_.intent(RuntimeEnvironment.getApplication()).video(video).get());

        // The launch alone reports the Details screen, with the custom dimensions 2, 4 and 7
        // holding the title, the game and the id.
        assertEquals("Video - Details", lastHit().get("&cd"));
        assertEquals("Video", lastHit().get("&cd1"));
        assertEquals("Gone", lastHit().get("&cd2"));
        assertEquals("Kart Rally", lastHit().get("&cd4"));
        assertEquals("x99", lastHit().get("&cd7"));
        assertEquals("Video", lastHit().get("&cd8"));
        ((ViewGroup) ((ViewGroup) screen.findViewById(R.id.tabs)).getChildAt(0)).getChildAt(1).performClick();
        // Clicking the strip's second tab reports "Video - Similar", still tied to x99.
        assertEquals("Video - Similar", lastHit().get("&cd"));
        assertEquals("x99", lastHit().get("&cd7"));

        // The 404 answers reach the user as the common network-error toast while the screen is
        // resumed.
        waitFor("the network error toast", () -> screen.getString(R.string.common_network_error).equals(ShadowToast.getTextOfLatestToast()));

        // Back on the screen, which asks again, and gone before the answers come
        ActivityController<VideoActivity_> controller = controllerOf(screen).pause().stop();
        // The toast and the log are reset so the checks below see only what the second round
        // produces.
        ShadowToast.reset();
        ShadowLog.clear();
        // Pausing straight after resume leaves the screen not resumed by the time the answers
        // arrive.
        controller.restart().start().resume().pause();
        // The failures are still logged as NetworkErrorEvent, so a zero toast count below means
        // they were dropped because the screen was paused, not because no answer came.
        waitFor("the failures", () -> ShadowLog.getLogs().stream().anyMatch(item -> item.msg.startsWith("NetworkErrorEvent")));
        assertEquals(0, ShadowToast.shownToastCount());
        controller.stop().destroy();
    }

    @Test
    public void titleIsDrawnInBold() {
        Game game = new Game();
        game.setId("g3");
        game.setTitle("Kart Rally");
        GameActivity_ screen = launch(GameActivity_.class, GameActivity_.intent(RuntimeEnvironment.getApplication()).game(game).get());

        Spanned title = (Spanned) screen.getSupportActionBar().getTitle();
        assertEquals("Kart Rally", title.toString());
        TextPaint paint = new TextPaint();
        // Applying the title's first TypefaceSpan to a bare TextPaint shows which typeface it
        // sets.
        title.getSpans(0, title.length(), TypefaceSpan.class)[0].updateDrawState(paint);
        Typeface bold = TypefaceProvider.obtainTypeface(SupportedTypefaces.OPEN_SANS_BOLD.ordinal());
        // Checking for null first keeps two missing typefaces from passing the equality check.
        assertNotNull(bold);
        assertEquals(bold, paint.getTypeface());
    }
}
