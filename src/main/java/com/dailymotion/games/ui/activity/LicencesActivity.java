/*
 * Web view screen for the licences page: it loads the page address from resources, sets a title
 * from a string resource and reports itself under the licences name and type.
 */
package com.dailymotion.games.ui.activity;

import android.support.annotation.CallSuper;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_licences)
public class LicencesActivity extends WebViewActivity {

    @AfterViews
    void updateTitle() {
        setTitle(R.string.home_title_licences);
    }

    @CallSuper
    @Override
    protected void setUpWebView() {
        // The base setup runs first, so clearing the client afterwards replaces any client set
        // there.
        super.setUpWebView();
        // No client: links are handed to the system instead of the web view
        mWebView.setWebViewClient(null);
    }

    @Override
    String getBaseUrl() {
        return getString(R.string.licences_url);
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_licences);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_licences);
    }
}
