/*
 * Answers screen-size, orientation and TV questions, mostly from the resource Configuration. The
 * size checks memoize their answers in static Boolean fields, where null means not computed yet,
 * so the first computed result is kept for the life of the process.
 * has10inchesOrHigherCapabilities builds on is7inchesOrHigher and on the DevicesUtils manufacturer
 * and GPU checks. It reuses its cached value only once DevicesUtils has seen a ready GPU.
 */
package com.dailymotion.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * Utilities class that can check for the size of the screen among other abilities.
 */
public class UIUtils {

    private static Boolean mIsLowDef = null;
    /**
     * Null means not computed yet. A computed value is returned as is on later calls, whatever
     * context is passed.
     */
    private static Boolean mIs7InchesOrHigher = null;
    private static Boolean mIs10InchesOrHigher = null;
    private static Boolean mHas10InchesOrHigherCapabilities = null;

    /**
     * Returns true if screen is 7 inches or higher (tablet mode)
     */
    public static boolean is7inchesOrHigher(Context context) {

        if (mIs7InchesOrHigher != null)
            return mIs7InchesOrHigher;

        // A null context gives false without caching, so a later call with a context still
        // computes the answer.
        if (context == null)
            return false;

		/* When we have a Google TV, we return true */
        if (context.getPackageManager().hasSystemFeature("com.google.android.tv")) {
            // The TV feature answers true without caching, so this feature is checked again on
            // each call.
            return true;
        }

        /* detect Honeycomb */
        boolean supportNumericSelector = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2);

        /* detect based on screen size (xlarge) */
        boolean is7Inches = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // smallestScreenWidthDp exists only from API 13, so older devices rely on the xlarge size
        // class alone. For example, a large-class tablet 600dp wide counts as 7 inches only on API
        // 13 and later.
        if (supportNumericSelector) {
            is7Inches = is7Inches || context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
        }

        mIs7InchesOrHigher = is7Inches;

        return mIs7InchesOrHigher;
    }

    /**
     * Returns true if screen has capabilities to display popup overlay properly.
     */
    public static boolean has10inchesOrHigherCapabilities(Context context) {

        // The cache is trusted only after DevicesUtils.sHasGPUReady is true. Results computed
        // before a GL renderer could be read are therefore recomputed.
        if (mHas10InchesOrHigherCapabilities != null && DevicesUtils.sHasGPUReady)
            return mHas10InchesOrHigherCapabilities;

        if (context == null)
            return false;

        /* detect Honeycomb */
        boolean supportNumericSelector = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2);

        // Below API 13 the answer is false, and it is cached.
        if (!supportNumericSelector)
        {
            mHas10InchesOrHigherCapabilities = false;
            return mHas10InchesOrHigherCapabilities;
        }

        /* detect based on >= 7 inches and smallestScreenWidthDp */
        mHas10InchesOrHigherCapabilities = (is7inchesOrHigher(context) && ((context.getResources().getConfiguration().smallestScreenWidthDp >= 720))) && !DevicesUtils.cantDisplayPopupPlayer(context) && !DevicesUtils.hasBlacklistedGPU(context);

        // True requires all four checks to pass: the 7-inch test, a smallestScreenWidthDp of at
        // least 720, an allowed manufacturer and no blacklisted renderer. The && chain stops at
        // the first false operand, so the GPU queries run only on large screens. For example, an
        // 800dp tablet with a matching renderer gives false.
        return mHas10InchesOrHigherCapabilities;
    }

    /**
     * Returns true if in landscape mode
     */
    public static boolean isInLandscapeMode(Activity activity) {
        return getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Returns proper screen orientation
     */
    public static int getScreenOrientation(Activity activity) {
        // Without an activity the answer defaults to portrait.
        if (activity == null)
            return Configuration.ORIENTATION_PORTRAIT;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // Orientation comes from the current display size rather than from the configuration. For
        // example, 1280x800 gives landscape, and equal sides give square.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int orientation;
        if (screenWidth == screenHeight)
            orientation = Configuration.ORIENTATION_SQUARE;
        else if (screenWidth < screenHeight)
            orientation = Configuration.ORIENTATION_PORTRAIT;
        else
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        return orientation;
    }

    @SuppressWarnings("deprecation")
    public static boolean isProperTVBox(Context ctx) {
        // Either a television UI mode type or the television system feature is enough to count as
        // a TV box.
        return (ctx.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION || hasTVFeature(ctx);
    }

    private static boolean hasTVFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEVISION);
    }

    @SuppressWarnings("deprecation")
    public static boolean hasHardwareKeys() {
        // The answer depends only on whether the back key code is present in the device key maps.
        return KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    }
}
