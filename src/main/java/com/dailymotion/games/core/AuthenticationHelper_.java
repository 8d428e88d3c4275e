/*
 * Lazily created process-wide AuthenticationHelper, whose ApiHelper comes from that class's own
 * singleton. The first getInstance_ call builds and initializes it; later calls return the cached
 * instance and ignore their context.
 */
package com.dailymotion.games.core;

import android.content.Context;

import com.dailymotion.games.core.api.ApiHelper_;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AuthenticationHelper_
    extends AuthenticationHelper
{
    //region Fields

    private Context context_;
    private static AuthenticationHelper_ instance_;

    //endregion

    //region Constructor

    private AuthenticationHelper_(Context context) {
        context_ = context;
    }

    //endregion

    //region Methods

    public static AuthenticationHelper_ getInstance_(Context context) {
        if (instance_ == null) {
            // The current view-change notifier is set to null while the instance is built and put
            // back afterwards.
            OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(null);
            // Keeps the application context rather than the caller's, since the instance outlives
            // any single caller.
            instance_ = new AuthenticationHelper_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier_);
        }
        return instance_;
    }

    private void init_() {
        apiHelper = ApiHelper_.getInstance_(context_);
    }

    //endregion
}
