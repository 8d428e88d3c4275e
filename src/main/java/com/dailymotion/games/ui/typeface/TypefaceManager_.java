/*
 * Singleton holder for TypefaceManager that makes one instance from the application context and
 * injects that context into the RootContext field.
 */
package com.dailymotion.games.ui.typeface;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TypefaceManager_
    extends TypefaceManager
{

    private static TypefaceManager_ instance_;
    private Context context_;

    private TypefaceManager_(Context context) {
        context_ = context;
    }

    /**
     * The first call creates the instance and later calls return it unchanged, ignoring their
     * context argument. Setup runs with no current notifier, so no view listener gets attached to
     * a fragment's notifier.
     */
    public static TypefaceManager_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TypefaceManager_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Fills the RootContext field that the typeface builder reads for assets.
        context = context_;
    }

}
