/*
 * Sets apiHelper from the shared ApiHelper_ instance in onCreate, before the base onCreate runs.
 */
package com.dailymotion.games.core;

import com.dailymotion.games.core.api.ApiHelper_;

public final class SearchProvider_
    extends SearchProvider
{


    private void init_() {
        apiHelper = ApiHelper_.getInstance_(getContext());
    }

    @Override
    public boolean onCreate() {
        init_();
        return super.onCreate();
    }

}
