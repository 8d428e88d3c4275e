/*
 * Search results screen. The query comes from an ACTION_SEARCH intent, either at creation or as a
 * new intent to the running activity. It is stored as the filter, shown in the title and reported
 * as a search event. A two-page pager holds live and non-live video list fragments built with the
 * filter, and two text views serve as its tabs, restyled on every page change. A bus producer
 * publishes the current filter, so a subscriber receives it as soon as it registers.
 */
package com.dailymotion.games.ui.activity;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.CallSuper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dailymotion.games.R;
import com.dailymotion.games.ui.events.FilterEvent;
import com.dailymotion.games.ui.fragment.LiveVideoListFragment_;
import com.dailymotion.games.ui.fragment.NoLiveVideoListFragment_;
import com.dailymotion.games.ui.fragment.VideoListFragment;
import com.dailymotion.games.ui.typeface.SupportedTypefaces;
import com.dailymotion.sdk.util.TypefaceProvider;
import com.squareup.otto.Produce;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EActivity(R.layout.activity_search)
public class SearchActivity extends BaseWithGlobalMenuActivity {

    //
    // From Annotations
    //
    @ViewById(R.id.search_pager)
    protected ViewPager mViewPager;
    @ViewById(R.id.tab_1)
    protected TextView mTab1;
    @ViewById(R.id.tab_2)
    protected TextView mTab2;

    /**
     * Tab views indexed by pager position. setupViewPager fills the array, and selectPage needs it
     * to be filled.
     */
    private TextView[] mTabs = null;

    //
    // Pager
    //
    private final CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            VideoListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = LiveVideoListFragment_.builder()
                            .filter(filter)
                            .build();
                    break;
                case 1:
                    fragment = NoLiveVideoListFragment_.builder()
                            .filter(filter)
                            .build();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.search_tab_live);
                    break;
                case 1:
                    title = getString(R.string.search_tab_videos);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Maps a pager position to the tab view bound from the layout; positions outside 0 and 1
        // give null.
        @Override
        TextView getAssociatedTab(int position) {
            TextView tab = null;
            switch (position) {
                case 0:
                    tab = mTab1;
                    break;
                case 1:
                    tab = mTab2;
                    break;
            }
            return tab;
        }
    };

    private String filter;

    //
    // From Annotations
    //
    @AfterViews
    void setupViews() {
        // The filter is set before setupViewPager attaches the adapter, so the fragments it builds
        // receive the query.
        handleIntent(getIntent());
        setupViewPager();
    }

    @CallSuper
    @Override
    protected void onNewIntent(Intent intent) {
        // The base reports the screen first. The intent is then stored so later getIntent calls
        // return it, and its query replaces the filter.
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected String getReportScreenName() {
        String screenName;
        switch (mViewPager.getCurrentItem()) {
            case 1:
                screenName = getString(R.string.report_screen_name_search_videos);
                break;
            default:
                screenName = getString(R.string.report_screen_name_search_live);
                break;
        }
        return screenName;
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_search);
    }

    private void handleIntent(Intent intent) {
        // A non-search intent leaves the filter unchanged, so it is still null after a first
        // launch without a query.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The data string takes precedence over the SearchManager.QUERY extra. If both are
            // null, the filter becomes null.
            String query = intent.getDataString();
            if (query == null) {
                query = intent.getStringExtra(SearchManager.QUERY);
            }
            // Collapses the global search field; it does nothing if the menu is not created yet.
            hideSearchView();
            setFilter(query);
        }
    }

    private void setFilter(String filter) {
        Timber.d("filter set to %s", filter);
        this.filter = filter;
        setTitle(formatTitle(filter));
        // Every applied query is reported under the search section and action, with the query as
        // the value.
        reportingManager.onEvent(getString(R.string.report_section_search), getString(R.string.report_action_search), filter);
    }

    /**
     * Otto calls this producer when a FilterEvent subscriber registers and hands it the current
     * filter. The wrapped filter may be null.
     */
    @Produce
    public FilterEvent producesFilterEvent() {
        return new FilterEvent(filter);
    }

    private String formatTitle(String query) {
        return getString(R.string.home_title_search, query);
    }

    private void setupViewPager() {
        // One slot per page, so the tab array and the adapter count always agree.
        mTabs = new TextView[pagerAdapter.getCount()];
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            // A final copy lets each click listener capture its own position.
            final int position = i;
            TextView tab = pagerAdapter.getAssociatedTab(position);
            mTabs[position] = tab;
            tab.setText(pagerAdapter.getPageTitle(position));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab tap moves the pager; onPageSelected then restyles the tabs and reports
                    // the screen.
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
                reportNewScreen();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Applies the initial styling to page 0, the page the pager shows first.
        selectPage(0);
    }

    /**
     * Resets every tab to the regular typeface at the smaller size, then gives the chosen tab
     * semibold at the larger size. The position must be a valid index into mTabs.
     */
    private void selectPage(int position) {
        for (TextView tab : mTabs) {
            tab.setSelected(false);
            tab.setTypeface(TypefaceProvider.obtainTypeface(SupportedTypefaces.OPEN_SANS_REGULAR.ordinal()), Typeface.NORMAL);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_60));
        }
        mTabs[position].setSelected(true);
        mTabs[position].setTypeface(TypefaceProvider.obtainTypeface(SupportedTypefaces.OPEN_SANS_SEMIBOLD.ordinal()), Typeface.NORMAL);
        mTabs[position].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_70));
    }

    /**
     * A FragmentPagerAdapter that can also return each position's tab view, so setupViewPager can
     * wire the tabs in one loop.
     */
    private abstract class CustomPagerAdapter extends FragmentPagerAdapter {

        CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        abstract TextView getAssociatedTab(int position);
    }
}
