/*
 * App-wide singleton that, when initialized, registers a builder with TypefaceProvider. That
 * builder turns an integer id into a Typeface loaded from the app's assets. The id is the ordinal
 * of a SupportedTypefaces constant.
 */
package com.dailymotion.games.ui.typeface;

import android.content.Context;
import android.graphics.Typeface;

import com.dailymotion.games.BaseManager;
import com.dailymotion.sdk.util.TypefaceProvider;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import timber.log.Timber;

@EBean(scope = EBean.Scope.Singleton)
public class TypefaceManager extends BaseManager {

    @RootContext
    Context context;

    private final TypefaceProvider.TypefaceBuilder typefaceBuilder = new TypefaceProvider.TypefaceBuilder() {
        @Override
        public Typeface buildTypeface(int typefaceId) {
            try {

                // The id indexes SupportedTypefaces.values(), so 2 loads the Semibold file. An id
                // outside 0–3 throws, the error is logged, and null is returned.
                return Typeface.createFromAsset(context.getAssets(), SupportedTypefaces.values()[typefaceId].getPath());
            } catch (Exception e) {
                Timber.e(e, "Unknown typeface id = %d", typefaceId);
                return null;
            }
        }
    };

    @Override
    public void initialize() {
        super.initialize();
        // From here on, TypefaceProvider builds its typefaces through the builder above, which
        // needs context to be injected first.
        TypefaceProvider.setTypefaceBuilder(typefaceBuilder);
    }
}
