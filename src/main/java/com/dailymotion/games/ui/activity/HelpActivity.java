/*
 * Web view screen that loads the help address from resources, titles itself from a string resource
 * and reports itself under the help name and type.
 */
package com.dailymotion.games.ui.activity;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_help)
public class HelpActivity extends WebViewActivity {

    @AfterViews
    void updateTitle() {
        // This runs after the base clears the title, so the help title stays.
        setTitle(R.string.help_title_help);
    }

    @Override
    String getBaseUrl() {
        return getString(R.string.help_url);
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_help);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_help);
    }
}
