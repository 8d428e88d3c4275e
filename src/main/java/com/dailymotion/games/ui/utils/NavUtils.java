package com.dailymotion.games.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/**
 * Device class and system bar helpers.
 */
public final class NavUtils {

    private NavUtils() {
    }

    /**
     * A tablet is a device whose smallest width is 600dp or more.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Shows the status and navigation bars. In full screen the content stays laid out behind them,
     * so showing and hiding the bars does not move it.
     */
    public static void showNav(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(fullScreen ? layoutBehindBarsFlags() : 0);
    }

    /**
     * Hides the status and navigation bars; in full screen the content stays laid out behind them.
     */
    public static void hideNav(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        if (fullScreen) {
            flags |= layoutBehindBarsFlags();
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * The height in px of the system navigation bar, or 0 when the system declares none.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }

    private static int layoutBehindBarsFlags() {
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }
}
