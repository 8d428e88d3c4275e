/*
 * Checks Home's Live and Games tabs, its menu and the screens it reports, and offers the static
 * helpers the other screen tests reuse. openHome passes through the splash screen to Home. tapTab,
 * row and texts click or scroll and then idle the main looper so the views reflect the action.
 * waitForCount polls through the base class's waitFor until the adapter holds an exact count whose
 * last position is a real item, which rules out a trailing loader row. The live test also reads
 * the base class's request log to see which pages were asked for.
 */
package com.dailymotion.games;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.core.api.model.Video;
import com.dailymotion.games.ui.activity.HelpActivity_;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SettingsActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.activity.VideoActivity_;
import com.dailymotion.games.ui.adapter.ListAdapterWrapperWithLoader;
import com.dailymotion.games.ui.fragment.GameListFragment;
import com.dailymotion.games.ui.fragment.LiveVideoListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    @Test
    public void liveTabListsStreamsByAudiencePageByPageAndATapOpensTheVideo() {
        HomeActivity_ home = openHome(this);
        RecyclerView live = list(home, LiveVideoListFragment.class);
        // Ten rows with a real item last is the full first page, with no loader row yet.
        waitForCount(live, 10);
        assertEquals(Arrays.asList("Star Arena ranked grind to Diamond", "Star Arena tournament qualifiers",
                "Château géant en survie", "Kart Rally world record attempts", "Dungeon Legends Koop-Abend",
                "Block Builders speed build challenge", "Kart Rally community cup", "Dungeon Legends Solo-Run",
                "Star Arena coaching session"), texts(live, 0, 9, R.id.item_video_title));
        // The audience is shown with a grouping separator: 4210 viewers read as "4,210".
        assertEquals("4,210", ((TextView) row(live, 0).findViewById(R.id.liveAudience)).getText().toString());

        // Reaching the end asks for page 2 and ends the list with the loader row until it comes.
        live.scrollToPosition(9);
        // Runs one main-looper task at a time until the count leaves 10, that is, until the loader
        // row is appended; the 1000-step cap stops a hang from looping forever.
        for (int steps = 0; live.getAdapter().getItemCount() == 10 && steps < 1000; steps++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // With 11 entries, position 10 is the loader, so isItemType(10) is false.
        assertFalse(((ListAdapterWrapperWithLoader) live.getAdapter()).isItemType(10));
        waitForCount(live, 12);
        assertEquals(Arrays.asList("Château géant : la suite", "Kart Rally time trials", "Dungeon Legends chill run"),
                texts(live, 9, 12, R.id.item_video_title));
        // The last page said no more: at the end, no loader and nothing else asked for.
        assertEquals(12, live.getAdapter().getItemCount());
        List<String> pages = new ArrayList<>();
        for (String request : requests()) {
            // Keeps only the live list's requests; cutting from the last "page=" turns
            // "...&page=2" into "page=2", which holds only while page is the last parameter.
            if (request.contains("flags=live_onair")) {
                pages.add(request.substring(request.lastIndexOf("page=")));
            }
        }
        assertEquals(Arrays.asList("page=1", "page=2"), pages);

        row(live, 0).performClick();
        // Robolectric records the started intent instead of starting the activity, so the video
        // screen is checked through its intent.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity_.class.getName(), next.getComponent().getClassName());
        // The top row is the stream with the largest audience, id x1.
        assertEquals("x1", next.<Video>getParcelableExtra("video").getId());
    }

    @Test
    public void gamesTabListsGamesAndEachTabReportsItsScreen() {
        HomeActivity_ home = openHome(this);
        // Tab 1 is Games; tapTab returns the tab's TextView so its label can be checked.
        assertEquals("Games", tapTab(home, 1).getText().toString());
        RecyclerView games = list(home, GameListFragment.class);
        waitForCount(games, 4);
        assertEquals(Arrays.asList("Block Builders", "Star Arena", "Kart Rally", "Dungeon Legends"),
                texts(games, 0, 4, R.id.item_game_title));
        // Returning to tab 0 makes Live report again, so the last two hits are Games and then
        // Live.
        tapTab(home, 0);
        List<String> screens = new ArrayList<>();
        for (Map<String, String> hit : hits()) {
            // Joins each hit's "&cd1" and "&cd", for example "Home: Home - Games".
            screens.add(hit.get("&cd1") + ": " + hit.get("&cd"));
        }
        assertEquals(Arrays.asList("Home: Home - Games", "Home: Home - Live"), screens.subList(screens.size() - 2, screens.size()));
    }

    @Test
    public void menuShowsSearchAndOpensSettingsAndHelp() {
        HomeActivity_ home = openHome(this);
        // Only the search item's presence is checked here; opening it is covered by SearchTest.
        assertNotNull(shadowOf(home).getOptionsMenu().findItem(R.id.menu_search));
        // getNextStartedActivity consumes the recorded intent, so the Help check below sees only
        // Help's.
        shadowOf(home).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        shadowOf(home).clickMenuItem(R.id.menu_help);
        assertEquals(HelpActivity_.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    public static HomeActivity_ openHome(AppTestBase test) {
        // follow is given the splash screen and returns the HomeActivity_ it goes on to start.
        return test.follow(test.launch(SplashScreenActivity_.class, new Intent()), HomeActivity_.class);
    }

    public static TextView tapTab(HomeActivity_ home, int position) {
        ViewGroup strip = home.findViewById(R.id.home_tabs);
        // The strip's first child holds the tab views, so position indexes the tabs in order.
        TextView tab = (TextView) ((ViewGroup) strip.getChildAt(0)).getChildAt(position);
        tab.performClick();
        // Without idling, the page change and the fragment work it triggers would not have run
        // yet.
        idle();
        return tab;
    }

    public static RecyclerView list(HomeActivity_ home, Class<?> type) {
        // The fragment's root view is itself the RecyclerView; with no fragment of the type
        // attached, the loop ends and an AssertionError is thrown.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (RecyclerView) fragment.getView();
            }
        }
        throw new AssertionError("no " + type);
    }

    public static void waitForCount(final RecyclerView list, final int count) {
        final ListAdapterWrapperWithLoader adapter = (ListAdapterWrapperWithLoader) list.getAdapter();
        waitFor(count + " rows", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Requiring an item at count - 1 means a list still ending in its loader row does
                // not pass.
                return adapter.getItemCount() == count && adapter.isItemType(count - 1);
            }
        });
    }

    /** The row at the position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        // findViewByPosition only finds laid-out views, so the row is scrolled to and the looper
        // idled first; it returns null if the row is still not laid out.
        list.scrollToPosition(position);
        idle();
        return list.getLayoutManager().findViewByPosition(position);
    }

    public static List<String> texts(RecyclerView list, int from, int to, int textId) {
        List<String> texts = new ArrayList<>();
        // from is inclusive and to is exclusive: texts(list, 0, 4, id) reads rows 0 to 3.
        for (int i = from; i < to; i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }
}
