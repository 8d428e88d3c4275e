package com.dailymotion.sdk.util;

import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Provide Typeface to DataPlayer Ui.
 */
public final class TypefaceProvider {

    /*
     * Cache of built typefaces, keyed by variant.
     */
    private static final SparseArray<Typeface> mTypefaces = new SparseArray<Typeface>();

    /**
     * One process-wide builder. Replacing it does not clear typefaces that are already cached.
     */
    private static TypefaceBuilder mTypefaceBuilder = null;


    /**
     * The TypeFaceBuilder allow the client application to build the typeface.<br/>
     * The client ultimately give the typeface to the sdk.
     *
     * @param typefaceBuilder The client typefaceBuilder.
     */
    public static void setTypefaceBuilder(TypefaceBuilder typefaceBuilder) {
        mTypefaceBuilder = typefaceBuilder;
    }

    /**
     * Obtain Typeface for specified fontId.
     * <br/>If Variant does not exist, it will return null.
     *
     * @param variant the font variant to return.
     * @return the typeface or null
     */
    public static Typeface obtainTypeface(int variant) throws IllegalArgumentException {

        // The cache is checked first, so the builder is called at most once for each variant that
        // it can build.
        Typeface typeface = mTypefaces.get(variant);
        if (typeface == null)
            typeface = buildTypeface(variant);
        return typeface;
    }


    public static void registerTypeface(int variant, Typeface typeface) {

        // This overwrites any typeface already cached for the variant. Callers can use it to
        // preload fonts without setting a builder.
        mTypefaces.put(variant, typeface);
    }


    private static Typeface buildTypeface(int variant) throws IllegalArgumentException {

        Typeface typeface = null;
        if (mTypefaceBuilder != null) {
            typeface = mTypefaceBuilder.buildTypeface(variant);
            if (typeface != null) {
                // Only non-null results are cached, so a variant the builder rejects is asked for
                // again on every call.
                registerTypeface(variant, typeface);
            }
        }
        return typeface;
    }


    /**
     * Interface use to build Typeface at runtime.<br/>
     */
    public static interface TypefaceBuilder {

        /**
         * Called by {@link TypefaceProvider} to retrieve the Typeface for a given variant.<br/>
         * If the variant does not match, return null.
         *
         * @param variant the variant for which we want a typeface.
         * @return the typeface or null if do not exist.
         * @see {@link TypefaceProvider}
         */
        public Typeface buildTypeface(int variant);
    }

}
