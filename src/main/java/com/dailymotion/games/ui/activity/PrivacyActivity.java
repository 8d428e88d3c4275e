/*
 * Web view screen for the privacy page: it loads that address from resources, titles itself from a
 * string resource and reports itself under the privacy name and type.
 */
package com.dailymotion.games.ui.activity;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_privacy)
public class PrivacyActivity extends WebViewActivity {

    @AfterViews
    void updateTitle() {
        // This runs after the base's title reset, so this title stays.
        setTitle(R.string.home_title_privacy);
    }

    @Override
    String getBaseUrl() {
        return getString(R.string.privacy_url);
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_privacy);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_privacy);
    }
}
