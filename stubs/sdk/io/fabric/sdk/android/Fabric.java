/*
 * Stand-in for Fabric (the crash-reporting SDK's entry point), which no package registry here
 * serves. Reports nothing: it records that it was started and with which kits, for a run or a
 * test to read back.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

    private static final String TAG = "Fabric";

    private static Fabric singleton;

    private final List<Kit> kits;

    private Fabric(List<Kit> kits) {
        this.kits = kits;
    }

    public static synchronized Fabric with(Context context, Kit... kits) {
        singleton = new Fabric(new ArrayList<Kit>(Arrays.asList(kits)));
        Log.i(TAG, "started with kits " + singleton.kits);
        return singleton;
    }

    /** The kits of the last start, empty before any. */
    public static synchronized List<Kit> getKits() {
        return singleton == null ? new ArrayList<Kit>() : new ArrayList<Kit>(singleton.kits);
    }
}
