/*
 * Abstract base for the app's screens. Once views are bound it fixes the orientation, resets the
 * action bar and reports the screen to the reporting manager, using the name and type each
 * subclass supplies. While resumed, the activity is registered on the application bus, so
 * subscriber methods such as the network-error toast run only between onResume and onPause.
 * setTitle is overridden: a non-empty title other than the home string is drawn in a bold typeface
 * with a dot logo, and anything else gives the home logo. Back presses and new intents are
 * reported as well.
 */
package com.dailymotion.games.ui.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.annotation.CallSuper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.Toast;

import com.dailymotion.games.ApplicationBus;
import com.dailymotion.games.R;
import com.dailymotion.games.core.ReportingField;
import com.dailymotion.games.core.ReportingManager;
import com.dailymotion.games.events.NetworkErrorEvent;
import com.dailymotion.games.ui.typeface.SupportedTypefaces;
import com.dailymotion.games.ui.typeface.TypefaceSpan;
import com.dailymotion.games.ui.utils.NavUtils;
import com.dailymotion.sdk.util.TypefaceProvider;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

import java.util.Collections;
import java.util.Map;

import timber.log.Timber;

@EActivity
abstract class BaseActivity extends AppCompatActivity {

    @Bean
    protected ApplicationBus bus;

    @Bean
    protected ReportingManager reportingManager;

    /**
     * Runs for every newly created screen once its views are bound, before the subclass's own
     * AfterViews methods.
     */
    @AfterViews
    void setUpNewScreen() {
        // setUpActionBar ends with setTitle(null), so a subclass that sets its title in its own
        // AfterViews method overrides that reset.
        setUpOrientation();
        setUpActionBar();
        reportNewScreen();
    }

    @CallSuper
    void setUpOrientation() {
        // Tablets may rotate freely; phones are locked to portrait.
        if (NavUtils.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @CallSuper
    protected void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        // A null title takes the home-logo branch of setTitle, so every screen starts with the
        // home look until it sets a title.
        setTitle(null);
    }

    protected void reportNewScreen() {
        reportingManager.onNewScreen(getReportScreenName(), getReportFields());
    }

    /**
     * By default the only field is the screen type. The singleton map is immutable, so an override
     * that adds fields has to build a new map.
     */
    protected Map<ReportingField, String> getReportFields() {
        return Collections.singletonMap(ReportingField.SCREEN_TYPE, getReportScreenType());
    }

    @CallSuper
    @Override
    protected void onResume() {
        super.onResume();
        // Bus events reach this activity only while it is in the foreground; onPause undoes the
        // registration.
        bus.register(this);
    }

    @CallSuper
    @Override
    protected void onPause() {
        super.onPause();
        bus.unregister(this);
    }

    @CallSuper
    @Override
    public void onBackPressed() {
        // The back press is reported before delegating to super, which may finish the activity.
        reportingManager.onBackPressed();
        super.onBackPressed();
    }

    @CallSuper
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An existing activity that receives a new intent counts as a new screen view for
        // reporting.
        reportNewScreen();
    }

    @CallSuper
    @Override
    public void setTitle(CharSequence title) {
        Timber.d("setTitle title=%s", title);
        super.setTitle(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // TextUtils.isEmpty covers both null and empty. A title equal to the home string is
            // treated like no title.
            if (!TextUtils.isEmpty(title) && !title.equals(getString(R.string.navigation_home))) {
                actionBar.setLogo(R.drawable.nav_dot);
                actionBar.setDisplayUseLogoEnabled(false);
                SpannableString spannableTitle = new SpannableString(title);
                TypefaceSpan span = new TypefaceSpan(TypefaceProvider.obtainTypeface(SupportedTypefaces.OPEN_SANS_BOLD.ordinal()));
                // The span covers the whole title, from 0 to its length, so every character uses
                // the bold typeface.
                spannableTitle.setSpan(span, 0, spannableTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(spannableTitle);
            } else {
                actionBar.setLogo(R.drawable.ic_home);
                actionBar.setTitle(null);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    //
    // Menu
    //
    @OptionsItem(android.R.id.home)
    protected void homeSelected() {
        // Up behaves exactly like back, so it is reported the same way and returns to the previous
        // screen.
        onBackPressed();
    }

    @Subscribe
    public void onNetworkError(NetworkErrorEvent networkErrorEvent) {
        Toast.makeText(this, getString(R.string.common_network_error), Toast.LENGTH_SHORT).show();
    }

    protected abstract String getReportScreenName();

    protected abstract String getReportScreenType();
}
