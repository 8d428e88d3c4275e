/*
 * Base type for the application's managers; initialize and terminate only log unless overridden.
 */
package com.dailymotion.games;

import timber.log.Timber;

public abstract class BaseManager {

    public void initialize() {
        Timber.d("initialize");
    }

    public void terminate() {
        Timber.d("terminate");
    }
}
