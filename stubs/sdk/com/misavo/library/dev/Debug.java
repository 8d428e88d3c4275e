/*
 * Stand-in for the MisaVo ad library (com.misavo.library), which no package registry here serves.
 * Its debug log: v/d lines are logged only while debug is on (AdView.setDebug).
 */
package com.misavo.library.dev;

import android.util.Log;

public final class Debug {

    private static final String TAG = "MisaVo";

    private static boolean enabled = false;

    private Debug() {
    }

    public static void setEnabled(boolean enabled) {
        Debug.enabled = enabled;
    }

    public static void v(String message) {
        if (enabled) {
            Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (enabled) {
            Log.d(TAG, message);
        }
    }
}
