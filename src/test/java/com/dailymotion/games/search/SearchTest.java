/*
 * Checks search from the action bar: a query opens SearchActivity_ with a live list and a
 * recorded-video list, a new query replaces both, and the suggestions provider completes typed
 * text. Robolectric's SearchManager provides no searchable info, so ManifestSearchables builds it
 * from the manifest meta-data, letting the toolbar's SearchView submit queries. submit types a
 * query into that SearchView, list finds a result fragment by type, and assertTitles waits for a
 * list's rows and compares their sorted titles. Server requests and reported hits come from the
 * base class.
 */
package com.dailymotion.games.search;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.MenuItem;
import android.widget.TextView;

import com.dailymotion.games.AppTestBase;
import com.dailymotion.games.R;
import com.dailymotion.games.ui.activity.HomeActivity_;
import com.dailymotion.games.ui.activity.SearchActivity_;
import com.dailymotion.games.ui.activity.SplashScreenActivity_;
import com.dailymotion.games.ui.fragment.LiveVideoListFragment;
import com.dailymotion.games.ui.fragment.NoLiveVideoListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The SearchManager shadow applies to every test in this class.
 */
@Config(shadows = SearchTest.ManifestSearchables.class)
public class SearchTest extends AppTestBase {

    /**
     * Kept in alphabetical order because titles() sorts what the list shows.
     */
    private static final List<String> STAR_ARENA_LIVE = Arrays.asList("Star Arena coaching session",
            "Star Arena ranked grind to Diamond", "Star Arena tournament qualifiers");
    /**
     * Read when the test instance is built, giving the Application of the current test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void searchFromHomeListsMatchingLiveStreamsAndLocalizedVideos() {
        // commit() writes synchronously, so the splash screen and search already see fr_FR.
        appPreferences().edit()
                .putString(context.getString(R.string.localization_preference_key), "fr_FR").commit();
        SplashScreenActivity_ splash = launch(SplashScreenActivity_.class, new Intent());
        HomeActivity_ home = follow(splash, HomeActivity_.class);

        submit(home, "star arena");
        SearchActivity_ search = follow(home, SearchActivity_.class);

        // The title is "Search: " followed by the query as typed.
        assertEquals("Search: star arena", search.getSupportActionBar().getTitle().toString());
        assertTitles(STAR_ARENA_LIVE, list(search, LiveVideoListFragment.class));
        // x12 matches too but is in English: the chosen localization leaves it out
        assertTitles(Collections.singletonList("Star Arena : meilleures actions de la semaine"),
                list(search, NoLiveVideoListFragment.class));
        // The query and the localization go in the same request, with the space left as typed in
        // the recorded request line.
        assertTrue(requests().toString(), requests().toString().contains("search=star arena&localization=fr_FR"));
        // One search event, whose label is the query.
        assertEquals(Collections.singletonList("star arena"), searchesReported());

        // The Videos header switches to its page, reported as a screen of its own
        search.findViewById(R.id.tab_2).performClick();
        idle();
        assertTrue(search.findViewById(R.id.tab_2).isSelected());
        // The newest hit names the Videos page's screen, from the report_screen_name_search_videos
        // string.
        assertEquals(context.getString(R.string.report_screen_name_search_videos), hits().get(hits().size() - 1).get("&cd"));
    }

    @Test
    public void newSearchOnTheOpenScreenReplacesBothLists() {
        // Launched directly with ACTION_SEARCH and the query extra, the form a searchable activity
        // receives.
        Intent intent = SearchActivity_.intent(context).get()
                .setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "star arena");
        SearchActivity_ search = launch(SearchActivity_.class, intent);
        assertTitles(STAR_ARENA_LIVE, list(search, LiveVideoListFragment.class));

        submit(search, "block builders");
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchActivity_.class.getName(), next.getComponent().getClassName());
        // The search intent is delivered to the open instance through newIntent, between pause and
        // resume, so the same screen must swap its lists.
        controllerOf(search).pause().newIntent(next).resume();

        assertEquals("Search: block builders", search.getSupportActionBar().getTitle().toString());
        // The Block Builders game's streams on air, whatever their titles; no localization chosen: all videos
        assertTitles(Arrays.asList("Block Builders speed build challenge", "Château géant : la suite",
                "Château géant en survie"), list(search, LiveVideoListFragment.class));
        assertTitles(Arrays.asList("Block Builders : la ville en 24 heures", "Block Builders beginner guide"),
                list(search, NoLiveVideoListFragment.class));
        // Both searches are reported, in the order they were made.
        assertEquals(Arrays.asList("star arena", "block builders"), searchesReported());
    }

    @Test
    public void providerSuggestsCompletionsOfTheTypedTextAndNothingForNoText() {
        // The uri and selection SearchView asks with, from the searchable config
        Uri uri = Uri.parse("content://com.dailymotion.games.search/search_suggest_query?limit=50");
        List<String> texts = new ArrayList<>();
        // The selection " ?" takes the typed text as its one argument.
        try (Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{"kart"}, null)) {
            while (cursor.moveToNext()) {
                String text = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1));
                // The query column equals the shown text, so choosing a suggestion searches for
                // exactly that text.
                assertEquals(text, cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
                texts.add(text);
            }
        }
        // Compared unsorted: this is the provider's own order, with the game title first.
        assertEquals(Arrays.asList("Kart Rally", "Kart Rally world record attempts", "Kart Rally night league",
                "Kart Rally shortcut guide", "Kart Rally community cup", "Kart Rally time trials"), texts);

        try (Cursor cursor = context.getContentResolver().query(uri, null, " ?", new String[]{""}, null)) {
            // Empty text gives an empty cursor.
            assertEquals(0, cursor.getCount());
        }
        // One completion request, for the typed text only
        List<String> asked = new ArrayList<>();
        for (String request : requests()) {
            if (request.startsWith("GET /json/complete/")) {
                asked.add(request);
            }
        }
        // Only one completion request went out, which shows the empty text asked the server
        // nothing.
        assertEquals(1, asked.size());
        // The path ends with the typed text after one lowercase segment.
        assertTrue(asked.get(0), asked.get(0).matches("GET /json/complete/[a-z]+/kart"));
    }

    /** Opens the action bar's search item, types the query and submits it. */
    private static void submit(Activity screen, String query) {
        Toolbar actionBar = screen.findViewById(R.id.action_bar);
        MenuItem item = actionBar.getMenu().findItem(R.id.menu_search);
        // The item is expanded first so its SearchView is ready; setQuery with true submits the
        // query at once.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, true);
        // Idling lets the submitted search start its activity.
        idle();
    }

    private static Fragment list(SearchActivity_ search, Class<? extends Fragment> type) {
        for (Fragment fragment : search.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        // Fails the test when no fragment of the type is attached.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Waits for the list to show the first expected title, then compares all it shows. */
    private static void assertTitles(final List<String> expected, Fragment list) {
        final RecyclerView view = list.getView().findViewById(R.id.item_list);
        // Only the first expected title is waited for; once it shows, the full sorted list is
        // compared.
        waitFor(expected.get(0), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return titles(view).contains(expected.get(0));
            }
        });
        assertEquals(expected, titles(view));
    }

    private static List<String> titles(RecyclerView view) {
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so rows not laid out are not counted.
        for (int i = 0; i < view.getChildCount(); i++) {
            TextView title = view.getChildAt(i).findViewById(R.id.item_video_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        // Sorting makes the comparison ignore the list's order; the expected lists are written
        // already sorted.
        Collections.sort(titles);
        return titles;
    }

    /** The labels of the search events reported in this test. */
    private List<String> searchesReported() {
        List<String> queries = new ArrayList<>();
        for (Map<String, String> hit : hits()) {
            // A hit counts as a search when both its category and its action equal the search
            // strings; its label is the query.
            if (context.getString(R.string.report_section_search).equals(hit.get("&ec"))
                    && context.getString(R.string.report_action_search).equals(hit.get("&ea"))) {
                queries.add(hit.get("&el"));
            }
        }
        return queries;
    }

    /**
     * The platform's search service, which Robolectric's SearchManager leaves out: a screen's
     * searchable is its own android.app.searchable, else the one its default_searchable (or the
     * application's) names.
     */
    @Implements(SearchManager.class)
    public static class ManifestSearchables {

        private static final String SEARCHABLE = "android.app.searchable";
        private static final String DEFAULT = "android.app.default_searchable";

        @Implementation
        protected SearchableInfo getSearchableInfo(ComponentName screen) throws Exception {
            Context context = RuntimeEnvironment.getApplication();
            PackageManager pm = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in.
            ActivityInfo info = pm.getActivityInfo(screen, PackageManager.GET_META_DATA);
            // Without its own searchable, the screen uses default_searchable from its own
            // meta-data if present, else from the application's.
            if (info.metaData == null || !info.metaData.containsKey(SEARCHABLE)) {
                Bundle meta = info.metaData != null && info.metaData.containsKey(DEFAULT) ? info.metaData
                        : pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                // meta is null when the chosen level declares no meta-data at all.
                String name = meta == null ? null : meta.getString(DEFAULT);
                if (name == null) {
                    // With no searchable anywhere, null is returned for a screen that cannot
                    // search.
                    return null;
                }
                // A name starting with "." is relative to the package: "com.dailymotion.games"
                // plus ".SearchActivity_".
                name = name.startsWith(".") ? screen.getPackageName() + name : name;
                info = pm.getActivityInfo(new ComponentName(screen.getPackageName(), name), PackageManager.GET_META_DATA);
            }
            // loadXmlMetaData returns null when the key is missing or names no XML resource.
            XmlResourceParser xml = info.loadXmlMetaData(pm, SEARCHABLE);
            if (xml == null) {
                return null;
            }
            // Skips to the root element's start tag so the attribute set reads the searchable
            // element's attributes.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // SearchableInfo's constructor is hidden, so it is called by reflection; the component
            // is the activity that declares the searchable.
            return ReflectionHelpers.callConstructor(SearchableInfo.class, from(Context.class, context),
                    from(AttributeSet.class, Xml.asAttributeSet(xml)),
                    from(ComponentName.class, new ComponentName(info.packageName, info.name)));
        }
    }
}
