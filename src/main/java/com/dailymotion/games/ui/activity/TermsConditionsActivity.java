/*
 * Web view screen for the terms page: it loads that address from resources, sets its title and
 * reports itself under the terms name and type.
 */
package com.dailymotion.games.ui.activity;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_terms_conditions)
public class TermsConditionsActivity extends WebViewActivity {

    @AfterViews
    void updateTitle() {
        // The title reuses the login screen's terms link string.
        setTitle(R.string.login_terms_link);
    }

    @Override
    String getBaseUrl() {
        return getString(R.string.terms_conditions_url);
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_terms);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_terms);
    }
}
