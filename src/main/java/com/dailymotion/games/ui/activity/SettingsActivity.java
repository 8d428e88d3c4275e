/*
 * Settings screen with the global menu. After its views are bound it sets its title from a string
 * resource, and it reports itself under the settings name and type.
 */
package com.dailymotion.games.ui.activity;

import com.dailymotion.games.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_settings)
public class SettingsActivity extends BaseWithGlobalMenuActivity {

    @AfterViews
    protected void setUpViews() {
        setTitle(R.string.settings_title_settings);
    }

    @Override
    protected String getReportScreenName() {
        return getString(R.string.report_screen_name_settings);
    }

    @Override
    protected String getReportScreenType() {
        return getString(R.string.report_screen_type_settings);
    }
}
