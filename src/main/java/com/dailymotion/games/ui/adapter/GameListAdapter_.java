/*
 * Subclass whose getInstance_ stores the given context and copies it into the inherited context
 * field before the adapter is used.
 */
package com.dailymotion.games.ui.adapter;

import android.content.Context;

public final class GameListAdapter_ extends GameListAdapter {

    private Context context_;

    private GameListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static GameListAdapter_ getInstance_(Context context) {
        return new GameListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

}
