/*
 * Landing screen with two swipeable pages, live videos at index 0 and games at index 1, drawn by a
 * tab strip bound to the pager. The action bar's up and home buttons are switched off and the up
 * handler is emptied, so up does nothing here. Each page change re-reports the screen, and the
 * reported name follows the pager's current index.
 */
package com.dailymotion.games.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.app.ActionBar;

import com.dailymotion.games.R;
import com.dailymotion.games.ui.fragment.GameListFragment_;
import com.dailymotion.games.ui.fragment.ItemListFragment;
import com.dailymotion.games.ui.fragment.LiveVideoListFragment_;
import com.dailymotion.games.ui.view.PagerSlidingTabStrip;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends BaseWithGlobalMenuActivity {

    //
    // From Annotations
    //
    @ViewById(R.id.home_pager)
    ViewPager mViewPager;

    @ViewById(R.id.home_tabs)
    PagerSlidingTabStrip mTabs;

    //
    // Pager
    //
    private final PagerAdapter pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

        @Override
        public Fragment getItem(int position) {
            // Positions other than 0 and 1 return null; getCount keeps the pager inside that
            // range.
            ItemListFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = LiveVideoListFragment_.builder().build();
                    break;
                case 1:
                    fragment = GameListFragment_.builder().build();
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.home_tab_live);
                    break;
                case 1:
                    title = getString(R.string.home_tab_games);
                    break;
            }
            return title;
        }

        @Override
        public int getCount() {
            // This count must match the cases in getItem and getPageTitle and the index used in
            // getReportScreenName.
            return 2;
        }
    };

    //
    // From Annotations
    //
    @AfterViews
    void setupViews() {
        ActionBar actionBar = getSupportActionBar();
        // The theme must supply an action bar; unlike the base, there is no null check here.
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);
        setupViewPager();
    }

    @Override
    protected String getReportScreenName() {
        String screenName;
        // Any index other than 1, including the initial 0, reports the live page name.
        switch (mViewPager.getCurrentItem()) {
            case 1:
                screenName = getString(R.string.report_screen_name_home_games);
                break;
            default:
                screenName = getString(R.string.report_screen_name_home_live);
                break;
        }
        return screenName;
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_home);
    }

    private void setupViewPager() {
        mViewPager.setAdapter(pagerAdapter);
        mTabs.setViewPager(mViewPager);
        // Each selected page is reported as a new screen, and getReportScreenName reads the
        // pager's new current item.
        mTabs.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                reportNewScreen();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Overrides the base so that up does nothing instead of acting as back.
     */
    @Override
    @OptionsItem(android.R.id.home)
    protected void homeSelected() {
    }
}
