/*
 * Builds AuthenticationHttpClient instances tied to the shared AuthenticationHelper. getInstance_
 * returns a new client on every call, but all of them share that one helper and so one cached
 * token.
 */
package com.dailymotion.games.core;

import android.content.Context;

public final class AuthenticationHttpClient_
    extends AuthenticationHttpClient
{
    //region Fields

    private Context context_;

    //endregion

    //region Constructor

    private AuthenticationHttpClient_(Context context) {
        context_ = context;
        init_();
    }

    //endregion

    //region Methods

    public static AuthenticationHttpClient_ getInstance_(Context context) {
        return new AuthenticationHttpClient_(context);
    }

    private void init_() {
        // The helper is a singleton, so every client built here reads the same token cache.
        mAuthenticationHelper = AuthenticationHelper_.getInstance_(context_);
    }

    //endregion
}
