/*
 * Subclass whose getInstance_ keeps the given context in context_ and runs an empty init_, so
 * instances act as the plain wrapper.
 */
package com.dailymotion.games.ui.adapter;

import android.content.Context;

public final class ListAdapterWrapperWithLoader_ extends ListAdapterWrapperWithLoader {

    private Context context_;

    private ListAdapterWrapperWithLoader_(Context context) {
        context_ = context;
        init_();
    }

    public static ListAdapterWrapperWithLoader_ getInstance_(Context context) {
        return new ListAdapterWrapperWithLoader_(context);
    }

    private void init_() {
    }

}
