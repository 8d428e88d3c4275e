/*
 * Drives the game screen end to end: a game tapped on Home's Games tab opens GameActivity_, and
 * its video list, its last reported hit and its state after a rotation are checked. A second test
 * stores a localization preference, then launches the screen directly with a Game in its intent.
 * Both reuse HomeTest's static helpers for finding lists, reading rows and waiting on counts, and
 * the base class for launching, following started screens and reading hits.
 */
package com.dailymotion.games;

import android.support.v7.widget.RecyclerView;

import com.dailymotion.games.core.api.model.Game;
import com.dailymotion.games.ui.activity.GameActivity_;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.fragment.GameListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.dailymotion.games.HomeTest.list;
import static com.dailymotion.games.HomeTest.row;
import static com.dailymotion.games.HomeTest.texts;
import static com.dailymotion.games.HomeTest.waitForCount;
import static org.junit.Assert.assertEquals;

public class GameTest extends AppTestBase {

    @Test
    public void tappedGameOpensItsScreenWithItsLiveThenRecordedVideosAndKeepsOneListWhenTurned() {
        HomeActivity_ home = HomeTest.openHome(this);
        HomeTest.tapTab(home, 1);
        RecyclerView games = list(home, GameListFragment.class);
        // Waiting for exactly four rows with a real item last means any loader row is gone before
        // a row is tapped.
        waitForCount(games, 4);
        // Position 2 is the third game in the tab's order, which is why the screen below is Kart
        // Rally's.
        row(games, 2).performClick();
        GameActivity_ screen = follow(home, GameActivity_.class);

        assertEquals("Kart Rally", screen.getSupportActionBar().getTitle().toString());
        RecyclerView videos = screen.findViewById(R.id.item_list);
        waitForCount(videos, 4);
        // Live streams come before recorded videos, so the first two titles are the game's streams
        // on air.
        assertEquals(Arrays.asList("Kart Rally world record attempts", "Kart Rally community cup",
                "Kart Rally time trials", "Kart Rally shortcut guide"), texts(videos, 0, 4, R.id.item_video_title));
        assertEquals(Arrays.asList("Kart Rally", "Kart Rally", "Kart Rally", "Kart Rally"),
                texts(videos, 0, 4, R.id.item_video_game));
        List<Map<String, String>> hits = hits();
        // The newest hit is the one the game screen reported on opening; earlier hits come from
        // Home and its tabs.
        Map<String, String> report = hits.get(hits.size() - 1);
        assertEquals("Game - Kart Rally", report.get("&cd"));
        assertEquals("Game", report.get("&cd1"));

        // turning the device recreates the screen, which keeps its one restored list
        GameActivity_ turned = controllerOf(screen).recreate().get();
        // A second fragment here would mean the restored list was added again beside a fresh one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void chosenLocalizationKeepsOnlyRecordedVideosOfThatLocale() {
        // commit() rather than apply() writes the value synchronously, so the screen launched
        // below already reads fr_FR.
        appPreferences().edit()
                .putString(RuntimeEnvironment.getApplication().getString(R.string.localization_preference_key), "fr_FR")
                .commit();
        Game game = new Game();
        game.setId("g1");
        game.setTitle("Block Builders");
        // The Game is handed to the screen through its intent, skipping Home entirely.
        GameActivity_ screen = launch(GameActivity_.class, GameActivity_.intent(RuntimeEnvironment.getApplication()).game(game).get());

        RecyclerView videos = screen.findViewById(R.id.item_list);
        waitForCount(videos, 4);
        // Live streams of every locale, then the one French recorded video (not the English one).
        assertEquals(Arrays.asList("Château géant en survie", "Block Builders speed build challenge",
                "Château géant : la suite", "Block Builders : la ville en 24 heures"),
                texts(videos, 0, 4, R.id.item_video_title));
    }
}
