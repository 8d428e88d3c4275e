/*
 * Adds the shared options menu to screens: search, settings and help. When the menu is created,
 * the search item's action view is bound to this activity's searchable configuration and to expand
 * and collapse callbacks. Expanding saves the current title and swaps the action bar icon;
 * collapsing restores the saved title through setTitle. Starting a search intent hides the
 * keyboard and collapses the search view first, so the field is not left open.
 */
package com.dailymotion.games.ui.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.dailymotion.games.R;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenu;
import org.androidannotations.annotations.SystemService;

@OptionsMenu(R.menu.game)
@EActivity
abstract class BaseWithGlobalMenuActivity extends BaseActivity implements MenuItemCompat.OnActionExpandListener {

    @SystemService
    protected SearchManager searchManager;

    protected MenuItem mSearchItem;
    private SearchView mSearchView;
    /**
     * This is the title captured on expand and restored on collapse. It stays null until the first
     * expand, and setTitle turns null into the home look.
     */
    private CharSequence mSavedTitleBeforeSearch = null;

    // Hide the keyboard and collapse the search view when a search is started
    @CallSuper
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Only search intents are intercepted; every other start passes through unchanged.
        if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SEARCH)) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null && mSearchView != null) {
                imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
            }
            hideSearchView();
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    //
    // Search
    //
    @CallSuper
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {
            mSearchItem = item;
            // The cast requires the menu_search item's action view to be a support SearchView.
            mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
            mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            MenuItemCompat.setOnActionExpandListener(mSearchItem, this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        mSavedTitleBeforeSearch = getTitle();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setIcon(R.drawable.nav_dot);
        }
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // Restoring through the overridden setTitle rebuilds the logo and styling, not just the
        // text.
        setTitle(mSavedTitleBeforeSearch);
        return true;
    }

    //
    // Menu
    //
    @OptionsItem(R.id.menu_settings)
    protected void menuSettingsSelected() {
        SettingsActivity_.intent(this).start();
    }

    @OptionsItem(R.id.menu_help)
    protected void menuHelpSelected() {
        HelpActivity_.intent(this).start();
    }

    protected void hideSearchView() {
        // Calling this before the menu exists, or while the view is already collapsed, does
        // nothing.
        if (mSearchView != null && mSearchItem != null && MenuItemCompat.isActionViewExpanded(mSearchItem)) {
            mSearchView.setIconified(true);
            MenuItemCompat.collapseActionView(mSearchItem);
        }
    }
}
