/*
 * Keeps one process-wide ApiHelper subclass instance. The first getInstance_ call builds it with
 * the application context, fills its two bean fields from their own shared instances, and only
 * then runs setupApis. Later calls return that same instance.
 */
package com.dailymotion.games.core.api;

import android.content.Context;

import com.dailymotion.games.core.AuthenticationHttpClient_;
import com.dailymotion.games.core.LocalizationManager_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ApiHelper_
    extends ApiHelper
{

    private static ApiHelper_ instance_;
    private Context context_;

    private ApiHelper_(Context context) {
        context_ = context;
    }

    public static ApiHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new ApiHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        localizationManager = LocalizationManager_.getInstance_(context_);
        // This has to come before setupApis, whose facade builds its authenticated proxy from this
        // field.
        authenticationHttpClient = AuthenticationHttpClient_.getInstance_(context_);
        setupApis();
    }

}
