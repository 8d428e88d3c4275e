package com.dailymotion.games.ui.activity;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splashscreen)
public class SplashScreenActivity extends BaseActivity {

    /**
     * Runs on the UI thread once the splash is up. It starts a reporting session, opens home, and
     * finishes so that back does not return here.
     */
    @AfterViews
    @UiThread
    void loadHome() {
        reportingManager.onNewSession();
        HomeActivity_.intent(this).start();
        finish();
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_splashscreen);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_splashscreen);
    }
}
