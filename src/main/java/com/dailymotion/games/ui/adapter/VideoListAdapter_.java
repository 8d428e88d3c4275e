/*
 * Subclass whose getInstance_ stores the given context and copies it into the inherited context
 * field, which row building relies on.
 */
package com.dailymotion.games.ui.adapter;

import android.content.Context;

public final class VideoListAdapter_ extends VideoListAdapter {

    private Context context_;

    private VideoListAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static VideoListAdapter_ getInstance_(Context context) {
        return new VideoListAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

}
